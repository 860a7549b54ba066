/*
 * getImage builds the resource path from the name and makes a new Image on each call, with nothing
 * cached.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** The game's images: /img/&lt;name&gt;.png among the resources. */
public class Assets
{
  public Image getImage(String name) 
  {
    try 
    {
      return Image.createImage(new StringBuffer().append("/img/").append(name).append(".png").toString());
    } catch (IOException e) 
    {
      // A missing or unreadable image is logged and gives null, so callers must check it.
      Debugger.log(new StringBuffer().append("no image ").append(name).toString());
      return null;
    }
  }
}
