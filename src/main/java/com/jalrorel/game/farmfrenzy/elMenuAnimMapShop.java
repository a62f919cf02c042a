/*
 * Plain holder of public fields; all are zero until something assigns them.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * One marker on a map or shop screen: animation animLvl at X, Y, drawn when condition is 1.
 */
public class elMenuAnimMapShop {
	public int animLvl, X, Y;
	public byte condition;
}
