package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The boxes drawn over the world (a dialog's, a choice's). A panel is {x, y, w, h, style, colour, speed,
 * step, closing}: it opens from its middle in speed frames, and hidePanel closes it the same way;
 * panelsReady is true while no panel is opening or closing. Mode 0 (a cut-scene) draws black bands at
 * the top and bottom; mode 3 none.
 */
public class UiPanels
{
  public static int currentTick;
  public static boolean panelsReady = true;
  public static int panelColor = 0x202850;
  public static int[] dialogPanel;
  public static int[] choicePanel;
  public static boolean slowScenes;
  public static int offsetX;
  public static int offsetY;
  private static int ticks;
  private static Vector panels = new Vector();
  private static int mode = 3;

  public static void init() 
  {
    reset();
    mode = 3;
  }

  public static void reset() 
  {
    panels.removeAllElements();
    panelsReady = true;
  }

  public static void update() 
  {
    panelsReady = true;
    for (int i = panels.size() - 1; i >= 0; i--) 
    {
      int[] p = (int[]) panels.elementAt(i);
      if (p[8] != 0) 
      {
        p[7]--;
        panelsReady = false;
        if (p[7] <= 0) 
        {
          panels.removeElementAt(i);
        }
      }
      else if (p[7] < p[6]) 
      {
        p[7]++;
        panelsReady = false;
      }
    }
  }

  public static int tick() 
  {
    return ++ticks;
  }

  public static void drawPanels(Graphics g) 
  {
    for (int i = 0; i < panels.size(); i++) 
    {
      int[] p = (int[]) panels.elementAt(i);
      int w = p[2] * p[7] / p[6];
      int h = p[3] * p[7] / p[6];
      int x = p[0] + (p[2] - w) / 2 + offsetX;
      int y = p[1] + (p[3] - h) / 2 + offsetY;
      ImageUtil.fillAlphaRect(g, x, y, w, h, 0xC0000000 | p[5]);
      drawFrame(g, x, y, w, h);
    }
  }

  public static void drawOverlay(Graphics g) 
  {
    if (mode == 0) 
    {
      g.setColor(0);
      g.fillRect(0, 0, 320, 20);
      g.fillRect(0, 220, 320, 20);
    }
  }

  public static int[] createPanel(int x, int y, int w, int h, int style, int color, int speed) 
  {
    int[] p = {x, y, w, h, style, color, speed, 0, 0};
    panels.addElement(p);
    panelsReady = false;
    return p;
  }

  public static void closePanel(int[] panel) 
  {
    panels.removeElement(panel);
  }

  public static void hidePanel(int[] panel) 
  {
    if (panel != null) 
    {
      panel[8] = 1;
    }
  }

  public static void setMode(int m) 
  {
    mode = m;
  }

  public static void drawFrame(Graphics g, int x, int y, int w, int h) 
  {
    if (w > 1 && h > 1) 
    {
      g.setColor(0xffffff);
      g.drawRect(x, y, w - 1, h - 1);
    }
  }
}
