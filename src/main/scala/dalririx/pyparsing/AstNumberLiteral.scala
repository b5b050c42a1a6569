/*
 * Numeric literal kept as text, so a sign can be folded in.
 */
package dalririx.pyparsing

case class AstNumberLiteral(val value: String) extends AstLiteral {

  /**
   * Minus toggles the sign textually ("5" to "-5", "-5" to "5"); any other operator returns this.
   */
  def applyUnaryOperator(op: String) = op match {
    case "-" => if (value.startsWith("-"))
      AstNumberLiteral(value.tail)
    else
      AstNumberLiteral("-" + value)
    case _ => this
  }
}
