package dalririx.recorder

import java.io.{FileWriter, PrintWriter}
import java.time.LocalDateTime

import dalririx.core.Preferences

/**
 * Records the errors shown to the user, one line each, in the file that the preference
 * recorder.file names; with that preference empty nothing is recorded.
 */
object Recorder {

  /** line is 0-based and recorded 1-based; only the message's last line is kept. */
  def sendError(mainFile: String, line: Int, column: Int, message: String): Unit = synchronized {
    val fileName = Preferences.get("recorder.file|")
    if (fileName != "") {
      val out = new PrintWriter(new FileWriter(fileName, true))
      try out.println(Seq(LocalDateTime.now, mainFile, line + 1, column,
        message.trim.split("\n").last).mkString("\t"))
      finally out.close()
    }
  }
}
