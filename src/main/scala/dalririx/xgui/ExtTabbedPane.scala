/*
 * Wraps JExtTabbedPane for Scala Swing and gives each tab a JLabel with the title followed by a
 * close icon. A listener on the peer refreshes these labels on indexForTitle events. On closeTab
 * events, which the peer fires for icon clicks, it removes that page through pages.
 */
package dalririx.xgui

import javax.swing.JLabel
import java.beans._

import dalririx.core.Preferences
import dalririx.gui.GUIUtils
import dalririx.utils.SysInfo

import scala.swing.TabbedPane

/**
 * Scala Swing wrapper for JExtTabbedPane.
 */
class ExtTabbedPane extends TabbedPane { outer =>

  override lazy val peer = new JExtTabbedPane with SuperMixin
  
  /**
   * Computed once: DPI divided by 100 but never below 1 when the preference check passes, so 144
   * DPI gives 1.44 and 96 DPI gives 1.
   */
  lazy private val screenScaleFactor = if (Preferences.isTrue("scaletoscreen|true")) math.max(1f, SysInfo.screenResolutionDPI / 100f) else 1f

  protected def createLabel(title: String): JLabel = {
    val result = new JLabel(title)
    result.setIcon(GUIUtils.loadIconImage("btnimg_close_small"))
    result.setIconTextGap(12)
    result.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING)
    try {
      val fnt = result.getFont
      // Size is size times factor minus one, floored at the original: 12pt at 1.44 gives 16.28, at
      // 1 stays 12; failures keep the default font.
      result.setFont(fnt.deriveFont((fnt.getSize2D * screenScaleFactor - 1) max fnt.getSize2D))
    } catch {
      case e: Throwable =>
    }
    result
  }
  
  protected def updateTabTitles() {
    // Errors are caught per tab, so one bad tab does not stop the rest from updating.
    for (i <- 0 to peer.getTabCount - 1) {
      try {
        val title = peer.getTitleAt(i)
        peer.getTabComponentAt(i) match {
          case x: JLabel => x.setText(title)
          case null => peer.setTabComponentAt(i, createLabel(title))
          case _ =>   
        }
      } catch {
        case e: Throwable =>
      }
    }
  }
  
  protected def closeTab(index: Int) {
    pages remove index
  }
  
  peer.addPropertyChangeListener(new PropertyChangeListener() {
    def propertyChange(e: PropertyChangeEvent) { 
      val propertyName = e.getPropertyName
      if (propertyName == "indexForTitle") {
        updateTabTitles()
      }
      if (propertyName == "closeTab") {
        // The peer sends the tab index as the new value; negative indices are ignored.
        val index = e.getNewValue.asInstanceOf[Int]
        if (index >= 0) {
          closeTab(index)
        }
      }
    }
  })
  
}
