/*
 * Literal AST node for an ellipsis; with no parameters, all instances are equal.
 */
package dalririx.pyparsing

case class AstEllipsis() extends AstLiteral {
  /**
   * Fixed text shared by every instance.
   */
  val value = "..."
}
