/*
 * Plain record of public fields with no methods. The byte fields hold values from -128 to 127 and
 * are zero until set.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * One text entry of a menu: font index, string key "T" + id, position, anchor, position type,
 * wrap width and string flag.
 */
public class eleMenuTxt {
	public byte font;
	public int id;
	public int posX, posY;
	public byte ancor, typeF;
	public int widthF;
	public byte stringF;
}
