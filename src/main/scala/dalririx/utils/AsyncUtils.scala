package dalririx.utils

object AsyncUtils {

  /**
   * Runs the body on another thread and waits at most ms milliseconds; past that the body's thread
   * is interrupted and the default is returned. An exception thrown by the body (a `return` out of
   * it included) is rethrown in the caller's thread.
   */
  def timeout[T](ms: Long, default: T)(body: => T): T = {
    var result: Either[Throwable, T] = null
    val thread = new Thread(new Runnable {
      def run(): Unit = result = try Right(body) catch { case e: Throwable => Left(e) }
    })
    thread.setDaemon(true)
    thread.start()
    thread.join(ms)
    if (thread.isAlive) {
      thread.interrupt()
      default
    } else result match {
      case Left(e) => throw e
      case Right(value) => value
    }
  }

  def timeout(ms: Long)(body: => Unit): Unit = timeout[Unit](ms, ())(body)
}
