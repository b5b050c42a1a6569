package dalririx.xgraphics.fxutils

import javafx.application.Platform
import javafx.scene.paint.Color

object FXUtils {

  /** Starts the JavaFX toolkit unless it runs already (a JFXPanel starts it too). */
  private lazy val toolkit: Unit = {
    Platform.setImplicitExit(false)
    try Platform.startup(new Runnable { def run(): Unit = () })
    catch { case _: IllegalStateException => }
  }

  /** Runs f at once on the JavaFX thread, else later on it. */
  def onFXT(f: Runnable): Unit =
    if (Platform.isFxApplicationThread) f.run()
    else {
      toolkit
      Platform.runLater(f)
    }

  def onFXT(body: => Unit): Unit = onFXT(new Runnable { def run(): Unit = body })

  implicit def colorToColor(c: java.awt.Color): Color =
    Color.rgb(c.getRed, c.getGreen, c.getBlue, c.getAlpha / 255.0)
}
