package dalririx.utils

import java.awt.{GraphicsEnvironment, Toolkit}

object SysInfo {

  /** The screen's resolution, 96 where there is no screen. */
  lazy val screenResolutionDPI: Int =
    if (GraphicsEnvironment.isHeadless) 96
    else try Toolkit.getDefaultToolkit.getScreenResolution catch { case _: Throwable => 96 }

  /** "windows", "mac", or "linux"/"other" elsewhere. */
  lazy val osType: String = {
    val name = System.getProperty("os.name", "").toLowerCase
    if (name.startsWith("windows")) "windows"
    else if (name.contains("mac")) "mac"
    else if (name.contains("linux")) "linux"
    else "other"
  }
}
