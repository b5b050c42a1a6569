/*
 * Splits console input into (offset, length, type) tokens and uses them to decide whether an entry
 * is still open and how far to indent the next line. parse scans the string and gets each token's
 * length and kind from the private scanners. Spaces become INDENT only at the start of the input
 * or right after a newline. isOpenInput and getCurrentIndentation both read parse's array, and the
 * indentation method reads the tab width from Preferences on each call.
 */
package dalririx.console2

import scala.collection.mutable.ArrayBuffer

import dalririx.core.Preferences

object TokenType extends Enumeration {

  /**
   * LEFT and RIGHT cover all three bracket shapes, and identifiers and other punctuation fall to
   * ANY.
   */
  val ANY, STRING, MULTISTRING, NUMBER, COLON,
      LEFT, RIGHT, NEWLINE, INDENT, COMMENT = Value

}

class InputParser {

  import TokenType._

  def isOpenInput(input: String): Boolean =
    isOpenInput(input, parse(input))

  /**
   * Input that ends in a NEWLINE or INDENT token is closed. Otherwise it is open if a bracket is
   * unclosed or if a newline at depth zero means a multi-line block is still being typed, so "if
   * x:\n  y" stays open until a newline follows it.
   */
  def isOpenInput(input: String, tokens: Array[(Int, Int, TokenType.Value)]): Boolean = {
    // An unclosed multiline string, a trailing colon or a colon followed by a comment keep the input open
    def checkLast(): Boolean = {
      val lst = tokens.last
      lst._3 match {
        case MULTISTRING =>
          // Fewer than six characters cannot hold both delimiters. A longer token is closed only
          // if its last three characters match its first three.
          if (lst._2 >= 6) {
            val s1 = input.substring(lst._1, lst._1 + 3)
            val s2 = input.substring(lst._1 + lst._2 - 3, lst._1 + lst._2)
            s1 != s2
          } else true
        case COLON => true
        case COMMENT =>
          if (tokens.length >= 3) {
            tokens(tokens.length - 2)._3 == COLON
          } else false
        case _ => false
      }
    }
    if (tokens.isEmpty || tokens.last._3 == NEWLINE || tokens.last._3 == INDENT) false
    else {
      var lvl = 0
      var lineCnt = 0
      for (tkn <- tokens; tt = tkn._3) {
        if (tt == LEFT) lvl += 1
        else if (tt == RIGHT) lvl -= 1
        else if (tt == NEWLINE && lvl == 0) lineCnt += 1
      }
      if (lvl > 0 || lineCnt > 0) true
      else {
        checkLast()
      }
    }
  }

  /**
   * After a newline, the next line keeps the last line's INDENT width, less one tab if that line
   * starts with return or break. On a single line inside an open bracket, it aligns after the
   * outermost open bracket, so "foo(a," gives 4. A trailing colon adds one tab, and so does a
   * colon followed by a comment.
   */
  def getCurrentIndentation(input: String, tokens: Array[(Int, Int, TokenType.Value)]): Int = {
    val tabWidth = Preferences.asInt("tabwidth|4")
    var result = 0
    val lastNewLine = tokens.lastIndexWhere(_._3 == NEWLINE)
    if (lastNewLine >= 0 && lastNewLine < tokens.length - 1) {
      val tkn = tokens(lastNewLine + 1)
      if (tkn._3 == INDENT) result =  tkn._2
      // A result of at least tabWidth means an INDENT token came right after the newline, so this
      // token is the line's first word.
      if (lastNewLine + 2 < tokens.length && result >= tabWidth) {
        val (start, len, _) = tokens(lastNewLine + 2)
        val firstWord = input.substring(start, start + len)
        if (firstWord == "return") result -= tabWidth
        else if (firstWord == "break") result -= tabWidth
      }
    } else {
      var lvl = 0
      var leftPos = 0
      for (tkn <- tokens; tt = tkn._3) tt match {
        case LEFT => {
          if (lvl == 0) leftPos = tkn._1
          lvl += 1
        }
        case RIGHT => lvl -= 1
        case _ => ()
      }
      if (lvl > 0) result = leftPos + 1 - tokens.head._1
    }
    tokens.last._3 match {
      case COLON => result += tabWidth
      case COMMENT if tokens.length >= 3 &&
          tokens(tokens.length - 2)._3 == COLON => result += tabWidth
      case _ => ()
    }
    result
  }

