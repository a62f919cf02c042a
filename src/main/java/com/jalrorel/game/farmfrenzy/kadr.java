/*
 * Mutable data holder with public fields and no methods.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * One placed piece of a mosaic or an animation frame: collection sCol, rectangle sNum of it, at
 * sX, sY.
 */
public class kadr {
	/**
	 * Holds values only from -128 to 127.
	 */
	public byte sCol;
	public int sNum;
	public int sX, sY;
}
