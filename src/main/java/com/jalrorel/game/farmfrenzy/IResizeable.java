/*
 * Receives a new width and height when the owner resizes.
 */
package com.jalrorel.game.farmfrenzy;

public interface IResizeable {
	public void onResize(int width, int height);
}
