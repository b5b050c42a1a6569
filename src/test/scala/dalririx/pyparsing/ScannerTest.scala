/*
 * Scanner yields (offset, text) pairs, and scan keeps only the texts. Whitespace, comments and
 * whole numbers such as 1.5e-3j are single tokens, and strings keep their prefixes and escapes. In
 * "a\\\r\nb\r\nc\r", both "\r\n" and a lone "\r" become "\n", while the offsets stay those of the
 * source, so b is at 4 and c is at 7.
 */
package dalririx.pyparsing

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ScannerTest {

  private def scan(source: String) = new Scanner(source).map(_._2).toList

  @Test def numbersOperatorsAndCommentsAreSingleTokens(): Unit = {
    assertEquals(List("x", " ", "**=", " ", "0x1F", "+", "1.5e-3j", "-", "10L", "<>", ".5", "...", " ", "# c"),
      scan("x **= 0x1F+1.5e-3j-10L<>.5... # c"))
    assertEquals(List("0xff"), scan("0xff"))
  }

  @Test def stringsKeepTheirPrefixesAndEscapes(): Unit = {
    assertEquals(List("b'a\\'b'", "+", "r'\\'", "+", "\"\"\"x\n\\\"\"\"y\"\"\""),
      scan("b'a\\'b'+r'\\'+\"\"\"x\n\\\"\"\"y\"\"\""), "only a raw string's backslash escapes nothing")
    assertEquals(List("'open", "\n", "x"), scan("'open\nx"), "a single-quoted string ends at the line")
    assertEquals(List("=", " ", "'''open"), scan("= '''open"), "an open triple-quoted string runs to the end")
  }

  @Test def lineEndsAreNormalised(): Unit = {
    assertEquals(List((0, "a"), (1, "\\\n"), (4, "b"), (5, "\n"), (7, "c"), (8, "\n")),
      new Scanner("a\\\r\nb\r\nc\r").toList)
  }
}
