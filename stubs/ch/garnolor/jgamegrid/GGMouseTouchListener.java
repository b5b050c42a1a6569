/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

import java.awt.Point;

public interface GGMouseTouchListener
{
  /** spot is the mouse position relative to the sprite's upper left corner. */
  void mouseTouched(Actor actor, GGMouse mouse, Point spot);
}
