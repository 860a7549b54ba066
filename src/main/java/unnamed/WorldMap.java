package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the loaded map (tiles: ResourceFile). The tiles under the screen, one tile more each way, are
 * drawn into a buffer when the camera crosses a tile or a redraw is forced; draw copies the buffer.
 */
public class WorldMap
{
  private static Image buffer;
  private static int bufferCol;
  private static int bufferRow;
  public ResourceFile tiles;

  public static void init() 
  {
    buffer = null;
  }

  public WorldMap(ResourceFile file) 
  {
    tiles = file;
  }

  public void scrollTo(int x, int y, boolean force) 
  {
    int size = tiles.tileSize;
    if (!force && buffer != null && x / size == bufferCol && y / size == bufferRow) 
    {
      return;
    }
    if (buffer == null || buffer.getWidth() < 320 + size) 
    {
      buffer = Image.createImage(320 + size, 240 + size);
    }
    bufferCol = x / size;
    bufferRow = y / size;
    Graphics g = buffer.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    int tilesetCols = tiles.tileset.getWidth() / size;
    int rows = tiles.height / size;
    for (int r = 0; r <= 240 / size && bufferRow + r < rows; r++) 
    {
      for (int c = 0; c <= 320 / size && bufferCol + c < tiles.cols; c++) 
      {
        for (int l = 0; l < tiles.layers.length; l++) 
        {
          int t = tiles.layers[l][(bufferRow + r) * tiles.cols + bufferCol + c] - 1;
          if (t >= 0) 
          {
            g.drawRegion(tiles.tileset, t % tilesetCols * size, t / tilesetCols * size, size, size, 0, c * size, r * size, 20);
          }
        }
      }
    }
  }

  public void draw(Graphics g, int x, int y) 
  {
    scrollTo(x, y, false);
    g.setClip(0, 0, 320, 240);
    g.drawImage(buffer, bufferCol * tiles.tileSize - x, bufferRow * tiles.tileSize - y, 20);
  }
}
