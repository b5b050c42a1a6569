/*
 * Literal node keeping a string value as its only field.
 */
package dalririx.pyparsing

case class AstStringLiteral(val value: String) extends AstLiteral
