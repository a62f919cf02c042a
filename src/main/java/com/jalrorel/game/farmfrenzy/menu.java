/*
 * Holds the element arrays of one menu screen as plain public data, with no behaviour.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * One menu screen: its mosaics, animations, texts and ten control values (uprav, null when the
 * menu has no text entries).
 */
public class menu {
	public elMenuMozAnim[] menuMoz, menuAnim;
	public eleMenuTxt[] menuTxt;
	public int[] uprav;
}
