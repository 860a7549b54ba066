package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The script engine. A map's scripts are section 3 of its record in /bin/map.bin (ResourceFile), read by
 * loadForMap; all numbers big-endian:
 * <pre>
 * short scriptCount; per script: short n, short[n] commands
 * short conditionCount; per condition: short n, short[n]: terms of 4 {kind, index, op, value}, all must hold;
 *   kind 0 a switch, 1 a variable, 2 a choice's answer (GameData.choiceResults), 3 a quest's state
 *   (Achievements.questStates); op 0 ==, 1 !=, 2 &lt;, 3 &gt;=
 * short textCount; per dialog text: UTF text, short n, short[n] signs (triples {position, type, argument}:
 *   0 a new line, 1 the speaker plays its action argument-1, 2 style argument of GameData.textStyles, 3 reset)
 * </pre>
 * A command is an opcode and its arguments; a jump's target is the place of a command in its script:
 * <pre>
 * 0 end                                        9 walk actor, blocking, n, n points {x, y}
 * 1 dialog text, actor, mode, align, frame     10 act actor, action, blocking
 *   (frame: the portrait's, -1 none)           11 map m, x, y, entry, go on (GameCanvas.startTransition)
 * 2 choice group (GameCanvas scene 18)         12 timer seconds (shown, counting down)
 * 3 if condition, target: to target unless     13 freeze the timer (1) or let it run (0)
 *   the condition holds                        14 menu screen (GameMenu, scene 20; 11: the merchant)
 * 4 goto target                                15 purchase page, i (ShopMenu.openPage(page, i, true))
 * 5 set kind, index, value (kinds 0, 1, 3)     16 ending text (scene 25)
 * 6 add variable, value
 * 7 camera x, y, speed (pixels&lt;&lt;8 a frame)
 * 8 scene actor: the cut-scene whose camera is that actor (GameData, scene 19)
 * </pre>
 * The global section ends (after GameData's choices) with the switches' types and the quests, read by
 * loadGlobals: short n, n bytes (type 2: cleared on every map load); short q, q x {UTF name, UTF text}.
 * An instance is an event: a script running and the place of its next command; it is blocking while it
 * waits for the actors it set walking or acting. After a map change with the go-on flag the event goes on
 * with the new map's texts and actors.
 */
public class Quest
{
  private static final byte[] SIZES = {1, 6, 2, 3, 2, 4, 3, 4, 2, 4, 4, 6, 2, 2, 2, 3, 2};
  // a script turn runs (update sets it; leaving scene 16 clears it)
  public static boolean active;
  public static short[][] scripts;
  public static short[][] conditions;
  public static String[] dialogTexts;
  public static short[][] dialogSigns;
  public static short[] switches;
  public static byte[] switchTypes;
  public static short[] variables;
  public static int actingCount;
  public static int walkingCount;
  public static Quest currentEvent;
  public boolean blocking;
  private short[] code;
  private int at;

  public static void init() 
  {
    switches = new short[64];
    switchTypes = new byte[64];
    variables = new short[64];
  }

  public static void loadGlobals(DataInputStream in) throws IOException 
  {
    in.readFully(switchTypes, 0, in.readShort());
    int n = in.readShort();
    Achievements.questStates = new byte[n];
    Achievements.questTexts = new String[n * 2];
    for (int i = 0; i < n * 2; i++) 
    {
      Achievements.questTexts[i] = in.readUTF();
    }
  }

  // a new game starts with no quest
  public static void loadForMap(int mapId) 
  {
    if (GameCanvas.gameMode == 0) 
    {
      Achievements.questStates = new byte[Achievements.questStates.length];
    }
    try 
    {
      DataInputStream in = ResourceFile.section(ResourceFile.MAP_FILE, mapId, 3);
      scripts = readTable(in);
      conditions = readTable(in);
      dialogTexts = new String[in.readShort()];
      dialogSigns = new short[dialogTexts.length][];
      for (int i = 0; i < dialogTexts.length; i++) 
      {
        dialogTexts[i] = in.readUTF();
        dialogSigns[i] = GameData.readShorts(in);
      }
      in.close();
    } catch (IOException e) 
    {
      e.printStackTrace();
    }
  }

  private static short[][] readTable(DataInputStream in) throws IOException 
  {
    short[][] table = new short[in.readShort()][];
    for (int i = 0; i < table.length; i++) 
    {
      table[i] = GameData.readShorts(in);
    }
    return table;
  }

  // runs script i of the map: its commands run in the script turn (scene 16)
  public static void start(int script) 
  {
    currentEvent = new Quest();
    currentEvent.code = scripts[script];
    GameCanvas.setScene(16);
  }

  // the script turn: the event's commands run until one hands over to another scene or it ends
  public static void update() 
  {
    Quest event = currentEvent;
    active = true;
    if (event == null) 
    {
      GameCanvas.setScene(4);
      return;
    }
    if (event.blocking) 
    {
      if (!walkingFinished() || !actingFinished()) 
      {
        moveActors();
        return;
      }
      event.blocking = false;
    }
    while (GameCanvas.scene == 16 && currentEvent == event && !event.blocking && !ShopMenu.active) 
    {
      event.step();
    }
  }

  // while a blocking event waits, the actors it set walking or acting move, and the others only animate
  private static void moveActors() 
  {
    for (int n = GameCanvas.activeHead; n >= 0; n = GameCanvas.nextActor[n]) 
    {
      Actor actor = GameCanvas.actorShells[n];
      if (actor.walking) 
      {
        actor.updateAnimation();
        actor.walk();
      }
      else if (actor.acting) 
      {
        actor.act();
      }
      else 
      {
        actor.updateAnimation();
      }
    }
  }

  private void step() 
  {
    short[] script = code;
    int op = script[at];
    int argument = at + 1;
    at += op == 9 ? 4 + 2 * script[at + 3] : SIZES[op];
    Actor actor;
    switch (op) 
    {
    case 0:
      currentEvent = null;
      GameCanvas.setScene(4);
      break;
    case 1:
      GameCanvas.dialogIndex = script[argument];
      GameCanvas.dialogActorId = script[argument + 1];
      GameCanvas.dialogMode = script[argument + 2];
      GameCanvas.dialogAlign = script[argument + 3];
      GameCanvas.dialogFrame = script[argument + 4];
      GameCanvas.setScene(15);
      break;
    case 2:
      GameCanvas.choiceGroup = (byte) script[argument];
      GameCanvas.setScene(18);
      break;
    case 3:
      if (!holds(conditions[script[argument]])) 
      {
        at = script[argument + 1];
      }
      break;
    case 4:
      at = script[argument];
      break;
    case 5:
      if (script[argument] == 0) 
      {
        switches[script[argument + 1]] = script[argument + 2];
      }
      else if (script[argument] == 1) 
      {
        variables[script[argument + 1]] = script[argument + 2];
      }
      else 
      {
        Achievements.questStates[script[argument + 1]] = (byte) script[argument + 2];
      }
      break;
    case 6:
      variables[script[argument]] += script[argument + 1];
      break;
    case 7:
      GameCanvas.targetX = script[argument] << 8;
      GameCanvas.targetY = script[argument + 1] << 8;
      GameCanvas.moveSpeed = script[argument + 2];
      GameCanvas.setScene(17);
      break;
    case 8:
      GameCanvas.cameraActor = script[argument];
      GameCanvas.sceneIndex = GameCanvas.findSceneIndex(script[argument]);
      GameCanvas.sceneActor = GameCanvas.getActiveActor(script[argument]);
      GameCanvas.sceneStep = -1;
      GameCanvas.setScene(19);
      break;
    case 9:
      actor = GameCanvas.getActiveActor(script[argument]);
      actor.route = script;
      actor.routeAt = argument + 3;
      actor.routeEnd = at;
      if (!actor.walking) 
      {
        walkingCount++;
      }
      actor.walking = true;
      blocking = script[argument + 1] != 0;
      break;
    case 10:
      actor = GameCanvas.getActiveActor(script[argument]);
      actor.setAction(script[argument + 1], -1, true);
      if (!actor.acting) 
      {
        actingCount++;
      }
      actor.acting = true;
      blocking = script[argument + 2] != 0;
      break;
    case 11:
      if (script[argument + 4] == 0) 
      {
        currentEvent = null;
      }
      GameCanvas.startTransition(script[argument], script[argument + 1], script[argument + 2], script[argument + 3], 
          script[argument + 4] != 0);
      break;
    case 12:
      GameCanvas.elapsedMillis = script[argument] * 1000;
      GameCanvas.timeVisible = true;
      GameCanvas.timeFrozen = false;
      break;
    case 13:
      GameCanvas.timeFrozen = script[argument] != 0;
      break;
    case 14:
      GameCanvas.setScene(20);
      GameMenu.setShopMode((byte) 0);
      GameMenu.menuIndex = 0;
      GameMenu.enterScreen(script[argument]);
      InputState.clear();
      break;
    case 15:
      ShopMenu.openPage(script[argument], script[argument + 1], true);
      break;
    default:
      Ending.text = dialogTexts[script[argument]];
      GameCanvas.setScene(25);
      break;
    }
  }

  private static boolean holds(short[] terms) 
  {
    for (int i = 0; i < terms.length; i += 4) 
    {
      int index = terms[i + 1];
      int v = terms[i] == 0 ? switches[index] : terms[i] == 1 ? variables[index] 
          : terms[i] == 2 ? GameData.choiceResults[index] : Achievements.questStates[index];
      int w = terms[i + 3];
      int op = terms[i + 2];
      if (!(op == 0 ? v == w : op == 1 ? v != w : op == 2 ? v < w : v >= w)) 
      {
        return false;
      }
    }
    return true;
  }

  public static boolean actingFinished() 
  {
    return actingCount == 0;
  }

  public static boolean walkingFinished() 
  {
    return walkingCount == 0;
  }

  // the actor of the map's table in play, or null
  public static Actor findActor(int id) 
  {
    if (id < 0 || GameCanvas.actorSlots[id] < 0) 
    {
      return null;
    }
    return GameCanvas.actorShells[GameCanvas.actorSlots[id]];
  }
}