  def parse(input: String, startOffset: Int = 0): Array[(Int, Int, TokenType.Value)] = {
    if (input.isEmpty) return Array.empty[(Int, Int, TokenType.Value)]
    var pos = 0
    val result = new ArrayBuffer[(Int, Int, TokenType.Value)]
    while (pos < input.length) {
      if (input(pos) == ' ') {
        val len = input.segmentLength(_ == ' ', pos)
        if (result.isEmpty || result.last._3 == NEWLINE)
          result += ((startOffset + pos, len, INDENT))
        pos += len
      } else {
        // Spaces right before a newline are dropped, so a blank line yields only its NEWLINE.
        if (input(pos) == '\n' && result.nonEmpty && result.last._3 == INDENT) result.remove(result.length - 1)
        val len = getTokenLength(input, pos)
        val tt = getTokenType(input, pos, len)
        result += ((startOffset + pos, len, tt))
        pos += len
      }
    }
    result.toArray
  }

  private def getTokenLength(input: String, pos: Int): Int = {

    def isHexDigit(x: Char): Boolean = ('0' <= x && x <= '9') || ('A' <= x && x <= 'F') || ('a' <= x && x <= 'f')

    def isIdentifierPart(c: Char): Boolean = c.isLetterOrDigit || c == '_'

    input(pos) match {
      case '#' => input.segmentLength(_ != '\n', pos)
      case '"' | '\'' => getStringLength(input, pos)
      // A hex literal needs at least one character after the x, so "0x1F" has length 4.
      case '0' if pos + 2 < input.length && input(pos + 1).toLower == 'x' =>
        2 + input.segmentLength(isHexDigit, pos + 2)
      case x if '0' <= x && x <= '9' => getNumberLength(input, pos)
      case c if isIdentifierPart(c) => input.segmentLength(isIdentifierPart, pos)
      case _ => 1
    }
  }

  private def getStringLength(input: String, pos: Int): Int = {
    if (input.length >= pos + 3 &&
        (input.substring(pos, pos + 3) == "\"\"\"" || input.substring(pos, pos + 3) == "'''")) {
      val delimiter = input.substring(pos, pos + 3)
      var i = pos + 3
      while (i + 2 < input.length && input.substring(i, i + 3) != delimiter) {
        // A backslash skips the next character, so an escaped quote does not end the string.
        if (input(i) == '\\') i += 2
        else i += 1
      }
      if (i + 2 < input.length && input.substring(i, i + 3) == delimiter) i - pos + 3
      else input.length - pos
    } else {
      val quote = input(pos)
      var i = pos + 1
      while (i < input.length && input(i) != quote && input(i) != '\n') {
        if (input(i) == '\\') i += 2
        else i += 1
      }
      // An unterminated string ends with its line or the input.
      if (i < input.length && input(i) == quote) i - pos + 1
      else math.min(i, input.length) - pos
    }
  }

  /**
   * Reads digits, then either an L suffix or an optional fraction and exponent. For "12.5e-3" the
   * scan stops at 2, 4, 6 and then 7. In "1.x" the dot is not taken.
   */
  private def getNumberLength(input: String, pos: Int): Int = {
    var i = pos + input.segmentLength(_.isDigit, pos)
    if (i < input.length && input(i) == 'L') return i - pos + 1
    if (i + 1 < input.length && input(i) == '.' && input(i + 1).isDigit)
      i += 1 + input.segmentLength(_.isDigit, i + 1)
    if (i + 1 < input.length && input(i).toLower == 'e') {
      if (input(i + 1) == '+' || input(i + 1) == '-') i += 2 else i += 1
      i += input.segmentLength(_.isDigit, i)
    }
    i - pos
  }

  private def getTokenType(input: String, pos: Int, len: Int): TokenType.Value = {
    input(pos) match {
      case '\n' => NEWLINE
      case ' ' => INDENT
      case '"' | '\''  =>
        // With fewer than three characters left this yields a Char, which never equals either
        // delimiter, so the token is a STRING.
        val delim = if (pos + 3 <= input.length) input.substring(pos, pos + 3) else input(pos)
        if (delim == "\"\"\"" || delim == "'''")
          MULTISTRING
        else
          STRING
      case '#' => COMMENT
      case '(' | '[' | '{' => LEFT
      case ')' | ']' | '}' => RIGHT
      case '0' | '1' | '2' | '3' | '4' | '5' | '6' | '7' | '8' | '9' => NUMBER
      case ':' => COLON
      case _ => ANY
    }
  }
}
