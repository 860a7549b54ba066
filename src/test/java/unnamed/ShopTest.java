package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SMS shop. Every purchase fails here; only this test's own calls mark one paid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameTestBase {
  /**
   * Shared by every test in this class. The methods run in name order, so the player that a_
   * stores here is the one the later tests use.
   */
  static Player p;

  /** GameMenu screen 10, as a script opens it, with entry i chosen. */
  static void shopMenu(int entry) {
    GameCanvas.setScene(20);
    GameMenu.enterScreen(10);
    // Six presses up move the cursor to the top before the entry is counted down from there.
    press(UP, UP, UP, UP, UP, UP);
    for (int i = 0; i < entry; i++) press(DOWN);
    press(FIRE);
  }

  /** The purchase of the page shown, marked paid by the test, then confirmed with fire. */
  static void paid() {
    // Sets the page's purchased count to its required count. That is what counts as paid, and it
    // happens before the confirming fire press.
    ShopMenu.getPurchased()[ShopMenu.selectedIndex] = (byte) ShopMenu.count[ShopMenu.selectedIndex];
    ShopMenu.setSendOk(true);
    press(FIRE);
  }

  static byte[] chargeRecord() throws Exception {
    // Under MIDP this returns null when no record store exists yet, so the loop checks for null
    // first.
    String[] stores = RecordStore.listRecordStores();
    for (int i = 0; stores != null && i < stores.length; i++) {
      if (stores[i].equals("eHunterCharge001")) {
        RecordStore rs = RecordStore.openRecordStore("eHunterCharge001", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
      }
    }
    // null means the charge store was never created, which is the state before any purchase
    // succeeds.
    return null;
  }

  @Test
  public void a_aPurchaseFailsAndUnlocksNothing() throws Exception {
    toTitleMenu();
    pick(0);
    waitForScene(4, 20000);
    p = GameCanvas.player;
    // Money and item count are taken before the purchase, so the failure can be shown to change
    // neither.
    int money = p.stats[14], items = p.items.size();
    shopMenu(1); // 转世重生
    assertTrue(ShopMenu.active);
    assertEquals(3, ShopMenu.state);
    assertEquals(6, ShopMenu.selectedIndex);
    press(FIRE);
    // The flag is private, so it is read by reflection. The send result arrives after the press,
    // so the test waits up to 5000 ms for it.
    waitFor("购买失败", () -> (Boolean) field(ShopMenu.class, "SmsSendFailed"), 5000);
    assertFalse(ShopMenu.unlocked[6]);
    assertEquals(money, p.stats[14]);
    assertEquals(items, p.items.size());
    assertEquals(0, ShopMenu.getPurchased()[6]);
    // A failed purchase must not create the charge store at all.
    assertEquals(null, chargeRecord());
    press(LEFT_SOFT);
    assertFalse((Boolean) field(ShopMenu.class, "SmsSendFailed"));
    assertEquals(3, ShopMenu.state);
    // cancel: back to the game menu
    press(RIGHT_SOFT);
    assertFalse(ShopMenu.active);
    assertEquals(10, GameMenu.nextScreen);
  }

  @Test
  public void b_moneyPacksCancelToTheMoneyPage() {
    shopMenu(2); // 充值中心
    assertEquals(2, ShopMenu.state);
    press(DOWN, FIRE);
    assertEquals(3, ShopMenu.state);
    assertEquals(9, ShopMenu.selectedIndex);
    press(RIGHT_SOFT);
    assertEquals(2, ShopMenu.state);
    press(RIGHT_SOFT);
    assertFalse(ShopMenu.active);
    assertEquals(4, GameCanvas.scene);
  }

  @Test
  public void c_itemsListLeadsToTheItemsPurchase() {
    shopMenu(0); // 轩辕宝库: GameMenu screen 11 in shop mode 1
    assertEquals(11, GameMenu.nextScreen);
    press(RIGHT, FIRE); // the bundles: 金创药包 first
    assertTrue(ShopMenu.active);
    assertEquals(0x1008, ShopMenu.ti);
    assertEquals(0, ShopMenu.selectedIndex);
    int potions = p.countItem(4);
    paid();
    // Bundle 0 adds 99 of item 4 on top of whatever was held.
    assertEquals(potions + 99, p.countItem(4));
    assertFalse(ShopMenu.active);
  }

  @Test
  public void d_alreadyBoughtAndTheLevelLimits() {
    ShopMenu.openPage(0, -1, false); // the shop's own menu, as a script opens it
    press(FIRE, RIGHT_SOFT); // 超值商店 (GameMenu screen 11) and back
    assertEquals(0, ShopMenu.state);
    press(DOWN, DOWN, DOWN, FIRE); // 快速升级
    assertEquals(3, ShopMenu.state);
    assertEquals(3, ShopMenu.selectedIndex);
    press(RIGHT_SOFT);
    assertEquals(0, ShopMenu.state);
    // at the level cap without 等级上限, it offers that instead
    p.stats[19] = (short) ShopMenu.islevel[2];
    press(FIRE);
    assertEquals(2, ShopMenu.selectedIndex);
    press(RIGHT_SOFT);
    // Level 99 takes the over-99 branch, not the cap branch.
    p.stats[19] = 99;
    press(FIRE);
    assertTrue((Boolean) field(ShopMenu.class, "playerLvOver99"));
    ShopMenu.unlocked[2] = true;
    press(FIRE, UP, FIRE); // 等级上限, bought before
    assertTrue((Boolean) field(ShopMenu.class, "mustHaveOnce"));
    ShopMenu.unlocked[2] = false;
    p.stats[19] = 1;
    press(FIRE, RIGHT_SOFT);
    assertFalse(ShopMenu.active);
  }

  @Test
  public void e_paidPurchasesGiveTheirGoodsAndAreKept() throws Exception {
    p.stats[14] = 100;
    ShopMenu.openPage(3, 1, false); // money pack
    paid();
    // 100 + 5000 from the pack = 5100.
    assertEquals(5100, p.stats[14]);
    ShopMenu.openPage(3, 2, false); // 等级上限, with 5 大还丹, 10 铁矿石, 10 秘银石
    int ore = p.countItem(0);
    paid();
    assertTrue(ShopMenu.unlocked[2]);
    assertEquals(ore + 10, p.countItem(0));
    assertEquals(10, p.countItem(1));
    assertEquals(5, p.countItem(3));
    p.stats[6] = 0;
    p.stats[1] = 120;
    p.stats[41] = 4;
    p.stats[43] = 2;
    // With stats[41] = 4 and stats[43] = 2 spent, stats[6] should come back as 4 + 2 = 6, and
    // stats[1] should drop from 120 to 100.
    ShopMenu.openPage(3, 6, false); // 转世重生: the spent points back
    paid();
    assertEquals(6, p.stats[6]);
    assertEquals(100, p.stats[1]);
    assertEquals(0, p.stats[41] + p.stats[43]);
    ShopMenu.openPage(3, 7, false); // the full game
    paid();
    assertEquals(1, Quest.switches[37]);
    byte[] record = chargeRecord();
    assertEquals(1, record[2]);
    // a restart reads the purchases back
    ShopMenu.unlocked[2] = ShopMenu.unlocked[7] = false;
    new ShopMenu();
    assertTrue(ShopMenu.unlocked[2]);
    assertTrue(ShopMenu.unlocked[7]);
  }

  @Test
  public void f_touchAreas() {
    ShopMenu.openPage(0, -1, false);
    tap(100, 110); // the second entry: 充值中心
    assertEquals(1, ShopMenu.menuCursor);
    tap(100, 110);
    assertEquals(2, ShopMenu.state);
    tap(160, 117); // the third pack
    assertEquals(2, ShopMenu.shopCursor);
    tap(160, 117);
    assertEquals(10, ShopMenu.selectedIndex);
    tap(300, 230); // right soft key: cancel, back to the money page
    assertEquals(2, ShopMenu.state);
    tap(300, 230);
    assertEquals(0, ShopMenu.state);
    tap(280, 226); // the menu's 右软键：返回
    assertFalse(ShopMenu.active);
    shopMenu(0); // 轩辕宝库's equipment: three rows
    // A tap on an empty row must leave the cursor where it was.
    tap(100, 186); // the fifth row, empty
    assertEquals(0, field(GameMenu.class, "shopCursor"));
  }
}
