/*
 * Builds a flat, editable terrain grid as a JavaFX mesh, centred on the origin in the X–Z plane.
 * The constructor works out the cell counts, builds the points, texture coordinates and faces in
 * createMesh, and attaches the result to this view. Afterwards, getHeight and setHeight read and
 * write the Y value of any grid corner through the shared mesh.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape._

class Ground(val width: Double, val depth: Double, val cellSize: Double = 1.0) extends MeshView {
    /**
     * The count is rounded down after adding one: width 10 with cellSize 1 gives 11 cells, so each
     * row has 12 corner points.
     */
    protected val widthCellCount = (width / cellSize + 1).toInt
    protected val depthCellCount = (depth / cellSize + 1).toInt
    
    /**
     * This line must stay below the two counts, because Scala sets vals in order and createMesh
     * would see zero counts otherwise.
     */
    protected val mesh = createMesh()
    setMesh(mesh)
    
    def createMesh(): TriangleMesh = {
        val result = new TriangleMesh()
        
        val vertices = Array.ofDim[Float]((widthCellCount + 1) * (depthCellCount + 1) * 3)
        val wd = width.toFloat / 2
        val dp = depth.toFloat / 2
        
        for (x <- 0 to depthCellCount; z <- 0 to widthCellCount) {
            // Points are stored row by row: x picks a depth row and z a column, so corner (x, z)
            // sits at x*(widthCellCount+1)+z.
            val index = (x * (widthCellCount + 1) + z) * 3
            vertices(index + 0) = (z * cellSize - wd).toFloat
            vertices(index + 1) = 0
            vertices(index + 2) = (x * cellSize - dp).toFloat
        }
        
        result.getPoints().addAll(vertices:_*)
        
        val texCoords = Array.ofDim[Float]((widthCellCount + 1) * (depthCellCount + 1) * 2)
        for (x <- 0 to depthCellCount; z <- 0 to widthCellCount) {
            val index = (x * (widthCellCount + 1) + z) * 2
            // These coordinates run from 0 to 1 across the grid, so one texture stretches over the
            // whole ground.
            texCoords(index + 0) = z.toFloat / widthCellCount
            texCoords(index + 1) = x.toFloat / depthCellCount
        }
        
        result.getTexCoords().addAll(texCoords:_*)
                            
        val faces = Array.ofDim[Int](widthCellCount * depthCellCount * 12)
        for (x <- 0 to (depthCellCount - 1); z <- 0 to (widthCellCount - 1)) {
            // Each cell takes 12 ints: two triangles, each with three corners, and each corner
            // given as a point index and a texture index.
            val index = (x * widthCellCount + z) * 12
            
            faces(index + 0) = x * (widthCellCount + 1) + z
            faces(index + 2) = (x + 1) * (widthCellCount + 1) + (z + 1)
            faces(index + 4) = (x + 1) * (widthCellCount + 1) + z            
            faces(index + 6) = x * (widthCellCount + 1) + z
            faces(index + 8) = x * (widthCellCount + 1) + (z + 1)
            faces(index + 10) = (x + 1) * (widthCellCount + 1) + (z + 1)
            
            // texture coordinate indices are the same as the point indices
            for (i <- 0 to 5)
                faces(index + 2 * i + 1) = faces(index + 2 * i)
            
        }
        
        result.getFaces().addAll(faces:_*)
        
        result
    }
    
    /** Allows to read the height of each cell corner*/
    def getHeight(x: Int, y: Int) = if (0 <= x && x <= depthCellCount && 0 <= y && y <= widthCellCount) {
        val index = x * (widthCellCount + 1) + y
        // The height is the middle (Y) value of the corner's three floats. Indices outside the
        // grid return 0 instead of failing.
        mesh.getPoints().get(index* 3 + 1) 
    } else 0.0f
    
    /** Allows to set the height of each cell corner*/
    def setHeight(x: Int, y: Int, value: Float): Unit = if (0 <= x && x <= depthCellCount && 0 <= y && y <= widthCellCount) {
        val index = x * (widthCellCount + 1) + y
        // Writing into the mesh's point array changes the shown shape. Indices outside the grid
        // are ignored silently.
        mesh.getPoints().set(index * 3 + 1, value)
    }
    
}
