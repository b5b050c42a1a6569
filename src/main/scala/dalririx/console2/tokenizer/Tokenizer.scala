/*
 * Reads one token from the segment starting at startIndex.
 */
package dalririx.console2.tokenizer

import javax.swing.text.Segment

trait Tokenizer {

  def nextToken(segment: Segment, startIndex: Int): Token

}
