/*
 * A JavaFX 3D viewing panel. Its root group carries a uniform scale and two scene rotations, and
 * its perspective camera looks at the origin against a gradient background. updateContents
 * rescales the content based on the measure FX3DUtils.getShapeBounds reports, then optionally
 * backs the camera off to fit it. Mouse drags either rotate the scene, with pitch clamped, or move
 * the camera along Z. The billboard rotations are kept at the negated scene angles, so nodes
 * passed to makeBillBoard turn back to face the viewer.
 */
package dalririx.xgraphics.spatial

import javafx.scene.transform.Translate
import javafx.scene.shape._

import java.awt.geom.Point2D

import javafx.collections.ObservableList
import javafx.geometry.Bounds
import javafx.event.EventHandler
import javafx.scene.{Group, PerspectiveCamera, Camera, Scene, SceneAntialiasing, Node}
import javafx.scene.input.MouseEvent
import javafx.scene.paint.{LinearGradient, CycleMethod, Color, Stop}
import javafx.scene.transform.{Rotate, Scale}

import dalririx.xgraphics.fxutils.FXPanel

class FX3DPanel extends FXPanel {
  
  /**
   * Divisor from dragged pixels to degrees: a 10 pixel drag turns the scene by 2 degrees.
   */
  private val rotationModifier = 5

  lazy val camera = createCamera()
  lazy protected val xyzScale = new Scale(1, 1, 1)
  lazy protected val xRotate = new Rotate(0, 0, 0, 0, Rotate.X_AXIS)
  lazy protected val yRotate = new Rotate(0, 0, 0, 0, Rotate.Y_AXIS)
  
  /**
   * One instance is shared by every billboarded node, so a single rotateScene call updates all of
   * them at once.
   */
  lazy val billboard_xRotate = new Rotate(0, 0, 0, 0, Rotate.X_AXIS)
  lazy val billboard_yRotate = new Rotate(0, 0, 0, 0, Rotate.Y_AXIS)

  
  /**
   * Scene coordinates of the last press or drag, from which each drag delta is measured.
   */
  private val mousePosition = new Point2D.Double()
  
  var autoScale = true
  
  
  protected def createCamera(): Camera = {
    val result = new PerspectiveCamera(true)
    result.setNearClip(0.1)
    result.setFarClip(100000.0)
    // Starts the camera 1000 units back on negative Z, looking toward the origin.
    result.setTranslateZ(-1000)
    
    result
  }
 
  override def createRoot(): Group = {
    val result = new Group();
    
    // The scale does not distort the rotations because _setScale always keeps its three axes
    // equal.
    result.getTransforms().addAll(xyzScale, xRotate, yRotate)
    
    result
  }
  
  override def createScene(root: Group): Scene = {
    // Width and height of -1 let the root size the scene; the depth buffer makes nearer 3D shapes
    // hide farther ones.
    val result = new Scene(root, -1, -1, true, SceneAntialiasing.BALANCED)
    result.setCamera(camera)
    val bg = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, 
        new Stop(0.0, Color.BLACK), new Stop(1.0, Color.NAVY))
 
    result.setFill(bg)
    
    result.addEventHandler(MouseEvent.ANY, new EventHandler[MouseEvent] {
      override def handle(event: MouseEvent) = handleMouseEvent(event)
    })
    
