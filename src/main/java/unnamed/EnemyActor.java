package unnamed;

// TODO
public class EnemyActor extends Actor
{
}
