/*
 * Parses text in OFF format into a flat vertex array and a triangle index array, then builds a
 * JavaFX TriangleMesh from them. loadFromFile joins a file's lines and passes them to
 * loadFromString, which walks a private tokenizer through the header counts, the vertex
 * coordinates and the polygon faces. createMesh reads the fields that loading fills, so it should
 * be called after a load.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape.Mesh
import javafx.scene.shape.TriangleMesh

class OffObjectFile extends FX3DDataLoader {
  
  protected var vertices: Array[Float] = Array()
    
  protected var triangleFaces: Array[Int] = Array()
      
  private class OFFTokenizer(val source:String) {
    /**
     * A leading "OFF" keyword, in any letter case, is skipped by starting the position past it.
     */
    private var pos:Int = if (source.take(3).toUpperCase == "OFF") 3 else 0
    
    private def skipWhitespace():Unit = {
      while (pos < source.length && source(pos).isWhitespace)
        pos += 1
      // A '#' comment runs to the end of its line, and the loop also covers several comment lines
      // in a row.
      while (pos < source.length && source(pos) == '#') {
        while (pos < source.length && source(pos) != '\n')
          pos += 1
        while (pos < source.length && source(pos).isWhitespace)
          pos += 1  
      }
    }
    
    def hasNext:Boolean = { 
      skipWhitespace() 
      pos < source.length
    }
    
    private def peek():Char = if (pos < source.length) source(pos) else 0.toChar
    
    private def readSign():Boolean = {
      if (pos < source.length) {
        val result = source(pos) == '-'
        if (source(pos) == '+' || result) 
          pos += 1
        result
      } else false
    }
    
    private def readString(len:Int):String = {
      val result = source.substring(pos, pos+len)
      pos += len
      result
    }
    
    def nextInt():Int = {
      skipWhitespace()
      val sign = readSign()
      val result = readString(source.segmentLength(_.isDigit, pos))
      if (sign) -result.toInt else result.toInt
    }
    
    def nextFloat():Float = {
      skipWhitespace()
      val sign = readSign()
      
      var result = readString(source.segmentLength(_.isDigit, pos))
      
      if (sign) result = "-" + result
      
      if (peek() == '.')
        // Reads the dot together with the digits after it, so "1.25" appends ".25".
        result += readString(source.segmentLength(_.isDigit, pos+1) + 1)
      
      if (peek() == 'e' || peek() == 'E') {
        // Takes 'e' and the next character together, so the sign is kept: "1e-3" reads "e-" and
        // then "3".
        result += readString(2)
        result += readString(source.segmentLength(_.isDigit, pos)) 
      }
      
      result.toFloat
    }
  }
    
  def loadFromString(s:String):Unit = {
    val tokenizer = new OFFTokenizer(s)
    
    val nVertices = tokenizer.nextInt()
    val nFaces = tokenizer.nextInt()
    // Number of edges, not used
    tokenizer.nextInt()
    
    // Each vertex has three coordinates.
    vertices = new Array[Float](nVertices * 3)
    for (i <- vertices.indices)
      vertices(i) = tokenizer.nextFloat()
    
    val faces = scala.collection.mutable.ArrayBuffer[Int]()
    
    // A polygon with n points gives n-2 triangles, so the quad 0 1 2 3 becomes (0,1,2) and
    // (0,2,3). A face with fewer than three points adds nothing.
    for (i <- 0 to nFaces-1) {
      val nPoints = tokenizer.nextInt()
      val points = new Array[Int](nPoints)
      for (j <- points.indices)
        points(j) = tokenizer.nextInt()
      
      // Split the polygon into a fan of triangles around its first point;
      // each point index is followed by texture index 0
      for (j <- 1 to nPoints - 2) {
        faces += points(0)
        faces += 0
        faces += points(j)
        faces += 0
        faces += points(j+1)
        faces += 0
      }
    }
    
    triangleFaces = faces.toArray
  }
  
  def loadFromFile(fileName:String):Unit = {
    val source = scala.io.Source.fromFile(fileName)
    try loadFromString(source.getLines.mkString("\n")) finally source.close()
  }
  
  def createMesh():Mesh = {
    val mesh = new TriangleMesh()
    mesh.getPoints.addAll(vertices:_*)
    // This is the only texture coordinate, and every face index 0 points to it.
    mesh.getTexCoords.addAll(0, 0)
    mesh.getFaces.addAll(triangleFaces:_*)
    mesh
  }
}
