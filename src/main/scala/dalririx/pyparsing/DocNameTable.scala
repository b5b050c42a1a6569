/*
 * Builds a printable table of a parsed module's docstrings: a leading string literal in the module
 * block becomes the module docstring, and each def header maps its name to the first string
 * literal of its body. The extraction runs once, at construction, filling the public docstr and
 * names fields that toString renders.
 */
package dalririx.pyparsing

import scala.collection.mutable

/**
  * Helper class to create the table of names with docstrings.
  */

class DocNameTable (val name: String, struct: CodeStructToken){
  
  protected def extractNames(moduleStruct: TokenBlock): (String, collection.mutable.Map[String, String]) = {
    val mod_docstr = moduleStruct.first match {
      case sl: StringLiteralToken => sl.getValue
      case _ => ""
    }
    val imports = mutable.ArrayBuffer[(String, String)]()
    val names = mutable.Map[String, String]()
       
    for (_line <- moduleStruct.lines if _line.isInstanceOf[TokenLine];
         line = _line.asInstanceOf[TokenLine]) {
        line.first match {
          case impTkn: ImportKeywordToken => impTkn.text match {
            case "import" => imports += ((line.tokens.drop(1).mkString(""), ""))
            case "from" => 
              val modName = line.tokens.drop(1).takeWhile {
                tkn => !tkn.isInstanceOf[ImportKeywordToken]
              }
              val impName = line.tokens.drop(modName.length + 2)
              if (modName.nonEmpty && impName.nonEmpty)
                imports += ((modName.mkString(""), impName.mkString("")))
            case _ =>
          }
          // Only header lines carry a body, so a def on a plain TokenLine is skipped, and the name
          // must be the token right after def.
          case defTkn: DefineKeywordToken if line.isInstanceOf[TokenHead] => 
            val head = line.asInstanceOf[TokenHead]
            defTkn.text match {
              case "def" => 
                line.tokens(1) match {
                  case nameTkn: NameToken =>
                    val defName = nameTkn.text
                    val docstr = head.body.first match {
                      case sl: StringLiteralToken => sl.getValue
                      case _ => ""                  
                    }
                    // A repeated function name overwrites the earlier entry, so the last docstring
                    // wins; a body without a leading string literal stores an empty string.
                    names(defName) = docstr
                  case _ =>
                }
              case _ =>
            }
          case _ =>
        }
    }
    (mod_docstr, names)
  }
  
  val (docstr, names) = struct match {
    case bl: TokenBlock => extractNames(bl)
    // Any structure other than a block yields an empty docstring and an empty map.
    case _ => ("", mutable.Map[String, String]())
  }
  
  override def toString: String = {
     "MODULE %s\n%s\n".format(name, docstr) + 
      (for ((key, value) <- names)
        yield key + " -> " + value).mkString("\n")
  }
}
