package unnamed;

// TODO(issue 3)
public class AnimationLoader
{
  public static int[] requiredIds(int mapId) 
  {
    return new int[0];
  }

  public static int[] loadedIds(int mapId) 
  {
    return new int[0];
  }

  public static void load(String path, int[] ids, AnimFrame[] animations, AnimFrame[] resources) 
  {
  }

  public static void unload(int[] ids, AnimFrame[] animations, AnimFrame[] resources) 
  {
  }

  public static void prepare(AnimFrame[] resources) 
  {
  }
}
