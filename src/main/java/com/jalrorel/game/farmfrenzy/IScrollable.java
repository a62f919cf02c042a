/*
 * Returning true makes GWindowManager.scroll skip its own scrolling.
 */
package com.jalrorel.game.farmfrenzy;

public interface IScrollable {
	public boolean onScroll(int dx, int dy);
}
