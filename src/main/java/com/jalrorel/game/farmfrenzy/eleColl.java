/*
 * Plain holder of four public ints, all zero until filled.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * One source rectangle of a collection (sprite sheet), read by Loader.init.
 */
public class eleColl {
	public int X, Y, DX, DY;
}
