// Stand-in for Nokia UI's DirectGraphics (com.nokia.mid.ui), which no registry serves: the type only.
package com.nokia.mid.ui;

public interface DirectGraphics
{
}
