/*
 * Token span whose offset can move; endOffset lies one past its last character.
 */
package dalririx.console2.tokenizer

case class Token(var offset: Int, val length: Int, val tokenType: TokenType.Value) {
  def endOffset = offset + length
}
