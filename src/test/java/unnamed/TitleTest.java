/*
 * Walks the title sequence in name order as one session. The logo and music prompt lead to the
 * main menu (scene 2), whose six entries open the sub-screens, and every sub-screen returns to the
 * menu. Later tests rely on the scene and settings that earlier ones leave, such as music off
 * after a_. Touch zones and the hide/show pause are checked last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title screens and the main menu (one game, the steps in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest extends GameTestBase {

  /** From the title's first frame: the fade, a key, the menu; then the selection is moved to the item. */
  static void openMenuAt(int item) {
    toTitleMenu();
    // The selection is set directly instead of by key presses, so each test starts on the entry it
    // needs.
    GameCanvas.menuSelection = item;
  }

  @Test
  public void a_logoThenMusicPromptRightSoftLeavesMusicOff() {
    waitForScene(22, 10000);
    // frameCount counts the frames shown before the prompt, so it measures how long the logo stays
    // up.
    assertTrue("the logo shows about 40 frames", frameCount >= 38);
    press(RIGHT_SOFT);
    assertEquals(2, GameCanvas.scene);
    assertFalse(GameCanvas.musicEnabled);
  }

  @Test
  public void b_menuMovesAndWraps() {
    openMenuAt(0);
    press(UP);
    // The menu has six entries, 0 to 5: UP from 0 wraps to 5, and DOWN from 5 wraps to 0.
    assertEquals(5, GameCanvas.menuSelection);
    press(DOWN);
    assertEquals(0, GameCanvas.menuSelection);
  }

  @Test
  public void c_continueWithNoSaveShowsTheBoxUntilAKey() {
    GameCanvas.menuSelection = 1;
    press(FIRE);
    assertTrue(GameCanvas.noSaveShown);
    // With no save, the box closes on any key. After that, keys move the selection again.
    press(DOWN);
    assertFalse(GameCanvas.noSaveShown);
    int selection = GameCanvas.menuSelection;
    press(DOWN);
    assertEquals("the menu works again", selection + 1, GameCanvas.menuSelection);
  }

  @Test
  public void d_soundMenuShowsTheStateAndFireAppliesIt() {
    GameCanvas.menuSelection = 2;
    press(FIRE);
    assertEquals(21, GameCanvas.scene);
    // The sound screen opens on the current setting. Music is off after a_, so entry 1 is
    // selected.
    assertEquals("off is selected", 1, GameCanvas.menuSelection);
    press(UP, RIGHT_SOFT);
    assertEquals(2, GameCanvas.scene);
    assertFalse("right soft key leaves it unchanged", GameCanvas.musicEnabled);
    openMenuAt(2);
    press(FIRE, UP, FIRE);
    assertEquals(2, GameCanvas.scene);
    assertTrue(GameCanvas.musicEnabled);
    // Turning music on starts track 0.
    assertEquals(0, AudioManager.currentTrack());
  }

  @Test
  public void e_aboutScrollsUpAndRightSoftReturns() {
    openMenuAt(3);
    press(FIRE);
    assertEquals(10, GameCanvas.scene);
    int before = GameCanvas.stateTimer;
    frames(5);
    assertTrue("the text moves up", GameCanvas.stateTimer > before);
    // For example, with 30 wrapped lines of 20 pixels each, end is (240 + 600) / 2 = 420. The
    // second wait sees the timer drop back once the text restarts.
    int end = (240 + GameCanvas.wrappedLines.length * 20) / 2; // the last line has left the top
    waitFor("the last line near the top", () -> GameCanvas.stateTimer >= end - 4, 20000);
    waitFor("the text to start again from the bottom", () -> GameCanvas.stateTimer < end - 4, 1000);
    press(RIGHT_SOFT);
    assertEquals(2, GameCanvas.scene);
  }

  @Test
  public void f_helpPagesOfSevenLines() {
    openMenuAt(4);
    press(FIRE);
    assertEquals(9, GameCanvas.scene);
    assertTrue("three pages at least", GameCanvas.wrappedLines.length > 14);
    press(LEFT);
    assertEquals(0, GameCanvas.pageIndex);
    // Presses RIGHT length/7 + 1 times, one more than the pages after the first, to check that
    // RIGHT stops on the last page. For 21 lines that is 4 presses, ending on page (21 − 1) / 7 =
    // 2.
    for (int i = 0; i <= GameCanvas.wrappedLines.length / 7; i++) {
      press(RIGHT);
    }
    assertEquals((GameCanvas.wrappedLines.length - 1) / 7, GameCanvas.pageIndex);
    press(LEFT);
    assertEquals((GameCanvas.wrappedLines.length - 1) / 7 - 1, GameCanvas.pageIndex);
    press(RIGHT_SOFT);
    assertEquals(2, GameCanvas.scene);
  }

  @Test
  public void g_exitPromptRightSoftReturns() {
    openMenuAt(5);
    press(FIRE);
    assertEquals(8, GameCanvas.scene);
    press(RIGHT_SOFT);
    assertEquals(2, GameCanvas.scene);
    assertFalse(midletEnded());
  }

  @Test
  public void h_touchZonesPressTheMatchingKeys() {
    openMenuAt(0);
    tap(115, 208);
    assertEquals("the left arrow is up", 5, GameCanvas.menuSelection);
    tap(207, 208);
    assertEquals("the right arrow is down", 0, GameCanvas.menuSelection);
    // Entry 4 is help (scene 9), which gives the >> zone a page to turn.
    GameCanvas.menuSelection = 4;
    tap(160, 208);
    assertEquals("the menu item picks", 9, GameCanvas.scene);
    // Reset so that one tap on >> must give exactly page 1.
    GameCanvas.pageIndex = 0;
    tap(175, 222); // >>
    assertEquals(1, GameCanvas.pageIndex);
    tap(300, 230);
    assertEquals("the right soft key's zone", 2, GameCanvas.scene);
  }

  @Test
  public void i_hiddenAndShownWaitsForAKey() {
    // Calls the Canvas hide callback directly. The game shows the pause screen until a key, and
    // FIRE then returns to the same scene.
    GameCanvas.instance.hideNotify();
    frames(3);
    assertTrue(GameCanvas.pauseScreen);
    press(FIRE);
    assertFalse(GameCanvas.pauseScreen);
    assertEquals(2, GameCanvas.scene);
  }
}
