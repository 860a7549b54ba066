package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A thing of the map in play: one entry of the map's actor table (GameData) brought to life in a shell of
 * GameCanvas.actorShells. state's low byte holds the table's flags: 2 gone (never made again), 4 always
 * in play, 8 drawn, 0x10 its state is kept when the player leaves the map (with 4), 0x40 (with 2) comes
 * back once out of sight, 0x80 its stats are not restored; the high bits are set in play: 0x80000000 in
 * play, set by spawn and again each frame (restoreState and endScene keep only low bits) unless setActive
 * took it out. Positions are pixels<<8, at the feet. The sequences of an actor's set that have a
 * direction are action*4+direction (0 up, 1 down, 2 left, 3 right).
 */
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
  public int type;
  public int action = -1;
  public int nextAction = -1;
  private boolean active;
  // speed, pixels<<8 a frame
  public int vx;
  public int vy;
  // the direction (0 up, 1 down, 2 left, 3 right) that mostly points along dx, dy
  public static int headingTo(int dx, int dy) 
  {
    return Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1);
  }

  // the other actor stands in front of this one facing d: near to far pixels ahead, at most side pixels aside
  public boolean inFront(Actor a, int d, int near, int far, int side) 
  {
    int dx = (a.posX - posX) >> 8;
    int dy = (a.posY - posY) >> 8;
    int ahead = d == 0 ? -dy : d == 1 ? dy : d == 2 ? -dx : dx;
    return ahead >= near && ahead <= far && Math.abs(d < 2 ? dx : dy) <= side;
  }

  // its figure, 32x40 above its feet, holds that point of the map
  public boolean holds(int x, int y) 
  {
    int dy = y - (posY >> 8);
    return Math.abs(x - (posX >> 8)) <= 16 && dy <= 0 && dy >= -40;
  }

  // a script's walk (Quest): the points of route from routeAt to routeEnd
  public short[] route;
  public int routeAt;
  public int routeEnd;

  public static void setActorProperty(int actorId, short property, int value) 
  {
    GameData.actorData[GameData.actorOffsets[actorId] + property] = (short) value;
  }

  // reads the actor's entry of the table; a gone one is made only when forced
  public boolean init(int slot, int id, boolean force) 
  {
    actorId = id;
    state = 0;
    sprite = null;
    sceneRole = -1;
    walking = false;
    acting = false;
    action = -1;
    vx = 0;
    vy = 0;
    if (id < 0) 
    {
      return true;
    }
    state = getProperty(2);
    if ((state & 2) != 0 && !force) 
    {
      return false;
    }
    type = getProperty(0);
    layer = getProperty(1);
    direction = getProperty(3);
    animationId = getProperty(7);
    posX = getProperty(8) << 8;
    posY = getProperty(9) << 8;
    return true;
  }

  public void spawn() 
  {
    active = true;
    state |= 0x80000000;
    int set = GameData.actorAnimations[type];
    if (set >= 0 && GameData.animations[set] != null) 
    {
      sprite = new AnimFrame(GameData.animations[set], 0, 0, 0);
      sprite.setAnimation(animationId);
    }
  }

  public boolean deactivate() 
  {
    state &= 0x7fffffff;
    sprite = null;
    return true;
  }

  // for the classes that do something when they leave play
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
    if (sprite != null) 
    {
      sprite.setPosition((posX >> 8) - Camera.x, (posY >> 8) - Camera.y);
      sprite.draw(g);
    }
  }

  // a sequence played once goes on to the next action
  public void updateAnimation() 
  {
    if (active) 
    {
      state |= 0x80000000;
    }
    if (sprite == null) 
    {
      return;
    }
    sprite.advance();
    if (sprite.hasFlag(4) && nextAction >= 0) 
    {
      setAction(nextAction, -1, true);
    }
  }

  // plays an action (once; again only after it ended), then goes back to the one it had (standing if none)
  public void playAnimation(int index) 
  {
    setAction(index, Math.max(0, action), false);
  }

  public void think() 
  {
  }

  // one step at its speed, where the map lets it go
  public void move() 
  {
    if (vx != 0 && free((posX + vx) >> 8, posY >> 8)) 
    {
      posX += vx;
    }
    if (vy != 0 && free(posX >> 8, (posY + vy) >> 8)) 
    {
      posY += vy;
    }
  }

  // the feet, 12x6 pixels, are on the map and on no blocking tile
  private static boolean free(int x, int y) 
  {
    ResourceFile map = GameCanvas.worldMap.tiles;
    return !map.blocked(x - 6, y - 6) && !map.blocked(x + 6, y - 6) && !map.blocked(x - 6, y) && !map.blocked(x + 6, y);
  }

  // a script's walk (Quest): to the points {x, y} of route from routeAt to routeEnd, 2 pixels a frame
  public void walk() 
  {
    int dx = (route[routeAt] << 8) - posX;
    int dy = (route[routeAt + 1] << 8) - posY;
    int d = headingTo(dx, dy);
    if (d != direction) 
    {
      setDirection(d);
    }
    setAction(1, -1, false);
    posX += Math.max(-512, Math.min(512, dx));
    posY += Math.max(-512, Math.min(512, dy));
    if (posX == route[routeAt] << 8 && posY == route[routeAt + 1] << 8) 
    {
      routeAt += 2;
      if (routeAt >= routeEnd) 
      {
        walking = false;
        Quest.walkingCount--;
        setAction(0, -1, true);
      }
    }
  }

  // a script's action: its sequence plays once, then the actor stands
  public void act() 
  {
    updateAnimation();
    if (sprite == null || sprite.hasFlag(4)) 
    {
      acting = false;
      Quest.actingCount--;
      setAction(0, -1, true);
    }
  }

  // a step of a cut-scene: GameData.sceneCommands of the scene are keyframes {role, step, x, y, action,
  // direction} in step order; the actor of that role moves evenly from one of its keyframes to the next
  public void updateScene() 
  {
    short[] keyframes = GameData.sceneCommands[GameCanvas.sceneIndex];
    int step = GameCanvas.sceneStep;
    int from = -1;
    int to = -1;
    for (int i = 0; i < keyframes.length; i += 6) 
    {
      if (keyframes[i] == sceneRole && keyframes[i + 1] <= step) 
      {
        from = i;
      }
      else if (keyframes[i] == sceneRole && to < 0) 
      {
        to = i;
      }
    }
    if (from < 0) 
    {
      return;
    }
    posX = keyframes[from + 2] << 8;
    posY = keyframes[from + 3] << 8;
    if (to >= 0) 
    {
      int span = keyframes[to + 1] - keyframes[from + 1];
      posX += ((keyframes[to + 2] - keyframes[from + 2]) << 8) / span * (step - keyframes[from + 1]);
      posY += ((keyframes[to + 3] - keyframes[from + 3]) << 8) / span * (step - keyframes[from + 1]);
    }
    if (keyframes[from + 5] != direction) 
    {
      setDirection(keyframes[from + 5]);
    }
    setAction(keyframes[from + 4], -1, false);
  }

  // out of a cut-scene
  public void resetScene() 
  {
    sceneRole = -1;
  }

  public void centerCamera() 
  {
    Camera.targetX = posX >> 8;
    Camera.targetY = posY >> 8;
  }

  // a property of its entry of the table; 0 past the end of its entry. 16399 (0x4000|15): property 15,
  // the camera mode of the cut-scene whose camera it is (0 follows it, skippable; 1 on the player; 2 stays)
  public short getProperty(int property) 
  {
    property &= 0x3fff;
    if (actorId < 0) 
    {
      return 0;
    }
    int at = GameData.actorOffsets[actorId] + property;
    int end = actorId + 1 < GameData.actorCount ? GameData.actorOffsets[actorId + 1] : GameData.actorData.length;
    return at < end ? GameData.actorData[at] : 0;
  }

  public void setActive(boolean active) 
  {
    this.active = active;
    state = active ? state | 0x80000000 : state & 0x7fffffff;
  }

  // the action's sequence in the actor's direction; next: the action after a sequence played once
  public void setAction(int action, int next, boolean force) 
  {
    if (!force && action == this.action) 
    {
      return;
    }
    this.action = action;
    nextAction = next;
    setAnimationId(action * 4 + direction);
  }

  public void setAnimationId(int id) 
  {
    animationId = id;
    if (sprite != null) 
    {
      sprite.setAnimation(id);
    }
  }

  public void setDirection(int d) 
  {
    direction = d;
    if (action >= 0) 
    {
      setAction(action, nextAction, true);
    }
  }

  // {properties, stats} kept when the player leaves the map
  public byte[][] getSaveKeys() 
  {
    return new byte[][]{{2, 3, 7, 8, 9}, null};
  }
}
