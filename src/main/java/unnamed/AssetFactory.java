/*
 * create makes a new, stateless Assets on every call.
 */
package unnamed;

public class AssetFactory
{
  public static Assets create() 
  {
    return new Assets();
  }
}
