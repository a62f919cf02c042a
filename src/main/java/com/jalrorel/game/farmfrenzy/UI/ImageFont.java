/*
 * Bitmap font that draws text by cutting glyphs out of one strip image. init reads font_0.png and
 * font_0.dat from the given directory. From them it builds a letter string, a width for each
 * letter, and prefix-sum x offsets into the strip. drawString and stringWidth walk the text with
 * the same advance rule: glyph width plus tracing, or spaceWidth for a space. Because of that,
 * measured and drawn widths agree, and chars found in no sheet add nothing. With defaultFont set,
 * nothing is loaded or drawn and sizes fall back to 10.
 */
package com.jalrorel.game.farmfrenzy.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.IOException;

public final class ImageFont {
	private Bitmap[] pImageFont;

	private int[][] fontLetterOffsetX;
	private byte[][] fontLetterWidth;
	public String[] sFont;

	private int tracing = 0;
	private int fontArrayLength = 0;
	public boolean defaultFont = false;
	private int spaceWidth = 2;
	public int baseline = 2;
	private boolean isRotate = false;

	public void init(String dir, boolean isRotate) {
		this.isRotate = isRotate;
		if (!defaultFont) {
			DataInputStream in = null;
			pImageFont = new Bitmap[1];
			fontLetterOffsetX = new int[1][];
			fontLetterWidth = new byte[1][];
			sFont = new String[1];
			fontArrayLength = 0;
			for (int i = 0; i < pImageFont.length; i++) {
				try {
					pImageFont[i] = RM.getImage(dir + "font_" + i + ".png");
					StringBuffer stringBuffer = new StringBuffer();
					try {
						in = new DataInputStream(RM.getStream(dir + "font_" + i + ".dat"));

						// The .dat file holds an unsigned letter count, then signed bytes for
						// tracing, space width and baseline. After that, each letter has a UTF
						// string and a width byte.
						int fontLetterAmount = in.readByte() & 0xFF;
						tracing = in.readByte();
						spaceWidth = in.readByte();
						baseline = in.readByte();
						fontLetterOffsetX[i] = new int[fontLetterAmount + 1];
						fontLetterWidth[i] = new byte[fontLetterAmount + 1];

						for (int j = 0; j < fontLetterAmount; j++) {
							 String line = in.readUTF();
							 stringBuffer.append(line);
							 fontLetterWidth[i][j] = in.readByte();
							 // Offsets are running sums, so widths 5, 7 and 4 give offsets 0, 5,
							 // 12 and 16. indexOf on sFont lines up with these tables only when
							 // each record's string is a single char.
							 fontLetterOffsetX[i][j + 1] = fontLetterOffsetX[i][j]
									+ fontLetterWidth[i][j];
						} // for_1
						// The sheet is counted only after its whole record was read. If reading
						// fails, the sheet is left out of every lookup.
						fontArrayLength++;
					} catch (Exception e) {
					} finally {
						try {
							in.close();
						} catch (IOException e) {
						}
					} // try/catch
					sFont[i] = stringBuffer.toString();
				} catch (Exception e) {
				}// try/catch
			}// for
		}// if
	}// init

	public void drawString(Graphics g, String s, int x, int y, int a) {
		if (!defaultFont) {
			Canvas c = g.getCanvas();
			Rect clip = c.getClipBounds();
			int ox = clip.left;
			int oy = clip.top;
			int ow = clip.right - clip.left;
			int oh = clip.bottom - clip.top;
			int yy, tt;
			// Anchor bits: 1 centers the text, so width 30 at x 100 starts at 85. 8 right-aligns
			// it, 64 puts y on the baseline, and 32 puts y on the bottom edge.
			if ((a & 1) == 1) {
				x -= stringWidth(s) >> 1;
			}
			if ((a & 8) == 8) {
				x -= stringWidth(s);
			}
			
			if ((a & 64) == 64) y -= getHeight() - baseline;
			if ((a & 32) == 32) {
				y -= getHeight();
			}
			int inc_x = x;
			for (int ci = 0; ci < s.length(); ++ci) {
				if (s.charAt(ci) != ' ') {
					for (int fi = 0; fi < fontArrayLength; fi++) {
						int num = sFont[fi].indexOf(s.charAt(ci));
						if (num != -1) {
							c.save();
							tt = pImageFont[fi].getHeight();
							yy = y < oy ? oy : y;
							if (y + tt > oy + oh) {
								tt = pImageFont[fi].getHeight() - ((y + tt) - (oy + oh));
							}
							if (tt < 0) tt = 0;
							// Clips to one glyph cell, with its top and height trimmed to the
							// current clip. The whole strip is then shifted left by the glyph's
							// offset so only that glyph shows, and restore drops the clip again.
							c.clipRect(inc_x, yy, inc_x + fontLetterWidth[fi][num],
									yy + tt);
							c.drawBitmap(pImageFont[fi], inc_x
									- fontLetterOffsetX[fi][num], y, null);
							c.restore();
							inc_x += fontLetterWidth[fi][num];
							inc_x += tracing;
							break;
						}// if
					}// for_2
				} else {
					inc_x += spaceWidth;
				}// if
			}// for_1
		}// if
	}// drawString

	public int getHeight(){
		return defaultFont ? 10 : isRotate ? pImageFont[0].getWidth() : pImageFont[0].getHeight();
	}
	
	public int stringWidth(String s) {
		if (!defaultFont) {
			int strWidth = 0;
			for (int i = 0; i < s.length(); ++i) {
				if (s.charAt(i) != ' ') {
					for (int fi = 0; fi < fontArrayLength; fi++) {
						int num = sFont[fi].indexOf(s.charAt(i));
						if (num != -1) {
							strWidth += fontLetterWidth[fi][num];
							strWidth += tracing;
							break;
						}// if
					}// for_2
				} else {
					strWidth += spaceWidth;
				}// if_1
			}// for_1
			return strWidth;
		} else {
			return 10;
		}
	}
	
}// class ImageFont
