/*
 * Turns Jython values into display strings, optionally HTML-escaped and wrapped in span tags whose
 * CSS class names the kind of value. getRepr picks a renderer by Python type. The list, tuple, set
 * and dict helpers call getRepr back on each element, so nested values are rendered recursively.
 * Every getRepr call first re-reads the long-list preference into shortenLists, which the list,
 * set and dict helpers use to shorten long containers. doBreak is fixed when the object is
 * initialised and adds line breaks to long, unshortened lists and dicts.
 */
package dalririx.jython

import dalririx.core.Preferences

object JythonValueFormater {
  import org.python.core._
  import scala.collection.JavaConversions._
  import java.awt.Color

  /**
   * A container longer than this shows its first MAXLISTLEN - 2 items, an ellipsis and its last
   * item, so 12 items appear as items 1 to 8, "...", item 12.
   */
  private val MAXLISTLEN = 10

  /**
   * Overwritten from the preference at the start of every getRepr call, so assigning it directly
   * has no lasting effect.
   */
  var shortenLists = true

  private def updateShortenLists: Unit = {
    shortenLists = !Preferences.isTrue("showlonglists|false")
  }

  def getRepr(obj: PyObject, includeHtmlTags: Boolean = false): String = {

    updateShortenLists

    val typeName = obj.getType().getName()
    val moduleName = obj.getType().getModule.toString.toLowerCase

    def transform(s: String, tagClass: String) =
      if (includeHtmlTags) getHtmlTag(s, tagClass) else s

    // Java Color objects are recognised by type and module name before the match and are never
    // HTML-wrapped, even when includeHtmlTags is set.
    if (typeName == "Color" && moduleName == "java.awt")
      _colorToString(obj.__tojava__(Color.black.getClass).asInstanceOf[Color])
    else if (obj.isInstanceOf[PyFloat] && obj.asInstanceOf[PyFloat].asDouble.isNaN)
      transform("<not a number>", "number")
    else
      obj match {
        // This case must stay ahead of the number case, since Jython's PyBoolean is a subclass of
        // PyInteger.
        case o: PyBoolean => transform(obj.__repr__.toString, "boolean")
        case _: PyFloat | _: PyInteger => transform(obj.__repr__.toString, "number")
        case o: PyFunction =>
            if (o.__name__ == "<lambda>") transform("<lambda function>", "")
            else transform("<function '%s'>".format(o.__name__), "")
        case o: PyReflectedFunction =>
            transform("<function '%s'>".format(o.__name__), "")
        case _: PyString | _: PyUnicode => transform(_pyStrToString(obj), "string")
        // For containers the HTML here is only the type and length badge, such as "[set|3]"; the
        // elements get their tags from the recursive getRepr calls.
        case o: PySet =>
           val result = _pySetToString(o, includeHtmlTags)
           if (includeHtmlTags)
             result + " <span class=\"type\">[set|%d]</span>".format(o.__len__)
           else result
        case o: PyList =>
           val result = _pyListToString(o, includeHtmlTags)
           if (includeHtmlTags)
             result + " <span class=\"type\">[list|%d]</span>".format(o.__len__)
           else result
        case o: PyTuple =>
           val result = _pyTupleToString(o, includeHtmlTags)
           if (includeHtmlTags)
             result + " <span class=\"type\">[tuple|%d]</span>".format(o.__len__)
           else result
        case o: PyDictionary =>
           val result = _pyDictToString(o, includeHtmlTags)
           if (includeHtmlTags)
             result + " <span class=\"type\">[dict|%d]</span>".format(o.__len__)
           else result
        case _ =>
          transform(obj.__repr__.toString, "")
      }
  }

  protected def getHtmlTag(s: String, tagClass: String = ""): String = {
    // The ampersand is replaced first so the entities produced by the later replacements are not
    // escaped a second time.
    val htmlS = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    if (tagClass == "") htmlS else  "<span class=\"" + tagClass + "\">" + htmlS + "</span>"
  }

  private def _colorToString(clr: Color) = {
    val components = Array(clr.getRed, clr.getGreen, clr.getBlue, clr.getAlpha)
    // Each channel is a rounded percentage of 255; 128 gives round(50.196) = 50 and prints as
    // "50%/128". Alpha is printed only when it is not 255.
    val percentages = components.map(c => math.round(c*100.0/255.0))
    if (components(3) != 255)
      "Color(Red: %d%%/%d, Green: %d%%/%d, Blue: %d%%/%d, Alpha: %d%%/%d)".
        format(percentages(0), components(0), percentages(1), components(1),
               percentages(2), components(2), percentages(3), components(3))
    else
      "Color(Red: %d%%/%d, Green: %d%%/%d, Blue: %d%%/%d)".
      format(
        percentages(0), components(0), percentages(1), components(1),
        percentages(2), components(2))
  }

  private def _pyStrToString(obj: PyObject) = {
    // The backslash is escaped first so backslashes added by the later replacements are not
    // doubled. The filter then drops any control characters below space that no escape handled.
    val s = _extractString(obj).
      replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").
      replace("\t", "\\t").replace("\b", "\\b").replace("\f", "\\f").
      replace("\"", "\\\"").filter(_ >= ' ')

    "\"" + s + "\""
  }

