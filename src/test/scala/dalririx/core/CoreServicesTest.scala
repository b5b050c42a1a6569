package dalririx.core

import java.awt.Color
import java.io.{File, FileInputStream}
import java.nio.file.Files
import java.util.Properties

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import dalririx.recorder.Recorder
import dalririx.utils.AsyncUtils

class CoreServicesTest {

  @Test def preferencesGiveTheStoredValueElseTheDefault(): Unit = {
    assertTrue(Preferences.file.getPath.contains("target"), "the tests never touch the user's file")
    val key = "test.tabwidth" + System.nanoTime
    assertEquals(4, Preferences.asInt(key + "|4"))
    Preferences.update(key, "8")
    assertEquals(8, Preferences.asInt(key + "|4"))
    val kept = new Properties
    val in = new FileInputStream(Preferences.file)
    try kept.load(in) finally in.close()
    assertEquals("8", kept.getProperty(key))
    assertTrue(Preferences.isTrue("test.flag|TRUE"))
    assertFalse(Preferences.isTrue("test.flag|False"))
  }

  @Test def colorsAreHexOrNamesInAnyCase(): Unit = {
    assertEquals(new Color(0xEE1111), Preferences.asColor("test.color|#EE1111"))
    assertEquals(Color.red, Preferences.asColor("test.color|red"))
    assertEquals(Color.lightGray, Preferences.asColor("test.color|LIGHTGRAY"))
    assertThrows(classOf[IllegalArgumentException], () => Preferences.asColor("test.color|nocolor"))
  }

  @Test def timeoutGivesTheValueOrTheDefault(): Unit = {
    assertEquals("done", AsyncUtils.timeout(2000, "late") { "done" })
    var interrupted = false
    assertEquals("late", AsyncUtils.timeout(100, "late") {
      try { Thread.sleep(5000); "done" } catch { case _: InterruptedException => interrupted = true; "stopped" }
    })
    Thread.sleep(200)
    assertTrue(interrupted, "the body's thread is interrupted")
  }

  private def returnFromInside(): String = {
    AsyncUtils.timeout(2000) { return "returned" }
    "fell through"
  }

  @Test def timeoutRethrowsInTheCallersThread(): Unit = {
    val e = assertThrows(classOf[IllegalStateException], () => AsyncUtils.timeout(2000) { throw new IllegalStateException("body") })
    assertEquals("body", e.getMessage)
    assertEquals("returned", returnFromInside())
  }

  @Test def recorderAppendsALinePerErrorOnlyWithItsPreference(): Unit = {
    val file = File.createTempFile("recorder", ".txt")
    file.delete()
    Preferences.update("recorder.file", "")
    Recorder.sendError("main.py", 2, 4, "ignored")
    assertFalse(file.exists)
    Preferences.update("recorder.file", file.getPath)
    try {
      Recorder.sendError("main.py", 2, 4, "Traceback\nNameError: name 'x' is not defined")
      Recorder.sendError("main.py", 0, 0, "second")
      val lines = Files.readAllLines(file.toPath)
      assertEquals(2, lines.size)
      assertTrue(lines.get(0).endsWith("\tmain.py\t3\t4\tNameError: name 'x' is not defined"), lines.get(0))
    } finally Preferences.update("recorder.file", "")
  }
}
