/*
 * Node pairing a called expression with one node that holds its arguments.
 */
package dalririx.pyparsing

case class AstCall(base: AstNode, args: AstNode) extends AstNode
