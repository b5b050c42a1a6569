/*
 * Builds a JConsoleGutter whenever a JConsoleTextArea becomes the viewport view, links it back to
 * the text area and installs it as the row header; the Scala wrapper uses this pane as its peer.
 */
package dalririx.console2

import scala.swing.ScrollPane
import javax.swing.JScrollPane
import javax.swing.event.{ChangeEvent, ChangeListener}

/** Specific ScrollPane which adds a RowHeaderView (gutter) */
class JConsoleScrollPane extends JScrollPane {
  private var gutter: JConsoleGutter = _

  override def setViewportView(view: java.awt.Component) {

    super.setViewportView(view)
    view match {
      case v: JConsoleTextArea =>
        gutter = new JConsoleGutter(this, v)
        v.gutter = gutter
        super.setRowHeaderView(gutter)
      case _ =>
    }
  }

  // The gutter draws rows from the viewport position, so it must repaint on every scroll; until a
  // text area is set there is no gutter to repaint.
  getViewport.addChangeListener(new ChangeListener {
    override def stateChanged(e: ChangeEvent): Unit = {
      if(gutter!= null) gutter.repaint()
    }
  })
}

class ConsoleScrollPane extends ScrollPane {
  def this(c: scala.swing.Component) = {
    this()
    contents = c
  }
  override lazy val peer = new JConsoleScrollPane with SuperMixin

}
