/*
 * Keeps per-channel share counters and a device id, stores them as one record in a record store,
 * and builds a URL query fragment that reports them. init must run first: it sets the ready flag,
 * then either creates the id and record on first run or loads the saved ones. incSocialStatistic
 * only raises in-memory counters, which reach storage through deinit or succesfulSubmit.
 * getStatisticData turns the nonzero counters into an encoded query string, and succesfulSubmit
 * zeroes the counters and saves them.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Statistic {

        public static final int ST_SMS = 0;
        public static final int ST_VKONTAKTE = 1;
        public static final int ST_FACEBOOK = 2;
        public static final int ST_TWITTER = 3;
        public static final int ST_MAIL = 4;
        public static final int ST_BUZZ = 5;
        /**
         * Number of ids above and the size of ST_DATA, so valid ids run from 0 to ST_LAST_ID - 1.
         */
        public static final int ST_LAST_ID = 6;

        /**
         * The record holds the id followed by one long per counter, 8 + 6 * 8 = 56 bytes, kept as
         * record 1.
         */
        private static final int ST_RMS_ID = 1;
        private static final String ST_RMS_NAME = "st_data";

        /**
         * Indexed by the ST_ ids; values change only in memory until writeData runs.
         */
        private static long ST_DATA[] = new long[ST_LAST_ID];
        private static boolean stInit = false;
        /**
         * Stays -1 until init takes one from the clock or loads the stored one.
         */
        private static long stUniqId = -1;

        public final static void init() {

                stInit = true;
                try {
                        RecordStore r = RecordStore.openRecordStore(ST_RMS_NAME, true);
                        // An empty store means first run: the id becomes the current time in
                        // milliseconds and is saved with all-zero counters, and readData is
                        // skipped.
                        if (r.getNumRecords() == 0) {
                                r.closeRecordStore();
                                stUniqId = System.currentTimeMillis();
                                writeData();
                                return;
                        }
                } catch (Exception e) {
                        stInit = false;
                        e.printStackTrace();
                }

                // Reached when a record exists and also after an exception above; readData clears
                // the flag again if loading fails.
                readData();
        }

        public final static void deinit() {
                writeData();
                stInit = false;
        }

        /**
         * Zeroes every counter and persists the result, keeping the device id.
         */
        public final static void succesfulSubmit() {
                for (int i = 0; i < ST_DATA.length; i++) {
                        ST_DATA[i] = 0;
                }
                writeData();
        }

        public final static long getUniqId() {
                return stUniqId;
        }

        /**
         * Returns null before init or when every counter is zero; for game 7 with counter 1 at 2
         * and counter 3 at 1 it returns "&game_id=7&uid=" + id + "&st_v=1&st_val=1%7C2%3B3%7C1".
         */
        public final static String getStatisticData(int gameId) {
                if (!stInit) {
                        return null;
                }

                String ret = "";

                ret += "&game_id=" + gameId + "&uid=" + stUniqId + "&st_v=1&st_val=";

                String data = "";

                // Only positive counters are listed, each as index|count followed by ';'.
                for (int i = 0; i < ST_DATA.length; i++) {
                        if (ST_DATA[i] > 0) {
                                data += i + "|" + ST_DATA[i] + ";";
                        }
                }

                if (data.length() > 0) {
                        // Drops the trailing ';' left by the loop.
                        data = data.substring(0, data.length() - 1);
                }

                if (data.length() <= 0) {
                        return null;
                }

                ret += urlEncode(data);

                return ret;
        }

        public final static void incSocialStatistic(int statisticId) {
                // Out-of-range ids and calls made before init are ignored, and the new value is
                // not saved here.
                if (isInit() && statisticId >= 0 && statisticId < ST_LAST_ID) {
                        ST_DATA[statisticId]++;
                }
        }

        public final static boolean isInit() {
                return stInit;
        }

        private final static void readData() {
                try {
                        RecordStore r = RecordStore.openRecordStore(ST_RMS_NAME, true);
                        if (r.getNumRecords() == 0) {
                                return;
                        }
                        // Reads the fields in the same order writeData writes them, so the two
                        // methods must change together.
                        byte[] data = r.getRecord(ST_RMS_ID);

                        ByteArrayInputStream bai = new ByteArrayInputStream(data);

                        DataInputStream dis = new DataInputStream(bai);

                        stUniqId = dis.readLong();
                        for (int i = 0; i < ST_DATA.length; i++) {
                                ST_DATA[i] = dis.readLong();
                        }

                        dis.close();

                        r.closeRecordStore();
                } catch (Exception e) {
                        stInit = false;
                        e.printStackTrace();
                }
        }

        private final static void writeData() {
                try {
                        RecordStore r = RecordStore.openRecordStore(ST_RMS_NAME, true);

                        ByteArrayOutputStream bas = new ByteArrayOutputStream();

                        DataOutputStream das = new DataOutputStream(bas);
                        das.writeLong(stUniqId);
                        for (int i = 0; i < ST_DATA.length; i++) {
                                das.writeLong(ST_DATA[i]);
                        }
                        das.close();

                        byte[] data = bas.toByteArray();

                        // Overwrites record 1 when a record exists, otherwise adds the first
                        // record, which a new record store numbers 1.
                        if (r.getNumRecords() != 0) {
                                r.setRecord(ST_RMS_ID, data, 0, data.length);
                        } else {
                                r.addRecord(data, 0, data.length);
                        }

                        r.closeRecordStore();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Uppercase hex digits used by appendHex.
         */
        private static char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        /**
         * Percent-encodes the UTF-8 bytes of s: letters, digits and . - * _ ! stay as they are, a
         * space becomes '+', and every other byte becomes %XX.
         */
        private static String urlEncode(String s) {
                StringBuffer buffer = new StringBuffer();

                byte[] data = getUTFBytes(s);
                for (int pos = 0; pos < data.length;) {
                        // Get the first byte an use it to find out the number of
                        // bytes in the sequence.
                        int c = (int) data[pos++];

                        // 0..9; A..Z; a..z; '.', '-', '*', '_', '!' copied as is.
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '.') || (c == '-') || (c == '*') || (c == '_') || (c == '!')) {
                                buffer.append((char) c);
                        } else // ' ' (32) -> '+'
                        if ((c == 32)) {
                                buffer.append('+');
                        } else // Encode other 1-byte characters as %XX
                        {
                                if (c < 0x80) {
                                        appendHex(c, buffer);
                                } // Encode other multi-byte characters as a series of %XX
                                else if (c < 0xe0) {
                                        appendHex(c, buffer);
                                        c = (int) data[pos++];
                                        appendHex(c, buffer);
                                } else if (c < 0xf0) {
                                        appendHex(c, buffer);
                                        c = (int) data[pos++];
                                        appendHex(c, buffer);
                                        c = (int) data[pos++];
                                        appendHex(c, buffer);
                                }
                        }
                }

                return buffer.toString();
        }

        /**
         * Masks to the low byte, so a sign-extended byte such as 0xC3, read as -61, still yields
         * "%C3".
         */
        private static void appendHex(int value, StringBuffer buffer) {
                buffer.append('%');
                buffer.append(hexChar[(value & 0xf0) >> 4]);
                buffer.append(hexChar[value & 0x0f]);
        }

        /**
         * Uses the one-, two- and three-byte UTF-8 patterns; char 0 takes the two-byte form 0xC0
         * 0x80, and each surrogate char is encoded on its own in three bytes.
         */
        private static byte[] getUTFBytes(String value) {
                int len = value.length();
                // The buffer size comes from utf8Length, whose ranges must match the branches
                // below or pos will run past or fall short of the end.
                byte[] buf = new byte[utf8Length(value, 0, len)];
                int pos = 0;
                for (int i = 0; i < len; i++) {
                        final char c = value.charAt(i);
                        if (c >= 0x0001 && c <= 0x007F) {
                                // ASCII only
                                buf[pos++] = (byte) c;
                        } else if (c > 0x07FF) {
                                // 3 bytes
                                buf[pos++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                                // For U+20AC this yields 0xE2 0x82 0xAC.
                                buf[pos++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                                buf[pos++] = (byte) (0x80 | ((c >> 0) & 0x3F));
                        } else {
                                // 2 bytes if NULL or in <U+0080,U+07FF>
                                buf[pos++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                                // For U+00E9 this yields 0xC3 0xA9.
                                buf[pos++] = (byte) (0x80 | ((c >> 0) & 0x3F));
                        }
                }

                return buf;
        }

        /**
         * Returns the length of the specified string in bytes when the string is
         * encoded in UTF-8 format.
         *
         * @param string the string whose UTF-8 length is to be returned
         * @param start index
         * @param end index
         * @return the length of the specified string in UTF-8 format
         */
        private static int utf8Length(String string, int start, int end) {
                int utf8Length = 0;
                for (int i = start; i < end; i++) {
                        final int c = string.charAt(i);
                        // Uses the same ranges as getUTFBytes, so char 0 counts as 2 bytes.
                        if (c >= 0x0001 && c <= 0x007F) {
                                // ASCII only
                                utf8Length += 1;
                        } else if (c > 0x07FF) {
                                // 3 bytes
                                utf8Length += 3;
                        } else {
                                // 2 bytes if NULL or in <U+0080,U+07FF>
                                utf8Length += 2;
                        }
                }
                return utf8Length;
        }
}
