/*
 * Turns Jython, compiler and runtime failures into shorter messages for the console and the
 * editor. The two public handlers take a Throwable, parse its text with parseErrorMessage, which
 * hands syntax errors to parseSyntaxError and tracebacks to parseTraceback, and then pass the
 * result through the translation helpers. The editor path ends in display, which reports to
 * Recorder and marks the position in the main window. Two small tokenizers turn message text into
 * token lists that pattern matches pick apart. Several rewrites read the user's source through
 * getOriginalLine to look at the line that failed.
 */
package dalririx.jython

import scala.math.{abs, max, min}

import org.python.core._

import dalririx.core._
import dalririx.utils._
import dalririx.recorder._

object JythonErrorHandler {

  /**
   * Names that a NameError hint links to the math module when no close name is found in the
   * running interpreter.
   */
  private val builtinMathNames = Array("sqrt","abs","pi","sin","cos","tan","ceil","floor","factorial","fmod",
    "fsum","isinf","isnan","trunc","exp","ln","log","log10","pow","acos","asin","atan","atan2","hypot",
    "degrees","radians","cosh","sinh","tanh","acosh","asinh","atanh","gamma")

  /**
   * Names that a NameError hint links to the random module, used the same way as builtinMathNames.
   */
  private val builtinRandomNames = Array("seed","getrandbits","randrange","randint","choice","shuffle",
    "sample","random","uniform","betavariate","expovariate","gammavariate","gauss","lognormvariate",
    "normalvariate","vonmisesvariate","paretovariate","weibullvariate")

  /**
   * Maps a function name to the module that defines it, so the NameError hint can name that
   * module.
   */
  private val builtinApluNames = scala.collection.mutable.Map("makeTurtle" -> "gturtle",
    "makeGPanel" -> "gpanel", "makeGameGrid" -> "gamegrid")

  /**
   * Candidate keywords for spotting a misspelled first word. The order matters, because
   * translateNoViableAlternative takes the first entry within distance 1.
   */
  private val structureWords = Array(
    "from", "import", "def", "class", "print", "if", "elif", "else", "while", "repeat", "for", "del")

  private def printDebugMsg(s: String): Unit =
    if (Preferences.isDebugMode) println("JythonErrorHandler", s: Any)

  /**
   * Rough, case-insensitive edit distance used to spot misspelled keywords; only results of 0 or 1
   * are acted on. If either string has one character, the result is 1 when one is a prefix of the
   * other and 1000 otherwise.
   */
  private def getStringDistance(s1: String, s2: String): Int = {
    if (s1.toLowerCase == s2.toLowerCase)
      return 0
    if (s1.length == 1 || s2.length == 1) {
      if (s1.toLowerCase.startsWith(s2.toLowerCase) || s2.toLowerCase.startsWith(s1.toLowerCase))
        return 1
      return 1000
    }

    // With equal lengths, each differing position counts 1, except a position whose character is
    // swapped with the next one. For "fro" against "for", position 1 is not counted and position 2
    // is, which gives 1.
    if (s1.length == s2.length) {
      var result = 0
      for (i <- s1.indices)
        if (s1(i).toLower != s2(i).toLower)
          if (i + 1 >= s1.length || s1(i + 1).toLower != s2(i).toLower || s1(i).toLower != s2(i + 1).toLower)
            result += 1
      return result
    }

    // An empty string against a longer one costs the full length of the other.
    if (s1 == "" || s2 == "")
      return s1.length + s2.length

    val commonLength = min(s1.length, s2.length)

    // Length of the common prefix
    var i = 0
    // Counts the shared prefix; if the shorter string is a full prefix, only the extra length
    // counts ("whil" against "while" gives 1).
    while (i < commonLength && s1(i).toLower == s2(i).toLower)
      i += 1
    if (i == commonLength)
      return abs(s1.length - s2.length)

    // Compare from the end of both strings; j - 1 characters match there
    var j = 1
    // Counts the shared suffix, then charges what neither prefix nor suffix covers. For "whle"
    // against "while": prefix "wh" (i = 2), suffix "le" (j = 3), so 5 - (2 + 2) = 1.
    while (j <= commonLength && s1(s1.length - j).toLower == s2(s2.length - j).toLower)
      j += 1

    max(s1.length, s2.length) - (i + j - 1)
  }

  /**
   * Writes an error from an interactive console run to the console window. Syntax errors and
   * three-line tracebacks get a translated last line, and everything else goes through
   * normalizePythonErrorMsg.
   */
  def handleConsoleError(e: Throwable): Unit = {

    // Uses JythonErrorTranslator's text for the normalized message when it has one. Otherwise it
    // breaks the raw message after each ". ".
    def translate(msg: String): String = {
      printDebugMsg("Translating: Normalizing...")
      val (_msg, _args) = normalizeErrorMsg(msg)
      printDebugMsg("Translating: Using JythonErrorTranslator...")
      val extMsg = JythonErrorTranslator.translate(_msg, _args)
      printDebugMsg("Translating: Returning result")
      if (extMsg.isDefined) extMsg.get
      else msg.replace(". ", ".\n")
    }

    val errorMsg = e.toString
    // If parsing throws, the raw toString is used with line -1, so the branches below still get a
    // message.
    val (msg, lineNum, colNum) =
      try {
        parseErrorMessage(errorMsg)
      } catch {
        case e: Throwable =>
          if (Preferences.isDebugMode){
            println(e)
            e.printStackTrace()
          }
          (errorMsg, -1, 0)
      }

    if (e.isInstanceOf[PySyntaxError]) {
      val ex = e.asInstanceOf[PySyntaxError]
      ex.normalize()

      // Drops the "File ..." location lines, because the console has no file to point to, and
      // translates only the final line, which holds the error text.
      val lines = formatMessage(ex, msg).split("\n").filter(x => !x.dropWhile(_ == ' ').startsWith("File "))
      if (lines.nonEmpty)
        lines(lines.length - 1) = translate(lines.last)

      val result = lines.mkString("\n")
      // The console text always ends in exactly one added newline.
      DalriRix.consoleWindow.console.addErrorMsg(if (result.last != '\n') result + "\n" else result)
    }
    else if (e.isInstanceOf[PyException] && msg.startsWith("Traceback")) {
      val lines = msg.split("\n")
      // Only the plain shape (header, one File line, error line) is translated as a whole. Longer
      // tracebacks are shown as normalized raw text.
      if (lines.length == 3 && lines(0).startsWith("Traceback") &&
          lines(1).dropWhile(_ == ' ').startsWith("File ")) {

        val result = translate(lines.last)
        DalriRix.consoleWindow.console.addErrorMsg(if (result.last != '\n') result + "\n" else result)
      }
      else DalriRix.consoleWindow.console.addErrorMsg(normalizePythonErrorMsg(e.toString))
    }
    else DalriRix.consoleWindow.console.addErrorMsg(normalizePythonErrorMsg(e.toString))
  }

