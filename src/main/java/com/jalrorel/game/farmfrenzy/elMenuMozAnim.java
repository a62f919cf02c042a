/*
 * Plain holder of three public ints, all zero until assigned.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * One mosaic or animation entry of a menu: mosaic or animation sNum drawn at X, Y.
 */
public class elMenuMozAnim {
	public int sNum, X, Y;
}
