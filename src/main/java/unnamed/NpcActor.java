package unnamed;

/**
 * A person or thing of the map that runs a script (Quest): property 4 is the script's number (-1 none);
 * property 5 says what starts it: 0 the player facing it and pressing fire, or a tap on its figure; 1 the
 * player stepping on it (a door).
 */
public class NpcActor extends Actor
{
  private static int tapX = -1;
  private static int tapY = -1;
  private static int tapTick;

  public void think() 
  {
    if (GameCanvas.scene != 4 || getProperty(4) < 0) 
    {
      return;
    }
    Player p = GameCanvas.player;
    int dx = (posX - p.posX) >> 8;
    int dy = (posY - p.posY) >> 8;
    boolean start;
    if (getProperty(5) == 1) 
    {
      start = Math.abs(dx) < 12 && Math.abs(dy) < 12;
    }
    else 
    {
      int ahead = p.direction == 0 ? -dy : p.direction == 1 ? dy : p.direction == 2 ? -dx : dx;
      int side = p.direction < 2 ? dx : dy;
      start = InputState.isPressed(16384) && ahead > 0 && ahead <= 40 && Math.abs(side) <= 16 || tapped();
    }
    if (start) 
    {
      InputState.clear();
      Quest.start(getProperty(4));
    }
  }

  // a touch of the screen, new in this frame, on its figure (32x40 above its feet)
  private boolean tapped() 
  {
    if (GameCanvas.pointerX != tapX || GameCanvas.pointerY != tapY) 
    {
      tapX = GameCanvas.pointerX;
      tapY = GameCanvas.pointerY;
      tapTick = UiPanels.currentTick;
    }
    int x = Camera.x + tapX - (posX >> 8);
    int y = Camera.y + tapY - (posY >> 8);
    return tapTick == UiPanels.currentTick && Math.abs(x) <= 16 && y <= 0 && y >= -40;
  }
}
