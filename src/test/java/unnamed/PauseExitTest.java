/*
 * Exits from the pause menu (scene 7) through its prompt (scene 8). Cancelling returns to the
 * pause menu, and confirming ends the MIDlet after clearing the game data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PauseExitTest extends GameTestBase {

  @Test
  public void theExitPromptFromThePauseMenuUnloadsTheMapThenEnds() {
    toTitleMenu();
    pick(0);
    waitForScene(4, 20000);
    press(POUND);
    assertEquals(7, GameCanvas.scene);
    tap(160, 167); // 退出
    tap(160, 167);
    assertEquals(8, GameCanvas.scene);
    press(RIGHT_SOFT);
    assertEquals("back to the pause menu", 7, GameCanvas.scene);
    press(FIRE);
    press(FIRE);
    waitFor("the MIDlet ends", GameTestBase::midletEnded, 3000);
    assertNull(GameData.actorData);
  }
}
