package dalririx.console2

import java.awt.Color

import javax.swing.text._
import javax.swing.event.DocumentEvent
import dalririx.console2.tokenizer.TokenManager
import dalririx.core.Preferences
import dalririx.utils.SysInfo

object LineType extends Enumeration {
  val LT_DEFAULT, LT_INPUT_PROMPT, LT_INPUT, LT_HISTORY_PROMPT, LT_HISTORY, LT_OUTPUT_FIRST, LT_OUTPUT, LT_ERROR = Value
}
import LineType._

object ConsoleDocument extends Serializable {
  private val RTF_HEADER = "{\\rtf1\\ansi\\ansicpg1252\\deff0\\deflang2055"
  private val RTF_FONT_TABLE = "{\\fonttbl{\\f0\\fmodern\\fcharset0\\fprq1 %s{\\*\\falt Courier};}}\n"
  private val RTF_COLOR_TABLE = "{\\colortbl;%s}"
  private val RTF_HEADER_2 = "\\viewkind4\\plain\\pard"

  private val RTF_INPUT = "\n\\cf4 >>> \\cf1 "
  private val RTF_INPUT_NL = "\\par\n\\cf5 ... \\cf1 "
  private val RTF_OUTPUT = "\\par\n\\cf2 "
  private val RTF_ERROR = "\\par\n\\cf3 "
}

class ConsoleDocument extends PlainDocument {
  val tokenManager = new TokenManager(this)

  private val consoleFilter = new ConsoleDocumentFilter

  class ConsoleDocumentFilter extends DocumentFilter {
    override def remove(fb: DocumentFilter.FilterBypass, offset: Int, length: Int) {
      if (offset < inputStart) {
        val endOffset = offset + length
        if (endOffset > inputStart) remove(fb, inputStart, endOffset - inputStart)
      } else if (length > 0) {
        fb.remove(offset, length)
        inputModified = true
      }
    }

    override def insertString(fb: DocumentFilter.FilterBypass, offset: Int, string: String, attr: AttributeSet) {
      if (offset >= inputStart) {
        fb.insertString(offset, string, attr)
        inputModified = true
      }
    }

    override def replace(fb: DocumentFilter.FilterBypass, offset: Int, length: Int, text: String, attrs: AttributeSet) {
      if (offset < inputStart) {
        val endOffset = offset + length
        if (endOffset > inputStart) replace(fb, inputStart, endOffset - inputStart, text, attrs)
      } else if (length > 0 || !text.isEmpty) {
        fb.replace(offset, length, text, attrs)
        inputModified = true
      }
    }
  }

  override def getDocumentFilter(): ConsoleDocumentFilter = consoleFilter

  private var history: List[HistoryItem] = List()
  private var oldHistory: List[String] = List()
  private var currentHistoryIndex = -1

  private def historyCount = history.length + oldHistory.length

  private def getHistoryItem = {
    if (currentHistoryIndex < 0 || currentHistoryIndex >= historyCount) ""
    else {
      if (currentHistoryIndex < history.length) history(currentHistoryIndex).getInputText
      else oldHistory(currentHistoryIndex - history.length)
    }
  }

  protected def getPrevHistoryItem = {
    if (currentHistoryIndex < historyCount - 1) currentHistoryIndex += 1
    getHistoryItem
  }

  protected def getNextHistoryItem = {
    if (currentHistoryIndex >= 0) currentHistoryIndex -= 1
    getHistoryItem
  }

  protected def getHistoryItemAtOffset(offset: Int) = {
    val idx = history.indexWhere(hist => hist.startOffset <= offset && offset < hist.outputOffset)
    if (idx >= 0) {
      currentHistoryIndex = idx
      val hist = history(currentHistoryIndex)
      (offset - hist.startOffset, hist.getInputText)
    } else (-1, "")
  }

  protected def saveHistory() {
    if (history.length > 0) {
      val len = history.length
      var hist = oldHistory
      for (i <- 1 to len) {
        val j = len - i
        hist = history(j).getInputText :: hist
      }
      oldHistory = hist
    }
  }

  val PROMPT = ">>> "
  private lazy val SECPROMPT = "." * (PROMPT.length - 1) + " "
  private var _inputStart = 0
  private var _inputLine = 0
  protected var inputModified = false

  private val inputParser = new InputParser

  def inputStart = _inputStart
  protected def inputStart_=(offset: Int) =
    if (offset == 0 || offset > _inputStart) {
      _inputStart = offset
      _inputLine = this.getLineFromOffset(offset)
      currentHistoryIndex = -1
    }

