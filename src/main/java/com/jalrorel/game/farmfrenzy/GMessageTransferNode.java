/*
 * Routing contract: accept a message, forward it by direction, or pass it downward.
 */
package com.jalrorel.game.farmfrenzy;

public interface GMessageTransferNode {
    void receiveMessage(GMessage msg);
    void routeMessage(GMessage msg);
    void sendDescendingMessage(GMessage msg, boolean broadcast);
}
