/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** A sprite drawn centred on its location; sprite id 1 is the image darkened. */
public class Actor
{
  private final BufferedImage[] sprites = new BufferedImage[2];
  private volatile int idVisible = 0;
  private final List<GGMouseTouchListener> touchListeners = new CopyOnWriteArrayList<GGMouseTouchListener>();
  private final List<Integer> touchMasks = new CopyOnWriteArrayList<Integer>();
  boolean mouseInside = false;
  GameGrid gameGrid = null;
  Location location = new Location(0, 0);

  public Actor(String imagePath)
  {
    this(loadImage(imagePath));
  }

  Actor(BufferedImage image)
  {
    sprites[0] = image;
    sprites[1] = new RescaleOp(0.5f, 0, null).filter(image, null);
  }

  /** An image from the classpath. */
  static BufferedImage loadImage(String path)
  {
    URL url = Actor.class.getClassLoader().getResource(path);
    if (url == null)
      throw new IllegalArgumentException("image not found: " + path);
    try
    {
      return ImageIO.read(url);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("image not readable: " + path, e);
    }
  }

  public void show(int id)
  {
    idVisible = id;
  }

  public int getIdVisible()
  {
    return idVisible;
  }

  public void removeSelf()
  {
    if (gameGrid != null)
      gameGrid.removeActor(this);
  }

  public void addMouseTouchListener(GGMouseTouchListener listener, int mouseEventMask)
  {
    touchListeners.add(listener);
    touchMasks.add(mouseEventMask);
  }

  int left()
  {
    return location.x - sprites[0].getWidth() / 2;
  }

  int top()
  {
    return location.y - sprites[0].getHeight() / 2;
  }

  boolean contains(Point p)
  {
    return left() <= p.x && p.x < left() + sprites[0].getWidth()
      && top() <= p.y && p.y < top() + sprites[0].getHeight();
  }

  void draw(Graphics g)
  {
    g.drawImage(sprites[idVisible == 1 ? 1 : 0], left(), top(), null);
  }

  /** Calls the listeners whose mask holds the event. */
  void touched(int event, Point p)
  {
    for (int i = 0; i < touchListeners.size(); i++)
      if ((touchMasks.get(i) & event) != 0)
        touchListeners.get(i).mouseTouched(this, new GGMouse(event), new Point(p.x - left(), p.y - top()));
  }
}
