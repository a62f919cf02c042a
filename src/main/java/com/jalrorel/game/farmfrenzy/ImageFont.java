/*
 * Draws and measures text from a bitmap glyph atlas, or falls back to the device font or to a
 * second atlas rendered at run time from game.abc. An init overload must run first: it loads
 * font_0.png and font_0.dat under the given path into sFont and the parallel per-glyph width and
 * offset arrays, and the five-argument overload can also build the generated atlas in
 * pImageFontDef, sFontDef and the *Def arrays. Drawing moves x and y by the anchor bits, using
 * stringWidth and getHeight, then walks the string. For each glyph it narrows the clip to the
 * glyph's cell and draws the atlas shifted so only that glyph shows. dConst.HD and the shared
 * game.IMAGE_FONT flag choose the path, and drawing or measuring sets that flag back to true
 * unless the ILANG property is 9 or more.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;

public final class ImageFont {

	/**
	 * Atlas loaded from font_0.png; every glyph listed in sFont is cut out of this image.
	 */
	private Image pImageFont;
	/**
	 * Atlas drawn by the five-argument init; it stays null unless needsec was true.
	 */
	private Image pImageFontDef;
	/**
	 * Read from the font data; a baseline anchor (bit 64) moves y up by the glyph height minus
	 * this value.
	 */
	public int baseline;
	/**
	 * Outline (background) and fill (foreground) colours for the device-font path when not HD.
	 */
	static int defaultFGColor = 0xFFFFFF;
	static int defaultBGColor = 0;
	/**
	 * Glyph characters in file order; a character's index here is its index into the per-glyph
	 * arrays.
	 */
	public String sFont;
	public String sFontDef;
	private byte fontLetterWidth[];
	private int fontLetterOffsetX[];
	private int fontLetterOffsetY[];
	/**
	 * Cell height in HD mode, which getHeight returns there.
	 */
	private byte fontLetterHeight;
	private int fontLetterOffsetXDef[];
	private byte fontLetterWidthDef[];
	private int fontLetterOffsetYDef[];
	/**
	 * Extra pixels added after every drawn glyph, so widths include one tracing per glyph,
	 * trailing one included.
	 */
	private int tracing = 0;
	/**
	 * Set only by the five-argument init; then, while game.IMAGE_FONT is false, HD drawing and
	 * measuring use the generated atlas.
	 */
	private boolean needDefFont = false;
	/**
	 * Default of 2 until the font data overrides it.
	 */
	private int spaceWidth = 2;
	
	public ImageFont() {
		baseline = 2;
	}
	
	public void init(MIDlet pMidlet, String path) {
		try {
			pImageFont = Image.createImage(path + "font_0.png");
			StringBuffer stringbuffer = new StringBuffer();
			DataInputStream datainputstream = new DataInputStream(GetResource.getResourceAsStream(path + "font_0.dat"));
			try {
				int sl = 0, i = 0;
				if (dConst.HD) {
					sl = datainputstream.readByte();
					// readByte is signed, so masking gives a count of 0 to 255; a stored byte of
					// -56 means 200 glyphs.
					sl = sl & 255;
					tracing = datainputstream.readByte();
					spaceWidth = datainputstream.readByte();
					baseline = datainputstream.readByte();
					fontLetterHeight = datainputstream.readByte();
                    
                    fontLetterOffsetX = new int[sl];
                    fontLetterOffsetY = new int[sl];
                    fontLetterWidth = new byte[sl];
                    
					for (i = 0; i < sl; i++) {
						String s = datainputstream.readUTF();
						stringbuffer.append(s);
						fontLetterOffsetX[i] = datainputstream.readInt();
						fontLetterOffsetY[i] = datainputstream.readInt();
						fontLetterWidth[i] = datainputstream.readByte();
					}
				} else {
					sl = datainputstream.readByte();
					sl = sl & 255;
					tracing = datainputstream.readByte();
					spaceWidth = datainputstream.readByte();
					baseline = datainputstream.readByte();
                    
					// One extra slot lets the loop store where the next glyph starts; positions
					// are running sums of widths, so widths 5 and 3 give offsets 0, 5 and 8 in a
					// single row.
					fontLetterOffsetX = new int[sl + 1];
					fontLetterWidth = new byte[sl + 1];
                    
					for (i = 0; i < sl; i++) {
						String s = datainputstream.readUTF();
						stringbuffer.append(s);
						fontLetterWidth[i] = datainputstream.readByte();
						fontLetterOffsetX[i + 1] = fontLetterOffsetX[i]+ fontLetterWidth[i];
					}
				}
				datainputstream.close();
			} catch (Exception e) {
			}
			// A failed read is dropped and sFont keeps the characters appended so far; if the
			// image fails to load, the outer catch skips this and sFont stays unset.
			sFont = stringbuffer.toString();
		} catch (Exception exception) {
		}
	}
	/**
	 * Without HD the clip is reset to the full game.Width by game.Height screen first, so a clip
	 * left by earlier drawing cannot cut the text.
	 */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (g==null) return;
		if (!dConst.HD) {
			g.setClip(0, 0, game.Width, game.Height);
		}
		drawString_(g, s, x, y, anchor);
	}
	public void drawString_(Graphics g, String s, int x, int y, int anchor) {
		// For ILANG 9 or more the flag starts false and Loader.testStringNumbers decides per
		// string whether the image font is used; the flag is reset at the end.
		if (StringManager.getProperty("ILANG", 0) >= 9	&& game.IMAGE_FONT == false) {
			game.IMAGE_FONT = Loader.testStringNumbers(s);
		}
		if (!dConst.HD) {
			if (game.IMAGE_FONT == false) {
				// Bit 1 centres the text on x, bit 8 puts x at its right end, and bits 64 and 32
				// lift y by part or all of the height.
				int align = anchor & 1;
				try {
					if (align == 1) {
						x -= stringWidth(s) >> 1;
					}
					if ((anchor & 8) == 8) {
						x -= stringWidth(s);
					}
					if ((anchor & 64) == 64) {
						y -= getHeight() >> 1;
					}
					if ((anchor & 32) == 32) {
						y -= getHeight();
					}
					// Drawing the string four times one pixel off in the background colour, then
					// once on top in the foreground colour, gives a one-pixel outline.
					g.setColor(defaultBGColor);
					g.drawString(s, x - 1, y, 20);
					g.drawString(s, x, y - 1, 20);
					g.drawString(s, x + 1, y, 20);
					g.drawString(s, x, y + 1, 20);

					g.setColor(defaultFGColor);
					g.drawString(s, x, y, 20);
				} catch (Exception exception) {
				}
			} else if (game.IMAGE_FONT == true) {
				// The clip is saved because each glyph narrows it and it must be restored before
				// the next one.
				int clipx = g.getClipX();
				int clipy = g.getClipY();
				int clipw = g.getClipWidth();
				int cliph = g.getClipHeight();
				int align = 0;
				align = anchor & 1;
				if (align == 1) {
					x -= stringWidth(s) >> 1;
				}
				if ((anchor & 8) == 8) {
					x -= stringWidth(s);
				}
				if ((anchor & 64) == 64) {
					y -= getHeight() - baseline;
				}
				if ((anchor & 32) == 32) {
					y -= getHeight();
				}
				int spos_x = x;
				for (int i = 0; i < s.length(); i++) {
					// A space advances by spaceWidth, '~' and '|' are skipped, and a character not
					// in sFont is skipped without advancing.
					if (s.charAt(i) == ' ') {
						spos_x += spaceWidth;
					} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
						// separators are not drawn
					} else {
						int num = sFont.indexOf(s.charAt(i));
						if (num != -1) {
							// The whole atlas is drawn shifted left by the glyph's offset so only
							// that glyph falls inside the clip; a glyph at atlas x 40 drawn at pen
							// 100 puts the atlas at 60.
							g.clipRect(spos_x, y, fontLetterWidth[num], pImageFont.getHeight());
							g.drawImage(pImageFont, spos_x - fontLetterOffsetX[num], y, 20);
							g.setClip(clipx, clipy, clipw, cliph);
							spos_x += fontLetterWidth[num];
							spos_x += tracing;
						}
					}
				}
			}
		} else {
			if (needDefFont == true && game.IMAGE_FONT == false) {
				// Right-to-left text: x is moved to the right edge and the pen moves left,
				// subtracting each glyph's width before drawing it.
				if (game.isFarsi == true) {
					int clipx = game.clipX;
					int clipy = game.clipY;
					int clipw = game.clipW;
					int cliph = game.clipH;
					// Bit 1 adds half the width and bit 4 the whole width, turning a centre or
					// left anchor into the right edge where drawing starts.
					if ((anchor & 1) == 1) {
						x += stringWidth(s) >> 1;
					}
					if ((anchor & 4) == 4) {
						x += stringWidth(s);
					}
					if ((anchor & 64) == 64) {
						y -= getHeight() - baseline;
					}
					if ((anchor & 32) == 32) {
						y -= getHeight();
					}
					int spos_x = x;
					for (int i = 0; i < s.length(); i++) {
						if (s.charAt(i) == ' ') {
							spos_x -= spaceWidth;
						} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
							// separators are not drawn
						} else {
							int num = sFontDef.indexOf(s.charAt(i));
							if (num != -1) {
								spos_x -= fontLetterWidthDef[num];
								// Cells are two pixels taller than the letter height to hold the
								// outline above and below.
								game.clipRect(spos_x, y, fontLetterWidthDef[num], fontLetterHeight + 2);
								// The source position is the glyph's atlas offset plus how far the
								// clip origin lies past the pen, so a glyph clipped on its left
								// still copies its visible part from the right place.
								GetResource.drawImage(g, pImageFontDef, game.clipX - spos_x + fontLetterOffsetXDef[num], game.clipY	- y + fontLetterOffsetYDef[num], game.clipW, game.clipH, game.clipX, game.clipY);
								game.setClip(clipx, clipy, clipw, cliph);
								spos_x -= tracing;
							}
						}
					}
				} else {
					int clipx = game.clipX;
					int clipy = game.clipY;
					int clipw = game.clipW;
					int cliph = game.clipH;
					if ((anchor & 1) == 1) {
						x -= stringWidth(s) >> 1;
					}
					if ((anchor & 8) == 8) {
						x -= stringWidth(s);
					}
					if ((anchor & 64) == 64) {
						y -= getHeight() - baseline;
					}
					if ((anchor & 32) == 32) {
						y -= getHeight();
					}
					int spos_x = x;
					for (int i = 0; i < s.length(); i++) {
						if (s.charAt(i) == ' ') {
							spos_x += spaceWidth;
						} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
							// separators are not drawn
						} else {
							int num = sFontDef.indexOf(s.charAt(i));
							if (num != -1) {
								game.clipRect(spos_x, y, fontLetterWidthDef[num], fontLetterHeight + 2);
								GetResource.drawImage(g, pImageFontDef, game.clipX - spos_x + fontLetterOffsetXDef[num], game.clipY	- y + fontLetterOffsetYDef[num], game.clipW, game.clipH, game.clipX, game.clipY);
								game.setClip(clipx, clipy, clipw, cliph);
								spos_x += fontLetterWidthDef[num];
								spos_x += tracing;
							}

						}
					}
				}
			} else {
				int clipx = game.clipX;
				int clipy = game.clipY;
				int clipw = game.clipW;
				int cliph = game.clipH;
				if ((anchor & 1) == 1) {
					x -= stringWidth(s) >> 1;
				}
				if ((anchor & 8) == 8) {
					x -= stringWidth(s);
				}
				if ((anchor & 64) == 64) {
					y -= getHeight() - baseline;
				}
				if ((anchor & 32) == 32) {
					y -= getHeight();
				}
				int spos_x = x;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						spos_x += spaceWidth;
					} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
						// separators are not drawn
					} else {
						int num = sFont.indexOf(s.charAt(i));
						if (num != -1) {
							game.clipRect(spos_x, y, fontLetterWidth[num], fontLetterHeight);
							GetResource.drawImage(g, pImageFont, game.clipX - spos_x + fontLetterOffsetX[num], game.clipY - y	+ fontLetterOffsetY[num], game.clipW, game.clipH, game.clipX, game.clipY);
							game.setClip(clipx, clipy, clipw, cliph);
							spos_x += fontLetterWidth[num];
							spos_x += tracing;
						}
					}
				}
			}
		}
		// Clears any per-string choice made above so the next call starts from the ILANG default.
		game.IMAGE_FONT = (StringManager.getProperty("ILANG", 0) >= 9) ? false : true;
	}
	/**
	 * HD returns the height read from the data; otherwise the device font's height or the atlas
	 * image's height, depending on the flag.
	 */
	public int getHeight() {
		if (dConst.HD) {
			return fontLetterHeight;
		} 
		if (game.IMAGE_FONT == false) {
			return Font.getDefaultFont().getHeight();
		}
		return pImageFont.getHeight();
	}
	/**
	 * Each glyph adds its width plus tracing: with widths 5 and 6 and tracing 1, "AB" is 13 and "A
	 * B" with spaceWidth 2 is 15.
	 */
	public int stringWidth(String s) {
		if (StringManager.getProperty("ILANG", 0) >= 9
				&& game.IMAGE_FONT == false) {
			game.IMAGE_FONT = Loader.testStringNumbers(s);
		}
		int width = 0;
		if (dConst.HD) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					width += spaceWidth;
				} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
					// separators take no space
				} else {
					int num = -1;
					if (needDefFont == true && game.IMAGE_FONT == false) {
						num = sFontDef.indexOf(s.charAt(i));
					} else {
						num = sFont.indexOf(s.charAt(i));
					}
					if (num != -1) {
						// The width table must match the table used for indexOf above, or the
						// index would point at the wrong glyph.
						width += (needDefFont == true && game.IMAGE_FONT == false) ? fontLetterWidthDef[num]	: fontLetterWidth[num];
						width += tracing;
					}
				}
			}

		} else {
			if (game.IMAGE_FONT == false) {
				// The device-font path returns early, so the flag is reset here before returning.
				width = Font.getDefaultFont().stringWidth(s);
				game.IMAGE_FONT = (StringManager.getProperty("ILANG", 0) >= 9) ? false : true;
				return width;
			} else if (game.IMAGE_FONT == true) {
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						width += spaceWidth;
					} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
						// separators take no space
					} else {
						int num = sFont.indexOf(s.charAt(i));
						if (num != -1) {
							width += fontLetterWidth[num];
							width += tracing;
						}
					}
				}
			}
		}
		game.IMAGE_FONT = (StringManager.getProperty("ILANG", 0) >= 9) ? false : true;
		return width;
	}
	
	/**
	 * Always reads the HD data layout, whatever dConst.HD is, then with needsec renders game.abc
	 * into a second atlas using fg and bg colours.
	 */
	public void init(MIDlet pMidlet, String path, boolean needsec,int fg,int bg) {
		try {
			pImageFont = Image.createImage(path + "font_0.png");
			StringBuffer stringbuffer = new StringBuffer();
			DataInputStream datainputstream = new DataInputStream(GetResource.getResourceAsStream(path + "font_0.dat"));
			try {
				int sl, i;

				sl = datainputstream.readByte();
				sl = sl & 255;
				tracing = datainputstream.readByte();
				spaceWidth = datainputstream.readByte();
				baseline = datainputstream.readByte();
				fontLetterHeight = datainputstream.readByte();
				fontLetterOffsetX = new int[sl];
				fontLetterOffsetY = new int[sl];
				fontLetterWidth = new byte[sl];
				for (i = 0; i < sl; i++) {
					String s = datainputstream.readUTF();
					stringbuffer.append(s);
					fontLetterOffsetX[i] = datainputstream.readInt();
					fontLetterOffsetY[i] = datainputstream.readInt();
					fontLetterWidth[i] = datainputstream.readByte();
				}
				datainputstream.close();
			} catch (Exception e) {
			}
			sFont = stringbuffer.toString();
		} catch (Exception exception) {
		}

		if (needsec == true) {
			needDefFont = needsec;
			sFontDef = new String(game.abc);
			fontLetterOffsetXDef = new int[this.sFontDef.length()];
			fontLetterOffsetYDef = new int[this.sFontDef.length()];
			fontLetterWidthDef = new byte[this.sFontDef.length()];
			Font fFont = new Font(64, 0, fontLetterHeight - 2);
			fFont.paint.setTextSize(fontLetterHeight - 2);

			// measure the glyph atlas to pick a texture size
			int mpW = 512, mpH = 512, cX = mpW, cY = -1;
			for (int i = 0; i < this.sFontDef.length(); i++) {
				char curChr = this.sFontDef.charAt(i);
				int wChr = fFont.stringWidth(String.valueOf(curChr));
				
				if (cX + (wChr) > mpW) {
					cX = 2;
					if (cY == -1) {
						cY = 2;
					} else {
						cY += fontLetterHeight + 4;
					}
				}
				cX += wChr + 4;
			}

			// Rounds the atlas height up to 128, 256, 512 or 1024; with height 20 and four rows
			// the last row is at 74, so 98 becomes 128.
			mpH = cY + 4 + fontLetterHeight;
			if (mpH < 128) {
				mpH = 128;
			} else if (mpH < 256) {
				mpH = 256;
			} else if (mpH < 512) {
				mpH = 512;
			} else if (mpH < 1024) {
				mpH = 1024;
			} else {
				// Too tall at width 512, so the layout is redone at width 1024 and the height is
				// capped at 1024.
				mpW = 1024;
				cX = mpW;
				cY = -1;
				for (int i = 0; i < sFontDef.length(); i++) {

					char curChr = sFontDef.charAt(i);
					int wChr = fFont.stringWidth(String.valueOf(curChr));

					if (cX + wChr > mpW) {
						cX = 2;
						if (cY == -1) {
							cY = 2;
						} else {
							cY += fontLetterHeight + 4;
						}
					}
					cX += wChr + 4;
				}

				mpH = cY + 4 + fontLetterHeight;
				if (mpH < 128) {
					mpH = 128;
				} else if (mpH < 256) {
					mpH = 256;
				} else if (mpH < 512) {
					mpH = 512;
				} else {
					mpH = 1024;
				}
			}

			pImageFontDef = Image.createImageTr(mpW, mpH);
			Graphics imgG = pImageFontDef.getGraphics();
			imgG.setFont(fFont);

			// Repeats the measuring layout exactly, so every glyph lands inside the texture size
			// chosen above.
			cX = mpW;
			cY = -1;
			for (int i = 0; i < sFontDef.length(); i++) {
				char curChr = sFontDef.charAt(i);
				int wChr = fFont.stringWidth(String.valueOf(curChr));
				
				if (cX + wChr > mpW) {
					cX = 2;
					if (cY == -1) {
						cY = 2;
					} else {
						cY += fontLetterHeight + 4;
					}
				}

				imgG.setColor(bg);
				imgG.drawChar(curChr, cX - 1, cY, 20);
				imgG.drawChar(curChr, cX, cY - 1, 20);
				imgG.drawChar(curChr, cX + 1, cY, 20);
				imgG.drawChar(curChr, cX, cY + 1, 20);
				imgG.setColor(fg);
				imgG.drawChar(curChr, cX, cY, 20);
				// The stored cell starts one pixel left of and above the pen and is 2 wider, to
				// include the outline; a 10-pixel character at cX 2 gets offset 1 and width 12.
				fontLetterOffsetXDef[i] = cX - 1;
				fontLetterOffsetYDef[i] = cY - 1;
				fontLetterWidthDef[i] = (byte) (wChr + 2);
				cX += wChr + 4;
			}
		}
	}
	/**
	 * Draws at 1.5 times size, computing each scaled value as v + (v >> 1), so a width of 21
	 * becomes 31; when dConst.HD is false it only updates the flag.
	 */
	public void drawStringScale(Graphics g, String s, int x, int y, int anchor) {
		if (g==null) return;
		if (StringManager.getProperty("ILANG", 0) >= 9	&& game.IMAGE_FONT == false) {
			game.IMAGE_FONT = Loader.testStringNumbers(s);
		}
		if (dConst.HD) {
			if (needDefFont == true && game.IMAGE_FONT == false) {
				int clipx = game.clipX;
				int clipy = game.clipY;
				int clipw = game.clipW;
				int cliph = game.clipH;
				int sW = stringWidth(s);
				sW += sW >> 1;
				int sH = getHeight();
				sH += sH >> 1;
				int b_line = baseline;
				b_line += b_line >> 1;
				int sW_=spaceWidth;
				sW_ +=  sW_ >> 1;
				if ((anchor & 1) == 1) {
					x -= sW >> 1;
				}
				if ((anchor & 8) == 8) {
					x -= sW;
				}
				if ((anchor & 64) == 64) {
					y -= sH - b_line;
				}
				if ((anchor & 32) == 32) {
					y -= sH;
				}
				int spos_x = x;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						spos_x += sW_;
					} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
						// separators are not drawn
					} else {
						int num = sFontDef.indexOf(s.charAt(i));
						if (num != -1) {
							game.clipRect(spos_x, y, fontLetterWidthDef[num], fontLetterHeight + 2);
							g.drawRegionWithScale(pImageFontDef, game.clipX - spos_x + fontLetterOffsetXDef[num]
							        , game.clipY - y + fontLetterOffsetYDef[num], game.clipW, game.clipH, 0,
								game.clipX, game.clipY, 20, 1.5f, 1.5f);
							game.setClip(clipx, clipy, clipw, cliph);
							// Each glyph advances by its width and tracing, both scaled by 1.5 the
							// same way.
							spos_x += fontLetterWidthDef[num];
							spos_x += (fontLetterWidthDef[num]>>1);
							spos_x += tracing;
							spos_x += (tracing>>1);
						}
					}
				}
			} else {
				int clipx = game.clipX;
				int clipy = game.clipY;
				int clipw = game.clipW;
				int cliph = game.clipH;
				int sW = stringWidth(s);
				sW += sW >> 1;
				int sH = getHeight();
				sH += sH >> 1;
				int b_line = baseline;
				b_line += b_line >> 1;
				int sW_=spaceWidth;
				sW_ += sW_ >> 1;
				if ((anchor & 1) == 1) {
					x -= sW >> 1;
				}
				if ((anchor & 8) == 8) {
					x -= sW;
				}
				if ((anchor & 64) == 64) {
					y -= sH - b_line;
				}
				if ((anchor & 32) == 32) {
					y -= sH;
				}
				int spos_x = x;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						spos_x += sW_;
					} else if ((s.charAt(i) == '~') || (s.charAt(i) == '|')) {
						// separators are not drawn
					} else {
						int num = sFont.indexOf(s.charAt(i));
						if (num != -1) {
							game.clipRect(spos_x, y, fontLetterWidth[num], fontLetterHeight);
							g.drawRegionWithScale(pImageFont, game.clipX - spos_x + fontLetterOffsetX[num]
                                    , game.clipY - y + fontLetterOffsetY[num], game.clipW, game.clipH, 0,
								game.clipX, game.clipY, 20, 1.5f, 1.5f);
							game.setClip(clipx, clipy, clipw, cliph);
							spos_x += fontLetterWidth[num];
							spos_x += (fontLetterWidth[num]>>1);
							spos_x += tracing;
							spos_x += (tracing>>1);
						}
					}
				}
			}
		}
		game.IMAGE_FONT = (StringManager.getProperty("ILANG", 0) >= 9) ? false : true;
	}
	
	/**
	 * Scaled width, e.g. 20 becomes 30.
	 */
	public int stringWidth15(String str)
	{
		int w = stringWidth(str);
		w+=w>>1;
		return w;
	}
	/**
	 * Height plus baseline, scaled by 1.5: height 20 and baseline 2 give 22, then 33.
	 */
	public int getHeightB15()
	{
		int h = getHeight() + baseline; 
		h+=h>>1;
		return h;
	} 
}
