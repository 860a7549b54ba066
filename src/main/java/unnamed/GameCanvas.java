/*
 * Runs the whole game on one full-screen canvas as a numbered scene state machine. A thread
 * started by the constructor calls repaint and serviceRepaints about every 80 ms, and paint runs
 * the current scene's update step and then its paint step. setScene runs the old scene's exit
 * hook, switches scenes, then runs the new scene's enter hook, so any method can change scene in
 * the middle of a frame. Up to 80 actor shells sit in one active list and one free list, linked
 * through the shared nextActor/prevActor arrays, and updateSceneActors moves actors between them
 * by how they overlap the camera. Map data loads on a background thread through runLoadStep while
 * the loading scene animates, after which loadGameByMode starts play. Actor state is packed into a
 * Hashtable when leaving a map and reapplied when the map is loaded again.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.CMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and most methods are static, so the single instance exists only to receive canvas
 * callbacks and to drive the frame thread.
 */
public class GameCanvas extends Canvas implements Runnable
{
  /**
   * Kept across map loads: resetActorShells creates it only once and always puts it back into
   * shell slot 0.
   */
  public static Player player;
  /**
   * Read by paint to choose the update/paint pair for this frame; prevScene is what the prompt and
   * menu scenes return to on their back key.
   */
  public static int scene;
  public static int prevScene;
  public static Graphics screenGraphics;
  public static DirectGraphics directGraphics;
  public static boolean idle;
  public static boolean started = false;
  /**
   * setScene sets this to zero on every scene change; the intro counts frames with it and the
   * about screen uses it as its scroll offset.
   */
  public static int stateTimer;
  public static Assets assets = AssetFactory.create();
  public static GameData gameData = GameData.getInstance();
  public static WorldMap worldMap;
  public static String[] helpTexts;
  public static String[] aboutTexts;
  public static String helpAboutPath = "/bin/help_about.bin";
  public static AudioManager musicPlayer;
  public static GameCanvas instance;
  /**
   * Countdown shown by paintHud while timeVisible is set: it drops by 70 on each painted frame
   * unless timeFrozen, and once below zero the death scene is entered.
   */
  public static int elapsedMillis = 0;
  public static boolean timeVisible = false;
  public static boolean timeFrozen = false;
  public static Image logoImage;
  public static Image logoImage2;
  public static AnimFrame menuAnim;
  private static Image menuBackground;
  private static Image cloudImage;
  private static Image cursorImage;
  private static Image menuCharacter;
  public static int fadeLevel = 153;
  private static boolean menuReady = false;
  private static int menuPhase = 0;
  private static int menuCounter = 0;
  private static int cloudOffset = 0;
  private static int cursorPhase = 0;
  /**
   * The indices match the cases in handleMenuInput: 0 new game, 1 load, 2 sound, 3 about, 4 help,
   * 5 exit prompt.
   */
  public static String[] mainMenuItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5173\u4e8e",
      "\u5e2e\u52a9", "\u9000\u51fa"};
  public static final String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u58f0\u97f3\u8bbe\u7f6e",
      "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa"};
  /**
   * One cursor shared by the main, pause and sound menus, so each scene resets or syncs it on
   * entry.
   */
  public static int menuSelection;
  public static boolean noSaveShown;
  public static String noSaveText = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
  public static boolean deleteConfirmShown;
  public static String deleteConfirmText = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
  /**
   * Written by the loader thread in runLoadStep and polled by the UI thread in updateLoading; the
   * game only starts once it reaches 100.
   */
  private static int loadStep;
  private static int loadPercent;
  /**
   * 8.8 fixed point pixels per frame, so 1280 means 5 pixels per frame for camera pans in scene
   * 17.
   */
  public static int moveSpeed = 1280;
  public static int moveDx;
  public static int moveDy;
  public static int targetX;
  public static int targetY;
  /**
   * Camera centre in 8.8 fixed point during a camera pan; shifted right by 8 before it is handed
   * to Camera.moveTo.
   */
  public static int scrollX;
  public static int scrollY;
  public static int moveSteps;
  /**
   * Chooses the branch in loadGameByMode: 0 new game, 1 restored save, 2 arrival through a map
   * transition.
   */
  public static byte gameMode;
  /**
   * Actor id used for the player; startGame activates it first so that it takes free slot 0.
   */
  private static int playerActorIndex = 0;
  public static final String[] sceneNames = {"\u7814\u7a76\u6240", "\u7537\u7235\u68ee\u6797", "\u5384\u8fd0\u68ee\u6797",
      "\u540e\u5eca", "\u672b\u8def\u524d\u5385", "\u98ce", "\u706b", "\u96f7"};
  public static int loadingImageX;
  public static int loadingImageY;
  public static int loadingImageWidth;
  public static int loadingImageHeight;
  private static Image loadingImage = null;
  public static int barOffset = 0;
  public static int spareCounter = 0;
  public static String[] wrappedLines;
  /**
   * Recomputed on each paint of the help page from the number of wrapped lines; updateListPaging
   * clamps pageIndex against it.
   */
  private static int pageCount;
  public static int pageIndex = 0;
  public static boolean deathFinished = false;
  public static int deathX;
  public static int deathY;
  public static int fadeStep = 0;
  public static boolean deathShown = false;
  public static Image deadImage = null;
  public static boolean musicEnabled = false;
  public static Image tempImage = null;
  public static Image tempImage2 = null;
  public static Image tempImage3 = null;
  public static Image blankIcon = null;
  /**
   * Alpha for the pulsing notice in paintHud: it rises by 10 until it passes 100 and then falls by
   * 10 until it drops below 10.
   */
  public static int fadeAlpha = 0;
  public static int fadeDirection = 0;
  public static Image menuIcon = null;
  public static Image proIcon = null;
  private static final int[] palette = {255, 255, 65280, 16711680, 16777215};
  private static final Font[] fonts = {Fonts.normalFont, Fonts.boldFont, Fonts.largeFont};
  private static final int[] fontIndices = {0, 1, 2};
  private static final int[] colorIndices = {0, 1, 2};
  private static final int[] styleIndices = {0, 1, 2};
  /**
   * Dialog box layout and behaviour: modes 0, 2 and 3 use the bottom box, mode 1 uses a centred
   * box, and mode 2 also advances by itself.
   */
  public static short dialogMode;
  public static short dialogActorId;
  public static short dialogAlign;
  public static short dialogFrame;
  public static short dialogIndex;
  public static Actor dialogActor;
  private static String dialogText;
  private static int dialogSignCount;
  private static short[] dialogSigns;
  private static int dialogColor;
  private static int savedColor;
  /**
   * textPos..textLength is the slice of the current text drawn this page; the draw routines shrink
   * textLength to the first character that did not fit, so the next page starts there.
   */
  private static int textPos;
  private static int textLength;
  private static int prevTextPos;
  private static int[][] textLayout;
  private static int[] dialogBounds;
  private static int[] choiceBounds;
  private static int autoAdvanceTimer;
  public static int lastChoice;
  private static int[] tempIndexes;
  private static int choiceIndex;
  private static String[] choiceTexts;
  private static short[][] choiceSigns;
  private static String choiceText;
  /**
   * Row into the GameData choice tables; updateChoice writes the picked index back to
   * GameData.choiceResults under the same row.
   */
  public static byte choiceGroup;
  private static short[] choiceTextSigns;
  /**
   * Scrolling window over the options: pageSize rows are shown starting at pageStart, and pageEnd
   * is the option count.
   */
  private static byte pageSize;
  private static byte pageEnd;
  private static byte pageStart;
  public static AnimFrame portrait;
  public static boolean inputLocked;
  public static int lastKeyRaw;
  private static long frameStartTime;
  /**
   * When cleared, paint stops drawing and the frame loop in run ends and destroys the application.
   */
  public static boolean running = true;
  private static int[] animationIds;
  private static int[] previousAnimationIds;
  public static int previousMapId = -1;
  public static int currentMapId = 0;
  /**
   * nextActor/prevActor hold two doubly linked lists over the 80 shell slots, one headed by
   * activeHead and one by freeHead, with -1 as the end marker; a slot is in exactly one of them.
   */
  public static int[] nextActor;
  public static int[] prevActor;
  public static int activeHead;
  public static int freeHead;
  /**
   * Scratch links used only by paintActors to chain the visible actors in layer order.
   */
  public static int[] drawNext;
  /**
   * Also holds the saved next link while the actor lists are walked, so an actor that deactivates
   * itself during its update does not break the walk.
   */
  public static int drawCursor;
  /**
   * actorSlots maps actor id to shell slot, or -1 when inactive; actorMasks holds each actor's map
   * cell bitmask, computed once in startGame.
   */
  public static short[] actorSlots;
  public static long[] actorMasks;
  public static Actor[] actorShells = new Actor[80];
  /**
   * Class id used by createActorShell when an actor is created with a negative id; it is reset to
   * -1 after use.
   */
  public static int pendingClassId;
  public static int lastKeyCode;
  public static boolean forceRedraw;
  /**
   * Cutscene state: sceneIndex selects the scripted scene (-1 for none) and sceneStep counts its
   * frames (-1 before startScene has run).
   */
  public static int sceneIndex;
  public static int sceneStep;
  public static int sceneTimer;
  public static int cameraActor;
  public static Actor sceneActor;
  private static int enterX;
  private static int enterY;
  private static int enterIndex;
  private static boolean enterFlag;
  /**
   * Per-map saved actor data and tile edits, keyed by the decimal string of packKey; cleared only
   * by clearSaveState.
   */
  private static Hashtable savedStates;
  public static Image[] hudIcons;
  public static Image[] borderImages;
  public static Image[] numberImages;
  public static Image cachedImage;
  public static int spare;
  public static final int[] touchBounds;
  public static boolean pauseScreen;
  public static int pointerX;
  public static int pointerY;
  /**
   * Rows are x1, y1, x2, y2, value; handleTouch uses the value column of rows 5 and 6 as the sound
   * menu item index.
   */
  private static final short[][] touchZones;
  /**
   * One 20-pixel-high row per pause menu item; the fifth column is the item index.
   */
  private static final short[][] listTouchZones;
  public static boolean switchOn;

  /**
   * Runs once at class load: allocates the link arrays for the 80 shells, initialises WorldMap and
   * builds the touch tables.
   */
  static 
  {
    nextActor = new int[80];
    prevActor = new int[80];
    drawNext = new int[80];
    WorldMap.init();
    pendingClassId = -1;
    forceRedraw = true;
    savedStates = new Hashtable();
    spare = 0;
    touchBounds = new int[]{29, 213, 176, 76};
    pauseScreen = false;
    touchZones = new short[][]{{0, 215, 40, 240, 0}, {280, 215, 320, 240, 0}, {98, 192, 129, 224, 0}, {130, 192, 194, 224, 0},
        {195, 192, 226, 224, 0}, {120, 78, 200, 97, 0}, {120, 98, 200, 117, 1}, {125, 210, 159, 235, 0},
        {161, 210, 195, 235, 1}, {0, 215, 40, 240, 0}, {280, 215, 320, 240, 0}};
    listTouchZones = new short[][]{{120, 78, 200, 97, 0}, {120, 98, 200, 117, 1}, {120, 118, 200, 137, 2}, {120, 138, 200, 157, 3},
        {120, 158, 200, 177, 4}};
    switchOn = true;
  }

  /**
   * The resource holds an int count followed by that many UTF strings for help, then a second
   * count and its strings for about; an exception is printed and leaves whatever was read so far.
   */
  public void loadTexts() 
  {
    DataInputStream din = new DataInputStream(getClass().getResourceAsStream(helpAboutPath));
    try 
    {
      int helpLen = din.readInt();
      helpTexts = new String[helpLen];
      System.out.println(new StringBuffer().append("helps len =").append(helpLen).toString());
      for (int k = 0; k < helpLen; k++)
      {
        helpTexts[k] = din.readUTF();
        System.out.println(new StringBuffer().append("helps[").append(k).append("]=").append(helpTexts[k]).toString());
      }
      int aboutLen = din.readInt();
      aboutTexts = new String[aboutLen];
      System.out.println(new StringBuffer().append("strAbout len =").append(aboutLen).toString());
      for (int k = 0; k < aboutLen; k++)
      {
        aboutTexts[k] = din.readUTF();
        System.out.println(new StringBuffer().append("strAbout[").append(k).append("]=").append(aboutTexts[k]).toString());
      }
      din.close();
      din = null;
    } catch (Exception ex) 
    {
      ex.printStackTrace();
    }
  }

  /**
   * setScene(0) loads the logo images before the frame thread starts, so the first frames already
   * have something to draw; the help and about texts are read afterwards and are needed only once
   * scenes 9 and 10 are reached.
   */
  public GameCanvas() 
  {
    setFullScreenMode(true);
    gameData.initialize();
    setScene(0);
    Quest.init();
    gameData.prepare();
    gameData.loadGlobals();
    new Initializer();
    Preloader.init();
    new ShopMenu();
    musicEnabled = false;
    AudioManager.load("/bin/s.bin", (byte) 4);
    instance = this;
    new Thread(this).start();
    loadTexts();
    checkSwitch();
  }

  /**
   * Setting the current scene again still runs both its exit and enter hooks. Scenes 9, 21 and 22
   * have no exit hook, so help text wrapped for scene 9 stays cached, while leaving the about
   * scene clears it and forces a fresh wrap.
   */
  public static void setScene(int newScene) 
  {
    prevScene = scene;
    stateTimer = 0;
    switch (prevScene) 
    {
    case 0:
      releaseLogo();
      break;
    case 2:
      releaseMenu();
      break;
    case 3:
      exitLoading();
      break;
    case 4:
      exitGame();
      break;
    case 7:
      exitPauseMenu();
      break;
    case 8:
      exitExitPrompt();
      break;
    case 10:
      clearWrappedLines();
      break;
    case 15:
      exitDialog();
      break;
    case 16:
      exitScript();
      break;
    case 17:
      exitMove();
      break;
    case 18:
      exitChoice();
      break;
    case 20:
      releaseCache();
      break;
    case 23:
      deathShown = false;
      deadImage = null;
      break;
    case 25:
      Ending.exit();
      break;
    default:
      break;
    }
    scene = newScene;
    switch (newScene) 
    {
    case 0:
      loadLogo();
      break;
    case 2:
      initMainMenu();
      break;
    case 3:
      enterLoading();
      break;
    case 4:
      enterGame();
      break;
    case 7:
      enterPauseMenu();
      break;
    case 8:
      enterExitPrompt();
      break;
    case 9:
      loadHelpText();
      break;
    case 10:
      loadAboutText();
      break;
    case 15:
      enterDialog();
      break;
    case 16:
      enterScript();
      break;
    case 17:
      enterMove();
      break;
    case 18:
      enterChoice();
      break;
    case 20:
      enterGameMenu();
      break;
    case 21:
      syncSoundSelection();
      break;
    case 23:
      // The death scene saves the player's screen position: the world position is 8.8 fixed point,
      // so it is shifted right by 8 and the camera offset is subtracted.
      deathX = (player.posX >> 8) - Camera.x;
      deathY = (player.posY >> 8) - Camera.y;
      break;
    case 25:
      Ending.enter();
      break;
    default:
      break;
    }
  }

  private static void loadLogo() 
  {
    logoImage = ImageUtil.loadImage("logo_1");
    logoImage2 = ImageUtil.loadImage("logo_2");
  }

  private static void releaseLogo() 
  {
    logoImage = null;
    logoImage2 = null;
  }

  /**
   * Shows the logo for 40 frames, about 3.2 s at the 80 ms frame pace, and then asks whether music
   * should be on.
   */
  private static void updateIntro() 
  {
    stateTimer++;
    if (stateTimer >= 40) 
    {
      setScene(22);
    }
  }

  /**
   * The first image is shown for frames up to 20 and the second one after that.
   */
  private static void paintLogo(Graphics g) 
  {
    fillScreen(g, 16777215);
    if (logoImage != null) 
    {
      if (stateTimer <= 20) 
      {
        g.drawImage(logoImage, 160, 120, 3);
      }
      else 
      {
        g.drawImage(logoImage2, 160, 120, 3);
      }
    }
  }

  /**
   * Selection starts on item 1; input is ignored until the intro animation in paintMainMenu sets
   * menuReady.
   */
  private static void initMainMenu() 
  {
    elapsedMillis = 0;
    timeFrozen = false;
    timeVisible = false;
    menuBackground = ImageUtil.loadImage("MainMenuBKG");
    cloudImage = ImageUtil.loadImage("Cloud");
    menuCharacter = ImageUtil.loadImage("MainMenuChar");
    cursorImage = ImageUtil.loadImage("Cursor");
    menuSelection = 1;
    menuPhase = 0;
    menuReady = false;
    menuCounter = 0;
  }

  private static void releaseMenu() 
  {
    menuBackground = null;
    cloudImage = null;
    menuCharacter = null;
    cursorImage = null;
    logoImage = null;
  }

  /**
   * The selection is moved before the confirm key is checked, so a move and a confirm in the same
   * frame act on the moved item.
   */
  private static void updateMainMenu() 
  {
    moveSelection(mainMenuItems.length);
    handleMenuInput(menuSelection);
  }

  /**
   * Besides drawing, this advances the intro animation; the cloud strip is drawn twice, one
   * image-width apart, and wraps after one full width so the scroll has no gap.
   */
  private static void paintMainMenu(Graphics g) 
  {
    fillScreen(g, 0);
    g.drawImage(menuBackground, 0, 0, 0);
    g.drawImage(cloudImage, cloudOffset, 185, 0);
    g.drawImage(cloudImage, cloudOffset - cloudImage.getWidth(), 185, 0);
    cloudOffset++;
    if (cloudOffset > cloudImage.getWidth()) 
    {
      cloudOffset = 0;
    }
    if (menuPhase == 0) 
    {
      // fade in from black
      ImageUtil.fillAlphaRect(g, 0, 0, 320, 240, 0xF0000000 - 0x10000000 * menuCounter);
      menuCounter++;
      if (menuCounter >= 16) 
      {
        menuCounter = 0;
        menuPhase = 1;
      }
    }
    else if (menuPhase == 1) 
    {
      g.setColor(0);
      g.drawString("-  \u6309\u4efb\u610f\u952e\u7ee7\u7eed  -", 160, 200, 17);
      if (InputState.anyKeyPressed()) 
      {
        menuPhase = 2;
      }
    }
    else if (menuPhase == 2) 
    {
      // The bar grows 20 pixels on each side of x 160 per frame; after drawing at counter 120 the
      // counter reaches 140, which ends the phase and enables input.
      ImageUtil.fillAlphaRect(g, 160 - menuCounter, 200, menuCounter * 2, 16, Integer.MIN_VALUE);
      menuCounter += 20;
      if (menuCounter > 120) 
      {
        menuCounter = 0;
        menuReady = true;
        menuPhase = 3;
      }
    }
    else 
    {
      ImageUtil.fillAlphaRect(g, 0, 200, 320, 16, Integer.MIN_VALUE);
      // Picks the 16-pixel-high label strip for the selected item out of one tall image; the two
      // cursors bob 0 to 2 pixels as cursorPhase cycles 0..5, and the right one uses transform 3
      // (rotated 180 degrees).
      g.drawRegion(menuCharacter, 0, menuSelection * 16, 64, 16, 0, 130, 200, 0);
      g.drawRegion(cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 0, 115 - cursorPhase / 2, 200, 0);
      g.drawRegion(cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 3, 202 + cursorPhase / 2, 200, 0);
      cursorPhase++;
      cursorPhase %= 6;
    }
    // While menuAnim is running in mode 0 the message boxes are not drawn.
    if (menuAnim != null && menuAnim.mode == 0) 
    {
      return;
    }
    if (noSaveShown) 
    {
      ImageUtil.drawMessageBox(g, noSaveText, null, null, 16777215, 0);
    }
    if (deleteConfirmShown) 
    {
      ImageUtil.drawMessageBox(g, deleteConfirmText, "\u786e\u5b9a", "\u53d6\u6d88", 16777215, 0);
    }
  }

  /**
   * Wraps at both ends: with 6 items, mask 5 on item 0 selects item 5, and mask 10 on item 5
   * selects item 0. It returns true only for a mask 5 move and does nothing until menuReady is
   * set.
   */
  public static boolean moveSelection(int count) 
  {
    if (!menuReady) 
    {
      return false;
    }
    if (InputState.isPressed(5)) 
    {
      menuSelection = menuSelection == 0 ? count - 1 : --menuSelection;
      return true;
    }
    if (InputState.isPressed(10)) 
    {
      menuSelection = menuSelection == count - 1 ? 0 : ++menuSelection;
    }
    return false;
  }

  /**
   * The no-save box takes any key just to close it. While the delete box is shown, menuReady stays
   * false so the list cannot move under it; mask 20480 wipes items, quest switches, variables and
   * saved map states before starting map 0, and mask 8192 cancels.
   */
  public static void handleMenuInput(int selection) 
  {
    String url = "http://portal.example/forward.jsp?from=kjavagame&bid=4";
    if (noSaveShown) 
    {
      if (InputState.anyKeyPressed()) 
      {
        noSaveShown = false;
      }
      return;
    }
    if (deleteConfirmShown) 
    {
      menuReady = false;
      if (InputState.isPressed(20480)) 
      {
        if (player != null) 
        {
          player.items.clear();
        }
        if (player != null) 
        {
          player.initNewGame();
        }
        clearSaveState();
        gameMode = 0;
        queueMap(0);
        deleteConfirmShown = false;
      }
      else if (InputState.isPressed(8192)) 
      {
        deleteConfirmShown = false;
        menuReady = true;
      }
      return;
    }
    if (!menuReady) 
    {
      return;
    }
    if (InputState.isPressed(20480)) 
    {
      switch (selection) 
      {
      case 0:
        // With an existing save the wipe is confirmed first; otherwise the fresh game starts at
        // once.
        if (SaveStore.hasSave()) 
        {
          deleteConfirmShown = true;
        }
        else 
        {
          clearSaveState();
          gameMode = 0;
          queueMap(0);
        }
        return;
      case 1:
        // On a successful load, the map id currentMapId holds after the load call is queued in
        // mode 1; on failure the no-save box is shown.
        if (SaveStore.load("EVIL_HUNTER2_GAME", 1)) 
        {
          gameMode = 1;
          queueMap(currentMapId);
          break;
        }
        noSaveShown = true;
        return;
      case 2:
        setScene(21);
        break;
      case 3:
        setScene(10);
        break;
      case 4:
        setScene(9);
        break;
      case 5:
        setScene(8);
        break;
      case 7:
        try 
        {
          CMIDlet.instance.platformRequest(url);
          break;
        } catch (ConnectionNotFoundException e1) 
        {
          break;
        }
      default:
        break;
      }
    }
  }

  private static void enterExitPrompt() 
  {
  }

  private static void exitExitPrompt() 
  {
  }

  /**
   * When the prompt was opened from the pause menu, the loaded map is fully unloaded before
   * running is cleared; run then leaves its loop and destroys the application.
   */
  private static void updateExitPrompt() 
  {
    if (InputState.isPressed(20480)) 
    {
      if (prevScene == 7) 
      {
        unloadScene(true);
      }
      running = false;
    }
    else if (InputState.isPressed(8192)) 
    {
      setScene(prevScene);
    }
  }

  private static void paintExitPrompt(Graphics g) 
  {
    fillScreen(g, 0);
    ImageUtil.drawOutlinedString(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f?", 160, 120, 33, 16777215, -1);
    drawDividers(g, 20);
    drawSoftKeys(g, "\u786e\u5b9a", "\u8fd4\u56de", 16777215, 0);
  }

  /**
   * The labels sit one line height above the bottom edge, anchored top-left (20) and top-right
   * (24); the clip is reset first so earlier clipped drawing cannot hide them.
   */
  public static void drawSoftKeys(Graphics g, String leftKey, String rightKey, 
      int textColor, int outlineColor) 
  {
    g.setClip(0, 0, 320, 240);
    if (leftKey != null) 
    {
      ImageUtil.drawOutlinedString(g, leftKey, 0, 240 - Fonts.lineHeight, 20, textColor, outlineColor);
    }
    if (rightKey != null) 
    {
      ImageUtil.drawOutlinedString(g, rightKey, 320, 240 - Fonts.lineHeight, 24, textColor, outlineColor);
    }
  }

  /**
   * The clip is limited to the band while filling and then set back to the whole 320x240 screen.
   */
  public static void fillBand(Graphics g, int color, int y, int h) 
  {
    g.setClip(0, y, 320, h);
    g.setColor(color);
    g.fillRect(0, y, 320, h);
    g.setClip(0, 0, 320, 240);
  }

  /**
   * Fills a band of height margin at the top and bottom, each with a three-line edge facing the
   * middle; with margin 20 the lines are at y 20, 21, 22 and 220, 219, 218.
   */
  public static void drawDividers(Graphics g, int margin) 
  {
    fillBand(g, 0, 0, margin);
    g.setColor(11387335);
    g.drawLine(0, margin + 2, 320, margin + 2);
    g.setColor(12897486);
    g.drawLine(0, margin + 1, 320, margin + 1);
    g.setColor(14279397);
    g.drawLine(0, margin, 320, margin);
    fillBand(g, 0, 240 - margin, margin);
    g.setColor(11387335);
    g.drawLine(0, 240 - margin, 320, 240 - margin);
    g.setColor(12897486);
    g.drawLine(0, 240 - margin - 1, 320, 240 - margin - 1);
    g.setColor(14279397);
    g.drawLine(0, 240 - margin - 2, 320, 240 - margin - 2);
  }

  /**
   * Calls stepLoad in a tight loop until the step counter reaches 100, while the UI thread keeps
   * animating the loading bar; only steps 1, 15, 25, 59 and 80 do real work.
   */
  private static void startLoadingThread() 
  {
    new Thread() 
    {
      public void run() 
      {
        try 
        {
          while (GameCanvas.getLoadStep() < 100) 
          {
            GameCanvas.stepLoad();
          }
        } catch (Exception e1) 
        {
          e1.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Pans from the current view centre, (Camera.x + 160) << 8 in 8.8 fixed point, toward
   * targetX/targetY. The step count is the pixel distance divided by whole pixels per frame, so a
   * 100-pixel pan at 1280 (5 px) takes 20 frames.
   */
  private static void enterMove() 
  {
    scrollX = Camera.x + 160 << 8;
    scrollY = Camera.y + 120 << 8;
    int angle = ImageUtil.angleOf(targetX - scrollX, targetY - scrollY);
    moveDx = ImageUtil.xComponent(moveSpeed, angle);
    moveDy = ImageUtil.yComponent(moveSpeed, angle);
    if (moveSpeed <= 0) 
    {
      moveSpeed = 1280;
    }
    moveSteps = ImageUtil.distance(Math.abs(scrollX - targetX) >> 8, Math.abs(scrollY - targetY) >> 8) / (moveSpeed >> 8);
  }

  private static void exitMove() 
  {
  }

  /**
   * Each frame moves the view centre by one velocity step and refreshes actors and the map; once
   * the steps run out, control returns to the script scene.
   */
  private void updateMove() 
  {
    if (moveSteps == 0) 
    {
      setScene(16);
      return;
    }
    moveSteps--;
    scrollX += moveDx;
    scrollY += moveDy;
    Camera.moveTo(scrollX >> 8, scrollY >> 8);
    refreshScene();
  }

  private void paintMove(Graphics g) 
  {
    paintHud(g);
  }

  /**
   * Must run after load step 15, because computeVisibleMask reads the tile size of the new
   * worldMap. All shells and links are rebuilt, each actor's cell mask is cached, and then the
   * player is activated first so that it takes slot 0, which resetActorShells filled with the
   * player.
   */
  public static void startGame() 
  {
    resetActorShells();
    resetActorLists();
    for (int i = 0; i < GameData.actorCount; i++) 
    {
      actorSlots[i] = -1;
      readActorBounds(i, Actor.tempBounds);
      actorMasks[i] = computeVisibleMask(Actor.tempBounds);
    }
    UiPanels.init();
    activateActor(playerActorIndex, true);
    player.spawn();
    Actor.globalTimer = 0;
    Quest.active = false;
    player.centerCamera();
    Camera.update(false);
    Quest.actingCount = 0;
    Quest.walkingCount = 0;
    forceRedraw = true;
    UiPanels.offsetX = 0;
    UiPanels.offsetY = 0;
    InputState.clear();
    worldMap.scrollTo(Camera.x, Camera.y, forceRedraw);
    System.gc();
    GameMenu.player = player;
    // Quest switch 37 mirrors shop unlock 7 on every game start.
    Quest.switches[37] = (short) (ShopMenu.unlocked[7] ? 1 : 0);
  }

  /**
   * Called on the UI thread once loading has finished. Mode 2 places the player at the entry
   * point, reapplies saved states for the map and may continue straight into the script scene when
   * enterFlag is set.
   */
  public static void loadGameByMode() 
  {
    switch (gameMode) 
    {
    case 0:
      startGame();
      player.initNewGame();
      setScene(4);
      SaveStore.save("EVIL_HUNTER2_GAME", 1);
      break;
    case 1:
      startGame();
      player.loadState(SaveStore.savedData);
      player.centerCamera();
      Camera.update(false);
      setScene(4);
      break;
    case 2:
      startGame();
      player.setPosition(enterX, enterY);
      player.placeAt(player.findEntryPoint(enterIndex));
      player.setAction(0, -1, true);
      updateSceneActors();
      restoreState(currentMapId);
      player.centerCamera();
      Camera.update(false);
      if (enterFlag) 
      {
        setScene(16);
        break;
      }
      setScene(4);
      break;
    default:
      break;
    }
    // Switches of type 2 are cleared on every map load, whatever the mode.
    for (int i = 0; i < Quest.switches.length; i++) 
    {
      if (Quest.switchTypes[i] == 2) 
      {
        Quest.switches[i] = 0;
      }
    }
    InputState.clear();
    Camera.update(false);
    // Music track by map: 2 for map 1, 3 for map 7, 1 for all others; the game is then saved after
    // every map load.
    if (currentMapId == 1) 
    {
      AudioManager.play(2, -1);
    }
    else if (currentMapId == 7) 
    {
      AudioManager.play(3, -1);
    }
    else 
    {
      AudioManager.play(1, -1);
    }
    SaveStore.save("EVIL_HUNTER2_GAME", 1);
  }

  /**
   * Stops music, loads the HUD images, resets both progress counters, centres the loading image
   * and then starts the loader thread.
   */
  private static void enterLoading() 
  {
    AudioManager.stop();
    loadHudImages();
    loadStep = 0;
    loadPercent = 0;
    logoImage = ImageUtil.loadImage("swordimg");
    loadingImage = ImageUtil.loadImage("Load");
    loadingImageWidth = logoImage.getWidth();
    loadingImageHeight = logoImage.getHeight();
    loadingImageX = (320 - loadingImageWidth) / 2;
    loadingImageY = (240 - loadingImageHeight) / 2;
    startLoadingThread();
  }

  private static void exitLoading() 
  {
    UiPanels.reset();
    logoImage = null;
    loadingImage = null;
  }

  /**
   * The shown percentage rises by one per frame regardless of loader progress, so loading lasts at
   * least 100 frames; play starts only when both the percentage and loadStep have reached 100.
   */
  private static void updateLoading() 
  {
    loadPercent++;
    loadPercent = Math.min(100, loadPercent);
    if (loadPercent >= 100 && loadStep >= 100) 
    {
      loadPercent = 0;
      loadGameByMode();
    }
  }

  /**
   * The bar is clipped to a 107x15 area: two copies of the image's lower strip scroll right 10
   * pixels per frame, the upper strip is drawn over them, and the percentage is anchored
   * bottom-centre (33) at the screen's bottom edge.
   */
  private static void paintLoading(Graphics g) 
  {
    fillScreen(g, 0);
    g.drawImage(loadingImage, 0, 0, 0);
    g.setClip(108, 200, 107, 15);
    g.drawRegion(logoImage, 0, 15, 107, 15, 0, 108 + barOffset, 200, 0);
    g.drawRegion(logoImage, 0, 15, 107, 15, 0, -41 + barOffset, 200, 0);
    barOffset += 10;
    if (barOffset > 107) 
    {
      barOffset = 0;
    }
    g.drawRegion(logoImage, 0, 0, 107, 15, 0, 108, 200, 0);
    g.setClip(0, 0, 320, 240);
    g.setColor(16777215);
    ImageUtil.drawOutlinedString(g, new StringBuffer().append("").append(loadPercent).append("%").toString(), 
        160, 240, 33, 16777215, -1);
  }

  private static void paintLoadingScreen(Graphics g) 
  {
    fillScreen(g, 0);
    paintLoading(g);
  }

  /**
   * Only the first help string is wrapped, to 290 pixels, and only when no wrapped text is cached.
   */
  public static void loadHelpText() 
  {
    if (wrappedLines == null) 
    {
      wrappedLines = ImageUtil.wrapText(helpTexts[0], Fonts.normalFont, 290);
    }
  }

  /**
   * Mask 8 turns to the next page and mask 4 to the previous one, stopping at the first and last
   * pages; mask 8192 returns to the previous scene.
   */
  public static void updateListPaging() 
  {
    if (InputState.isPressed(8192)) 
    {
      setScene(prevScene);
    }
    if (InputState.isPressed(8)) 
    {
      if (pageIndex < pageCount - 1) 
      {
        pageIndex++;
      }
    }
    else if (InputState.isPressed(4) && pageIndex > 0) 
    {
      pageIndex--;
    }
  }

  public static void paintTextPage(Graphics g) 
  {
    fillScreen(g, 0);
    paintPagedLines(g);
    drawSoftKeys(g, "", Fonts.softKeyLabels[1], 16777215, 0);
  }

  private static void paintPagedLines(Graphics g) 
  {
    // seven lines per page
    pageCount = (wrappedLines.length - 1) / 7 + 1;
    // An out-of-range index wraps around the page count instead of being clamped.
    if (pageIndex >= pageCount || pageIndex < 0) 
    {
      pageIndex = (pageIndex + pageCount) % pageCount;
    }
    int startLine = pageIndex * 7;
    for (int i = 0; i < 7 && startLine + i < wrappedLines.length; i++) 
    {
      ImageUtil.drawOutlinedString(g, wrappedLines[startLine + i], 160, 60 + (Fonts.lineHeight + 3) * i, 33, 16764023, -1);
    }
    // The arrows appear only when there is a page in that direction.
    if (pageIndex != 0) 
    {
      ImageUtil.drawOutlinedString(g, "<<", 145, 215, 17, 8421504, 16777215);
    }
    if (pageIndex != pageCount - 1) 
    {
      ImageUtil.drawOutlinedString(g, ">>", 175, 215, 17, 8421504, 16777215);
    }
  }

  public static void loadAboutText() 
  {
    wrappedLines = ImageUtil.wrapText(aboutTexts[0], Fonts.normalFont, 310);
  }

  public static void clearWrappedLines() 
  {
    wrappedLines = null;
  }

  /**
   * stateTimer grows by 2 per frame and paintScroll doubles it, so the text moves up 4 pixels per
   * frame.
   */
  public static void updateScroll() 
  {
    stateTimer += 2;
    if (InputState.isPressed(8192)) 
    {
      setScene(prevScene);
    }
  }

  public static void paintScroll(Graphics g) 
  {
    fillScreen(g, 0);
    if (wrappedLines != null) 
    {
      ImageUtil.drawLines(wrappedLines, 160, 240 - stateTimer * 2, 16764023, -1, 33);
    }
    // Restarts once the top line has moved lines * 20 pixels above the screen top: with 10 lines
    // the reset happens when stateTimer reaches 220.
    if (stateTimer * 2 - 240 >= wrappedLines.length * 20) 
    {
      stateTimer = 0;
    }
    drawSoftKeys(g, "", Fonts.softKeyLabels[1], 16777215, 0);
  }

  /**
   * Music stops while paused; leaving through item 0 or the back key replays the track that was
   * current.
   */
  public static void enterPauseMenu() 
  {
    AudioManager.stop();
  }

  public static void exitPauseMenu() 
  {
  }

  /**
   * Item 3 fully unloads the map before going to the main menu; help, sound and exit return here
   * through prevScene.
   */
  public static void updatePauseMenu() 
  {
    moveSelection(pauseMenuItems.length);
    if (InputState.isPressed(20480)) 
    {
      switch (menuSelection) 
      {
      case 0:
        setScene(4);
        AudioManager.play(AudioManager.currentTrack(), -1);
        break;
      case 1:
        setScene(9);
        break;
      case 2:
        setScene(21);
        break;
      case 3:
        unloadScene(true);
        setScene(2);
        break;
      case 4:
        setScene(8);
        break;
      default:
        break;
      }
    }
    else if (InputState.isPressed(8192)) 
    {
      setScene(4);
      AudioManager.play(AudioManager.currentTrack(), -1);
    }
  }

  /**
   * The world is painted under a translucent fill; every item is drawn in white and the selected
   * one is then drawn again on top in the highlight colour.
   */
  public static void paintPauseMenu(Graphics g) 
  {
    paintWorldAndActors(g);
    ImageUtil.fillAlphaRect(g, 0, 0, 320, 240, 1614823488);
    for (int i = 0; i < pauseMenuItems.length; i++) 
    {
      ImageUtil.drawOutlinedString(g, pauseMenuItems[i], 160, 80 + (Fonts.lineHeight + 5) * i, 17, 16777215, -1);
    }
    ImageUtil.drawOutlinedString(g, pauseMenuItems[menuSelection], 160, 80 + (Fonts.lineHeight + 5) * menuSelection, 17, 65280, -1);
  }

  /**
   * Input is ignored until paintDeath has closed the curtain and set deathFinished; any key then
   * goes back to the main menu.
   */
  private static void updateDeath() 
  {
    if (!deathFinished) 
    {
      return;
    }
    if (InputState.anyKeyPressed()) 
    {
      deathFinished = false;
      fadeStep = 0;
      setScene(2);
    }
  }

  /**
   * The player is shown on a fixed animation frame at the saved screen position while black bars
   * grow 4 pixels per frame from the top and bottom; they meet after 30 frames, and at 40 frames
   * the death text and image appear.
   */
  private static void paintDeath(Graphics g) 
  {
    fillScreen(g, 0);
    worldMap.draw(g, Camera.x, Camera.y);
    player.sprite.setAnimation(50);
    player.sprite.setFrame(15);
    player.sprite.setDelay(8);
    player.sprite.setPosition(deathX, deathY);
    player.sprite.draw(g);
    player.sprite.advance();
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, 320, fadeStep);
    g.fillRect(0, 240 - fadeStep, 320, fadeStep);
    fadeStep += 4;
    if (fadeStep >= 160) 
    {
      ImageUtil.drawOutlinedString(g, "\u4f60\u5df2\u7ecf\u6b7b\u4ea1\u3002", 160, 120, 33, 16777215, 8421504);
      deathFinished = true;
      if (deadImage == null) 
      {
        deadImage = ImageUtil.loadImage("dead");
      }
      g.drawImage(deadImage, 160, 120, 3);
      g.setColor(16777215);
      g.drawString("\u6e38\u620f\u7ed3\u675f", 160, 210, 17);
    }
  }

  /**
   * Points the cursor at the current setting: item 0 when music is on, item 1 when it is off.
   */
  private static void syncSoundSelection() 
  {
    if (musicEnabled) 
    {
      menuSelection = 0;
    }
    else 
    {
      menuSelection = 1;
    }
  }

  /**
   * Item 0 turns music on and starts track 0; any other item turns it off. Both confirm and cancel
   * return to the previous scene.
   */
  private static void updateSoundMenu() 
  {
    moveSelection(SoundMenuText.options.length);
    if (InputState.isPressed(20480)) 
    {
      if (menuSelection == 0) 
      {
        musicEnabled = true;
        AudioManager.play(0, -1);
      }
      else 
      {
        musicEnabled = false;
        AudioManager.stop();
      }
      setScene(prevScene);
    }
    else if (InputState.isPressed(8192)) 
    {
      setScene(prevScene);
    }
  }

  private static void paintSoundMenu(Graphics g) 
  {
    fillScreen(g, 0);
    for (int i = 0; i < SoundMenuText.options.length; i++) 
    {
      ImageUtil.drawOutlinedString(g, SoundMenuText.options[i], 160, 80 + (Fonts.lineHeight + 5) * i, 17, 16777215, -1);
    }
    ImageUtil.drawOutlinedString(g, SoundMenuText.options[menuSelection], 160, 80 + (Fonts.lineHeight + 5) * menuSelection, 17, 65280, 16777215);
    drawSoftKeys(g, "\u786e\u5b9a", "\u53d6\u6d88", 16777215, -1);
  }

  /**
   * setScene(2) puts the cursor on item 1, so setting it to 0 for the no-save case has to happen
   * after the scene switch.
   */
  private static void updateConfirmSound() 
  {
    if (InputState.isPressed(20480)) 
    {
      setScene(2);
      if (!SaveStore.hasSave()) 
      {
        menuSelection = 0;
      }
      musicEnabled = true;
      AudioManager.play(0, -1);
    }
    else if (InputState.isPressed(8192)) 
    {
      musicEnabled = false;
      setScene(2);
      if (!SaveStore.hasSave()) 
      {
        menuSelection = 0;
      }
    }
  }

  private static void paintConfirmSound(Graphics g) 
  {
    fillScreen(g, 0);
    ImageUtil.drawOutlinedString(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", 160, 120, 33, 16777215, 0);
    drawSoftKeys(g, SoundMenuText.softKeys[0], SoundMenuText.softKeys[1], 16777215, 0);
  }

  private static void enterGame() 
  {
    AnimationLoader.prepare(GameData.animationResources);
  }

  private static void exitGame() 
  {
  }

  private static void updateScene() 
  {
    boolean hasScene = sceneIndex >= 0;
    refreshScene();
    updateSceneInput(hasScene);
  }

  /**
   * Masks 4096 and 8192 open the in-game menu on screens 1 and 0, only while stats[0] is above
   * zero; mask 2048 opens the pause menu. The world is still updated this frame even when the
   * scene has just changed.
   */
  private static void updateGame() 
  {
    int menuKey = 4096;
    int backKey = 8192;
    if (InputState.isPressed(menuKey) && player.stats[0] > 0) 
    {
      setScene(20);
      GameMenu.enterScreen(1);
      GameMenu.menuIndex = 0;
      InputState.clear();
    }
    else if (InputState.isPressed(backKey) && player.stats[0] > 0) 
    {
      setScene(20);
      GameMenu.enterScreen(0);
      GameMenu.menuIndex = 0;
      InputState.clear();
    }
    else if (InputState.isPressed(2048)) 
    {
      menuSelection = 0;
      menuReady = true;
      setScene(7);
    }
    updateScene();
  }

  private static void paintGame(Graphics g) 
  {
    paintHud(g);
  }

  private static void paintOverlay(Graphics g) 
  {
  }

  /**
   * Hours and minutes are left out when zero, while seconds are always shown: 3723000 ms gives 1
   * hour, 2 minutes, 3 seconds.
   */
  private static String formatTime(long ms) 
  {
    String timeStr = "";
    long sec = ms / 1000L;
    if (sec / 3600L > 0L) 
    {
      timeStr = new StringBuffer().append(timeStr).append(sec / 3600L).append("\u5c0f\u65f6").toString();
      sec %= 3600L;
    }
    if (sec / 60L > 0L) 
    {
      timeStr = new StringBuffer().append(timeStr).append(sec / 60L).append("\u5206").toString();
      sec %= 60L;
    }
    return new StringBuffer().append(timeStr).append(sec).append("\u79d2").toString();
  }

  /**
   * The shared frame for every in-world scene: map, actors, status bars, then UI panels, with
   * icons loaded the first time they are needed.
   */
  public static final void paintHud(Graphics g)
  {
    fillScreen(g, 0);
    UiPanels.update();
    paintWorldAndActors(g);
    UiPanels.drawPanels(g);
    UiPanels.drawOverlay(g);
    if (menuIcon == null) 
    {
      menuIcon = ImageUtil.loadImage("menicon");
    }
    if (proIcon == null) 
    {
      proIcon = ImageUtil.loadImage("proicon");
    }
    if (blankIcon == null) 
    {
      blankIcon = null;
    }
    if (player.stats[6] > 0) 
    {
      if (GameMenu.plusIcon == null) 
      {
        GameMenu.plusIcon = ImageUtil.loadImage("plussign");
      }
      g.drawImage(GameMenu.plusIcon, 270, 2, 0);
      g.setColor(16777215);
    }
    // The notice shows while the player's stats[19] has reached the shop's islevel[2] and unlock 2
    // is not owned, with a pulsing alpha box over it.
    if (!ShopMenu.unlocked[2] && player.stats[19] >= ShopMenu.islevel[2]) 
    {
      g.setColor(0, 0, 0);
      g.drawString("\u5df2\u8fbe\u5230\u7b49\u7ea7\u4e0a\u9650", 135, 3, 0);
      ImageUtil.fillAlphaRect(g, 135, 5, 83, 12, fadeAlpha << 24);
    }
    if (fadeDirection == 0) 
    {
      fadeAlpha += 10;
    }
    else 
    {
      fadeAlpha -= 10;
    }
    if (fadeAlpha > 100) 
    {
      fadeDirection = 1;
    }
    if (fadeAlpha < 10) 
    {
      fadeDirection = 0;
    }
    // The countdown is drawn and decremented here, inside paint, so it runs only while an in-world
    // scene is painting.
    if (timeVisible) 
    {
      g.setClip(0, 0, 320, 240);
      g.setColor(16777215);
      g.drawString(formatTime(elapsedMillis), 175, 18, 0);
      if (!timeFrozen) 
      {
        elapsedMillis -= 70;
      }
      if (elapsedMillis < 0) 
      {
        timeVisible = false;
        setScene(23);
      }
    }
    paintOverlay(g);
  }

  /**
   * Scene 19 plays a scripted scene with no menu keys: it steps the scene each frame, and
   * stepScene returns to prevScene when the scene ends.
   */
  private void updateWorld() 
  {
    updateSceneActors();
    stepScene();
    worldMap.scrollTo(Camera.x, Camera.y, forceRedraw);
    forceRedraw = false;
    updateSceneInput(true);
  }

  private void paintWorld(Graphics g) 
  {
    paintHud(g);
  }

  /**
   * Loads the prompt and options for choiceGroup and shows three option rows when there are at
   * least three options, else two. The bounds arrays leave index 0 unused and then hold x, y,
   * width and height, the layout the text routines read.
   */
  private static void enterChoice() 
  {
    choiceText = GameData.choicePrompts[choiceGroup];
    choiceTextSigns = GameData.choicePromptSigns[choiceGroup];
    choiceTexts = GameData.choiceOptions[choiceGroup];
    choiceSigns = GameData.choiceOptionSigns[choiceGroup];
    textPos = 0;
    textLength = choiceText.length();
    if (choiceTexts.length >= 3) 
    {
      setChoicePage((byte) 3, (byte) choiceTexts.length);
    }
    else 
    {
      setChoicePage((byte) 2, (byte) choiceTexts.length);
    }
    int textBoxW = 300;
    int textBoxH = 60;
    int textBoxX = 10;
    int textBoxY = 240 - textBoxH - 10;
    UiPanels.dialogPanel = UiPanels.createPanel(textBoxX, textBoxY, textBoxW, textBoxH, 6, UiPanels.panelColor, 3);
    dialogBounds = new int[]{0, textBoxX, textBoxY, textBoxW, textBoxH};
    int menuW = 220;
    // Uses the Graphics captured by the last paint, so a choice can only be entered after at least
    // one frame has been painted.
    int menuH = Math.max(screenGraphics.getFont().getHeight() * 3 + 8, 48);
    int menuX = 50;
    int menuY = 120 - menuH / 2;
    UiPanels.choicePanel = UiPanels.createPanel(menuX, menuY, menuW, menuH, 6, UiPanels.panelColor, 3);
    choiceBounds = new int[]{0, menuX, menuY, menuW, menuH};
    InputState.clear();
  }

  private static void exitChoice() 
  {
    InputState.clear();
    UiPanels.closePanel(UiPanels.dialogPanel);
    UiPanels.closePanel(UiPanels.choicePanel);
  }

  private static void setChoicePage(byte shownCount, byte totalCount) 
  {
    pageSize = shownCount;
    pageEnd = totalCount;
    choiceIndex = 0;
    pageStart = 0;
  }

  /**
   * Only animations run while choosing, and input waits until the panels have finished opening.
   * Mask 1 and mask 2 move with a scrolling window: with 5 options and 3 rows, moving down from
   * index 2 to 3 shifts pageStart to 1, and moving down from index 4 wraps to 0 with pageStart 0.
   */
  private static void updateChoice() 
  {
    updateAllActors();
    if (!UiPanels.panelsReady) 
    {
      return;
    }
    if (InputState.isPressed(1)) 
    {
      choiceIndex--;
      if (choiceIndex < pageStart) 
      {
        pageStart--;
      }
      // Moving up from the first option wraps to the last one and scrolls the window to the end,
      // pageEnd - pageSize.
      if (choiceIndex == -1) 
      {
        choiceIndex = choiceTexts.length - 1;
        pageStart = (byte) (pageEnd - pageSize);
      }
      InputState.clear();
    }
    else if (InputState.isPressed(2)) 
    {
      choiceIndex++;
      if (choiceIndex >= pageSize && choiceIndex <= pageEnd && pageStart + pageSize < pageEnd) 
      {
        pageStart++;
      }
      if (choiceIndex == choiceTexts.length) 
      {
        choiceIndex = 0;
        pageStart = 0;
      }
      InputState.clear();
    }
    // Mask 8 shows the next page of a long prompt, or goes back to its start once the whole prompt
    // has been shown.
    if (InputState.isPressed(8)) 
    {
      if (textLength == choiceText.length()) 
      {
        textPos = 0;
        textLength = choiceText.length();
      }
      else 
      {
        prevTextPos = textPos;
        textPos = textLength;
        textLength = choiceText.length();
      }
      InputState.clear();
    }
    // The picked index is stored under the group row for the script to read, and control returns
    // to the script scene.
    if (InputState.isPressed(16384)) 
    {
      GameData.choiceResults[choiceGroup] = choiceIndex;
      setScene(16);
      InputState.clear();
    }
  }

  private static void paintChoice(Graphics g) 
  {
    paintHud(g);
    if (UiPanels.panelsReady) 
    {
      drawRichText(g, choiceText, choiceTextSigns, 4, dialogBounds, 65535);
      drawChoiceText(g, choiceBounds, 65535, 11010048);
    }
  }

  /**
   * Draws only the rows in the window pageStart..pageStart+pageSize-1, one line height apart, with
   * the selected row in colour 126.
   */
  private static void drawChoiceText(Graphics g, int[] bounds, int textColor, int outlineColor) 
  {
    int renderX = bounds[1];
    int renderY = bounds[2] + 3;
    int maxW = bounds[3];
    int contentH = bounds[4];
    int lineH = Fonts.lineHeight;
    for (int idx = pageStart; idx < pageSize + pageStart; idx++) 
    {
      if (choiceIndex == idx) 
      {
        ImageUtil.drawStringInBox(g, choiceTexts[idx], renderX, renderY + lineH * (idx - pageStart), maxW, Fonts.lineHeight, 126, outlineColor);
      }
      else 
      {
        ImageUtil.drawStringInBox(g, choiceTexts[idx], renderX, renderY + lineH * (idx - pageStart), maxW, Fonts.lineHeight, textColor, outlineColor);
      }
    }
  }

  // signs come in triples: text position, sign type, argument
  private static void drawRichText(Graphics g, String text, short[] signs, int maxLines, 
      int[] bounds, int strokeColor) 
  {
    int curX = bounds[1];
    int curY = bounds[2] + 3;
    int lineCount = 0;
    g.setColor(dialogColor);
    g.setFont(Fonts.normalFont);
    for (int pos = textPos; pos < textLength; pos++) 
    {
      boolean endOfLine = false;
      int signOffset = 0;
      int signIdx = 0;
      // Only the first sign matching a position is applied, because the break after the switch
      // leaves the search loop.
      while (signIdx < signs.length / 3) 
      {
        if (pos != signs[signOffset + 0]) 
        {
          signOffset += 3;
          signIdx++;
          continue;
        }
        switch (signs[signOffset + 1]) 
        {
        case 0:
          endOfLine = true;
          break;
        case 1:
          break;
        case 2:
          {
            short style = signs[signOffset + 2];
            g.setColor(colorForSign(style));
            g.setFont(fontForSign(style));
            break;
          }
        case 3:
          g.setColor(colorForSign(0));
          g.setFont(fontForSign(0));
          break;
        default:
          System.out.println(new StringBuffer()
              .append("matchDialogSign():no match the dialog text sign = ").append(signs[signOffset + 1])
              .toString());
          break;
        }
        break;
      }
      char ch = text.charAt(pos);
      // A line break happens on a type 0 sign or when the next character would pass the right edge
      // of the box; the character that starts a line past maxLines is not drawn.
      if (endOfLine || curX + g.getFont().charWidth(ch) > bounds[1] + bounds[3]) 
      {
        lineCount++;
        curX = bounds[1];
        curY += Fonts.lineHeight;
        if (lineCount >= maxLines) 
        {
          textLength = pos;
          continue;
        }
      }
      savedColor = g.getColor();
      // A negative stroke colour skips the outline; otherwise four copies offset by one pixel are
      // drawn before the character in its own colour.
      if (strokeColor >= 0) 
      {
        g.setColor(strokeColor);
        g.drawChar(ch, curX + 1, curY, 20);
        g.drawChar(ch, curX - 1, curY, 20);
        g.drawChar(ch, curX, curY + 1, 20);
        g.drawChar(ch, curX, curY - 1, 20);
      }
      g.setColor(savedColor);
      g.drawChar(ch, curX, curY, 20);
      curX += g.getFont().charWidth(ch);
      if (pos == text.length() - 1) 
      {
        textLength = text.length();
      }
    }
  }

  /**
   * Does nothing for frameState -1 or when no portrait animation is set. The portrait is placed
   * left at x 30, or right at x 280 for alignment 1, and is created once per dialog; exitDialog
   * releases it.
   */
  public static void ensurePortrait(int frameState) 
  {
    if (frameState == -1) 
    {
      return;
    }
    if (GameData.portraitAnimation < 0) 
    {
      return;
    }
    short animIndex = GameData.portraitAnimation;
    int posX = 30;
    int posY = 178;
    if (dialogAlign == 1) 
    {
      posX = 280;
    }
    if (portrait == null) 
    {
      portrait = new AnimFrame(GameData.animations[animIndex], posX, posY, frameState);
    }
  }

  /**
   * The sign array holds triples, so its length divided by 3 is the sign count; text colour starts
   * at the default each time a dialog opens.
   */
  private static void enterDialog() 
  {
    dialogActor = Quest.findActor(dialogActorId);
    dialogText = Quest.dialogTexts[dialogIndex];
    dialogSigns = Quest.dialogSigns[dialogIndex];
    dialogSignCount = dialogSigns.length / 3;
    ensurePortrait(dialogFrame);
    textPos = 0;
    textLength = dialogText.length();
    dialogColor = 16777215;
    switch (dialogMode) 
    {
    case 0:
    case 2:
    case 3:
      {
        int dialogW = 300;
        int dialogH = 48;
        int dialogX = 10;
        int dialogY = 240 - dialogH - 10 - 4;
        UiPanels.dialogPanel = UiPanels.createPanel(dialogX, dialogY, dialogW, dialogH, 6, UiPanels.panelColor, 3);
        dialogBounds = new int[]{0, dialogX, dialogY, dialogW, dialogH};
        break;
      }
    case 1:
      {
        int dialogW = 280;
        int dialogH = 40;
        int dialogX = 20;
        int dialogY = 120 - dialogH / 2;
        UiPanels.dialogPanel = UiPanels.createPanel(dialogX, dialogY, dialogW, dialogH, 6, UiPanels.panelColor, 3);
        dialogBounds = new int[]{0, dialogX, dialogY, dialogW, dialogH};
        break;
      }
    default:
      break;
    }
  }

  private static void exitDialog() 
  {
    if (dialogActor != null) 
    {
      dialogActor = null;
    }
    dialogText = null;
    dialogSignCount = 0;
    dialogSigns = null;
    textLayout = null;
    dialogBounds = null;
    tempIndexes = null;
    if (portrait != null) 
    {
      portrait.release();
      portrait = null;
    }
  }

  /**
   * The next link is read into drawCursor before each update, so an actor that deactivates itself
   * does not cut the walk short.
   */
  public static void updateAllActors() 
  {
    for (int n = activeHead; n >= 0; n = drawCursor) 
    {
      drawCursor = nextActor[n];
      actorShells[n].updateAnimation();
    }
  }

  /**
   * Mode 2 feeds a synthetic press into keyState (0x4000, the same bit as mask 16384) after 19
   * frames without a press, so the box advances by itself.
   */
  private static void updateDialog() 
  {
    updateAllActors();
    if (!UiPanels.panelsReady) 
    {
      return;
    }
    switch (dialogMode) 
    {
    case 2:
      // advances by itself after a short while
      if (InputState.isPressed(16384)) 
      {
        autoAdvanceTimer = 0;
        break;
      }
      autoAdvanceTimer++;
      if (autoAdvanceTimer > 18) 
      {
        autoAdvanceTimer = 0;
        InputState.keyState |= 0x4000;
      }
      break;
    default:
      break;
    }
    // The key closes the box and returns to the script once the full text has been shown;
    // otherwise the next page starts where the previous one stopped, keeping the colour of the
    // last drawn character.
    if (InputState.isPressed(16384)) 
    {
      if (textLength == dialogText.length()) 
      {
        UiPanels.hidePanel(UiPanels.dialogPanel);
        setScene(16);
      }
      else 
      {
        textPos = textLength;
        textLength = dialogText.length();
        dialogColor = savedColor;
      }
      InputState.clear();
    }
  }

  private static void paintDialog(Graphics g) 
  {
    paintHud(g);
    // paintHud can switch to the death scene through the countdown, so nothing more is drawn once
    // the scene has changed.
    if (scene != 15) 
    {
      return;
    }
    switch (dialogMode) 
    {
    case 0:
    case 2:
    case 3:
      if (dialogAlign == 0) 
      {
        if (UiPanels.panelsReady) 
        {
          if (portrait != null) 
          {
            drawFrame(g, portrait);
          }
          drawDialogText(g, 2, -1, dialogBounds, 8421504);
        }
        break;
      }
      if (UiPanels.panelsReady) 
      {
        if (portrait != null) 
        {
          // With right alignment the portrait is drawn flipped through setTransform(-1).
          portrait.setTransform(-1);
          drawFrame(g, portrait);
        }
        drawDialogText(g, 2, -1, dialogBounds, 8421504);
      }
      break;
    case 1:
      if (UiPanels.panelsReady) 
      {
        drawDialogText(g, 2, -1, dialogBounds, 8421504);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Works like drawRichText with 4 pixels of padding and the dialog's own text and signs, except
   * that a type 1 sign makes dialogActor play animation argument - 1. A positive highlightLine
   * fills a band behind that line first.
   */
  public static void drawDialogText(Graphics g, int maxLines, int highlightLine, int[] bounds, 
      int strokeColor) 
  {
    int curX = bounds[1] + 4;
    int curY = bounds[2] + 4;
    int lineCount = 0;
    if (highlightLine > 0) 
    {
      g.setColor(16711680);
      g.fillRect(curX, curY + highlightLine * Fonts.lineHeight, bounds[3], Fonts.lineHeight);
    }
    g.setColor(dialogColor);
    g.setFont(Fonts.normalFont);
    for (int pos = textPos; pos < textLength; pos++) 
    {
      boolean endOfLine = false;
      int signOffset = 0;
      int signIdx = 0;
      while (signIdx < dialogSigns.length / 3) 
      {
        if (pos != dialogSigns[signOffset + 0]) 
        {
          signOffset += 3;
          signIdx++;
          continue;
        }
        switch (dialogSigns[signOffset + 1]) 
        {
        case 0:
          endOfLine = true;
          break;
        case 1:
          if (dialogActor != null) 
          {
            dialogActor.playAnimation(dialogSigns[signOffset + 2] - 1);
          }
          break;
        case 2:
          {
            short style = dialogSigns[signOffset + 2];
            g.setColor(colorForSign(style));
            g.setFont(fontForSign(style));
            break;
          }
        case 3:
          g.setColor(colorForSign(0));
          g.setFont(fontForSign(0));
          break;
        default:
          System.out.println(new StringBuffer()
              .append("matchDialogSign():no match the dialog text sign = ").append(dialogSigns[signOffset + 1])
              .toString());
          break;
        }
        break;
      }
      char ch = dialogText.charAt(pos);
      if (endOfLine || curX + g.getFont().charWidth(ch) > bounds[1] + bounds[3]) 
      {
        lineCount++;
        curX = bounds[1] + 4;
        curY += Fonts.lineHeight;
        if (lineCount >= maxLines) 
        {
          textLength = pos;
          continue;
        }
      }
      savedColor = g.getColor();
      if (strokeColor >= 0) 
      {
        g.setColor(strokeColor);
        g.drawChar(ch, curX + 1, curY, 20);
        g.drawChar(ch, curX - 1, curY, 20);
        g.drawChar(ch, curX, curY + 1, 20);
        g.drawChar(ch, curX, curY - 1, 20);
      }
      g.setColor(savedColor);
      g.drawChar(ch, curX, curY, 20);
      curX += g.getFont().charWidth(ch);
      if (pos == dialogText.length() - 1) 
      {
        textLength = dialogText.length();
      }
    }
    // Remembers the colour in use at the end of this page so updateDialog can carry it to the next
    // page.
    savedColor = g.getColor();
  }

  /**
   * Column 1 of the style row picks the font; unknown values fall back to the normal font.
   */
  public static Font fontForSign(int style) 
  {
    switch (GameData.textStyles[style][1]) 
    {
    case 0:
      return Fonts.normalFont;
    case 1:
      return Fonts.boldFont;
    case 2:
      return Fonts.largeFont;
    default:
      return Fonts.normalFont;
    }
  }

  /**
   * Column 0 of the style row is a colour index: 0 gives a fixed colour and any other value reads
   * Fonts.colors.
   */
  public static int colorForSign(int style) 
  {
    short colorIndex = GameData.textStyles[style][0];
    switch (colorIndex) 
    {
    case 0:
      return 16777215;
    default:
      return Fonts.colors[colorIndex];
    }
  }

  /**
   * Text id 0 has a fixed 20-pixel line height; other ids read Fonts.lineSpacings.
   */
  public static int lineHeightFor(int textId) 
  {
    switch (textId) 
    {
    case 0:
      return 20;
    default:
      return Fonts.lineSpacings[textId];
    }
  }

  /**
   * Advances before rendering and reports true once the frame has flag 4 set; a null frame gives
   * false.
   */
  public static boolean drawFrameUntilDone(Graphics g, AnimFrame frame) 
  {
    if (frame == null) 
    {
      return false;
    }
    frame.advance();
    frame.render(g, null);
    if (frame.hasFlag(4)) 
    {
      return true;
    }
    return false;
  }

  public static void drawFrame(Graphics g, AnimFrame frame) 
  {
    AnimationLoader.prepare(GameData.animationResources);
    if (frame == null) 
    {
      System.out.println(">>drawPublicFrame(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation");
      return;
    }
    frame.draw(g);
    frame.advance();
  }

  private static void enterScript() 
  {
  }

  private static void exitScript() 
  {
    Quest.active = false;
    InputState.clear();
  }

  private static void updateScript() 
  {
    Quest.update();
  }

  private static void paintScript(Graphics g) 
  {
    paintHud(g);
  }

  /**
   * The frame handler for the whole game. After hideNotify a plain screen is shown until a key is
   * pressed, and an open shop replaces all scene drawing. Each scene case paints only if its
   * update step left the scene unchanged; scene numbers without a case draw nothing.
   */
  public void paint(Graphics g) 
  {
    if (!running) 
    {
      return;
    }
    if (pauseScreen) 
    {
      g.setColor(0);
      g.fillRect(0, 0, 320, 240);
      g.setColor(16777215);
      g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 160, 120, 17);
      if (InputState.anyKeyPressed()) 
      {
        pauseScreen = false;
        if (musicEnabled) 
        {
          AudioManager.resume(0);
        }
      }
      return;
    }
    // Captured every frame because enterChoice reads the current font from it.
    screenGraphics = g;
    directGraphics = DirectUtils.getDirectGraphics(g);
    UiPanels.currentTick = UiPanels.tick();
    if (ShopMenu.active) 
    {
      ShopMenu.paintMenu(g, 320, 240);
      return;
    }
    g.setFont(Fonts.normalFont);
    switch (scene) 
    {
    case 0:
      updateIntro();
      if (scene == 0) 
      {
        paintLogo(g);
      }
      break;
    case 2:
      updateMainMenu();
      if (scene == 2) 
      {
        paintMainMenu(g);
      }
      break;
    case 3:
      updateLoading();
      if (scene == 3) 
      {
        paintLoadingScreen(g);
      }
      break;
    case 4:
      updateGame();
      if (scene == 4) 
      {
        paintGame(g);
      }
      break;
    case 7:
      updatePauseMenu();
      if (scene == 7) 
      {
        paintPauseMenu(g);
      }
      break;
    case 8:
      updateExitPrompt();
      if (scene == 8) 
      {
        paintExitPrompt(g);
      }
      break;
    case 9:
      updateListPaging();
      if (scene == 9) 
      {
        paintTextPage(g);
      }
      break;
    case 10:
      updateScroll();
      if (scene == 10) 
      {
        paintScroll(g);
      }
      break;
    case 15:
      updateDialog();
      if (scene == 15) 
      {
        paintDialog(g);
      }
      break;
    case 16:
      updateScript();
      if (scene == 16) 
      {
        paintScript(g);
      }
      break;
    case 17:
      updateMove();
      if (scene == 17) 
      {
        paintMove(g);
      }
      break;
    case 18:
      updateChoice();
      if (scene == 18) 
      {
        paintChoice(g);
      }
      break;
    case 19:
      updateWorld();
      if (scene == 19) 
      {
        paintWorld(g);
      }
      break;
    case 20:
      updateGameMenu();
      if (scene == 20) 
      {
        paintGameMenu(g);
      }
      break;
    case 21:
      updateSoundMenu();
      if (scene == 21) 
      {
        paintSoundMenu(g);
      }
      break;
    case 22:
      updateConfirmSound();
      if (scene == 22) 
      {
        paintConfirmSound(g);
      }
      break;
    case 23:
      updateDeath();
      if (scene == 23) 
      {
        paintDeath(g);
      }
      break;
    case 25:
      Ending.update();
      if (25 == scene) 
      {
        Ending.paint(g);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Raw key codes become masks through InputState; while the shop is open it also gets the mask
   * directly.
   */
  public void keyPressed(int key) 
  {
    if (inputLocked) 
    {
      return;
    }
    int mask = InputState.toKeyMask(key);
    lastKeyRaw = key;
    lastKeyCode = key;
    pressKey(mask);
    if (ShopMenu.active) 
    {
      InputState.poll();
      ShopMenu.update(mask);
    }
  }

  /**
   * Sets the mask bits in the shared key state and applies the combined state; releaseKey clears
   * the same bits.
   */
  public static void pressKey(int maskCode) 
  {
    InputState.keyState |= maskCode;
    if (Debugger.traceKeys) 
    {
      System.out.print("press -----> ");
    }
    InputState.applyKeys(InputState.keyState);
  }

  public void keyReleased(int key) 
  {
    if (inputLocked) 
    {
      return;
    }
    int mask = InputState.toKeyMask(key);
    lastKeyRaw = 0;
    releaseKey(mask);
  }

  public static void releaseKey(int maskCode) 
  {
    InputState.keyState &= ~maskCode;
    if (Debugger.traceKeys) 
    {
      System.out.print("release <----- ");
    }
    InputState.applyKeys(InputState.keyState);
  }

  /**
   * The frame deadline is taken before painting, so a frame that takes longer than 80 ms is
   * followed by the next one at once. serviceRepaints makes paint finish before the wait begins,
   * so there is only one update per frame.
   */
  public void run() 
  {
    long delay = 0L;
    while (running) 
    {
      long startTime = System.currentTimeMillis() + 80L;
      frameStartTime = System.currentTimeMillis();
      InputState.poll();
      repaint();
      serviceRepaints();
      while (startTime > System.currentTimeMillis()) 
      {
        Thread.yield();
      }
    }
    if (!running) 
    {
      exitApp();
    }
  }

  public static void exitApp() 
  {
    CMIDlet.instance.destroyApp(true);
  }

  public static void fillScreen(Graphics g, int color) 
  {
    g.setColor(color);
    g.setClip(0, 0, 320, 240);
    g.fillRect(0, 0, 320, 240);
  }

  // one step of the background loader, which runs until the step reaches 100
  private static int runLoadStep() 
  {
    long startMem = 0L;
    if (loadStep == 1) 
    {
      if (loadStep == 1) 
      {
        unloadScene(false);
        if (previousMapId != -1) 
        {
          previousAnimationIds = AnimationLoader.loadedIds(previousMapId);
          AnimationLoader.unload(previousAnimationIds, GameData.animations, GameData.animationResources);
        }
        System.gc();
      }
    }
    else if (loadStep == 15) 
    {
      long freeMemory = Runtime.getRuntime().freeMemory();
      ResourceFile resourceFile = ResourceFile.getInstance();
      resourceFile.loadMap(currentMapId, "/bin/map.bin");
      worldMap = new WorldMap(resourceFile);
      System.out.println(new StringBuffer().append("Map Mem  :")
          .append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
      Quest.loadForMap(currentMapId);
    }
    else if (loadStep == 25) 
    {
      animationIds = AnimationLoader.requiredIds(currentMapId);
    }
    else if (loadStep == 59) 
    {
      long freeMemory = Runtime.getRuntime().freeMemory();
      AnimationLoader.load("/bin/animation.bin", animationIds, GameData.animations, GameData.animationResources);
      AnimationLoader.prepare(GameData.animationResources);
      loadStep = 59;
      System.out.println(new StringBuffer().append("Animation Mem  :")
          .append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
    }
    else if (loadStep == 80) 
    {
      long freeMemory = Runtime.getRuntime().freeMemory();
      gameData.loadScenes(currentMapId);
      System.out.println(new StringBuffer().append("Scenes+Script Mem  :")
          .append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
    }
    else if (loadStep == 100) 
    {
    }
    loadStep++;
    return loadStep;
  }

  /**
   * Drops all per-map tables and resets the cutscene state so refreshScene will not step a scene
   * that no longer exists. Animations are freed only for a full unload; the loader relies on
   * partial unloads and frees the previous map's animations by id instead.
   */
  public static void unloadScene(boolean full) 
  {
    GameData.actorData = null;
    GameData.actorOffsets = null;
    actorSlots = null;
    actorMasks = null;
    if (worldMap != null) 
    {
      worldMap.tiles.release(full);
    }
    unloadAnimations(full);
    GameData.sceneLengths = null;
    GameData.sceneActorCounts = null;
    GameData.sceneActors = null;
    GameData.sceneCommands = null;
    sceneIndex = -1;
    sceneStep = -1;
    cameraActor = -1;
    Quest.scripts = null;
    Quest.conditions = null;
    Quest.dialogTexts = null;
    if (GameMenu.overlay != null) 
    {
      GameMenu.overlay.release();
      GameMenu.overlay = null;
    }
    GameMenu.portrait = null;
    System.gc();
  }

  /**
   * A partial unload leaves every animation and resource in place; a full one releases all of them
   * and drops ResourceFile.cache.
   */
  public static void unloadAnimations(boolean full) 
  {
    if (full) 
    {
      for (int i = 0; i < GameData.animationCount; i++) 
      {
        if (GameData.animations[i] != null) 
        {
          GameData.animations[i].release();
          GameData.animations[i] = null;
          System.out.println(new StringBuffer().append("DEBUG >>\u3000realse animation[").append(i)
              .append("].").toString());
        }
      }
      for (int i = 0; i < GameData.animationResources.length; i++) 
      {
        if (GameData.animationResources[i] != null) 
        {
          GameData.animationResources[i].release();
          GameData.animationResources[i] = null;
        }
      }
      ResourceFile.cache = null;
      return;
    }
  }

  /**
   * Each actor record starts at actorOffsets[id] in actorData: offset 0 holds the type, offset 2
   * the flags and offsets 10..13 the bounds. A negative id returns -1.
   */
  public static short readActorType(int actorId) 
  {
    if (actorId < 0) 
    {
      return -1;
    }
    return GameData.actorData[0 + GameData.actorOffsets[actorId]];
  }

  public static void setPendingClass(int actorId) 
  {
    pendingClassId = GameData.actorClassIds[readActorType(actorId)];
  }

  /**
   * Takes the head of the free list, builds a shell of the right class there, and on a successful
   * init moves the slot to the front of the active list and records it in actorSlots. If init
   * fails, the slot stays at the head of the free list.
   */
  public static Actor activateActor(int actorId, boolean force) 
  {
    Debugger.check(freeHead >= 0, "No available actor shells!");
    Debugger.check(actorId < 0 || actorSlots[actorId] < 0,
        new StringBuffer().append("actor #").append(actorId).append(" has been already activated.").toString());
    short slot = (short) freeHead;
    createActorShell(actorId, slot, force);
    if (slot < 0) 
    {
      return null;
    }
    if (actorId == 20) 
    {
      int debugStop = 0;
    }
    if (actorShells[slot].init(slot, actorId, force)) 
    {
      if (actorId >= 0) 
      {
        actorSlots[actorId] = slot;
      }
      freeHead = nextActor[slot];
      if (freeHead >= 0) 
      {
        prevActor[freeHead] = -1;
      }
      nextActor[slot] = activeHead;
      if (activeHead >= 0) 
      {
        prevActor[activeHead] = slot;
      }
      activeHead = slot;
      Debugger.countActivation();
      return actorShells[slot];
    }
    return null;
  }

  /**
   * Creation is skipped for a negative id unless forced, and for an actor with flag bit 2 unless
   * forced. Class ids map to NPC, enemy and pickup subclasses; any other class gets a plain Actor,
   * except that the player's own slot is kept.
   */
  public static final void createActorShell(int actorId, int slot, boolean force) 
  {
    if (actorId < 0 && !force) 
    {
      return;
    }
    int classId;
    if (actorId >= 0) 
    {
      if ((GameData.actorData[2 + GameData.actorOffsets[actorId]] & 2) != 0 && !force) 
      {
        return;
      }
      short type = GameData.actorData[0 + GameData.actorOffsets[actorId]];
      classId = GameData.actorClassIds[type];
    }
    else 
    {
      classId = pendingClassId;
    }
    if (classId < 0) 
    {
      Debugger.log("ClassID \u4e0d\u5b58\u5728 ");
      return;
    }
    switch (classId) 
    {
    case 2:
      actorShells[slot] = new NpcActor();
      break;
    case 3:
    case 5:
    case 19:
    case 58:
    case 99:
      actorShells[slot] = new EnemyActor();
      break;
    case 7:
    case 9:
      actorShells[slot] = new PickupActor();
      break;
    default:
      if (actorShells[slot] != player) 
      {
        actorShells[slot] = new Actor();
      }
      break;
    }
    actorShells[slot].linkIndex = -1;
    if (pendingClassId >= 0) 
    {
      pendingClassId = -1;
    }
  }

  /**
   * Unlinks the slot from the active list, repairing activeHead when it was first, and pushes it
   * onto the free list. The shell is returned so the caller can run its onDeactivated hook.
   */
  public static Actor deactivateActor(int slot) 
  {
    int actorId = actorShells[slot].actorId;
    Debugger.check(actorId < 0 || actorSlots[actorId] >= 0,
        new StringBuffer().append("actor ").append(actorId).append(" has not been activated yet.").toString());
    if (actorShells[slot].deactivate()) 
    {
      if (actorId >= 0) 
      {
        actorSlots[actorId] = -1;
      }
      if (prevActor[slot] >= 0) 
      {
        nextActor[prevActor[slot]] = nextActor[slot];
      }
      else 
      {
        activeHead = nextActor[slot];
      }
      if (nextActor[slot] >= 0) 
      {
        prevActor[nextActor[slot]] = prevActor[slot];
      }
      prevActor[slot] = -1;
      nextActor[slot] = freeHead;
      if (freeHead >= 0) 
      {
        prevActor[freeHead] = slot;
      }
      freeHead = slot;
      Debugger.activeActorCount--;
      if (Debugger.traceActors) 
      {
        Debugger.log(new StringBuffer().append(" -- _active_actors_count ").append(Debugger.activeActorCount).toString());
      }
      return actorShells[slot];
    }
    return null;
  }

  /**
   * Activates and spawns the actor with force when it is not active yet, so the result is always a
   * shell.
   */
  public static Actor getActiveActor(int actorId) 
  {
    if (actorSlots[actorId] < 0) 
    {
      activateActor(actorId, true).spawn();
    }
    return actorShells[actorSlots[actorId]];
  }

  public static void paintWorldAndActors(Graphics g) 
  {
    worldMap.draw(g, Camera.x, Camera.y);
    paintActors(g);
    paintStatusBars(g);
  }

  // draws active actors sorted by layer
  public static void paintActors(Graphics g) 
  {
    int first = -1;
    for (int n = activeHead; n >= 0; n = nextActor[n]) 
    {
      int layer = actorShells[n].layer;
      if (layer >= 0 && actorShells[n].hasFlags(-2147483640)) 
      {
        int cur = first;
        int prev = -1;
        for (; cur >= 0 && actorShells[cur].layer < layer; cur = drawNext[cur]) 
        {
          prev = cur;
        }
        if (prev < 0) 
        {
          first = n;
        }
        else 
        {
          drawNext[prev] = n;
        }
        drawNext[n] = cur;
      }
    }
    drawCursor = first;
    while (drawCursor >= 0) 
    {
      actorShells[drawCursor].draw(g);
      drawCursor = drawNext[drawCursor];
    }
  }

  /**
   * A running cutscene steps the scene and moves the camera itself; otherwise the camera updates
   * with false during a pan (scene 17) and with true elsewhere. The map then scrolls, redrawing
   * fully only when forceRedraw is set.
   */
  public static void refreshScene() 
  {
    updateSceneActors();
    if (sceneIndex >= 0) 
    {
      stepScene();
    }
    else if (scene == 17) 
    {
      Camera.update(false);
    }
    else 
    {
      Camera.update(true);
    }
    worldMap.scrollTo(Camera.x, Camera.y, forceRedraw);
    forceRedraw = false;
  }

  /**
   * Every slot gets a fresh plain Actor; the player object is created only once and keeps its data
   * across maps, but its sprite is cleared.
   */
  private static void resetActorShells() 
  {
    for (int i = 0; i < actorShells.length; i++) 
    {
      actorShells[i] = new Actor();
      if (actorShells[i].sprite != null) 
      {
        actorShells[i].sprite.release();
        actorShells[i].sprite = null;
      }
    }
    if (player == null) 
    {
      player = new Player();
    }
    player.sprite = null;
    actorShells[0] = player;
  }

  /**
   * Chains all 80 slots into the free list 0..79 and leaves the active list empty.
   */
  private static void resetActorLists() 
  {
    if (Debugger.traceActors) 
    {
      Debugger.activeActorCount = 0;
    }
    for (int i = 0; i < 80; i++) 
    {
      nextActor[i] = i + 1;
      prevActor[i] = i - 1;
      actorShells[i].linkIndex = -1;
    }
    prevActor[0] = -1;
    nextActor[79] = -1;
    activeHead = -1;
    freeHead = 0;
  }

  /**
   * An actor is live when its flags have bit 4 set, or when its cell mask overlaps the camera's
   * and its bounds intersect the camera rectangle. Actors that enter are activated and spawned;
   * actors that leave are deactivated.
   */
  private static void updateSceneActors() 
  {
    long cameraMask = computeVisibleMask(Camera.bounds);
    for (int i = GameData.actorCount - 1; i >= 0; i--) 
    {
      short flags = GameData.actorData[2 + GameData.actorOffsets[i]];
      boolean alwaysActive = (flags & 4) == 4;
      boolean inCell = (actorMasks[i] & cameraMask) != 0L;
      boolean visible = ImageUtil.rectsIntersect(Camera.bounds, readActorBounds(i, Actor.tempBounds));
      boolean active = alwaysActive || (inCell && visible);
      short slot = actorSlots[i];
      if (active) 
      {
        Actor actor;
        if (slot < 0 && (actor = activateActor(i, false)) != null) 
        {
          try 
          {
            actor.spawn();
          } catch (Exception e1) 
          {
            e1.printStackTrace();
          }
        }
      }
      else 
      {
        Actor actor;
        if (slot >= 0 && (actor = deactivateActor(slot)) != null) 
        {
          actor.onDeactivated();
        }
        // When an off-screen actor has both bits 0x40 and 2 set, bit 2 is cleared in its stored
        // flags, which lets createActorShell build it again the next time it comes into view.
        if ((flags & 0x42) == 66) 
        {
          Actor.setActorProperty(i, (short) 2, flags & ~2);
        }
      }
    }
    boolean scenePlaying = sceneStep >= 0 && sceneIndex >= 0;
    // Per-frame update, in priority order: scene roles, scripted walking, scripted acting, then
    // normal AI. A blocking quest event that is still running switches to the script scene and
    // ends this frame's update.
    for (int n = activeHead; n >= 0; n = drawCursor) 
    {
      drawCursor = nextActor[n];
      Actor actor = actorShells[n];
      if (scenePlaying && actor.sceneRole >= 0) 
      {
        actor.updateAnimation();
        actor.updateScene();
      }
      else if (Quest.walkingCount > 0 && actor.walking && scene != 19) 
      {
        actor.updateAnimation();
        actor.walk();
        if (!Quest.walkingFinished() && Quest.currentEvent != null && Quest.currentEvent.blocking) 
        {
          setScene(16);
          return;
        }
      }
      else if (Quest.actingCount > 0 && actor.acting && scene != 19) 
      {
        actor.act();
        if (!Quest.actingFinished() && Quest.currentEvent != null && Quest.currentEvent.blocking) 
        {
          setScene(16);
          return;
        }
      }
      else 
      {
        actor.updateAnimation();
        if (scene == 17) 
        {
          if (actor != player) 
          {
            actor.think();
            actor.move();
          }
        }
        else 
        {
          // During scripted walking or acting, reaching the player ends the loop, so the actors
          // after the player in the list are not updated that frame.
          if ((Quest.actingCount > 0 || Quest.walkingCount > 0) && actor == player) 
          {
            return;
          }
          actor.think();
          actor.move();
          if (scene == 16) 
          {
            return;
          }
          if (Camera.focus != null) 
          {
            Camera.focus.centerCamera();
          }
          else if (player == actor) 
          {
            player.centerCamera();
          }
        }
      }
    }
  }

  // bitmask of the 256-pixel map cells that the bounds cover
  public static long computeVisibleMask(short[] bounds) 
  {
    long mask = 0L;
    int maxCol = worldMap.tiles.width - 1 >> 8;
    int maxRow = worldMap.tiles.height - 1 >> 8;
    int right = bounds[2] >> 8;
    if (right > maxCol) 
    {
      right = maxCol;
    }
    int bottom = bounds[3] >> 8;
    if (bottom > maxRow) 
    {
      bottom = maxRow;
    }
    int top = bounds[1] >> 8;
    if (top < 0) 
    {
      top = 0;
    }
    int left = bounds[0] >> 8;
    if (left < 0) 
    {
      left = 0;
    }
    int rowStride = maxCol + 1;
    long rowMask = 1L << top * rowStride;
    for (; top <= bottom; top++) 
    {
      for (int x = left; x <= right; x++) 
      {
        mask |= rowMask << x;
      }
      rowMask <<= rowStride;
    }
    return mask;
  }

  /**
   * Copies left, top, right and bottom from offset 10 of the actor record into the caller's array
   * and returns it.
   */
  public static short[] readActorBounds(int actorId, short[] data) 
  {
    System.arraycopy(GameData.actorData, GameData.actorOffsets[actorId] + 10, data, 0, 4);
    return data;
  }

  /**
   * Returns the first scene that lists the actor, or -1 when none does.
   */
  public static int findSceneIndex(int actorId) 
  {
    for (int i = 0; i < GameData.sceneCount; i++) 
    {
      for (int j = 0; j < GameData.sceneActorCounts[i]; j++) 
      {
        if (GameData.sceneActors[i][j] == actorId) 
        {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Needs sceneIndex and sceneActor set beforehand. Every active actor loses its role, then each
   * scene actor is activated if needed and given its position in the list as its role. Property
   * 16399 values 0 and 1 switch the UI panels to mode 0.
   */
  public static void startScene() 
  {
    for (int n = activeHead; n >= 0; n = nextActor[n]) 
    {
      actorShells[n].sceneRole = -1;
    }
    sceneStep = 0;
    sceneTimer = 0;
    for (int i = 0; i < GameData.sceneActorCounts[sceneIndex]; i++) 
    {
      Actor actor = getActiveActor(GameData.sceneActors[sceneIndex][i]);
      actor.sceneRole = i;
      actor.cameraMode = 0;
      actor.updateScene();
    }
    if (sceneActor.getProperty(16399) == 0 || sceneActor.getProperty(16399) == 1) 
    {
      UiPanels.setMode(0);
    }
  }

  /**
   * Deactivates the camera actor, restores panel mode 3 and, if the player took part, resets the
   * player's action and masks its state bits before adding fixed flags.
   */
  public static void endScene() 
  {
    sceneIndex = -1;
    sceneStep = -1;
    sceneTimer = -1;
    short slot = actorSlots[cameraActor];
    if (slot >= 0) 
    {
      actorShells[slot].setActive(false);
    }
    cameraActor = -1;
    sceneActor = null;
    UiPanels.setMode(3);
    if (player.sceneRole >= 0) 
    {
      player.resetScene();
      player.setAction(0, -1, true);
      player.state &= 0x300000ff;
      player.addFlags(1077936128);
    }
  }

  /**
   * Runs whole scene frames without painting until the scene ends, which skips it.
   */
  public static void finishScene() 
  {
    while (sceneIndex >= 0 && sceneStep >= 0) 
    {
      refreshScene();
    }
  }

  /**
   * The skip key (mask 4096) works only for scenes whose actor has property 16399 equal to 0.
   */
  public static void updateSceneInput(boolean hasScene) 
  {
    if (sceneActor != null && sceneActor.getProperty(16399) == 0 && hasScene && InputState.isPressed(4096)) 
    {
      finishScene();
    }
  }

  /**
   * The first call only starts the scene. In slow mode the step advances every third frame;
   * otherwise it advances every frame and the timer grows by 3, so the timer counts the same units
   * in both modes.
   */
  public static void stepScene() 
  {
    if (sceneStep < 0) 
    {
      startScene();
    }
    else 
    {
      if (UiPanels.slowScenes) 
      {
        sceneTimer++;
        if (sceneTimer % 3 == 0) 
        {
          sceneStep++;
        }
      }
      else 
      {
        sceneTimer += 3;
        sceneStep++;
      }
      if (sceneStep >= GameData.sceneLengths[sceneIndex]) 
      {
        endScene();
        if (scene == 19) 
        {
          setScene(prevScene);
        }
      }
      else if (sceneActor.getProperty(16399) != 2 && sceneActor.getProperty(16399) != 1) 
      {
        Camera.targetX = sceneActor.posX >> 8;
        Camera.targetY = sceneActor.posY >> 8;
        if (sceneActor.cameraMode == 0) 
        {
          Camera.update(true);
        }
        else 
        {
          Camera.update(false);
        }
      }
      else 
      {
        Camera.update(true);
        if (sceneActor.getProperty(16399) == 1) 
        {
          player.centerCamera();
        }
      }
    }
  }

  /**
   * Writes the live state of leaving actors back into their records and into savedStates under the
   * current map before queueing the new map in mode 2.
   */
  public static void startTransition(int mapId, int x, int y, int index, boolean flag) 
  {
    enterX = x;
    enterY = y;
    enterIndex = index;
    enterFlag = flag;
    saveActorState();
    saveActorProperties(currentMapId);
    gameMode = 2;
    queueMap(mapId);
  }

  private static void queueMap(int mapId) 
  {
    previousMapId = currentMapId;
    currentMapId = mapId;
    setScene(3);
  }

  /**
   * Properties 2, 8, 9, 7 and 3 receive state, pixel x, pixel y, animation and direction;
   * positions are converted from 8.8 fixed point to pixels.
   */
  private static final void saveActorState() 
  {
    for (int n = activeHead; n >= 0; n = nextActor[n]) 
    {
      Actor actor = actorShells[n];
      if (actor != null && actor.hasFlags(-2147483628)) 
      {
        Actor.setActorProperty(actor.actorId, (short) 2, actor.state);
        Actor.setActorProperty(actor.actorId, (short) 8, actor.posX >> 8);
        Actor.setActorProperty(actor.actorId, (short) 9, actor.posY >> 8);
        Actor.setActorProperty(actor.actorId, (short) 7, actor.animationId);
        Actor.setActorProperty(actor.actorId, (short) 3, actor.direction);
      }
    }
  }

  /**
   * getSaveKeys returns two arrays, property ids and stat indices; the values are packed
   * properties first, then stats, and stored under category 0 for this map. Any other array count
   * is printed and the actor skipped.
   */
  private static final void saveActorProperties(int mapId) 
  {
    int n = activeHead;
    while (n >= 0) 
    {
      Actor actor = actorShells[n];
      if (actor != null && actor.hasFlags(-2147483628)) 
      {
        byte[][] keep = actor.getSaveKeys();
        if (keep != null) 
        {
          if (keep.length != 2) 
          {
            System.out.println(new StringBuffer().append("ERROR: ").append(actor)
                .append(", \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4")
                .toString());
            n = nextActor[n];
            continue;
          }
          int propertyLen = keep[0] == null ? 0 : keep[0].length;
          int statLen = keep[1] == null ? 0 : keep[1].length;
          short[] data = new short[propertyLen + statLen];
          int k = 0;
          if (keep[0] != null) 
          {
            for (int i = 0; i < propertyLen; i++) 
            {
              data[k++] = actor.getProperty(keep[0][i]);
            }
          }
          if (keep[1] != null) 
          {
            for (int i = 0; i < statLen; i++) 
            {
              data[k++] = actor.stats[keep[1][i]];
            }
          }
          putState(0, mapId, actor.actorId, data);
        }
      }
      n = nextActor[n];
    }
  }

  // category in the top 2 bits, map in the next 6, index in the low 24
  public static final int packKey(int category, int mapId, int index) 
  {
    return (category & 3) << 30 | (mapId & 0x3f) << 24 | index & 0xffffff;
  }

  /**
   * A later put with the same key replaces the earlier data.
   */
  public static final void putState(int category, int mapId, int index, short[] data) 
  {
    savedStates.put(String.valueOf(packKey(category, mapId, index)), data);
  }

  /**
   * Applies only keys for this map. Actor data applies only to actors that are already active, and
   * each restored property also updates the matching live field; stats are skipped for actors with
   * the -2147483520 flags. Tile data sets the tile at the packed x, y from data[0] and data[1].
   */
  private static final void restoreState(int mapId) 
  {
    Enumeration keys = savedStates.keys();
    while (keys.hasMoreElements()) 
    {
      String key = (String) keys.nextElement();
      int packed = Integer.parseInt(key);
      if (mapId == (packed >> 24 & 0x3f)) 
      {
        int category = packed >> 30 & 3;
        int index = packed & 0xffffff;
        short[] data = (short[]) savedStates.get(key);
        switch (category) 
        {
        case 0:
          {
            if (actorSlots[index] < 0) 
            {
              continue;
            }
            Actor actor = actorShells[actorSlots[index]];
            if (actor != null && actor.hasFlags(-2147483628)) 
            {
              byte[][] keep = actor.getSaveKeys();
              if (keep != null) 
              {
                int k = 0;
                if (keep[0] != null) 
                {
                  int len = keep[0].length;
                  for (int i = 0; i < len; i++) 
                  {
                    short value = data[k++];
                    Actor.setActorProperty(actor.actorId, (short) keep[0][i], value);
                    if (keep[0][i] == 2) 
                    {
                      actor.state = value;
                    }
                    else if (keep[0][i] == 8) 
                    {
                      actor.posX = value << 8;
                    }
                    else if (keep[0][i] == 9) 
                    {
                      actor.posY = value << 8;
                    }
                    else if (keep[0][i] == 7) 
                    {
                      actor.animationId = value;
                      actor.setAnimationId(actor.animationId);
                    }
                    else if (keep[0][i] == 3) 
                    {
                      actor.direction = value;
                      actor.setDirection(actor.direction);
                    }
                  }
                }
                if (actor.hasFlags(-2147483520) || keep[1] == null) 
                {
                  continue;
                }
                int len = keep[1].length;
                for (int i = 0; i < len; i++) 
                {
                  actor.stats[keep[1][i]] = data[k++];
                }
              }
            }
            continue;
          }
        case 1:
          {
            worldMap.tiles.setTile(data[0], index >> 12 & 0xfff, index & 0xfff, data[1]);
            continue;
          }
        default:
          continue;
        }
      }
    }
  }

  /**
   * Each image is loaded only when missing, so repeated loading screens reuse them; the border
   * gets three rotated or mirrored copies made with Sprite transform values 6, 5 and 7.
   */
  public static void loadHudImages() 
  {
    if (hudIcons == null) 
    {
      hudIcons = new Image[6];
    }
    if (hudIcons[0] == null) 
    {
      hudIcons[0] = ImageUtil.loadImage("face");
    }
    if (hudIcons[1] == null) 
    {
      hudIcons[1] = ImageUtil.loadImage("money");
    }
    if (hudIcons[2] == null) 
    {
      hudIcons[2] = ImageUtil.loadImage("hp");
    }
    if (hudIcons[3] == null) 
    {
      hudIcons[3] = null;
    }
    if (hudIcons[4] == null) 
    {
      hudIcons[4] = null;
    }
    if (hudIcons[5] == null) 
    {
      hudIcons[5] = null;
    }
    if (borderImages == null) 
    {
      borderImages = new Image[4];
    }
    if (borderImages[0] == null) 
    {
      borderImages[0] = ImageUtil.loadImage("border");
      int w = borderImages[0].getWidth();
      int h = borderImages[0].getHeight();
      borderImages[1] = Image.createImage(borderImages[0], 0, 0, w, h, 6);
      borderImages[2] = Image.createImage(borderImages[0], 0, 0, w, h, 5);
      borderImages[3] = Image.createImage(borderImages[0], 0, 0, w, h, 7);
    }
    if (numberImages == null) 
    {
      numberImages = new Image[3];
    }
    if (numberImages[0] == null) 
    {
      numberImages[0] = ImageUtil.loadImage("num1");
    }
    if (numberImages[1] == null) 
    {
      numberImages[1] = ImageUtil.loadImage("num2");
    }
    if (numberImages[2] == null) 
    {
    }
  }

  /**
   * Bar widths scale with current over maximum: hp 30 of 60 gives 69 * 30 / 60 = 34 pixels.
   */
  public static void paintStatusBars(Graphics g) 
  {
    Actor actor = player;
    int hpBarX = 54;
    int mpBarX = 53;
    int panelW = 58;
    int hpBarH = 10;
    int mpBarH = 6;
    if (hudIcons[0] != null) 
    {
      hudIcons[0].getHeight();
      int panelY = 26;
      int hpBarY = 12;
      int mpBarY = 30;
      int hpBarW = 69;
      int mpBarW = 53;
      int panelH = 48;
      g.setColor(16725543);
      g.fillRect(hpBarX, hpBarY, hpBarW * actor.stats[0] / actor.stats[1], hpBarH);
      g.setColor(2212056);
      g.fillRect(mpBarX, mpBarY, mpBarW * actor.stats[2] / actor.stats[3], mpBarH);
      int digitW = numberImages[0].getWidth() / 10;
      numberImages[0].getHeight();
      int levelOffset = String.valueOf(actor.stats[19]).length() * digitW >> 1;
      g.drawImage(hudIcons[0], 0, 0, 20);
    }
  }

  /**
   * Wipes every quest switch and variable and all saved map states, which a fresh game needs
   * before map 0 is queued.
   */
  public static void clearSaveState() 
  {
    for (int i = 0; i < Quest.switches.length; i++) 
    {
      Quest.switches[i] = 0;
    }
    for (int i = 0; i < Quest.variables.length; i++) 
    {
      Quest.variables[i] = 0;
    }
    savedStates.clear();
  }

  private static void releaseCache() 
  {
    cachedImage = null;
    System.gc();
  }

  private static void updateGameMenu() 
  {
    GameMenu.update();
  }

  private static void paintGameMenu(Graphics g) 
  {
    GameMenu.paint(g);
  }

  private static void enterGameMenu() 
  {
  }

  public void showNotify()
  {
    if (musicEnabled)
    {
    }
  }

  /**
   * Sets the flag that makes paint show the continue screen until a key is pressed.
   */
  public void hideNotify()
  {
    pauseScreen = true;
    if (musicEnabled)
    {
      AudioManager.stop();
    }
  }

  /**
   * Touches go to the shop first, then to the in-game menu, then to handleTouch for the menu-like
   * scenes; during play, dialog, script and choice scenes they go to the player.
   */
  public void pointerPressed(int x, int y) 
  {
    pointerX = x;
    pointerY = y;
    if (ShopMenu.active) 
    {
      ShopMenu.onPointer(x, y);
    }
    else if (scene == 20) 
    {
      GameMenu.handleTouch(x, y);
    }
    else if (scene != 4 && scene != 16 && scene != 15 && scene != 18) 
    {
      handleTouch(x, y);
    }
    else 
    {
      player.onPointer(x, y);
    }
  }

  /**
   * Releasing the pointer clears all input, so touches act as single presses.
   */
  public void pointerReleased(int x, int y) 
  {
    pointerX = x;
    pointerY = y;
    InputState.clear();
  }

  public static boolean hitTestBox(int px, int py, short[] rect) 
  {
    return ImageUtil.pointInRect(px, py, new short[]{rect[0], rect[1], rect[2], rect[3]});
  }

  // turns touches into the matching key presses
  public static void handleTouch(int px, int py) 
  {
    if (noSaveShown) 
    {
      instance.keyPressed(5);
      return;
    }
    if (deleteConfirmShown) 
    {
      if (hitTestBox(px, py, touchZones[9])) 
      {
        instance.keyPressed(6);
      }
      else if (hitTestBox(px, py, touchZones[10])) 
      {
        instance.keyPressed(7);
      }
      return;
    }
    if (scene == 22 || scene == 10 || scene == 9 || scene == 21 || scene == 8) 
    {
      if (hitTestBox(px, py, touchZones[0])) 
      {
        instance.keyPressed(6);
      }
      else if (hitTestBox(px, py, touchZones[1])) 
      {
        instance.keyPressed(7);
      }
    }
    if (scene == 2) 
    {
      if (hitTestBox(px, py, touchZones[2])) 
      {
        instance.keyPressed(1);
      }
      else if (hitTestBox(px, py, touchZones[3])) 
      {
        instance.keyPressed(5);
      }
      else if (hitTestBox(px, py, touchZones[4])) 
      {
        instance.keyPressed(2);
      }
    }
    if (scene == 21) 
    {
      if (hitTestBox(px, py, touchZones[5])) 
      {
        if (menuSelection == touchZones[5][4]) 
        {
          instance.keyPressed(5);
        }
        else 
        {
          menuSelection = touchZones[5][4];
        }
      }
      else if (hitTestBox(px, py, touchZones[6])) 
      {
        if (menuSelection == touchZones[6][4]) 
        {
          instance.keyPressed(5);
        }
        else 
        {
          menuSelection = touchZones[6][4];
        }
      }
    }
    if (scene == 9) 
    {
      if (hitTestBox(px, py, touchZones[7])) 
      {
        instance.keyPressed(3);
      }
      else if (hitTestBox(px, py, touchZones[8])) 
      {
        instance.keyPressed(4);
      }
    }
    if (scene == 7) 
    {
      int sel = GameMenu.hitTest(px, py, listTouchZones);
      if (sel >= 0) 
      {
        if (menuSelection == sel) 
        {
          instance.keyPressed(5);
        }
        else 
        {
          menuSelection = sel;
        }
      }
    }
  }

  /**
   * Reads a single byte: switchOn becomes false only when that byte is 57. If reading fails, an
   * error is printed and the default of true stays.
   */
  public static final void checkSwitch() 
  {
    try 
    {
      InputStream in = "".getClass().getResourceAsStream("/bin/switch.bin");
      if (in == null) 
      {
        System.out.println(">>ERROR! \uff01\uff01\uff01\uff01\u6ca1\u6709\u6b63\u786e\u5bfc\u5165\u3010switch\u3011\u6587\u4ef6\uff01\uff01\uff01\uff01\u68c0\u67e5\u6b64\u6587\u4ef6");
      }
      DataInputStream din = new DataInputStream(in);
      switchOn = din.readByte() != 57;
      din.close();
    } catch (Exception e) 
    {
      System.out.println(">>ERROR! \uff01\uff01\uff01\uff01\u5bfc\u5165\u68c0\u6d4b\u6587\u4ef6\u5f02\u5e38\uff01\uff01\uff01\uff01\u68c0\u67e5\u6b64\u6587\u4ef6");
    }
  }

  /**
   * Accessors used by the loader thread in startLoadingThread.
   */
  public static int getLoadStep() 
  {
    return loadStep;
  }

  public static int stepLoad() 
  {
    return runLoadStep();
  }
}
