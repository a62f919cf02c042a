/*
 * Joins InputConnection and OutputConnection into one two-way connection type.
 */
package com.jalrorel.game.farmfrenzy;

public interface StreamConnection extends InputConnection, OutputConnection {
}
