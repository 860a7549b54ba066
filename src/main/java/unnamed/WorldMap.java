package unnamed;

import javax.microedition.lcdui.Graphics;

// TODO(issue 3)
public class WorldMap
{
  public ResourceFile tiles;

  public static void init() 
  {
  }

  public WorldMap(ResourceFile file) 
  {
    tiles = file;
  }

  public void scrollTo(int x, int y, boolean force) 
  {
  }

  public void draw(Graphics g, int x, int y) 
  {
  }
}
