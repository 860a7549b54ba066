// Stand-in for Nokia UI's DirectUtils (com.nokia.mid.ui), which no registry serves: only getDirectGraphics,
// which the game calls once a frame and never draws through.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(Graphics g) 
  {
    return new DirectGraphics() 
    {
    };
  }
}
