/*
 * A Scala Swing window that hosts an FX3DPanel and forwards shape, title, position, size,
 * background and autoscale calls to the panel, its scene or the underlying JFrame.
 */
package dalririx.xgraphics.spatial

import javafx.scene.Node;
import scala.swing._
import javax.swing.JFrame
import java.awt.{Point, Dimension}
import javafx.scene.paint.Color

class FX3DDisplay extends Frame {
  val panel = new FX3DPanel
  title = "DalriRix 3D"
  minimumSize = new Dimension(640, 480)
  
  /**
   * Closing only hides the window, and hiding also clears the panel's shapes.
   */
  override def closeOperation() {hide}
  
  def show() = this.visible = true
  def hide(): Unit = {
    panel.contents.clear
    this.visible = false
  }
  
  def getPanel = panel
  def getPeer: JFrame = peer
  
  def add(shape: Node): Unit = if (shape != null) {
    panel.contents += shape
  }
    
  def updateObjects(shapes: Array[Node]): Unit = {
    panel.contents.clear
    // Replaces every shape; clearing first keeps earlier shapes from piling up.
    panel.contents.addAll(shapes: _*)
  }
  
  def getTitle = title
  def setTitle(t: String) = title = t
    
  def setPos(x: Int, y: Int) = location = new Point(x, y)  
  def setPosX(x: Int) = location = new Point(x, location.y)
  def setPosY(y: Int) = location = new Point(location.x, y)
    
  
  /**
   * Each setter keeps the other current dimension, read from size.
   */
  def setHeight(ht: Int) = peer.setSize(size.width, ht)
  def setWidth(wd: Int) = peer.setSize(wd, size.height)
  def setSize(wd: Int, ht: Int) = peer.setSize(wd, ht)

  def getVisible = visible
  def setVisible(v: Boolean) = this.visible = v
  
  def setBackground(color: Color) = panel.scene.setFill(color)
  
  def getAutoScale = panel.autoScale
  def setAutoScale(as: Boolean) = panel.autoScale = as
   
  contents = panel
  
}
