/*
 * Stores small named records in one device record store, the "YourCraft" store, so game data
 * survives restarts. Each record holds an 8-byte tag followed by a payload; validateRecName turns
 * every name into such a tag. Each public method opens the store into the shared rms field, works
 * through the protected helpers and closes the store in its finally block, and the public methods
 * are synchronized so that only one of them uses rms at a time. Payloads can be raw bytes, a
 * serialized list of News objects or a long kept as decimal text.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class YCFileService {

    /**
     * Shared handle to the open store; the protected helpers assume a public caller has just
     * opened it.
     */
    RecordStore rms = null;
    public void initialize() { }

    /**
     * Opens the store for the lookup, as the other public calls do, and reports false when the
     * store cannot be read.
     */
    public synchronized boolean doesRecordExist(String tag) {
        tag = validateRecName(tag);
        boolean found = false;

        try {
            rms = RecordStore.openRecordStore("YourCraft",true, RecordStore.AUTHMODE_ANY,true);

            found = getRecordID(tag) != -1;

        } catch (Exception e) {
            YCGameService.self.debug("doesRecordExist: " + e.getMessage());

        } finally {
            try {rms.closeRecordStore(); } catch (Exception again) {}
        }

        return found;
    }

    public synchronized void saveBytes(String recName, byte[] data) {
        recName = validateRecName(recName);

        try {
            rms = RecordStore.openRecordStore("YourCraft",true, RecordStore.AUTHMODE_ANY,true);

            setRecordData(recName, data);

        } catch (Exception e) {
            YCGameService.self.debug("saveBytes: " + e.getMessage());

        } finally {
            try {rms.closeRecordStore(); } catch (Exception again) {}
        }
    }

    /**
     * Returns only the payload after the 8-byte tag, or null when the record is missing or the
     * store fails.
     */
    public synchronized byte[] getBytes(String recName) {
        recName = validateRecName(recName);
        byte[] str = null;
        
        try {
            rms = RecordStore.openRecordStore("YourCraft",true, RecordStore.AUTHMODE_ANY,true);

            str = getRecordData(recName);

        } catch (Exception e) {
            YCGameService.self.debug("getBytes: " + e.getMessage());

        } finally {
            try {rms.closeRecordStore(); } catch (Exception again) {}
        }
        
        return str;
      }

    /**
     * Each News writes itself to one buffer in list order, and the whole buffer is stored as a
     * single payload, replacing any earlier one.
     */
    public synchronized void saveNews(String recName, Vector news) {
        YCGameService.self.debug("saveNews(" + recName + ")");
        recName = validateRecName(recName);

        try {
            rms = RecordStore.openRecordStore("YourCraft",true, RecordStore.AUTHMODE_ANY,true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            for (int i = 0; i < news.size(); i++) {
                ((News)news.elementAt(i)).save(os);
            }
            byte[] data = bos.toByteArray();

            setRecordData(recName, data);
        } catch (Exception e) {
            YCGameService.self.debug("saveNews: " + e.getMessage());

        } finally {
            try {rms.closeRecordStore(); } catch (Exception again) {}
        }
    }

    /**
     * Reads up to expect entries, each preceded by an int that is read and ignored; returns null
     * when no record exists.
     */
    public synchronized Vector getNews(String recName, int expect) {
        YCGameService.self.debug("getNews(" + recName + ")");
        recName = validateRecName(recName);
        
        Vector v = null;

        try {
            rms = RecordStore.openRecordStore("YourCraft",true, RecordStore.AUTHMODE_ANY,true);

            byte[] data = getRecordData(recName);
            if (data == null) {
                rms.closeRecordStore();
                return null;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream is = new DataInputStream(bis);
            v = new Vector();
            // A short or corrupt payload stops the loop early but keeps the entries already read,
            // so the result can hold fewer than expect items.
            try {
                for (int i = 0; i < expect; i++) {
                    is.readInt(); // unknown stuff
                    v.addElement(new News(is));
                }
            } catch (Exception e) {
                YCGameService.self.debug("getNews: " + e.getMessage());
            }
        } catch (Exception e) {
            YCGameService.self.debug("getNews: " + e.getMessage());
        } finally {
            try {rms.closeRecordStore(); } catch (Exception again) {}
        }
        return v;
    }

    /**
     * Stores the value as decimal text; for example, 42 becomes the payload bytes "42".
     */
    public synchronized void saveLong(String recName, long value) {
        YCGameService.self.debug("saveLong(" + recName + ", " + value + ")");
        recName = validateRecName(recName);

        try {
            rms = RecordStore.openRecordStore("YourCraft",true, RecordStore.AUTHMODE_ANY,true);

            setRecordData(recName, value);
        } catch (Exception e) {
            YCGameService.self.debug("saveLong: " + e.getMessage());

        } finally {
            try {rms.closeRecordStore(); } catch (Exception again) {}
        }
    }

    /**
     * Returns defaultValue when the record is missing or cannot be parsed.
     */
    public synchronized long getLong(String recName, long defaultValue) {
        YCGameService.self.debug("getLong(" + recName + ")");
        recName = validateRecName(recName);
        long ret = defaultValue;

        try {
            rms = RecordStore.openRecordStore("YourCraft",true, RecordStore.AUTHMODE_ANY,true);

            // the value is stored as its decimal text
            byte[] data = getRecordData(recName);
            if (data != null) {
                String dateString = new String(data);
                // If the text does not parse, the exception skips this assignment, so ret keeps
                // defaultValue.
                ret = Long.parseLong(dateString);
            }
            else {
                // Seeds the missing record with the default, so later reads find a stored value.
                saveLong(recName, defaultValue);
            }
            
        } catch (Exception e) {
            YCGameService.self.debug("getLong: " + e.getMessage());

        } finally {
            try {rms.closeRecordStore(); } catch (Exception again) {}
        }

        return ret;
    }

    /**
     * Looks up the tag and adds a new record only when none exists; returns -1 if the add fails.
     */
    protected int ensureRecordID(String tag) {
        int id = getRecordID(tag);
        if (id == -1) {
            // create a new record
            byte[] dat = tag.getBytes();
            try {
                // The new record holds just the 8 tag bytes, so getRecordID can find it before any
                // payload is written.
                id = rms.addRecord(dat, 0, 8);
                YCGameService.self.debug("record " + tag + " created");
            }
            catch (Exception e) {
                id = -1;
                YCGameService.self.debug("failed to create " + tag);
            }
        }

        return id;
    }

    /**
     * Record IDs are scanned from 1 up to getNextRecordID; deleted IDs are skipped.
     */
    protected int getRecordID(String tag) {
        // Buffer for reading records; it grows to the largest record seen, and only its first 8
        // bytes are compared with the tag.
        byte[] dat = new byte[8];
        try {
            // Returns the first matching id; -1 means no match or a store error.
            for (int id = 1; id < rms.getNextRecordID(); ++id) {
                try {
                int size = rms.getRecordSize(id);
                if (size > dat.length)
                    dat = new byte[size];

                rms.getRecord(id, dat, 0);
                String _tag = new String(dat, 0, 8);

                if (tag.equals(_tag))
                    return id;
                } catch (RecordStoreException e) {} // a deleted record: go on with the next id
            }
        } catch (Exception e) {
            YCGameService.self.debug("getRecID(" + tag + "): " + e.getMessage());
        }
        YCGameService.self.debug("getRecID(" + tag + "): no record");

        return -1;
    }

    /**
     * Any failure returns null, including a lookup that found no record, since the record size
     * call then fails on id -1.
     */
    protected byte[] getRecordData(String tag) {
        try {
            int id = getRecordID(tag);

            int size = rms.getRecordSize(id);
            byte[] dat = new byte[size];

            rms.getRecord(id, dat, 0);
            // Strips the 8-byte tag; for example, a 10-byte record "score___42" yields the 2-byte
            // payload "42".
            byte[] out = new byte[size - 8];
            for (int i = 0; i < size - 8; ++i)
                out[i] = dat[i + 8];

            return out;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the record as the 8 tag bytes followed by the payload, creating the record first if
     * needed.
     */
    protected void setRecordData(String tag, byte[] data) {
        int id = -1;
        try {
            id = ensureRecordID(tag);
            byte[] dat1 = tag.getBytes();
            byte[] dat2 = new byte[dat1.length + data.length];

            int i;
            for (i = 0; i < 8; ++i)
                dat2[i] = dat1[i];

            for (i = 0; i < data.length; ++i)
                dat2[i + 8] = data[i];

            // Space already used by the old record counts as free, because setRecord replaces it.
            if (rms.getSizeAvailable() + rms.getRecordSize(id) < dat2.length)
                throw new Exception("file is too big (" + dat2.length + " vs max = " + rms.getSizeAvailable() + ")");

            rms.setRecord(id, dat2, 0, dat2.length);
        } catch (Exception e) {
            YCGameService.self.debug("setRec(" + tag + "): " + e.getMessage());
            // On any failure the record is deleted, so a half-written record is not left behind; a
            // failed delete is ignored.
            try {
                rms.deleteRecord(id);
            }
            catch (Exception ee) {
                // can't delete record
            }
        }
    }

    protected void setRecordData(String tag, long value) {
        String s = String.valueOf(value);
        setRecordData(tag, s.getBytes());
    }

    protected void setRecordData(String tag, String value) {
        setRecordData(tag, value.getBytes());
    }

    /**
     * Pads a short name with '_' or cuts a long one to 8 characters; for example, "score" becomes
     * "score___" and "settings1" becomes "settings".
     */
    public String validateRecName(String tag) {
        // check id syntax
        if (tag.length() != 8) {
             YCGameService.self.debug("validateRec(" + tag + "): ill-formed tag");
        }

        if (tag.length() < 8) {
             while (tag.length() < 8) {
                 tag += "_";
             }
        }
        else {
             tag = tag.substring(0, 8);
        }

        return tag;
    }
}
