package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the menu screens' layouts into MenuItemView, once, from /bin/menu.bin: int c and c colours (int RGB);
 * int i and i image names (UTF, under /img); int t and t texts (UTF); byte s screens, each: short n and n
 * elements of 12 shorts (MenuItemView's element).
 */
public class Initializer
{
  public Initializer() 
  {
    try 
    {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bin/menu.bin"));
      MenuItemView.colors = new int[in.readInt()];
      for (int i = 0; i < MenuItemView.colors.length; i++) 
      {
        MenuItemView.colors[i] = in.readInt();
      }
      MenuItemView.images = new Image[in.readInt()];
      for (int i = 0; i < MenuItemView.images.length; i++) 
      {
        MenuItemView.images[i] = ImageUtil.loadImage(in.readUTF());
      }
      MenuItemView.texts = new String[in.readInt()];
      for (int i = 0; i < MenuItemView.texts.length; i++) 
      {
        MenuItemView.texts[i] = in.readUTF();
      }
      MenuItemView.layouts = new short[in.readByte()][][];
      for (int s = 0; s < MenuItemView.layouts.length; s++) 
      {
        MenuItemView.layouts[s] = new short[in.readShort()][12];
        for (int e = 0; e < MenuItemView.layouts[s].length; e++) 
        {
          for (int k = 0; k < 12; k++) 
          {
            MenuItemView.layouts[s][e][k] = in.readShort();
          }
        }
      }
      in.close();
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
  }
}
