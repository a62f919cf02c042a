package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Bitmap font loaded from packed resources.
 * Characters of the additional font files (.dti) are stored with the 0xFF00 bits set;
 * in a text such a character is written as '_' followed by the character.
 **/
public final class YCPackFont {

    private static final boolean DEBUG = false;

    // Bits added to the characters of the additional font files
    public static final int chSym = 0xFF00;

    // Line break character in texts
    private static char endLineChar = '^';

    private static String endLine = "" + endLineChar;

    /**
    *    X offset, Y offset and advance width of each glyph.
    */
    private byte[][] baXYW;

    /** Glyph characters, sorted. */
    private char[] caFont;

    /** Glyph images. */
    private Image[] iaImages;

    /** Font height. */
    int iFontHeight;

    /**
    *    Default width of the space.
    */
    public int iFontSpace;

    public boolean fWithIco = false;

    // MISC
    static final int MISC_START = '!';

    static final int MISC_END = '@';

    private int miscStart = -1;

    private int miscEnd = -1;

    // ENG Big
    static final int ENG_START_BIG = 'A';

    static final int ENG_END_BIG = 'Z';

    private int engStartBig = -1;

    private int engEndBig = -1;

    // ENG Small
    static final int ENG_START_SMALL = 'a';

    static final int ENG_END_SMALL = 'z';

    private int engStartSmall = -1;

    private int engEndSmall = -1;

    // RUS Big
    static final int RUS_START_BIG = '\u0410';

    static final int RUS_END_BIG = '\u042f';

    private int rusStartBig = -1;

    private int rusEndBig = -1;

    //RUS Small
    static final int RUS_START_SMALL = '\u0430';

    static final int RUS_END_SMALL = '\u044f';

    private int rusStartSmall = -1;

    private int rusEndSmall = -1;

    //------------------------------------

