package unnamed;

// TODO(issue 4): the script engine; an instance is one event of a script
public class Quest
{
  public static boolean active;
  public static short[][] scripts;
  public static short[][] conditions;
  public static String[] dialogTexts;
  public static short[][] dialogSigns;
  public static short[] switches = new short[64];
  public static byte[] switchTypes = new byte[64];
  public static short[] variables = new short[64];
  public static int actingCount;
  public static int walkingCount;
  public static Quest currentEvent;
  public boolean blocking;

  public static void init() 
  {
  }

  public static void loadForMap(int mapId) 
  {
  }

  public static void update() 
  {
    GameCanvas.setScene(4);
  }

  public static boolean actingFinished() 
  {
    return actingCount == 0;
  }

  public static boolean walkingFinished() 
  {
    return walkingCount == 0;
  }

  public static Actor findActor(int id) 
  {
    return null;
  }
}
