package unnamed;

// TODO(issue 3): the loaded map (its tile layers); WorldMap.tiles
public class ResourceFile
{
  private static ResourceFile instance;
  public static byte[] cache;
  public int width;
  public int height;

  public static ResourceFile getInstance() 
  {
    if (instance == null) 
    {
      instance = new ResourceFile();
    }
    return instance;
  }

  public void loadMap(int mapId, String path) 
  {
  }

  public void setTile(int layer, int col, int row, int value) 
  {
  }

  public void release(boolean full) 
  {
  }
}
