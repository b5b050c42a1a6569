/*
 * Extends JTabbedPane with drag-to-reorder tabs and clickable close icons on tab labels. Dragging
 * over a tab snapshots it and records the drag state in the private fields. paint then draws a
 * drop marker and the snapshot at the pointer, and mouse release moves the tab to the slot
 * getDestTabIndex picks. An icon click fires closeTab with the tab index rather than removing the
 * tab.
 */
package dalririx.xgui

import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import java.awt.image.BufferedImage

import javax.swing.JLabel
import javax.swing.JTabbedPane
import javax.swing.UIManager
import javax.swing.plaf.TabbedPaneUI

object JExtTabbedPane extends Serializable {
  private lazy val darkGray = new Color(0x999999)
  private lazy val destColor = new Color(0xEE7755)
}

class JExtTabbedPane extends JTabbedPane { outer =>

  private var dragging = false;

  private var dragImage: BufferedImage = null
  
  private var currentMouseLocation: Point = null
  
  private var draggedTabIndex: Int = 0
  
  /**
   * Offset of the grab point from the tab's top-left corner, keeping the snapshot where it was
   * picked up.
   */
  private var draggedDelta: Point = null
  
  override def setUI(ui: TabbedPaneUI) = if (ui.isInstanceOf[ExtTabbedPaneUI]) {
    super.setUI(ui)
  }
  
  override def updateUI() { 
    val ui = UIManager.getUI(this) match {
      case x: ExtTabbedPaneUI => x
      case _ => ExtTabbedPaneUI.createUI(this)
    }
    setUI(ui)
  }
  
  /**
   * Returns the index where the dragged tab would be dropped, together with
   * the x-position and height of the drop marker, or (-1, 0, 0) if dropping
   * there would not move the tab.
   */
  protected def getDestTabIndex(x: Int, y: Int): (Int, Int, Int) = {
    val ui = getUI()
    val tabCount = getTabCount()
    val origTabIndex = ui.tabForCoordinate(this, x, y)
    // The right half of a tab means insert after it: for a tab spanning x 100 to 180, x 150 gives
    // origTabIndex+1 and x 120 gives origTabIndex.
    val tabIndex = if (origTabIndex >= 0) {
      val bounds = ui.getTabBounds(this, origTabIndex)
      if (x >= bounds.x + bounds.width / 2) origTabIndex + 1 else origTabIndex
    } else {
      // Past all tabs, the end counts only when y lies within the last tab's vertical span;
      // otherwise draggedTabIndex becomes no move below.
      val bounds = ui.getTabBounds(this, tabCount - 1)
      if (bounds.y <= y && y <= bounds.y + bounds.height) tabCount else draggedTabIndex
    }
    // Dragging tab 2 and dropping before tab 2 or tab 3 changes nothing, so both give (-1, 0, 0).
    if (tabIndex == draggedTabIndex || tabIndex == draggedTabIndex + 1) {
      (-1, 0, 0)
    } else if (tabIndex < tabCount) {
      val bounds = ui.getTabBounds(this, tabIndex)
      (tabIndex, bounds.x, bounds.height)
    } else {
      val bounds = ui.getTabBounds(this, tabCount - 1)
      (tabIndex, bounds.x + bounds.width, bounds.height)
    } 
  }
  
