/*
 * Collects the names a Jython interpreter can see (loaded modules, builtins, globals and, when a
 * frame is given, that frame's locals and return value) into maps from name to display text, then
 * renders those maps as HTML for a debugger panel. The update methods clear and refill the maps,
 * and asHtml only reads them, so an update must run before rendering to show current state. Each
 * href in the generated HTML is a key that toggleCollapse accepts, so a link click can pass its
 * href back to flip a section or switch views. Filters test the escaped repr text, where "<"
 * appears as "&lt;".
 */
package dalririx.jython

import dalririx.core._

import scala.Array.canBuildFrom
import scala.collection.mutable.Map

import org.python.core.Py;
import org.python.core.PyDictionary;
import org.python.core.PyFrame;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.python.util.PythonInterpreter;

class JythonNameDict(val interpreter: PythonInterpreter) {
  
  /**
   * Each map holds name to rendered value; for modules the value is a category tag such as
   * "<module>" or "<java package>" rather than a repr.
   */
  protected val modules = Map[String,String]();
  protected val builtins = Map[String,String]();
  protected val globals = Map[String,String]();
  protected val locals = Map[String,String]();
  
  protected var returnValue = "";
  
  /**
   * The view starts as the opposite of the stored expert-view preference; toggleCollapse keeps the
   * flag and the preference in step.
   */
  protected var simplifiedView = !Preferences.isTrue("debugger.extview|False");
  
  /**
   * Keys are the href values written into the HTML, and true means collapsed;
   * makeHtmlListWithAnchor reads collapsedItems(href) directly, so every href it is given must be
   * a key here.
   */
  protected val collapsedItems = Map[String, Boolean](
      "modules" -> true, "modules.python" -> true, "modules.java" -> true,
      "builtins" -> true, "builtins.functions" -> true, "builtins.variables" -> true, 
      "globals" -> false, "globals.functions" -> true, "globals.variables" -> false,
      "locals" -> false, "locals.functions" -> false, "locals.variables" -> false); 

  def this() = this(DalriRix.interpreter.interpreter);
  
  /**
   * Strings other than the two view switches and the known section keys are ignored, so an
   * unexpected link target changes nothing.
   */
  def toggleCollapse(item: String): Unit = {
      item match {
        case "EXPERTVIEW" => {
          this.simplifiedView = false;
          Preferences.update("debugger.extview", "true"); 
        }
        case "SIMPLEVIEW" => {
          this.simplifiedView = true;
          Preferences.update("debugger.extview", "false"); 
        }
        case _ => {
          if (collapsedItems.contains(item))
            collapsedItems(item) = !collapsedItems(item);
        }
      }
  }

  /**
   * Reads the interpreter's top-level namespaces and clears the return value; the locals map is
   * not touched here.
   */
  def update(): Unit = {
    updateModules;
    updateBuiltins;
    updateGlobals;
    updateReturnValue(null);
  }

  /**
   * Builtins and globals come from the frame rather than the interpreter, so a paused function
   * shows its own module's names.
   */
  def update(frame: PyFrame, retValue: PyObject = null): Unit = {
    updateModules;
    updateFrame(frame);
    updateReturnValue(retValue);
  }
  
  /**
   * Both a missing value and Python None become "", which the renderers treat as "no return value"
   * and skip.
   */
  def updateReturnValue(retValue: PyObject) = {
    if ((retValue != null) && (retValue != Py.None))
      this.returnValue = JythonValueFormater.getRepr(retValue, true);
    else
      this.returnValue = "";
  }
	
  protected def updateModules = {
		modules.clear();
    val modulesDict = interpreter.getSystemState().modules.asInstanceOf[PyStringMap];

    // Classifies a module entry by the string form of its value
    def _getValueString(value: PyObject): String = {
    	val s = value.toString();
    	val s1 = s.takeWhile(_ != ' ');
    	if (s1.equals("<module"))
    		return "<module>";
    	else if (s1.equals("<type")) {
    		// Takes the text between the first pair of single quotes, for example
    		// org.python.modules.time.
    		val typeString = s.dropWhile(_ != '\'').drop(1).takeWhile(_ != '\'');
    		if (typeString.startsWith("org.python.modules."))
    			return "<java module>";
    	  return "<type>";
    	} else if (s1.equals("<java") && s.startsWith("<java package")) 
    		return "<java package>";
    	return "";
    }

    // Plain "<type>" entries and unrecognised values are rejected, as are empty and
    // underscore-prefixed names.
    def _includeModule(name: String, value: String): Boolean = {
      if (name == "" || name.startsWith("_"))
      	false
      else
      	value match {
        	case "<module>" | "<java package>" | "<java module>" => true
        	case _ => false;
      	};
    }

   	for {
      key <- modulesDict.keys().getArray();
      keyName = key.toString;
      keyValue = _getValueString(modulesDict.get(key));
      if (_includeModule(keyName, keyValue))
    } modules += (keyName -> keyValue);
  }
  
