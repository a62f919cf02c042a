/*
 * Shows a caption as a node whose text position is recomputed from node size, font and margins.
 * Unless a caller fixes the position, resetStringPosition centers the text on each axis, clamping
 * at zero, then reapplies the size-adjust flags, which can widen the node to the text. With
 * wrapping on, the caption is fitted to the node width less both margins and four more pixels
 * before it is measured. paint repeats this layout every frame before painting as a plain node.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Hashtable;

public class GLabel extends GNode {

    /**
     * Bit flags for setSizeToStrAdjust; ADJUST_ALL_TO_STR is all four ORed together, 1 | 2 | 4 | 8
     * = 15.
     */
    public static final int ADJUST_NONE = 0;
    public static final int ADJUST_BG_WIDTH_TO_STR = 1;
    public static final int ADJUST_BG_HEIGHT_TO_STR = 2;
    public static final int ADJUST_WIDTH_TO_STR = 4;
    public static final int ADJUST_HEIGHT_TO_STR = 8;
    public static final int ADJUST_ALL_TO_STR = 15;
    /**
     * Bit flags read by setStringAlignment: bit 1 centers horizontally, bit 2 vertically.
     */
    public static final int STR_ALIGN_HCENTER = 1;
    public static final int STR_ALIGN_VCENTER = 2;
    public static final String ID_NODEHANDLER_DRAWSTRING = "ID_LABEL_NODEHANDLER_DRAWSTRING";
    public String string = null;
    private int stringX = 0;
    private int stringY = 0;
    public int stringAnchor = 0;
    public int leftMargin = 0;
    public int rightMargin = 0;
    public int topMargin = 0;
    public int bottomMargin = 0;
    private GFont stringFont = null;
    private boolean strAlignedHcenter = true;
    private boolean strAlignedVcenter = true;
    public boolean wrapString = false;
    private int sizeToStrAdjust = 0;
    /**
     * Does nothing for a null or empty caption; otherwise measures against the node handed in and
     * wraps the caption when wrapString is set.
     */
    public GNodeHandler drawString = new GNodeHandler() {
        public void handleNode(GNode node, Hashtable args) {
            if (GLabel.this.string != null && GLabel.this.string.length() != 0) {
                int bgWidth = node.getWidth();
                String string = GLabel.this.string;
                if (GLabel.this.wrapString) {
                    string = YCUtils.adaptString(GLabel.this.string, bgWidth - GLabel.this.leftMargin - GLabel.this.rightMargin - 4, GLabel.this.stringFont);
                }
            }

        }
    };

    public GLabel(int width, int height, String caption) {
        super(width, height);
        this.string = caption;
        this.stringFont = GFontManager.get(IGUIConfig.get().getHeadlineRedFont());
        this.resetStringPosition();
    }

    /**
     * Starts at 4x4 and then resizes to the caption measured in font fntA: longest line width by
     * line height times line count, so two lines at height 10 give a height of 20.
     */
    public GLabel(String caption) {
        super(4, 4);
        this.string = caption;
        this.stringFont = GFontManager.get("fntA");
        int width = this.stringFont.stringWidth(YCUtils.longestLineInStr(this.string));
        int height = this.stringFont.getHeight() * YCUtils.numOfLinesInStr(this.string);
        this.onResize(width, height);
        this.resetStringPosition();
    }

    public void setStringFont(GFont font) {
        this.stringFont = font;
        this.resetStringPosition();
    }

    public GFont getStringFont() {
        return this.stringFont;
    }

    public int getSizeToStrAdjust() {
        return this.sizeToStrAdjust;
    }

    public void setSizeToStrAdjust(int _sizeToStrAdjust) {
        this.sizeToStrAdjust = _sizeToStrAdjust;
        if (this.sizeToStrAdjust != 0) {
            String string = this.string;
            if (this.wrapString) {
                string = YCUtils.adaptString(this.string, this.getWidth() - this.leftMargin - this.rightMargin - 4, this.stringFont);
            }

            // Flags 1 and 4 both set the width to the longest line plus both margins, e.g. 50 + 3
            // + 3 = 56, and only for non-empty, unwrapped captions.
            if ((_sizeToStrAdjust & 1) != 0 && !this.wrapString && this.string.length() > 0) {
                this.setWidth(this.stringFont.stringWidth(YCUtils.longestLineInStr(this.string)) + this.leftMargin + this.rightMargin);
            }

            if ((_sizeToStrAdjust & 4) != 0 && !this.wrapString && this.string.length() > 0) {
                this.setWidth(this.stringFont.stringWidth(YCUtils.longestLineInStr(this.string)) + this.leftMargin + this.rightMargin);
            }
        }

    }

    /**
     * Measures after the same wrapping rule used for layout, so the result reflects line breaks
     * that the node width forces.
     */
    public int getTargetStringWidth() {
        String adaptedString = this.string;
        if (this.wrapString) {
            adaptedString = YCUtils.adaptString(this.string, this.getWidth() - this.leftMargin - this.rightMargin - 4, this.stringFont);
        }

        return this.stringFont.stringWidth(YCUtils.longestLineInStr(adaptedString));
    }

    public int getTargetStringHeight() {
        String adaptedString = this.string;
        if (this.wrapString) {
            adaptedString = YCUtils.adaptString(this.string, this.getWidth() - this.leftMargin - this.rightMargin - 4, this.stringFont);
        }

        return this.stringFont.getHeight() * YCUtils.numOfLinesInStr(adaptedString);
    }

    /**
     * Turns off centering on both axes so the next layout keeps these coordinates.
     */
    public void setStringPosition(int x, int y) {
        this.stringX = x;
        this.strAlignedHcenter = false;
        this.stringY = y;
        this.strAlignedVcenter = false;
    }

    public void setStringX(int x) {
        this.stringX = x;
        this.strAlignedHcenter = false;
    }

    public void setStringY(int y) {
        this.stringY = y;
        this.strAlignedVcenter = false;
    }

    private void resetStringPosition() {
        String adaptedString = this.string;
        if (this.wrapString) {
            adaptedString = YCUtils.adaptString(this.string, this.getWidth() - this.leftMargin - this.rightMargin - 4, this.stringFont);
        }

        if (this.strAlignedHcenter) {
            this.stringX = this.getWidth() / 2 - this.stringFont.stringWidth(YCUtils.longestLineInStr(adaptedString)) / 2;
            if (this.stringX < 0) {
                this.stringX = 0;
            }
        }

        if (this.strAlignedVcenter) {
            // Example: height 30, font height 10 and two lines give 15 - 10 = 5.
            this.stringY = this.getHeight() / 2 - this.stringFont.getHeight() * YCUtils.numOfLinesInStr(adaptedString) / 2;
            if (this.stringY < 0) {
                this.stringY = 0;
            }
        }

        // Runs after positioning, so a width change it makes shows in the position only at the
        // next call, which paint makes each frame.
        this.setSizeToStrAdjust(this.sizeToStrAdjust);
    }

    /**
     * Each bit both sets and clears its axis: align 1 centers horizontally and stops vertical
     * centering, leaving stringY at its last computed value.
     */
    private void alignString(int align) {
        if ((align & 1) == 1) {
            this.strAlignedHcenter = true;
        } else {
            this.strAlignedHcenter = false;
        }

        if ((align & 2) == 2) {
            this.strAlignedVcenter = true;
        } else {
            this.strAlignedVcenter = false;
        }

        this.resetStringPosition();
    }

    public void setStringAlignment(int align) {
        this.alignString(align);
    }

    public void paint(Graphics g, Rectangle absClipRect, boolean visible) {
        // Layout runs before every paint so caption, font or size changes take effect; the parent
        // paint gets a time step of 0.
        this.resetStringPosition();
        super.paint(g, 0);
    }
}
