/*
 * A callback for a click at point x, y.
 */
package com.jalrorel.game.farmfrenzy;

public interface IClickable {

	public void onClick(int x, int y);

}
