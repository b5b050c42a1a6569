package dalririx.console2

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import LineType._

class ConsoleRulesTest {

  private val parser = new InputParser

  @Test def inputStaysOpenAfterAColonABracketOrAnOpenString(): Unit = {
    assertTrue(parser.isOpenInput("for i in x:"))
    assertTrue(parser.isOpenInput("if x:  # why"))
    assertTrue(parser.isOpenInput("f(1,"))
    assertTrue(parser.isOpenInput("s = '''abc"))
    assertFalse(parser.isOpenInput("s = '''abc'''"))
    assertFalse(parser.isOpenInput("x = 1  # done"))
    assertTrue(parser.isOpenInput("if x:\n    y = 1"), "a block stays open until an empty line")
    assertFalse(parser.isOpenInput("if x:\n    'open\n"), "an open string ends with its line")
  }

  private def indent(input: String) = parser.getCurrentIndentation(input, parser.parse(input))

  @Test def indentationFollowsColonsBracketsAndReturn(): Unit = {
    assertEquals(4, indent("for i in x:"))
    assertEquals(8, indent("def f():\n    if x:"))
    assertEquals(6, indent("print(1,"))
    assertEquals(4, indent("def f():\n    if x:\n        return 1"))
    assertEquals(4, indent("def f():\n    y = 1"))
    assertEquals(4, indent("def f():\n    'open"), "an open string ends with the input")
    assertEquals(parser.parse("f(x):\n  y").map(t => (t._1 + 10, t._2, t._3)).toList, parser.parse("f(x):\n  y", 10).toList)
  }

  private def documentWithTwoInputs() = {
    val document = new ConsoleDocument
    document.addInputText("a = 1")
    document.addOutputText("out")
    document.addInputText("b = {2}")
    document.addOutputError("err\n")
    document
  }

  @Test def historyGoesUpAndDown(): Unit = {
    val document = documentWithTwoInputs()
    document.loadPrevHistory
    assertEquals("b = {2}", document.inputText)
    document.loadPrevHistory
    assertEquals("a = 1", document.inputText)
    document.loadPrevHistory
    assertEquals("a = 1", document.inputText)
    document.loadNextHistory
    assertEquals("b = {2}", document.inputText)
    document.loadNextHistory
    assertEquals("", document.inputText)
  }

  @Test def aCaretInAnEarlierInputBringsItBack(): Unit = {
    val document = documentWithTwoInputs()
    val offset = document.validateInputPosition(2)
    assertEquals("a = 1", document.inputText)
    assertEquals(document.inputStart + 2, offset)
    assertTrue(document.isHistoryRecoverPosition(offset))
  }

  @Test def linesHaveTheTypeOfWhatTheyShow(): Unit = {
    val document = documentWithTwoInputs()
    assertEquals(List(LT_HISTORY_PROMPT, LT_OUTPUT_FIRST, LT_HISTORY_PROMPT, LT_ERROR, LT_INPUT_PROMPT),
      (0 to 4).map(document.getLineType).toList)
    assertEquals("a = 1", document.getInputText, "inputs that failed are left out")
  }

  @Test def theRtfTextEscapesAndColoursInputOutputAndErrors(): Unit = {
    val rtf = documentWithTwoInputs().getFormattedText()
    assertTrue(rtf.startsWith("{\\rtf1"))
    assertTrue(rtf.contains("\\cf4 >>> \\cf1 a = 1\\par\n\\cf2 out\\par\n"), rtf)
    assertTrue(rtf.contains("\\cf4 >>> \\cf1 b = \\{2\\}\\par\n\\cf3 err\\par\n"), rtf)
    assertTrue(rtf.contains("\\red238\\green17\\blue17;"), "the prompt's colour")
  }
}
