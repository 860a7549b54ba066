package unnamed;

// TODO(issue 6)
public class Item
{
  public short[] stats = new short[46];
  public short[] props = new short[8];

  public static Item create(short kind, short id) 
  {
    return new Item();
  }

  public String getName() 
  {
    return "";
  }

  public String getDescription() 
  {
    return "";
  }

  public String getNote() 
  {
    return "";
  }

  public int getPrice() 
  {
    return 0;
  }

  public int getIconId() 
  {
    return 0;
  }

  public int getLevel() 
  {
    return 0;
  }

  public int getType() 
  {
    return 0;
  }

  public int getId() 
  {
    return 0;
  }

  public int getAttribute(int index) 
  {
    return 0;
  }

  public short[] getStatBonuses() 
  {
    return stats;
  }

  public short[] upgrade() 
  {
    return new short[46];
  }

  public short[] downgrade() 
  {
    return new short[46];
  }

  public int getMaterialId() 
  {
    return props[1];
  }

  public int getMaterialCost(int level) 
  {
    return 0;
  }

  public static int getSuccessRate(int level) 
  {
    return 1000;
  }

  public static Item[] getShopItems(byte mode, byte tab) 
  {
    return new Item[0];
  }

  public static int getPriceRate(byte mode) 
  {
    return 100;
  }
}
