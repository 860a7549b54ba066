package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The ending (scene 25): the last script's text (text, a dialog text of the map) rises from the bottom of a
 * black screen; once it stands in the middle, any key goes back to the title and the map is unloaded.
 */
public class Ending
{
  public static String text;
  private static String[] lines;
  private static int timer;

  public static void enter() 
  {
    lines = ImageUtil.wrapText(text, Fonts.normalFont, 300);
    timer = 0;
    AudioManager.play(0, -1);
  }

  public static void exit() 
  {
    lines = null;
  }

  public static void update() 
  {
    if (top() > 120 - lines.length * 10) 
    {
      timer++;
    }
    else if (InputState.anyKeyPressed()) 
    {
      GameCanvas.unloadScene(true);
      GameCanvas.setScene(2);
    }
  }

  private static int top() 
  {
    return 240 - timer * 2;
  }

  public static void paint(Graphics g) 
  {
    GameCanvas.fillScreen(g, 0);
    ImageUtil.drawLines(lines, 160, top(), 16764023, -1, 17);
    if (top() <= 120 - lines.length * 10) 
    {
      GameCanvas.drawSoftKeys(g, null, "\u6309\u4efb\u610f\u952e\u8fd4\u56de", 16777215, -1);
    }
  }
}