  /**
   * Reports an error from a script run in the editor. lineIndex is added to parsed traceback line
   * numbers when both are non-negative, for code that starts at that line. Known syntax error
   * types are shown straight from their fields; everything else, including a failure while reading
   * those fields, falls through to message parsing.
   */
  def handleEditorError(lineIndex: Int, e: Throwable): Unit = {

    try {
      printDebugMsg("Started error handling...")
      e match {
        case ee: TJSyntaxError =>
          printDebugMsg("TJSyntaxError")
          printDebugMsg("%d:%d".format(ee.line, ee.column))
          // TJSyntaxError lines are 1-based, and display expects a 0-based line.
          return display(ee.line - 1, ee.column, ee.msg)

        case pySyntaxEx: PySyntaxError =>
          printDebugMsg("PySyntaxError")
          // The exception value is read as a tuple whose first item is the message and whose
          // second is a tuple holding the line at index 1 and the column at index 2.
          val value = pySyntaxEx.value.asInstanceOf[org.python.core.PyTuple]
          val tuple = value.get(1).asInstanceOf[org.python.core.PyTuple]

          // Any other item type raises a MatchError. The catch below swallows it, and the generic
          // path runs instead.
          val line = tuple.get(1) match {
            case ii: java.lang.Integer => ii.intValue
            case ii: PyInteger => ii.asInt
          }

          val col = tuple.get(2) match {
            case ii: java.lang.Integer => ii.intValue
            case ii: PyInteger => ii.asInt
          }

          val msg = value.get(0) match {
            case s: String => s
            case s: PyString => s.asString
            case _ => e.toString
          }

          return display(line - 1, col, msg)

        case _ => printDebugMsg("Unknown error")
      }
    }
    catch {
      case e1: Throwable =>
        if (Preferences.isDebugMode){
          println(e1)
          e1.printStackTrace()
        }
    }

    printDebugMsg("Retrieving error message")
    // Even toString is guarded, so a failing exception still yields some text.
    val msg0 =
      try {
        e.toString
    } catch {
      case e: Throwable => "unknown error"
    }

    printDebugMsg(msg0)

    val (msg, lineNum, colNum) =
      try {
        parseErrorMessage(msg0)
      }
      catch {
        case e: Throwable =>
          if (Preferences.isDebugMode) {
            println(e)
            e.printStackTrace()
          }
          (msg0, -1, 0)
      }

    if (Preferences.isDebugMode)
      println("Parsed error message", msg)

    // An empty message marks a stop or interrupt that needs no report. parseErrorMessage pairs
    // those with line -1, so nothing is shown for them.
    if (msg == "") {
      if (lineNum >= 0 && colNum >= 0)
        display(lineNum, colNum, msg0)
    }
    else {
      val ln = if (lineNum >= 0 && lineIndex >= 0)
        lineNum + lineIndex
      else
        lineNum

      if (e.isInstanceOf[PySyntaxError]) {
        printDebugMsg("Syntax Error")
        display(ln - 1, colNum, formatMessage(e.asInstanceOf[PySyntaxError], msg))
      }
      else if (e.isInstanceOf[PyIndentationError]) {
        printDebugMsg("Indentation Error")
        e.asInstanceOf[PyIndentationError].normalize()
        display(ln - 1, colNum, e.toString)
      }
      else if (e.isInstanceOf[StackOverflowError]) {
        printDebugMsg("Stack Overflow")
        // Only the top 16 frames are kept, each on its own indented line below the message.
        val stackTrace = e.getStackTrace.take(16).mkString("\n    ")
        display(ln - 1, colNum, msg + "\n    " + stackTrace)
      }
      else {
        printDebugMsg("Unknown message")
        display(ln - 1, colNum, msg)
      }
    }
  }

  def handleMemoryOverflowError(e: OutOfMemoryError): Unit = {
    println("Out of memory!")
  }

