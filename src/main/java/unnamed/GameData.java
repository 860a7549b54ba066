package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's tables. From /bin/map.bin (layout in ResourceFile), all numbers big-endian:
 * <pre>
 * global section (loadGlobals):
 *   short typeCount; per actor type: short class id (GameCanvas.createActorShell), short animation set (-1 none)
 *   short styleCount; per text style: short colour index (Fonts.colors), short font index (0 normal, 1 bold, 2 large)
 *   short heroIndex (the set whose frames are the item icons), short portraitAnimation (-1 none)
 *   short choiceCount; per choice: UTF prompt, signs; short optionCount; per option: UTF text, signs
 *     (signs: short n, n shorts, triples {text position, sign type, argument})
 *   then the switches' types and the quests (Quest.loadGlobals)
 * map section 1, the actors (loadScenes): short count; per actor: short n, n properties:
 *   0 type, 1 layer (drawing order), 2 flags (Actor), 3 direction (0 up, 1 down, 2 left, 3 right),
 *   4 entry index of an entry point (class 1), or a parameter of the actor's class, 5, 6 parameters,
 *   7 animation (a sequence of the type's set), 8 x, 9 y (pixels, the feet), 10..13 bounds {left, top,
 *   right, bottom}: it is in play while the camera sees them; 14.. parameters of the actor's class
 * map section 4, the cut-scenes (loadScenes): short count; per scene: short length (steps), short n,
 *   short[n] actors (the first is its camera: its property 15 the camera mode), short m, short[m]
 *   commands: keyframes {role (place in the actors), step, x, y, action, direction} (Actor.updateScene)
 * </pre>
 * The sizes of the animation tables come from the head of /bin/animation.bin (AnimationLoader).
 */
public class GameData
{
  private static GameData instance;
  public static int actorCount;
  public static short[] actorData;
  public static int[] actorOffsets;
  public static short[] actorClassIds;
  public static short[] actorAnimations;
  public static AnimFrame[] animations;
  public static AnimFrame[] animationResources;
  public static int animationCount;
  public static short portraitAnimation = -1;
  public static short heroIndex;
  public static short[][] textStyles;
  public static String[] choicePrompts;
  public static short[][] choicePromptSigns;
  public static String[][] choiceOptions;
  public static short[][][] choiceOptionSigns;
  public static int[] choiceResults;
  public static int sceneCount;
  public static short[] sceneLengths;
  public static short[] sceneActorCounts;
  public static short[][] sceneActors;
  public static short[][] sceneCommands;

  public static GameData getInstance() 
  {
    if (instance == null) 
    {
      instance = new GameData();
    }
    return instance;
  }

  // the animation tables, as large as /bin/animation.bin's image and set counts
  public void initialize() 
  {
    try 
    {
      DataInputStream in = new DataInputStream(ResourceFile.class.getResourceAsStream("/bin/animation.bin"));
      animationResources = new AnimFrame[in.readShort()];
      for (int i = 0; i < animationResources.length; i++) 
      {
        in.readUTF();
      }
      animationCount = in.readShort();
      animations = new AnimFrame[animationCount];
      in.close();
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  // the tables are read by loadGlobals and, for each map, by loadScenes
  public void prepare() 
  {
  }

  public void loadGlobals() 
  {
    try 
    {
      DataInputStream in = ResourceFile.section(ResourceFile.MAP_FILE, -1, 0);
      int n = in.readShort();
      actorClassIds = new short[n];
      actorAnimations = new short[n];
      for (int i = 0; i < n; i++) 
      {
        actorClassIds[i] = in.readShort();
        actorAnimations[i] = in.readShort();
      }
      textStyles = new short[in.readShort()][];
      for (int i = 0; i < textStyles.length; i++) 
      {
        textStyles[i] = new short[]{in.readShort(), in.readShort()};
      }
      heroIndex = in.readShort();
      portraitAnimation = in.readShort();
      n = in.readShort();
      choicePrompts = new String[n];
      choicePromptSigns = new short[n][];
      choiceOptions = new String[n][];
      choiceOptionSigns = new short[n][][];
      choiceResults = new int[n];
      for (int i = 0; i < n; i++) 
      {
        choicePrompts[i] = in.readUTF();
        choicePromptSigns[i] = readShorts(in);
        choiceOptions[i] = new String[in.readShort()];
        choiceOptionSigns[i] = new short[choiceOptions[i].length][];
        for (int j = 0; j < choiceOptions[i].length; j++) 
        {
          choiceOptions[i][j] = in.readUTF();
          choiceOptionSigns[i][j] = readShorts(in);
        }
      }
      Quest.loadGlobals(in);
      in.close();
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  // the map's actor table and cut-scenes
  public void loadScenes(int mapId) 
  {
    try 
    {
      DataInputStream in = ResourceFile.section(ResourceFile.MAP_FILE, mapId, 1);
      actorCount = in.readShort();
      actorOffsets = new int[actorCount];
      short[][] records = new short[actorCount][];
      int size = 0;
      for (int i = 0; i < actorCount; i++) 
      {
        records[i] = readShorts(in);
        actorOffsets[i] = size;
        size += records[i].length;
      }
      actorData = new short[size];
      for (int i = 0; i < actorCount; i++) 
      {
        System.arraycopy(records[i], 0, actorData, actorOffsets[i], records[i].length);
      }
      GameCanvas.actorSlots = new short[actorCount];
      GameCanvas.actorMasks = new long[actorCount];
      in.close();
      in = ResourceFile.section(ResourceFile.MAP_FILE, mapId, 4);
      sceneCount = in.readShort();
      sceneLengths = new short[sceneCount];
      sceneActorCounts = new short[sceneCount];
      sceneActors = new short[sceneCount][];
      sceneCommands = new short[sceneCount][];
      for (int i = 0; i < sceneCount; i++) 
      {
        sceneLengths[i] = in.readShort();
        sceneActors[i] = readShorts(in);
        sceneActorCounts[i] = (short) sceneActors[i].length;
        sceneCommands[i] = readShorts(in);
      }
      in.close();
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  // short n, n shorts
  public static short[] readShorts(DataInputStream in) throws IOException 
  {
    short[] values = new short[in.readShort()];
    for (int i = 0; i < values.length; i++) 
    {
      values[i] = in.readShort();
    }
    return values;
  }
}
