/*
 * Subscript node that keeps only the base expression, with no index stored.
 */
package dalririx.pyparsing

case class AstSubscript(base: AstNode) extends AstNode
