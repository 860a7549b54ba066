package unnamed;

// TODO(issue 3)
public class Camera
{
  public static int x;
  public static int y;
  public static short[] bounds = new short[4];
  public static int targetX;
  public static int targetY;
  public static Actor focus;

  public static void update(boolean smooth) 
  {
  }

  public static void moveTo(int px, int py) 
  {
  }
}
