/*
 * Empty listener interface that declares no callbacks.
 */
package com.jalrorel.game.farmfrenzy;

public interface ItemCommandListener {
}
