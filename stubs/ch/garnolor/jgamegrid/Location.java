/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

/** A cell location; with 1-pixel cells it is a pixel. */
public class Location
{
  public int x;
  public int y;

  public Location(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
