/*
 * Syntax-tree node holding an operator string and its two operand subtrees.
 */
package dalririx.pyparsing

case class AstBinaryOp(op: String, left: AstNode, right: AstNode) extends AstNode
