package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;

/**
 * The music. The track file (/bin/s.bin) holds the tracks one after another, each an int length and
 * that many bytes of a WAV file. A track plays only while the music is on (GameCanvas.musicEnabled).
 */
public class AudioManager
{
  private static byte[][] tracks;
  private static javax.microedition.media.Player player;
  private static int current = 0;

  public static void load(String path, byte count) 
  {
    tracks = new byte[count][];
    try 
    {
      DataInputStream din = new DataInputStream(AudioManager.class.getResourceAsStream(path));
      for (int i = 0; i < count; i++) 
      {
        tracks[i] = new byte[din.readInt()];
        din.readFully(tracks[i]);
      }
      din.close();
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  public static void play(int track, int loop) 
  {
    current = track;
    stop();
    if (!GameCanvas.musicEnabled || tracks == null || tracks[track] == null) 
    {
      return;
    }
    try 
    {
      player = Manager.createPlayer(new ByteArrayInputStream(tracks[track]), "audio/x-wav");
      player.setLoopCount(loop);
      player.start();
    } catch (Exception e) 
    {
      player = null;
    }
  }

  public static void stop() 
  {
    if (player != null) 
    {
      player.close();
      player = null;
    }
  }

  public static void resume(int from) 
  {
    play(current, -1);
  }

  public static int currentTrack() 
  {
    return current;
  }
}
