package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: record 1 of the record store "EVIL_HUNTER2_GAME", as Player.saveState writes it, then the
 * quests' states (Achievements.questStates, a byte each).
 */
public class SaveStore
{
  public static byte[] savedData;

  public static boolean hasSave() 
  {
    try 
    {
      RecordStore store = RecordStore.openRecordStore("EVIL_HUNTER2_GAME", false);
      // Any record at all counts as a save; a store that does not exist makes openRecordStore
      // throw, and that reads as no save.
      boolean has = store.getNumRecords() > 0;
      store.closeRecordStore();
      return has;
    } catch (Exception e) 
    {
      return false;
    }
  }

  // the save into savedData, and the map it was written on into GameCanvas.currentMapId
  public static boolean load(String name, int record) 
  {
    try 
    {
      RecordStore store = RecordStore.openRecordStore(name, false);
      savedData = store.getRecord(record);
      store.closeRecordStore();
      // The map id is the record's first two bytes, high byte first. Only the low byte is masked,
      // so bytes 0x01, 0x02 give 1 * 256 + 2 = 258.
      GameCanvas.currentMapId = (savedData[0] << 8) | (savedData[1] & 0xff);
      byte[] quests = Achievements.questStates;
      // The quest states are the record's last questStates.length bytes, copied into the existing
      // array, so the array keeps its length.
      System.arraycopy(savedData, savedData.length - quests.length, quests, 0, quests.length);
      return true;
    } catch (Exception e) 
    {
      return false;
    }
  }

  // the player's state (Player.saveState) as the record
  public static void save(String name, int record) 
  {
    RecordStore store = null;
    try 
    {
      byte[] player = GameCanvas.player.saveState();
      // The record layout is the player's state followed by one byte per quest, which is how load
      // reads it back from the end.
      byte[] data = new byte[player.length + Achievements.questStates.length];
      System.arraycopy(player, 0, data, 0, player.length);
      System.arraycopy(Achievements.questStates, 0, data, player.length, Achievements.questStates.length);
      store = RecordStore.openRecordStore(name, true);
      // Record ids start at 1. An existing record is overwritten; otherwise a new one is added and
      // takes the store's next id.
      if (store.getNumRecords() >= record) 
      {
        store.setRecord(record, data, 0, data.length);
      }
      else 
      {
        store.addRecord(data, 0, data.length);
      }
    } catch (Exception e) 
    {
      e.printStackTrace();
    } finally 
    {
      try 
      {
        if (store != null) 
        {
          store.closeRecordStore();
        }
      } catch (Exception e) 
      {
      }
    }
  }
}
