package mivevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved high scores, kept in a record store and read back at start. A level with a high score
 * above 0 is completed; unlockedCount counts the completed levels from level 1 on, so completing
 * level N unlocks level N + 1. It is the index of the highest unlocked level, so it stops at the
 * last level's index.
 */
public final class Records {
  private static final String STORE = "scores";
  int[] highScores = new int[30];
  int unlockedCount;

  Records() {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      try {
        if (store.getNumRecords() > 0) {
          DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
          for (int i = 0; i < highScores.length; i++) highScores[i] = in.readInt();
        }
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    countUnlocked();
  }

  private void countUnlocked() {
    unlockedCount = 0;
    while (unlockedCount < highScores.length - 1 && highScores[unlockedCount] > 0) unlockedCount++;
  }

  /** Writes the high scores; with recount, unlockedCount is first counted again from them. */
  final void save(boolean recount) {
    if (recount) countUnlocked();
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < highScores.length; i++) out.writeInt(highScores[i]);
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      try {
        if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
        else store.addRecord(data, 0, data.length);
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
