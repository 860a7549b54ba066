/*
 * Debug helpers print to standard output: check logs a failed condition without throwing, and
 * countActivation counts activations, logging each one when traceActors is set.
 */
package unnamed;

public class Debugger
{
  public static boolean traceKeys = false;
  public static boolean traceActors = false;
  public static int activeActorCount = 0;

  public static void check(boolean condition, String message) 
  {
    // A failed check only prints; execution goes on.
    if (!condition) 
    {
      log(new StringBuffer().append("CHECK FAILED: ").append(message).toString());
    }
  }

  public static void log(String message) 
  {
    System.out.println(message);
  }

  public static void countActivation() 
  {
    activeActorCount++;
    if (traceActors) 
    {
      log(new StringBuffer().append(" ++ _active_actors_count ").append(activeActorCount).toString());
    }
  }
}
