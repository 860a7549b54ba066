package unnamed;

import javax.microedition.rms.RecordStore;

/** The saved game: record 1 of the record store "EVIL_HUNTER2_GAME". */
public class SaveStore
{
  public static byte[] savedData;

  public static boolean hasSave() 
  {
    try 
    {
      RecordStore store = RecordStore.openRecordStore("EVIL_HUNTER2_GAME", false);
      boolean has = store.getNumRecords() > 0;
      store.closeRecordStore();
      return has;
    } catch (Exception e) 
    {
      return false;
    }
  }

  // TODO(issue 3): reads the save into savedData and the map it was written on
  public static boolean load(String name, int record) 
  {
    return false;
  }

  // TODO(issue 3)
  public static void save(String name, int record) 
  {
  }
}
