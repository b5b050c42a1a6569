/*
 * Stand-in for the game-grid library ch.garnolor.jgamegrid, which no registry serves: only the
 * members that MiniSim calls.
 */
package ch.garnolor.jgamegrid;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** A text on its background colour, its left edge at the location's x, centred on its y. */
public class TextActor extends Actor
{
  public TextActor(String text, Color textColor, Color bgColor, Font font)
  {
    super(render(text, textColor, bgColor, font));
  }

  private static BufferedImage render(String text, Color textColor, Color bgColor, Font font)
  {
    FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
    BufferedImage image = new BufferedImage(Math.max(1, metrics.stringWidth(text) + 4), metrics.getHeight(),
      BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setColor(bgColor);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(textColor);
    g.setFont(font);
    g.drawString(text, 2, metrics.getAscent());
    g.dispose();
    return image;
  }

  int left()
  {
    return location.x;
  }
}
