package unnamed;

/**
 * A thing to take, walking onto it (class 7), or a chest, opened by a swing of the player (class 9). Its
 * entry of the table: property 4 the bag item's code (kind&lt;&lt;12|id; -1: money), 5 how many (or how much
 * money), 6 the quest switch (Quest.switches) that it sets when taken: a thing taken is not made again and a
 * chest emptied is made open, on every load of the map and after continue (the save holds the switches). A
 * chest is drawn shut with its animation (property 7) and open with the next sequence of its set.
 */
public class PickupActor extends Actor
{
  public boolean init(int slot, int id, boolean force) 
  {
    if (!super.init(slot, id, force)) 
    {
      return false;
    }
    boolean taken = Quest.switches[getProperty(6)] != 0;
    if (taken && GameData.actorClassIds[type] == 9) 
    {
      animationId++;
    }
    else if (taken) 
    {
      setActorProperty(id, (short) 2, state | 2);
      return false;
    }
    return true;
  }

  // the player's feet on a thing: taken, it leaves play
  public void think() 
  {
    Player p = GameCanvas.player;
    if (GameData.actorClassIds[type] == 7 && Math.abs(p.posX - posX) < 12 << 8 && Math.abs(p.posY - posY) < 12 << 8) 
    {
      take();
      setActorProperty(actorId, (short) 2, state | 2);
      GameCanvas.deactivateActor(GameCanvas.actorSlots[actorId]);
    }
  }

  // a swing at a shut chest opens it
  public void open() 
  {
    if (GameData.actorClassIds[type] == 9 && Quest.switches[getProperty(6)] == 0) 
    {
      take();
      setAnimationId(animationId + 1);
    }
  }

  // its item or money into the bag, and its switch set
  private void take() 
  {
    Quest.switches[getProperty(6)] = 1;
    int code = getProperty(4);
    for (int i = 0; code >= 0 && i < getProperty(5); i++) 
    {
      GameCanvas.player.addItem(Item.create((short) (code >> 12), (short) (code & 0xfff)));
    }
    if (code < 0) 
    {
      GameCanvas.player.addMoney(getProperty(5));
    }
  }
}