  private def _extractString(obj: PyObject) = obj match {
    case o: PyUnicode => o.asString
    case o: PyString => o.asString
    case _ => obj.toString
  }

  /**
   * Read only once, unlike shortenLists, so later changes to these preferences are not picked up.
   */
  private val doBreak = Preferences.isTrue("jemmode|False") || Preferences.isTrue("breaklonglines|False")

  // Inserts a line break after the first ", " past column 40, recursively
  private def breakText(text: String): String = {
    // Text up to 45 characters is left alone. Longer text breaks after the comma of the first ", "
    // at index 40 or later, and the rest, which starts with the space, is broken again. indexOf
    // returns -1 when there is no such comma.
    if (text.length <= 45) text
    else {
      val idx = text.indexOf(", ", 40)
      if (idx <= 0) text
      else text.take(idx + 1) + "\n" + breakText(text.drop(idx + 1))
    }
  }

  private def _pyListToString(list: PyList, includeHtmlTags: Boolean) = {
    val len = list.__len__
    len match  {
      case 0 => "[]"
      case _ =>
        val listArray = list.getArray
        // In plain text, a list made only of lists prints one inner list per line. HTML output
        // always uses a single line.
        val allLists = listArray.forall(obj => obj.isInstanceOf[PyList])
        val items = listArray.map(getRepr(_, includeHtmlTags))

        if (!includeHtmlTags && allLists) {
          if (len > MAXLISTLEN && shortenLists)
            "[" + items.take(MAXLISTLEN - 2).mkString(",\n ") + ",\n ..." + ",\n " + items.last + "]"
          else
            "[" + items.mkString(",\n ") + "]"
        } else {
          if (len > MAXLISTLEN && shortenLists)
            "[" + items.take(MAXLISTLEN - 2).mkString(", ") + ", ..., " + items.last + "]"
          else if (doBreak && len > 20) breakText("[" + items.mkString(", ") + "]")
          else "[" + items.mkString(", ") + "]"
        }
    }
  }

  private def _pyTupleToString(tple: PyTuple, includeHtmlTags: Boolean) = tple.__len__ match {
    case 0 => "()"
    // A one-element tuple keeps its trailing comma, as in "(x,)".
    case 1 => "(" + getRepr(tple.getArray()(0), includeHtmlTags) + ",)"
    case _ =>
      val items = tple.getArray.map(getRepr(_, includeHtmlTags))
      "(" + items.mkString(", ") + ")"
  }

  private def _pySetToString(set: PySet, includeHtmlTags: Boolean) = {
    // The set's Java iterator can yield plain Java values, so boxed numbers and strings are
    // wrapped as Python objects and formatted like other elements.
    def itemToString(obj: Any) = obj match {
      case o: PyObject => getRepr(o, includeHtmlTags)
      case i: java.lang.Integer => getRepr(new PyInteger(i), includeHtmlTags)
      case f: java.lang.Float => getRepr(new PyFloat(f), includeHtmlTags)
      case d: java.lang.Double => getRepr(new PyFloat(d), includeHtmlTags)
      case s: String => getRepr(new PyString(s), includeHtmlTags)
      case _ => obj.toString
    }
   val len = set.__len__
     len match {
       case 0 =>
         "{}"
       case _ =>
         val items = set.iterator.map(itemToString).toArray
         if (len > MAXLISTLEN && shortenLists)
           "{" + items.take(MAXLISTLEN - 2).mkString(", ") + ", ..., " + items.last + "}"
         else "{" + items.mkString(", ") + "}"
     }
  }

  private def _pyDictToString(dict: PyDictionary, includeHtmlTags: Boolean) = {
    // Starts as ", " and changes to ",\n " once a plain-text mkString call sees entries totalling
    // at least 40 characters, for example three 15-character entries. It never changes back, and
    // the shortened branch reads it right after the first mkString call.
    var itemSep = ", "

    def mkString(ks: Array[PyObject]) = {
      val result =
        ks.map(key => (key, getRepr(key, includeHtmlTags)))
          .map(keyStr => (keyStr, dict.get(keyStr._1)))
          // entries whose value is the dictionary itself are left out
          .filter { case (_, value) => value != dict }
          .map { case (keyStr, value) => (keyStr, getRepr(value, includeHtmlTags)) }
          .map { case (keyStr, valueStr) => keyStr._2 + ": " + valueStr}

      if (! includeHtmlTags) {
        var total = 0
        result.foreach(total += _.length)
        if (total >= 40) itemSep = ",\n "
      }
      result.mkString(itemSep)
    }

    val len = dict.__len__
    len match {
      case 0 => "{}"
      case _ =>
        // Keys are sorted by their lowercased toString, so "b" and "A" come out as "A", "b".
        val keys = dict.keys.getArray
          .sortWith((a, b) => a.toString.toLowerCase < b.toString.toLowerCase)

        if (len > MAXLISTLEN && shortenLists)
          "{" + mkString(keys.take(MAXLISTLEN - 2)) + itemSep + "..." + itemSep + mkString(keys.drop(len - 1)) + "}"
        else if (doBreak && len > 20) breakText("{" + mkString(keys) + "}")
        else "{" + mkString(keys) + "}"
    }
  }
}
