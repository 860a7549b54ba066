/*
 * Mutable rectangle holding position x, y and size w, h.
 */
package unnamed;

public class Rect
{
  public int x;
  public int y;
  public int w;
  public int h;

  public Rect(int x, int y, int w, int h) 
  {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }
}
