package scala.actors

/**
 * Stand-in for scala-actors' Actor, which no package serves for Scala 2.12: only what Animator
 * uses. start runs act on a new daemon thread.
 */
trait Actor {
  def act(): Unit

  def start(): Actor = {
    val thread = new Thread(new Runnable { def run(): Unit = act() })
    thread.setDaemon(true)
    thread.start()
    this
  }
}
