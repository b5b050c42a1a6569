/*
 * Keeps a list of tokens covering the console document's text, produced by a tokenizer obtained
 * from the overridable createTokenizer. Insertions re-tokenize from the token touching the edit
 * point onward, and removals re-tokenize from the start. Lookups map a character position to a
 * token or index.
 */
package dalririx.console2.tokenizer

import dalririx.console2.ConsoleDocument
import javax.swing.text.Segment

import scala.collection.mutable.ArrayBuffer

class TokenManager(val document: ConsoleDocument) {

  val tokenizer = createTokenizer()
  val tokens = new ArrayBuffer[Token]()

  val lineIndices = new ArrayBuffer[Int]

  protected def createTokenizer(): Tokenizer = {
    new PythonTokenizer()
  }

  /**
   * Shifts every token starting at or after pos by delta, leaving earlier tokens untouched.
   */
  protected def correctDelta(pos: Int, delta: Int): Unit = {
    tokens foreach {token =>
      if (token.offset >= pos) {
        token.offset = token.offset + delta
      }
    }
  }

  // Falls back to the last index if no token contains the position
  protected def getIndexFromPos(pos: Int): Int = {
    // Linear scan; an empty list yields -1.
    tokens.indices.map(i => (i, tokens(i))) foreach {
      case (i, token) =>
        if (pos < token.endOffset && token.offset <= pos)
          return i
    }
    tokens.length - 1
  }

  def getTokenFromPos(pos: Int): Token = {
    // The document end lies past every token, so it maps to the last token.
    if (pos == document.getLength && tokens.nonEmpty) {
      return tokens.last
    }
    if (pos < 0 || tokens.isEmpty) {
      return null
    }
    for (token <- tokens) {
      if (pos < token.endOffset && token.offset <= pos) return token
    }
    // Positions outside all tokens give null, except one equal to the final token's end.
    if (pos == tokens.last.endOffset) tokens.last else null
  }

  def invalidateTokens(offset: Int = 0): Unit = {
    var i = 0

    var baseOffset = 0

    if (offset > 0 && tokens.nonEmpty) {
      // Keeps the tokens ending before offset; e.g. tokens [0,3),[3,5),[5,9) with offset 4 stop at
      // index 1, so baseOffset becomes 3 and tokenizing restarts there.
      while (i < tokens.length && tokens(i).endOffset < offset) {
        i = i + 1
      }
    }
    val baseIndex = i
    if (0 < baseIndex && baseIndex < tokens.length) baseOffset = tokens(baseIndex - 1).endOffset
    if (baseIndex > 0) {
      tokens.remove(baseIndex, tokens.length - baseIndex)
    } else {
      tokens.clear()
    }

    val segment: Segment = new Segment
    val length: Int = document.getLength

    document.getText(0, length, segment)
    i = baseOffset

    // Each token must have positive length, or this loop never advances.
    while (i < length) {
      val token = tokenizer.nextToken(segment, i)
      tokens += token
      i = i + token.length
    }
  }

  def insertUpdate(offset: Int, length: Int): Unit = {
    invalidateTokens(offset)
  }

  def removeUpdate(offset: Int, length: Int): Unit =  invalidateTokens()
  
  protected def getBaseIndentation(startOffset: Int, endOffset: Int): Int = {
    val segment = new Segment()
    document.getText(startOffset, endOffset - startOffset, segment)
    var i = 0
    // Counts only leading spaces; a tab ends the count.
    while (i < segment.length && segment.charAt(i) == ' ') i = i + 1
    i
  }

  def getIndentation(startOffset: Int, endOffset: Int): Int = getBaseIndentation(startOffset, endOffset)

}