  /**
   * Records the error with Recorder and shows it in the main window at a 0-based line and a
   * column.
   */
  protected def display(line: Int, col: Int, msg: String): Unit = {

    printDebugMsg("Displaying error message")
    Recorder.sendError(JythonInterpreter.getMainfile(), line, col, msg)

    // For multi-line text only the last line is translated. A translation is shown above a "-----"
    // rule, followed by the full original text.
    if (msg contains "\n") {
      val idx = msg.lastIndexOf("\n")

      val (_msg, _args) = normalizeErrorMsg(msg.drop(idx + 1))
      val extMsg = JythonErrorTranslator.translate(_msg, _args)
      val displayMsg = if (extMsg == None) normalizePythonErrorMsg(msg) else {
        extMsg.get + "-----\n" + msg
      }
      printDebugMsg("Sending message to MainWindow [1]...(%d:%d)".format(line, col))
      DalriRix.mainWindow.showErrorMsg(line, col, displayMsg)
    }
    else {
      printDebugMsg("Sending message to MainWindow [2]...(%d:%d)".format(line, col))
      DalriRix.mainWindow.showErrorMsg(line, col, msg)
    }
  }

  /**
   * Returns (message, 1-based line or -1, column). An empty message means there is nothing to
   * report. The type is chosen from the leading letters in lowercase, so "SyntaxError: ..."
   * dispatches on "syntaxerror" and "Traceback (most ..." on "traceback".
   */
  def parseErrorMessage(originalMsg: String): (String, Int, Int) = {

    printDebugMsg("Parsing error message...")
    // Whole-message matches for stop or abort signals, which are not errors for the user.
    if (List("java.lang.Error: Python interrupt", "java.lang.RuntimeException: Program aborted.",
             "java.lang.RuntimeException: Java frame disposed").contains(originalMsg)) {

      printDebugMsg("Special case: No error " + originalMsg)
      return ("",-1,0)
    }
    if (originalMsg.contains("Robot.RaspiException: ")) {
      return ("",-1,0)
    }

    originalMsg.takeWhile(_.isLetter).toLowerCase match {
      case "syntaxerror" | "indentationerror" =>
        printDebugMsg("Parsing syntaxerror...")
        parseSyntaxError(originalMsg)
      case "traceback" =>
        printDebugMsg("Parsing traceback...")
        parseTraceback(originalMsg)
      case _ =>
        printDebugMsg("Parsing unknown...")
        (originalMsg, -1, 0)
    }
  }

