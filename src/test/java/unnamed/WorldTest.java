/*
 * Drives the whole game in order through scenes: title menu, then loading (scene 3), then the map
 * (scene 4), with scene 2 where the delete prompt waits. Each test picks up the state the previous
 * one left behind, through GameCanvas's statics, SaveStore's record and Quest's arrays, which is
 * why the methods run in name order. The new game in a saves. b walks on that map. c saves edited
 * values and then continues from them. d starts over that save. e needs d's map still on screen.
 * Positions are fixed-point with 8 fraction bits, so 328 << 8 is tile-free pixel 328.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEMutableImage;

/** The world: a new game, walking the map, continue, the pause menu, the level-cap note. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameTestBase {
  static Player player() {
    return GameCanvas.player;
  }

  @Test
  public void a_newGameLoadsMap0AndSaves() {
    toTitleMenu();
    assertFalse(SaveStore.hasSave());
    pick(0);
    assertEquals(3, GameCanvas.scene);
    waitForScene(4, 20000);
    frames(2);
    assertEquals(0, GameCanvas.currentMapId);
    assertEquals(328 << 8, player().posX);
    assertEquals(248 << 8, player().posY);
    assertEquals(1, player().stats[19]);
    assertTrue(player().hasFlags(0x80000008));
    assertTrue(SaveStore.hasSave());
  }

  @Test
  public void b_walkingMovesAndFacesAndTheCameraFollows() {
    // Walking right must change only x; y stays put, facing 3 is right and action 0 is walking.
    int x = player().posX, y = player().posY;
    hold(RIGHT, 5);
    assertTrue(player().posX > x);
    assertEquals(y, player().posY);
    assertEquals(3, player().direction);
    assertEquals(0, player().action);
    // to the bottom-right corner: the camera stops at the map's edges, the far tree (actor 4) comes into play
    assertTrue(GameCanvas.actorSlots[4] < 0);
    hold(RIGHT, 80);
    hold(DOWN, 80);
    assertEquals(1, player().direction);
    // At the clamp the camera sits at x 320 and y 240, and holding further does not move it.
    assertEquals(640 - 320, Camera.x);
    assertEquals(480 - 240, Camera.y);
    assertTrue(player().posX >> 8 > 630);
    assertTrue(GameCanvas.actorSlots[4] >= 0);
    // back left: it leaves play again
    hold(LEFT, 60);
    assertTrue(Camera.x < 240);
    assertTrue(GameCanvas.actorSlots[4] < 0);
    // a tap walks him to the tapped point
    x = player().posX >> 8;
    y = player().posY >> 8;
    // Screen coordinates are world minus camera, so this taps 40 pixels left of and 20 above the
    // player, and 15 frames bring him exactly there.
    tap(x - Camera.x - 40, y - Camera.y - 20);
    frames(15);
    assertEquals(x - 40, player().posX >> 8);
    assertEquals(y - 20, player().posY >> 8);
  }

  @Test
  public void c_continueRestoresTheSave() {
    Player p = player();
    p.stats[4] = 77;
    p.stats[14] = 1234;
    p.items.clear();
    Item potions = Item.create((short) 1, (short) 5);
    potions.props[2] = 7;
    p.items.put(String.valueOf(0x1005), potions);
    Item blade = Item.create((short) 0, (short) 1);
    blade.props[2] = 1;
    blade.props[4] = 2;
    p.equipment.put("1", blade);
    p.skills[1].props[4] = 1;
    Quest.switches[5] = 1;
    Quest.variables[9] = -42;
    int x = p.posX, y = p.posY;
    // Values changed after saving show that continue reads slot 1 back rather than keeping what is
    // in memory.
    SaveStore.save("EVIL_HUNTER2_GAME", 1);
    p.stats[4] = 1;
    Quest.switches[5] = 0;
    // the pause menu's 返回主菜单 unloads the map
    toTitleMenu();
    assertNull(GameData.actorData);
    assertNull(GameCanvas.worldMap.tiles.layers);
    pick(1);
    waitForScene(4, 20000);
    assertEquals(0, GameCanvas.currentMapId);
    assertEquals(x, p.posX);
    assertEquals(y, p.posY);
    assertEquals(77, p.stats[4]);
    assertEquals(1234, p.stats[14]);
    assertEquals(1, p.items.size());
    assertEquals(7, ((Item) p.items.get(String.valueOf(0x1005))).props[2]);
    assertEquals(2, p.getEquipment(1).props[4]);
    assertEquals(1, p.skills[1].props[4]);
    assertEquals(1, Quest.switches[5]);
    assertEquals(-42, Quest.variables[9]);
  }

  @Test
  public void d_newGameOverASaveAsksFirst() {
    toTitleMenu();
    pick(0);
    assertTrue(GameCanvas.deleteConfirmShown);
    // The right soft key cancels, leaving scene 2 and the save loadable. Fire reopens the prompt
    // and the left soft key confirms.
    press(RIGHT_SOFT);
    assertFalse(GameCanvas.deleteConfirmShown);
    assertEquals(2, GameCanvas.scene);
    assertTrue(SaveStore.load("EVIL_HUNTER2_GAME", 1));
    press(FIRE);
    assertTrue(GameCanvas.deleteConfirmShown);
    press(LEFT_SOFT);
    waitForScene(4, 20000);
    // A freshly initialised Player gives the baseline every stat must match once the save's edits
    // are gone.
    Player fresh = new Player();
    fresh.initNewGame();
    assertArrayEquals(fresh.stats, player().stats);
    assertEquals(328 << 8, player().posX);
    assertNull(player().items.get(String.valueOf(0x1005)));
    assertNull(player().getEquipment(1));
    assertEquals(0, player().skills[1].props[4]);
    assertEquals(0, Quest.switches[5]);
    assertEquals(0, Quest.variables[9]);
  }

  @Test
  public void e_levelCapNoteShowsInTheHud() {
    assertEquals(4, GameCanvas.scene);
    frames(2);
    assertEquals(0, blackPixelsOfTheNote());
    // Setting stat 19 to islevel[2] is what makes the HUD draw the cap note.
    player().stats[19] = (short) ShopMenu.islevel[2];
    frames(2);
    assertTrue(blackPixelsOfTheNote() > 100);
  }

  /** Black pixels where the HUD writes 已达到等级上限 (read from the screen's image: screen.getData() keeps its
   * first copy). */
  static int blackPixelsOfTheNote() {
    java.awt.image.BufferedImage img = (java.awt.image.BufferedImage) ((J2SEMutableImage) screen).getImage();
    // Scans x 135–217 and y 3–17, which is 83 × 15 = 1245 pixels. The mask counts a pixel only if
    // every channel is below 32.
    int n = 0;
    for (int y = 3; y < 18; y++) {
      for (int x = 135; x < 218; x++) {
        if ((img.getRGB(x, y) & 0xe0e0e0) == 0) n++;
      }
    }
    return n;
  }
}
