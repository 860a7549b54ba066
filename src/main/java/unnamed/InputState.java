package unnamed;

/**
 * The keys of the game as bit masks: 1 up, 2 down, 4 left, 8 right, 2048 '#' (in play the pause menu; on
 * the equipment, items and forge screens the shop shortcut), 4096 left soft key, 8192 right soft key, 16384 fire.
 * A key that goes down is seen by isPressed for one frame only, so one press acts once; keyState holds the keys
 * held down now.
 */
public class InputState
{
  public static int keyState;
  private static int heldKeys;
  private static int newKeys;
  private static int frameKeys;

  public static int toKeyMask(int key) 
  {
    switch (key) 
    {
    case -1:
    case 1:
      return 1;
    case -2:
    case 2:
      return 2;
    case -3:
    case 3:
      return 4;
    case -4:
    case 4:
      return 8;
    case -5:
    case 5:
      return 16384;
    case -6:
    case 6:
      return 4096;
    case -7:
    case 7:
      return 8192;
    case 35:
      return 2048;
    default:
      return 0;
    }
  }

  // called with keyState after every press and release
  public static void applyKeys(int state) 
  {
    newKeys |= state & ~heldKeys;
    heldKeys = state;
  }

  // once a frame: the keys that went down since the last poll become this frame's presses
  public static void poll() 
  {
    frameKeys = newKeys;
    newKeys = 0;
  }

  // a key a scene sets in keyState itself counts as pressed in that frame
  public static boolean isPressed(int mask) 
  {
    return ((frameKeys | keyState & ~heldKeys) & mask) != 0;
  }

  public static boolean anyKeyPressed() 
  {
    return (frameKeys | keyState & ~heldKeys) != 0;
  }

  // drops the keys held and this frame's presses; a key gone down since the last poll is still to be seen
  public static void clear() 
  {
    keyState = 0;
    heldKeys = 0;
    frameKeys = 0;
  }
}
