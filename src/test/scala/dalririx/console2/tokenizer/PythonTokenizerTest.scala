package dalririx.console2.tokenizer

import javax.swing.text.Segment

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PythonTokenizerTest {

  private def tokens(text: String) = {
    val segment = new Segment(text.toCharArray, 0, text.length)
    val tokenizer = new PythonTokenizer
    Iterator.iterate(tokenizer.nextToken(segment, 0))(t => tokenizer.nextToken(segment, t.endOffset))
      .takeWhile(_ != null).map(t => (text.substring(t.offset, t.endOffset), t.tokenType)).toList
  }

  @Test def theTokenizerKnowsPythonsWords(): Unit = {
    assertEquals(List(("for", TokenType.Keyword), (" ", TokenType.Normal), ("x", TokenType.Normal),
      (" ", TokenType.Normal), ("in", TokenType.Keyword), (" ", TokenType.Normal), ("range", TokenType.Builtin),
      ("(", TokenType.Separator), ("0x1F", TokenType.Number), (",", TokenType.Separator), ("1.5e-3", TokenType.Number),
      (")", TokenType.Separator), (":", TokenType.Separator), (" ", TokenType.Normal), ("# c", TokenType.Comment)),
      tokens("for x in range(0x1F,1.5e-3): # c"))
    assertEquals(List(("r", TokenType.String), ("'a\\'b'", TokenType.String), ("+", TokenType.Operator),
      ("\"\"\"x\ny\"\"\"", TokenType.String), ("\n", TokenType.Newline), ("forx", TokenType.Normal)),
      tokens("r'a\\'b'+\"\"\"x\ny\"\"\"\nforx"))
  }
}
