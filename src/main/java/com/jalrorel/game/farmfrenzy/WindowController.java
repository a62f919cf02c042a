/*
 * Lets callers read and set a window's anchored position and size, refresh it, or close it.
 */
package com.jalrorel.game.farmfrenzy;

public interface WindowController
{
	int getAnchor();
	int getHeight();
	int getWidth();
	int getX();
	int getY();
	void setPosition(int x, int y, int anchor);
	void refresh();
	void close();
}