  /**
   * Parses a Python traceback into (cleaned text, line of the innermost frame or -1, 0) and
   * rewrites some error lines in place for clearer wording. If no File line is found, the original
   * text is returned unchanged with line -1, and all rewrites are dropped.
   */
  protected def parseTraceback(originalMsg: String): (String, Int, Int) = {
    def stripSingleQuote(s: String): String = {
      if (s(0) == '\'') s.dropRight(1).drop(1) else s
    }

    printDebugMsg("TB1")
    // Drops carriage returns, empty lines and Java "at ..." frames, and widens tabs to four spaces
    // so indentation checks see spaces.
    val msgLines =
      originalMsg
        .filter(_ != '\r')
        .replace("\t", "    ")
        .split("\n")
        .filter(_ != "").filter(x => !x.dropWhile(_ == ' ').startsWith("at "))

    printDebugMsg("TB2")
    val stackLines = msgLines.filter(x => x.dropWhile(_ == ' ').toLowerCase.startsWith("file \""))
    // Unindented lines other than the first header are the error lines; infoLines(0) is the one
    // that gets rewritten.
    val infoLines = msgLines.filter(!_.startsWith(" ")).drop(1)

    printDebugMsg("TB3")
    val lineNum =
      if (stackLines.isEmpty)
        -1
      else {
        val idx = stackLines.last.indexOf(", line ")

        if (idx > 0) stackLines.last.drop(idx + 7).takeWhile(_.isDigit).toInt else -1
      }
    printDebugMsg("TB3")
    if (infoLines.nonEmpty) {
      infoLines(0) match {
        // Exits and interrupts hide the parameter slide and report nothing.
        case "SystemExit" |
          "java.lang.Error: Python interrupt" | "java.lang.Error: java.lang.Error: Python interrupt" |
          "java.lang.RuntimeException: java.lang.RuntimeException: Program aborted." |
          "java.lang.RuntimeException: java.lang.RuntimeException: Java frame disposed" =>
          ParameterSlide.hide()
          return ("", -1, 0)

        case s: String if s.startsWith("java.lang.OutOfMemoryError:") =>
          val idx = msgLines.indexWhere(_.startsWith("java.lang.OutOfMemoryError:"))
          // drop(10) removes the "java.lang." prefix, so the rewritten line survives the filter
          // below, which removes every other OutOfMemoryError line.
          if (idx >= 0) msgLines(idx) = s.drop(10)
          val newMsg = msgLines.filter(x => !x.startsWith("java.lang.OutOfMemoryError")).mkString("\n")
          return (newMsg, lineNum, 0)

        case _ =>
      }

      if (infoLines(0).startsWith("NameError: global name ")) {
        // drop(17) removes "NameError: global", so "NameError: global name 'x' is not defined"
        // becomes "NameError: name 'x' is not defined" and reaches the next check.
        val s = "NameError:" + infoLines(0).drop(17)
        infoLines(0) = s
        val idx = msgLines.indexWhere(_.startsWith("NameError:"))
        if (idx >= 0) msgLines(idx) = s
      }

      if (infoLines(0).startsWith("NameError: name ")) {
        printDebugMsg("NameError: 1")
        _tokenizeSyntaxErrorMessage(infoLines(0)) match {
          // The tokenizer keeps quotes, so x is "'x'" here. That is why stripSingleQuote is
          // applied before any lookup.
          case List("NameError",":","name",x,"is","not","defined",_*) =>
            // The source lookup and name search run inside AsyncUtils.timeout with 2000. Each edit
            // updates both infoLines(0) and the matching line in msgLines.
            AsyncUtils.timeout(2000) {
              try {
                printDebugMsg("NameError: Name is not defined")
                if (lineNum > 0) {
                  val line = getOriginalLine(lineNum-1).dropWhile(_.isWhitespace)
                  val X = stripSingleQuote(x)
                  if (line.startsWith(X)) {
                    val s = line.drop(X.length).dropWhile(_.isWhitespace).take(3)
                    // A line such as "count += 1" where count is undefined means the variable was
                    // used before it got a value, so the message is replaced and returned at once.
                    if (List("+=", "-=", "*=", "/=", "%=", "//=", "|=", "&=", "**=", "^=").exists(s.startsWith)) {
                      val t = "NameError: variable %s has not been initialized".format(x)
                      val idx = msgLines.indexWhere(_.startsWith("NameError:"))
                      if (idx >= 0) msgLines(idx) = t
                      return (msgLines.mkString("\n"), lineNum, 0)
                    }
                  }
                }

                printDebugMsg("NameError: Looking for closest name")
                // A close name from the running interpreter takes priority. Module hints are added
                // only when there is none.
                val closeName = JythonInterpreter.runningInterpreter.getClosestName(stripSingleQuote(x))
                if (closeName == null) {
                  if (builtinMathNames contains stripSingleQuote(x)) {
                    infoLines(0) = infoLines(0) + ". Did you load the 'math'-module?"
                    val idx = msgLines.indexWhere(_.startsWith("NameError:"))
                    if (idx >= 0) msgLines(idx) = msgLines(idx) + ". Did you load the 'math'-module?"
                  }
                  else if (builtinRandomNames contains stripSingleQuote(x)) {
                    infoLines(0) = infoLines(0) + ". Did you load the 'random'-module?"
                    val idx = msgLines.indexWhere(_.startsWith("NameError:"))
                    if (idx >= 0) msgLines(idx) = msgLines(idx) + ". Did you load the 'random'-module?"
                  }
                  else if (builtinApluNames contains stripSingleQuote(x)) {
                    val s = builtinApluNames(stripSingleQuote(x))
                    infoLines(0) = infoLines(0) + ". Did you load the '%s'-module?".format(s)
                    val idx = msgLines.indexWhere(_.startsWith("NameError:"))
                    if (idx >= 0) msgLines(idx) =  msgLines(idx) + ". Did you load the '%s'-module?".format(s)
                  }
                }
                else {
                  infoLines(0) = infoLines(0) + ". Did you mean '%s'?".format(closeName)
                  val idx = msgLines.indexWhere(_.startsWith("NameError:"))
                  if (idx >= 0) msgLines(idx) = msgLines(idx) + ". Did you mean '%s'?".format(closeName)
                }
              } catch {
                case e: Throwable =>
                  if (Preferences.isDebugMode) {
                    println(e)
                    e.printStackTrace()
                  }
              }
            }
          case _ =>
        }
      }
      else if (infoLines(0).startsWith("UnboundLocalError: local variable ")) {
        _tokenizeSyntaxErrorMessage(infoLines(0)) match {
          // The message must match exactly, with no trailing tokens, to be rewritten as a
          // NameError.
          case List("UnboundLocalError",":","local","variable",x,"referenced","before","assignment") =>
            val t = "NameError: variable %s has not been initialized".format(x)
            infoLines(0) = t
            val idx = msgLines.indexWhere(_.startsWith("UnboundLocalError:"))
            if (idx >= 0) msgLines(idx) = t
          case _ =>
        }
      }
      else if (infoLines(0).startsWith("TypeError:") && infoLines(0).contains(" arg can't be coerced to ")) {
        printDebugMsg("TypeError: Tokenizing")
        _tokenizeSyntaxErrorMessage(infoLines(0)) match {
          // "TypeError: f(): 1st arg can't be coerced to int" gives f = "f()", x = "1st" (argNum
          // "1") and y = "int".
          case List("TypeError", ":", f, ":", x, "arg", "can't", "be", "coerced", "to", y) =>
            val argNum = x.takeWhile(_.isDigit)
            val s =
              if (lineNum >= 0)
                // Tries to fetch the value of the offending argument in the failing line. With no
                // line number, or an empty result, the message is shown without a value.
                AsyncUtils.timeout(1000, "") {
                  JythonInterpreter.runningInterpreter.extractParameterValue(lineNum, f, argNum.toInt)
                }
              else ""
            if (s == "") {
              if (f != "" && argNum != "" && y != "") {
                val t = "TypeError: %s: %s. arg can't be coerced to '%s'.".format(f, argNum, y)
                infoLines(0) = t
                val idx = msgLines.indexWhere(_.startsWith("TypeError:"))
                if (idx >= 0) msgLines(idx) = t
              }
            }
            else {
              val t = "TypeError: %s: %s. arg (%s) can't be coerced to '%s'.".format(f, argNum, s, y)
              infoLines(0) = t
              val idx = msgLines.indexWhere(_.startsWith("TypeError:"))
              if (idx >= 0) msgLines(idx) = t
            }
          case _ =>
        }
      }
    }
    printDebugMsg("Tokenizing complete")
    if (stackLines.isEmpty)
      (originalMsg, -1, 0)
    else
      (msgLines.mkString("\n"), lineNum, 0)
  }

  /**
   * Removes one pair of matching outer quotes, either single or double. A lone quote or mismatched
   * pair is left as is.
   */
  private def stripStr(s: String): String = {
    if (s.length >= 2 && (s(0) == '"' || s(0) == '\'') && s.last == s.head) s.substring(1, s.length - 1)
    else s
  }

