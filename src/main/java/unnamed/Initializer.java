package unnamed;

// TODO(issue 6): loads the menu screens' layouts
public class Initializer
{
  public Initializer() 
  {
  }
}
