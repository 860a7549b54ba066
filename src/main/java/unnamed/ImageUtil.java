/*
 * Static helpers for drawing on a 320x240 screen and for simple geometry. drawMessageBox wraps its
 * text with wrapText and lays a translucent panel from fillAlphaRect under lines drawn by
 * drawOutlinedString. drawMessageBox and drawLines both draw each line through drawOutlinedString.
 * The geometry methods turn offsets into degrees and distances, split a speed along an angle, and
 * test short[] rectangles with inclusive edges.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing and geometry helpers. Rectangles as short[] are {left, top, right, bottom}; angles are degrees. */
public class ImageUtil
{
  public static Image loadImage(String name) 
  {
    return GameCanvas.assets.getImage(name);
  }

  // through an RGB image, which the emulator clips and blends (its drawRGB does neither)
  public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) 
  {
    // Returns before building an image, since createRGBImage rejects a width or height of zero or
    // less.
    if (w <= 0 || h <= 0) 
    {
      return;
    }
    int[] pixels = new int[w * h];
    for (int i = 0; i < pixels.length; i++) 
    {
      pixels[i] = argb;
    }
    // An anchor of 0 is taken as top-left.
    g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, 0);
  }

  // a box in the middle of the screen with the text and the soft keys' labels
  public static void drawMessageBox(Graphics g, String text, String leftKey, String rightKey, 
      int color, int outline) 
  {
    g.setClip(0, 0, 320, 240);
    g.setFont(Fonts.normalFont);
    // The panel is the lines' height plus 8 pixels above and below, centred on y 120; 3 lines of
    // 20 pixels give h 76 and y 82.
    String[] lines = wrapText(text, Fonts.normalFont, 220);
    int h = lines.length * Fonts.lineHeight + 16;
    int y = 120 - h / 2;
    fillAlphaRect(g, 40, y, 240, h, 0xC0000000);
    g.setColor(color);
    // The width 239 and height h - 1 keep the border inside the 240 by h panel.
    g.drawRect(40, y, 239, h - 1);
    for (int i = 0; i < lines.length; i++) 
    {
      drawOutlinedString(g, lines[i], 160, y + 8 + i * Fonts.lineHeight, 17, color, outline);
    }
    GameCanvas.drawSoftKeys(g, leftKey, rightKey, color, outline);
  }

  public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color, 
      int outline) 
  {
    // A negative outline colour draws the text alone; otherwise four copies shifted one pixel form
    // the border under it.
    if (outline >= 0) 
    {
      g.setColor(outline);
      g.drawString(s, x + 1, y, anchor);
      g.drawString(s, x - 1, y, anchor);
      g.drawString(s, x, y + 1, anchor);
      g.drawString(s, x, y - 1, anchor);
    }
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  // the string centred in the box
  public static void drawStringInBox(Graphics g, String s, int x, int y, int w, int h, int color, 
      int outline) 
  {
    drawOutlinedString(g, s, x + w / 2, y + (h - g.getFont().getHeight()) / 2, 17, color, outline);
  }

  // lines 20 pixels apart, on the screen's graphics
  public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) 
  {
    Graphics g = GameCanvas.screenGraphics;
    for (int i = 0; i < lines.length; i++) 
    {
      drawOutlinedString(g, lines[i], x, y + i * 20, anchor, color, outline);
    }
  }

  // breaks the text into lines no wider than width, and at each '\n'
  public static String[] wrapText(String text, Font font, int width) 
  {
    Vector lines = new Vector();
    int start = 0;
    for (int i = 0; i < text.length(); i++) 
    {
      char ch = text.charAt(i);
      if (ch == '\n') 
      {
        lines.addElement(text.substring(start, i));
        start = i + 1;
      }
      else if (font.substringWidth(text, start, i - start + 1) > width) 
      {
        lines.addElement(text.substring(start, i));
        start = i;
      }
    }
    // Empty text, or text ending in '\n', adds no last line.
    if (start < text.length()) 
    {
      lines.addElement(text.substring(start));
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static int angleOf(int dx, int dy) 
  {
    // Screen y grows downward, so dx 0, dy 10 gives 90; dy -10 gives -90, returned as 270, keeping
    // results in 0..359.
    int angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
    return angle < 0 ? angle + 360 : angle;
  }

  public static int xComponent(int speed, int angle) 
  {
    return (int) Math.round(speed * Math.cos(Math.toRadians(angle)));
  }

  public static int yComponent(int speed, int angle) 
  {
    return (int) Math.round(speed * Math.sin(Math.toRadians(angle)));
  }

  public static int distance(int dx, int dy) 
  {
    // Squares are taken in double to avoid int overflow; the root is truncated, so 3,4 gives 5 and
    // 1,1 gives 1.
    return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
  }

  public static boolean rectsIntersect(short[] a, short[] b) 
  {
    // Edges are inclusive, so rectangles that only touch count as intersecting.
    return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
  }

  public static boolean pointInRect(int x, int y, short[] rect) 
  {
    return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
  }
}
