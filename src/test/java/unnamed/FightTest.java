package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEMutableImage;

/** Fights: attacks, enemies, pickups, levels, skills, death and touch in map 0 (the field), then the rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends GameTestBase {
  // map 0's table: the enemies, the money, the potions and the chest (DataMaker.FIGHTERS)
  static final int A = 12, B = 13, MONEY = 14, POTIONS = 15, CHEST = 16;

  static Player p() {
    return GameCanvas.player;
  }

  static Actor actor(int id) {
    return Quest.findActor(id);
  }

  /** A tap on that point of the map (on the screen), and the walk there to its end (he ends facing down). */
  static void walkTo(int x, int y) {
    // Taps are in screen coordinates: the map point less the camera's.
    tap(x - Camera.x, y - Camera.y);
    // Positions carry 8 fraction bits, so pixel 392 is posX 392 << 8 = 100352.
    waitFor("the player at " + x + "," + y + " from " + (p().posX >> 8) + "," + (p().posY >> 8),
        () -> p().posX == x << 8 && p().posY == y << 8, 10000);
  }

  /** Waits for the enemy to come at the player and stand in reach of his swing. */
  static EnemyActor comesInReach(int id) {
    waitFor("enemy " + id + " in reach", () -> {
      Actor e = actor(id);
      int dx = (e.posX - p().posX) >> 8, dy = (e.posY - p().posY) >> 8, d = p().direction;
      // This is the distance ahead along the way he faces: direction 0 counts up (-dy), 1 down, 2
      // left (-dx), 3 right.
      int ahead = d == 0 ? -dy : d == 1 ? dy : d == 2 ? -dx : dx;
      // In reach means 0 to 36 px ahead and at most 20 px to the side, with the enemy not in
      // action 1.
      return e.action != 1 && ahead >= 0 && ahead <= 36 && Math.abs(d < 2 ? dx : dy) <= 20;
    }, 10000);
    return (EnemyActor) actor(id);
  }

  static int count(int code) {
    // Items are keyed by their code in decimal; props[2] is the count held, and a missing item
    // counts as 0.
    Item item = (Item) p().items.get(String.valueOf(code));
    return item == null ? 0 : item.props[2];
  }

  static boolean gone(int id) {
    // Gone means the actor has no slot and the value 2 is set in the third byte of its actorData
    // entry.
    return GameCanvas.actorSlots[id] < 0 && (GameData.actorData[GameData.actorOffsets[id] + 2] & 2) != 0;
  }

  @Test
  public void a_fireSwingsAtTheEnemyInFront() {
    toTitleMenu();
    pick(0);
    waitForScene(4, 20000);
    walkTo(392, 136); // over the money
    walkTo(500, 136); // over the potions; enemy A sees him
    press(RIGHT);
    EnemyActor a = comesInReach(A);
    int hp = a.stats[0];
    hold(FIRE, 1);
    assertEquals(2, p().action);
    // This holds only while the attack exceeds the defence, since Player.damage never goes below
    // 1.
    assertEquals(hp - (p().stats[4] - a.stats[5]), a.stats[0]);
  }

  @Test
  public void b_theEnemyStrikesAndTheHpBarShowsIt() {
    Actor a = actor(A);
    int hp = p().stats[0];
    waitFor("a blow", () -> p().stats[0] < hp, 5000);
    assertEquals(hp - (a.stats[4] - p().stats[5]), p().stats[0]);
    waitFor("the HP bar as long as the HP", () -> {
      BufferedImage img = (BufferedImage) ((J2SEMutableImage) screen).getImage();
      // The bar starts at x 54 and is 69 px long when full. For example, 30 of 60 HP ends it at 54
      // + 69 * 30 / 60 = 88, so x 87 is red and x 88 is not.
      int end = 54 + 69 * p().stats[0] / p().stats[1];
      return (img.getRGB(end - 1, 15) & 0xffffff) == 0xff3627 && (img.getRGB(end, 15) & 0xffffff) != 0xff3627;
    }, 2000);
  }

  @Test
  public void c_defeatedItDiesGivesExpMoneyAndItsDropAndLeaves() {
    EnemyActor a = comesInReach(A);
    int money = p().stats[14], exp = p().stats[35], ore = count(0x1000);
    // Purchase 5 multiplies the money dropped. It is cleared again right after the kill, because
    // ShopMenu.unlocked is static and the game is shared.
    ShopMenu.unlocked[5] = true; // 多倍金钱 paid (the test's own call)
    for (int i = 0; i < 10 && a.stats[0] > 0; i++) press(FIRE);
    ShopMenu.unlocked[5] = false;
    assertEquals(0, a.stats[0]);
    // Enemy A gives 40 exp and 25 money before the multiplier.
    assertEquals(exp + 40, p().stats[35]);
    assertEquals(money + 25 * ShopMenu.imoney[5], p().stats[14]);
    assertEquals(ore + 1, count(0x1000)); // its drop's chance is 100%
    waitFor("it leaves play", () -> GameCanvas.actorSlots[A] < 0, 3000);
    // A few more frames are run, to check that it does not come back while its place is on the
    // screen.
    frames(3);
    assertTrue(gone(A)); // not back while its place is in sight
  }

  @Test
  public void d_aLearnedSkillStrikesAllAroundForMp() {
    walkTo(520, 40);
    walkTo(560, 40); // enemy B sees him
    press(RIGHT);
    // props[4] is the skill's learned level; it is set here directly rather than bought.
    p().skills[0].props[4] = 1; // 旋风斩 and 治疗术 learned (GameMenu screen 5)
    p().skills[2].props[4] = 1;
    EnemyActor b = comesInReach(B);
    int hp = b.stats[0], mp = p().stats[2];
    press('1');
    // Skill 1 costs 10 MP and strikes for the attack plus 20, less the defence.
    assertEquals(mp - 10, p().stats[2]);
    assertEquals(hp - (p().stats[4] + 20 - b.stats[5]), b.stats[0]);
    press('2'); // not learned: nothing
    assertEquals(mp - 10, p().stats[2]);
    p().skills[1].props[4] = 1; // 雷霆击 strikes in front: not at it, behind him
    // Facing away, skill 2 still spends its 20 MP but leaves B's HP as it was.
    press(LEFT, '2');
    waitFor("the swing's end", () -> p().action != 2, 2000);
    press(RIGHT);
    assertEquals(mp - 30, p().stats[2]);
    assertEquals(hp - (p().stats[4] + 20 - b.stats[5]), b.stats[0]);
    int life = p().stats[0];
    press('3');
    // Skill 3 costs 15 MP and raises HP.
    assertEquals(mp - 45, p().stats[2]);
    assertTrue(p().stats[0] > life);
  }

  @Test
  public void e_tappingTheEnemyAttacksIt() {
    EnemyActor b = (EnemyActor) actor(B);
    for (int i = 0; i < 3; i++) { // it follows him: in play while on the screen, its start out of sight
      waitFor("it follows", () -> Math.abs(b.posX - p().posX) >> 8 <= 24, 5000);
      hold(LEFT, 22);
    }
    // The screen is 320 px wide, so B's start at x 576 is out of sight while B is still in play.
    assertTrue(Camera.x + 320 < 576);
    assertEquals(b, actor(B));
    // tapped out of reach, then an arrow key takes over the walk: fire swings in front
    tap((b.posX >> 8) - Camera.x, (b.posY >> 8) - Camera.y - 12);
    press(LEFT);
    hold(FIRE, 1);
    assertEquals(2, p().action);
    waitFor("its blow, behind him", () -> b.action == 2, 5000);
    int hp = b.stats[0];
    tap((b.posX >> 8) - Camera.x, (b.posY >> 8) - Camera.y - 12);
    assertEquals(hp - (p().stats[4] - b.stats[5]), b.stats[0]);
    assertEquals(2, p().action);
    assertEquals(3, p().direction);
  }

  @Test
  public void f_expReachingStats15RaisesTheLevel() {
    EnemyActor b = comesInReach(B);
    Player p = p();
    // stats[35] is the exp and stats[15] the next level's threshold. Here 90 + B's 60 = 150, which
    // passes 100 and leaves 50.
    p.stats[35] = 90;
    int maxHp = p.stats[1], attack = p.stats[4], points = p.stats[6];
    for (int i = 0; i < 12 && b.stats[0] > 0; i++) press(FIRE);
    assertEquals(2, p.stats[19]);
    assertEquals(90 + 60 - 100, p.stats[35]);
    assertEquals(200, p.stats[15]);
    // Each level adds 20 max HP, refills HP, and adds 2 attack and 3 free points.
    assertEquals(maxHp + 20, p.stats[1]);
    assertEquals(p.stats[1], p.stats[0]);
    assertEquals(attack + 2, p.stats[4]);
    assertEquals(points + 3, p.stats[6]);
  }

  @Test
  public void g_pickupsGoIntoTheBagAndStayGone() {
    // The total is the new game's 100, the 50 money pickup, A's 25 times the multiplier, and B's
    // 40.
    assertEquals(100 + 50 + 25 * ShopMenu.imoney[5] + 40, p().stats[14]); // new game, the money, enemies A and B
    assertTrue(count(0x1004) >= 3 + 2); // the new game's potions and these
    assertTrue(gone(MONEY) && gone(POTIONS));
    walkTo(520, 120);
    walkTo(424, 120);
    walkTo(424, 100);
    press(UP, FIRE); // facing the chest
    assertEquals(3, count(0x1005));
    assertEquals(19, actor(CHEST).animationId); // open
    // to the town and back by its gate
    javax.microedition.lcdui.Display.getDisplay(game.CMIDlet.instance)
        .callSerially(() -> GameCanvas.startTransition(1, 80, 704, 1, false));
    // Scene 3 is the load in between; scene 4 is play on the new map.
    waitForScene(3, 2000);
    waitForScene(4, 20000);
    hold(DOWN, 15);
    waitFor("back in the field", () -> GameCanvas.scene == 4 && GameCanvas.currentMapId == 0, 20000);
    frames(2);
    // Pickups already taken stay gone after the map reloads; a second open of the chest gives
    // nothing more.
    assertTrue(gone(MONEY) && gone(POTIONS));
    walkTo(424, 120);
    walkTo(424, 100);
    assertEquals(19, actor(CHEST).animationId);
    press(UP, FIRE);
    assertEquals(3, count(0x1005));
    // continue: the save of the field's load
    toTitleMenu();
    pick(1);
    waitForScene(4, 20000);
    frames(2);
    assertTrue(gone(MONEY) && gone(POTIONS));
    assertEquals(3, count(0x1005));
  }

  @Test
  public void h_deathShowsTheDeathScreenThenTheTitleAndContinueLoadsTheSave() {
    Player p = p();
    int hp = p.stats[0], x = p.posX;
    // With 1 HP, A's first blow kills him.
    p.stats[0] = 1;
    tap(500 - Camera.x, 136 - Camera.y); // toward enemy A
    waitForScene(23, 10000);
    assertEquals(0, p.stats[0]);
    // The death point is recorded in screen coordinates.
    assertEquals((p.posX >> 8) - Camera.x, GameCanvas.deathX);
    assertEquals((p.posY >> 8) - Camera.y, GameCanvas.deathY);
    waitFor("the death screen shown", () -> GameCanvas.deathFinished, 5000);
    press(FIRE);
    waitForScene(2, 3000);
    toTitleMenu();
    pick(1);
    waitForScene(4, 20000);
    // Continue restores HP and position from the save, not from the moment of death.
    assertEquals(hp, p.stats[0]);
    assertEquals(x, p.posX);
  }

  @Test
  public void i_rules() {
    // damage: the attack less the defence, never below 1
    assertEquals(12, Player.damage(15, 3));
    // The result never goes below 1.
    assertEquals(1, Player.damage(5, 20));
    // exp carried over a level, and over two
    Player q = new Player();
    q.initNewGame();
    // Level 1 needs 100, so 130 leaves 30. Then 30 + 670 = 700 pays 200 and 300 and leaves 200 at
    // level 4; the free points are 5 plus 3 per level gained.
    q.addExp(130);
    assertEquals(2, q.stats[19]);
    assertEquals(30, q.stats[35]);
    assertEquals(200, q.stats[15]);
    q.addExp(670);
    assertEquals(4, q.stats[19]);
    assertEquals(200, q.stats[35]);
    assertEquals(5 + 3 * 3, q.stats[6]);
    // the cap: ShopMenu's level without purchase 2, exp stopping at stats[15]; with it 99 and no further
    q.addExp(1000000);
    // Without purchase 2 the level stops at islevel[2] and the exp stops at the threshold.
    assertEquals(ShopMenu.islevel[2], q.stats[19]);
    assertEquals(q.stats[15], q.stats[35]);
    ShopMenu.unlocked[2] = true;
    // The finally block clears the static purchase flags even when an assertion fails.
    try {
      q.addExp(1);
      assertEquals(ShopMenu.islevel[2] + 1, q.stats[19]);
      q.addExp(1000000);
      assertEquals(99, q.stats[19]);
      assertEquals(q.stats[15], q.stats[35]);
      // purchase 4: ShopMenu.iExp[4] times the experience
      ShopMenu.unlocked[4] = true;
      q.initNewGame();
      q.addExp(10);
      assertEquals(10 * ShopMenu.iExp[4], q.stats[35]);
    } finally {
      ShopMenu.unlocked[2] = false;
      ShopMenu.unlocked[4] = false;
    }
  }
}
