/*
 * Keeps one shared 3D window and builds the shapes shown in it. The window is a Swing Frame
 * holding an FX3DPanel, and both are created lazily on first use. Each create method makes a
 * JavaFX node, passes it through addShape to attach it to the given Group (or to the panel when
 * the group is null), and returns it for further setup. Materials take either a texture read from
 * imageFolder or a colour name. Hiding or closing the window empties the panel.
 */
package dalririx.xgraphics.spatial

import dalririx.xgraphics.fxutils.FXUtils

import javafx.scene.{AmbientLight, Group, PointLight}
import javafx.scene.image.Image
import javafx.scene.paint._
import javafx.scene.shape.{Box, Cylinder, MeshView, Shape3D, Sphere}

import scala.swing.{Dimension, Frame}

object FX3DInterface {

  /**
   * Texture names are appended directly to this prefix, so it needs a trailing separator, and a
   * change affects only materials created afterwards.
   */
  protected var imageFolder = "META-INF/images/"

  protected lazy val panel = new FX3DPanel
  protected lazy val window = new Frame {
    title = "DalriRix 3D"
    minimumSize = new Dimension(640, 480)
    // Closing only hides the frame, and clearing the contents first makes a later show start with
    // an empty scene.
    override def closeOperation = {
      panel.contents.clear
      visible = false
    }

    contents = panel
  }

  /**
   * A null shape is returned without being attached, and a null group means the shape goes
   * straight into the panel.
   */
  protected def addShape[T <: javafx.scene.Node](group: Group, shape: T): T = {
    if (shape == null)
      return shape
    if (group == null)
      panel.contents += shape
    else
      group.getChildren.add(shape)
    shape
  }

  def addToDisplay(shape: javafx.scene.Node): Unit = {
    if (shape != null)
	  panel.contents += shape
  }

  def show() = window.visible = true

  /**
   * Clearing before hiding means the next show starts with nothing displayed.
   */
  def hide() = {
    panel.contents.clear
    window.visible = false
  }

  /**
   * Forces the lazy window to be created and returns its underlying Swing peer.
   */
  def getWindow = window.peer
   
  def clear(): Unit= panel.contents.clear

  def getImageFolder: String = imageFolder

  def setImageFolder(s: String): Unit = {imageFolder = s}
  
  
  def createColor(colorValue: String) = Color.valueOf(colorValue)
  
  def createColor(colorValue: java.awt.Color): Color = FXUtils.colorToColor(colorValue)
   
  /**
   * Matching ignores case, and any name that is not a known texture is parsed by Color.valueOf,
   * which throws on unrecognised colour strings.
   */
  def createMaterial(s: String): Material = {
    val result = new PhongMaterial

    s.toLowerCase match {
      case "bluemarble" =>
        result.setDiffuseMap(new Image(imageFolder + "BlueMarble.jpg"))
      case "bricks" =>
        result.setDiffuseMap(new Image(imageFolder + "brickbump.jpg"))
      case "earth" =>
        result.setDiffuseMap(new Image(imageFolder + "earth.jpg"))
      case "wood" =>
        result.setDiffuseMap(new Image(imageFolder + "wood.jpg"))
      case _ =>
        val color = Color.valueOf(s)
        // A darker diffuse colour with a brighter specular colour gives the surface a visible
        // highlight.
        result.setDiffuseColor(color.darker)
        result.setSpecularColor(color.brighter)
    }

    result
  }
  
  def createAmbientLight(group: Group, color: Color): AmbientLight = addShape(group, new AmbientLight(color))
     
  def createBox(group: Group, width: Double, height: Double, depth: Double): Box =
      addShape(group, new Box(width, height, depth))
     
  
   def createCone(group: Group, radius: Double, height: Double): Cone = 
       addShape(group, new Cone(radius, height))
  
   def createCylinder(group: Group, radius: Double, height: Double): Cylinder = 
       addShape(group, new Cylinder(radius, height))
    
   def createHelix(group: Group, radius: Double, thickness: Double, length: Double, coils: Int): Helix = 
       addShape(group, new Helix(radius, thickness, length, coils))
   
  
   def createLight(group: Group, color: Color) = 
       addShape(group, new PointLight(color))
   
   def createPyramid(group: Group, baseLength: Double, height: Double): Cone =
       // baseLength/√2 is the circumradius of a square with side baseLength; for example, 2 gives
       // about 1.414.
       addShape(group, new Cone(baseLength/math.sqrt(2), height, 4))
   
   def createSphere(group: Group, radius: Double): Sphere =
       addShape(group, new Sphere(radius))
     
   def createTorus(group: Group, radius: Double, thickness: Double): Torus =
       addShape(group, new Torus(radius, thickness))
   
   def loadFromFile(group: Group, fileName: String): MeshView = 
       // For an unsupported extension, loadMeshFromFile yields null and MeshView receives a null
       // mesh.
       addShape(group, new MeshView(FX3DUtils.loadMeshFromFile(fileName)))
   
   // Appends a new identity Affine after any existing transforms and returns it, so the caller can
   // edit it in place.
   def addAffineTransform(shape: Shape3D) = {
      val result = new javafx.scene.transform.Affine
      shape.getTransforms.add(result)
      result
    }
 
}
