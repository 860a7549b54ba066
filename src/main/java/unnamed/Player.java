package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The player: actor 0 of every map (class 0, shell 0). stats: 0 hp, 1 max hp, 2 mp, 3 max mp, 4 attack,
 * 5 defence, 6 free points, 14 money, 15 exp of the next level, 19 level, 20..24 equipped codes (-1 none),
 * 35 exp, 41..44 points spent. The bag: items and equipment keyed by String.valueOf(code), code =
 * kind<<12|id; skills, whose props[4] is 1 once learned.
 * Fights: fire swings at what is in front (action 2 of his set, played once), unless an NPC in front takes
 * the press first to talk (NpcActor: actors think in the order of the list in play, where he is the last); the
 * digit keys 1, 2, 3 use the learned skill of that place for its MP (Item: stats[2] MP, stats[4] more attack
 * on all around, but 雷霆击's, the second, on those in front; stats[0] HP healed); a tap on an enemy walks to
 * it and swings once it is in reach, unless an arrow key takes over the walk.
 */
public class Player extends Actor
{
  public Hashtable items = new Hashtable();
  public Hashtable equipment = new Hashtable();
  public Item[] skills = new Item[0];

  private static final int SPEED = 4 << 8;
  private static final int[] STEP_X = {0, 0, -SPEED, SPEED};
  private static final int[] STEP_Y = {-SPEED, SPEED, 0, 0};
  // the point of the map the player walks to after a tap
  private int pointX;
  private int pointY;
  private boolean pointing;
  // the enemy tapped, swung at once in reach
  private Actor target;

  // the stats of level 1 and an empty bag
  public void initNewGame() 
  {
    for (int i = 0; i < stats.length; i++) 
    {
      stats[i] = 0;
    }
    stats[0] = stats[1] = 100;
    stats[2] = stats[3] = 50;
    stats[4] = 10;
    stats[5] = 5;
    stats[6] = 5;
    stats[14] = 100;
    stats[15] = 100;
    stats[19] = 1;
    for (int i = 20; i <= 24; i++) 
    {
      stats[i] = -1;
    }
    items.clear();
    equipment.clear();
    // the skills to learn, none learned; a sword and a robe worn, a few potions and a town-return scroll
    Vector learnable = new Vector();
    for (Item skill; (skill = Item.create((short) 2, (short) learnable.size())) != null; ) 
    {
      learnable.addElement(skill);
    }
    skills = new Item[learnable.size()];
    learnable.copyInto(skills);
    addEquipment(Item.create((short) 0, (short) 0));
    equip(0);
    addEquipment(Item.create((short) 0, (short) 4));
    equip(4);
    for (int i = 0; i < 3; i++) 
    {
      addItem(Item.create((short) 1, (short) 4));
    }
    addItem(Item.create((short) 1, (short) 6));
    addItem(Item.create((short) 1, (short) 19));
  }

  // the save (SaveStore): map, x, y, direction, stats, items {code, count}, equipment {code, count, level},
  // whether each skill is learned, Quest.switches and Quest.variables
  public byte[] saveState() throws IOException 
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(GameCanvas.currentMapId);
    out.writeShort(posX >> 8);
    out.writeShort(posY >> 8);
    out.writeByte(direction);
    writeShorts(out, stats);
    Hashtable[] bags = {items, equipment};
    for (int b = 0; b < 2; b++) 
    {
      out.writeShort(bags[b].size());
      for (Enumeration keys = bags[b].keys(); keys.hasMoreElements();) 
      {
        String key = (String) keys.nextElement();
        Item item = (Item) bags[b].get(key);
        out.writeShort(Integer.parseInt(key));
        out.writeShort(item.props[2]);
        if (b == 1) 
        {
          out.writeShort(item.props[4]);
        }
      }
    }
    out.writeShort(skills.length);
    for (int i = 0; i < skills.length; i++) 
    {
      out.writeByte(skills[i].props[4]);
    }
    writeShorts(out, Quest.switches);
    writeShorts(out, Quest.variables);
    return bytes.toByteArray();
  }

  private static void writeShorts(DataOutputStream out, short[] values) throws IOException 
  {
    out.writeShort(values.length);
    for (int i = 0; i < values.length; i++) 
    {
      out.writeShort(values[i]);
    }
  }

  // the skills of a new game, with the rest as saved
  public void loadState(byte[] data) 
  {
    initNewGame();
    items.clear();
    equipment.clear();
    try 
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      in.readShort();
      setPosition(in.readShort(), in.readShort());
      setDirection(in.readByte());
      stats = GameData.readShorts(in);
      Hashtable[] bags = {items, equipment};
      for (int b = 0; b < 2; b++) 
      {
        for (int n = in.readShort(); n > 0; n--) 
        {
          int code = in.readShort();
          Item item = Item.create((short) (code >> 12), (short) (code & 0xfff));
          item.props[2] = in.readShort();
          if (b == 1) 
          {
            for (int l = in.readShort() - item.props[4]; l > 0; l--) 
            {
              item.upgrade();
            }
          }
          bags[b].put(String.valueOf(code), item);
        }
      }
      for (int i = 0, n = in.readShort(); i < n; i++) 
      {
        skills[i].props[4] = in.readByte();
      }
      Quest.switches = GameData.readShorts(in);
      Quest.variables = GameData.readShorts(in);
    } catch (IOException e) 
    {
      e.printStackTrace();
    }
  }

  public void setPosition(int x, int y) 
  {
    posX = x << 8;
    posY = y << 8;
  }

  // the map's entry point (an actor of class 1) of that index, or -1
  public int findEntryPoint(int index) 
  {
    for (int i = 0; i < GameData.actorCount; i++) 
    {
      if (GameData.actorClassIds[GameCanvas.readActorType(i)] == 1 && GameData.actorData[GameData.actorOffsets[i] + 4] == index) 
      {
        return i;
      }
    }
    return -1;
  }

  // stands on the entry point, facing its way
  public void placeAt(int point) 
  {
    if (point < 0) 
    {
      return;
    }
    int at = GameData.actorOffsets[point];
    setPosition(GameData.actorData[at + 8], GameData.actorData[at + 9]);
    setDirection(GameData.actorData[at + 3]);
  }

  // a tap in play: talk to the NPC tapped (NpcActor), or walk to that point of the map
  public void onPointer(int x, int y) 
  {
    if (GameCanvas.scene == 4) 
    {
      pointX = Camera.x + x;
      pointY = Camera.y + y;
      pointing = !NpcActor.tapped(pointX, pointY);
      target = enemyAt(pointX, pointY);
    }
  }

  public void spawn() 
  {
    super.spawn();
    setAction(0, -1, true);
  }

  // walks while an arrow key is held (the first of up, down, left, right), or toward a tapped point
  public void think() 
  {
    vx = 0;
    vy = 0;
    if (GameCanvas.scene != 4) 
    {
      pointing = false;
      setAction(0, -1, false);
      return;
    }
    if (action == 2 || fight()) 
    {
      return;
    }
    int keys = InputState.keyState & 15;
    int d = direction;
    if (keys != 0) 
    {
      pointing = false;
      target = null;
      for (d = 0; (keys & 1 << d) == 0; d++) 
      {
      }
      vx = STEP_X[d];
      vy = STEP_Y[d];
    }
    else if (pointing) 
    {
      int dx = pointX - (posX >> 8);
      int dy = pointY - (posY >> 8);
      vx = Math.max(-SPEED, Math.min(SPEED, dx << 8));
      vy = Math.max(-SPEED, Math.min(SPEED, dy << 8));
      pointing = dx != 0 || dy != 0;
      if (pointing) 
      {
        d = headingTo(dx, dy);
      }
    }
    if (d != direction) 
    {
      setDirection(d);
    }
    setAction(vx != 0 || vy != 0 ? 1 : 0, -1, false);
  }

  // a walk to a tapped point ends where the way is blocked
  public void move() 
  {
    int x = posX;
    int y = posY;
    super.move();
    if (x == posX && y == posY && (vx != 0 || vy != 0)) 
    {
      pointing = false;
    }
  }

  // the stats of the next level: HP and MP full, 3 free points, 100 experience more for each level
  public void levelUp(int level) 
  {
    stats[19] = (short) level;
    stats[0] = stats[1] += 20;
    stats[2] = stats[3] += 10;
    stats[4] += 2;
    stats[5] += 1;
    stats[6] += 3;
    stats[15] = (short) (100 * level);
  }

  // experience (the double of purchase 4 once made): a level each time stats[35] reaches stats[15], the
  // rest carried over; at the highest level (ShopMenu's cap unless purchase 2 was made, 99) it stops at stats[15]
  public void addExp(int exp) 
  {
    int e = stats[35] + (ShopMenu.unlocked[4] ? exp * ShopMenu.iExp[4] : exp);
    int top = ShopMenu.unlocked[2] ? 99 : Math.min(99, ShopMenu.islevel[2]);
    while (e >= stats[15] && stats[19] < top) 
    {
      e -= stats[15];
      levelUp(stats[19] + 1);
    }
    stats[35] = (short) Math.min(e, stats[15]);
  }

  // a blow: the attack less the defence, at least 1
  public static int damage(int attack, int defence) 
  {
    return Math.max(1, attack - defence);
  }

  // a blow of an enemy; at 0 HP the death screen
  public void hurt(int attack) 
  {
    stats[0] = (short) Math.max(0, stats[0] - damage(attack, stats[5]));
    if (stats[0] == 0) 
    {
      GameCanvas.setScene(23);
    }
  }

  // fire, a skill's key, or the tapped enemy in reach: a swing; true when he swings
  private boolean fight() 
  {
    int key = GameCanvas.lastKeyRaw - '1';
    Item skill = key >= 0 && key < skills.length ? skills[key] : null;
    if (target != null && (target.stats[0] <= 0 || !target.hasFlags(0x80000000))) 
    {
      target = null;
    }
    int d = target == null ? direction : headingTo((target.posX - posX) >> 8, (target.posY - posY) >> 8);
    if (target != null && reaches(target, d, false)) 
    {
      setDirection(d);
      target = null;
      pointing = false;
      strike(stats[4], false);
    }
    else if (InputState.isPressed(16384)) 
    {
      strike(stats[4], false);
    }
    else if (skill != null && skill.props[4] != 0 && stats[2] >= skill.stats[2]) 
    {
      GameCanvas.lastKeyRaw = 0;
      stats[2] -= skill.stats[2];
      stats[0] = (short) Math.min(stats[1], stats[0] + skill.stats[0]);
      strike(skill.stats[4] > 0 ? stats[4] + skill.stats[4] : 0, key != 1);
    }
    else 
    {
      return false;
    }
    return true;
  }

  // the swing (of no attack: a heal): every enemy in reach is hurt, a shut chest in front opens; a skill
  // (around: all but 雷霆击) reaches all around
  private void strike(int attack, boolean around) 
  {
    setAction(2, 0, true);
    for (int n = GameCanvas.activeHead; n >= 0; n = GameCanvas.nextActor[n]) 
    {
      Actor a = GameCanvas.actorShells[n];
      if (a instanceof EnemyActor && attack > 0 && reaches(a, direction, around)) 
      {
        ((EnemyActor) a).hurt(attack);
      }
      else if (a instanceof PickupActor && reaches(a, direction, false)) 
      {
        ((PickupActor) a).open();
      }
    }
  }

  // the actor is in front (facing d) within 36 pixels and 20 to the side, or (around) within 40 every way
  private boolean reaches(Actor a, int d, boolean around) 
  {
    int dx = (a.posX - posX) >> 8;
    int dy = (a.posY - posY) >> 8;
    return around ? Math.abs(dx) <= 40 && Math.abs(dy) <= 40 : inFront(a, d, 0, 36, 20);
  }

  // the living enemy whose figure (32x40 above its feet) holds the point of the map
  private static Actor enemyAt(int x, int y) 
  {
    for (int n = GameCanvas.activeHead; n >= 0; n = GameCanvas.nextActor[n]) 
    {
      Actor a = GameCanvas.actorShells[n];
      if (a instanceof EnemyActor && a.stats[0] > 0 && a.holds(x, y)) 
      {
        return a;
      }
    }
    return null;
  }

  // money stays within 0..30000
  public void addMoney(int amount) 
  {
    stats[14] = (short) Math.max(0, Math.min(30000, stats[14] + amount));
  }

  public void addItem(Item item) 
  {
    put(items, item);
  }

  public void addEquipment(Item item) 
  {
    put(equipment, item);
  }

  // one more of the item in the bag: a count on the piece kept there
  private static void put(Hashtable bag, Item item) 
  {
    Item kept = (Item) bag.get(String.valueOf(item.getId()));
    if (kept != null) 
    {
      kept.props[2]++;
    }
    else 
    {
      item.props[2] = 1;
      bag.put(String.valueOf(item.getId()), item);
    }
  }

  public Item getEquipment(int id) 
  {
    return (Item) equipment.get(String.valueOf(id));
  }

  // wears the piece in its type's slot (stat 20 + type), its stats taking the place of the old one's
  public boolean equip(int id) 
  {
    Item item = getEquipment(id);
    if (item.getLevel() > stats[19]) 
    {
      return false;
    }
    int slot = 20 + item.getType();
    if (stats[slot] >= 0) 
    {
      addStats(getEquipment(stats[slot]).stats, -1);
    }
    addStats(item.stats, 1);
    stats[slot] = (short) id;
    stats[0] = (short) Math.min(stats[0], stats[1]);
    stats[2] = (short) Math.min(stats[2], stats[3]);
    return true;
  }

  private void addStats(short[] bonus, int sign) 
  {
    for (int i = 0; i < bonus.length; i++) 
    {
      stats[i] += sign * bonus[i];
    }
  }

  // a consumable restores HP and MP and is used up; true when it was used
  public boolean useItem(Item item) 
  {
    if (item.getType() != 0) 
    {
      return false;
    }
    stats[0] = (short) Math.min(stats[1], stats[0] + item.stats[0]);
    stats[2] = (short) Math.min(stats[3], stats[2] + item.stats[2]);
    removeItem(item.getId(), 1);
    return true;
  }

  public void removeItem(int code, int count) 
  {
    take(items, code, count);
  }

  public void removeEquipment(int id, int count) 
  {
    take(equipment, id, count);
  }

  private static void take(Hashtable bag, int code, int count) 
  {
    Item kept = (Item) bag.get(String.valueOf(code));
    kept.props[2] -= count;
    if (kept.props[2] <= 0) 
    {
      bag.remove(String.valueOf(code));
    }
  }

  // how many of the ore (bag item id) the bag holds
  public int countItem(int id) 
  {
    Item kept = (Item) items.get(String.valueOf(0x1000 | id));
    return kept == null ? 0 : kept.props[2];
  }

  // the weapons in the bag that forge to a higher level, by code; null when there is none
  public Item[] getForgeableWeapons() 
  {
    Vector list = new Vector();
    Enumeration e = equipment.elements();
    while (e.hasMoreElements()) 
    {
      Item item = (Item) e.nextElement();
      if (item.getType() == 0 && item.props[5] > 0) 
      {
        int i = 0;
        while (i < list.size() && ((Item) list.elementAt(i)).getId() < item.getId()) 
        {
          i++;
        }
        list.insertElementAt(item, i);
      }
    }
    if (list.size() == 0) 
    {
      return null;
    }
    Item[] weapons = new Item[list.size()];
    list.copyInto(weapons);
    return weapons;
  }
}
