/*
 * Holds two option labels and two soft-key labels as constant strings.
 */
package unnamed;

public class SoundMenuText
{
  public static final String[] options = {"\u97f3\u4e50\u5f00", "\u97f3\u4e50\u5173"};
  public static final String[] softKeys = {"\u662f", "\u5426"};
}
