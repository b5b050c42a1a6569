package dalririx.xgraphics.spatial

import javafx.scene.image.WritableImage
import javafx.scene.paint.Color
import javafx.scene.paint.PhongMaterial
import javafx.scene.shape.CullFace
import javafx.scene.shape.MeshView
import javafx.scene.shape.TriangleMesh
import dalririx.xgraphics.fxutils.FXUtils

class Sheet (val width:Double, val depth:Double, val cellSize:Double = 1.0, val twoSided: Boolean = false) extends MeshView {
  protected val widthCellCount = (width / cellSize + 1).toInt
  protected val depthCellCount = (depth / cellSize + 1).toInt
  protected val mesh = createMesh()
  this.setMesh(mesh)
  // A one-sided sheet turns off culling so its single face set shows from both sides; a two-sided
  // sheet keeps culling and adds reversed faces instead.
  if (!twoSided) this.setCullFace(CullFace.NONE)
  
  def createMesh():TriangleMesh = {
    val result = new TriangleMesh()
    
    // Points form a grid of (widthCellCount+1) by (depthCellCount+1), three floats each; point
    // index is x * (widthCellCount+1) + z, with x running along depth.
    val vertices = Array.ofDim[Float]((widthCellCount + 1) * (depthCellCount + 1) * 3)
    val wd = (width / 2).toFloat
    val dp = (depth / 2).toFloat
    for (x <- 0 to depthCellCount; z <- 0 to widthCellCount) {
      var index = (x * (widthCellCount + 1) + z) * 3
      vertices(index + 0) = (z * cellSize - wd).toFloat
      vertices(index + 1) = 0
      vertices(index + 2) = (x * cellSize - dp).toFloat    
    }
    result.getPoints().addAll(vertices:_*)

    val texCoords = Array.ofDim[Float]((widthCellCount + 1) * (depthCellCount + 1) * 2)
    for (x <- 0 to depthCellCount; z <- 0 to widthCellCount) {
      var index = (x * (widthCellCount + 1) + z) * 2
      texCoords(index + 0) = z.toFloat / widthCellCount
      texCoords(index + 1) = x.toFloat / depthCellCount
    }
    
    result.getTexCoords().addAll(texCoords:_*)
  
    // Each cell takes 12 ints: two triangles of three (point, texcoord) index pairs.
    val faces = Array.ofDim[Int](widthCellCount * depthCellCount * 12)
    for (x <- 0 until depthCellCount; z <- 0 until widthCellCount) {
      var index = (x * widthCellCount + z) * 12
      faces(index + 0) = x * (widthCellCount + 1) + z
      faces(index + 2) = (x + 1) * (widthCellCount + 1) + (z + 1)
      faces(index + 4) = (x + 1) * (widthCellCount + 1) + z
      faces(index + 6) = x * (widthCellCount + 1) + z
      faces(index + 8) = x * (widthCellCount + 1) + (z + 1)
      faces(index + 10) = (x + 1) * (widthCellCount + 1) + (z + 1)
      // texture indices equal the point indices
      for (i <- 0 to 5) faces(index + 2 * i + 1) = faces(index + 2 * i)
    }
    
    result.getFaces().addAll(faces:_*)

    // The first face set is already appended, so the same array is overwritten and appended a
    // second time.
    if (twoSided) {
      // same cells again with reversed winding for the back side
      for (x <- 0 until depthCellCount; z <- 0 until widthCellCount) {
        var index = (x * widthCellCount + z) * 12
        faces(index + 0) = x * (widthCellCount + 1) + z
        faces(index + 2) = (x + 1) * (widthCellCount + 1) + z
        faces(index + 4) = (x + 1) * (widthCellCount + 1) + (z + 1)
        faces(index + 6) = x * (widthCellCount + 1) + z
        faces(index + 8) = (x + 1) * (widthCellCount + 1) + (z + 1)
        faces(index + 10) = x * (widthCellCount + 1) + (z + 1)
        for (i <- 0 to 5) faces(index + 2 * i + 1) = faces(index + 2 * i)
      }
      
      result.getFaces().addAll(faces:_*)      
    }
    
    result
  }
  
