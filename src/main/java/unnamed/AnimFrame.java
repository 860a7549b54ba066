package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One type for three things, as its callers use it: an image of /bin/animation.bin (an entry of
 * GameData.animationResources: name and image), an animation set (an entry of GameData.animations: its
 * sequences of frames), and a playing sprite (new AnimFrame(set, x, y, frame): a sequence of a set, its
 * frame and position). A frame is {image, x, y, w, h, dx, dy}: a region of an image drawn with its top-left
 * at the sprite's position plus (dx, dy). A sequence's mode: 0 loops, 1 plays once (then hasFlag(4)), 2
 * holds its frame.
 */
public class AnimFrame
{
  public int mode;
  String name;
  Image image;
  short[][][] sequences;
  byte[] modes;
  byte[] delays;
  private AnimFrame set;
  private int animation;
  private int frame;
  private int timer;
  private int delay;
  private int x;
  private int y;
  private int transform;
  private int flags;

  public AnimFrame() 
  {
  }

  public AnimFrame(AnimFrame animation, int x, int y, int frame) 
  {
    set = animation;
    setAnimation(0);
    this.frame = frame;
    setPosition(x, y);
  }

  public void release() 
  {
    image = null;
    sequences = null;
    set = null;
  }

  // a negative transform mirrors the sprite
  public void setTransform(int transform) 
  {
    this.transform = transform < 0 ? Sprite.TRANS_MIRROR : transform;
  }

  public void advance() 
  {
    if (set == null || set.sequences == null || mode == 2 || ++timer < delay) 
    {
      return;
    }
    timer = 0;
    if (frame + 1 < set.sequences[animation].length) 
    {
      frame++;
    }
    else if (mode == 0) 
    {
      frame = 0;
    }
    else 
    {
      flags |= 4;
    }
  }

  public void render(Graphics g, Object clip) 
  {
    if (set == null || set.sequences == null || frame >= set.sequences[animation].length) 
    {
      return;
    }
    short[] f = set.sequences[animation][frame];
    Image img = GameData.animationResources[f[0]].image;
    if (img == null) 
    {
      return;
    }
    int dx = transform == Sprite.TRANS_MIRROR ? -f[5] - f[3] : f[5];
    g.drawRegion(img, f[1], f[2], f[3], f[4], transform, x + dx, y + f[6], 20);
  }

  public boolean hasFlag(int flag) 
  {
    return (flags & flag) != 0;
  }

  public void draw(Graphics g) 
  {
    render(g, null);
  }

  public void setX(int x) 
  {
    this.x = x;
  }

  public void setY(int y) 
  {
    this.y = y;
  }

  public void setFrame(int frame) 
  {
    this.frame = frame;
    timer = 0;
    flags &= ~4;
  }

  // plays a sequence of the set from its first frame
  public void setAnimation(int animation) 
  {
    this.animation = animation;
    if (set != null && set.sequences != null) 
    {
      mode = set.modes[animation];
      delay = set.delays[animation];
    }
    setFrame(0);
  }

  public void setDelay(int delay) 
  {
    this.delay = delay;
  }

  public void setPosition(int x, int y) 
  {
    this.x = x;
    this.y = y;
  }
}
