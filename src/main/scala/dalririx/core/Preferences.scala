package dalririx.core

import java.awt.Color
import java.io.{File, FileInputStream, FileOutputStream}
import java.util.Properties

/**
 * The user's preferences, kept in a properties file in the home folder (the system property
 * dalririx.prefs names another file). Callers pass "key|default".
 */
object Preferences {

  lazy val file = new File(System.getProperty("dalririx.prefs",
    new File(System.getProperty("user.home"), ".dalririx.properties").getPath))

  private lazy val properties = {
    val result = new Properties
    if (file.exists) {
      val in = new FileInputStream(file)
      try result.load(in) finally in.close()
    }
    result
  }

  /** The value stored for the key, else the default after the '|'. */
  def get(keyAndDefault: String): String = synchronized {
    val (key, default) = keyAndDefault.span(_ != '|')
    properties.getProperty(key, default.drop(1))
  }

  def isTrue(keyAndDefault: String): Boolean = get(keyAndDefault).trim.equalsIgnoreCase("true")

  def asInt(keyAndDefault: String): Int = get(keyAndDefault).trim.toInt

  /** "#RRGGBB", or the name of a java.awt.Color constant in any letter case. */
  def asColor(keyAndDefault: String): Color = {
    val value = get(keyAndDefault).trim
    if (value.startsWith("#")) new Color(Integer.parseInt(value.drop(1), 16))
    else classOf[Color].getFields.find(f => f.getType == classOf[Color] && f.getName.equalsIgnoreCase(value)) match {
      case Some(field) => field.get(null).asInstanceOf[Color]
      case None => throw new IllegalArgumentException("unknown colour: " + value)
    }
  }

  /** Stores the value and writes the preferences file, so it is kept across runs. */
  def update(key: String, value: String): Unit = synchronized {
    properties.setProperty(key, value)
    Option(file.getAbsoluteFile.getParentFile).foreach(_.mkdirs())
    val out = new FileOutputStream(file)
    try properties.store(out, "DalriRix preferences") finally out.close()
  }

  def isDebugMode: Boolean = isTrue("debug|false")
}
