package dalririx.console2

import java.awt.{Font, Graphics}
import java.awt.event.ActionEvent
import javax.swing.{AbstractAction, JTextArea, KeyStroke}
import javax.swing.plaf.basic.BasicTextAreaUI
import javax.swing.text.{Element, NavigationFilter, Position, View}

import scala.swing.Swing

import dalririx.console2.tokenizer.SyntaxHighlighter
import dalririx.core.DalriRix

/** The console's text component: typed input is run by the interpreter, output shown below it. */
class JConsoleTextArea extends JTextArea {

  var gutter: JConsoleGutter = _

  private val document = new ConsoleDocument {
    override def linesChanged(): Unit = if (gutter != null && isShowing) gutter.update()

    override def evalInput(): Unit = {
      val input = closeInputText
      linesChanged()
      if (input != "") DalriRix.interpreter.runConsoleInput(input)
    }
  }

  val syntaxHighlighter = new SyntaxHighlighter(this)

  setUI(new BasicTextAreaUI {
    override def create(elem: Element): View = new ConsoleView(elem, syntaxHighlighter)
  })
  setDocument(document)
  setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14))

  def getConsoleDocument: ConsoleDocument = document

  // Up and Down load the previous and next input of the history.
  private def bindKey(key: String)(action: => Unit): Unit = {
    getInputMap.put(KeyStroke.getKeyStroke(key), key)
    getActionMap.put(key, new AbstractAction {
      def actionPerformed(e: ActionEvent): Unit = {
        action
        setCaretPosition(document.getLength)
      }
    })
  }
  bindKey("UP")(document.loadPrevHistory)
  bindKey("DOWN")(document.loadNextHistory)

  // A caret put into an earlier input brings that input back to the prompt.
  setNavigationFilter(new NavigationFilter {
    override def setDot(fb: NavigationFilter.FilterBypass, dot: Int, bias: Position.Bias): Unit = {
      val lineType = document.getLineTypeFromOffset(dot)
      if (dot < document.inputStart && (lineType == LineType.LT_HISTORY_PROMPT || lineType == LineType.LT_HISTORY) &&
          document.isHistoryRecoverPosition(getCaretPosition))
        document.clearInputText
      fb.setDot(document.validateInputPosition(dot), bias)
    }
  })

  override def paintComponent(g: Graphics): Unit = {
    syntaxHighlighter.checkFontMetrics(g)
    super.paintComponent(g)
  }

  /** May be called from any thread. */
  def addOutputText(text: String): Unit = Swing.onEDT {
    document.addOutputText(text)
    setCaretPosition(document.getLength)
  }

  /** May be called from any thread. */
  def addErrorMsg(text: String): Unit = Swing.onEDT {
    document.addOutputError(text)
    setCaretPosition(document.getLength)
  }
}
