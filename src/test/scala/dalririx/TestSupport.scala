package dalririx

import java.util.concurrent.{CountDownLatch, TimeUnit}

import scala.swing.Swing

import dalririx.core.DalriRix
import dalririx.xgraphics.fxutils.FXUtils

object TestSupport {

  /** Starts the program once, as its start does, without a script. */
  lazy val started: Unit = DalriRix.main(Array())

  /** Waits until cond holds (checked on the event thread), at most ms milliseconds. */
  def eventually(cond: => Boolean, ms: Long = 20000): Boolean = {
    val end = System.currentTimeMillis + ms
    while (!onEDT(cond) && System.currentTimeMillis < end) Thread.sleep(50)
    onEDT(cond)
  }

  def onEDT[T](body: => T): T = if (javax.swing.SwingUtilities.isEventDispatchThread) body else {
    var result: Option[T] = None
    Swing.onEDTWait { result = Some(body) }
    result.get
  }

  /** Runs body on the JavaFX thread and waits for it. */
  def onFX[T](body: => T): T = {
    val done = new CountDownLatch(1)
    var result: Either[Throwable, T] = null
    FXUtils.onFXT { result = try Right(body) catch { case e: Throwable => Left(e) }; done.countDown() }
    done.await(20, TimeUnit.SECONDS)
    result.fold(e => throw e, identity)
  }
}
