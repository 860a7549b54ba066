package unnamed;

import javax.microedition.lcdui.Graphics;

// TODO(issue 3, 4, 5)
public class Actor
{
  public static short[] tempBounds = new short[4];
  public static int globalTimer;
  public int actorId = -1;
  public int linkIndex = -1;
  public int layer;
  public int state;
  public int posX;
  public int posY;
  public int animationId;
  public int direction;
  public short[] stats = new short[46];
  public AnimFrame sprite;
  public int sceneRole = -1;
  public int cameraMode;
  public boolean walking;
  public boolean acting;

  public static void setActorProperty(int actorId, short property, int value) 
  {
  }

  public boolean init(int slot, int id, boolean force) 
  {
    actorId = id;
    return true;
  }

  public void spawn() 
  {
  }

  public boolean deactivate() 
  {
    return true;
  }

  public void onDeactivated() 
  {
  }

  public boolean hasFlags(int mask) 
  {
    return (state & mask) == mask;
  }

  public void addFlags(int mask) 
  {
    state |= mask;
  }

  public void draw(Graphics g) 
  {
  }

  public void updateAnimation() 
  {
  }

  public void playAnimation(int index) 
  {
  }

  public void think() 
  {
  }

  public void move() 
  {
  }

  public void walk() 
  {
  }

  public void act() 
  {
  }

  public void updateScene() 
  {
  }

  public void resetScene() 
  {
  }

  public void centerCamera() 
  {
  }

  public short getProperty(int property) 
  {
    return 0;
  }

  public void setActive(boolean active) 
  {
  }

  public void setAction(int action, int next, boolean force) 
  {
  }

  public void setAnimationId(int id) 
  {
  }

  public void setDirection(int d) 
  {
  }

  public byte[][] getSaveKeys() 
  {
    return null;
  }
}
