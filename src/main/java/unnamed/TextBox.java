package unnamed;

import javax.microedition.lcdui.Graphics;

/** Text wrapped into a box, with '&amp;' as a line break. */
public class TextBox
{
  // the lines from line start on, in the box's clip; anchor 17 centres them
  public static void drawWrapped(Graphics g, String text, int start, int x, int y, int w, int h, 
      int anchor, int color, int outline) 
  {
    String[] lines = ImageUtil.wrapText(text.replace('&', '\n'), g.getFont(), w);
    int lh = g.getFont().getHeight();
    int tx = (anchor & 1) != 0 ? x + w / 2 : x;
    g.setClip(x, y, w, h);
    for (int i = start; i < lines.length; i++) 
    {
      ImageUtil.drawOutlinedString(g, lines[i], tx, y + (i - start) * lh, (anchor & 1) != 0 ? 17 : 20, color, 
          outline);
    }
    g.setClip(0, 0, 320, 240);
  }
}
