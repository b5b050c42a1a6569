/*
 * Parses Wavefront OBJ text into a flat vertex array and a triangle index array, then builds a
 * JavaFX TriangleMesh from them. loadFromFile and loadFromString both feed loadFromLines, which
 * replaces the shared vertices and triangleFaces fields. createMesh reads those fields, so a load
 * call must come first. Faces with more than three corners are split into triangles.
 */
package dalririx.xgraphics.spatial

import scala.io.Source
import collection.mutable

import javafx.scene.shape._
 

class WavefrontObjectFile extends FX3DDataLoader {

  protected var vertices = Array[Float]()
  protected var triangleFaces = Array[Int]()

  /**
   * Reads an optional leading minus and the digits after it, stopping at the first non-digit. So
   * "12/5/3" gives 12, "-2/1" gives -2, and a string with no digits gives 0.
   */
  private def extractInt(s: String): Int = {
    val sign = if (s.startsWith("-")) "-" else ""
    val numberString = s.drop(sign.length).takeWhile(_.isDigit)
    if (numberString == "") 0 else (sign + numberString).toInt
  }

  def loadFromLines(source: Iterator[String]) {
    val vertices_buffer = mutable.ArrayBuffer[Float]()
    val faces_buffer = mutable.ArrayBuffer[Int]()

    for {
      
      raw_line <- source
      
      if raw_line.size > 0 && raw_line(0) != '#'
      
      line = {
         raw_line.replace('\t', ' ').filter(_ >= ' ')
      }
      
    } {
      
      line.takeWhile(_.isLetter) match {
        
        case "v" | "V" =>
           val values = line.split(' ').filter(_ != "")
           // Needs the keyword plus at least three numbers; only x, y and z are kept, and any
           // further values are dropped.
           if (values.size > 3) for (i <- 1 to 3) vertices_buffer += values(i).toFloat
           
           
        case "f" | "F" =>
           val values = line.split(' ').drop(1).filter(_ != "")
           
           if (values.size >= 3) {
             val faces = new Array[Int](values.size)
             
             // Negative indices count back from the last vertex read so far
             for ((i, value) <- values.indices.map{i => (i, extractInt(values(i)))}) {
                if (value < 0) 
                  // With 4 vertices read so far, -1 maps to index 3, the last vertex.
                  faces(i) = vertices_buffer.size / 3 + value 
                else faces(i) = value - 1
             }
             
             // Fan split: corners 0,1,2,3 become triangles (0,1,2) and (0,2,3). Each point index
             // is followed by texture index 0.
             for (j <- 1 to (faces.size - 2)) {
          	   faces_buffer += faces(0)
          	   faces_buffer += 0
          	   faces_buffer += faces(j)
          	   faces_buffer += 0
          	   faces_buffer += faces(j + 1)
          	   faces_buffer += 0
             }
             
           }
                      
        case _ =>
           
      }
      
    }
           
    vertices = vertices_buffer.toArray
    triangleFaces = faces_buffer.toArray   
    
  }
  
  
  def loadFromString(source: String) {
    this.loadFromLines(source.split("\n").iterator)
  }
  
  
  override def loadFromFile(fileName: String) {
    val source = Source.fromFile(fileName)
    try this.loadFromLines(source.getLines()) finally source.close()
  }

  
  override def createMesh(): Mesh = {
    
    val mesh = new TriangleMesh()
    
    rotateVertices(this.vertices)

    mesh.getPoints.addAll(this.vertices: _*)
    // This single texture coordinate is the one every face refers to as index 0.
    mesh.getTexCoords.addAll(0, 0)
    mesh.getFaces.addAll(this.triangleFaces: _*)
    
    mesh
    
  }
     
}
