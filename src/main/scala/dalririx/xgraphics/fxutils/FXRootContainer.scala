/*
 * Gives a container a contents object whose add, clear and addAll calls edit the root Group's
 * children inside FXUtils.onFXT, then call the owner's updateContents hook.
 */
package dalririx.xgraphics.fxutils

import javafx.scene.{Group, Node}

trait FXRootContainer {
  /**
   * Content only stores its owner, so passing this during initialization does not touch root
   * early.
   */
  val _contents = new FXRootContainer.Content(this)
  def contents = _contents

  def root: Group

  def updateContents(): Unit
}

object FXRootContainer {
  class Content(owner : FXRootContainer) {
    /** Changes owner.root's children on the JavaFX thread, then updates the owner. */
    private def change(body: javafx.collections.ObservableList[Node] => Unit): Unit = FXUtils.onFXT {
      body(owner.root.getChildren)
      owner.updateContents()
    }

    def +=(item : Node): Unit = change(_.add(item))

    def clear: Unit = change(_.clear())

    def addAll(items: Node*): Unit = change(_.addAll(items: _*))
  }

}