  protected def inputLine = _inputLine
  protected def inputLength = getLength - inputStart

  def inputText = this.getText(this.inputStart, this.inputLength)
  def inputText_=(s: String) = {
    this.replace(inputStart, this.inputLength, s, null)
    this.inputModified = false
  }

  def isInputEmpty = (this.inputStart == this.getLength)

  def getLineFromOffset(offset: Int) = try {
    val lineMap = this.getDefaultRootElement
    lineMap.getElementIndex(offset)
  } catch {case x: Throwable => -1}

  def getOffsetOfLine(line: Int) = try {
    val lineMap = getDefaultRootElement
    lineMap.getElement(line).getStartOffset
  } catch {case x: Throwable => -1}

  def getLineType(lineIndex: Int) = {
    if (lineIndex == this.inputLine) LT_INPUT_PROMPT
    else if (lineIndex > this.inputLine) LT_INPUT
    else {
      val histOption = history find (hist => lineIndex >= hist.inputLine && lineIndex <= hist.endOffset)
      histOption match {
        case Some(hist) => {
          if (lineIndex == hist.inputLine) LT_HISTORY_PROMPT
          else if (lineIndex < hist.outputLine) LT_HISTORY
          else if (hist.hasError) LT_ERROR
          else if (lineIndex == hist.outputLine) LT_OUTPUT_FIRST
          else LT_OUTPUT
        }
        case None => LT_DEFAULT
      }
    }
  }

  def getLineTypeFromOffset(offset: Int) = getLineType(this.getLineFromOffset(offset))

  def getTokenFromPos(pos: Int) = tokenManager.getTokenFromPos(pos)

  def clear() {
    saveHistory()
    history = List()
    inputStart = 0
    remove(0, getLength)
  }

  def clearInputText {
    this.inputText = ""
  }

  def closeInputText = {
    val txt = this.inputText
    if (txt.isEmpty) ""
    else {
      if (!txt.endsWith("\n"))
        super.insertString(this.getLength, "\n", null)
      this.inputToHistory
      this.history(0).getInputText
    }
  }

  def getLastHistoryText = this.history(0).getInputText

  def loadPrevHistory {
    this.inputText = getPrevHistoryItem
  }

  def loadNextHistory {
    this.inputText = getNextHistoryItem
  }

  def isHistoryRecoverPosition(offset: Int) = !inputModified && getLineFromOffset(offset) == inputLine

  class HistoryItem(val startOffset: Int, val outputOffset: Int, val endOffset: Int, val hasError: Boolean = false) {
    val inputLine = getLineFromOffset(startOffset)
    val outputLine = getLineFromOffset(outputOffset)

    def hasOutput: Boolean = outputOffset < endOffset
    def isInRange(startPos: Int, endPos: Int): Boolean = startPos <= endOffset && endPos >= startOffset

    def setOutput(outpEndOffset: Int, isError: Boolean = false) =
      new HistoryItem(startOffset, endOffset, outpEndOffset, isError)

    def getInputText: String = {
      val result = getText(startOffset, outputOffset - startOffset)
      var len = result.length
      while (len > 0 && result.charAt(len - 1).isWhitespace) len -= 1
      result take len
    }

    def getRtfText = {
      val result1 = getText(startOffset, outputOffset - startOffset).trim().
        replace("\\","\\\\").replace("{","\\{").replace("}","\\}").
        replace("\n", ConsoleDocument.RTF_INPUT_NL)
      val result2 = getText(outputOffset, endOffset - outputOffset).
        replace("\\","\\\\").replace("{","\\{").replace("}","\\}").replace("\n","\\par\n")
      if (hasError) ConsoleDocument.RTF_INPUT+result1+ConsoleDocument.RTF_ERROR+result2
      else ConsoleDocument.RTF_INPUT+result1+ConsoleDocument.RTF_OUTPUT+result2
    }
  }

  private def doAddOutputText(s: String, isError: Boolean): Boolean = if (!s.isEmpty() && isInputEmpty) {
    this.insertString(inputStart, s, null)
    inputStart = this.getLength
    if (!history.isEmpty && !history.head.hasOutput) {
      val item = history.head.setOutput(inputStart, isError)
      history = item :: history.tail
    }
    inputModified = false
    linesChanged()
    true
  } else false

  def addOutputText(s: String) {
    if (!s.isEmpty() && s.endsWith("\n")) doAddOutputText(s, isError = false)
    else if (!s.isEmpty) addOutputText(s+"\n")
  }

