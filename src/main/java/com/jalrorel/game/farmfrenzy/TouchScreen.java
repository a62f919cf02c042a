/*
 * Exposes a compile-time flag marking touch input as supported.
 */
package com.jalrorel.game.farmfrenzy;

public interface TouchScreen {
	public static final boolean TOUCH_SCREEN_SUPPORTED = true;
}
