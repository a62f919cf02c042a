/*
 * Carries one event or request through the node tree, with sender, window, target, direction, type
 * code, pointer position and deltas, key code and a handled flag. GNode routing rewrites
 * recipient, ascending, x and y in place as the message travels.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Hashtable;

public class GMessage {

    public static final int MSG_EMPTY = 0;
    public static final int MSG_POINTER_PRESSED = 1;
    public static final int MSG_POINTER_RELEASED = 2;
    public static final int MSG_POINTER_DRAGGED = 3;
    public static final int MSG_KEY_PRESSED = 4;
    public static final int MSG_KEY_RELEASED = 5;
    public static final int MSG_KEY_REPEATED = 6;
    public static final int MSG_REPAINT_REQUEST = 7;
    public static final int MSG_SCROLL_REQUEST = 8;
    /**
     * Key under which GNode.receiveMessage stores the message in the handler arguments.
     */
    public static final String ARG_MSG = "ARG_MSG";
    public GMessageTransferNode sender;
    public GWindow window;
    public GMessageTransferNode recipient;
    /**
     * True while the message climbs toward the root; the root flips it to false and sends it down.
     */
    public boolean ascending;
    public int type;
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int key;
    public Hashtable options;
    public boolean handled;

    public GMessage(GMessageTransferNode sender, GWindow window, GMessageTransferNode recipient, boolean ascending,
            int type, int x, int y, int dx, int dy, int key) {
        this.type = 0;
        this.options = null;
        this.handled = false;
        this.sender = sender;
        this.window = window;
        this.recipient = recipient;
        this.ascending = ascending;
        this.type = type;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.key = key;
    }

    /**
     * Same as the full constructor with both deltas zero.
     */
    public GMessage(GMessageTransferNode sender, GWindow window, GMessageTransferNode recipient, boolean ascending,
            int type, int x, int y, int key) {
        this(sender, window, recipient, ascending, type, x, y, 0, 0, key);
    }
}
