/*
 * Splits a Swing text Segment into Python-style tokens one at a time. nextToken looks at the
 * character at a segment-relative index, picks a token kind, and asks a length helper how far that
 * token runs. Each Token gets an absolute offset (the segment's begin index plus the local index)
 * and a length, so the next call can start at the local index plus that length until null comes
 * back at the segment end. Names are classed against fixed keyword and builtin sets, and the
 * protected helpers let subclasses change that classification or string scanning. No token runs
 * past the segment, so unterminated strings stop at its end.
 */
package dalririx.console2.tokenizer

import javax.swing.text.Segment
import scala.collection.immutable.HashSet

class PythonTokenizer extends Tokenizer {

  /**
   * Matched by exact, case-sensitive lookup in isKeyword. getNameToken only tests all-lowercase
   * words against this set, so an entry must be lowercase to ever match.
   */
  private val keywords = HashSet("and", "as", "break", "class", "continue",
    "def", "elif", "else", "except", "finally", "for", "from",
    "global", "import", "if", "in", "is", "lambda", "not", "or",
    "pass", "print", "raise", "return", "try", "while", "yield", "repeat")

  /**
   * Names found here are tagged Builtin. Mixed-case entries such as inputInt are reached through
   * the longer-name branch of getNameToken.
   */
  private val builtins = HashSet("abs", "bin", "bool", "bytearray", "callable",
    "chr", "classmethod", "cmp", "compile", "complex",
    "delattr", "dict", "dir", "divmod", "enumerate", "eval",
    "execfile", "file", "filter", "float", "format",
    "frozenset", "getattr", "globals", "hasattr", "hash",
    "help", "hex", "id", "input", "inputFloat", "inputInt",
    "inputString", "isinstance", "issubclass", "iter", "len",
    "list", "locals", "long", "map", "max", "min", "next",
    "object", "oct", "open", "ord", "pow", "property",
    "range", "reduce", "reload", "repr", "reversed", "round",
    "set", "setattr", "slice", "sorted", "staticmethod",
    "str", "sum", "super", "tuple", "type", "unichr",
    "unicode", "vars", "xrange", "zip", "raw_input",
    "makeColor", "msgDlg", "head", "tail", "indices",
    "playTone", "startTone", "join", "askYesNo", "clrScr", "exit")

  protected def isKeyword(s: String): Boolean = {
    keywords contains s
  }

  protected def isBuiltin(s: String): Boolean = {
    builtins contains s
  }

  /**
   * True when the characters at index, index+1 and index+2 are equal. index itself must lie inside
   * the segment, because it is read before the bounds test. For a segment holding just three
   * double quotes, index 0 passes because 2 < 3.
   */
  private def isTripleQuote(segment: Segment, index: Int): Boolean = {
    val ch = segment.charAt(index)
    return (index + 2 < segment.length) &&
      ch == segment.charAt(index + 1) && ch == segment.charAt(index + 2)
  }

  /**
   * Skips the two-character 0x prefix and counts hex digits of either case. The returned length
   * includes the prefix, so for "0x1Fg" the scan stops at g, index 4, and gives 4.
   */
  private def getHexNumberLength(segment: Segment, start: Int): Int = {
    var i = start + 2
    while (i < segment.length) {
      val ch = segment.charAt(i)
      if ((!Character.isDigit(ch)) && ('A' > ch || ch > 'F') && ('a' > ch || ch > 'f')) {
        return i - start
      }
      i += 1
    }
    return i - start
  }

