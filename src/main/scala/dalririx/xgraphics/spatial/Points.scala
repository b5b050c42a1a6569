package dalririx.xgraphics.spatial

import javafx.geometry._
import javafx.scene.{Group, Node}
import javafx.scene.shape.Circle

/**
 * Points class
 * Represents a list of points in 3D space
 * @param panel the 3D panel to draw the points on
 * @param size the diameter of the points
 */
class Points(protected val panel:FX3DPanel, var size:Double) extends Group {

  protected def updateNode(index:Int, point:Point3D):Unit = {
    val node:Node = if (point == null) null else createPoint(point)
    // If an override of createPoint returns null, no child is added.
    if (node != null) {
      // A Circle only holds x and y, so the depth is applied as a translation.
      node.setTranslateZ(point.getZ)
      if (panel != null) 
        panel.makeBillBoard(node)
    }
    if (index == this.getChildren.size) {
      if (node != null) this.getChildren.add(node)
    } else if (0 <= index && index < this.getChildren.size()) {
      // A removed point (null) takes its node away; an updated one gets a new node.
      if (node == null) this.getChildren.remove(index)
      else this.getChildren.set(index, node)
    }
  }
  
  class PointList {
    private val points = new scala.collection.mutable.ArrayBuffer[Point3D]
    
    def add(p:Point3D):Unit = {
      points += p
      updateNode(points.length-1, p)
    }
    
    def addAll(pts:Point3D*) = pts.foreach(add(_))
      
    def apply(index:Int) = points(index)
    
    /**
     * An index out of range is ignored.
     */
    def remove(index:Int) = if (0 <= index && index < points.length) {
      points.remove(index)
      updateNode(index, null)
    }
      
    def size:Int = points.length
    
    def update(index:Int, value:Point3D):Unit = {
      points(index) = value
      updateNode(index, value)
    }
    
    protected[Points] def updateAll():Unit = 
      for (i <- 0 until points.length)
        updateNode(i, points(i))
  }
  
  /**
   * createPoint
   * Returns a visual presentation of a single point when added to the list
   * Can be overridden in subclasses
   * @param p the point to add a node for
   * @return a new node displaying the point
   */
  def createPoint(p:Point3D):Node = 
    // The radius is half of size, because size is the diameter.
    new Circle(p.getX, p.getY, size / 2)
  
  /**
   * The list of points
   */
  protected val points = new PointList
  
  /**
   * Adds a point to the list
   * @param p the point to add
   */
  def addPoint(p:Point3D):Unit = points.add(p)
  
  def addPoint(x:Double, y:Double, z:Double):Unit = points.add(new Point3D(x, y, z)) 
  
  /**
   * Returns the list of points
   */
  def getPoints:PointList = points
  
  /**
   * Returns the size of the points
   */
  def getSize:Double = size
  
  /**
   * Sets the size of the points
   * The maximal diameter is 50
   */
  def setSize(s:Double):Unit = {
    // Sizes that are not positive, or equal to the current size, are ignored. Larger sizes are
    // capped, so setSize(80) gives 50.
    if (s > 0 && s != size) {
      size = math.min(s, 50.0)
      // After the children are cleared, updateAll rebuilds every node in order, since each index
      // then equals the current child count.
      this.getChildren.clear()
      points.updateAll()
    }
  }
}
