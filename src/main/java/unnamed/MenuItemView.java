package unnamed;

import javax.microedition.lcdui.Graphics;

// TODO(issue 6): the layouts of the menu screens 0..12
public class MenuItemView
{
  public static short[][][] layouts = new short[13][0][];
  public static int offsetX;
  public static int offsetY;
  public static int textScroll;

  public static short[] getBounds(int screen, int element) 
  {
    return new short[4];
  }

  public static void drawElement(Graphics g, int screen, int element) 
  {
  }

  public static void drawText(Graphics g, String text, int screen, int element, int align, int color, 
      int outline, int key) 
  {
  }

  public static void drawTextInRect(Graphics g, String text, Rect rect, int color, int outline, int key) 
  {
  }

  public static void drawCursor(Graphics g, int screen, int element, short[] offset) 
  {
  }

  public static int getAlign(int screen, int element) 
  {
    return 0;
  }

  public static void selectEntry(int index) 
  {
  }

  public static void setImageOverride(int screen, int element, short image) 
  {
  }

  public static short getActiveImage(int screen, int element) 
  {
    return -1;
  }

  public static void setColorOverride(int screen, int element, short color) 
  {
  }

  public static short getActiveColor(int screen, int element) 
  {
    return -1;
  }
}
