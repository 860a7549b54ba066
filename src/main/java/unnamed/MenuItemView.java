package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The layouts of the menu screens 0..12 (loaded by Initializer) and their drawing. An element of a screen is
 * short[12]: x, y, w, h, fill, active fill, border, image, active image, text, text colour, align. Colours are
 * indices of colors[], images of images[], texts of texts[]; -1 is none. The active fill and image are what a
 * screen draws for its chosen tab or button (set as an override while it paints).
 */
public class MenuItemView
{
  public static short[][][] layouts = new short[13][0][];
  public static int[] colors;
  public static Image[] images;
  public static String[] texts;
  public static int offsetX;
  public static int offsetY;
  public static int textScroll;
  private static int scrollKey;
  private static short[][][] overrides = new short[13][][];

  public static short[] getBounds(int screen, int element) 
  {
    return layouts[screen][element];
  }

  public static void drawElement(Graphics g, int screen, int element) 
  {
    short[] layout = layouts[screen][element];
    int x = layout[0] - offsetX;
    int y = layout[1] - offsetY;
    g.setClip(0, 0, 320, 240);
    int fill = getActive(screen, element, 1, layout[4]);
    if (fill >= 0) 
    {
      g.setColor(colors[fill]);
      g.fillRect(x, y, layout[2], layout[3]);
    }
    int image = getActive(screen, element, 0, layout[7]);
    if (image >= 0) 
    {
      g.drawImage(images[image], x, y, 20);
    }
    if (layout[6] >= 0) 
    {
      g.setColor(colors[layout[6]]);
      g.drawRect(x, y, layout[2] - 1, layout[3] - 1);
    }
    if (layout[9] >= 0) 
    {
      drawText(g, texts[layout[9]], screen, element, layout[11], colors[layout[10]], -1, element);
    }
  }

  private static int getActive(int screen, int element, int part, int normal) 
  {
    short[][] override = overrides[screen];
    if (override == null || override[part][element] < 0) 
    {
      return normal;
    }
    return override[part][element];
  }

  private static void setOverride(int screen, int element, int part, short value) 
  {
    if (overrides[screen] == null) 
    {
      int n = layouts[screen].length;
      overrides[screen] = new short[2][n];
      for (int i = 0; i < n; i++) 
      {
        overrides[screen][0][i] = -1;
        overrides[screen][1][i] = -1;
      }
    }
    overrides[screen][part][element] = value;
  }

  public static void drawText(Graphics g, String text, int screen, int element, int align, int color, 
      int outline, int key) 
  {
    short[] layout = layouts[screen][element];
    drawBox(g, text, layout[0] - offsetX, layout[1] - offsetY, layout[2], layout[3], align, color, outline, key);
  }

  public static void drawTextInRect(Graphics g, String text, Rect rect, int color, int outline, int key) 
  {
    drawBox(g, text, rect.x, rect.y, rect.w, rect.h, 0, color, outline, key);
  }

  // the text wrapped to the box: one line centred in its height, more from the top; when they overflow the
  // box they scroll up, restarting when another key's text overflows
  private static void drawBox(Graphics g, String text, int x, int y, int w, int h, int align, int color, 
      int outline, int key) 
  {
    int lh = g.getFont().getHeight();
    String[] lines = ImageUtil.wrapText(text, g.getFont(), w - 4);
    int top = y + (h - lh) / 2;
    if (lines.length > 1) 
    {
      top = y + 2;
    }
    int over = lines.length * lh + 4 - h;
    if (over > 0) 
    {
      if (key != scrollKey) 
      {
        scrollKey = key;
        textScroll = -1;
      }
      textScroll++;
      top -= Math.min(over, Math.max(0, textScroll - 20) / 2);
      if (textScroll > over * 2 + 60) 
      {
        textScroll = -1;
      }
    }
    g.setClip(x, y, w, h);
    int tx = (align & 1) != 0 ? x + w / 2 : x + 2;
    for (int i = 0; i < lines.length; i++) 
    {
      ImageUtil.drawOutlinedString(g, lines[i], tx, top + i * lh, (align & 1) != 0 ? 17 : 20, color, outline);
    }
    g.setClip(0, 0, 320, 240);
  }

  public static void drawCursor(Graphics g, int screen, int element, short[] offset) 
  {
    short[] layout = layouts[screen][element];
    int x = layout[0] - offsetX;
    int y = layout[1] - offsetY;
    if (offset != null) 
    {
      x += offset[0];
      y += offset[1];
    }
    g.setClip(0, 0, 320, 240);
    g.setColor(0xC06020);
    g.fillRect(x, y, layout[2], layout[3]);
    g.setColor(0xFFD700);
    g.drawRect(x, y, layout[2] - 1, layout[3] - 1);
  }

  public static int getAlign(int screen, int element) 
  {
    return layouts[screen][element][11];
  }

  // the entry whose text scrolls from its start
  public static void selectEntry(int index) 
  {
    scrollKey = index;
    textScroll = -1;
  }

  public static void setImageOverride(int screen, int element, short image) 
  {
    setOverride(screen, element, 0, image);
  }

  public static short getActiveImage(int screen, int element) 
  {
    return layouts[screen][element][8];
  }

  public static void setColorOverride(int screen, int element, short color) 
  {
    setOverride(screen, element, 1, color);
  }

  public static short getActiveColor(int screen, int element) 
  {
    return layouts[screen][element][5];
  }
}