  /**
   * Parses "SyntaxError: (msg, (file, line, col, text))" into a translated message and position.
   * The column is first shifted for a rewritten repeat line. Any other shape is returned unchanged
   * with line -1.
   */
  protected def parseSyntaxError(originalMsg: String): (String, Int, Int) = {

    val pyMsg = originalMsg.dropWhile(_ != ':').drop(1).dropWhile(_.isWhitespace)

    val tknList = _tokenizeSyntaxError(pyMsg)

    tknList match {
      // _tokenizeSyntaxError keeps quoted parts whole and drops commas, so the tuple becomes
      // exactly these nine tokens.
      case List("(", msg, "(", _, lineNum, colNum, offStr, ")", ")") =>
        val lineNumber = lineNum.toInt
        val offendingStr = stripStr(offStr)

        var columnNum = correctColumnNumber(lineNumber, colNum.toInt, offendingStr.dropWhile(_.isWhitespace))

        val newMsg = translateSyntaxErrorMsg(stripStr(msg), offendingStr, columnNum)

        // A misspelled keyword is marked at the first non-blank character of the line rather than
        // at the parser's column.
        if (newMsg.startsWith("misspelled ") && (newMsg.endsWith("-statement") || newMsg.endsWith("-declaration")))
          columnNum = getFirstCharacterOfLine(lineNumber)

        (newMsg, lineNumber, columnNum)

      case _ => (originalMsg, -1, 0)
    }
  }

  /**
   * When the failing text is the for loop that a repeat line was turned into, this maps the column
   * back onto the source. The text after the first "(long(" is aligned with the text after
   * "repeat" and its spaces.
   */
  private def correctColumnNumber(lineNum: Int, colNum: Int, offStr: String): Int = {
    if (offStr.startsWith("for __i")) {
      val origLine = getOriginalLine(lineNum - 1).dropWhile(_.isWhitespace)

      if (origLine.startsWith("repeat")) {
        // Example: "(long(" at index 14 puts the count at 20. In "repeat  n" the count starts at 6
        // + 2 = 8, so delta = 12 and column 25 becomes 13.
        val delta = offStr.indexOf("(long(") + 6 - (origLine.segmentLength(_.isWhitespace, 6) + 6)
        return colNum - delta
      }
    }
    colNum
  }

  /**
   * Returns the indentation width of a 1-based source line, which is the 0-based column of its
   * first non-blank character. An out-of-range line gives 0.
   */
  private def getFirstCharacterOfLine(lineNum: Int): Int = {
    val origLine = getOriginalLine(lineNum - 1)

    origLine.takeWhile(_.isWhitespace).length
  }

  /**
   * Keeps the traceback lines of the exception and replaces the text of its final "SyntaxError: "
   * line with msg. If toString fails after normalize, it falls back to the exception value and
   * adds the SyntaxError prefix where needed.
   */
  protected def formatMessage(e: PySyntaxError, msg: String): String = {
    try {
      e.normalize()

      val result = e.toString.split("\n")

      if (msg == null || msg == "")
        e.toString
      else if (result.length > 1 && result.last.startsWith("SyntaxError: "))
        result.take(result.length - 1).mkString("\n") + "\n" + "SyntaxError: " + msg
      else
        msg
    } catch {
      case _: Throwable =>
        val result = e.value.toString

        if (msg == null || msg == "")
          e.value.toString
        else if (result.startsWith("SyntaxError") && !(msg startsWith "SyntaxError"))
          "SyntaxError: " + msg
        else
          msg
    }
  }

  protected def translateSyntaxErrorMsg(msg: String, offStr: String, col: Int): String = {

    // Whitespace-only tokens stand for an indentation
    def translateIndent(s: String): String =
      // A token that is empty or only whitespace once its quotes are removed stands for
      // indentation. It becomes "\t", which translateMismatchedInput checks for.
      if (stripStr(s).forall(_.isWhitespace)) "\t" else s

    _tokenizeSyntaxErrorMessage(msg) match {
      case List("mismatched","input",x,"expecting",y) =>
        translateMismatchedInput(translateIndent(x), translateIndent(y), offStr)

      case List("no","viable","alternative","at","character",x) =>
        // The parser writes a line break as the four characters quote, backslash, backslash, n,
        // which is what this literal matches.
        if (x.startsWith("'\\\\n"))
          "no viable alternative at line break '\\n'"
        else if (x.startsWith("'\\x"))
          "no viable alternative at character '%s'".format(Integer.parseInt(x.drop(3).take(2), 16).toChar.toString)
        else
          msg

      case List("no","viable","alternative","at","input",x) =>
        if (x.startsWith("'\\\\n"))
          translateNoViableAlternativeBeforeLinebreak(msg, offStr)
        else if (x.startsWith("'\\x"))
          "no viable alternative at character '%s'".format(Integer.parseInt(x.drop(3).take(2), 16).toChar.toString)
        else
          // The quotes around x are removed, so the problem text can be found inside the offending
          // line.
          translateNoViableAlternative(msg, offStr, if (x.startsWith("'")) x.drop(1).dropRight(1) else x, col)

      case _ => msg
    }
  }

  protected def translateNoViableAlternativeBeforeLinebreak(msg: String, offStr: String): String = {

    if (offStr.startsWith("from ") && offStr.contains(" import"))
      "incomplete import-statement"
    else "no viable alternative at line break '\\n'"
  }

