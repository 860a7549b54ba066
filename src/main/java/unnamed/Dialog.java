package unnamed;

import java.util.Random;

public class Dialog
{
  private static final Random random = new Random();

  // a whole number from lo to hi, both included
  public static int randomInt(int lo, int hi) 
  {
    return lo + random.nextInt(hi - lo + 1);
  }
}
