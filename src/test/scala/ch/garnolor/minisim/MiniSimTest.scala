package ch.garnolor.minisim

import java.awt.{Color, Component, Window}
import java.awt.event.{InputEvent, MouseEvent}
import java.awt.image.BufferedImage
import javax.swing.{JComboBox, JFrame, JSlider, SwingUtilities}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, BeforeAll, Test}

import dalririx.TestSupport._
import dalririx.core.DalriRix

object MiniSimTest {
  @BeforeAll def start(): Unit = started
}

/** The board as a Python program drives it, with mouse events sent to its sprites. */
class MiniSimTest {

  private var board: MiniSim = _

  @AfterEach def close(): Unit = if (board != null) board.dispose()

  private def newBoard() = { board = new MiniSim; board }

  private def pixel(x: Int, y: Int) = onEDT {
    val image = new BufferedImage(742, 653, BufferedImage.TYPE_INT_RGB)
    val g = image.getGraphics
    board.getFrame.getContentPane.paint(g)
    g.dispose()
    new Color(image.getRGB(x, y))
  }

  /** A press or release of the left or right button at (x, y) on the board. */
  private def mouse(id: Int, right: Boolean, x: Int, y: Int): Unit = onEDT {
    val canvas = board.getFrame.getContentPane
    val (mask, button) = if (right) (InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3) else (InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1)
    canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis, mask, x, y, 1, right, button))
  }
  private def click(right: Boolean, x: Int, y: Int): Unit = {
    mouse(MouseEvent.MOUSE_PRESSED, right, x, y)
    mouse(MouseEvent.MOUSE_RELEASED, right, x, y)
  }

  @Test def aPythonProgramLightsTheBoard(): Unit = {
    DalriRix.interpreter.runConsoleInput(
      "from ch.garnolor.minisim import MiniSim\nboard = MiniSim()\nboard.setPixel(2, 2, 9, 7)\nboard.setRGB(255, 0, 0)").get()
    board = DalriRix.interpreter.interpreter.get("board", classOf[MiniSim])
    val led = pixel(371, 249)
    assertTrue(led.getRed > 200 && led.getGreen < 100 && led.getBlue < 50, led.toString)
    assertEquals(Color.red, pixel(375, 401))
    board.setPixel(2, 2, 0, 7)
    board.setRGB(0, 0, 255)
    assertEquals(pixel(100, 500), pixel(371, 249))
    assertEquals(Color.blue, pixel(375, 401))
  }

  @Test def buttonsHoldToggleAndLatch(): Unit = {
    newBoard()
    mouse(MouseEvent.MOUSE_PRESSED, false, 165, 269)
    assertTrue(board.isButtonPressed("A"))
    mouse(MouseEvent.MOUSE_RELEASED, false, 165, 269)
    assertFalse(board.isButtonPressed("A"))
    assertTrue(board.wasButtonPressed("A"))
    assertFalse(board.wasButtonPressed("A"))
    click(right = true, 583, 266)
    assertTrue(board.isButtonPressed("B"))
    assertTrue(board.wasButtonPressed("B"))
    click(right = true, 583, 266)
    assertFalse(board.isButtonPressed("B"))
    assertFalse(board.wasButtonPressed("B"))
    assertEquals(List(0, 1, -1, -1), List("A", "B", "a", null).map(board.labelToIndex))
  }

  @Test def onlyPinsZeroToThreeTakeInput(): Unit = {
    newBoard()
    click(right = true, 41, 325)
    assertTrue(board.isPinActive(0))
    click(right = true, 41, 325)
    assertFalse(board.isPinActive(0))
    board.setPinActive(1, true)
    assertTrue(board.isPinActive(1))
    board.setPinActive(5, true)
    assertFalse(board.isPinActive(5))
    val pin4 = pixel(532, 42)
    val pressed = System.nanoTime
    click(right = true, 532, 42)
    assertTrue(System.nanoTime - pressed < 1000000000L, "the window is not held up")
    assertEquals(pin4, pixel(532, 42), "pin 4 stays off")
  }

  private def accelerometerWindow = onEDT(Window.getWindows.collect {
    case f: JFrame if f.isDisplayable && f.isUndecorated && f != board.getFrame => f
  }.headOption)

  private def find[T <: Component](root: Component, kind: Class[T]): List[T] = root match {
    case c if kind.isInstance(c) => List(kind.cast(c))
    case c: java.awt.Container => c.getComponents.toList.flatMap(find(_, kind))
    case _ => Nil
  }

  @Test def theAccelerometerFollowsItsSlidersAndGestures(): Unit = {
    newBoard()
    assertEquals(0, board.getAccelX)
    board.createAccelerometer()
    assertTrue(eventually(accelerometerWindow.isDefined))
    assertEquals("up", board.getCurrentGesture)
    val window = accelerometerWindow.get
    onEDT {
      val sliders = find(window, classOf[JSlider])
      sliders(0).setValue(5)
      sliders(2).setValue(-20)
      val gestures = find(window, classOf[JComboBox[_]]).head
      gestures.setSelectedIndex(3)
      gestures.setSelectedIndex(10)
    }
    assertEquals(List(5, 0, -20), board.getAccelValues.toList)
    assertEquals("shake", board.getCurrentGesture)
    assertEquals(List("right", "shake"), board.getGestureHistory.toList)
    board.clearGestureHistory()
    assertTrue(eventually(board.getGestureHistory.isEmpty))

    click(right = false, 715, 10)
    assertTrue(eventually(!board.getFrame.isDisplayable && !window.isDisplayable), "the exit button closes both windows")
  }
}