  override def paint(g: Graphics) {
    super.paint(g)
    // Draws a 3-pixel drop line, then the snapshot at 75% opacity, offset by draggedDelta; stroke
    // and composite stay set on g.
    if (dragging && currentMouseLocation != null && dragImage != null) {
      val (tabIndex, dstX, dstH) = getDestTabIndex(currentMouseLocation.x, currentMouseLocation.y)
      if (tabIndex >= 0) {
        g.setColor(JExtTabbedPane.destColor)
        g.asInstanceOf[Graphics2D].setStroke(new BasicStroke(3f))
        g.drawLine(dstX, 2, dstX, dstH + 1)
      }      
      val x = currentMouseLocation.x - draggedDelta.x
      val y = currentMouseLocation.y - draggedDelta.y
      g.asInstanceOf[Graphics2D].setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f))
      g.drawImage(dragImage, x, y, this)
    }
  }
  
  addMouseMotionListener(new MouseMotionAdapter() {
    override def mouseDragged(e: MouseEvent) {
      if (dragging) {
        currentMouseLocation = e.getPoint
        outer.repaint()
      } else {
        // Only a drag beginning over a tab starts a move; later events just track the pointer.
        val tabNumber = outer.getUI().tabForCoordinate(outer, e.getX(), e.getY())
        if (tabNumber >= 0) {
          draggedTabIndex = tabNumber
          val bounds = outer.getUI().getTabBounds(outer, tabNumber)
          draggedDelta = new Point(e.getX - bounds.x, e.getY - bounds.y)
          val totalImage = new BufferedImage(outer.getWidth(), outer.getHeight(), BufferedImage.TYPE_INT_ARGB)
          val totalGraphics = totalImage.getGraphics
          totalGraphics.setClip(bounds)
          outer.setDoubleBuffered(false)
          outer.paint(totalGraphics)
          // The snapshot is two pixels shorter than the tab, so the copy's bottom two rows fall
          // outside it and the outline ends on its last row.
          dragImage = new BufferedImage(bounds.width, bounds.height - 2, BufferedImage.TYPE_INT_ARGB)
          val graphics = dragImage.getGraphics;
          graphics.drawImage(totalImage, 0, 0, bounds.width, bounds.height, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, outer);
          graphics.setColor(JExtTabbedPane.darkGray);
          graphics.drawRect(0, 0, bounds.width - 1, bounds.height - 3)
          dragging = true
          outer.repaint()
        }
      }
      super.mouseDragged(e);
    }
  })
  
  addMouseListener(new MouseAdapter() {
    override def mouseClicked(e: MouseEvent) {
      try {
        // x counts leftward from the label's right edge, y downward from where a bottom-aligned
        // icon starts: label at x 40 width 80, click at x 115 gives x 5. A non-JLabel or iconless
        // tab component throws, and the click is ignored.
        val tabIndex = outer.getUI().tabForCoordinate(outer, e.getX(), e.getY())
        if (tabIndex >= 0) {
          val comp = outer.getTabComponentAt(tabIndex).asInstanceOf[JLabel]
          val icon = comp.getIcon
          val bounds = comp.getBounds()
          val x = bounds.x + bounds.width - e.getX
          val y = e.getY - bounds.y - (bounds.height - icon.getIconHeight)
          if (0 <= x && x <= icon.getIconWidth && 0 <= y && y <= icon.getIconHeight) {
            // Old value -1 always differs from the index, so listeners are notified.
            firePropertyChange("closeTab", -1 , tabIndex)
          }
        }
      } catch {
        case e: Throwable =>
      }
    }

    override def mouseReleased(e: MouseEvent) {
      if (dragging) {
        // Removal shifts later tabs down one, so later targets drop by one: tab 1 before tab 4
        // inserts at 3, tab 4 before tab 1 at 1.
        val (tabIndex, _, _) = getDestTabIndex(e.getX, e.getY)
        if (tabIndex >= 0) {
          val comp = outer.getComponentAt(draggedTabIndex);
          val title  = outer.getTitleAt(draggedTabIndex);
          val tip = outer.getToolTipTextAt(draggedTabIndex);
          val icon = outer.getIconAt(draggedTabIndex)
          val tabComp = outer.getTabComponentAt(draggedTabIndex)
          outer.removeTabAt(draggedTabIndex)
          if (draggedTabIndex < tabIndex) {
            outer.insertTab(title, icon, comp, tip, tabIndex - 1)
            outer.setTabComponentAt(tabIndex - 1, tabComp)
            outer.setSelectedIndex(tabIndex - 1)
          } else {
            outer.insertTab(title, icon, comp, tip, tabIndex)
            outer.setTabComponentAt(tabIndex, tabComp)
            outer.setSelectedIndex(tabIndex)
          }
        }
      }
      dragging = false
      dragImage = null
      outer.repaint()
    }
  
  })
}
