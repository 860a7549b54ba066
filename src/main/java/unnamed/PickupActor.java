package unnamed;

// TODO
public class PickupActor extends Actor
{
}
