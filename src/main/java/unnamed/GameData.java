package unnamed;

// TODO(issue 3, 4)
public class GameData
{
  private static GameData instance;
  public static int actorCount;
  public static short[] actorData;
  public static int[] actorOffsets;
  public static short[] actorClassIds;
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

  public void initialize() 
  {
  }

  public void prepare() 
  {
  }

  public void loadGlobals() 
  {
  }

  public void loadScenes(int mapId) 
  {
  }
}
