/*
 * Label that also holds a Container of press handlers keyed by id, plus id strings for its
 * handlers. The caption-only constructor gives the root node a placeholder id; the sized
 * constructor leaves the id as the label sets it.
 */
package com.jalrorel.game.farmfrenzy;

public class GButton extends GLabel {
    public Container pressHandlers = new Container();

    public static final String ID_MSGHANDLER_DEACTIVATE = "ID_BUTTON_MSGHANDLER_DEACTIVATE";
    public static final String ID_NODEHANDLER_FACE = "ID_BUTTON_NODEHANDLER_FACE";

    public static final String ID_STATEHANDLER_CHECKPRESSED = "ID_BUTTON_STATEHANDLER_CHECKPRESSED";

    public GButton(String caption) {
        super(caption);
        root.id = "BUTTON_NO_ID";
    }

    public GButton(String caption, String id) {
        super(caption);
        root.id = id;
    }

    public GButton(int width, int height, String caption) {
        super(width, height, caption);
    }
}
