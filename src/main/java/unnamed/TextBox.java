package unnamed;

import javax.microedition.lcdui.Graphics;

// TODO(issue 6)
public class TextBox
{
  public static void drawWrapped(Graphics g, String text, int start, int x, int y, int w, int h, 
      int anchor, int color, int outline) 
  {
  }
}
