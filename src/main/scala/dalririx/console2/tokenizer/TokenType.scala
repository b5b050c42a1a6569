/*
 * Categories a tokenizer can assign to each token it produces.
 */
package dalririx.console2.tokenizer

object TokenType extends Enumeration {
  val Normal, String, Number, Error , Output,
    Comment, Keyword, Builtin, Operator, Separator, Newline = Value
}
