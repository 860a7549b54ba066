/*
 * Starts the game: the constructor publishes the MIDlet in instance, and startApp shows the one
 * GameCanvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class CMIDlet extends MIDlet
{
  public static CMIDlet instance;
  public static GameCanvas gameCanvas;

  public CMIDlet() 
  {
    instance = this;
  }

  protected void startApp() 
  {
    // startApp runs again after each pause, so the canvas is made only once and then kept.
    if (gameCanvas == null) 
    {
      gameCanvas = new GameCanvas();
    }
    Display.getDisplay(this).setCurrent(gameCanvas);
  }

  protected void pauseApp() 
  {
  }

  public void destroyApp(boolean unconditional) 
  {
    notifyDestroyed();
  }
}