  def addOutputError(s: String) {
    doAddOutputText(s, isError = true)
  }

  def addInputText(s: String) {
    this.inputText = s
    closeInputText
  }

  protected def handleNewLine(offs: Int, replaceLen: Int, a: AttributeSet) {
    def insertNewLine(txt: String) = {
      if (replaceLen > 0) super.replace(offs, replaceLen, txt, a)
      else super.insertString(offs, txt, a)
      linesChanged()
    }

    if (offs > inputStart) {
      val input = this.getText(inputStart, offs - inputStart)
      val inputTokens = inputParser.parse(input)

      if (inputParser.isOpenInput(input, inputTokens)) {
        val txt = this.inputText
        if (offs >= getLength || txt.contains("\n") || inputParser.isOpenInput(txt)) {
            val indent = inputParser.getCurrentIndentation(input, inputTokens)
            insertNewLine("\n"+" "*indent)
        } else {
          evalInput()
        }
      }
      else {
        removeEmptyLineFromInput()
        evalInput()
      }
    }
  }

  def evalInput() {}

  def validateInputPosition(offset: Int) = if (offset < inputStart && isInputEmpty) {
    val (delta, txt) = getHistoryItemAtOffset(offset)
    if (delta >= 0) {
      this.inputText = txt
      inputStart + delta
    } else offset
  } else offset

  def linesChanged() {}

  def inputToHistory {
    val len = this.getLength
    val newItem = new HistoryItem(_inputStart, len, len)
    history = newItem :: history
    inputStart = len
    this.inputModified = false
  }

  protected def removeEmptyLineFromInput() {
    val txt = this.inputText
    var i = txt.length
    while (i > 0 && txt.charAt(i-1).isWhitespace) i -= 1
    if (i < txt.length)
      super.replace(inputStart + i, txt.length - i, "\n", null)
  }


  override def insertString(offs: Int, str: String, a: AttributeSet) {
    if (str == "\n")
      handleNewLine(offs, 0, a)
    else super.insertString(offs, str.replace("\t", "    "), a)
  }

  override def replace(offset: Int, length: Int, text: String, attrs: AttributeSet) {
    if (text == "\n")
      handleNewLine(offset, length, attrs)
    else if (text == null)
      super.replace(offset, length, text, attrs)
    else
      super.replace(offset, length, text.replace("\t", "    "), attrs)
  }

  override protected def insertUpdate(chng: AbstractDocument#DefaultDocumentEvent, attr: AttributeSet) {
    super.insertUpdate(chng, attr)
    tokenManager.insertUpdate(chng.getOffset, chng.getLength)
    fireChangedUpdate(new DefaultDocumentEvent(chng.getOffset, getLength - chng.getOffset, DocumentEvent.EventType.CHANGE))
  }

  override protected def postRemoveUpdate(chng: AbstractDocument#DefaultDocumentEvent) {
    super.postRemoveUpdate(chng)
    tokenManager.removeUpdate(chng.getOffset, chng.getLength)
    fireChangedUpdate(new DefaultDocumentEvent(chng.getOffset, getLength - chng.getOffset, DocumentEvent.EventType.CHANGE))
  }

  def getInputText = history.filter(!_.hasError).map(_.getInputText).reverse.mkString("\n")

  def getFormattedText(startPos: Int, endPos: Int) = {
    val fontName = SysInfo.osType match {
      case "windows" => "Consolas"
      case "mac" => "Monaco"
      case _ => "Courier New"
    }
    val rtf_contents = history.filter(_.isInRange(startPos, endPos)).map(_.getRtfText).reverse.mkString("")
    def colorToRtf(c: Color) = "\\red%d\\green%d\\blue%d;".format(c.getRed, c.getGreen, c.getBlue)

    ConsoleDocument.RTF_HEADER +
    (ConsoleDocument.RTF_FONT_TABLE format(fontName)) +
    (ConsoleDocument.RTF_COLOR_TABLE format(colorToRtf(Preferences.asColor("output.console|black")) +
                                            colorToRtf(Preferences.asColor("output.textcolor|#003399")) +
                                            colorToRtf(Preferences.asColor("output.errorcolor|red")) +
                                            colorToRtf(Preferences.asColor("gutter.prompt|#EE1111")) +
                                            colorToRtf(new Color(0x666666)))) +
    ConsoleDocument.RTF_HEADER_2 +
    rtf_contents + "}\u0000"
  }

  def getFormattedText(): String = getFormattedText(0, getLength)
}
