/*
 * Node grouping an ordered list of child nodes, which may be empty.
 */
package dalririx.pyparsing

case class AstTuple(items: List[AstNode]) extends AstNode
