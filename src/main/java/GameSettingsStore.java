/*
 * Holds three int settings and a saved time, read from and written to a single record in a record
 * store. The constructor runs reload, which opens the store and closes it again. The protected
 * onLoad and onCreate either read the fields from record 1 or write defaults into a new record.
 * setState overwrites level, difficulty and sound, then rewrites the whole record through
 * saveState and keeps whatever savedTime was already held. Store errors are passed to
 * UiUtils.showError and not rethrown, except where noted below.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Keeps level, difficulty, sound flag and a time stamp in record 1 as three ints followed by a long,
 * 20 bytes in all. onLoad, onCreate and saveState must agree on that order.
 */
public final class GameSettingsStore extends RecordStoreBase
{
  /**
   * These fields hold whatever onLoad or onCreate last set; until then they are Java defaults of
   * 0.
   */
  private int level;
  private int difficulty;
  private int soundFlag;
  private long savedTime;

  public GameSettingsStore (String recordStoreName)
  {
    super(recordStoreName);
    reload();
  }

  /**
   * The store is closed only if a handle was obtained. Any exception, including one from
   * openStore, is reported and swallowed, so construction never fails on a store error.
   */
  public final void reload()
  {
    try
    {
      openStore();

      if (getRecordStore() != null)
      {
        closeStore();
      }
    }
    catch (Exception e)
    {
      UiUtils.showError(null, "Could not open record store. ", e);
    }
  }

  public final int getLevel()
  {
    return level;
  }

  /**
   * Only the value 1 counts as on, so 0, 2 or any other stored value reads as off.
   */
  public final boolean isSoundOn()
  {
    if (soundFlag == 1)
    {
      return true;
    }

    return false;
  }

  public final int getDifficulty()
  {
    return difficulty;
  }

  public final int getSoundFlag()
  {
    return soundFlag;
  }

  public final long getSavedTime()
  {
    return savedTime;
  }

  /**
   * Unlike reload, openStore is outside any try block here, so an exception it throws reaches the
   * caller. savedTime is written back unchanged.
   */
  public final void setState (int curlevel, int curDifficulty, int curSoundFlag)
  {
    openStore();
    level = curlevel;
    difficulty = curDifficulty;
    soundFlag = curSoundFlag;
    saveState();

    if (getRecordStore() != null)
    {
      closeStore();
    }
  }

  protected final void onLoad()
  {
    try
    {
      // If record 1 is missing or the store is not open, the exception is reported and the fields
      // keep their previous values.
      byte[] recordData = getRecordStore().getRecord(1);

      DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));

      // The reads must follow the write order in onCreate and saveState exactly, or the values
      // come back shifted into the wrong fields.
      level = inputStream.readInt();
      difficulty = inputStream.readInt();
      soundFlag = inputStream.readInt();
      savedTime = inputStream.readLong();
    }
    catch (Exception e)
    {
      UiUtils.showError(null, "The data could not be loaded from the record store. ", e);
    }
  }

  /**
   * Defaults for a new store are level 0, difficulty 1 and sound on. The first record added to an
   * empty record store gets id 1, which saveState and onLoad rely on.
   */
  protected final void onCreate()
  {
    level = 0;
    difficulty = 1;
    soundFlag = 1;
    savedTime = System.currentTimeMillis();

    try
    {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

      dataOutputStream.writeInt(level);
      dataOutputStream.writeInt(difficulty);
      dataOutputStream.writeInt(soundFlag);
      dataOutputStream.writeLong(savedTime);

      dataOutputStream.flush();
      dataOutputStream.close();
      byte[] recordData = byteArrayOutputStream.toByteArray();
      getRecordStore().addRecord(recordData , 0 , recordData.length);
    }
    catch (Exception e)
    {
      UiUtils.showError(null, "Unable to update the record store. ", e);
    }
  }

  private void saveState()
  {
    try
    {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      dataOutputStream.writeInt(level);
      dataOutputStream.writeInt(difficulty);
      dataOutputStream.writeInt(soundFlag);
      dataOutputStream.writeLong(savedTime);

      dataOutputStream.flush();
      dataOutputStream.close();
      byte[] recordData = byteArrayOutputStream.toByteArray();
      // setRecord replaces record 1 in place, so the record must already exist from onCreate.
      getRecordStore().setRecord(1, recordData, 0, recordData.length);
    }
    catch (Exception e)
    {
      UiUtils.showError(null, "Unable to update the record store. ", e);
    }
  }
}
