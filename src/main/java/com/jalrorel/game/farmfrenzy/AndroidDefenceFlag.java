/*
 * Holds one compile-time constant flag, ANDROID_DEFENCE, set to true.
 */
package com.jalrorel.game.farmfrenzy;

public interface AndroidDefenceFlag
{
	public static final boolean ANDROID_DEFENCE = true;
}