  protected def updateBuiltins = {
    val builtinsDict = interpreter.getSystemState().getBuiltins().asInstanceOf[PyStringMap];
    _updateBuiltins(builtinsDict);
  }
  
  protected def _updateBuiltins(builtinsDict: PyStringMap) = {
   	builtins.clear();

    // Drops private names, the None and NotImplemented singletons and the built-in exception
    // types, leaving functions and other values for splitMap to sort.
    def _includeBuiltin(name: String, value: String): Boolean = {
      if (name == "" || name.startsWith("_"))
      	false
      else {
      	// These checks look for "&lt;", the escaped form of "<", to match the repr text produced
      	// with its second argument true.
      	value != "None" && value != "NotImplemented" &&  
      	  !value.startsWith("&lt;type 'exceptions.");
      }
    }

   	for {
      key <- builtinsDict.keys().getArray();
      keyName = key.toString;
      keyValue = JythonValueFormater.getRepr(builtinsDict.get(key), true);
      if (_includeBuiltin(keyName, keyValue))
   	} builtins += (keyName -> keyValue);
  }

  protected def updateGlobals = {
    val globalsDict = interpreter.getLocals().asInstanceOf[PyDictionary];
    _updateGlobals(globalsDict);
  }
  
  protected def _updateGlobals(globalsDict: PyDictionary) = {
   	globals.clear();

    // Plain values such as "42" are always kept; "&lt;type 'java.lang.String'&gt;" is dropped
    // because its type name contains a dot; other bracketed reprs are kept only up to 32
    // characters, so "&lt;function f&gt;" (18) stays.
    def _includeName(name: String, value: String): Boolean = {
      if (name == "" || name.startsWith("_")) 
        false
      else if(!value.startsWith("&lt;")) 
      	true
      else if (value.startsWith("&lt;type '") && value.contains("."))
        false
      else 
        value.length <= 32;
    }

   	for {
      key <- globalsDict.keys().getArray();
      keyName = key.toString;
      keyValue = JythonValueFormater.getRepr(globalsDict.get(key), true);
      if (_includeName(keyName, keyValue))
   	} globals += (keyName -> keyValue);
  }

  /**
   * If the frame's builtins or globals are not the expected map types, the matching map keeps its
   * contents from the previous update.
   */
  protected def updateFrame(frame: PyFrame): Unit = {    
    frame.f_builtins match {
      case builtinsDict: PyStringMap => _updateBuiltins(builtinsDict) ;
      case _ =>
    }
    frame.f_globals match {
      case globalsDict: PyDictionary => _updateGlobals(globalsDict);
      case _ =>
    }
		locals.clear();
    if (frame.f_code != null) {
      val co_name = frame.f_code.co_name;
      // Inside __init__ the self parameter is hidden from the locals list.
      val doHideSelf = co_name == "__init__";
      val varNames = frame.f_code.co_varnames;
      val varValues = frame.f_fastlocals;
      if ((varNames != null) && (varValues != null) && !varNames.isEmpty && !varValues.isEmpty) {
        // Using the shorter length keeps the index valid for both arrays when co_varnames and
        // f_fastlocals differ in size.
        val count = math.min(varNames.length, varValues.length);
   		  for {
      	  i <- 0 to count-1;
      	  keyName = varNames(i);
      	  // The name filter runs before the value is read, and a slot that holds null is shown as
      	  // "?".
      	  if (!keyName.startsWith("_") && !(doHideSelf && keyName == "self"));
      	  keyValue = varValues(i)
        } locals += (keyName -> (if (keyValue != null) JythonValueFormater.getRepr(keyValue, true) else "?"));
      }
    }
  }
  
  def asHtml(fontScale: Int = 0) = {
    if (simplifiedView)
      asSimplifiedHtml(fontScale);
    else
      asFullHtml(fontScale);
  }
  
