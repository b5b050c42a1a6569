/*
 * Checks applyUnaryOperator on number literals, where '-' adds or removes a leading minus and '+'
 * changes nothing, and AstImportFrom's toString, where level 2 prints as two dots before the
 * module.
 */
package dalririx.pyparsing

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class AstTest {

  @Test def unaryMinusTogglesTheSign(): Unit = {
    assertEquals(AstNumberLiteral("-5"), AstNumberLiteral("5").applyUnaryOperator("-"))
    assertEquals(AstNumberLiteral("5"), AstNumberLiteral("-5").applyUnaryOperator("-"))
    assertEquals(AstNumberLiteral("5"), AstNumberLiteral("5").applyUnaryOperator("+"))
  }

  @Test def importFromShowsLevelModuleAndAliases(): Unit = {
    val node = AstImportFrom("m", List(AstAlias("a"), AstAlias("b", Some("c"))), 2)
    assertEquals("FROM ..m IMPORT (a, b as c)", node.toString)
  }
}
