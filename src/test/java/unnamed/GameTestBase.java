package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import game.CMIDlet;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Base of the game's tests: starts game.CMIDlet in MicroEmulator with no window, once per JVM. Surefire forks a new
 * JVM for each test class (reuseForks=false), so each class gets a fresh game; the test methods of one class share it.
 * Keys and touches go through the emulator's event queue, as the window sends them: GameCanvas.keyPressed/keyReleased
 * then run on the thread that runs paint(), where the game does all its per-frame work.
 */
public abstract class GameTestBase {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
      STAR = '*', POUND = '#';
  /** Frames drawn so far: one more after each paint() of the canvas (one that threw also sets gameError). */
  public static volatile int frameCount;
  /** The last frame drawn: 320x240 pixels, 0xAARRGGBB, in screen.getData(). */
  public static volatile MutableImage screen;
  /** The first Throwable the game let out: uncaught on any thread, or printed on the event thread (MicroEmulator
   * prints and swallows what paint() and the key handlers throw). waitFor and frames fail once it is set. */
  public static volatile Throwable gameError;
  private static boolean started;

  @BeforeClass
  public static synchronized void startGame() throws Exception {
    // The guard keeps the game to one start per JVM, even if more than one test class runs in it.
    if (started) return;
    started = true;
    // Throwables left uncaught on any thread are recorded, so the next wait fails with them.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> gameError = e);
    System.setErr(new PrintStream(System.err, true) {
      public void println(Object x) { // Throwable.printStackTrace starts with println(the throwable)
        // Only the first one is kept, and only from the event thread; javax.sound errors are left
        // out because a machine with no sound card raises them.
        if (x instanceof Throwable && gameError == null && "event-thread".equals(Thread.currentThread().getName())
            && !x.getClass().getName().startsWith("javax.sound.")) { // the emulator's MIDI player, on no sound card
          gameError = (Throwable) x;
        }
        super.println(x);
      }
    });
    // With the "memory" RMS, saves live only as long as the JVM; the 320x240 screen matches every
    // coordinate in the tests.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "320", "240",
        "game.CMIDlet"});
    assertNotNull("startApp made no GameCanvas (see the emulator's log above)", CMIDlet.gameCanvas);
    Field context = J2SEDeviceDisplay.class.getDeclaredField("context"); // the repaint listener has no public way in
    context.setAccessible(true);
    ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
        .addDisplayRepaintListener(new DisplayRepaintListener() {
          public void repaintInvoked(MutableImage image) {
            screen = image;
            frameCount++;
          }
        });
    // Waiting for the first frame makes sure screen is set before any test reads it.
    frames(1);
  }

  /** Waits until the game has drawn n more frames (the game loop asks for one every 80 ms), or has ended. */
  public static void frames(int n) {
    // The target is fixed before waiting, so it counts frames from this call onward.
    final int end = frameCount + n;
    // Frames come every 80 ms, so 3 s plus 200 ms per frame is ample. An ended MIDlet draws no
    // more frames, so its end also counts as done.
    waitFor(n + " more frame(s) drawn", () -> frameCount >= end || midletEnded(), 3000 + 200L * n);
  }

  /** Presses each key in turn: held for 2 frames, then released for 2 frames. */
  public static void press(int... keyCodes) {
    for (int key : keyCodes) hold(key, 2);
  }

  /** Holds a key down for n frames, then releases it and lets 2 frames run. */
  public static void hold(int keyCode, int n) {
    display().keyPressed(keyCode);
    frames(n);
    // Once the MIDlet has ended there is no display left to release the key on.
    if (midletEnded()) return;
    display().keyReleased(keyCode);
    frames(2);
  }

  /** A touch at (x, y) of the 320x240 screen: pointerPressed, a frame, pointerReleased, 2 frames. */
  public static void tap(int x, int y) {
    display().pointerPressed(x, y);
    frames(1);
    display().pointerReleased(x, y);
    frames(2);
  }

  public static void waitForScene(int scene, long timeoutMillis) {
    waitFor("GameCanvas.scene == " + scene, () -> GameCanvas.scene == scene, timeoutMillis);
  }

  public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    for (;;) {
      // The condition is read before the error check, so a throw during the wait fails the test
      // even when the condition was met.
      boolean met = condition.getAsBoolean();
      if (gameError != null) throw new AssertionError("the game threw " + gameError, gameError);
      if (met) return;
      if (System.currentTimeMillis() > end) {
        fail("waited " + timeoutMillis + " ms for " + what + "; scene is " + GameCanvas.scene + ", "
            + frameCount + " frames drawn");
      }
      try {
        // The condition is polled every 5 ms.
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** A static field of a game class, private ones too (the screens keep their lists and flags there). */
  public static Object field(Class<?> owner, String name) {
    try {
      Field f = owner.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** From wherever the game is, to the title's menu, ready for keys. */
  public static void toTitleMenu() {
    if (GameCanvas.scene == 4) {
      // In play (scene 4), pound opens the pause menu, and its fourth item leads to the title.
      press(POUND);
      press(DOWN, DOWN, DOWN, FIRE);
    }
    if (GameCanvas.scene != 2) {
      // From any other scene, the right soft key skips scene 22 into the title (scene 2).
      waitForScene(22, 10000);
      press(RIGHT_SOFT);
    }
    waitForScene(2, 5000);
    // 20 frames let the title settle before fire opens its menu.
    frames(20);
    press(FIRE);
    frames(10);
  }

  /** Picks the title menu's item. */
  public static void pick(int item) {
    while (GameCanvas.menuSelection != item) press(DOWN);
    press(FIRE);
  }

  /** Whether the MIDlet has ended (notifyDestroyed). Headless then starts its launcher; the JVM goes on. */
  public static boolean midletEnded() {
    return MIDletBridge.getMIDletContext(CMIDlet.instance) == null;
  }

  private static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(CMIDlet.instance).getDisplayAccess();
  }
}
