/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

/** A mouse event over an actor; enter is 1024 and leave 2048. */
public class GGMouse
{
  public static final int lPress = 1;
  public static final int lRelease = 2;
  public static final int rPress = 16;
  public static final int rRelease = 32;
  public static final int enter = 1024;
  public static final int leave = 2048;

  private final int event;

  GGMouse(int event)
  {
    this.event = event;
  }

  public int getEvent()
  {
    return event;
  }
}