    result;
  }
  
  override def updateContents() = {
    // Runs before adjustCamera so the camera measures with the updated scale.
    adjustScale()
    if (autoScale) adjustCamera()
 
  }
  
  protected def adjustScale() = {
    val value = FX3DUtils.getShapeBounds(root)
    // A value of 1000 gives scale 0.1 and a value of 0.5 gives scale 20; the cap limits the
    // smallest scale to about 2.1e-7. Values from 1 to 250, or zero and below, leave the scale
    // unchanged.
    if (value > 250) _setScale(100.0 / Math.min(value, 4.8e8))
    else if (value > 0 && value < 1) _setScale(10.0 / value)
  }
  
  def adjustCamera() = {  
    val value = FX3DUtils.getShapeBounds(root, xyzScale.getX())

    if (value > 0) {
      // A value of 100 puts the camera at 450; anything of 22.2 or less puts it at 100.
      val cameraZ = Math.max(4.5 * value, 100)
 
      camera.setTranslateZ(-cameraZ)
      val farClip = camera.getFarClip()
      // The far clip is only ever raised here, to ten times the camera distance, so content just
      // reached is not clipped.
      if (farClip < cameraZ) camera.setFarClip(cameraZ * 10)
    }
  }
  
  private def _setScale(s: Double) = {
     // Starting from scale 1, a request of 1.2 gives a factor of 1.2 and is skipped, while 0.1 is
     // applied.
     val factor = s / xyzScale.getX()
     // A scale within 25 percent of the current one is ignored, on all three axes alike.
     if (factor < 0.75 || 1.25 < factor) {
       xyzScale.setX(s)
       xyzScale.setY(s)
       xyzScale.setZ(s)
     }
  }
  
  /**
   * Values outside the open range from 0 to 10000000 are ignored without notice.
   */
  def setScale(s: Double) = if (0 < s && s < 10000000) {
    _setScale(s);
    adjustCamera() 

  }
  
  /**
   * A later adjustCamera may still raise this far clip.
   */
  def setCameraClip(nearClip: Double, farClip: Double) = {
    camera.setNearClip(nearClip)
    camera.setFarClip(farClip)
  }
  
  /**
   * Recentres the shape's own geometry at the origin and shifts it back with a Translate, so the
   * shared rotations pivot about the shape's centre.
   */
  def makeBillBoard(node: Node): Unit = {
    // Moves the points so that their average lies at the origin and returns that average
    def centerPoints(points: ObservableList[java.lang.Double]): (Double, Double) = {
      
      // Points are stored as flat x, y pairs. For (0,0) and (4,2) the average is (2,1), leaving
      // (-2,-1) and (2,1).
      val len = points.size() / 2
      
      if (len > 0) {
        var x: Double = 0
        var y: Double = 0
        
        for (i <- 0 until len) {              
          x += points.get(i * 2)
          y += points.get(i * 2 + 1)        
        }
        
        x /= len
        y /= len
        for (i <- 0 until len) {
          points.set(i * 2, points.get(i * 2) - x)
          points.set(i * 2 + 1, points.get(i * 2 + 1) - y)      
        }
        (x, y)
      } else (0, 0)
    }
    
    node match {
        case circle: Circle => {
          val x = circle.getCenterX();  circle.setCenterX(0);
          val y = circle.getCenterY();  circle.setCenterY(0);
          circle.getTransforms().add(new Translate(x, y))
        }
        case ellipse: Ellipse => {
          val x = ellipse.getCenterX();  ellipse.setCenterX(0);
          val y = ellipse.getCenterY();  ellipse.setCenterY(0);
          ellipse.getTransforms().add(new Translate(x, y))
        }
        case line: Line => {
          val x = (line.getStartX() + line.getEndX()) / 2
          val y = (line.getStartY() + line.getEndY()) / 2
          line.setStartX(line.getStartX() - x);
          line.setStartY(line.getStartY() - y);
          line.setEndX(line.getEndX() - x);
          line.setEndY(line.getEndY() - y);
          line.getTransforms().add(new Translate(x, y))
        }
        case rectangle: Rectangle => {
          val x = rectangle.getX() + rectangle.getWidth() / 2
          val y = rectangle.getY() + rectangle.getHeight() / 2
          rectangle.setX(rectangle.getX() - x)
          rectangle.setY(rectangle.getY() - y)
          rectangle.getTransforms().add(new Translate(x, y))
        }
        case polyline: Polyline => {
          val (x, y) = centerPoints(polyline.getPoints())
          polyline.getTransforms().add(new Translate(x, y));
 
        }
        case polygon: Polygon => {
          val (x, y) = centerPoints(polygon.getPoints())
          polygon.getTransforms().add(new Translate(x, y));
        }
        // Other nodes keep their geometry; a translate, rotate, translate-back sequence pivots
        // them about their layout-bounds centre. The return skips the rotations appended below.
        case _ => {
          val bounds: Bounds = node.getLayoutBounds()
          val x = (bounds.getMinX() + bounds.getMaxX()) / 2
          val y = (bounds.getMinY() + bounds.getMaxY()) / 2
          node.getTransforms().add(new Translate(x, y))
          node.getTransforms().add(billboard_yRotate);
          node.getTransforms().add(billboard_xRotate);
          node.getTransforms().add(new Translate(-x, -y))
          return
          
          
        }
    }
      
    // Appended after the Translate, so the node rotates about its recentred origin.
    node.getTransforms().add(billboard_yRotate);
    node.getTransforms().add(billboard_xRotate);

  }
  
  def rotateScene(yawAngle: Double, pitchAngle: Double) {
    // Pitch stays within plus or minus 90 degrees, while yaw accumulates without bound.
    val pAngle = Math.max(Math.min(xRotate.getAngle() + pitchAngle, 90), -90)
    val yAngle = yRotate.getAngle() + yawAngle
    
    xRotate.setAngle(pAngle)
    yRotate.setAngle(yAngle)
    
    billboard_xRotate.setAngle(-pAngle)
    billboard_yRotate.setAngle(-yAngle)
  }
  
  def handleMouseEvent(event: MouseEvent) = {
    val eventType = event.getEventType()
    if (eventType == MouseEvent.MOUSE_PRESSED) {
      mousePosition.x = event.getSceneX()
      mousePosition.y = event.getSceneY()

    } else if (eventType == MouseEvent.MOUSE_DRAGGED) {
      val x = event.getSceneX()
      val y = event.getSceneY() 
      
      // Dragging down 20 pixels lowers camera Z by 20, moving it farther from the origin.
      if (event.isControlDown() || event.isMiddleButtonDown()) {
        val z = camera.getTranslateZ()
        camera.setTranslateZ(z - (y - mousePosition.y)) 
      } else { 
        // A rightward drag of 10 pixels yaws by -2 degrees.
        rotateScene(-(x - mousePosition.x) / rotationModifier, (y - mousePosition.y) / rotationModifier)
       
      }
     
      // Each drag event then uses only the movement since the previous event.
      mousePosition.x = x
      mousePosition.y = y
      
    } 

  }
  

}
