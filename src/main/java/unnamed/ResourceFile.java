package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The loaded map (WorldMap.tiles), and the reader of the sections of /bin/map.bin. All numbers big-endian
 * (DataInputStream):
 * <pre>
 * short mapCount; int[mapCount] offset of each map's record from the file's start
 * the global section (read by GameData.loadGlobals), then each map's record: five sections, each an int
 * length and that many bytes:
 *   0 tiles   short cols, short rows, short tileSize, UTF tileset image (/img/name.png, tiles of tileSize
 *             side by side), byte layerCount, layerCount x short[cols*rows] row by row (0 empty, n: the
 *             tileset's tile n-1); layer 0 is the ground, a tile on layer 1 blocks walking
 *   1 actors  GameData.loadScenes
 *   2 animation sets the map needs: short n, short[n] (AnimationLoader.requiredIds)
 *   3 scripts Quest.loadForMap
 *   4 scenes  GameData.loadScenes
 * </pre>
 */
public class ResourceFile
{
  public static final String MAP_FILE = "/bin/map.bin";
  private static ResourceFile instance;
  // the bytes of /bin/animation.bin while animations are loaded (AnimationLoader)
  public static byte[] cache;
  public int width;
  public int height;
  public int cols;
  public int tileSize;
  public short[][] layers;
  public Image tileset;
  private String tilesetName;

  public static ResourceFile getInstance() 
  {
    if (instance == null) 
    {
      instance = new ResourceFile();
    }
    return instance;
  }

  // the stream at section k of map m (m = -1: the global section), after its length
  public static DataInputStream section(String path, int mapId, int k) throws IOException 
  {
    DataInputStream in = new DataInputStream(ResourceFile.class.getResourceAsStream(path));
    int maps = in.readShort();
    int[] offsets = new int[maps];
    for (int i = 0; i < maps; i++) 
    {
      offsets[i] = in.readInt();
    }
    if (mapId >= 0) 
    {
      in.skipBytes(offsets[mapId] - 2 - 4 * maps);
      for (int i = 0; i < k; i++) 
      {
        in.skipBytes(in.readInt());
      }
    }
    in.readInt();
    return in;
  }

  public void loadMap(int mapId, String path) 
  {
    try 
    {
      DataInputStream in = section(path, mapId, 0);
      cols = in.readShort();
      int rows = in.readShort();
      tileSize = in.readShort();
      String name = in.readUTF();
      if (tileset == null || !name.equals(tilesetName)) 
      {
        tileset = ImageUtil.loadImage(name);
        tilesetName = name;
      }
      layers = new short[in.readByte()][cols * rows];
      for (int l = 0; l < layers.length; l++) 
      {
        for (int i = 0; i < cols * rows; i++) 
        {
          layers[l][i] = in.readShort();
        }
      }
      in.close();
      width = cols * tileSize;
      height = rows * tileSize;
    } catch (IOException e) 
    {
      e.printStackTrace();
    }
  }

  public void setTile(int layer, int col, int row, int value) 
  {
    layers[layer][row * cols + col] = (short) value;
    GameCanvas.forceRedraw = true;
  }

  // outside the map, or on a tile of layer 1
  public boolean blocked(int x, int y) 
  {
    if (x < 0 || y < 0 || x >= width || y >= height) 
    {
      return true;
    }
    return layers.length > 1 && layers[1][y / tileSize * cols + x / tileSize] != 0;
  }

  // full: back to the title, the tileset goes too
  public void release(boolean full) 
  {
    layers = null;
    if (full) 
    {
      tileset = null;
      tilesetName = null;
    }
  }
}