  /**
   * Reads integer digits, then a fraction only if a digit follows the dot, then an exponent only
   * if digits follow e or a signed e; otherwise the dot or e is left for the next token. For
   * "12.5e-3" the digits stop at 2, the fraction ends at 4 and the exponent runs through index 6,
   * so the length is 7. For "1." the length is 1.
   */
  private def getNumberLength(segment: Segment, start: Int): Int = {
    var i = start
    while (i < segment.length && Character.isDigit(segment.charAt(i))) {
      i += 1
    }
    // fractional part
    if (i + 1 < segment.length &&
      segment.charAt(i) == '.' &&
      Character.isDigit(segment.charAt(i + 1))) {
      i += 1
      while (i < segment.length && Character.isDigit(segment.charAt(i))) {
        i += 1
      }
    }

    // 1e+1, 1e-1, 1e1
    if (i + 1 < segment.length && segment.charAt(i).toLower == 'e') {
      val ch = segment.charAt(i + 1)
      if (ch == '+' || ch == '-') {
        if (i + 2 < segment.length && Character.isDigit(segment.charAt(i + 2))) {
          i += 2
          while (i < segment.length && Character.isDigit(segment.charAt(i))) {
            i += 1
          }
        }
      } else if (Character.isDigit(ch)) {
        i += 2
        while (i < segment.length && Character.isDigit(segment.charAt(i))) {
          i += 1
        }
      }
    }

    return i - start
  }

  /**
   * Runs from the hash to just before the first CR or LF, or to the segment end, so the line break
   * becomes its own Newline token.
   */
  private def getCommentLength(segment: Segment, start: Int): Int = {
    var i = start
    while (i < segment.length && segment.charAt(i) != '\n'
      && segment.charAt(i) != '\r') {
      i += 1
    }
    return i - start
  }

  private def getWhitespaceLength(segment: Segment, start: Int): Int = {
    var i = start
    while (i < segment.length && (segment.charAt(i) == ' ' ||
      segment.charAt(i) == '\t')) {
      i += 1
    }
    return i - start
  }

  /**
   * Scans from just after the opening quote to the matching delimiter or a line feed, and counts
   * that stopper in the length. A backslash skips the next character, so an escaped quote does not
   * end the string. The min clamps the length to the segment end when the string is unterminated
   * or a trailing backslash jumps past it. For 'ab' at index 0, the delimiter is found at 3,
   * giving 4.
   */
  protected def getStringLength(segment: Segment, start: Int, delimiter: Char): Int = {
    var i = start + 1
    while (i < segment.length()) {
      if (segment.charAt(i) == delimiter ||
        segment.charAt(i) == '\n') {
        return math.min(i + 1 - start, segment.length - start)
      } else if (segment.charAt(i) == '\\') {
        i += 2
      } else {
        i += 1
      }
    }
    return math.min(i + 1 - start, segment.length - start)
  }

  /**
   * Works like getStringLength, but starts past the three opening quotes and ends only at three
   * matching quotes, so line breaks do not stop it. All three closing quotes are counted, and an
   * unterminated string runs to the segment end.
   */
  protected def getMultilineStringLength(segment: Segment, start: Int,
    delimiter: Char): Int = {
    var i = start + 3
    while (i < segment.length()) {
      if (segment.charAt(i) == delimiter &&
        isTripleQuote(segment, i)) {
        return math.min(i + 3 - start, segment.length - start)
      } else if (segment.charAt(i) == '\\') {
        i += 2
      } else {
        i += 1
      }
    }
    return math.min(i + 3 - start, segment.length - start)
  }

  /**
   * First scans plain a-z letters, and only a word made wholly of them is checked against
   * keywords, before builtins and then the quote test. If a letter, digit or underscore follows,
   * the scan covers the whole name, which can then only be String, Builtin or Normal. A name
   * directly followed by a quote is tagged String as a prefix covering only its letters, and the
   * quoted part becomes the next token. For r'x', the scan stops at the quote with "r", which
   * becomes a one-character String token.
   */
  protected def getNameToken(segment: Segment, start: Int): Token = {
    var i = start
    while (i < segment.length() && 'a' <= segment.charAt(i) && segment.charAt(i) <= 'z') {
      i += 1
    }
    val token = if (i < segment.length() && (Character.isLetterOrDigit(segment.charAt(i)) ||
      segment.charAt(i) == '_')) {
      while (i < segment.length() && (Character.isLetterOrDigit(segment.charAt(i)) ||
        segment.charAt(i) == '_')) {
        i += 1
      }
      if (i < segment.length() && (segment.charAt(i) == '\'' || segment.charAt(i) == '"'))
        Token(segment.getBeginIndex + start, i - start, TokenType.String)
      else if (isBuiltin(segment.subSequence(start, i).toString()))
        Token(segment.getBeginIndex + start, i - start, TokenType.Builtin)
      else
        Token(segment.getBeginIndex + start, i - start, TokenType.Normal)
    } else {
      val txt = segment.subSequence(start, i).toString()
      if (isKeyword(txt))
        Token(segment.getBeginIndex + start, i - start, TokenType.Keyword)
      else if (isBuiltin(txt))
        Token(segment.getBeginIndex + start, i - start, TokenType.Builtin)
      else if (i < segment.length() && (segment.charAt(i) == '\'' || segment.charAt(i) == '"'))
        Token(segment.getBeginIndex + start, i - start, TokenType.String)
      else
        Token(segment.getBeginIndex + start, i - start, TokenType.Normal)
    }
    return token
  }

