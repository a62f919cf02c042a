/*
 * Declares a font's contract: height, string and substring widths, drawing whole strings or
 * substrings onto Graphics, and getting or setting color.
 */
package com.jalrorel.game.farmfrenzy;

public interface GFont {
	
	public int getHeight();
	
	public int stringWidth(String str);
	
	public void drawSubstring(Graphics g, String s, int offset, int len, int tx, int ty, int anchor);

	public void drawString(Graphics g, String str, int x1, int y1, int justify);

	public int substringWidth(String str, int offset, int len);
	
	public int getColor();
	
	public void setColor(int color);
	
}
