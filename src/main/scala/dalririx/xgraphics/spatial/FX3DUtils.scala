/*
 * Chooses a mesh reader by file extension and measures JavaFX nodes. loadMeshFromFile maps the
 * extension to an FX3DDataLoader, loads the file and builds the mesh, returning null for ply or
 * unknown endings. The two measuring methods recurse through Groups, taking maxima over the
 * children.
 */
package dalririx.xgraphics.spatial

import javafx.scene.Group
import javafx.scene.shape.{Mesh, Shape3D}

object FX3DUtils {

  /**
   * Requiring index > 0 makes a name like ".off" count as having no extension, while "Model.OBJ"
   * gives "obj".
   */
  private def getFileEnding(fileName: String): String = {
    val index = fileName.lastIndexOf('.')
    if (index > 0) {
      fileName.drop(index + 1).toLowerCase()
    } else ""
  }

  def loadMeshFromFile(fileName: String): Mesh = {
    
    val file: FX3DDataLoader = getFileEnding(fileName) match {
      case "off"  => new OffObjectFile
      case "3ds"  => new Autodesk3DFile
      case "obj"  => new WavefrontObjectFile
      case "ply" => null
      case _ => null
    }

    // Unsupported endings return null, so callers must handle a missing mesh.
    if (file == null) {
      null
    } else {
      file.loadFromFile(fileName)
      file.createMesh()
    }
  }

  /**
   * Each axis takes the maximum over the children, not their combined extent: children 2x1x1 and
   * 1x3x1 give (2,3,1). Layout bounds leave out the shape's own transforms, and other nodes count
   * as zero.
   */
  def getShapeSize(node: javafx.scene.Node): (Double, Double, Double) = {
    if (node.isInstanceOf[Group]) {
      val children = node.asInstanceOf[Group].getChildren
      var width: Double = 0
      var height: Double = 0
      var depth: Double = 0
      for (i <- 0 to children.size() - 1) {
        val (wd, ht, dp) = getShapeSize(children.get(i))
        width = math.max(width, wd)
        height = math.max(height, ht)
        depth = math.max(depth, dp)
      }
      (width, height, depth)
    } else if (node.isInstanceOf[Shape3D]) {
      val bounds = node.asInstanceOf[Shape3D].getLayoutBounds()
      
      println((bounds.getMaxX, bounds.getMinX))
      println((bounds.getMaxY, bounds.getMinY))
      println((bounds.getMaxZ, bounds.getMinZ))
      (bounds.getWidth, bounds.getHeight, bounds.getDepth)
    } else
      (0, 0, 0)

  }
  
  /**
   * Returns the largest absolute bound coordinate in parent space: x from -3 to 2 gives 3. Ground
   * and nodes that are neither Groups nor Shape3Ds give 0.
   */
  def getShapeBounds(node: javafx.scene.Node): Double = {
    if (node.isInstanceOf[Ground]) {
      0
    } else if (node.isInstanceOf[Group]) {
      val children = node.asInstanceOf[Group].getChildren
      var result: Double = 0
      for (i <- 0 to children.size() - 1) {
        val value = getShapeBounds(children.get(i))
        if (value > result)
          result = value
      }
      result
    } else if (node.isInstanceOf[Shape3D]) {
      val bounds = node.asInstanceOf[Shape3D].getBoundsInParent()
      val values = Array(bounds.getMaxX, bounds.getMinX,
               bounds.getMaxY, bounds.getMinY,
               bounds.getMaxZ, bounds.getMinZ).map(x => math.abs(x))
      values.max
    } else 
      0
    
  }

  /** The root's own Scale transform is not in its children's bounds, so it is applied here. */
  def getShapeBounds(node: javafx.scene.Node, scale: Double): Double = getShapeBounds(node) * scale

}
