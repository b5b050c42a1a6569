/*
 * Node holding a single name as a plain string and nothing else.
 */
package dalririx.pyparsing

case class AstName(name: String) extends AstNode
