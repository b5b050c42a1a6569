/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

public interface GGButtonListener
{
  void buttonPressed(GGButton button);

  void buttonReleased(GGButton button);

  void buttonClicked(GGButton button);
}
