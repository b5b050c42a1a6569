package dalririx.core

import java.awt.Dimension
import java.io.File

import scala.swing.{Component, MainFrame, Swing}

import dalririx.console2.{ConsoleScrollPane, JConsoleTextArea}
import dalririx.jython.JythonInterpreter

/** The console window, the program's only window; it also shows the main file's errors. */
class ConsoleWindow extends MainFrame {
  title = "DalriRix"
  val console = new JConsoleTextArea
  contents = new ConsoleScrollPane(Component.wrap(console))
  size = new Dimension(800, 600)

  /** line is 0-based. */
  def showErrorMsg(line: Int, column: Int, msg: String): Unit =
    console.addErrorMsg("%s, line %d, column %d:\n%s%s".format(new File(JythonInterpreter.getMainfile()).getName,
      line + 1, column, msg, if (msg.endsWith("\n")) "" else "\n"))
}

/** The start: DalriRix [script.py] opens the Python console and runs the script as the main file. */
object DalriRix {
  @volatile var consoleWindow: ConsoleWindow = _
  @volatile var interpreter: JythonInterpreter = _

  def mainWindow: ConsoleWindow = consoleWindow

  def main(args: Array[String]): Unit = Swing.onEDTWait {
    consoleWindow = new ConsoleWindow
    interpreter = new JythonInterpreter(consoleWindow.console)
    consoleWindow.visible = true
    args.find(_ != "").foreach(interpreter.runMainFile)
  }
}
