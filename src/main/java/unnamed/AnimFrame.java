package unnamed;

import javax.microedition.lcdui.Graphics;

// TODO(issue 3)
public class AnimFrame
{
  public int mode;

  public AnimFrame() 
  {
  }

  public AnimFrame(AnimFrame animation, int x, int y, int frame) 
  {
  }

  public void release() 
  {
  }

  public void setTransform(int transform) 
  {
  }

  public void advance() 
  {
  }

  public void render(Graphics g, Object clip) 
  {
  }

  public boolean hasFlag(int flag) 
  {
    return false;
  }

  public void draw(Graphics g) 
  {
  }

  public void setX(int x) 
  {
  }

  public void setY(int y) 
  {
  }

  public void setFrame(int frame) 
  {
  }

  public void setAnimation(int animation) 
  {
  }

  public void setDelay(int delay) 
  {
  }

  public void setPosition(int x, int y) 
  {
  }
}
