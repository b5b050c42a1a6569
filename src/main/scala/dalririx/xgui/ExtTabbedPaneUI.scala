/*
 * Repaints Swing tabs that sit at the top: each tab gets a vertical gray gradient and divider
 * lines, and no focus indicator is drawn. Tabs placed elsewhere are painted by BasicTabbedPaneUI.
 * For each tab, the base class calls the background painter and then the border painter. The
 * colors are lazily built constants in the companion object.
 */
package dalririx.xgui

import javax.swing.plaf.basic.BasicTabbedPaneUI
import javax.swing.{JComponent, JTabbedPane, SwingConstants}
import java.awt.{Color, Font, FontMetrics, GradientPaint, Graphics, Graphics2D, LayoutManager, Rectangle}

import dalririx.utils.SysInfo

import scala.math._

class ExtTabbedPaneUI extends BasicTabbedPaneUI {

  import ExtTabbedPaneUI._

  override protected def installDefaults(): Unit = {
    super.installDefaults()
  }

  override protected def paintTabArea(g: Graphics, tabPlacement: Int, selectedIndex: Int): Unit = {
    super.paintTabArea(g, tabPlacement, selectedIndex)
  }

  override protected def paintTabBackground(g: Graphics, tabPlacement: Int, tabIndex: Int, x: Int, y: Int, w: Int, h: Int, isSelected: Boolean): Unit =
    if (tabPlacement == SwingConstants.TOP) {
      val canvas = g.asInstanceOf[Graphics2D]
      if (isSelected)
        // The gradient keeps x at 0 and runs from y to y+h, so it is vertical. A selected tab
        // fades from light gray at its top to white at its bottom.
        canvas.setPaint(new GradientPaint(0f, y.toFloat, lightGray, 0f, (y + h).toFloat, Color.WHITE))
      else
        // Unselected tabs fade from dark gray to medium gray, so they look darker than the
        // selected one.
        canvas.setPaint(new GradientPaint(0f, y.toFloat, darkGray, 0f, (y + h).toFloat, mediumGray))
      canvas.fillRect(x, y, w, h)
    }
    else
      super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected)

  override protected def paintTabBorder(g: Graphics, tabPlacement: Int, tabIndex: Int, x: Int, y: Int, w: Int, h: Int, isSelected: Boolean): Unit =
    if (tabPlacement == SwingConstants.TOP) {
      g.setColor(darkGray)
      // Only a selected tab after the first gets a left edge. Every tab draws its right edge at
      // x+w-1, its last pixel column, so x=10 and w=50 give a line at 59.
      if (tabIndex > 0 && isSelected)
        g.drawLine(x, y, x, y + h - 1)
      g.drawLine(x + w - 1 , y, x + w - 1, y + h - 1)
    }
    else
      super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected)

  override protected def paintText(g: Graphics, tabPlacement: Int, font: Font, metrics: FontMetrics, tabIndex: Int, title: String, textRect: Rectangle, isSelected: Boolean): Unit =
    super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected)

  override protected def calculateTabWidth(tabPlacement: Int, tabIndex: Int, metrics: FontMetrics): Int =
    super.calculateTabWidth(tabPlacement, tabIndex, metrics)

  override protected def calculateTabHeight(tabPlacement: Int, tabIndex: Int, fontHeight: Int): Int =
    super.calculateTabHeight(tabPlacement, tabIndex, fontHeight)

  // No focus indicator is drawn
  override protected def paintFocusIndicator(g: Graphics, tabPlacement: Int, rects: Array[Rectangle], tabIndex: Int, iconRect: Rectangle, textRect: Rectangle, isSelected: Boolean): Unit = {}

  override protected def createLayoutManager(): LayoutManager =
    // Scroll layout keeps the base manager. Any other policy uses ExtTabbedPaneLayout, which adds
    // nothing to TabbedPaneLayout.
    if (tabPane.getTabLayoutPolicy == JTabbedPane.SCROLL_TAB_LAYOUT) super.createLayoutManager()
    else new ExtTabbedPaneLayout

  protected class ExtTabbedPaneLayout extends TabbedPaneLayout
}

object ExtTabbedPaneUI {
  private lazy val lightGray = new Color(0xeeeeee)
  private lazy val mediumGray = new Color(0xcccccc)
  private lazy val darkGray = new Color(0x999999)
  /**
   * This is never below 2.0: 192 DPI gives 2.0 and 288 DPI gives 3.0.
   */
  private lazy val scaleFactor = max(2.0, SysInfo.screenResolutionDPI / 96.0)
  /**
   * The component argument is ignored, and every call returns a new instance.
   */
  def createUI(c: JComponent) = new ExtTabbedPaneUI
}