    /**
    *   Loads the glyphs from the files resourcePrefix0.dat, resourcePrefix1.dat, ...
    *   and then, unless onlyMain is set, from the following .dti files,
    *   with the images from the matching .pak files.
    *
    *   @return the font, or null on a read error
    */
    public static YCPackFont initFont(String resourcePrefix, int deltaHue,
            int deltaSaturation, int lightBoost, boolean replace, boolean onlyMain)
    {
        YCPackFont fontRet = new YCPackFont();

        Vector vImages = new Vector();

        Vector vXYW = new Vector();
        String sFont = "";
        int n = 0,iDataCount = 0;
        boolean fExit = false;
        boolean fTryAdded = false;
        boolean is_I_Present = false, is_i_Present = false;
        while (!fExit) {
            String resourceName = resourcePrefix + n;
            InputStream is;
            if (!fTryAdded) {
                is = YCUtils.getResourceAsStream(resourceName + ".dat");
            }
            else {
                is = YCUtils.getResourceAsStream(resourceName + ".dti");
            }
            if (is == null) {
                if (!fTryAdded && !onlyMain) {
                    fTryAdded = true;
                    continue;
                }
                fExit = true;
                // Only a miss at n == 0 is reported; any later miss is the normal end of the file
                // list.
                if (n == 0) {
                    System.out.print("Font not found" + ": " + resourceName + "\n");
                }
                continue;
            }


            char[] chLetter;
            byte[][] baData;
            try {
            DataInputStream dis = new DataInputStream(is);
            iDataCount = dis.readByte() & 0xFF;
            chLetter = new char[iDataCount];
            baData = new byte[iDataCount][3];

            for (int i = 0; i < iDataCount; i++) {
                if (fTryAdded) {
                    // Glyphs from .dti files get the 0xFF00 bits, so they sort after the main
                    // glyphs and are reached in text only through the '_' prefix.
                    chLetter[i] = (char) (dis.readChar() | 0xFF00);
                }
                else {
                    chLetter[i] = dis.readChar();
                }
                // The first 'I' loaded keeps its code; any later 'I' becomes 0xFFFF, so only the
                // glyph from the earlier file can be found by 'I'.
                if (is_I_Present) {
                    if (chLetter[i] == 'I') {
                        // replace "I" by FFFF
                        chLetter[i] = (char) 0xFFFF;
                    }
                }
                else {
                    if (chLetter[i] == 'I') {
                        is_I_Present = true;
                    }
                }
                // Same rule for 'i': the first file that has it wins; later copies become 0xFFFF.
                if (is_i_Present) {
                    if (chLetter[i] == 'i') {
                        // replace "i" by FFFF
                        chLetter[i] = (char) 0xFFFF;
                    }
                }
                else {
                    if (chLetter[i] == 'i') {
                        is_i_Present = true;
                    }
                }
                // The three bytes are the X offset, Y offset and advance width, kept signed as
                // read.
                baData[i][0] = dis.readByte();
                baData[i][1] = dis.readByte();
                baData[i][2] = dis.readByte();
            }
            // The height is read from every file, so the last file read sets the font height.
            fontRet.iFontHeight = dis.readByte();
            dis.close();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The .pak images are taken by glyph position, so image k belongs to record k of the
            // .dat or .dti file.
            InputStream pakStream = YCUtils.getResourceAsStream(resourceName + ".pak");

            YCImagePack imgPack = new YCImagePack(pakStream);
            
            // The palette is changed only when a delta is given or replace is false; with zero
            // deltas and replace set the images stay as packed.
            if (deltaHue != 0 || deltaSaturation != 0 || lightBoost != 0 || !replace) {
                // apply delta
                imgPack.setNewHSLPalette(deltaHue, deltaSaturation, lightBoost, replace);
            }
            
            for (int k = 0; k < iDataCount; k++) {
                // The space glyph is not kept in the lookup tables; text code adds iFontSpace for
                // ' ' itself.
                if (chLetter[k] != ' ') {
                    sFont += chLetter[k];
                    vXYW.addElement(baData[k]);
                    vImages.addElement(imgPack.images[k]);
                }
                else {
                    // the space glyph only gives the space width
                    fontRet.iFontSpace = baData[k][2];
                }
            }
            // n moves on only after a file is read. On the first missing .dat the loop retries the
            // same n as .dti, so .dti numbering goes on from the last .dat number: with files 0
            // and 1 as .dat, the first .dti is number 2.
            n++;
            try {
                pakStream.close();
            }
            catch (Exception e) {
            }
            imgPack.images = null;
        }

        int fontSize = sFont.length();
        fontRet.caFont = new char[fontSize];
        sFont.getChars(0, fontSize, fontRet.caFont, 0);

        fontRet.iaImages = new Image[vXYW.size()];
        vImages.copyInto(fontRet.iaImages);

        fontRet.baXYW = new byte[vXYW.size()][];
        vXYW.copyInto(fontRet.baXYW);

        // Selection sort on caFont, moving images and metrics with each character so index i means
        // the same glyph in all three arrays. findCharIndex needs this ascending order.
        for (int i = 0; i < fontSize; i++) {
            // sorting
            char minValue = fontRet.caFont[i];
            int minIndex = i;
            for (int j = i + 1; j < fontSize; j++) {
                if (minValue > fontRet.caFont[j]) {
                    minValue = fontRet.caFont[j];
                    minIndex = j;
                }
            }
            if (i != minIndex) {
                char chTmp = fontRet.caFont[i];
                Image imgTmp = fontRet.iaImages[i];
                byte[] baTmp = fontRet.baXYW[i];

                fontRet.caFont[i] = fontRet.caFont[minIndex];
                fontRet.iaImages[i] = fontRet.iaImages[minIndex];
                fontRet.baXYW[i] = fontRet.baXYW[minIndex];

                fontRet.caFont[minIndex] = chTmp;
                fontRet.iaImages[minIndex] = imgTmp;
                fontRet.baXYW[minIndex] = baTmp;
            }

            // indexing
            switch (fontRet.caFont[i]) {
                case MISC_START:
                    fontRet.miscStart = i;
                    break;

                case MISC_END:
                    fontRet.miscEnd = i;
                    break;

                case ENG_START_BIG:
                    fontRet.engStartBig = i;
                    break;

                case ENG_END_BIG:
                    fontRet.engEndBig = i;
                    break;

                case ENG_START_SMALL:
                    fontRet.engStartSmall = i;
                    break;

                case ENG_END_SMALL:
                    fontRet.engEndSmall = i;
                    break;

                case RUS_START_BIG:
                    fontRet.rusStartBig = i;
                    break;

                case RUS_END_BIG:
                    fontRet.rusEndBig = i;
                    break;

                case RUS_START_SMALL:
                    fontRet.rusStartSmall = i;
                    break;

                case RUS_END_SMALL:
                    fontRet.rusEndSmall = i;
                    break;
            }
        }

        return fontRet;
    }

    /**
    *   @return font height
    */
    public int getHeight()
    {
        return iFontHeight;
    }

    /**
    * @param chr character to check
    * @return true if the font has a glyph for the character
    */
    public boolean isCharValid(char chr)
    {

        return findCharIndex(chr) != -1;

    }

    /**
    *  Returns the index of the glyph for the character, or -1.
    */
    private int findCharIndex(char chr)
    {
        // Each known range either answers directly or cuts the search window to one side of it,
        // for example 'B' gives engStartBig + 1.
        int a = 0, b = caFont.length - 1;

        // Use the known ranges first, then binary search the rest
        if (miscStart != -1) {
            if (chr >= MISC_START && chr <= MISC_END) {
                return miscStart + (chr - MISC_START);
            }
            else {
                if (chr < MISC_START) {
                    b = miscStart - 1;
                }
                else {
                    a = miscEnd + 1;
                }
            }
        }
        if (engStartBig != -1) {
            if (chr >= ENG_START_BIG && chr <= ENG_END_BIG) {
                return engStartBig + (chr - ENG_START_BIG);
            }
            else {
                if (chr < ENG_START_BIG) {
                    b = engStartBig - 1;
                }
                else {
                    a = engEndBig + 1;
                }
            }
        }
        if (engStartSmall != -1) {
            if (chr >= ENG_START_SMALL && chr <= ENG_END_SMALL) {
                return engStartSmall + (chr - ENG_START_SMALL);
            }
            else {
                if (chr < ENG_START_SMALL) {
                    b = engStartSmall - 1;
                }
                else {
                    a = engEndSmall + 1;
                }
            }
        }
        if (rusStartBig != -1) {
            if (chr >= RUS_START_BIG && chr <= RUS_END_BIG) {
                return rusStartBig + (chr - RUS_START_BIG);
            }
            else {
                if (chr < RUS_START_BIG) {
                    b = rusStartBig - 1;
                }
                else {
                    a = rusEndBig + 1;
                }
            }
        }
        if (rusStartSmall != -1) {
            if (chr >= RUS_START_SMALL && chr <= RUS_END_SMALL) {
                return rusStartSmall + (chr - RUS_START_SMALL);
            }
            else {
                if (chr < RUS_START_SMALL) {
                    b = rusStartSmall - 1;
                }
                else {
                    a = rusEndSmall + 1;
                }
            }
        }
        // An empty window means the character lies between known ranges with no glyphs there.
        if (a > b) {
            return -1;
        }

        // The loop below never checks b itself, because it stops once b - a is 1; this checks the
        // upper bound first.
        if (caFont[b] == chr) {
            a = b;
        }
        // Keeps caFont[a] <= chr < caFont[b] until the two are neighbours, then a is the only
        // candidate.
        while (b - a > 1) {
            int s = b + a >> 1;
            char c = caFont[s];
            if (c > chr) {
                b = s;
            }
            else if (c < chr) {
                a = s;
            }
            else {
                b = a = s;
            }
        }

        if (chr == caFont[a]) {
            return a;
        }

        return -1;
    }

    /**
    *  @param val string to measure
    *  @return width of the string in pixels; "_" marks a character of the additional font
    */
    public int stringWidth(String val)
    {
        int width = 0;
        char c = 0;
        int space = iFontSpace;

        for (int i = 0; i < val.length(); i++) {
            c = val.charAt(i);
            // A space adds iFontSpace and then still goes to the lookup, which gives -1 because
            // spaces are never stored.
            if (c == ' ') {
                width += space;
            }
            if (c == '_') {
                // The character after '_' gets the 0xFF00 bits; a '_' at the end of the string
                // reads past it and throws.
                c = (char) (chSym | val.charAt(++i));
            }
            int num = findCharIndex(c);
            if (num == -1) {
                continue;
            }
            width += baXYW[num][2];
        }

        return width;

    }

    /**
    *    Showing string on the Canvas
    *   @param g - class Graphics.
    * @param q - string to show
    * @param x- X position
    * @param y - Y position
    * @param anchor of showing
    *
    */
    public void drawString(Graphics g, String q, int x, int y, int anchor) {

        // save space for word
        int space = iFontSpace;

        // adjusting for alignment
        if ((anchor & 1) == 1) {
            // The anchor bits act like the usual Graphics constants: 1 centers horizontally, 8
            // right-aligns, 0x40 centers vertically, 0x20 bottom-aligns. For a 60 pixel wide
            // string centered on x = 100, drawing starts at 70.
            x -= stringWidth(q) >> 1;
        }

        if ((anchor & 8) == 8) {
            x -= stringWidth(q);
        }

        if ((anchor & 0x40) == 0x40) {
            y -= getHeight() >> 1;
        }

        if ((anchor & 0x20) == 0x20) {
            y -= getHeight();
        }

        char c;
        int inc_x = x;
        for (int i = 0; i < q.length(); i++) {

            c = q.charAt(i);

            // if this symbol is a space
            if (c == ' ') {

                inc_x += space;
            }

            if (c == '_') {
                c = (char) (chSym | q.charAt(++i));
            }

            //  find correct image for this symbol
            int num = findCharIndex(c);

            // if symbol is not included in the font, skip it
            if (num == -1) {
                continue;
            }

            // Anchor 20 is top-left, with the glyph's own offsets added.
            g.drawImage(iaImages[num], baXYW[num][0] + inc_x, baXYW[num][1] + y, 20);

            // next position should be moved by symbol's width
            inc_x += baXYW[num][2];

        }
    }

    // glyph indexes of the current line, computed while measuring it
    static int[] buffer = new int[100];

    // current position in buffer
    static int buffInter = 0;

    // number of filled entries in buffer
    static int buffEnd = 0;

    /**
    *  Draws the text wrapped to the rectangle; '^' breaks a line.
    *  With g == null the text is only measured.
    *
    *  @return height of the text
    */
    int drawTextInRect(Graphics g, String text, int txtYOffset, int x, int y, int w, int h, int anchor) {
        if (g != null) {
            // vertical centering
            boolean isSubTitle = (anchor & 2) == 2;
            if (isSubTitle) {
                // A measuring pass with g == null gives the text height; the text is centered when
                // it is shorter than h. For h = 100 and a text height of 40, the offset is 30.
                int hText = drawTextInRect(null, text, 0, x, y, w, h, anchor);
                if (h > hText) {
                    txtYOffset = (h - hText) >> 1;                    
                }                    
            }                
        }            
        
        int inc_x;
        int inc_y = y + txtYOffset;
        final int yBottom = y + h;

        // Index of first char to be printed
        int currPos = 0;

        // Index of char being added to current string
        int tmpPos = 0;

        // Index of the first char of the next string
        int endLinePos = 0;
        boolean addedSymbol;

        // size of the whole line
        int maxPos = text.length();

        int i;

        boolean endChar = false;
        int space = iFontSpace;
        char ch;
        int height = iFontHeight;

        while (currPos < maxPos) {

            buffInter = 0;

            buffEnd = 0;

            // After a '^' line, endLinePos was moved back onto the '^'; this steps past it, and a
            // '^' at the end of the text stops the loop.
            if (endChar) {
                endLinePos++;
                if (endLinePos >= maxPos) {
                    break;
                }
            }

            endChar = false;
            int lineWidth, tmpX;

            //reset width
            tmpX = 0;
            lineWidth = tmpX;

            currPos = endLinePos;
            tmpPos = currPos;
            addedSymbol = false;
            // The loop fills one line. A space marks a possible break after it; '^' ends the line;
            // a glyph that would go past w ends the line early.
            for (i = tmpPos; tmpX < w && i < maxPos; i++) {

                addedSymbol = false;


                ch = text.charAt(i);
                
                // i is moved past '^' so endLinePos points after it; it is moved back below,
                // before drawing.
                if (ch == endLineChar) {
                    endChar = true;
                    // This symbol should be lately increased. See up;
                    i++;
                    
                    endLinePos = i;
                    lineWidth = tmpX;
                    break;
                }

                if (ch == ' ') {
                    endLinePos = i + 1;
                    lineWidth = tmpX += space;
                    continue;
                }

                if (ch == '_') {
                    ch = (char) (chSym | text.charAt(++i));
                    addedSymbol = true;
                }

                // Convert character to Index
                int num = findCharIndex(ch);

                // Symbol is valid
                if (num != -1) {
                    // The glyph that does not fit stays for the next line unless the line is
                    // still empty, but its index has already been counted.
                    if (tmpX + baXYW[num][2] > w && tmpX > 0) {
                        break;
                    }

                    tmpX += baXYW[num][2];
                }

                // Indexes are kept in the same order as the drawing loop meets glyphs, so the
                // drawing loop can reuse them.
                if (buffInter < buffer.length) {
                    buffer[buffInter] = num;
                    buffInter++;
                }
            }
            //reach line limit width or String ended

            if ((i == maxPos) || (currPos == endLinePos)) {
                tmpPos = i - 1;
                endLinePos = i;
                lineWidth = tmpX;

                if (addedSymbol) {
                    tmpPos--;
                }

            }

            buffEnd = buffInter;

            buffInter = 0;

            // the trailing space is not counted in the line width
            if (text.charAt(endLinePos - 1) == ' ') {
                lineWidth -= iFontSpace;
            }

            //center aligned
            if ((anchor & 1) == 1) {

                inc_x = x + ((w - lineWidth) >> 1);

            }

            //Right aligned
            else if ((anchor & 8) == 8) {
                inc_x = x + (w - lineWidth);
            }

            //Left aligned
            else {
                inc_x = x;
            }

            // adjusting for ENDOFLINE

            if (endChar) {
                endLinePos--;
            }


            // Lines fully above y or from yBottom - 1 down are laid out but not drawn, so scrolled
            // text keeps the right heights.
            if (g != null && ((inc_y + iFontHeight) > y && inc_y <
                    (yBottom - 1))) {

                for (i = currPos; i < endLinePos; i++) {
                    ch = text.charAt(i);

                    // reached space - large increment
                    if (ch == ' ') {
                        inc_x += space;
                        continue;
                    }
                    
                    if (ch == '_') {
                        ch = (char) (chSym | text.charAt(++i));
                    }

                    int num;
                    // Use the precalculated index
                    if (buffInter < buffEnd) {
                        num = buffer[buffInter];
                        buffInter++;
                    // The precalculated buffer has ended - find indexes the hard way
                    } else {
                        num = findCharIndex(ch);
                    }

                    // if symbol is known character from the font
                    if (num != -1) {
                        g.drawImage(iaImages[num], baXYW[num][0] + inc_x,
                                baXYW[num][1] + inc_y, 20);
                        inc_x += baXYW[num][2];
                    }
                }

            }

            inc_y += height;
        }
        // never negative
        int textHeight = inc_y - txtYOffset - y - (endChar ? 0 : height);
        return textHeight < 0 ? 0 : textHeight;
    }

    /**
    *  @return height of the text wrapped to the width w
    */
    int getScrollTextH(String text, int x, int y, int w, int h, int anchor) {
        return drawTextInRect(null, text, 0, x, y, w, h, anchor);
    }


    /**
     * Same layout as drawTextInRect; the height used for vertical centering is measured with
     * drawTextInRect.
     */
    int drawTextInRectWithIco(Graphics g, String text, int txtYOffset, int x, int y, int w, int h, int anchor) {
        if (g != null) {
            // vertical centering
            boolean isSubTitle = (anchor & 2) == 2;
            if (isSubTitle) {
                int hText = drawTextInRect(null, text, 0, x, y, w, h, anchor);
                if (h > hText) {
                    txtYOffset = (h - hText) >> 1;                    
                }                    
            }                
        }            
        
        int inc_x;
        int inc_y = y + txtYOffset;
        final int yBottom = y + h;

        // Index of first char to be printed
        int currPos = 0;

        // Index of char being added to current string
        int tmpPos = 0;

        // Index of the first char of the next string
        int endLinePos = 0;
        boolean addedSymbol;

        // size of the whole line
        int maxPos = text.length();

        int i;

        boolean endChar = false;
        int space = iFontSpace;
        char ch;
        int height = iFontHeight;

        while (currPos < maxPos) {

            buffInter = 0;

            buffEnd = 0;

            if (endChar) {
                endLinePos++;
                if (endLinePos >= maxPos) {
                    break;
                }
            }

            endChar = false;
            int lineWidth, tmpX;

            //reset width
            tmpX = 0;
            lineWidth = tmpX;

            currPos = endLinePos;
            tmpPos = currPos;
            addedSymbol = false;
            for (i = tmpPos; tmpX < w && i < maxPos; i++) {

                addedSymbol = false;


                ch = text.charAt(i);
                
                if (ch == endLineChar) {
                    endChar = true;
                    // This symbol should be lately increased. See up;
                    i++;
                    
                    endLinePos = i;
                    lineWidth = tmpX;
                    break;
                }

                if (ch == ' ') {
                    endLinePos = i + 1;
                    lineWidth = tmpX += space;
                    continue;
                }

                if (ch == '_') {
                    ch = (char) (chSym | text.charAt(++i));
                    addedSymbol = true;
                }

                // Convert character to Index
                int num = findCharIndex(ch);

                // Symbol is valid
                if (num != -1) {
                    if (tmpX + baXYW[num][2] > w && tmpX > 0) {
                        break;
                    }

                    tmpX += baXYW[num][2];
                }

                if (buffInter < buffer.length) {
                    buffer[buffInter] = num;
                    buffInter++;
                }
            }
            //reach line limit width or String ended

            if ((i == maxPos) || (currPos == endLinePos)) {
                tmpPos = i - 1;
                endLinePos = i;
                lineWidth = tmpX;

                if (addedSymbol) {
                    tmpPos--;
                }

            }

            buffEnd = buffInter;

            buffInter = 0;

            // the trailing space is not counted in the line width
            if (text.charAt(endLinePos - 1) == ' ') {
                lineWidth -= iFontSpace;
            }

            //center aligned
            if ((anchor & 1) == 1) {

                inc_x = x + ((w - lineWidth) >> 1);

            }

            //Right aligned
            else if ((anchor & 8) == 8) {
                inc_x = x + (w - lineWidth);
            }

            //Left aligned
            else {
                inc_x = x;
            }

            // adjusting for ENDOFLINE

            if (endChar) {
                endLinePos--;
            }


            if (g != null && ((inc_y + iFontHeight) > y && inc_y <
                    (yBottom - 1))) {

                for (i = currPos; i < endLinePos; i++) {
                    ch = text.charAt(i);

                    // reached space - large increment
                    if (ch == ' ') {
                        inc_x += space;
                        continue;
                    }
                    
                    if (ch == '_') {
                        ch = (char) (chSym | text.charAt(++i));
                    }

                    int num;
                    // Use the precalculated index
                    if (buffInter < buffEnd) {
                        num = buffer[buffInter];
                        buffInter++;
                    // The precalculated buffer has ended - find indexes the hard way
                    } else {
                        num = findCharIndex(ch);
                    }

                    // if symbol is known character from the font
                    if (num != -1) {
                        g.drawImage(iaImages[num], baXYW[num][0] + inc_x,
                                baXYW[num][1] + inc_y, 20);
                        inc_x += baXYW[num][2];
                    }
                }

            }

            inc_y += height;
        }
        // never negative
        int textHeight = inc_y - txtYOffset - y - (endChar ? 0 : height);
        return textHeight < 0 ? 0 : textHeight;
    }

  /**
   * Replaces {n} with parameters[n]. An index past the array writes nothing; text that is not a
   * number is copied with its brace.
   */
  static String format(String label, Object[] parameters) {
    boolean wasOpenBracket = false;
    StringBuffer result = new StringBuffer();
    int labelLen = label.length();
    for (int i = 0; i < labelLen; i++) {
      if (wasOpenBracket) {
        wasOpenBracket = false;
        int closeBreakerIndex = label.indexOf('}', i);
        if (closeBreakerIndex > -1) {
          int objIndex;
          try {
            // A negative index passes the length check and throws, so it is copied as text like
            // other bad indexes.
            objIndex = Integer.parseInt((label.substring(i, closeBreakerIndex)));
            if (objIndex < parameters.length) result.append(parameters[objIndex]);
            i = closeBreakerIndex;
          } catch (Exception e) {
            // in case of error just ignore => write { and follow
            result.append('{').append(label.charAt(i));
          }
        } else {
          result.append('{').append(label.charAt(i));
        }
      } else {
        if (label.charAt(i) == '{') {
          // A '{' that is followed by another '{' before the next '}' is copied as plain text.
          int openBreakerIndex = label.indexOf('{', i + 1);
          if (openBreakerIndex > -1 && openBreakerIndex < label.indexOf('}', i)) {
            result.append(label.charAt(i));
          } else {
            wasOpenBracket = true;
          }
        } else {
          result.append(label.charAt(i));
        }
      }
    }
    return result.toString();
  }

    /**
    *   Splits the text at spaces into lines that fit the width w;
    *   the line break character also ends a line.
    */
    Vector stringFragmentation(String whole, int w) {
        String subString, tString;
        int pos, len, endlPos, lineEnd, lineStart;
        Vector stringNext = new Vector();
        lineEnd = -1;
        do {
            lineStart = lineEnd + 1;
            do {
                pos = whole.indexOf(" ", lineEnd + 1);
                if (pos == -1) {
                    pos = whole.length();
                }
                // A line break character ends the current line even when more text would fit.
                endlPos = whole.indexOf(endLine, lineEnd + 1);
                if (endlPos == -1) {
                    endlPos = whole.length();
                }
                if (endlPos < pos) {
                    pos = endlPos;
                }
                subString = whole.substring(lineStart, pos);
                len = stringWidth(subString);
                if (len > w) {
                    // The first word alone is too wide, so it is taken whole instead of making an
                    // empty line.
                    if (lineEnd < lineStart) {
                        lineEnd = pos;
                    }
                    break;
                }
                lineEnd = pos;
            } while (lineEnd != endlPos && lineEnd != whole.length());
            if (stringNext != null) {
                tString = whole.substring(lineStart, lineEnd);
                stringNext.addElement(tString);
            }
        } while (lineEnd < whole.length());

        return stringNext;
    }
 
}
