/*
 * Builds a JavaFX cone mesh from a base centre, an apex and a ring of base points, joined by base
 * and side triangle fans. setRadius and setHeight rescale the stored points in place, so the faces
 * and texture mapping stay fixed after construction.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape.MeshView
import javafx.scene.shape.TriangleMesh
import dalririx.xgraphics.fxutils.FXUtils
import scala.collection.JavaConversions.asScalaBuffer

class Cone(protected var radius: Double, protected var height: Double, 
        protected var divisions: Int = Cone.DEFAULT_DIVISIONS)  extends MeshView {
  // This runs before createMesh below, so the mesh always gets at least three ring points.
  if (divisions < 3) divisions = 3
  
  def createMesh(): TriangleMesh = {
    val result = new TriangleMesh();
    
    //Vertices
    val vertices = new Array[Float]((divisions + 2) * 3)
    val h = (height / 2).toFloat
    val r = radius.toFloat
    
    // Point 0 is the base centre at y = h and point 1 is the apex at y = -h; ring points start at
    // index 2.
    vertices(0) = 0f; vertices(1) = h; vertices(2) = 0
    vertices(3) = 0f; vertices(4) = -h; vertices(5) = 0
      
    val angle = 2 * math.Pi /  divisions
    for (d <- 0 to divisions - 1) {
      vertices(d * 3 + 6) = r * math.cos(angle * d).toFloat
      vertices(d * 3 + 7) = h
      vertices(d * 3 + 8) = r * math.sin(angle * d).toFloat
    }
    result.getPoints.addAll(vertices: _*)
    
    //Texture Coordinates
    val texCoords = new Array[Float]((divisions + 1) * 6)
    val deltaX = 0.5f / divisions
    
    for (d <- 0 to divisions) {
      val x = d * 1.0f / divisions;
      // Each step adds three texture points: (x+deltaX, 0), (x, 0.5) and (x+deltaX, 1).
      texCoords(d * 6 + 0) = x + deltaX; texCoords(d * 6 + 2) = x; texCoords(d * 6 + 4) = x + deltaX 
      texCoords(d * 6 + 3) = 0.5f; texCoords(d * 6 + 5) = 1.0f 
    }
    result.getTexCoords.addAll(texCoords: _*)
    
    //Faces
    val faces = new Array[Int]((divisions) * 2 * 6)
    
    for (d <- 0 to divisions - 1) {
      // This is the next ring point, wrapping back to point 2; with 4 divisions, d = 3 gives 2.
      val d3 = if (d + 1 == divisions) 2 else d + 3  
      
      //Base faces
      faces(d * 6 + 0) = 0 ; faces(d * 6 + 2) = d3 ; faces(d * 6 + 4) = d + 2
      faces(d * 6 + 1) = d * 3 + 2; faces(d * 6 + 3) = d * 3 + 4; faces(d * 6 + 5) = d * 3 + 1;
    }
      
    for (d <- 0 to divisions - 1) { 
      val d3 = if (d + 1 == divisions) 2 else d + 3  
          
      //Side faces
      faces((d + divisions) * 6 + 0) = 1 ; faces((d + divisions) * 6 + 2) = d + 2 ; faces((d + divisions) * 6 + 4) = d3
      faces((d + divisions) * 6 + 1) = d * 3 + 0; faces((d + divisions) * 6 + 3) = d * 3 + 1; faces((d + divisions) * 6 + 5) = d * 3 + 4;       
    }
      
    result.getFaces.addAll(faces: _*)
    result
  }
  
  def getRadius = radius;
  
  def setRadius(r: Double): Unit = if (r > 0 && this.radius != r) {
    // Only x and z are scaled, so the centre and apex stay put; changing the radius from 2 to 3
    // gives a scale of 1.5.
    val scale = (r / radius).toFloat
    radius = r
    //Scale x&z components
    val vertices = mesh.getPoints.toArray(null)
    val nVertices = vertices.length / 3
      
    for (i <- 0 to nVertices - 1) {
      vertices(i * 3 + 0) = vertices(i * 3 + 0) * scale;
      vertices(i * 3 + 2) = vertices(i * 3 + 2) * scale;
    }
    
    FXUtils.onFXT {mesh.getPoints.setAll(vertices: _*)}
  }
  
  def getHeight = height
  
  def setHeight(h: Double): Unit = if (h != 0 && this.height != h) {
     // Zero is rejected because later calls divide by the stored height.
     val scale = (h / height).toFloat
     height = h
     
     //Scale y components
     val vertices = mesh.getPoints.toArray(null)
     val nVertices = vertices.length / 3
      
     for (i <- 0 to nVertices - 1) {
       vertices(i * 3 + 1) = vertices(i * 3 + 1) * scale;
     }
       
     FXUtils.onFXT {mesh.getPoints.setAll(vertices: _*)}
  }
  
  protected val mesh: TriangleMesh = createMesh()
  setMesh(mesh)
}

object Cone {
  private val DEFAULT_DIVISIONS = 64
}
