package dalririx.pyparsing

/**
  * Python abstract grammar:
  * 
  * stmt = Import(alias* names) | ImportFrom(identifier? module, alias* names, int? level)
  * alias = (identifier name, identifier? asname)
  */

case class AstImport(names: List[AstAlias]) extends AstStatement
