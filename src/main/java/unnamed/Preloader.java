package unnamed;

public class Preloader
{
  // the HUD and frame images are needed by every screen drawn over the game
  public static void init() 
  {
    GameCanvas.loadHudImages();
  }
}