  /**
   * Turns a "no viable alternative" error into a hint from the offending line: a name that starts
   * with a digit, a misspelled keyword, a bad def name or a missing comma in print. Otherwise msg
   * is returned unchanged.
   */
  protected def translateNoViableAlternative(msg: String, offStr: String, problemStr: String, problemIndex: Int): String = {

    // Walks back from the problem column over letters and digits. For "x = 2abc" with "abc" at
    // column 5, it stops at 4, where '2' is a digit, and returns "2abc". The raw line is used here
    // because the column counts its indentation.
    def nameStartingWithDigits(): String = {

      if (problemIndex <= 0 || !problemStr(0).isLetter)
        return ""

      var i = problemIndex

      while (i > 0 && offStr(i-1).isLetterOrDigit)
        i -= 1

      if (offStr(i).isDigit)
        offStr.substring(i, problemIndex + problemStr.length)
      else ""
    }

    val offendingStr = offStr.dropWhile(_ <= ' ')
    if (offendingStr == "") return msg

    val digitName = nameStartingWithDigits()
    if (digitName != "")
      return "name must not start with a digit: '%s'".format(digitName)

    val firstWord = offendingStr.takeWhile(_.isLetterOrDigit)

    // Example: "whle x < 3:" has first word "whle", which is within 1 of "while", so the result is
    // "misspelled 'while'-statement". A one-letter first word matches any keyword it begins, so
    // "f" matches "from".
    val idx = structureWords.indexWhere(x => getStringDistance(x, firstWord) <= 1)

    if (idx >= 0) {
      val strucWord = structureWords(idx)

      // An exact keyword match is not a misspelling; only the def and print checks below apply to
      // it.
      if (strucWord != firstWord) {
        if (strucWord == "from" || strucWord == "import")
          return "misspelled 'import'-statement"
        if (List("print", "for", "if", "elif", "while", "repeat").contains(strucWord) && offendingStr.contains(":"))
          return "misspelled '%s'-statement".format(strucWord)
        if (List("class", "def").contains(strucWord) && offendingStr.contains(":"))
          return "misspelled '%s'-declaration".format(strucWord)
        return "misspelled '%s'-statement".format(structureWords(idx))
      }
      else {
        if (firstWord == "def") {
          val s = offendingStr.drop(3).dropWhile(_ == ' ')
          // The problem text must come right after "def ". The whole name up to "(" is reported if
          // there is one.
          val idx = s.indexOf(problemStr)
          if (idx == 0) {
            if (s.contains("("))
              return "invalid function name '%s'".format(s.takeWhile(_ != '('))
            return "invalid function name '%s'".format(problemStr)
          }
        }
        else if (firstWord == "print") {
          val idx1 = offendingStr.indexOf(problemStr)
          // Only a problem token after index 7, past "print" and some text, is checked. With
          // 'print "a" x', no comma comes before x, so a missing comma is reported. With 'print
          // "a", x', only whitespace lies between them, and msg is kept.
          if (idx1 > 7) {
            val idx2 = offendingStr.lastIndexOf(",", idx1)
            if (idx2 <= 0)
              return "missing coma"
            if (!offendingStr.substring(idx2 + 1, idx1).forall(_.isWhitespace))
              return "missing coma"
          }
        }
      }
    }

    msg
  }

  /**
   * Maps an expected/found token pair from the parser to a hint, checked in order. Unmatched pairs
   * are rebuilt as "mismatched input ... expecting ..." with parser token names such as LPAREN
   * replaced by the character they stand for.
   */
  protected def translateMismatchedInput(foundStr: String, expectedStr: String, offendingStr: String): String = {

    // "\t" is the indentation marker set by translateIndent.
    if (foundStr == "\t" && expectedStr =="EOF")
      return "unexpected/wrong indentation"
    else if (expectedStr =="INDENT")
      return "missing indentation"
    else if (foundStr.startsWith("'\\\\n") && expectedStr == "':'") {
      if (offendingStr.dropWhile(_.isWhitespace).startsWith("else"))
        return "missing colon ':' after 'else'"
      else
        return "missing colon ':' at the end of line"
    }
    else if (foundStr == "':'" && expectedStr == "LPAREN" && offendingStr.dropWhile(_.isWhitespace).startsWith("def "))
      return "missing parentheses '()' after function name"
    else if (expectedStr == "LPAREN" && offendingStr.dropWhile(_ == ' ').startsWith("def")) {
      val offStr = offendingStr.dropWhile(_ == ' ')
      val idx = offStr.indexOf("(")
      val s =
        if (idx > 0) {
          "invalid function name '%s'".format(offStr.take(idx).drop(3).dropWhile(_ == ' '))
        }
        else {
          val f = tokenStringTranslations.getOrElse(foundStr, foundStr)
          val e = "'('"
          "mismatched input %s expecting %s".format(f, e)
        }
      return s
    }
    else if (foundStr == "'='" && expectedStr == "':'") {
      if (offendingStr.dropWhile(_ == ' ').startsWith("if") || offendingStr.dropWhile(_ == ' ').startsWith("while"))
        return "use '==' when testing for equality"
    }

    val e = tokenStringTranslations.getOrElse(expectedStr, expectedStr)
    val f = tokenStringTranslations.getOrElse(foundStr, foundStr)
    "mismatched input %s expecting %s".format(f, e)
  }

  /**
   * Replaces parser token names with their quoted characters in rebuilt messages.
   */
  private val tokenStringTranslations = scala.collection.mutable.Map(
    "LPAREN" -> "'('", "RPAREN" -> "')'", "COLON" -> "':'")

  /**
   * Replaces every "$Class instance" with "object" when the last line is that AttributeError.
   * Single-line messages are never changed, and trailing newlines are removed one at a time and
   * added back, so they are kept.
   */
  protected def normalizePythonErrorMsg(msg: String): String = {
    if (msg endsWith "\n") return normalizePythonErrorMsg(msg.dropRight(1)) + "\n"

    val idx = msg.lastIndexOf("\n")
    if (idx > 0) {
      val lastLine = msg.drop(idx + 1)
      if (lastLine.startsWith("AttributeError: $Class instance has no attribute "))
        return msg.replace("$Class instance", "object")
    }

    msg
  }

