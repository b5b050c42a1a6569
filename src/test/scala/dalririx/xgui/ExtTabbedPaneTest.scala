/*
 * Puts an ExtTabbedPane in a visible frame, adds two pages and waits until tab 1's component is a
 * JLabel. A click dispatched two pixels inside the bottom-right corner of the first tab's label
 * must close that tab, leaving only "Second". All Swing work runs on the event dispatch thread
 * through onEDT, and the frame is disposed even when an assertion fails.
 */
package dalririx.xgui

import java.awt.event.MouseEvent
import javax.swing.JLabel

import scala.swing.{Frame, Label, TabbedPane}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import dalririx.TestSupport._

class ExtTabbedPaneTest {

  @Test def theCloseIconOfATabClosesIt(): Unit = {
    val pane = onEDT(new ExtTabbedPane)
    val frame = onEDT(new Frame { contents = pane; size = new java.awt.Dimension(400, 300); visible = true })
    try {
      onEDT {
        pane.pages += new TabbedPane.Page("first", new Label("1"))
        pane.pages += new TabbedPane.Page("second", new Label("2"))
        pane.pages(0).title = "First"
        pane.pages(1).title = "Second"
      }
      assertTrue(eventually(pane.peer.getTabComponentAt(1).isInstanceOf[JLabel]), "each tab gets a label with a close icon")
      onEDT {
        val label = pane.peer.getTabComponentAt(0).asInstanceOf[JLabel]
        val bounds = label.getBounds()
        val (x, y) = (bounds.x + bounds.width - 2, bounds.y + bounds.height - 2)
        pane.peer.dispatchEvent(new MouseEvent(pane.peer, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1))
      }
      assertEquals(List("Second"), onEDT(pane.pages.map(_.title).toList))
    } finally onEDT(frame.dispose())
  }
}
