/*
 * Contract for mesh readers, used by calling loadFromFile before createMesh builds the JavaFX
 * Mesh.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape.Mesh

trait FX3DDataLoader {
  def loadFromFile(fileName: String): Unit
  def createMesh(): Mesh 
}
