/*
 * Collects stateless static helpers: memory checks, measuring lines in strings, range and
 * rectangle tests, image copying and nearest-neighbour scaling, key/value text parsing and
 * building, word-wrapping text to a pixel width, clip save and restore, and whole-stream reading.
 * No method keeps state between calls. Both zoom methods compute a proportional size and delegate
 * to scaleImage, and adaptString splits its input with splitString.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// YCUtils class contain useful tools

public class YCUtils {

    /**
     * Prints only when debug is set, but requests garbage collection whenever free memory is below
     * the threshold; obj must be non-null when debug is set.
     */
    public static void checkFreeMem(long freeMemThreshold, Object obj, boolean debug, String m) {
        long freeMem = Runtime.getRuntime().freeMemory();
        if (debug) {
            m += " In "+obj.toString()+": Free memory="+freeMem;
            if (freeMem < freeMemThreshold) {
                m += " (kicking garbage collector)";
            }
            System.out.println(m);
        }
        if (freeMem < freeMemThreshold) {
            System.gc();
        }
    }
    
    // Check if a string contain multiple lines
    public static boolean isStrMultiline(String str) {
        return !(str.indexOf("\n") == -1);
    }
    
    // Return the number of lines in a string
    // assuming each line break is represented by "\n"
    public static int numOfLinesInStr(String str) {
        // An empty string has 0 lines, and a trailing newline counts as one more, e.g. "a"
        // followed by a newline gives 2.
        int cnt = 0;
        // Add one line for the first line which contain no "\n"
        if (str.length() > 0)
            cnt++;
        for (int idx = 0; idx < str.length(); idx++) {
            if (str.charAt(idx) == '\n') {
                cnt++;
            }
        }
        return cnt;
    }
    
    // Return the longest line of a string
    public static String longestLineInStr(String str) {
        // Check if we need to search the string for lines
        if (!isStrMultiline(str))
            return str;
        String longestStr = ""; // save longest line
        String currentStr = ""; // save current line
        int longestStrLen = 0; // hold the length of the longest line
        int currentStrLen = 0; // hold the length of the current line
        
        // Only a strictly longer line replaces the kept one, so ties keep the earlier line; for
        // example, lines ab, cde and fgh return cde.
        for (int idx = 0; idx < str.length(); idx++) {
            if (str.charAt(idx) == '\n') {
                if (currentStrLen > longestStrLen) {
                    longestStrLen = currentStrLen;
                    longestStr = currentStr;
                }
                currentStrLen = 0;
                currentStr = "";
            }
            else {
                currentStr += str.charAt(idx);
                currentStrLen++;
            }
        }
        // The last line has no terminating newline, so it is compared after the loop.
        if (currentStrLen > longestStrLen)
            longestStr = currentStr;
        return longestStr;
    }
    
    public static boolean valueInRange(int val, int min, int max) {
        return (val >= min && val <= max);
    }
    
    public static boolean rangeIntersectsWithRange(int begin1, int end1, int begin2, int end2) {
        // Endpoints are inclusive. The four tests cover partial overlap and either range
        // containing the other. For example, 0-10 and 3-5 intersect through begin2, and 0-5 and
        // 5-9 intersect because they share 5.
        return ((begin1 >= begin2 && begin1 <= end2) || (end1 >= begin2 && end1 <= end2) || (begin2 >= begin1 && begin2 <= end1) || (end2 >= begin1 && end2 <= end1));
    }    
    
    public static boolean pointInRect(int x, int y, int rectX, int rectY, int width, int height) {    
        // Half-open: the edges at x + width and y + height lie outside.
        return (x >= rectX && y >= rectY && x < rectX + width && y < rectY + height);
    }
    
    public static boolean rectInRect(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        // Last column and row inside the first rectangle, e.g. x1 10 with width1 5 gives 14.
        int xR1 = x1 + width1 - 1;
        int yB1 = y1 + height1 - 1;        
        // Each clause tests one corner of the first rectangle; all four must lie inside the
        // second.
        return ((x1 >= x2 && y1 >= y2 && x1 < x2 + width2 && y1 < y2 + height2) && (xR1 >= x2 && y1 >= y2 && xR1 < x2 + width2 && y1 < y2 + height2)
                && (x1 >= x2 && yB1 >= y2 && x1 < x2 + width2 && yB1 < y2 + height2) && (xR1 >= x2 && yB1 >= y2 && xR1 < x2 + width2 && yB1 < y2 + height2));
    }
    
    public static boolean rectIntersectsWithRect(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        int xR1 = x1 + width1 - 1;
        int yB1 = y1 + height1 - 1;
        // True when at least one corner of the first rectangle lies inside the second.
        return ((x1 >= x2 && y1 >= y2 && x1 < x2 + width2 && y1 < y2 + height2) || (xR1 >= x2 && y1 >= y2 && xR1 < x2 + width2 && y1 < y2 + height2) 
                || (x1 >= x2 && yB1 >= y2 && x1 < x2 + width2 && yB1 < y2 + height2) || (xR1 >= x2 && yB1 >= y2 && xR1 < x2 + width2 && yB1 < y2 + height2));
    }
    
    public static Image getMutableImage(Image src) {
        // A mutable source is returned as is; any other is drawn into a new image of the same
        // size.
        if (src == null)
            return null;
        else if (src.isMutable())   
            return src;
        else {
            Image img = Image.createImage(src.getWidth(), src.getHeight());
            img.getGraphics().drawImage(src, 0, 0, 0);
            return img;
        }
    }
    
    // Resize a rectangular image to size (width, height)
    public static GImage scaleImage(GImage src, int width, int height) {
    
        if (src == null || width <= 0 || height <= 0)
            return null;
            
        // srcROI is indexed as rows of src.getWidth() pixels, and dstROI is filled row by row.
        int srcROI[] = src.getARGB(0, 0, -1, -1);
        int dstROI[] = new int[width * height];

        // Integer DDA: whole steps and remainders per axis
        int     YD = (src.getHeight() / height) * src.getWidth() - src.getWidth();
        int     YR = src.getHeight() % height;
        int     XD = src.getWidth() / width;
        int     XR = src.getWidth()  % width;

        int     inOffset = 0;
        int     outOffset = 0;
        int     YE = 0;
    
        // Worked example: source width 10 to width 4 gives XD 2 and XR 2. The loop picks columns
        // 0, 2, 5 and 7 and ends at 10, the start of the next source row, because the carries add
        // up to XR.
        for (int y = height; y > 0; y--) {
            int XE = 0;
            for (int x = width; x > 0; x--) {
                dstROI[outOffset++] = srcROI[inOffset];
                inOffset += XD;
                XE += XR;
                if (XE >= width) {
                    XE -= width;
                    inOffset++;
                }
            }
            // YD skips the extra whole rows beyond the one the x loop crossed. When enlarging, YD
            // is -srcWidth, so a row is read again until YE carries. For example, height 2 to 4
            // reads each source row twice.
            inOffset += YD;
            YE += YR;
            if (YE >= height) {
                YE -= height;
                inOffset += src.getWidth();
            }
        }
        return GImage.create(width, height, dstROI);
    }
    
    // Resize an image by maintaining the proportion ratio of the image, using a given width
    public static GImage zoomImageToWidth(GImage src, int width) {
        if (src == null || width <= 0)
            return null;

        // The other side follows the ratio, truncated; for example, 200x100 to width 50 gives
        // height 25. A result of 0 makes scaleImage return null.
        float zoomRatio = (float)width / (float)src.getWidth();
        int height = (int)(src.getHeight() * zoomRatio);
        return scaleImage(src, width, height);
    }

    // Resize an image by maintaining the proportion ratio of the image, using a given height
    public static GImage zoomImageToHeight(GImage src, int height) {
        if (src == null || height <= 0)
            return null;

        float zoomRatio = (float)height / (float)src.getHeight();
        // Truncated like zoomImageToWidth; a width of 0 makes scaleImage return null.
        int width = (int)(src.getWidth() * zoomRatio);
        return scaleImage(src, width, height);
    }
    
    // Parses rows of key/value pairs into a table; returns null if none were found
    public static Hashtable parseKeyValueString(String keyValueString, String keyValueDelimiter, String rowDelimiter, boolean trimResults) {
        Hashtable   keyValueTable = new Hashtable();

        // An empty row delimiter is guessed: CRLF if it appears anywhere, otherwise LF.
        if (rowDelimiter.length() == 0) {
            if (keyValueString.indexOf("\r\n") != -1)
                rowDelimiter = "\r\n";
            else
                rowDelimiter = "\n";
        }

        // Being a do-while, the loop runs once for empty input, giving an empty row and so a null
        // result.
        do {
            String row;

            int endOfRow = keyValueString.indexOf(rowDelimiter);
            // A delimiter inside the text splits off one row. A delimiter as the very last
            // character ends parsing with the row before it. With no delimiter, the rest is the
            // final row.
            if ((endOfRow != -1) && (endOfRow < (keyValueString.length() - 1))) {
                row = keyValueString.substring(0, endOfRow);
                keyValueString = keyValueString.substring(endOfRow + rowDelimiter.length());
            }
            else if (endOfRow != -1) {
                row = keyValueString.substring(0, endOfRow);
                keyValueString = "";
            }
            else {
                row = keyValueString.substring(0, keyValueString.length());
                keyValueString = "";
            }

            String key = "";
            String value = "";

            int endOfKey = row.indexOf(keyValueDelimiter);
            // The key delimiter must come before the row's last character, so a row like a= is
            // skipped. Rows whose key or value is empty after optional trimming are skipped too.
            if ((endOfKey != -1) && (endOfKey < (row.length() - 1))) {
                key = row.substring(0, endOfKey);
                value = row.substring(endOfKey + keyValueDelimiter.length());

                if ( trimResults ) {
                    key  = key.trim();
                    value = value.trim();
                }

                if ( key.length() != 0 && value.length() != 0 ) {
                    // A repeated key keeps the value from the later row.
                    keyValueTable.put(key, value);
                }
            }
        } while (keyValueString.length() > 0);

        return keyValueTable.isEmpty() ? null : keyValueTable;
    }
    
    public static String makeKeyValueString(Hashtable keyValueTable, String keyValueDelimiter, String rowDelimiter) {
        
        String  keyValueString = "";

        // Hashtable enumeration order is unspecified, so row order may differ from insertion
        // order. Every row, the last included, ends with rowDelimiter. Keys and values must be
        // Strings.
        Enumeration enumKeys = keyValueTable.keys();
        while(enumKeys.hasMoreElements()) {
            String key = (String)enumKeys.nextElement();
            String value = (String)keyValueTable.get(key);
            keyValueString += key + keyValueDelimiter + value + rowDelimiter;
        }
        
        return keyValueString;
    }
    
    public static Vector splitString(String string, String delimiter) {        
        Vector lines = new Vector();
        int i = 0;
        int eol = 0;
        // Empty pieces between adjacent delimiters are kept, but a trailing delimiter adds
        // nothing. For example, "a,,b," split on a comma gives a, an empty string and b. An empty
        // string gives an empty Vector.
        while (eol != -1 && i < string.length()) {
            eol = string.indexOf(delimiter,i);
            if (eol != -1) {
                lines.addElement(new String(string.substring(i, eol)));
                i = eol + delimiter.length();
            } else {
                lines.addElement(new String(string.substring(i)));
            }
        }
        return lines;
    }
    
    public static String adaptString(String string, int pixelWidth, GFont font) {

        Vector lines = YCUtils.splitString(string, "\n");
        Vector adaptedLines = new Vector();

        Enumeration enumLines = lines.elements();

        while(enumLines.hasMoreElements()) {

            String line = (String)enumLines.nextElement();

            // Blank lines from consecutive newlines are kept.
            if (line.length() == 0) {
                adaptedLines.addElement("");
            }
            else {

                Vector words = YCUtils.splitString(line, " ");

                for (int i = 0; i < words.size(); i++) {

                    String word = (String)words.elementAt(i);
                    
                    // A word of 3 or more characters wider than the limit is cut where the next
                    // character would overflow, keeping at least one character. The head gets a
                    // hyphen and the tail is inserted as the next word, so the loop reaches it and
                    // may cut it again.
                    if (font.stringWidth(word) > pixelWidth && word.length() >= 3 ) {

                        String sub = "";

                        for (int n = 0; n < word.length(); n++) {

                            if ( n > 0 && font.stringWidth(sub + word.charAt(n)) > pixelWidth) {

                                words.setElementAt(sub + "-", i);

                                if (i == words.size() - 1)
                                    words.addElement(word.substring(n, word.length()));
                                else {
                                    words.insertElementAt(word.substring(n, word.length()), i + 1);
                                }

                                break;
                            }
                            else {
                                sub += word.charAt(n);
                            }
                        }
                    }
                }

                String sub = "";

                Enumeration enumWords = words.elements();

                while(enumWords.hasMoreElements()) {

                    String word = (String)enumWords.nextElement();

                    // Greedy packing: a word joins the line with a space while the joined width
                    // fits; otherwise the line is emitted and the word starts the next one, and
                    // its leading space is trimmed on output.
                    if (sub.trim().length() > 0) {

                        word = " " + word;

                        if (font.stringWidth(sub + word) > pixelWidth) {
                            adaptedLines.addElement(sub);
                            sub = word;
                        }
                        else {
                            sub += word;
                        }
                    }
                    else {
                        sub = word;
                    }
                }

                if (sub.length() > 0) {
                    adaptedLines.addElement(sub);
                }
            }
        }

        String adaptedString = "";

        enumLines = adaptedLines.elements();
        while (enumLines.hasMoreElements()) {

            // Lines are trimmed and joined with newlines, with none after the last.
            adaptedString += ((String)enumLines.nextElement()).trim();

            if (enumLines.hasMoreElements()) {
                adaptedString += "\n";
            }
        }

        return adaptedString;
    }
    
    /**
     * Pair with setGraphicsClipRect to save a clip and restore it after drawing changes it.
     */
    public static Rectangle getGraphicsClipRect(Graphics g) {
        return new Rectangle(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }
    
    public static void setGraphicsClipRect(Graphics g, Rectangle rect) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
    }
    
    // Reads the whole stream into a byte array
    public static byte[] dataRead(InputStream is) throws IOException {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] blck = new byte[1024];
        int offset = 0;
        
        // offset holds each read's byte count. Reading continues to end of stream, and the stream
        // is left open for the caller.
        while ((offset = is.read(blck)) != -1)
            baos.write(blck, 0, offset);
        
        return baos.toByteArray();
    }
    
    public static InputStream getResourceAsStream(String name) {
        // Resource loading is delegated to AppCtrl.
        return AppCtrl.getResourceAsStream(name);
    }
}
