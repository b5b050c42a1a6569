/*
 * Reads the first object's triangle mesh from a little-endian, chunked 3D file into private vertex
 * and face arrays, then builds a JavaFX TriangleMesh from them. loadFromFile or loadFromStream
 * must run before createMesh, because createMesh only reads the arrays they fill. Chunks are found
 * by walking ids and skipping every non-matching chunk by its stored length.
 */
package dalririx.xgraphics.spatial

import java.io._

import javafx.scene.shape._

import dalririx.xgraphics.fxutils._

class Autodesk3DFile extends FX3DDataLoader {

  private var vertices: Array[Float] = Array[Float]()
  private var faces: Array[Int] = Array[Int]()

  /**
   * Reads chunk ids until one equals id, skipping each other chunk's body by its length minus the
   * six header bytes; on a match the stream sits just after the id.
   */
  private def findChunk(source: DataInputStreamLE, id: Int): Boolean = {
    while (source.readUnsignedShort() != id) {
      val size = source.readUnsignedInt()
      if (size > 0) source.skip(size - 6)
    }
    true
  }

  private def findChunks(source: DataInputStreamLE, ids: Int*): Boolean = {
    for (id <- ids) {
      if (!findChunk(source, id)) return false
      // Drops the matched chunk's four-byte length so the next search starts among its sub-chunks.
      source.skip(4)
    }
    true
  }

  def readVertices(source: DataInputStreamLE) {
    if (findChunk(source, 0x4110)) {
      val size = source.readInt
      val nVertices = 3 * source.readUnsignedShort()
      vertices = Array.ofDim[Float](nVertices)
      for (i <- 0 to nVertices - 1)
        vertices(i) = source.readFloat()
      // Skips what follows the six-byte header, two-byte count and floats; e.g. 10 vertices with
      // size 128 gives 128 - 120 - 8 = 0.
      source.skip(size - nVertices * 4 - 8)
    }
  }

  def readFaces(source: DataInputStreamLE) {
    if (findChunk(source, 0x4120)) {
      source.readInt()
      val nFaces = source.readUnsignedShort()
      faces = Array.ofDim[Int](nFaces * 3)
      for (i <- 0 to nFaces - 1) {
        faces(i * 3 + 0) = source.readUnsignedShort()
        faces(i * 3 + 1) = source.readUnsignedShort()
        faces(i * 3 + 2) = source.readUnsignedShort()
        // Each face entry is three point indices followed by a two-byte field that is skipped.
        source.skip(2)
      }
    }
  }

  @throws(classOf[IOException])
  def loadFromStream(source: DataInputStreamLE) {
    if (source.readUnsignedShort() == 0x4D4D) {
      source.skip(4) // Skip file size information
      if (findChunks(source, 0x3D3D, 0x4000)) {
        source.skipASIIZ() // Skip object name
        if (findChunk(source, 0x4100)) {
          source.skip(4)
          readVertices(source)
          readFaces(source)
        }
      }
    }
  }

  def loadFromFile(fileName: String) {
    val inputStream = new FileInputStream(fileName)
    val dataStream = new DataInputStreamLE(inputStream)
    try
      loadFromStream(dataStream)
    finally
    inputStream.close()
  }

  def createMesh: javafx.scene.shape.Mesh = {
    rotateVertices(vertices)
    val mesh = new TriangleMesh()
    mesh.getPoints.addAll(vertices: _*)
    //Add dummy texture coordinates
    mesh.getTexCoords.addAll(0, 0)
    // Pairs each point index with texture index 0, giving the point/texcoord interleaving that
    // TriangleMesh faces expect.
    for (i <- faces.indices) mesh.getFaces.addAll(faces(i), 0) //All faces have the same texture coordinate index
    mesh
  }

}
