/*
 * Draws the console gutter: a bordered strip with triple chevrons beside input and history prompt
 * lines and an arrow beside the first line of each output block. Painting starts at the first
 * visible line and steps one row height at a time until it passes the text area's height. Colours
 * come from preferences held in the companion object.
 */
package dalririx.console2

import java.awt._
import javax.swing.{JScrollPane, JPanel}

import JConsoleGutter._

import dalririx.core.Preferences

class JConsoleGutter(val scrollpane: JScrollPane, val textarea: JConsoleTextArea) extends JPanel {

  setPreferredSize(new Dimension(24, 32))
  setBackground(defaultColor)

  private var document: ConsoleDocument = textarea.getConsoleDocument

  def update(): Unit = {
    setPreferredSize(new Dimension(getRequiredWidth, 32))
    setSize(getRequiredWidth, getSize().height)
    repaint()
  }

  override def paintComponent(g: Graphics) {

    super.paintComponent(g)

    val wd = getSize().width - 1
    g.setColor(borderColor)
    g.drawLine(wd, 0, wd, getSize().height)
    document = textarea.getConsoleDocument

    val scrollY = scrollpane.getViewport.getViewPosition.getY.toInt
    val (firstLine, bounds) = getFirstLineInfo

    bounds.x = 2
    // Moves the first visible row from text-area coordinates into the gutter's coordinates by
    // subtracting the viewport's vertical scroll position.
    bounds.y -= scrollY
    val maxY = textarea.getSize().height

    var index = firstLine
    while (bounds.y < maxY) {
      paintLine(g, index, bounds)
      bounds.y += bounds.height
      index += 1
    }
  }

  protected def paintLine(g: Graphics, index: Int, bounds: Rectangle) {

    val lineType = document.getLineType(index)

    if (LineType.LT_HISTORY_PROMPT == lineType) {
      paintPrompt(g.asInstanceOf[Graphics2D], bounds, historyPrompt)

    } else if (LineType.LT_INPUT_PROMPT == lineType) {
      paintPrompt(g.asInstanceOf[Graphics2D], bounds, activePrompt)

    } else if (LineType.LT_OUTPUT_FIRST == lineType) {
      paintOutputMarker(g.asInstanceOf[Graphics2D], bounds)
    }
  }

  protected def paintPrompt(g: Graphics2D, bounds: Rectangle, c: Color) {
    g.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON)

    g.setColor(c)

    if (bounds.height >= 20) g.setStroke(new BasicStroke(2)) else g.setStroke(new BasicStroke(1))

    // For a 20-pixel row, offset is 4 and middle is 10 below the row top; each chevron reaches 5
    // pixels right at its tip, and chevrons start 6 pixels apart.
    val offset = (bounds.height / 4) - 1
    val middle: Int = bounds.y + bounds.height / 2
    var x = bounds.x + 2

    val aY = Array(middle - offset, middle, middle + offset)

    for (repeat <- 0 to 2) {
      val aX = Array(x, x + offset + 1, x)
      g.drawPolyline(aX, aY, 3)
      x = x + (offset + 2)
    }
  }

  protected def paintOutputMarker(g: Graphics2D, bounds: Rectangle) {
    g.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON)

    // For a 21-pixel row, offset is 6, height 9 and both deltas 4, so the arrow's tip sits at
    // bounds.x+13 and its arms end at bounds.x+17, spanning y+2 to y+7.
    val offset = (bounds.height / 3) - 1
    val height = bounds.height - 2 * offset
    val deltaX = height / 2
    val deltaY = height / 2

    var x = bounds.x + 3 * deltaX + 5
    val y = bounds.y + offset

    g.setColor(outputPrompt)

    if (bounds.height >= 20) g.setStroke(new BasicStroke(2)) else g.setStroke(new BasicStroke(1))

    val aX = Array(x, x - deltaX, x)
    val aY = Array(y + 2, y + deltaY, y + height - 2)

    g.drawPolyline(aX, aY, 3)
  }

  def getRequiredWidth: Int = {
    val (index, bounds) = getFirstLineInfo
    val result = bounds.height

    // A row of 40 pixels or more uses its own height, 31 to 39 adds 4, 25 to 30 adds 6, and
    // smaller rows give 28; e.g. a 26-pixel row gives 32.
    if (result >= 40) result
    else if (result > 30) result + 4
    else if (result > 24) result + 2 + 4
    else 28
  }

  /**
   * Returns the line number and view rectangle of the model offset at the viewport's top-left
   * corner.
   */
  protected def getFirstLineInfo: (Int, Rectangle) = {
    val loc = scrollpane.getViewport.getViewPosition
    val p0 = textarea.viewToModel(loc)
    val index = textarea.getConsoleDocument.getLineFromOffset(p0)
    (index, textarea.modelToView(p0))
  }
}

object JConsoleGutter {
  var defaultColor = Preferences.asColor("gutter.background|#FFDDAA")
  private var borderColor = Preferences.asColor("gutter.textcolor|#4A1100")
  private var activePrompt = Preferences.asColor("gutter.prompt|#EE1111")
  /**
   * History prompts and output markers use the preference colour at alpha 119 of 255.
   */
  private var historyPrompt = { val c = Preferences.asColor("gutter.prompt|#EE1111") ; new Color(c.getRed, c.getGreen, c.getBlue, 119)}
  private var outputPrompt = { val c = Preferences.asColor("gutter.output|#111199") ; new Color(c.getRed, c.getGreen, c.getBlue, 119)}

  def updateColors(): Unit = {
    defaultColor = Preferences.asColor("gutter.background|#FFDDAA")
    borderColor = Preferences.asColor("gutter.textcolor|#4A1100")
    activePrompt = Preferences.asColor("gutter.prompt|#EE1111")
    historyPrompt = { val c = Preferences.asColor("gutter.prompt|#EE1111") ; new Color(c.getRed, c.getGreen, c.getBlue, 119)}
    outputPrompt = { val c = Preferences.asColor("gutter.output|#111199") ; new Color(c.getRed, c.getGreen, c.getBlue, 119)}
  }

}
