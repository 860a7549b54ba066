package unnamed;

import java.util.Hashtable;

// TODO(issue 3, 5, 6)
public class Player extends Actor
{
  public Hashtable items = new Hashtable();
  public Hashtable equipment = new Hashtable();
  public Item[] skills = new Item[0];

  public void initNewGame() 
  {
  }

  public void loadState(byte[] data) 
  {
  }

  public void setPosition(int x, int y) 
  {
  }

  public int findEntryPoint(int index) 
  {
    return -1;
  }

  public void placeAt(int point) 
  {
  }

  public void onPointer(int x, int y) 
  {
  }

  public void levelUp(int level) 
  {
  }

  public void addMoney(int amount) 
  {
  }

  public void addItem(Item item) 
  {
  }

  public void addEquipment(Item item) 
  {
  }

  public Item getEquipment(int id) 
  {
    return (Item) equipment.get(String.valueOf(id));
  }

  public boolean equip(int id) 
  {
    return false;
  }

  public boolean useItem(Item item) 
  {
    return false;
  }

  public void removeItem(int code, int count) 
  {
  }

  public void removeEquipment(int id, int count) 
  {
  }

  public int countItem(int id) 
  {
    return 0;
  }

  public Item[] getForgeableWeapons() 
  {
    return null;
  }
}
