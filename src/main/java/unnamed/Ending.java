package unnamed;

import javax.microedition.lcdui.Graphics;

// TODO(issue 4)
public class Ending
{
  public static void enter() 
  {
  }

  public static void exit() 
  {
  }

  public static void update() 
  {
  }

  public static void paint(Graphics g) 
  {
  }
}
