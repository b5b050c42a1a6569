package ch.garnolor.minisim;

import ch.garnolor.jgamegrid.Actor;
import ch.garnolor.jgamegrid.GGBackground;
import ch.garnolor.jgamegrid.GGButton;
import ch.garnolor.jgamegrid.GGButtonListener;
import ch.garnolor.jgamegrid.GGMouse;
import ch.garnolor.jgamegrid.GGMouseTouchListener;
import ch.garnolor.jgamegrid.GameGrid;
import ch.garnolor.jgamegrid.Location;
import ch.garnolor.jgamegrid.TextActor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * Board window on a 742x653 grid of 1-pixel cells. Touches on buttons and pins arrive through
 * mouseTouched.
 */
public class MiniSim extends GameGrid implements GGButtonListener, GGMouseTouchListener
{
  private final String version = "MiniSim V1.00";
  private int ulxWin = 20;
  private int ulyWin = 20;
  private static final int cellWidth = 1;
  private static final int horzCells = 742; // image width
  private static final int vertCells = 653; // image height
  private final GGBackground bg;
  private Actor toolTip = null;
  private Location toolTipLocation = new Location(330, 15);
  private final Font font = new Font("Helvetica", Font.PLAIN, 12);
  private final double ulx = 304;
  private final double uly = 182;
  private final double ds = 33.5; // Spacing between leds
  /**
   * Screen centres of the 5x5 LED matrix, indexed [row][column] like ledBuf.
   */
  private final Point[][] ledPositions = new Point[5][5];
  private final int[][] ledBuf = new int[5][5]; // 5 rows, 5 columns
  private final Actor[] buttons = new Actor[2];
  private final Location[] buttonLocs = {new Location(165, 269), new Location(583, 266)};
  private final String[] buttonLabels = new String[]{ "A", "B" };
  private boolean[] btnToggles = {false, false};
  private final boolean[] wasButtonsPressed = new boolean[2];
  private final GGButton exitBtn = new GGButton("sprites/exitbtn.png");
  private final Location exitBtnLoc = new Location(715, 10);
  private final Location versionLoc = new Location(3, 10);
  private final int nbPins = 6;
  private int ledSize = 7;
  private final Actor[] pins = new Actor[nbPins];
  private final boolean[] pinToggles = new boolean[nbPins];
  private AccelSim accelSim = null;
  private int dragCount = 0;
  private Point rgbPos = new Point(358, 384);
  private int rgbSize = 35;
  private Color rgbColor = Color.BLACK;
  private final Location[] pinLocs = {new Location(41, 325), new Location(207, 610), new Location(533, 607),
    new Location(695, 325), new Location(532, 42), new Location(205, 41)};
  /**
   * Only pins 0 to 3 accept input. Pins 4 and 5 are drawn but rejected by isPinValid.
   */
  private final int[] activePins = {0,1,2,3};
  private int pX = 0;
  private int pY = 0;
  
  /**
   * Creates a new simulator for calliope mini.
   */
  public MiniSim()
  {
    super(horzCells, vertCells, cellWidth, null, "sprites/calliope3.png", false, true);
    setPosition(ulxWin, ulxWin);
    final JFrame frame = getFrame();
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        pX = me.getX();
        pY = me.getY();
      }

