/*
 * Holds the colors and fonts used to paint tokens for a parent component. Colors start from
 * built-in defaults and are replaced from Preferences on invalidate. Fonts are read lazily from
 * the parent and cached, and invalidate drops both cached fonts so the next read picks up the
 * parent's current font. checkFontMetrics may then swap the bold font for the base font.
 */
package dalririx.console2.tokenizer

import java.awt.Color
import java.awt.Component
import scala.collection.mutable.Map
import java.awt.Font
import java.awt.Graphics
import dalririx.core.Preferences

class SyntaxHighlighter(val parent: Component) {

  /**
   * Keys are the eleven types listed. getColor on any other value throws NoSuchElementException,
   * since apply on a missing key of a mutable Map does.
   */
  private val colors: Map[TokenType.Value, Color] = Map(
    (TokenType.Builtin, new Color(0x770088)),
    (TokenType.Comment, new Color(0x008000)),
    (TokenType.Keyword, new Color(0x0033AA)),
    (TokenType.Normal, new Color(0x000000)),
    (TokenType.Number, new Color(0xCC3300)),
    (TokenType.String, new Color(0xCC6600)),
    (TokenType.Error, new Color(0x800000)),
    (TokenType.Output, new Color(0x003399)),
    (TokenType.Separator, new Color(0x003366)),
    (TokenType.Operator, new Color(0x804040)),
    (TokenType.Newline, new Color(0x000000)))

  def getColor(tokenType: TokenType.Value): Color = colors(tokenType)

  private var _baseFont: Font = null
  private var _boldFont: Font = null

  /**
   * Compares the widths of w, i, x and m in the base and bold fonts, and uses the base font for
   * bold when any width differs. It runs only while no bold font is cached, so it must be called
   * before getBoldFont after construction or invalidate. Its own calls fill both caches, so later
   * calls do nothing.
   */
  def checkFontMetrics(g: Graphics) {
    if (_boldFont == null) {
      val m1 = g.getFontMetrics(getBaseFont)
      val m2 = g.getFontMetrics(getBoldFont)
      
      def delta(c: Char): Boolean = 
          m1.charWidth(c) != m2.charWidth(c)
      
      // fall back to the base font if the bold font has different character widths
      if (delta('w') || delta('i') || delta('x') || delta('m')) {
        _boldFont = _baseFont
      }
    }
  }

  def getBaseFont: Font = {
    if (_baseFont == null) _baseFont = parent.getFont
    return _baseFont
  }

  def getBoldFont: Font = {
    if (_boldFont == null) _boldFont = parent.getFont.deriveFont(Font.BOLD)
    return _boldFont
  }

  def invalidate(): Unit = {
    _baseFont = null
    _boldFont = null

    colors.update(TokenType.Builtin, Preferences.asColor("syntax.builtin|#770088"))
    colors.update(TokenType.Comment, Preferences.asColor("syntax.comment|#008000"))
    colors.update(TokenType.Keyword, Preferences.asColor("syntax.keyword|#0033AA"))
    colors.update(TokenType.Normal, Preferences.asColor("syntax.default|black"))
    colors.update(TokenType.Number, Preferences.asColor("syntax.number|#CC3300"))
    colors.update(TokenType.String, Preferences.asColor("syntax.string|#CC6600"))
    colors.update(TokenType.Error, Preferences.asColor("output.errorcolor|red"))
    colors.update(TokenType.Output, Preferences.asColor("output.textcolor|#003399"))
    colors.update(TokenType.Separator, Preferences.asColor("syntax.separator|#003366"))
    colors.update(TokenType.Operator, Preferences.asColor("syntax.operator|#804040"))
    colors.update(TokenType.Newline, Preferences.asColor("output.console|black"))
  }

}
