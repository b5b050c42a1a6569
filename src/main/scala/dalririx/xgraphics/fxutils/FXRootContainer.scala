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
    def +=(item : Node): Unit = FXUtils.onFXT {
      owner.root.getChildren.add(item)
      owner.updateContents()
    }

    def clear: Unit = FXUtils.onFXT {
      owner.root.getChildren.clear()
      owner.updateContents()
    }

    def addAll(items: Node*): Unit = FXUtils.onFXT {
      owner.root.getChildren.addAll(items: _*)
      owner.updateContents()
    }
  }

}
