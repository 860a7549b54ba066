package unnamed;

// TODO
public class NpcActor extends Actor
{
}
