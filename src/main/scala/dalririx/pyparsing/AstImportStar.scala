/*
 * Import statement node holding a module name and level, without any alias list.
 */
package dalririx.pyparsing

case class AstImportStar(module: String, level: Int) extends AstStatement
