package dalririx.jython

/** Nothing in this program shows a parameter slide; a stopped program hides it. */
object ParameterSlide {
  def hide(): Unit = {}
}
