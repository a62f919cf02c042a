/*
 * Callback told which Command was chosen and on which Displayable.
 */
package com.jalrorel.game.farmfrenzy;

public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
