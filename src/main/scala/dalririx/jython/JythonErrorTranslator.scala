package dalririx.jython

import scala.io.Source

/**
 * Friendly texts for the error templates that JythonErrorHandler.normalizeErrorMsg makes. The
 * texts are in errormessages.txt beside this class: a template, a tab, then the text, where "\n"
 * stands for a line break.
 */
object JythonErrorTranslator {

  private lazy val messages: Map[String, String] = {
    val source = Source.fromInputStream(getClass.getResourceAsStream("errormessages.txt"), "UTF-8")
    try source.getLines().filter(_.contains("\t")).map { line =>
      val (template, text) = line.span(_ != '\t')
      template -> (text.drop(1).replace("\\n", "\n") + "\n")
    }.toMap
    finally source.close()
  }

  /** The friendly text for the template with the args put in; None for an unknown template. */
  def translate(template: String, args: List[String]): Option[String] =
    messages.get(template).map(_.format(args: _*))
}
