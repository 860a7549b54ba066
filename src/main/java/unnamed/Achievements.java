package unnamed;

/**
 * The quests. questTexts holds each one's name and text (read with the switches' types, Quest.loadGlobals);
 * questStates each one's state, which scripts set: 0 not started, 1..98 under way, 99 done but not handed
 * in, 100 handed in. The save keeps the states (SaveStore).
 */
public class Achievements
{
  public static String[] questTexts = new String[0];
  public static byte[] questStates = new byte[0];

  // the quests started and not handed in
  public static int[] activeQuests() 
  {
    int n = 0;
    int[] ids = new int[questStates.length];
    for (int i = 0; i < questStates.length; i++) 
    {
      if (questStates[i] > 0 && questStates[i] < 100) 
      {
        ids[n++] = i;
      }
    }
    int[] active = new int[n];
    System.arraycopy(ids, 0, active, 0, n);
    return active;
  }
}