  /**
   * Splits a message into a format string and its arguments for JythonErrorTranslator. On no match
   * or an exception it returns the message unchanged with no arguments.
   */
  protected def normalizeErrorMsg(msg: String): (String, List[String]) = {
    try {

      printDebugMsg("Normalizing error message")
      val hd = msg.takeWhile(_.isLetterOrDigit)

      // A leading run of letters and digits followed directly by ':' becomes the head ("NameError:
      // "), and it is added back in front of the format.
      val (head,tail) = if (hd.length > 0 && hd != msg && msg(hd.length) == ':')
        (hd + ": ", msg.drop(hd.length + 1).dropWhile(_.isWhitespace))
      else
        ("", msg)

      val tokenized = _tokenizeSyntaxErrorMessage(tail)
      val tokenizedLower = for (item <- tokenized) yield item.toLowerCase

      printDebugMsg("Finding the correct error message")

      // Patterns match the lowercased tokens. Most arguments are read back by index from the
      // original tokens to keep their case; those bound directly by a pattern variable come out
      // lowercased.
      tokenizedLower match {
        case List("$class", "instance", "has", "no", "attribute", x) =>
          (head + "object has no attribute %s", List(x))
        case List("cannot","import","name",x) =>
          (head + "cannot import name %s", List(tokenized(3)))
        case List("no","module","named",x) =>
          (head + "no module named %s", List(tokenized(3)))
        case List("name",x,"is","not","defined") =>
          (head + "name %s is not defined", List(tokenized(1)))
        // "name 'x' is not defined. Did you load the 'math'-module?" becomes tokens in which
        // "'math'" sits at index 10, after "the".
        case List("name",x,"is","not","defined",".","did","you","load","the",_,"-","module", _*) =>
          (head + "name %s is not defined. Did you load the %s-module?",
           List(tokenized(1), tokenized(10)))
        case List("name",x,"is","not","defined",".","did","you","mean", _*) =>
          (head + "name %s is not defined. Did you mean %s?", List(tokenized(1), tokenized(9)))
        case List("can't","assign","to",x) =>
          (head + "can't assign to %s", List(tokenized(3)))
        case List(_, "object","is","not","callable") =>
          (head + "%s object is not callable", List(tokenized(0)))
        case List(x,":","expected",y,"args",";","got",_) =>
          (head + "%s: expected %s args; got %s", List(tokenized(0), tokenized(3), tokenized(7)))
        case List(x,":","expected",y,"or",z,"args",";","got",_) =>
          (head + "%s: expected %s or %s args; got %s",
           List(tokenized(0), tokenized(3), tokenized(5), tokenized(9)))
        case List(x,"takes","exactly",y,"arguments","(",z,"given",")") =>
          (head + "%s takes exactly %s arguments (%s given)",
           List(tokenized(0), tokenized(3), tokenized(6)))
        case List(x,"takes","at","least",y,"arguments","(",z,"given",")") =>
          (head + "%s takes at least %s arguments (%s given)",
           List(tokenized(0), tokenized(4), tokenized(7)))
        case List(x,"takes","at","most",y,"arguments","(",z,"given",")") =>
          (head + "%s takes at most %s arguments (%s given)",
           List(tokenized(0), tokenized(4), tokenized(7)))
        // The tokenizer turns "argument" into "arguments", so this matches the singular Python
        // message.
        case List(x,"got","an","unexpected","keyword","arguments",y) =>
          (head + "%s got an unexpected keyword argument %s", List(tokenized(0), tokenized(6)))
        case List("cannot","concatenate",x,"and",y,"objects") =>
          (head + "cannot concatenate %s and %s objects", List(tokenized(2), tokenized(4)))
        case List(f,":",x,".","arg","(",y,")","can't","be","coerced","to",z,_*) =>
          (head + "the function '%s's %s argument must be a %s", List(f, x, z))
        case List("can't","multiply","sequence","by","non-int","of","type",x) =>
          (head + "can't multiply sequence by non-int of type %s", List(tokenized(7)))
        case List("a",x,"is","required") =>
          (head + "a %s is required", List(tokenized(1)))
        case List("mismatched","input",x,"expecting",y) =>
          (head + "mismatched input %s expecting %s", List(tokenized(2), tokenized(4)))
        case List("misspelled",x,"-","statement") =>
          (head + "misspelled %s-statement", List(x))
        case List("misspelled",x,"-","declaration") =>
          (head + "misspelled %s-declaration", List(x))
        case List("no","viable","alternative","at","input",x) =>
          (head + "no viable alternative at input %s", List(tokenized(5)))
        case List("index","out","of","range",":",x) =>
          (head + "index out of range: %s", List(x))
        case List("invalid","function","name",x) =>
          (head + "invalid function name %s", List(x))
        case List("variable",x,"has","not","been","initialized") =>
          (head + "variable %s has not been initialized", List(x))
        // This case and the next set their own head, whatever the original prefix was.
        case List("local","variable",x,"referenced","before","assignment") =>
          ("NameError: variable %s has not been initialized", List(x))
        case List("name","must","not","start","with","a","digit",":",x) =>
          ("SyntaxError: name must not start with a digit: %s", List(x))
        case _ =>
          println("XXX", tokenizedLower mkString ";")
          (msg, Nil)
      }
    } catch {
      case e: Throwable =>
        if (Preferences.isDebugMode) {
          println(e)
          e.printStackTrace()
        }
        (msg, Nil)
    }
  }

