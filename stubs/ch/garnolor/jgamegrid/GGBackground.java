/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** The layer under the actors: the background colour with the background image over it. */
public class GGBackground
{
  private final BufferedImage image;
  private final BufferedImage bgImage;
  private Color bgColor = Color.white;
  private Color paintColor = Color.white;
  private int lineWidth = 1;

  GGBackground(int width, int height, BufferedImage bgImage)
  {
    image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    this.bgImage = bgImage;
    clear();
  }

  public void setBgColor(Color color)
  {
    bgColor = color;
  }

  public void setPaintColor(Color color)
  {
    paintColor = color;
  }

  public void setLineWidth(int width)
  {
    lineWidth = width;
  }

  private Graphics2D graphics()
  {
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(paintColor);
    g.setStroke(new BasicStroke(lineWidth));
    return g;
  }

  public synchronized void clear()
  {
    Graphics2D g = graphics();
    g.setColor(bgColor);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    if (bgImage != null)
      g.drawImage(bgImage, 0, 0, null);
    g.dispose();
  }

  public synchronized void drawRectangle(Point pt1, Point pt2)
  {
    Graphics2D g = graphics();
    g.drawRect(Math.min(pt1.x, pt2.x), Math.min(pt1.y, pt2.y), Math.abs(pt2.x - pt1.x), Math.abs(pt2.y - pt1.y));
    g.dispose();
  }

  public synchronized void fillRectangle(Point pt1, Point pt2)
  {
    Graphics2D g = graphics();
    g.fillRect(Math.min(pt1.x, pt2.x), Math.min(pt1.y, pt2.y), Math.abs(pt2.x - pt1.x), Math.abs(pt2.y - pt1.y));
    g.dispose();
  }

  public synchronized void fillCircle(Point center, int radius)
  {
    Graphics2D g = graphics();
    g.fillOval(center.x - radius, center.y - radius, 2 * radius, 2 * radius);
    g.dispose();
  }

  synchronized void paint(Graphics g)
  {
    g.drawImage(image, 0, 0, null);
  }
}
