/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/** An actor that reports left presses and releases over it, and a click after both. */
public class GGButton extends Actor
{
  private final List<GGButtonListener> buttonListeners = new ArrayList<GGButtonListener>();
  private boolean pressed = false;

  public GGButton(String imagePath)
  {
    super(imagePath);
    addMouseTouchListener(new GGMouseTouchListener()
    {
      public void mouseTouched(Actor actor, GGMouse mouse, Point spot)
      {
        for (GGButtonListener listener : new ArrayList<GGButtonListener>(buttonListeners))
        {
          if (mouse.getEvent() == GGMouse.lPress)
            listener.buttonPressed(GGButton.this);
          else
          {
            listener.buttonReleased(GGButton.this);
            if (pressed)
              listener.buttonClicked(GGButton.this);
          }
        }
        pressed = mouse.getEvent() == GGMouse.lPress;
      }
    }, GGMouse.lPress | GGMouse.lRelease);
  }

  public void addButtonListener(GGButtonListener listener)
  {
    buttonListeners.add(listener);
  }
}
