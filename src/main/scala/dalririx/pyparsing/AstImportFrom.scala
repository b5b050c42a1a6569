package dalririx.pyparsing

/**
  * Python abstract grammar:
  * 
  * stmt = Import(alias* names) | ImportFrom(identifier? module, alias* names, int? level)
  * alias = (identifier name, identifier? asname)
  */

case class AstImportFrom(module: String, names: List[AstAlias], level: Int) extends AstStatement {
  
  /**
   * Each level adds one dot: level 2, module m, names a, b gives FROM ..m IMPORT (a, b).
   */
  override def toString() = "FROM " + ("." * level) + module + " IMPORT (" + names.mkString(", ") + ")"
}