  /**
   * Sections appear as locals, globals, builtins, then modules; each heading and sublist title is
   * a link whose href toggles that entry in collapsedItems.
   */
  def asFullHtml(fontScale: Int = 0) = {
        
    "<html>\n" +
    "<head>\n" +
    "<style>\n" +
    this.getFontScale(fontScale) + 
    "  a { text-decoration: None; }\n" +
    "  a { color: black; }\n" +
    "  ul { margin: 0pt; margin-left: 12pt; list-style-type: None; }\n" +
    "  li.collapsed { list-style-type: disc; }\n" +
    "  li.expanded { list-style-type: circle; }\n" +
    "  .string { color: #CC6600; }\n" +
    "  .number { color: #CC3300; }\n" + 
    "  .boolean { color: #770088; }\n" +
    "  .type { color: green; font-size: 75%; }\n" +
    "  .switch { color: #660000; text-align: right; text-decoration: underline; }\n" +
    "</style>\n" +
    "</head>\n" + 
    "<body>\n" +
    "<a class=\"switch\" href=\"SIMPLEVIEW\"><i>Switch to simplified view</i></a><br/>\n" +
    this.getLocals +  
    this.getGlobals +
    this.getBuiltins +
    this.getModules +
    "</body>\n" +
    "</html>\n";
  }

  def asSimplifiedHtml(fontScale: Int = 0) = {
        
    // When there are no locals but globals exist, the globals are listed under a "Locals" heading;
    // in all cases only variables are shown and functions are left out.
    val varLists = if (!this.locals.isEmpty)
      "<h2>Locals</h2>\n" + getSimplifiedLocals + "<h2>Globals</h2>\n" + getSimplifiedGlobals
    else if (!this.globals.isEmpty) 
      "<h2>Locals</h2>\n" + getSimplifiedGlobals
    else
      "<p><i>-- no variables defined --</i></p>";
      
    "<html>\n" +
    "<head>\n" +
    "<style>\n" +
    this.getFontScale(fontScale) + 
    "  a { text-decoration: None; }\n" +
    "  a { color: black; }\n" +
    "  ul { margin: 0pt; margin-left: 12pt; list-style-type: None; }\n" +
    "  li.collapsed { list-style-type: disc; }\n" +
    "  li.expanded { list-style-type: circle; }\n" +
    "  .string { color: #CC6600; }\n" +
    "  .number { color: #CC3300; }\n" + 
    "  .boolean { color: #770088; }\n" +
    "  .type { color: green; font-size: 75%; }\n" +
    "  .switch { color: #660000; text-align: right; text-decoration: underline; }\n" +
    "</style>\n" +
    "</head>\n" + 
    "<body>\n" +
    "<a class=\"switch\" href=\"EXPERTVIEW\"><i>Switch to expert view</i></a><br/>\n" +
    varLists +  
    "</body>\n" +
    "</html>\n";
  }
  
   
  /**
   * A scale of 120 gives body text at 120% and h2 at 130%; zero or below adds no rule and leaves
   * the browser defaults.
   */
  private def getFontScale(fontScale: Int) = {
    if (fontScale > 0) 
      "  body { font-size: %d%%; }\n  h2 { font-size: %d%%; }".format(fontScale, fontScale + 10)
    else
      "";
  }
 
