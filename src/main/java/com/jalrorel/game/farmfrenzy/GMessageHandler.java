/*
 * Callback that receives a node together with a message for it.
 */
package com.jalrorel.game.farmfrenzy;

public interface GMessageHandler {
    void HandleMessage(GNode node, GMessage message);
}
