package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Loads the animation sets a map needs from /bin/animation.bin (all numbers big-endian):
 * <pre>
 * short imageCount; imageCount x UTF image name (/img/name.png)
 * short setCount; int[setCount] offset of each set's record, counted from the end of this table
 * set record: short sequenceCount; per sequence: byte mode (0 loops, 1 once, 2 holds), byte delay (frames
 *   of the game a frame shows), short frameCount, frameCount x 7 shorts {image, x, y, w, h, dx, dy}
 * </pre>
 * A set is an AnimFrame in GameData.animations, an image one in GameData.animationResources; the images
 * are made by prepare, once the sets that use them are loaded.
 */
public class AnimationLoader
{
  // the map's sets (section 2 of its record), and the item icons and portraits every map shows
  public static int[] requiredIds(int mapId) 
  {
    try 
    {
      DataInputStream in = ResourceFile.section(ResourceFile.MAP_FILE, mapId, 2);
      int n = in.readShort();
      int[] ids = new int[n + 2];
      for (int i = 0; i < n; i++) 
      {
        ids[i] = in.readShort();
      }
      in.close();
      ids[n] = GameData.heroIndex;
      ids[n + 1] = GameData.portraitAnimation;
      return ids;
    } catch (Exception e) 
    {
      e.printStackTrace();
      return new int[0];
    }
  }

  public static int[] loadedIds(int mapId) 
  {
    int[] ids = requiredIds(mapId);
    for (int i = 0; i < ids.length; i++) 
    {
      if (ids[i] >= 0 && GameData.animations[ids[i]] == null) 
      {
        ids[i] = -1;
      }
    }
    return ids;
  }

  public static void load(String path, int[] ids, AnimFrame[] animations, AnimFrame[] resources) 
  {
    try 
    {
      if (ResourceFile.cache == null) 
      {
        InputStream is = ResourceFile.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n = is.read(buf); n > 0; n = is.read(buf)) 
        {
          bytes.write(buf, 0, n);
        }
        is.close();
        ResourceFile.cache = bytes.toByteArray();
      }
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(ResourceFile.cache));
      String[] names = new String[in.readShort()];
      for (int i = 0; i < names.length; i++) 
      {
        names[i] = in.readUTF();
      }
      int[] offsets = new int[in.readShort()];
      for (int i = 0; i < offsets.length; i++) 
      {
        offsets[i] = in.readInt();
      }
      int base = ResourceFile.cache.length - in.available();
      for (int k = 0; k < ids.length; k++) 
      {
        int id = ids[k];
        if (id < 0 || animations[id] != null) 
        {
          continue;
        }
        in = new DataInputStream(new ByteArrayInputStream(ResourceFile.cache, base + offsets[id], ResourceFile.cache.length));
        AnimFrame set = new AnimFrame();
        int count = in.readShort();
        set.sequences = new short[count][][];
        set.modes = new byte[count];
        set.delays = new byte[count];
        for (int s = 0; s < count; s++) 
        {
          set.modes[s] = in.readByte();
          set.delays[s] = in.readByte();
          set.sequences[s] = new short[in.readShort()][7];
          for (int f = 0; f < set.sequences[s].length; f++) 
          {
            for (int j = 0; j < 7; j++) 
            {
              set.sequences[s][f][j] = in.readShort();
            }
            int image = set.sequences[s][f][0];
            if (resources[image] == null) 
            {
              resources[image] = new AnimFrame();
              resources[image].name = names[image];
            }
          }
        }
        animations[id] = set;
      }
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  // releases the sets, and the images no loaded set uses
  public static void unload(int[] ids, AnimFrame[] animations, AnimFrame[] resources) 
  {
    for (int k = 0; k < ids.length; k++) 
    {
      if (ids[k] >= 0 && animations[ids[k]] != null) 
      {
        animations[ids[k]].release();
        animations[ids[k]] = null;
      }
    }
    boolean[] used = new boolean[resources.length];
    for (int i = 0; i < animations.length; i++) 
    {
      for (int s = 0; animations[i] != null && s < animations[i].sequences.length; s++) 
      {
        for (int f = 0; f < animations[i].sequences[s].length; f++) 
        {
          used[animations[i].sequences[s][f][0]] = true;
        }
      }
    }
    for (int r = 0; r < resources.length; r++) 
    {
      if (!used[r] && resources[r] != null) 
      {
        resources[r].release();
        resources[r] = null;
      }
    }
  }

  public static void prepare(AnimFrame[] resources) 
  {
    for (int r = 0; r < resources.length; r++) 
    {
      if (resources[r] != null && resources[r].image == null) 
      {
        resources[r].image = ImageUtil.loadImage(resources[r].name);
      }
    }
  }
}
