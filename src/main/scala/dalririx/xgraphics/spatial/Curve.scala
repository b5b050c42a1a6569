/*
 * Wraps a MeshView around a TriangleMesh from createMesh, which adds no geometry.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape.MeshView
import scala.collection.JavaConversions.asScalaBuffer
import javafx.scene.shape.TriangleMesh

class Curve(protected var thickness: Double, protected var divisions: Int = Curve.DEFAULT_DIVISIONS) extends MeshView {
  if (divisions < 3) divisions = 3 
  
  def createMesh(resultMesh: TriangleMesh): TriangleMesh = {
    // A null argument builds a new mesh; otherwise the given mesh is emptied and reused, with its
    // faces cleared before the points they index.
    val result = if (resultMesh == null) new TriangleMesh else {
      resultMesh.getFaces.clear
      resultMesh.getTexCoords.clear
      resultMesh.getPoints.clear
      resultMesh
    }
    
    result
  }
  
  protected val mesh: TriangleMesh = createMesh(null)
  setMesh(mesh)
}

object Curve {
  private val DEFAULT_DIVISIONS = 64
}
