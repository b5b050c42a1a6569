package dalririx.pyparsing

/** A node of a parsed Python program. */
abstract class AstNode

/** A literal keeps its source text. */
abstract class AstLiteral extends AstNode {
  def value: String
}

abstract class AstStatement extends AstNode

/** An imported name and the name after "as", if any. */
case class AstAlias(name: String, asName: Option[String] = None) {
  override def toString = name + asName.map(" as " + _).getOrElse("")
}
