/*
 * Paints a highlight as a block across the full width of the highlight bounds, from the top of
 * p0's row to the bottom of p1's row, in a changeable colour.
 */
package dalririx.console2

import javax.swing.text.Highlighter.HighlightPainter
import java.awt.{Color, Shape, Graphics}
import javax.swing.text.JTextComponent

class ConsoleBlockHighlightPainter(var backgroundColor: Color) extends  HighlightPainter {
  override def paint(g: Graphics, p0: Int, p1: Int, bounds: Shape, c: JTextComponent) {
    try {
      val r0 = c.modelToView(p0)
      val r1 = c.modelToView(p1)

      val b = bounds.getBounds
      g.setColor(backgroundColor)
      g.fillRect(b.x, r0.y, b.width, r1.y + r1.height - r0.y)
    } catch {
      // Any failure, such as a position that modelToView rejects, leaves the block unpainted.
      case _: Throwable =>  // Ignore
    }
  }
}
