package dalririx.xgraphics.fxutils

import javafx.scene.{Group, Node}

trait FXRootContainer {
  val _contents = new FXRootContainer.Content(this)
  def contents = _contents

  def root: Group

  def updateContents(): Unit
}

object FXRootContainer {
  class Content(owner : FXRootContainer) {
    /**
     * Looks up owner.root on each add, forcing a lazy root.
     */
    def +=(item : Node): Unit = {
      owner.root.getChildren.add(item)
    }
  }

}
