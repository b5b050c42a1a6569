/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A window of nbHorzCells x nbVertCells cells that draws its background and then its actors, and
 * sends the mouse events over an actor to its touch listeners. gridColor and navigation are not
 * drawn.
 */
public class GameGrid
{
  protected int nbHorzCells;
  protected int nbVertCells;
  private final JFrame frame = new JFrame();
  private final GGBackground bg;
  private final List<Actor> actors = new CopyOnWriteArrayList<Actor>();
  private final JPanel canvas = new JPanel()
  {
    protected void paintComponent(Graphics g)
    {
      bg.paint(g);
      for (Actor actor : actors)
        actor.draw(g);
    }
  };

  public GameGrid(int nbHorzCells, int nbVertCells, int cellSize, Color gridColor, String bgImagePath,
    boolean navigation, boolean undecorated)
  {
    this.nbHorzCells = nbHorzCells;
    this.nbVertCells = nbVertCells;
    bg = new GGBackground(nbHorzCells * cellSize, nbVertCells * cellSize,
      bgImagePath == null ? null : Actor.loadImage(bgImagePath));
    canvas.setPreferredSize(new Dimension(nbHorzCells * cellSize, nbVertCells * cellSize));
    MouseAdapter touchDispatcher = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        touch(SwingUtilities.isRightMouseButton(e) ? GGMouse.rPress : GGMouse.lPress, e);
      }

      public void mouseReleased(MouseEvent e)
      {
        touch(SwingUtilities.isRightMouseButton(e) ? GGMouse.rRelease : GGMouse.lRelease, e);
      }

      public void mouseMoved(MouseEvent e)
      {
        for (Actor actor : actors)
        {
          boolean inside = actor.contains(e.getPoint());
          if (inside != actor.mouseInside)
          {
            actor.mouseInside = inside;
            actor.touched(inside ? GGMouse.enter : GGMouse.leave, e.getPoint());
          }
        }
      }

      public void mouseExited(MouseEvent e)
      {
        mouseMoved(e);
      }
    };
    canvas.addMouseListener(touchDispatcher);
    canvas.addMouseMotionListener(touchDispatcher);
    frame.setUndecorated(undecorated);
    frame.setResizable(false);
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.setContentPane(canvas);
    frame.pack();
  }

  private void touch(int event, MouseEvent e)
  {
    for (Actor actor : actors)
      if (actor.contains(e.getPoint()))
        actor.touched(event, e.getPoint());
  }

  public JFrame getFrame()
  {
    return frame;
  }

  public GGBackground getBg()
  {
    return bg;
  }

  public void setPosition(int ulx, int uly)
  {
    frame.setLocation(ulx, uly);
  }

  public void addActor(Actor actor, Location location)
  {
    addActorNoRefresh(actor, location);
    refresh();
  }

  public void addActorNoRefresh(Actor actor, Location location)
  {
    actor.gameGrid = this;
    actor.location = location;
    actors.add(actor);
  }

  void removeActor(Actor actor)
  {
    actors.remove(actor);
    actor.gameGrid = null;
  }

  public void addMouseListener(MouseListener listener)
  {
    canvas.addMouseListener(listener);
  }

  public void addMouseMotionListener(MouseMotionListener listener)
  {
    canvas.addMouseMotionListener(listener);
  }

  public void show()
  {
    frame.setVisible(true);
  }

  /** Paints at once on the event thread, else as soon as it can. */
  public void refresh()
  {
    if (EventQueue.isDispatchThread())
      canvas.paintImmediately(0, 0, canvas.getWidth(), canvas.getHeight());
    else
      canvas.repaint();
  }

  public void dispose()
  {
    frame.dispose();
  }
}
