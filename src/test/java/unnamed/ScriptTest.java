package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shipped scripts, played from 新游戏 in order: field (map 0), then the town (map 1). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest extends GameTestBase {
  static final int ELDER = 6, GUARD = 7;

  /** Fire once the dialog's or choice's box has opened. */
  static void fire() {
    // Scene 15 is a dialog and 18 a choice. Fire waits for panelsReady so that it lands on an open
    // box.
    waitFor("a box open", () -> (GameCanvas.scene == 15 || GameCanvas.scene == 18) && UiPanels.panelsReady, 5000);
    press(FIRE);
  }

  static String said() {
    waitForScene(15, 5000);
    return Quest.dialogTexts[GameCanvas.dialogIndex];
  }

  static Player player() {
    return GameCanvas.player;
  }

  static int redPixelsInTheBox() {
    int[] px = screen.getData();
    int n = 0;
    // These are rows 178 to 225 of the 320-wide frame; red means R above 180 with G and B below
    // 100.
    for (int i = 178 * 320; i < 226 * 320; i++) {
      if ((px[i] >> 16 & 255) > 180 && (px[i] >> 8 & 255) < 100 && (px[i] & 255) < 100) n++;
    }
    return n;
  }

  @Test
  public void a_talkDialogChoiceSwitchAndCameraMove() {
    toTitleMenu();
    pick(0);
    waitForScene(4, 20000);
    press(UP);
    assertEquals(0, player().direction);
    // fire facing the elder: his script, its dialog with portrait, signs, a text in two parts
    press(FIRE);
    assertTrue(said().startsWith("年轻的猎人"));
    assertEquals(0, GameCanvas.dialogMode);
    assertEquals(0, GameCanvas.dialogAlign);
    assertNotNull(GameCanvas.portrait);
    waitFor("the box open", () -> UiPanels.panelsReady, 2000);
    frames(2);
    assertTrue(redPixelsInTheBox() > 20); // style 1: red
    assertEquals(2, Quest.findActor(ELDER).action); // sign 1: the speaker acts
    fire();
    assertEquals(15, GameCanvas.scene); // the second part
    fire();
    // the choice: up wraps to the last option; it branches to "no"
    waitForScene(18, 3000);
    assertEquals(4, GameData.choiceOptions[0].length);
    waitFor("choice open", () -> UiPanels.panelsReady, 2000);
    press(UP);
    fire();
    // Up from the first option wrapped to option 3.
    assertEquals(3, GameData.choiceResults[0]);
    assertTrue(said().startsWith("那你再想想"));
    assertEquals(1, GameCanvas.dialogAlign);
    fire();
    waitForScene(4, 3000);
    assertEquals(0, Quest.switches[1]);
    assertEquals(1, Quest.variables[0]); // refusals counted
    // again, with a fifth option: down five times wraps to "愿意", and up from the last back to it shows it on the
    // first line; switch 1 and quest 0 set, the camera glides to the guard
    String[] four = GameData.choiceOptions[0];
    // A duplicate fifth option makes the list longer than one page, to test the paging; the four
    // are put back once chosen.
    GameData.choiceOptions[0] = new String[] {four[0], four[1], four[2], four[3], four[3]};
    press(FIRE);
    fire();
    fire();
    waitForScene(18, 3000);
    waitFor("choice open", () -> UiPanels.panelsReady, 2000);
    press(DOWN, DOWN, DOWN, DOWN, DOWN);
    press(UP, UP, UP, UP, UP);
    // Going back up to the first option scrolls the page back to 0.
    assertEquals((byte) 0, field(GameCanvas.class, "pageStart"));
    fire();
    GameData.choiceOptions[0] = four;
    assertEquals(0, GameData.choiceResults[0]);
    assertEquals(1, Quest.switches[1]);
    assertEquals(1, Achievements.questStates[0]);
    said();
    assertEquals(1, GameCanvas.dialogMode);
    fire();
    waitForScene(17, 3000);
    waitForScene(15, 5000);
    // The camera centres the guard at x 440: 440 - 160 = 280, within 6 px.
    assertTrue(Math.abs(Camera.x - (440 - 160)) < 6);
    assertEquals(2, GameCanvas.dialogMode);
    waitForScene(4, 5000); // mode 2 goes on by itself
    // a third time he says something else
    press(FIRE);
    assertTrue(said().startsWith("快去东边"));
    fire();
    waitForScene(4, 3000);
  }

  @Test
  public void b_guardWalksActsPlaysTheCutSceneAndTheQuestLog() throws Exception {
    hold(RIGHT, 19);
    press(FIRE);
    said();
    waitForScene(16, 5000);
    Actor guard = Quest.findActor(GUARD);
    waitFor("the guard walks", () -> guard.walking, 3000);
    assertEquals(1, Quest.walkingCount);
    assertTrue(Quest.currentEvent.blocking);
    frames(3);
    // Positions carry 8 fraction bits, so this is y 248 in pixels.
    assertTrue(guard.posY > 248 << 8);
    assertEquals(16, GameCanvas.scene); // the event waits
    waitFor("the guard acts", () -> Quest.actingCount == 1, 10000);
    assertEquals(500 << 8, guard.posX);
    assertEquals(280 << 8, guard.posY);
    assertEquals(2, guard.action);
    waitForScene(19, 3000);
    frames(5);
    assertTrue(guard.posX > 500 << 8 && guard.posX < 600 << 8);
    // The left soft key skips the cut scene: the guard jumps to its end point, and sceneIndex goes
    // to -1.
    press(LEFT_SOFT); // skipped to its end
    assertEquals(600 << 8, guard.posX);
    assertEquals(420 << 8, guard.posY);
    assertEquals(-1, GameCanvas.sceneIndex);
    assertTrue(said().startsWith("怪物"));
    // 99 is done but not handed in; handing it in sets 100.
    assertEquals(99, Achievements.questStates[0]);
    fire();
    waitForScene(4, 3000);
    // the task list: quest 0 done, not handed in
    press(RIGHT_SOFT, FIRE);
    assertEquals(6, field(GameMenu.class, "currentPage"));
    assertEquals(1, GameMenu.taskNames.length);
    assertEquals("森林的异变(未提交)", GameMenu.taskNames[0][0]);
    press(RIGHT_SOFT, RIGHT_SOFT);
    waitForScene(4, 3000);
    // handed in to the elder: quest 1 starts
    hold(LEFT, 19);
    press(UP, FIRE);
    assertTrue(said().startsWith("干得好"));
    fire();
    waitForScene(4, 3000);
    assertEquals(100, Achievements.questStates[0]);
    assertEquals(1, Achievements.activeQuests().length);
    assertEquals(1, Achievements.activeQuests()[0]);
  }

  @Test
  public void c_timerCountsDownAndFreezes() {
    hold(DOWN, 2); // back on the path
    hold(LEFT, 32);
    press(UP, FIRE);
    fire();
    waitForScene(4, 3000);
    assertTrue(GameCanvas.timeVisible);
    int left = GameCanvas.elapsedMillis;
    // The timer counts down from at most 15000 ms; the frames already run account for the lower
    // bound of 13000.
    assertTrue(left > 13000 && left <= 15000);
    frames(5);
    assertTrue(GameCanvas.elapsedMillis < left);
    press(FIRE);
    assertTrue(said().startsWith("时间冻结"));
    fire();
    waitForScene(4, 3000);
    left = GameCanvas.elapsedMillis;
    frames(5);
    // With switch 3 set, the time stays frozen.
    assertEquals(left, GameCanvas.elapsedMillis);
    assertEquals(1, Quest.switches[3]);
  }

  @Test
  public void d_gateToTheTownAndBackKeepsTheGuard() {
    GameCanvas.putState(0, 0, 4, new short[0]); // the far tree's, not in play on the way back: the rest still load
    hold(DOWN, 2);
    hold(LEFT, 28);
    hold(DOWN, 60);
    waitForScene(3, 3000);
    waitForScene(4, 20000);
    assertEquals(1, GameCanvas.currentMapId);
    assertEquals(80 << 8, player().posX);
    assertEquals(704 << 8, player().posY);
    assertEquals(0, Quest.switches[3]); // type 2: cleared on the map load
    assertEquals(1, Quest.switches[1]);
    assertNull(Quest.currentEvent);
    hold(DOWN, 15);
    waitForScene(4, 20000);
    assertEquals(0, GameCanvas.currentMapId);
    assertEquals(328 << 8, player().posX);
    frames(2);
    Actor guard = Quest.findActor(GUARD);
    assertEquals(600 << 8, guard.posX);
    assertEquals(420 << 8, guard.posY);
    assertTrue(guard.hasFlags(0x80000008));
  }

  @Test
  public void e_portalGoesOnAfterTheLoad() {
    hold(LEFT, 60);
    hold(UP, 37);
    assertTrue(said().startsWith("传送阵"));
    fire();
    waitForScene(3, 3000);
    waitForScene(16, 20000);
    assertEquals("你被传送到了城镇。", said());
    assertEquals(1, GameCanvas.currentMapId);
    fire();
    waitForScene(4, 3000);
  }

  @Test
  public void f_menusFromScripts() throws Exception {
    press(FIRE); // the master: skills (screen 5), and back to his script
    said();
    fire();
    waitForScene(20, 3000);
    assertEquals(5, field(GameMenu.class, "currentPage"));
    assertEquals(99, Achievements.questStates[1]);
    press(RIGHT_SOFT);
    assertTrue(said().startsWith("好好修炼"));
    fire();
    waitForScene(4, 3000);
    for (int i = 0; i < 2; i++) { // the clerk, tapped twice on one spot: the SMS shop menu (screen 10)
      tap(116 - Camera.x, 692 - Camera.y);
      said();
      fire();
      waitForScene(20, 3000);
      assertEquals(10, field(GameMenu.class, "currentPage"));
      press(RIGHT_SOFT);
      assertEquals(4, GameCanvas.scene);
    }
    // Tapping an actor runs its script without a walk to the spot.
    assertEquals(80 << 8, player().posX); // no walk to the tapped spot
    press(LEFT, LEFT, FIRE); // the merchant (screen 11, shop mode 0)
    said();
    fire();
    waitForScene(20, 3000);
    assertEquals(11, field(GameMenu.class, "currentPage"));
    assertEquals((byte) 0, field(GameMenu.class, "shopMode"));
    press(RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(4, GameCanvas.scene);
  }

  @Test
  public void g_theEndingIsBehindPurchase7() {
    // refused: back to the title
    hold(RIGHT, 2);
    hold(UP, 20);
    press(FIRE);
    fire();
    waitFor("the purchase page", () -> ShopMenu.active && ShopMenu.selectedIndex == 7, 3000);
    press(RIGHT_SOFT);
    waitForScene(2, 3000);
    assertFalse(ShopMenu.active);
    // continue: the save of the town's load kept switches, variables and quests
    Quest.switches[1] = 0;
    Achievements.questStates[0] = 0;
    toTitleMenu();
    pick(1);
    waitForScene(4, 20000);
    assertEquals(1, GameCanvas.currentMapId);
    assertEquals(1, Quest.switches[1]);
    assertEquals(100, Achievements.questStates[0]);
    // bought (the test's own call, as a paid purchase applies it): the ending
    hold(UP, 22);
    press(FIRE);
    fire();
    waitFor("the purchase page", () -> ShopMenu.active, 3000);
    ShopMenu.unlocked[7] = true;
    // applyItem is the same call a paid purchase makes.
    ShopMenu.applyItem();
    waitForScene(25, 3000);
    assertEquals(1, Quest.switches[37]);
    // 100 frames of the ending run before fire leaves it.
    frames(100);
    press(FIRE);
    waitForScene(2, 3000);
    assertNull(GameData.actorData);
  }

  @Test
  public void h_theTimerRunsOut() {
    toTitleMenu();
    pick(1);
    waitForScene(4, 20000);
    hold(DOWN, 15);
    waitForScene(4, 20000);
    assertEquals(0, GameCanvas.currentMapId);
    hold(LEFT, 32);
    press(UP, FIRE);
    fire();
    waitForScene(4, 3000);
    hold(RIGHT, 32); // to the elder: the time runs out while he speaks
    press(UP, FIRE);
    said();
    waitFor("the box open", () -> UiPanels.panelsReady, 2000);
    // 300 ms left runs out within a few 80 ms frames, even while the dialog is open.
    GameCanvas.elapsedMillis = 300;
    waitForScene(23, 3000);
    assertFalse(GameCanvas.timeVisible);
    waitFor("the death screen shown", () -> GameCanvas.deathFinished, 5000);
    press(FIRE);
    waitForScene(2, 3000);
  }
}
