/*
 * Node holding an operator string applied to a single operand subtree.
 */
package dalririx.pyparsing

case class AstUnaryOp(op: String, item: AstNode) extends AstNode
