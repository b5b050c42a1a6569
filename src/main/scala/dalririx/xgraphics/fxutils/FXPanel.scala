/*
 * Embeds a JavaFX scene, rooted at a Group, inside a Scala Swing component whose peer is a
 * JFXPanel.
 */
package dalririx.xgraphics.fxutils

import javafx.embed.swing.JFXPanel
import javafx.scene.{Group, Scene}

import FXUtils._

import scala.swing.Component

class FXPanel extends Component with FXRootContainer {
  lazy val root: Group = createRoot()
  lazy val scene: Scene = createScene(root)
  override lazy val peer: JFXPanel =
    new JFXPanel with SuperMixin {
      // Because root and scene are lazy, the first access to the peer is what builds them; the
      // setScene call is passed through onFXT.
      onFXT(setScene(scene))
    }

  def createRoot() = new Group()

  def createScene(root: Group): Scene = {
    val result = new Scene(root)
    result setFill background
    result
  }

  def updateContents(): Unit = {}
}
