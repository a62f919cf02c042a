/*
 * Text rendering through a bitmap font loaded by YCPackFont, where every drawn or measured string
 * first has the glyphs the font lacks replaced. Substring calls cut the string and go through the
 * full-string methods, so they get the same replacement. setColor does nothing and getColor always
 * returns 0.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;

public class GBitmapFont implements GFont {
    public static final String FONT_TYPE = "FONT_TYPE_BITMAP"; // it is special font type!

    private YCPackFont packFont;

    /**
         *
         * @param sprName - resource name for this bitmap font
         */
    public GBitmapFont(String sprName) throws IOException {
        packFont = YCPackFont.initFont(sprName, 0, 0, 0, false, false);
    }

    public void drawString(Graphics g, String str, int x, int y, int anchor) {
        String s = convertInvalidChars(str);
        packFont.drawString(g, s, x, y, anchor);
    }

    public void drawSubstring(Graphics g, String s, int off, int len, int x, int y, int anchor) {
        drawString(g, s.substring(off, off + len), x, y, anchor);
    }

    public void setColor(int color) {
    }

    public int getColor() {
        return 0;
    }

    public int getHeight() {
        return packFont.getHeight();
    }

    public int stringWidth(String s) {
        String str = convertInvalidChars(s);
        return packFont.stringWidth(str);
    }

    public int substringWidth(String s, int off, int len) {
        return stringWidth(s.substring(off, off + len));
    }

    /**
     * Picks the first of '?', '*', 'x' the font can draw, falling back to a space; spaces, tabs
     * and newlines are never replaced. Each replace swaps every occurrence of that character at
     * once, e.g. "aéé" with no 'é' glyph becomes "a??" when '?' is valid.
     */
    private String convertInvalidChars(String s) {
        char invalidChar;
        if (packFont.isCharValid('?')) {
            invalidChar = '?';
        } else if (packFont.isCharValid('*')) {
            invalidChar = '*';
        } else if (packFont.isCharValid('x')) {
            invalidChar = 'x';
        } else {
            invalidChar = ' ';
        }

        for (int i=0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && !packFont.isCharValid(c)) {
                s = s.replace(c, invalidChar);
            }
        }
        return s;
    }
}
