package dalririx.core

import java.io.File
import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{BeforeAll, Test}

import dalririx.TestSupport._
import dalririx.console2.LineType

object ConsoleJobsTest {
  @BeforeAll def start(): Unit = started
}

/** Input typed into the console as DalriRix joins it to the interpreter. */
class ConsoleJobsTest {

  private def console = DalriRix.consoleWindow.console
  private def document = console.getConsoleDocument
  private def text = document.getText(0, document.getLength)
  private def lastLineType = onEDT(document.getLineType(document.getLineFromOffset(document.getLength) - 1))

  /** Types a line and Enter, as the user does. */
  private def typeLine(line: String): Unit = onEDT {
    console.setCaretPosition(document.getLength)
    console.replaceSelection(line)
    console.replaceSelection("\n")
  }

  @Test def anExpressionShowsItsValue(): Unit = {
    typeLine("x = 6*7")
    typeLine("x")
    assertTrue(eventually(text.endsWith("x = 6*7\nx\n42\n")), text)
    assertEquals(LineType.LT_OUTPUT_FIRST, lastLineType)
  }

  @Test def theGutterFollowsAStatementWithoutOutput(): Unit = {
    val gutter = console.gutter
    typeLine("s = 5")
    onEDT(gutter.setPreferredSize(new java.awt.Dimension(0, 0)))
    typeLine("t = 6")
    assertEquals(onEDT(gutter.getRequiredWidth), onEDT(gutter.getPreferredSize.width))
  }

  @Test def aBlockStaysOpenUntilAnEmptyLine(): Unit = {
    typeLine("for k in range(2):")
    assertEquals("for k in range(2):\n    ", onEDT(document.inputText))
    typeLine("print 'k', k")
    assertEquals("for k in range(2):\n    print 'k', k\n    ", onEDT(document.inputText))
    typeLine("")
    assertTrue(eventually(text.endsWith("print 'k', k\nk 0\nk 1\n")), text)
  }

  @Test def aMisspeltNameIsExplained(): Unit = {
    typeLine("total = 5")
    typeLine("print totl")
    assertTrue(eventually(text.contains("The name 'totl' is not defined.\nDid you mean 'total'?\n")), text)
    assertEquals(LineType.LT_ERROR, lastLineType)
  }

  @Test def anErrorInTheMainFileShowsItsLineAndIsRecorded(): Unit = {
    val script = File.createTempFile("main", ".py")
    val record = File.createTempFile("recorder", ".txt")
    Files.write(script.toPath, "a = 1\nb = 2\nc = a + bb\n".getBytes)
    Preferences.update("recorder.file", record.getPath)
    try {
      DalriRix.interpreter.runMainFile(script.getPath).get()
      assertTrue(eventually(text.contains(script.getName + ", line 3, column 0:\nThe name 'bb' is not defined.\n")), text)
      val lines = Files.readAllLines(record.toPath)
      assertEquals(1, lines.size)
      assertTrue(lines.get(0).contains("\t" + script.getPath + "\t3\t0\tNameError: name 'bb' is not defined"), lines.get(0))
    } finally Preferences.update("recorder.file", "")
  }
}
