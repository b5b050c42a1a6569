/*
 * Tests the Jython support: how JythonErrorHandler.parseErrorMessage turns interpreter error text
 * into a (message, line, column) triple, how JythonErrorTranslator.translate fills in message
 * templates, how JythonValueFormater.getRepr renders values as plain or HTML text, and how
 * JythonNameDict lists the interpreter's names. Errors come from a fresh PythonInterpreter through
 * errorOf. Some checks need the wording taken from the script's own text, so they first pass the
 * same code to run, which makes it the console's current script.
 */
package dalririx.jython

import java.awt.Color

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{BeforeAll, Test}
import org.python.core._
import org.python.util.PythonInterpreter

import dalririx.TestSupport._
import dalririx.core.{DalriRix, Preferences}

object JythonRulesTest {
  @BeforeAll def start(): Unit = started
}

class JythonRulesTest {

  /** Runs the code in the console's interpreter, so that it is the current script. */
  private def run(code: String): Unit = DalriRix.interpreter.runConsoleInput(code).get()

  /**
   * Returns an empty string when the code runs without error; otherwise it returns the
   * PyException's text, which is what parseErrorMessage expects as input.
   */
  private def errorOf(code: String): String =
    try { new PythonInterpreter().exec(code); "" } catch { case e: PyException => e.toString }

  /**
   * Columns count from zero: in "if x = 3" the '=' is at 5, and in "if x" column 4 is just past
   * the end of the line.
   */
  @Test def syntaxErrorsGetTheirLineColumnAndPlainWords(): Unit = {
    assertEquals(("use '==' when testing for equality", 1, 5),
      JythonErrorHandler.parseErrorMessage(errorOf("if x = 3:\n  pass\n")))
    assertEquals(("name must not start with a digit: '2abc'", 1, 5),
      JythonErrorHandler.parseErrorMessage(errorOf("x = 2abc\n")))
    assertEquals(("missing colon ':' at the end of line", 1, 4),
      JythonErrorHandler.parseErrorMessage(errorOf("if x\n\n")), "at the end of an input")
    assertEquals(("no viable alternative at input 'y'", 1, 5),
      JythonErrorHandler.parseErrorMessage(errorOf("if x y:\n  pass\n")), "'if' is no misspelled 'def'")
    val misspelt = "x = 1\nwhlie x < 3:\n    x += 1\n"
    run(misspelt)
    assertEquals(("misspelled 'while'-statement", 2, 0), JythonErrorHandler.parseErrorMessage(errorOf(misspelt)))
  }

  @Test def tracebacksAreRewordedWithTheScriptsText(): Unit = {
    run("count += 1")
    // The expected traceback names the file <input>, so the fresh interpreter's <string> is
    // swapped for it before parsing.
    assertEquals(("Traceback (most recent call last):\n  File \"<input>\", line 1, in <module>\n" +
      "NameError: variable 'count' has not been initialized", 1, 0),
      JythonErrorHandler.parseErrorMessage(errorOf("count += 1").replace("<string>", "<input>")))
    val coercion = "from java.lang import Math\nMath.sqrt('nine')"
    run(coercion)
    assertTrue(JythonErrorHandler.parseErrorMessage(errorOf(coercion))._1
      .endsWith("TypeError: sqrt(): 1. arg ('nine') can't be coerced to 'double'."))
    // A sys.exit() and an interrupt error both yield an empty message with line -1.
    assertEquals(("", -1, 0), JythonErrorHandler.parseErrorMessage(errorOf("import sys\nsys.exit()")))
    assertEquals(("", -1, 0), JythonErrorHandler.parseErrorMessage("java.lang.Error: Python interrupt"))
  }

  /**
   * A known template gets its %s slots filled and each sentence on its own line; an unknown
   * template gives None.
   */
  @Test def theTranslatorFillsInTheArgumentsOrKnowsNothing(): Unit = {
    assertEquals(Some("The name 'x' is not defined.\nDid you mean 'y'?\n"),
      JythonErrorTranslator.translate("NameError: name %s is not defined. Did you mean %s?", List("'x'", "'y'")))
    assertEquals(None, JythonErrorTranslator.translate("NameError: something else %s", List("'x'")))
  }

  private def repr(code: String, html: Boolean = false) =
    JythonValueFormater.getRepr(new PythonInterpreter().eval(code), html)

  /**
   * Long sequences are cut after eight items plus the last, so range(15) ends in "..., 14". Dict
   * keys are sorted without regard to case, and strings are double-quoted with their escapes kept.
   * HTML output escapes the text and ends a list with its type and length.
   */
  @Test def valuesAreShownShortSortedAndTagged(): Unit = {
    assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, ..., 14]", repr("range(15)"))
    assertEquals("{\"a\": 1, \"B\": [], \"c\": \"x\\ny\"}", repr("{'c': 'x\\ny', 'a': 1, 'B': []}"))
    assertEquals("{1}", repr("set([1])"))
    // Each word yields thirteen keys that differ only in case, so only the lower-cased start of
    // the output is checked.
    assertTrue(repr("dict((w[:m] + w[m:].upper(), 0) for w in ('ab' * 6, 'cd' * 6, 'ef' * 6) for m in range(13))")
      .toLowerCase.startsWith("{\"abababababab\": 0"), "keys that are equal in lower case")
    assertEquals("(1,)", repr("(1,)"))
    assertEquals("<span class=\"number\">2</span>", repr("2", html = true))
    assertEquals("[<span class=\"string\">&quot;&lt;b&gt;&quot;</span>] <span class=\"type\">[list|1]</span>",
      repr("['<b>']", html = true))
    assertEquals("Color(Red: 100%/255, Green: 0%/0, Blue: 0%/0)", JythonValueFormater.getRepr(Py.java2py(Color.red)))
  }

  /**
   * The simple view lists only variables. Switching to the expert view stores "true" under the
   * preference key. Groups start collapsed and are toggled by their href.
   */
  @Test def theNameDictShowsTheInterpretersNamesInTwoViews(): Unit = {
    run("zebra = 5\ndef zoo(): pass")
    val names = new JythonNameDict()
    names.update()
    names.toggleCollapse("SIMPLEVIEW")
    val simple = names.asHtml()
    assertTrue(simple.contains("<li>zebra = <span class=\"number\">5</span></li>"), simple)
    assertFalse(simple.contains("zoo"), "the simplified view lists no functions")
    names.toggleCollapse("EXPERTVIEW")
    assertEquals("true", Preferences.get("debugger.extview|False"))
    val expert = names.asHtml()
    assertTrue(expert.contains("<li class=\"collapsed\"><a href=\"globals.functions\">Functions</a></li>"), expert)
    names.toggleCollapse("globals.functions")
    assertTrue(names.asHtml().contains("<li class=\"expanded\"><a href=\"globals.functions\">Functions</a></li>\n<ul>\n<li>zoo</li>"))
    assertTrue(expert.contains("<a href=\"modules\">"), "the modules are listed")
  }
}
