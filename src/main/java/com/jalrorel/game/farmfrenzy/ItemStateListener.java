/*
 * Callback told which Item changed its state.
 */
package com.jalrorel.game.farmfrenzy;

public interface ItemStateListener {
	void itemStateChanged(Item item);
}
