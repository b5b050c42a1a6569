/*
 * Literal node keeping its constant value as a plain string.
 */
package dalririx.pyparsing

case class AstConstLiteral(val value: String) extends AstLiteral
