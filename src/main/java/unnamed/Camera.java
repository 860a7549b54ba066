package unnamed;

/**
 * The view: x, y its top-left in the map, bounds the map's pixels it shows {left, top, right, bottom};
 * update brings the point (targetX, targetY) to the middle of the screen, within the map's edges.
 */
public class Camera
{
  public static int x;
  public static int y;
  public static short[] bounds = new short[4];
  public static int targetX;
  public static int targetY;
  public static Actor focus;

  // smooth: a third of the way each frame
  public static void update(boolean smooth) 
  {
    int tx = Math.max(0, Math.min(targetX - 160, GameCanvas.worldMap.tiles.width - 320));
    int ty = Math.max(0, Math.min(targetY - 120, GameCanvas.worldMap.tiles.height - 240));
    int dx = smooth ? (tx - x) / 3 : 0;
    int dy = smooth ? (ty - y) / 3 : 0;
    x = dx == 0 ? tx : x + dx;
    y = dy == 0 ? ty : y + dy;
    bounds[0] = (short) x;
    bounds[1] = (short) y;
    bounds[2] = (short) (x + 319);
    bounds[3] = (short) (y + 239);
  }

  public static void moveTo(int px, int py) 
  {
    targetX = px;
    targetY = py;
  }
}
