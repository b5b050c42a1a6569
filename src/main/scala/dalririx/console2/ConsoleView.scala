/*
 * Renders console lines by the type the ConsoleDocument gives for the line's start offset. Output
 * and error lines are drawn whole in one highlighter colour. All other lines are drawn token by
 * token in each token's colour, with keywords in bold. Any other document falls back to
 * PlainView's plain drawing.
 */
package dalririx.console2

import javax.swing.text._

import dalririx.console2.tokenizer.SyntaxHighlighter

import java.awt.{RenderingHints, Graphics2D, Graphics}

class ConsoleView(elem: Element, val syntaxHighlighter: SyntaxHighlighter) extends PlainView(elem) {
  import dalririx.console2.tokenizer.TokenType

  @throws(classOf[BadLocationException])
  override protected def drawUnselectedText(g: Graphics, x: Int, y: Int, p0: Int, p1: Int): Int = {
    getDocument match {
      case document: ConsoleDocument =>
      g.asInstanceOf[Graphics2D].setRenderingHint(
        RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON)

      val segment: Segment = new Segment
      val lineType = document.getLineTypeFromOffset(p0)

      if (lineType == LineType.LT_OUTPUT || lineType == LineType.LT_OUTPUT_FIRST) {
        g.setColor(syntaxHighlighter.getColor(TokenType.Output))
        document.getText(p0, p1 - p0, segment)
        return Utilities.drawTabbedText(segment, x, y, g, this, p0)

      } else if (lineType == LineType.LT_ERROR) {
        g.setColor(syntaxHighlighter.getColor(TokenType.Error))
        document.getText(p0, p1 - p0, segment)
        return Utilities.drawTabbedText(segment, x, y, g, this, p0)

      } else {
        var x1 = x
        var index = p0

        // Each pass draws from index up to the current token's end, clipped to p1, and moves x1 on
        // by the drawn width; e.g. p0=0 and p1=10 with tokens ending at 4 and 12 draw 0..4, then
        // 4..10.
        while(index < p1) {
          val token = document.getTokenFromPos(index)
          val clr = syntaxHighlighter.getColor(token.tokenType)
          g.setColor(clr)

          val len = math.min(token.endOffset, p1) - index
          document.getText(index, len, segment)
          if (token.tokenType == TokenType.Keyword) {
            g.setFont(syntaxHighlighter.getBoldFont)
            x1 = Utilities.drawTabbedText(segment, x1, y, g, this, index)
            // The base font is restored so that later tokens and lines are not drawn bold.
            g.setFont(syntaxHighlighter.getBaseFont)

          } else {
            x1 = Utilities.drawTabbedText(segment, x1, y, g, this, index)
          }
          index += len
        }
        x1
      }

    case doc => super.drawUnselectedText(g, x, y, p0, p1)
    }
  }
}
