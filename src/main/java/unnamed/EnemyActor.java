package unnamed;

/**
 * A monster of the map (classes 3, 5, 19, 58, 99). Its entry of the table holds its stats: property 4 HP,
 * 5 attack, 6 defence, 14 the experience and 15 the money it gives, 16 the bag item it may drop (code, -1
 * none), 17 the drop's chance in per cent. Its set's actions: 0 standing, 1 walking, 2 striking and 3 dying
 * (both played once). Once it sees the player (80 pixels either way) it comes at him, 2 pixels a frame,
 * until he is within 24 pixels across and 16 up or down, and strikes there, a blow every 15 frames; at 0 HP
 * it dies, and after its dying it leaves play, gone until the camera has left its place (the table's flag
 * 0x40). Its bounds (properties 10..13) go with it while in play, and back to its start when it leaves.
 * Purchase 5 (ShopMenu) multiplies its money by ShopMenu.imoney[5].
 */
public class EnemyActor extends Actor
{
  // frames before it may strike again
  private int rest;

  public void spawn() 
  {
    super.spawn();
    stats[0] = stats[1] = getProperty(4);
    stats[4] = getProperty(5);
    stats[5] = getProperty(6);
    setAction(0, -1, true);
  }

  public void move() 
  {
    int x = posX >> 8;
    int y = posY >> 8;
    super.move();
    shift((posX >> 8) - x, (posY >> 8) - y);
  }

  public boolean deactivate() 
  {
    shift(getProperty(8) - (posX >> 8), getProperty(9) - (posY >> 8));
    return super.deactivate();
  }

  // moves its bounds and the map cells they cover (GameCanvas.actorMasks), by which it is kept in play
  private void shift(int dx, int dy) 
  {
    for (int p = 10; p < 14; p++) 
    {
      setActorProperty(actorId, (short) p, getProperty(p) + (p % 2 == 0 ? dx : dy));
    }
    GameCanvas.actorMasks[actorId] = GameCanvas.computeVisibleMask(GameCanvas.readActorBounds(actorId, tempBounds));
  }

  public void think() 
  {
    vx = 0;
    vy = 0;
    if (stats[0] <= 0) 
    {
      if (sprite == null || sprite.hasFlag(4)) 
      {
        setActorProperty(actorId, (short) 2, getProperty(2) | 2);
        GameCanvas.deactivateActor(GameCanvas.actorSlots[actorId]);
      }
      return;
    }
    if (rest > 0) 
    {
      rest--;
    }
    if (action == 2) 
    {
      return;
    }
    Player p = GameCanvas.player;
    int dx = (p.posX - posX) >> 8;
    int dy = (p.posY - posY) >> 8;
    if (GameCanvas.scene != 4 || Math.abs(dx) > 80 || Math.abs(dy) > 80) 
    {
      setAction(0, -1, false);
      return;
    }
    int d = headingTo(dx, dy);
    if (d != direction) 
    {
      setDirection(d);
    }
    if (Math.abs(dx) > 24 || Math.abs(dy) > 16) 
    {
      vx = Math.max(-512, Math.min(512, dx << 8));
      vy = Math.max(-512, Math.min(512, dy << 8));
      setAction(1, -1, false);
    }
    else if (rest == 0) 
    {
      rest = 15;
      setAction(2, 0, true);
      p.hurt(stats[4]);
    }
    else 
    {
      setAction(0, -1, false);
    }
  }

  // a blow of that attack; at 0 HP it dies, and the player gains its experience, money and maybe its drop
  public void hurt(int attack) 
  {
    if (stats[0] <= 0) 
    {
      return;
    }
    stats[0] = (short) Math.max(0, stats[0] - Player.damage(attack, stats[5]));
    if (stats[0] > 0) 
    {
      return;
    }
    setAction(3, -1, true);
    Player p = GameCanvas.player;
    p.addExp(getProperty(14));
    p.addMoney(ShopMenu.unlocked[5] ? getProperty(15) * ShopMenu.imoney[5] : getProperty(15));
    int drop = getProperty(16);
    if (drop >= 0 && Dialog.randomInt(1, 100) <= getProperty(17)) 
    {
      p.addItem(Item.create((short) (drop >> 12), (short) (drop & 0xfff)));
    }
  }
}
