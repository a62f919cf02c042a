/*
 * Label with a background color, a border color and a set of border sides, all white with no
 * border by default.
 */
package com.jalrorel.game.farmfrenzy;

public class GCell extends GLabel {
    public static final int BORDER_NONE = 0x0;
    public static final int BORDER_LEFT = 0x1;
    public static final int BORDER_RIGHT = 0x2;
    public static final int BORDER_TOP = 0x4;
    public static final int BORDER_BOTTOM = 0x8;
    /**
     * Side flags are separate bits, so they combine with OR; BORDER_ALL is 0xF.
     */
    public static final int BORDER_ALL = BORDER_LEFT | BORDER_RIGHT | BORDER_TOP | BORDER_BOTTOM;


    public static final String ID_NODEHANDLER_FACE = "ID_CELL_NODEHANDLER_FACE";
    
    public int border = GCell.BORDER_NONE;
    public int bgColor = 0xFFFFFF;
    public int borderColor = 0xFFFFFF;

    public GCell(String caption) {
        super(caption);
    }

    public GCell(int width, int height, String caption) {
        super(width, height, caption);
    }
}
