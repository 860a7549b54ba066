package unnamed;

/**
 * A person or thing of the map that runs a script (Quest): property 4 is the script's number (-1 none);
 * property 5 says what starts it: 0 the player facing it and pressing fire, or a tap in play on its figure
 * (Player.onPointer); 1 the player stepping on it (a door).
 */
public class NpcActor extends Actor
{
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
      start = InputState.isPressed(16384) && p.inFront(this, p.direction, 1, 40, 16);
    }
    if (start) 
    {
      InputState.clear();
      Quest.start(getProperty(4));
    }
  }

  // a tap in play on that point of the map starts the script of the one whose figure holds it; true if one did
  public static boolean tapped(int x, int y) 
  {
    for (int n = GameCanvas.activeHead; n >= 0; n = GameCanvas.nextActor[n]) 
    {
      Actor a = GameCanvas.actorShells[n];
      if (a instanceof NpcActor && a.getProperty(4) >= 0 && a.getProperty(5) != 1 && a.holds(x, y)) 
      {
        Quest.start(a.getProperty(4));
        return true;
      }
    }
    return false;
  }
}