  /**
   * Returns null once startIndex reaches the segment length; otherwise the first character alone
   * selects the token kind.
   */
  def nextToken(segment: Segment, startIndex: Int): Token = {
    if (startIndex < segment.length) {
      val charAt = segment.charAt(startIndex)
      charAt match {
        case ' ' | '\t' => {
          return Token(segment.getBeginIndex + startIndex,
            getWhitespaceLength(segment, startIndex), TokenType.Normal)
        }
        case '\r' | '\n' => {
          // A CR directly followed by LF forms one two-character Newline token, while a lone CR or
          // LF is one character.
          val len = if (charAt == '\r' && startIndex + 1 < segment.length() &&
            segment.charAt(startIndex + 1) == '\n') 2 else 1
          return Token(segment.getBeginIndex + startIndex, len, TokenType.Newline)
        }
        case '#' => {
          return Token(segment.getBeginIndex + startIndex,
            getCommentLength(segment, startIndex), TokenType.Comment)
        }
        case '(' | ')' | '[' | ']' | '{' | '}' | ':'
          | ';' | ',' => {
          return Token(segment.getBeginIndex + startIndex, 1, TokenType.Separator)
        }
        // The dot is an operator here, so ".5" yields an Operator token and then the Number 5.
        case '+' | '-' | '/' | '*' | '=' | '<'
          | '>' | '@' | '&' | '.' | '%' | '^' | '|' => {
          return Token(segment.getBeginIndex + startIndex, 1, TokenType.Operator)
        }
        case '0' => {
          // Hex needs at least one character after 0x. A bare 0x at the segment end is read as the
          // number 0, leaving x to be tokenized as a name.
          return if (startIndex + 2 < segment.length() && segment.charAt(startIndex + 1).toLower == 'x') {
            Token(segment.getBeginIndex + startIndex,
              getHexNumberLength(segment, startIndex), TokenType.Number)
          } else {
            Token(segment.getBeginIndex + startIndex,
              getNumberLength(segment, startIndex), TokenType.Number)
          }
        }
        case '1' | '2' | '3' | '4' | '5' | '6' | '7'
          | '8' | '9' => {
          return Token(segment.getBeginIndex + startIndex,
            getNumberLength(segment, startIndex), TokenType.Number)
        }
        case '"' | '\'' => {
          // Only three equal quotes open a triple-quoted string. Two quotes followed by other text
          // form an empty single-line string of length 2.
          return if (isTripleQuote(segment, startIndex)) {
            Token(segment.getBeginIndex + startIndex,
              getMultilineStringLength(segment, startIndex, charAt), TokenType.String)
          } else {
            Token(segment.getBeginIndex + startIndex,
              getStringLength(segment, startIndex, charAt), TokenType.String)
          }
        }
        case _ => {
          // Any Unicode letter or an underscore starts a name. Other unmatched characters, such as
          // ! or $, become one-character Normal tokens.
          if (Character.isLetter(charAt) || charAt == '_') {
            return getNameToken(segment, startIndex)
          } else {
            return Token(segment.getBeginIndex + startIndex, 1, TokenType.Normal)
          }
        }
      }
    } else {
      return null
    }
  }

}
