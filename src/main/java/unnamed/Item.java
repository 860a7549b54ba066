package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * An item: a piece of equipment (kind 0), a bag item (kind 1) or a learnable skill (kind 2). Its code is
 * kind &lt;&lt; 12 | id (getId). stats[] adds to the player's stats of the same index while a piece is worn (1 max HP,
 * 3 max MP, 4 attack, 5 defence); a consumable restores stats[0] HP and stats[2] MP; a skill costs stats[2] MP
 * and strikes with stats[4] more attack (stats[0]: HP it heals). props: 1 forge material (ore id), 2 count in the
 * bag, 3 attack a forge level adds, 4 forge level (a skill: 1 once learned), 5 highest forge level.
 * Types: equipment 0 weapon, 1 armour, 4 ornament (worn at player stat 20 + type); bag items 0 consumable,
 * 1 SMS bundle, 4 ore. A forged piece is rebuilt by create() and upgrade() once a level.
 *
 * The table is /bin/item.bin: int n, then n items, each: short code, byte type, byte shops (bit 0 the merchant,
 * bit 1 the SMS shop), short required level, int price, short icon (frame of the hero animation), UTF name,
 * UTF description, UTF note, byte k and k stats (byte index, short value), byte m and m props (byte index,
 * short value).
 */
public class Item
{
  public short[] stats = new short[46];
  public short[] props = new short[8];
  private int code;
  private int type;
  private int shops;
  private int level;
  private int price;
  private int icon;
  private String name;
  private String description;
  private String note;
  private static Item[] table;

  private static void load() 
  {
    if (table != null) 
    {
      return;
    }
    try 
    {
      DataInputStream in = new DataInputStream(Item.class.getResourceAsStream("/bin/item.bin"));
      table = new Item[in.readInt()];
      for (int i = 0; i < table.length; i++) 
      {
        Item t = new Item();
        t.code = in.readShort();
        t.type = in.readByte();
        t.shops = in.readByte();
        t.level = in.readShort();
        t.price = in.readInt();
        t.icon = in.readShort();
        t.name = in.readUTF();
        t.description = in.readUTF();
        t.note = in.readUTF();
        for (int k = in.readByte(); k > 0; k--) 
        {
          t.stats[in.readByte()] = in.readShort();
        }
        for (int m = in.readByte(); m > 0; m--) 
        {
          t.props[in.readByte()] = in.readShort();
        }
        table[i] = t;
      }
      in.close();
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  // a new item of the table, one in count; null if the table has no such item
  public static Item create(short kind, short id) 
  {
    load();
    int c = kind << 12 | id;
    for (int i = 0; i < table.length; i++) 
    {
      if (table[i].code == c) 
      {
        Item t = table[i];
        Item item = new Item();
        item.code = t.code;
        item.type = t.type;
        item.shops = t.shops;
        item.level = t.level;
        item.price = t.price;
        item.icon = t.icon;
        item.name = t.name;
        item.description = t.description;
        item.note = t.note;
        System.arraycopy(t.stats, 0, item.stats, 0, t.stats.length);
        System.arraycopy(t.props, 0, item.props, 0, t.props.length);
        item.props[2] = 1;
        return item;
      }
    }
    return null;
  }

  public String getName() 
  {
    return name;
  }

  public String getDescription() 
  {
    return description;
  }

  public String getNote() 
  {
    return note;
  }

  public int getPrice() 
  {
    return price;
  }

  public int getIconId() 
  {
    return icon;
  }

  public int getLevel() 
  {
    return level;
  }

  public int getType() 
  {
    return type;
  }

  public int getId() 
  {
    return code;
  }

  public int getAttribute(int index) 
  {
    return props[index];
  }

  public short[] getStatBonuses() 
  {
    return stats;
  }

  // one forge level up; returns what it added to the stats
  public short[] upgrade() 
  {
    short[] delta = new short[46];
    delta[4] = props[3];
    stats[4] += props[3];
    props[4]++;
    return delta;
  }

  public short[] downgrade() 
  {
    short[] delta = new short[46];
    delta[4] = (short) -props[3];
    stats[4] -= props[3];
    props[4]--;
    return delta;
  }

  public int getMaterialId() 
  {
    return props[1];
  }

  // ores it takes to forge this piece up to the level
  public int getMaterialCost(int level) 
  {
    return level;
  }

  // per mille: every level after the first is harder by 200, down to 100
  public static int getSuccessRate(int level) 
  {
    return Math.max(100, 1200 - level * 200);
  }

  // tab 0 the equipment, tab 1 the bag items that the shop of the mode (0 merchant, 1 SMS) sells
  public static Item[] getShopItems(byte mode, byte tab) 
  {
    load();
    Vector list = new Vector();
    for (int i = 0; i < table.length; i++) 
    {
      if ((table[i].shops >> mode & 1) != 0 && table[i].code >> 12 == tab) 
      {
        list.addElement(create((short) tab, (short) (table[i].code & 4095)));
      }
    }
    Item[] items = new Item[list.size()];
    list.copyInto(items);
    return items;
  }

  // percent of the price that the shop of the mode asks
  public static int getPriceRate(byte mode) 
  {
    return 100;
  }
}
