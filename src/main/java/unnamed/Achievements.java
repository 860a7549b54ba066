package unnamed;

// TODO(issue 4)
public class Achievements
{
  public static String[] questTexts = new String[0];
  public static byte[] questStates = new byte[0];

  public static int[] activeQuests() 
  {
    return new int[0];
  }
}
