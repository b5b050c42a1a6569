/*
 * Splits a Python-style source string into tokens and yields each as a pair of start offset and
 * token text. next looks at the character under the shared cursor pos and hands off to a reader,
 * which measures the token's length and advances pos through read. Whitespace runs, comments and
 * newlines come out as tokens too, and \r and \r\n are reported as "\n". When no input is left,
 * next returns (-1, "").
 */
package dalririx.pyparsing

class Scanner(val source: String) extends Iterator[(Int, String)] {

  private var pos = 0 // 0-based position of the next token

  def hasNext = source != null && pos < source.length

  def next() = if (hasNext) {
    source.charAt(pos) match {
      // Handle newlines where lines were split by a backslash (Windows and Unix style).
      case '\\' if peek(1) == '\n' => read(2)
      // The three characters are consumed, but the token text is "\\\n", so continuations look the
      // same under both line-ending styles.
      case '\\' if peek(1, 2) == "\r\n" => readAndReplaceBy(3, "\\\n")
      case '\r' =>
        // Turn single \r and \r\n into \n.
        if (peek(1) == '\n') readAndReplaceBy(2, "\n") else readAndReplaceBy(1, "\n")
      case '\n' => read(1)
      // A run of spaces and tabs.
      case ' ' | '\t' => read(char => char == ' ' || char == '\t')
      // Single line comment.
      case '#' => read(_ != '\n')
      case '"' | '\'' => readStringLiteral()
      case '_' => read(_.isUnicodeIdentifierPart)

      // Symbolic operators.
      case '+' | '-' | '%' | '|' | '&' | '^' | '!' | '=' =>
        if (peek(1) == '=') read(2) else read(1)
      case '<' if peek(1) == '>' => read(2)
      case '<' | '>' | '*' | '/' =>
        // The operator may be doubled and then followed by "=". For "**=", peek(1) is '*' so len
        // is 2, and peek(2) is '=' so len becomes 3.
        var len = if (peek(1) == source.charAt(pos)) 2 else 1
        if (peek(len) == '=') len += 1
        read(len)
      case '.' =>
        if (peek(1).isDigit) readNumericLiteral()
        else if (peek(0, 3) == "...") read(3) // ellipsis
        else read(1)

      case char if char.isDigit => readNumericLiteral()

      case char if !char.isUnicodeIdentifierStart && char != '_' =>
        // All other symbol characters, assumed to be operators/delimiters.
        read(1)

      // Handle potential string literal prefixes
      case _ =>
        // Letters before a quote may be a string prefix. In br'x', prefixLen is 2 and peek(2) is a
        // quote, so a string is read; abc'x' has prefixLen 3, so it is read as an identifier.
        val prefixLen = source.segmentLength(Character.isLetter, pos)
        if (prefixLen <= 2 && Set('"', '\'').contains(peek(prefixLen))) // Allow prefixes such as r"..." or br'...'
          readStringLiteral()
        else
          read(_.isUnicodeIdentifierPart)

    }
  } else (-1, "")

  /**
   * Past the end this returns char 0, so lookahead comparisons fail instead of throwing.
   */
  private def peek(index: Int): Char =
    if (pos + index < source.length) source.charAt(pos + index) else 0

  private def peek(index: Int, count: Int): String =
    source.slice(pos + index, pos + index + count)

  protected def read(count: Int): (Int, String) = {
    val newpos = pos + count
    val result = (pos, source.substring(pos, newpos))
    pos = newpos
    result
  }

  protected def read(p: Char => Boolean): (Int, String) = read(source.segmentLength(p, pos))

  private def prefixedRead(prefixCount: Int, p: Char => Boolean): (Int, String) =
    read(prefixCount + source.segmentLength(p, pos + prefixCount))

  private def readAndReplaceBy(count: Int, tkn: String): (Int, String) =
    // Keeps the start offset from read but swaps in the given text.
    read(count) match { case (pos, _) => (pos, tkn) }

  protected def readNumericLiteral(): (Int, String) = {
    // A hexadecimal literal may start with a letter digit, as in 0xFF.
    if (source.charAt(pos) == '0' && Set('b', 'B', 'o', 'O', 'x', 'X').contains(peek(1)) &&
        (peek(2).isDigit || peek(1).toLower == 'x' && Character.digit(peek(2), 16) >= 0)) {
      return source.charAt(pos + 1) match {
        case 'B' | 'b' => prefixedRead(2, char => char == '0' || char == '1')
        case 'O' | 'o' => prefixedRead(2, char => char >= '0' && char <= '7')
        case 'X' | 'x' => prefixedRead(2, char =>
          char.isDigit || (char >= 'A' && char <= 'F') || (char >= 'a' && char <= 'f'))
        case _ => read(0)
      }
    }

    var len = source.segmentLength(char => char.isDigit, pos)
    // A trailing L is taken into the token, so 10L has length 3.
    if (peek(len) == 'L')
      return read(len + 1)

    // This also covers literals that start with '.', such as .5, where len is 0.
    if (peek(len) == '.') {
      len += 1
      len += source.segmentLength(char => char.isDigit, pos + len)
    }
    // For 1e-5, len is 1 and peek(1, 2) is "e-" with a digit after it, so len becomes 3 and then
    // 4.
    if (Set("e+", "e-", "E+", "E-").contains(peek(len, 2)) && peek(len + 2).isDigit) {
      len += 2
      len += source.segmentLength(char => char.isDigit, pos + len)
    } else if (Set('e', 'E').contains(peek(len)) && peek(len + 1).isDigit) {
      len += 1
      len += source.segmentLength(char => char.isDigit, pos + len)
    }
    // A j or J suffix makes the literal imaginary, as in 2j.
    if (Set('j', 'J').contains(peek(len))) {
      len += 1
    }
    read(len)
  }

  protected def readStringLiteral(): (Int, String) = {
    val prefixLen = source.segmentLength(char => char.isLetter, pos)
    // In a raw string a backslash does not skip the next character.
    val isRawString = prefixLen > 0 && source.slice(pos, pos + prefixLen).toLowerCase.contains('r')

    if (Set("\"\"\"", "'''").contains(peek(prefixLen, 3))) {
      // A triple-quoted string
      val delimiter = peek(prefixLen, 3)
      var len = prefixLen + 3
      val maxLen = source.length - pos

      // Outside raw strings a backslash skips two characters, so an escaped quote does not end the
      // string.
      while (len < maxLen && peek(len, 3) != delimiter) {
        // \" does not terminate the string.
        if (isRawString || source.charAt(pos + len) != '\\') len += 1
        else len += 2
      }
      if (peek(len, 3) == delimiter) {
        len += 3
      } else {
        // After the error is reported, the whole rest of the input is still returned as one token.
        syntaxError("Unterminated string", (pos, peek(0, len)))
      }
      return read(len)
    }

    // A single-quoted string; \" does not terminate it.
    val delimiter = peek(prefixLen)
    var i = pos + prefixLen + 1
    // A single-quoted string also stops at a newline, and that newline is left for the next token.
    while (i < source.length && source.charAt(i) != delimiter && source.charAt(i) != '\n') {
      if (isRawString || source.charAt(i) != '\\') i += 1
      else i += 2
    }
    if (i < source.length && source.charAt(i) == delimiter) {
      i += 1
    } else {
      syntaxError("Unterminated string", (pos, peek(0, i - pos)))
    }
    read(i - pos)
  }

  /**
   * The body is empty, so scanning simply goes on after an error is reported.
   */
  def syntaxError(msg: String, tkn: (Int, String)): Unit = {}
}
