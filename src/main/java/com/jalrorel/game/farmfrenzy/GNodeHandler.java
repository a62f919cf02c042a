/*
 * Callback run by GNode.callNodeHandlers with the node and a table of named arguments.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Hashtable;

public interface GNodeHandler {
    public abstract void handleNode(GNode node, Hashtable args);
}