  /**
   * Splits the tuple text of a syntax error. Whitespace and commas are dropped, quoted strings and
   * runs of digits stay whole, and every other character, such as a parenthesis, becomes its own
   * token.
   */
  private def _tokenizeSyntaxError(s: String): List[String] = {

    if (s == "") return Nil

    val c = s(0)

    if (c == '\t' || c == '\n' || c == '\r' || c == ' ' || c == ',')
      _tokenizeSyntaxError(s.drop(1))
    else if (c == '"' || c == '\'') {
      val (tkn, rest) = _readStringLiteral(s)
      tkn :: _tokenizeSyntaxError(rest)
    }
    else if (c == '(' || c == ')')
      s(0).toString :: _tokenizeSyntaxError(s.drop(1))
    else if (c.isDigit) {
      val (tkn, rest) = _readNumberLiteral(s)
      tkn :: _tokenizeSyntaxError(rest)
    }
    else s(0).toString :: _tokenizeSyntaxError(s.drop(1))
  }

  /**
   * Splits an error message into word-level tokens for pattern matching. Quoted strings keep their
   * quotes, punctuation becomes single tokens and whitespace is dropped.
   */
  private def _tokenizeSyntaxErrorMessage(msg: String): List[String] = {

    if (msg == null || msg == "") return Nil

    printDebugMsg("Tokenizing error message")
    printDebugMsg(msg)

    // An identifier directly followed by ':' stays one token even when it contains dots or '$',
    // for example "java.lang.Error" or "f()".
    if (msg != "" && msg(0).isLetter) {
      var s = msg.takeWhile({ c => c.isLetterOrDigit || c=='_' || c=='.' || c=='$' })

      if (s.length + 2 < msg.length && msg(s.length) == '(' && msg(s.length + 1) == ')')
        s = s + "()"

      val t = msg.drop(s.length)

      if (s.length > 0 && t.length > 1 && t(0) == ':')
        return s :: _tokenizeSyntaxErrorMessage(t)
    }

    if (msg.startsWith("()"))
      return "()" :: _tokenizeSyntaxErrorMessage(msg.drop(2))

    // Handled before quote detection, because otherwise the apostrophe would start a string
    // literal.
    if (msg.startsWith("can't"))
      return "can't" :: _tokenizeSyntaxErrorMessage(msg.drop(5))

    if (msg.startsWith("non-")) {
      val tkn = "non-" + msg.drop(4).takeWhile(_.isLetterOrDigit)
      return tkn :: _tokenizeSyntaxErrorMessage(msg.drop(tkn.length))
    }

    if (!msg(0).isLetterOrDigit && msg(0) != '_' && msg(0) != '$') {
      if (msg(0) == '"' || msg(0) == '\'') {
        val (tkn, rest) = _readStringLiteral(msg)
        return tkn :: _tokenizeSyntaxErrorMessage(rest)
      }
      else if (msg.startsWith("\\'") || msg.startsWith("\\\"")) {
        val idx = msg.indexOf(msg.take(2), 2)
        if (idx > 0) {
          val s = msg.drop(2).take(idx - 2)
          return s :: _tokenizeSyntaxErrorMessage(msg.drop(idx + 2))
        }
        else return msg(0).toString :: _tokenizeSyntaxErrorMessage(msg.drop(1))
      }
      else if (msg.startsWith("?")) {
        val txt = msg.takeWhile(_=='?')
        return txt :: _tokenizeSyntaxErrorMessage(msg.drop(txt.length))
      }
      else if (msg(0).isWhitespace)
        return _tokenizeSyntaxErrorMessage(msg.dropWhile(_.isWhitespace))
      else {
        val s = msg(0).toString
        return s :: _tokenizeSyntaxErrorMessage(msg.drop(1))
      }
    }

    val tkn = msg.takeWhile(c => c.isLetterOrDigit || c == '_' || c == '$')
    val rest = msg.drop(tkn.length)

    // The singular is turned into the plural so that the patterns in normalizeErrorMsg need only
    // one form.
    if (tkn == "argument")
      return "arguments" :: _tokenizeSyntaxErrorMessage(rest)

    if (tkn == "COLON")
      return "':'" :: _tokenizeSyntaxErrorMessage(rest)

    if (rest.startsWith("()"))
      return (tkn + "()") :: _tokenizeSyntaxErrorMessage(rest.drop(2))

    tkn :: _tokenizeSyntaxErrorMessage(rest)
  }

  /**
   * Reads a quoted literal, including both delimiters, and skips any character after a backslash.
   * An unterminated literal takes the rest of the string.
   */
  private def _readStringLiteral(s: String): (String, String) = {
    if (s == "") return ("","")

    val delimiter = s(0)

    var i = 1
    while (i < s.length && s(i) != delimiter) {
      if (s(i) == '\\') i += 2 else i += 1
    }

    (s.take(i + 1), s.drop(i + 1))
  }

  private def _readNumberLiteral(s: String): (String, String) = {
    if (s == "") return ("","")

    val result = s.takeWhile(_.isDigit)
    (result, s.drop(result.length))
  }

  /**
   * Returns a 0-based line of the current script, or "" when the index is out of range.
   */
  private def getOriginalLine(lineNumber: Int): String = {
    val script = JythonInterpreter.getCurrentScript().split("\n")
    if (lineNumber >= 0 && lineNumber < script.length) script(lineNumber) else ""
  }

  private val messages = scala.collection.mutable.Map[String, (String, String)]()

  def reloadMessageMap(language: String): Unit = {}
}
