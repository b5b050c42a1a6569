package dalririx.gui

import javax.swing.ImageIcon

object GUIUtils {

  /** The icon of the classpath resource images/<name>.png. */
  def loadIconImage(name: String): ImageIcon =
    new ImageIcon(getClass.getResource("/images/" + name + ".png"))
}