  /**
   * x indexes depth and y indexes width; out-of-range indices read as 0 instead of failing.
   */
  def getHeight(x:Int, y:Int):Float = {
    if (0 <= x && x <= depthCellCount && 0 <= y && y <= widthCellCount) {
      val index = x * (widthCellCount + 1) + y
      mesh.getPoints().get(index * 3 + 1)
    }
    else 0
  }
  
  def setHeight(x:Int, y:Int, value:Float) {
    if (0 <= x && x <= depthCellCount && 0 <= y && y <= widthCellCount) {
      val index = x * (widthCellCount + 1) + y
      mesh.getPoints().set(index * 3 + 1, value)
    }
  }
  
  /**
   * @param f A function that takes two integers, x and y, as arguments and produces a floating point value.
   *
   * The negated result of the function application is written to the y coordinate of the mesh.
   */  
  def applyRawFunction (f:(Int,Int) => Float) = 
    FXUtils.onFXT { () =>
      // The rows are flipped, so f is called with x from depthCellCount down to 0.
      val maxX = depthCellCount
      for (x <- 0 to depthCellCount; y <- 0 to widthCellCount) {
        val index = x * (widthCellCount + 1) + y
        // JavaFX's y axis points down, so negating makes positive values raise the sheet.
        mesh.getPoints().set(index * 3 + 1, -f(maxX - x, y))
      }
    }

  def applyRawFunctionAdditive (f:(Int,Int) => Float) =
    FXUtils.onFXT { () =>
      val maxX = depthCellCount
      val points = mesh.getPoints()
      for (x <- 0 to depthCellCount; y <- 0 to widthCellCount) {
        val index = (x * (widthCellCount + 1) + y) * 3 + 1
        points.set(index, points.get(index) - f(maxX - x, y))
      }
    }    
 
  def reset(baseValue:Float = 0) {
    val points = mesh.getPoints()
    // Starts at 1 because y is the second float of every point triple.
    var i = 1
    while (i < points.size()) {
      points.set(i, baseValue)
      i += 3
    }
  }
     
  def applyHeightMap (mapToColor:(Double,Double,Double) => Color) =
    FXUtils.onFXT { () =>
      val img = new WritableImage(widthCellCount, depthCellCount)
      val pixels = img.getPixelWriter()
      val points = mesh.getPoints()
      var minValue = points.get(1).toDouble
      var maxValue = minValue
      for (x <- 0 until depthCellCount; y <- 0 until widthCellCount) {
        val index = (x * (widthCellCount + 1) + y) * 3 + 1
        val value = points.get(index)
        if (value < minValue) minValue = value
        else if (value > maxValue) maxValue = value
      }
      
      
      for (x <- 0 until widthCellCount; y <- 0 until depthCellCount) {
        // Here y picks the row and x the column, the reverse of the loop above. The points hold
        // negated heights, so their minimum and maximum are negated and swapped too.
        val index = (y * (widthCellCount + 1) + x) * 3 + 1
        pixels.setColor(x, y, mapToColor(-points.get(index).toDouble, -maxValue, -minValue))
      }

      this.setMaterial(new PhongMaterial() {setDiffuseMap(img); setSpecularColor(Color.WHITE)})  
    }
  
  def applyHeightMap (): Unit =
    applyHeightMap { (value, minValue, maxValue) =>
      // Hue runs from 270 at the minimum to 0 at the maximum; if all heights are equal, it is 270.
      val q = if (maxValue == minValue) 270.0 else (1.0 - (value - minValue) / (maxValue - minValue)) * 270.0
      Color.hsb(q, 1.0, 1.0)
    } 
    
    
}
