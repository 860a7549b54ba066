package unnamed;

import javax.microedition.lcdui.Graphics;

// TODO(issue 3, 4): the boxes drawn over the world (dialog, choice)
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

  public static void init() 
  {
  }

  public static void reset() 
  {
  }

  public static void update() 
  {
  }

  public static int tick() 
  {
    return ++ticks;
  }

  public static void drawPanels(Graphics g) 
  {
  }

  public static void drawOverlay(Graphics g) 
  {
  }

  public static int[] createPanel(int x, int y, int w, int h, int style, int color, int speed) 
  {
    return new int[]{x, y, w, h, style, color, speed};
  }

  public static void closePanel(int[] panel) 
  {
  }

  public static void hidePanel(int[] panel) 
  {
  }

  public static void setMode(int mode) 
  {
  }

  public static void drawFrame(Graphics g, int x, int y, int w, int h) 
  {
  }
}