  /**
   * The ampersand must be replaced first, otherwise the "&" in the entities added by the later
   * replacements would be escaped again.
   */
  protected def toHtml(s: String) = {
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Sorting ignores case, and items are inserted as given without escaping, since they already
   * hold escaped repr text or markup.
   */
  protected def makeHtmlList(lst: List[String]): String = { 
    val lst2 = lst.sortWith(_.toLowerCase < _.toLowerCase);
    val result = for (item <- lst2) yield "<li>" + item + "</li>";
    "<ul>\n" + result.mkString("\n") + "</ul>\n";
  }
  
  /**
   * Empty contents give no markup at all; empty href gives a plain anchor with no link target.
   */
  private def makeAnchor(contents: String, href: String): String = {
    if ((contents != "") && (href != ""))
      "<a href=\"%s\">%s</a>".format(href, contents);
    else if (contents == "")
      return "";
    else 
      "<a>%s</a>".format(contents);
  }

  /**
   * An empty list is drawn with the "empty" class and no sublist whatever its collapsed state;
   * otherwise the collapsed flag for href decides whether the sorted sublist follows.
   */
  private def makeHtmlListWithAnchor(lst: List[String], title: String, href: String): String = {
  	if (lst.isEmpty)
  	  return "<li class=\"empty\">" + makeAnchor(title, href) + "</li>\n";
  	else if (this.collapsedItems(href))
  	  return "<li class=\"collapsed\">" + makeAnchor(title, href) + "</li>\n";
  	else
  	  "<li class=\"expanded\">" + makeAnchor(title, href) + "</li>\n" + makeHtmlList(lst);
  }
  
  /**
   * The if/else below is the body of the for loop, so every module lands in exactly one list:
   * "<module>" entries are Python, and java packages and java modules go to the Java list.
   */
  protected def getModules: String = {
  	var pyModules = List[String]();
  	var jvModules = List[String]();
  	for {
  		modKey <- modules.keys;
  		modVal = modules(modKey)
  	} 
  	if (modVal == "<module>")
  		pyModules = modKey :: pyModules
  	else 
  	  jvModules = modKey :: jvModules
  	makeAnchor("<h2>Modules</h2>\n", "modules") +
  	"<ul>\n" +
  	makeHtmlListWithAnchor(pyModules, "Python modules", "modules.python") +
  	makeHtmlListWithAnchor(jvModules, "Java modules", "modules.java") +
  	"</ul>\n";
  }

  /**
   * Returns (variables, functions): variables as "name = value" lines, functions as bare names;
   * "&lt;function f&gt;" counts as a function, while "&lt;type 'int'&gt;" counts as a variable.
   */
  private def splitMap(map: Map[String, String]): (List[String], List[String]) = {
  	var varValues = List[String]();
  	var funValues = List[String]();

    def isFunction(value: String): Boolean = {
      if (value.startsWith("&lt;") && value.endsWith("&gt;")) {
        // The four characters cut from each end are "&lt;" and "&gt;", so "&lt;function f&gt;"
        // leaves "function f" to test.
        val v = value.take(value.length - 4).drop(4);
        v.startsWith("built-in function") || v.startsWith("function");
      }
      else false
    }

   	for {
   		bltKey <- map.keys;
  		bltVal = map(bltKey)
  	}
    if (isFunction(bltVal))
  		funValues = bltKey :: funValues
    else	
  		varValues = (bltKey + " = " + bltVal) :: varValues;
  	(varValues, funValues);  		
  }
  
  protected def getBuiltins: String = {
    val (varValues, funValues) = splitMap(this.builtins);
  	makeAnchor("<h2>Builtins</h2>", "builtins") +
  	"<ul>\n" +
  	makeHtmlListWithAnchor(funValues, "Functions", "builtins.functions") +
  	makeHtmlListWithAnchor(varValues, "Variables and Types", "builtins.variables") +
  	"</ul>\n";
  }

  protected def getGlobals: String = {
    val (varValues, funValues) = splitMap(this.globals);
  	makeAnchor("<h2>Globals</h2>", "globals") +
  	"<ul>\n" +
  	makeHtmlListWithAnchor(funValues, "Functions", "globals.functions") +
  	makeHtmlListWithAnchor(varValues, "Variables and Types", "globals.variables") +
  	"</ul>\n";
  }
  
  /**
   * A pending return value alone is enough to produce a Locals section, so a function with no
   * visible locals still shows what it returned.
   */
  protected def getLocals: String = {
    if (this.locals.isEmpty) {
      if (this.returnValue == "")
        ""
      else
      	makeAnchor("<h2>Locals</h2>", "locals") +
      	"<ul>\n" +
      	this.getReturnValue +
      	"</ul>\n";
    } else {
      val (varValues, funValues) = splitMap(this.locals);
    	makeAnchor("<h2>Locals</h2>", "locals") +
    	"<ul>\n" +
      this.getReturnValue +
    	makeHtmlListWithAnchor(funValues, "Functions", "locals.functions") +
    	makeHtmlListWithAnchor(varValues, "Variables and Types", "locals.variables") +
    	"</ul>\n";
    }
  }
  
  /**
   * The return value appears as its own entry with a nested one-item list holding the repr.
   */
  protected def getReturnValue: String = {
    if (this.returnValue == "") 
      "";
    else
      "<li>Return value</b>\n<ul>\n<li>" + returnValue + "</li>\n</ul>\n</li>\n";    
  }
  
  /**
   * The function half of the split is discarded, matching the variables-only simplified view.
   */
  protected def getSimplifiedGlobals: String = {
    if (!this.globals.isEmpty) {
      val (varValues, funValues) = splitMap(this.globals);
    	makeHtmlList(varValues);
    } else 
      "";
  }
  
  protected def getSimplifiedLocals: String = {
    if (!this.locals.isEmpty) {
      val (varValues, funValues) = splitMap(this.locals);
    	if (this.returnValue == "")
    	  makeHtmlList(varValues);
    	else
    	  // Because makeHtmlList sorts, this entry lands where "<i>return value" falls in
    	  // lowercase order, ahead of names that begin with a letter.
    	  makeHtmlList("<i>Return value</i> = %s".format(this.returnValue) :: varValues);
    } else
      "";
  }
    
}
