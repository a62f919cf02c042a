/*
 * Keeps record stores in the app's private files. The file named after the store plus EXT holds
 * one int, the record count, and record n lives in name_n plus EXT. One shared instance per name
 * sits in htRSOpened with an open count; each open increments it and each close decrements it. At
 * zero the instance and its listeners are dropped, so the next open reloads the count from file.
 * Record IDs start at 1 and equal the count when added. Deleting removes only the record's file,
 * so IDs are not reused.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RecordStore {

  public static final int   AUTHMODE_PRIVATE  = 0;
  public static final int   AUTHMODE_ANY      = 1;

  private static final int  EVENT_RECORD_ADDED    = 0;
  private static final int  EVENT_RECORD_CHANGED  = 1;
  private static final int  EVENT_RECORD_DELETED  = 2;

  private int               iRecordsCounter = 0;
  private int               iOpenedCounter = 0;
  private String            strRecordStoreName = null;
  private final Vector      vRecordListeners = new Vector();
  /**
   * Besides mapping names to open instances, this table's monitor is the lock that every file
   * operation below takes.
   */
  private static final Hashtable htRSOpened = new Hashtable(); // name -> opened RecordStore

  private static String EXT = ".datrms";
  private static String DEBUG_TAG = "RS";

  /** RMS API **/
  public static void deleteRecordStore(final String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException {

    synchronized (htRSOpened) {
      if (htRSOpened.get(recordStoreName) != null) {
      }

      // this must throw RecordStoreNotFoundException if rs not exist
      RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);

      // Each deletion fires recordDeleted and rewrites the info file with an unchanged count. The
      // nested open and these calls re-enter the htRSOpened monitor, which Java allows.
      for (int i = 1; i <= rs.getNumRecords(); i ++) {
        rs.deleteRecord(i);
      }

      // Forcing the count to 1 makes the single close below drop the instance from htRSOpened,
      // even if other callers still hold it open.
      rs.iOpenedCounter = 1;
      rs.closeRecordStore();

      AppCtrl.context.deleteFile(recordStoreName + EXT);
    }
	}

  public static RecordStore openRecordStore(final String recordStoreName, final boolean createIfNecessary) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
    return openRecordStore(recordStoreName, createIfNecessary, AUTHMODE_PRIVATE, true);
  }

  public static RecordStore openRecordStore (final String recordStoreName, final boolean createIfNecessary,
    final int authmode, final boolean writable) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {

    // Names must be 1 to 32 characters and authmode one of the two constants; anything else throws
    // IllegalArgumentException.
    if (recordStoreName == null || recordStoreName.length() < 1 || recordStoreName.length() > 32
      || (authmode != AUTHMODE_PRIVATE && authmode != AUTHMODE_ANY) ) {

      throw new IllegalArgumentException();
    }

    synchronized (htRSOpened) {
      RecordStore rs = (RecordStore)htRSOpened.get(recordStoreName);

      // createIfNecessary matters only on the first open; later opens of a name already in the
      // table reuse its instance and just raise the count.
      if (rs == null) {
        rs = new RecordStore(recordStoreName, createIfNecessary);
        rs.iOpenedCounter = 1;
        htRSOpened.put(recordStoreName, rs);
      } else {
        rs.iOpenedCounter ++;
      }

      return rs;
    }
  }

  public static RecordStore openRecordStore(final String recordStoreName, final String vendorName, final String suiteName)
    throws RecordStoreException, RecordStoreNotFoundException {
    // vendor and suite names are ignored
    return openRecordStore(recordStoreName, false);
  }

	public void setMode(int authmode, boolean writable) throws RecordStoreException {
		if (authmode != AUTHMODE_PRIVATE && authmode != AUTHMODE_ANY)	{
			throw new IllegalArgumentException();
		}
	}

	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
    synchronized (htRSOpened) {
      // Closing more times than opened throws. At zero the instance leaves the table and its
      // listeners are dropped, so a reopen builds a new instance.
      if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();

      iOpenedCounter --;

      if (iOpenedCounter <= 0) {
        htRSOpened.remove(strRecordStoreName);
        vRecordListeners.removeAllElements();
      }
    }
  }

	public String getName() throws RecordStoreNotOpenException {
    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();
		return strRecordStoreName;
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();
		return iRecordsCounter;
	}

	public int getSize() throws RecordStoreNotOpenException {

    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();

    // Adds each record file's length to a base of 2, and a record that fails counts as 0. Example:
    // records of 10 and 5 bytes give 2 + 10 + 5 = 17.
    int size = 2;
    for (int i = 1; i <= iRecordsCounter; i ++) {
      try {
        size += getRecordSize(i);
      } catch (Exception exc) {}
    }

    return size;
  }

	public int getSizeAvailable() throws RecordStoreNotOpenException {
    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();

    // A fixed 10 MiB is reported, whatever space the device actually has.
    return 10 * 1024 * 1024;
  }

	public void addRecordListener(final RecordListener listener) {
    synchronized (vRecordListeners) {
      vRecordListeners.add(listener);
    }
  }

	public void removeRecordListener(final RecordListener listener) {
    synchronized (vRecordListeners) {
      vRecordListeners.remove(listener);
    }
  }

	public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();
    return iRecordsCounter + 1;
	}

	public int addRecord(final byte[] data, final int offset, final int numBytes) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
        if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();

        synchronized (htRSOpened)	{
          try {
            // Copies numBytes from offset first, so a bad range fails before any file is written;
            // any exception in this block surfaces as RecordStoreException.
            byte[] array = new byte[numBytes];
            System.arraycopy(data, offset, array, 0, numBytes);
            FileOutputStream fileOut = AppCtrl.context.openFileOutput(strRecordStoreName + "_" + (iRecordsCounter + 1) + EXT, Context.MODE_PRIVATE);
            fileOut.write(array);
            fileOut.flush();
            fileOut.close();
            // The count rises only after the record file is written, and the info file is
            // rewritten to match. Example: with 3 records the data goes to name_4 and 4 is
            // returned.
            iRecordsCounter ++;

            saveRSInfo();

            notifyRecordListeners(EVENT_RECORD_ADDED, iRecordsCounter);
          } catch (Exception exc) {
            throw new RecordStoreException("aR " + exc.getMessage());
          }
        }

        return iRecordsCounter;
	}

	public void deleteRecord (final int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();
        // IDs are checked only against the count, so an already deleted ID passes, and deleting it
        // again just finds no file.
        if (recordId < 1 || recordId > iRecordsCounter) throw new InvalidRecordIDException();

        synchronized (htRSOpened) {
          // Only the record's file is removed; the count stays, so the info file is rewritten with
          // the same value.
          AppCtrl.context.deleteFile(strRecordStoreName + "_" + recordId + EXT);

          saveRSInfo();

          notifyRecordListeners(EVENT_RECORD_DELETED, recordId);
        }
	}

  public int getRecordSize (final int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();
    if (recordId < 1 || recordId > iRecordsCounter) throw new InvalidRecordIDException();

    int size = 0;
    synchronized (htRSOpened) {
      try {
        // File.length() gives 0 for a missing file, so a deleted record reports size 0 instead of
        // an error.
        size = (int)(AppCtrl.context.getFileStreamPath(strRecordStoreName + "_" + recordId + EXT).length());
      } catch (Exception exc) {
      }
    }

    return size;
  }

	public int getRecord(final int recordId, final byte[] buffer, final int offset) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {

    int ret = 0;

		final byte[] data = getRecord(recordId);

    if (data != null && data.length != 0) {
      // Example: a 10-byte record with a 16-byte buffer at offset 8 leaves 8 bytes of room, so
      // this throws ArrayIndexOutOfBoundsException.
      if (buffer.length - offset < data.length) throw new ArrayIndexOutOfBoundsException();

      System.arraycopy(data, 0, buffer, offset, data.length);
      ret = data.length;
    }

		return ret;
	}

	public byte[] getRecord(final int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();
    if (recordId < 1 || recordId > iRecordsCounter) throw new InvalidRecordIDException();

    synchronized (htRSOpened) {
      try {
        // A missing file, such as a deleted record, raises FileNotFoundException and becomes a
        // RecordStoreException tagged FNF.
        FileInputStream fileIn = AppCtrl.context.openFileInput(strRecordStoreName + "_" + (recordId) + EXT);
        int n = (int)(AppCtrl.context.getFileStreamPath(strRecordStoreName + "_" + (recordId) + EXT).length());
        // An empty record file is reported as an error, so a zero-length record cannot be read
        // back.
        if(n == 0) throw new Exception();
        DataInputStream in = new DataInputStream(fileIn);
        byte[] ret = new byte[n];
        in.readFully(ret);
        in.close();

        return ret;
      } catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
        throw new RecordStoreException("gR FNF " + fnfe.getMessage());
      } catch (Exception exc) {
        throw new RecordStoreException("gR " + exc.getMessage());
      }
    }
	}

	public void setRecord(final int recordId, final byte[] newData, final int offset, final int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
    if (iOpenedCounter <= 0) throw new RecordStoreNotOpenException();
    if (recordId < 1 || recordId > iRecordsCounter) throw new InvalidRecordIDException();

    synchronized (htRSOpened) {
      try {
        // MODE_PRIVATE replaces the file, so the record becomes exactly numBytes from offset. A
        // deleted ID within range is recreated, and the count does not change.
        FileOutputStream fileOut = AppCtrl.context.openFileOutput(strRecordStoreName + "_" + recordId + EXT, Context.MODE_PRIVATE);
        fileOut.write(newData, offset, numBytes);
        fileOut.flush();
        fileOut.close();
        saveRSInfo();

        notifyRecordListeners(EVENT_RECORD_CHANGED, recordId);

      } catch (Exception exc) {
          throw new RecordStoreException("sR " + exc.getMessage());
      }
    }
	}


  /** Private **/

  private RecordStore (final String recordStoreName, final boolean createIfNecessary) throws RecordStoreException, RecordStoreNotFoundException {
    // Loads the count from the info file. A missing file throws RecordStoreNotFoundException
    // unless createIfNecessary is set, in which case an info file with count 0 is written.
    strRecordStoreName = recordStoreName;
    iRecordsCounter = 0;
    try {
      loadRSInfo();
    } catch(java.io.FileNotFoundException fnf) {
        if(!createIfNecessary) throw new RecordStoreNotFoundException();

        // create new rms
        saveRSInfo();
    } catch (Exception exc) {   // Other errors
      System.out.println("!!! TUT !!! strRecordStoreName = " + strRecordStoreName + "  iRecordsCounter = " + iRecordsCounter + " createIfNecessary =  " + createIfNecessary);

      // With createIfNecessary, an unreadable info file is overwritten with the count left at 0;
      // without it, the error is wrapped and thrown.
      if(!createIfNecessary) throw new RecordStoreException("constr " + exc);

      saveRSInfo();
    }
  }

  private void saveRSInfo() throws RecordStoreException {
    try {
        FileOutputStream fileOut = AppCtrl.context.openFileOutput(strRecordStoreName + EXT, Context.MODE_PRIVATE);
        DataOutputStream out = new DataOutputStream(fileOut);
        out.writeInt(iRecordsCounter);
        out.flush();
        out.close();
    } catch(IOException exc) {
      Log.e(DEBUG_TAG, "sRSI '" + strRecordStoreName + "' w error!");

      throw new RecordStoreException("" + exc.getMessage());
    }
  }

  private void loadRSInfo() throws RecordStoreException, java.io.FileNotFoundException {
    try {
        FileInputStream fileIn = AppCtrl.context.openFileInput(strRecordStoreName + EXT);
        DataInputStream in = new DataInputStream(fileIn);
        iRecordsCounter = in.readInt();
        in.close();
    } catch(java.io.FileNotFoundException fnfexc) {
      throw fnfexc;
    } catch(IOException exc) {
      throw new RecordStoreException("" + exc.getMessage());
    }
  }

  private void notifyRecordListeners(final int event, final int recID) {
    synchronized (vRecordListeners) {
      // Listeners are called in registration order on the thread that changed the store; null
      // entries and unknown event codes are skipped.
      for (int i = 0; i < vRecordListeners.size(); i ++) {
        RecordListener rl = (RecordListener)vRecordListeners.elementAt(i);
        if (rl != null) {
          switch (event) {
            case EVENT_RECORD_ADDED:    rl.recordAdded(this, recID);    break;
            case EVENT_RECORD_CHANGED:  rl.recordChanged(this, recID);  break;
            case EVENT_RECORD_DELETED:  rl.recordDeleted(this, recID);  break;
          }
        }
      }
    }
  }

}
