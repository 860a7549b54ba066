/*
 * Drives the in-game menu through scripted key presses and taps and checks each screen's effect on
 * the player, starting from a new game in play (scene 4). JUnit runs the tests in name order, and
 * each test depends on the state the previous one left behind. Test a_ stores the player in the
 * shared field p, and most tests end back in play so that the next one can call open. The bag
 * helper writes items straight into the player's maps, so each screen sees known contents without
 * any shopping. z_ comes last because it leaves for the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game menu's screens, in play after a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTestBase {
  /**
   * Set in a_ from GameCanvas.player and reused by every later test, so the tests cannot run on
   * their own or out of order.
   */
  static Player p;

  static int screen() {
    return GameMenu.nextScreen;
  }

  /** From play, screen 0's entry i (0 tasks, 1 equipment, 2 items, 3 forge, 4 system). */
  static void open(int entry) {
    // Every caller must already be back in play, because the right soft key only opens screen 0
    // from there.
    assertEquals(4, GameCanvas.scene);
    press(RIGHT_SOFT);
    // Screen 0's cursor starts on entry 0 each time, so entry DOWN presses reach entry i.
    for (int i = 0; i < entry; i++) press(DOWN);
    press(FIRE);
  }

  static void bag(int code, int count) {
    // The high bits of the code give the item's type and the low 12 bits its index. For example,
    // 0x1004 is type 1, index 4, stored under the key "4100" because 0x1004 is 4100 in decimal.
    Item item = Item.create((short) (code >> 12), (short) (code & 4095));
    item.props[2] = (short) count;
    (code >> 12 == 0 ? p.equipment : p.items).put(String.valueOf(code), item);
  }

  @Test
  public void a_softKeysOpenScreens0And1() {
    toTitleMenu();
    pick(0);
    waitForScene(4, 20000);
    // Captured only after the new game reaches play, since the player object is created by that
    // load.
    p = GameCanvas.player;
    press(RIGHT_SOFT);
    assertEquals(20, GameCanvas.scene);
    assertEquals(0, screen());
    // UP from entry 0 wraps to the last entry, 4, and DOWN wraps back to 0.
    press(UP);
    assertEquals(4, GameMenu.menuIndex);
    press(DOWN);
    assertEquals(0, GameMenu.menuIndex);
    press(FIRE);
    assertEquals(6, screen());
    // The right soft key steps back one level: from screen 6 to screen 0, then out to play.
    press(RIGHT_SOFT);
    assertEquals(0, screen());
    press(RIGHT_SOFT);
    assertEquals(4, GameCanvas.scene);
    // The left soft key is a shortcut from play straight to screen 1, the status screen that b_
    // uses.
    press(LEFT_SOFT);
    assertEquals(20, GameCanvas.scene);
    assertEquals(1, screen());
  }

  @Test
  public void b_statusSpendsFreePoints() {
    short[] s = p.stats;
    // A new game starts with 5 free points in s[6].
    assertEquals(5, s[6]);
    int hp = s[1], mp = s[3], atk = s[4], def = s[5];
    // Each FIRE spends one point on the highlighted stat, and DOWN moves to the next stat. The
    // test expects HP and MP to gain 5 per point, and attack and defence 1.
    press(FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
    assertEquals(hp + 5, s[1]);
    assertEquals(mp + 5, s[3]);
    assertEquals(atk + 1, s[4]);
    assertEquals(def + 1, s[5]);
    // s[41..44] count the points spent on each stat, so the four spent so far sum to 4. ShopTest's
    // rebirth later refunds from them.
    assertEquals(4, s[41] + s[42] + s[43] + s[44]);
    // The fifth point goes to defence, giving +2 in all. Then FIRE with no points left closes the
    // menu to play.
    press(FIRE);
    assertEquals(0, s[6]);
    assertEquals(def + 2, s[5]);
    assertEquals(20, GameCanvas.scene);
    press(FIRE);
    assertEquals(4, GameCanvas.scene);
  }

  @Test
  public void c_equipShowsTheDeltaAndChecksTheLevel() {
    bag(1, 1); // 钢刀: attack 12 (the sword worn: 5), level 5
    bag(8, 1); // 护身符: max MP +10, level 1
    int atk = p.stats[4], mp = p.stats[3];
    open(1);
    assertEquals(2, screen());
    assertTrue(GameMenu.descText.startsWith("普通的铁制长剑"));
    press(FIRE, DOWN);
    assertEquals(1, GameMenu.equipNewId);
    // equipStats holds the change from the worn item: the blade's attack 12 minus the worn sword's
    // 5 is 7.
    assertEquals(12 - 5, GameMenu.equipStats[4]);
    assertTrue(GameMenu.descText.startsWith("锋利的精钢大刀"));
    // The first attempt fails the level check: the confirm box opens and stats[20] stays 0. FIRE
    // only closes the box.
    press(FIRE);
    assertTrue(GameMenu.equipConfirmOpen);
    assertEquals(0, p.stats[20]);
    press(FIRE);
    assertFalse(GameMenu.equipConfirmOpen);
    // stats[19] is raised to the blade's level 5, so the next FIRE equips it and adds the 7
    // attack.
    p.stats[19] = 5;
    press(FIRE);
    assertEquals(1, p.stats[20]);
    assertEquals(atk + 7, p.stats[4]);
    // Moves to the next slot's list and equips the amulet, which adds 10 to max MP.
    press(DOWN, DOWN, FIRE, DOWN, FIRE);
    assertEquals(8, p.stats[24]);
    assertEquals(mp + 10, p.stats[3]);
    // The worn sword goes back into the bag, so its count there is 1.
    assertEquals(1, p.getEquipment(0).props[2]);
    press(RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(4, GameCanvas.scene);
  }

  @Test
  public void d_itemsAreUsedAndSold() {
    p.items.clear();
    // Cleared first so that the list shows exactly these three entries.
    bag(0x1004, 2); // 金创药: HP +50
    bag(0x1000, 3); // 铁矿石: price 100
    bag(0x1008, 1); // 金创药包: no price
    p.stats[0] = 10;
    open(2);
    assertEquals(3, screen());
    press(FIRE);
    assertEquals(9, screen());
    press(FIRE);
    assertEquals(60, p.stats[0]);
    // One potion is used (HP 10 + 50 = 60), and the count under key "4100" drops from 2 to 1.
    assertEquals(1, ((Item) p.items.get("4100")).props[2]);
    // the ores' tab: two sold at half the price
    int money = p.stats[14];
    press(RIGHT, RIGHT, FIRE);
    assertEquals(12, screen());
    press(RIGHT, FIRE);
    // Two ores are sold at half of 100 each for 100 in all, which leaves 1 of the 3.
    assertEquals(money + 100, p.stats[14]);
    assertEquals(1, p.countItem(0));
    // the fourth tab (touch only) holds the bundle, which has no price
    tap(170, 80);
    assertEquals(3, field(GameMenu.class, "itemTab"));
    press(FIRE);
    assertTrue((Boolean) field(GameMenu.class, "cannotSellShown"));
    press(FIRE, RIGHT_SOFT);
    // 回城卷轴 takes him to the town
    p.items.clear();
    bag(0x1013, 1);
    press(FIRE, FIRE, FIRE);
    waitForScene(4, 20000);
    // The return scroll loads map 1 and places the player at (80, 704) in 8-bit fixed point,
    // facing direction 0. The used scroll's key "4115" is gone from the bag.
    assertEquals(1, GameCanvas.currentMapId);
    assertEquals(80 << 8, p.posX);
    assertEquals(704 << 8, p.posY);
    assertEquals(0, p.direction);
    assertNull(p.items.get("4115"));
  }

  @Test
  public void e_forgeSpendsOreAndMayFail() {
    Item sword = p.getEquipment(0), blade = p.getEquipment(1);
    bag(0x1000, 1);
    int atk = p.stats[4];
    open(3);
    assertEquals(4, screen());
    assertEquals(sword, GameMenu.forgeRecipes[0]);
    // With one ore in hand and the blade's recipe selected, the info line shows a 100% chance.
    press(RIGHT);
    assertEquals("铁矿石1个（现有1个）&成功率：100%", GameMenu.forgeInfo);
    press(FIRE);
    assertTrue(GameMenu.forgeSuccessShown);
    assertEquals(1, blade.props[4]);
    assertEquals(atk + 3, p.stats[4]);
    assertEquals(0, p.countItem(0));
    press(FIRE, FIRE);
    assertTrue(GameMenu.forgeNoMaterialShown);
    press(FIRE);
    // the sword (not worn): 取消 keeps its level, and the ore gone shows; agreeing drops it a level
    press(LEFT);
    // On the sword, which is not worn, a failure opens a prompt. The right soft key cancels and
    // keeps level 3, but the ore is still used up.
    forgeUntilItFails(sword);
    press(RIGHT_SOFT);
    assertEquals(3, sword.props[4]);
    // The ore is gone, so FIRE now reports the missing material.
    press(FIRE);
    assertTrue(GameMenu.forgeNoMaterialShown);
    press(FIRE);
    forgeUntilItFails(sword);
    press(FIRE);
    assertEquals(2, sword.props[4]);
    // Agreeing to the fail prompt drops the sword to level 2, so its attack becomes 5 + 2×2 = 9.
    // The player's attack does not change because the sword is not worn.
    assertEquals(5 + 2 * 2, sword.stats[4]);
    assertEquals(atk + 3, p.stats[4]);
    sword.props[4] = 5;
    // Called after the fields are edited directly so that the screen re-reads them. At level 5,
    // FIRE shows the maximum-level message.
    GameMenu.refreshForge();
    press(FIRE);
    assertTrue(GameMenu.forgeMaxShown);
    press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(4, GameCanvas.scene);
  }

  /** Forges the sword from level 3, with the 4 ore that costs, until it fails: the ore goes either way. */
  static void forgeUntilItFails(Item sword) {
    // The forge outcome is random, so each round resets the sword to level 3 (attack 5 + 3×2 = 11)
    // and 4 ores. After 40 rounds it gives up and lets the assertion fail.
    for (int i = 0; i < 40 && !GameMenu.forgeFailOpen; i++) {
      sword.props[4] = 3;
      sword.stats[4] = 5 + 3 * 2;
      bag(0x1000, 4);
      GameMenu.refreshForge();
      press(FIRE);
      // A success shows a message that must be dismissed before the next round.
      if (GameMenu.forgeSuccessShown) press(FIRE);
    }
    assertTrue(GameMenu.forgeFailOpen);
    assertEquals(0, p.countItem(0));
  }

  @Test
  public void f_skillsCost1000() {
    // 500 is below the 1000 price, so FIRE shows the low-money message. At 1500, learning leaves
    // 500.
    p.stats[14] = 500;
    GameCanvas.setScene(20); // as a script opens it
    GameMenu.enterScreen(5);
    press(FIRE);
    assertTrue((Boolean) field(GameMenu.class, "msgLearnLow"));
    press(FIRE);
    p.stats[14] = 1500;
    press(FIRE);
    assertTrue((Boolean) field(GameMenu.class, "learnConfirmOpen"));
    press(FIRE);
    assertEquals(1, p.skills[0].props[4]);
    assertEquals(500, p.stats[14]);
    assertTrue(GameMenu.skillNames[0].endsWith("(已习得)"));
    press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(4, GameCanvas.scene);
  }

  @Test
  public void g_tasksListTheActiveQuests() {
    // A state of 1 lists a quest as 未完成, and 99 lists it as done but 未提交. Quest 1's row uses
    // questTexts[2] for its name and [3] for its second line.
    Achievements.questStates[0] = 1;
    Achievements.questStates[1] = 99;
    open(0);
    assertEquals(6, screen());
    assertEquals(2, GameMenu.taskNames.length);
    assertEquals(Achievements.questTexts[0] + "(未完成)", GameMenu.taskNames[0][0]);
    assertEquals(Achievements.questTexts[2] + "(未提交)", GameMenu.taskNames[1][0]);
    assertEquals(Achievements.questTexts[3], GameMenu.taskNames[1][1]);
    press(DOWN);
    assertEquals(1, GameMenu.taskCursor);
    press(RIGHT_SOFT, RIGHT_SOFT);
    // Reset so that later tests start with no active quests.
    Achievements.questStates[0] = Achievements.questStates[1] = 0;
  }

  @Test
  public void i_merchantSellsForMoney() {
    p.stats[14] = 150;
    int swords = p.getEquipment(0).props[2];
    open(1);
    press(POUND);
    assertEquals(11, screen());
    // With 150 money this first attempt reports too little money and spends nothing. The purchase
    // after it costs 100, leaving 50.
    press(FIRE, RIGHT, FIRE);
    assertTrue((Boolean) field(GameMenu.class, "shopNoMoney"));
    assertEquals(150, p.stats[14]);
    press(FIRE, FIRE, FIRE);
    assertTrue(GameMenu.shopBought);
    assertEquals(50, p.stats[14]);
    assertEquals(swords + 1, p.getEquipment(0).props[2]);
    press(FIRE);
    press(RIGHT);
    assertEquals(1, field(GameMenu.class, "shopTab"));
    press(RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(4, GameCanvas.scene);
  }

  @Test
  public void j_touchAreas() {
    press(RIGHT_SOFT);
    // The first tap moves the cursor to entry 4 and the second tap opens it, as with the keys.
    tap(140, 226);
    assertEquals(4, GameMenu.menuIndex);
    tap(140, 226);
    assertEquals(7, screen());
    tap(100, 190);
    assertEquals(1, GameMenu.musicCursor);
    tap(100, 150);
    assertEquals(0, GameMenu.musicCursor);
    tap(220, 220); // 返回
    assertEquals(4, GameCanvas.scene);
    open(1);
    press(POUND);
    tap(100, 80);
    assertEquals(1, field(GameMenu.class, "shopTab"));
    tap(100, 100);
    assertEquals(12, screen());
    tap(160, 196); // 取消
    assertFalse(GameMenu.shopBuyOpen);
    press(RIGHT_SOFT, RIGHT_SOFT);
    open(1);
    press(DOWN, FIRE); // the armour: only the robe worn, none in the bag
    // Tapping an empty row is ignored, so the cursor stays on row 0.
    tap(100, 170); // the second row, empty
    assertEquals(0, field(GameMenu.class, "equipCursorPos"));
    press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
  }

  @Test
  public void z_systemTogglesMusicAndLeavesToTheTitle() {
    open(4);
    assertEquals(7, screen());
    boolean music = GameCanvas.musicEnabled;
    // Each FIRE on the first entry flips the music setting.
    press(FIRE);
    assertEquals(!music, GameCanvas.musicEnabled);
    press(FIRE);
    assertEquals(music, GameCanvas.musicEnabled);
    // The second entry leaves for the title (scene 2), and the game data is released.
    press(DOWN, FIRE);
    assertEquals(2, GameCanvas.scene);
    assertNull(GameData.actorData);
  }
}