      public void mouseDragged(MouseEvent me) {
        // The window moves only on every third drag event, offset from the press point.
        if (dragCount == 0)
          frame.setLocation(frame.getLocation().x + me.getX() - pX,
            frame.getLocation().y + me.getY() - pY);
        dragCount++;
        if (dragCount == 3)
          dragCount = 0;          
      }
    });
    addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseDragged(MouseEvent me) {
        if (dragCount == 0)
          frame.setLocation(frame.getLocation().x + me.getX() - pX,
            frame.getLocation().y + me.getY() - pY);
        dragCount++;
        if (dragCount == 3)
          dragCount = 0;          
      }
    });
      
    bg = getBg();
    bg.setBgColor(new Color(40, 40, 40));
    createLedPositions();
    initBuf();
    for (int i = 0; i < 2; i++)
    {
      buttons[i] = new GGButton((i == 0) ? "sprites/minibtn_left.png" : "sprites/minibtn_right.png");
      addActor(buttons[i], buttonLocs[i]);
      buttons[i].addMouseTouchListener(this, GGMouse.lPress | GGMouse.lRelease | GGMouse.rPress
    		  | GGMouse.rRelease | GGMouse.enter | GGMouse.leave);
      wasButtonsPressed[i] = false;
    }
    addActor(exitBtn, exitBtnLoc);
    exitBtn.addButtonListener(this);
    
    for (int i = 0; i < nbPins; i++)
    {
      pins[i] = new GGButton("sprites/minipin.png");
      addActor(pins[i], pinLocs[i]);
      pinToggles[i] = false;
      pins[i].addMouseTouchListener(this, GGMouse.lPress | GGMouse.lRelease | GGMouse.rPress
    		  | GGMouse.rRelease | GGMouse.enter | GGMouse.leave);
    }
    Actor versionActor = new TextActor(version, Color.white, new Color(53,182,255), font);
    addActor(versionActor, versionLoc);
    show();
    render();
  }

  private void initBuf()
  {
    for (int y = 0; y < 5; y++)
      for (int x = 0; x < 5; x++)
        ledBuf[y][x] = 0;
  }

  private void createLedPositions()
  {
    for (int i = 0; i < 5; i++) {
      // Rounded to the nearest pixel: row 1 gives (int)(182 + 33.5 + 0.5) = 216, and column 1
      // gives 338.
      int y =  (int)(uly + ds * i + 0.5);
      for (int k = 0; k < 5; k++) {
        int x = (int)(ulx + ds * k + 0.5);
        ledPositions[i][k] = new Point(x, y);
      } 
    } 
  }
  
  /**
   * Sets the value of each led for a 5x5 led set of number rows (y) and columns (x).
   * Start location is upper left corner of the led set.
   * The value corresponds to the brightness of the led.
   * The ledSize defines the size of the illuminated led and is valid globally.
   * @param x X location index, 0...4, left to right
   * @param y Y location index, 0...4, top down
   * @param value Value of the led. 0 means no light.
   * @param ledSize Defines size of illuminated led
   */
  public void setPixel(int x, int y, int value, int ledSize)
  {
    // Indexes are not checked; x or y outside 0..4 throws ArrayIndexOutOfBoundsException. The
    // whole board is redrawn on every call.
    ledBuf[y][x] = value;
    // ledSize is global, so this changes how every lit LED is drawn on the next render.
    this.ledSize = ledSize;
    render();
  }

  /**
   * Sets the RGB led to a color given by the rgb values
   * @param r Red part of the color, value range 0..255
   * @param g Green part of the color, value range 0..255
   * @param b Blue part of the color, value range 0..255
   */
  public void setRGB(int r, int g, int b)
  {
    // java.awt.Color throws IllegalArgumentException for components outside 0..255.
    rgbColor = new Color(r, g, b);
    render();
  }
  
  @SuppressWarnings("deprecation")
  private void render()
  {
    // Clears the background and repaints all 25 LEDs plus the RGB LED, so the buffers alone define
    // what is shown.
    bg.clear();
    for (int y = 0; y < 5; y++)
      for (int x = 0; x < 5; x++)
        drawLed(ledPositions[y][x], ledBuf[y][x], ledSize);
    drawRGBLed(rgbColor);
    refresh();
  }

  private void drawLed(Point pos, int value, int ledSize)
  {
    // Value 0 draws nothing and leaves the cleared background.
    if (value == 0)
      return;
   
    // Integer division happens before widening: ledSize 7 gives inc 16, not 16.67. ledSize 1
    // throws ArithmeticException.
    double inc = 100 / (ledSize - 1);
    double start = 120 + 15 * value - inc * (ledSize - 1); // Red level of the outermost ring
    bg.setLineWidth(3);
    // Rings s = 1..ledSize-1 are rectangles reaching s sideways and 2s vertically from the centre.
    // Red is 120 + 15*value at s=1 and drops by inc per ring. Example: ledSize 7, value 5 gives
    // start 99, so s=1 is 195 and s=6 is 115.
    for (int s = 1; s < ledSize; s++) {
      // Capped at 255; from value 9 the inner ring saturates.
      int r = Math.min((int)(start + inc * (ledSize - s)), 255);
      int g = 50;
      int b = 0;
      bg.setPaintColor(new Color(r, g, b));
      Point pt1 = new Point(pos.x - s, pos.y - 2 * s);
      Point pt2 = new Point(pos.x + s, pos.y + 2 * s);
      bg.drawRectangle(pt1, pt2);
    } 
  }

  private void drawRGBLed(Color rgbColor) {
    bg.setPaintColor(Color.WHITE);
    Point pt1 = new Point(rgbPos.x, rgbPos.y);
    Point pt2 = new Point(rgbPos.x + rgbSize, rgbPos.y + rgbSize);
    // Centre of the white square. With rgbSize 35 that is (375, 401), and the circle radius of 15
    // leaves a white margin.
    Point pt3 = new Point(rgbPos.x + rgbSize / 2, rgbPos.y + rgbSize / 2);
    bg.fillRectangle(pt1, pt2);
    bg.setPaintColor(rgbColor);
    bg.fillCircle(pt3, rgbSize / 2 - 2);
  }

  /** Invokes the accelerometer simulator
   */
  public void createAccelerometer()
  {
    // Creates the accelerometer window once only, placed below the board by the grid height plus
    // one.
    if (accelSim == null)
      accelSim = new AccelSim(this, ulxWin, nbVertCells + 1 + ulyWin);
  }
  
  /** Returns the x component of the last measured accelerometer value
   * @return x component in [m/s²]
   */
  public int getAccelX()
  {
    // Returns 0 until createAccelerometer has been called.
    if (accelSim != null)
      return accelSim.getValues()[0];
    else 
      return 0;
  }

  /** Returns the y component of the last measured accelerometer value
   * @return y component in [m/s²]
   */
  public int getAccelY()
  {
    if (accelSim != null)
      return accelSim.getValues()[1];
    else 
      return 0;
  }

  /** Returns the z component of the last measured accelerometer value
   * @return z component in [m/s²]
   */
  public int getAccelZ()
  {
    if (accelSim != null)
      return accelSim.getValues()[2];
    else 
      return 0;
  }

  /** Returns all x,y,z components of the last measured accelerometer values.
   * @return Integer array with [x,y,z] component in [m/s²]
   */
  public int[] getAccelValues()
  {
    // Returns the live array held by AccelSim, or null without an accelerometer.
    if (accelSim != null)
      return accelSim.getValues();
    else 
      return null;
  }

  /**
   * Returns the current gesture
   * @return the current gesture string
   */
  public String getCurrentGesture()
  {
    if (accelSim != null)
      return accelSim.getCurrentGesture();
    else 
      return "";
  }

  /**
   * Returns the recorded gesture history
   * @return an array of gesture strings
   */
  public String[] getGestureHistory()
  {
    if (accelSim != null)
    {
      ArrayList<String> history = accelSim.getGestureHistory();
      // Copies the history into a new array at call time.
      return history.toArray(new String[history.size()]);
    }
    else 
      return null;
  }
    
  /**
   * Clears the gesture history
   */
  public void clearGestureHistory()
  {
    if (accelSim != null)
      accelSim.clearGestureHistory();
  }
    
  /**
   * Returns -1 for an actor that is not a pin.
   */
  public int pinToIndex(Actor pin) {
    for (int i = 0; i < nbPins; i++)
      if (pins[i] == pin) {
        return i;
      }
    return -1;
  }
  
  public int buttonToIndex(Actor actor) {
    for (int i = 0; i < 2; i++)
      if (buttons[i] == actor) {
        return i;
      }
    return -1;
  }

  public int labelToIndex(String buttonLabel) {
    // Case-sensitive match; any other label, including null, yields -1.
    for (int i = 0; i < 2; i++)
      if (buttonLabels[i].equals(buttonLabel)) {
        return i;
      }
    return -1;
  }

  private boolean isPinValid(int pinNb)
  {
    for (int nb : activePins)
    {
      if (nb == pinNb)
        return true;
    }
    return false;
  }
  
  /** Sets the given i/o pin active or inactive, default is all pins inactive
   * @param pinNb The number of the pin to be set
   * @param active True: The pin symbol is shown as active
   */
  public void setPinActive(int pinNb, boolean active)
  {
    // Pin numbers outside activePins are ignored without notice.
    if (!isPinValid(pinNb))
      return;
    if (active)
      pins[pinNb].show(1);
    else
      pins[pinNb].show(0);
    refresh();
  }
  
  /** Returns the active state of the given i/o pin
   * @param pinNb The number of the pin to be tested
   * @return True if the pin symbol is shown as active
   */
  public boolean isPinActive(int pinNb)
  {
    if (!isPinValid(pinNb))
      return false;
    // The active state is the visible sprite id, where 1 means active.
    return pins[pinNb].getIdVisible() == 1;  
  }
  
  /**
   * Returns the pressed state of the button given by the button label.
   * @param buttonLabel Label of the button (either "A" or "B")
   * @return true if the button is currently held down
   */
  public boolean isButtonPressed(String buttonLabel)
  {
    int btnIdx = labelToIndex(buttonLabel);
    if (btnIdx == -1)
      return false;
    // The pressed state is the sprite id, so a button toggled down by a right press counts as
    // held.
    return buttons[btnIdx].getIdVisible() == 1;
  }
  
  /**
   * Returns the one-time pressed state of the button given by the button label.
   * The state of the respective button will afterwards be set to not-pressed.
   * If the button was pressed multiple times since the last call of this method,
   * the returned state will be true.
   * @param buttonLabel Label of the button (either "A" or "B")
   * @return true if the button was pressed since the last call of this method
   */
  public boolean wasButtonPressed(String buttonLabel)
  {
    int btnIdx = labelToIndex(buttonLabel);
    if (btnIdx == -1)
      return false;
    // Latch: reading clears it, so a second call without a new press returns false.
    boolean wasPressed = wasButtonsPressed[btnIdx];
    wasButtonsPressed[btnIdx] = false;
    return wasPressed;
  }
  
  public void buttonPressed(GGButton button)
  {
  }
  
  public void buttonReleased(GGButton button)
  {
  }
  
  public void buttonClicked(GGButton button)
  {
    // Only exitBtn registers this listener here. Closing the board also closes the accelerometer
    // window.
    if (button == exitBtn)
      dispose();
    if (accelSim != null)
      accelSim.dispose();
  }
  
  public void mouseTouched(final Actor actor, final GGMouse mouse, final Point spot)
  {
      // invokeAndWait must not be called from the event thread, so events already on it are
      // handled directly. Otherwise the caller waits until handling is done, and exceptions from
      // the wait are dropped.
      if (EventQueue.isDispatchThread())
        mouseTouchedInternal(actor, mouse, spot);
      else
      {
        try { EventQueue.invokeAndWait(new Runnable()
        {
          public void run() { mouseTouchedInternal(actor, mouse, spot); } }); } catch (Exception e) {};
      }
  }    
  
  public void mouseTouchedInternal(Actor actor, GGMouse mouse, Point spot)
  {
    int idx = pinToIndex(actor);
    
    // A press on pin 4 or 5 only shows a red tip for 2000 ms and returns without changing the pin.
    // A timer takes the tip away, so the event thread is not held up meanwhile.
    if (idx != -1 && !isPinValid(idx) && (mouse.getEvent() == GGMouse.lPress || mouse.getEvent() == GGMouse.rPress))
    {
      if (toolTip != null)
        toolTip.removeSelf();
      final Actor invalidTip = new TextActor("Not a valid I/O pin", Color.red, Color.black, font);
      addActorNoRefresh(invalidTip, toolTipLocation);
      refresh();
      Timer hide = new Timer(2000, e -> { invalidTip.removeSelf(); refresh(); });
      hide.setRepeats(false);
      hide.start();
      return;
    }
    Cursor cursor = null;
    if (mouse.getEvent() == GGMouse.enter)
    	{
    	cursor = new Cursor(Cursor.HAND_CURSOR);
    	getFrame().setCursor(cursor);
      }
    if (mouse.getEvent() == GGMouse.leave) {
      cursor = new Cursor(Cursor.DEFAULT_CURSOR);
      getFrame().setCursor(cursor);
    }

    if (mouse.getEvent() == GGMouse.lPress || mouse.getEvent() == GGMouse.rPress)
    {
      idx = buttonToIndex(actor);
      if (idx != -1)
      {
        if (toolTip != null)
          toolTip.removeSelf();
        toolTip = new TextActor("Button " + buttonLabels[idx], Color.green, Color.black, font);
        // A right press toggles the button and it stays down. A left press holds it only until the
        // left release. Only a toggle to down sets the latch.
        if (mouse.getEvent() == GGMouse.rPress)
        {
          if (btnToggles[idx])
          {
            btnToggles[idx] = false;
            actor.show(0);
          }
          else
          {
            btnToggles[idx] = true;
            actor.show(1);
    		wasButtonsPressed[idx] = true;
          }
        }
        else
        {
          actor.show(1);
          wasButtonsPressed[idx] = true;
        }
      }
      idx = pinToIndex(actor);
      if (idx != -1)
      {
        if (toolTip != null)
          toolTip.removeSelf();
        toolTip = new TextActor("Pin #" + idx, Color.green, Color.black, font);
        if (mouse.getEvent() == GGMouse.rPress)
        {
          if (pinToggles[idx])
          {
            pinToggles[idx] = false;
            actor.show(0);
          }
          else
          {
            pinToggles[idx] = true;
            actor.show(1);
          }
        }
        else
        {
          actor.show(1);
        }
      }
      addActorNoRefresh(toolTip, toolTipLocation);
      refresh();
    }
   
    // A right release leaves the state alone so a right-press toggle survives. A left release
    // clears both the sprite and the toggle.
    if (mouse.getEvent() == GGMouse.lRelease || mouse.getEvent() == GGMouse.rRelease)
    {
      idx = buttonToIndex(actor);
      if (idx != -1 && mouse.getEvent() != GGMouse.rRelease)
      {
        actor.show(0);
        btnToggles[idx] = false;
      }
      idx = pinToIndex(actor);
      if (idx != -1 && mouse.getEvent() != GGMouse.rRelease)
      {
        actor.show(0);
        pinToggles[idx] = false;
      }
      // The tooltip goes away on any release.
      if (toolTip != null)
      {
        toolTip.removeSelf();
        toolTip = null;
      }
      refresh();
    }
  }
  
  public void dispose()
  {
    // Also closes the accelerometer window, which would otherwise stay open.
    super.dispose();
    if (accelSim != null)
      accelSim.dispose();
  }
}
