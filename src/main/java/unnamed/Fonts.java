/*
 * Fonts, soft-key labels, text colours and line spacings for the drawing code, all made once when
 * the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class Fonts
{
  public static final Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int lineHeight = normalFont.getHeight();
  public static final String[] softKeyLabels = {"\u786e\u5b9a", "\u8fd4\u56de"};
  // text colours by index; index 0 is drawn white
  public static final int[] colors = {16777215, 16711680, 65280, 16776960, 65535};
  /**
   * Spacing by a style's font index: 0 a fixed 20, 1 the medium font's height plus 2, and 2 the
   * large font's height plus 2.
   */
  public static final int[] lineSpacings = {20, lineHeight + 2, largeFont.getHeight() + 2};
}
