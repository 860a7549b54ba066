/*
 * Checks that fire on scene 22 reaches the title (scene 2) with music on, and that title item 5,
 * then fire twice, ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameTestBase {

  @Test
  public void fireTurnsMusicOnAndTheExitPromptEndsTheMidlet() {
    waitForScene(22, 10000);
    press(FIRE);
    assertEquals(2, GameCanvas.scene);
    assertTrue(GameCanvas.musicEnabled);
    TitleTest.openMenuAt(5);
    press(FIRE);
    assertEquals(8, GameCanvas.scene);
    press(FIRE);
    // waitFor fails first if the game threw, so a crash on exit is reported as that error rather
    // than a timeout.
    waitFor("the MIDlet ends", GameTestBase::midletEnded, 3000);
  }
}
