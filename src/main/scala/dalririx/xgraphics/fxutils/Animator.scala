/*
 * Repeatedly runs a supplied body on an actor, pacing each call to about rate times per second.
 * start launches the loop only when not already animating; stop clears a volatile flag that the
 * loop checks between frames.
 */
package dalririx.xgraphics.fxutils

import scala.actors.Actor

class Animator (val rate: Int, val body : () => Unit) {
  @volatile private var animating = false

  lazy val actor = new Actor {
    def act(): Unit = {
      while (animating) {
        iterate()
      }
    }
  }
  /**
   * Division binds tighter than max: rate 60 gives 16 ms, rate 500 gives 2 raised to 5.
   */
  private val sleepTime = 1000 / rate max 5

  // Runs the body once, then yields until the frame time has passed
  def iterate(): Unit = {
    val time = System.currentTimeMillis() + sleepTime
    body()
    while (System.currentTimeMillis() < time)
      Thread.`yield`()
  }

  def start(): Unit = {
    if (!animating) {
      animating = true
      actor.start()
    }
  }

  def stop(): Unit = animating = false

}
