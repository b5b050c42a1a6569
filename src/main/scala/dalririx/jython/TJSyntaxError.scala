package dalririx.jython

/** A syntax error found before Jython runs the code; line is 1-based. */
class TJSyntaxError(val line: Int, val column: Int, val msg: String) extends Exception(msg)
