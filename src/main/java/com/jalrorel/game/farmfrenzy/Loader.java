/*
 * Loads a binary layout resource into static tables and draws from them: sprite source rectangles
 * (collekcii), composite layouts (mozaiki), animations stored as frames of flakes (animaca), and
 * either menu definitions or map-shop markers. init must run before any draw call. It reads six
 * offset tables from the head of the byte stream, then jumps to each record offset and decodes it
 * with getByte and getInt, which both advance one shared cursor. Drawing flows from menus, mosaics
 * and boxes down through drawAnimation to drawCollection, which maps a collection to a loaded
 * image and clips or scales the sprite region. The class also holds camera-focus smoothing, touch
 * hit tests by overlap area, direction-based nearest-point search and word-wrapping text layout,
 * with per-entry frame counters and menu key state shared across draw calls.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public final class Loader {
	/**
	 * Per collection, the sprite source rectangles decoded by init from the offsets in ptr[0].
	 * drawCollection uses X and Y as the sprite's top-left inside its image and DX and DY as its
	 * width and height; the size and touch helpers read DX and DY as the flake size.
	 */
	public static eleColl[][] collekcii;

	/**
	 * Composite layouts filled from ptr[1]; each is a list of kadr entries giving collection
	 * (sCol), sprite number (sNum) and offset (sX, sY), drawn in list order by drawMosaic.
	 */
	private static kadr[][] mozaiki;

	/**
	 * Indexed [animation][frame][flake]. A frame whose flake-count byte is 0 is left null, which
	 * is why every reader checks the frame for null before taking its length.
	 */
	private static kadr[][][] animaca;

	/**
	 * Raw bytes of the resource being decoded. init clears it to null once decoding ends, so
	 * getByte may only run inside init.
	 */
	private static byte[] data;

	/**
	 * Read cursor into data. getByte post-increments it, and init resets it to each record's
	 * offset before decoding that record.
	 */
	private static int index;

	/**
	 * Buffer size readData uses when passed -1, which is how init calls it; a resource longer than
	 * this is only read up to this many bytes.
	 */
	private static final int MAX_BYTE = 36000;

	public static final int MAX_FINGER = 30;

	/**
	 * Six offset tables read from the head of the data. init decodes slot 0 as collections, 1 as
	 * mosaics, 2 as animations, 4 as menus or map-shop markers and 5 as the level size.
	 */
	private static int[][] ptr = new int[6][];

	/**
	 * Clip limit applied by both sprite drawers: 0 means no clip; a positive value is a bottom
	 * edge (sprites starting at or below it are skipped, taller ones are cut); a negative value is
	 * a right edge given as its negation.
	 */
	public static int isCut = 0;

	/**
	 * Next frame to draw for each menu animation entry (drawItemMenu, drawMyDial) or map-shop
	 * marker (drawLevel), both sharing this array. init clears it and switching to another menu
	 * clears it again; its 160 slots bound how many entries a menu or marker list may use.
	 */
	private static int[] cadrAnim = new int[160];

	/**
	 * Menu definitions, filled by init only when the loaded file name ends in neither "b.l" nor
	 * "c.l".
	 */
	private static menu[] menuki;

	/**
	 * Number of the menu drawn last; a different number on the next draw restarts all frame
	 * counters and re-arms isKey.
	 */
	private static int lastItem = -1;

	/**
	 * True while key still has to be filled from the current menu's uprav bytes; set on every menu
	 * change and cleared after the copy.
	 */
	private static boolean isKey = true;

	/**
	 * Ten control values copied from a menu's uprav. drawItemMenu treats key[8] as a menu to
	 * switch to (255 means none) and key[9] as a countdown of draws before that switch.
	 */
	public static int[] key = new int[10];

	/**
	 * Camera offset recomputed by calcVelocity from the focus point and clamped to the level
	 * bounds.
	 */
	public static int velocityX = 0;

	public static int velocityY = 0;

	/**
	 * Level size read from the ptr[5] record by init; modes 0, 5, 6 and 7 skip that read and keep
	 * the previous values.
	 */
	public static int widthLevel;

	public static int heightLevel;

	/**
	 * Focus placements used by setFocus to choose newSlowDirect; FOCUS_CENTER and FOCUS_ALIGN
	 * share the value 0.
	 */
	private static final int FOCUS_ALIGN = 0;

	public static final int FOCUS_CENTER = 0;

	public static final int FOCUS_LEFT = 1;

	public static final int FOCUS_RIGHT = 2;

	/**
	 * Focus state: focusX and focusY are the current point, focusNewX and focusNewY the target,
	 * focusWidth and focusHeight the size of the followed box, focusSlow the largest step per
	 * calcVelocity call (0 snaps at once) and focusType the last placement.
	 */
	private static int focusX = 0;
	private static int focusY = 0;
	private static int focusWidth = 0;
	private static int focusHeight = 0;
	private static int focusSlow = 0;
	private static int focusType = 0;
	private static int focusNewX = 0;
	private static int focusNewY = 0;

	// maps a collection index to an image index for each mode in HD builds
	private static int[][] zamenaCol = { { -1, 1, 2, 3, 4, 5, 6, 7, 8, -1, -1 }, { -1, 3, 4, 5, 6, 7, 8, -1, -1, -1, -1 },
			{ -1, 2, 9, -1, -1, -1, -1, -1, -1, -1, -1 }, { -1, 2, 4, 5, 6, 7, 8, -1, -1, -1, -1 } };

	/**
	 * Drops every loaded table, including menuMapShop, so a new init starts from empty state, then
	 * asks for a garbage collection and calls game.Sleep(50) before returning.
	 */
	public static void clear() {
		data = null;
		collekcii = null;
		mozaiki = null;
		animaca = null;
		menuki = null;
		menuMapShop = null;
		System.gc();
		game.Sleep(50L);
	}

	/**
	 * Returns a buffer of max bytes (MAX_BYTE when max is -1) filled from the named resource. Any
	 * exception, including the EOFException that readFully throws when the resource is shorter
	 * than the buffer, is swallowed: the buffer comes back with the bytes read so far and zeros
	 * after them.
	 */
	public static byte[] readData(String name, int max) {
		byte[] data = new byte[max == -1 ? MAX_BYTE : max];
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(GetResource.getResourceAsStream(name));
			dis.readFully(data);
			dis.close();
			dis = null;
		} catch (Exception e) {
			if (dis != null)
				try {
					dis.close();
				} catch (IOException ioexception) {
				}
		} finally {
			// Closes the stream only if the try block did not already close it and set dis to
			// null.
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
				}
		}

		return data;
	}

	/**
	 * Step handed to slowEffect when calcVelocity moves currentSlowDirect toward newSlowDirect.
	 */
	private static final int STEP_DIRECT = 0;

	/**
	 * Decodes a whole resource into the static tables and sets game.mode to type. The header is,
	 * for each of the six ptr slots, one count byte followed by that many 16-bit offsets; for
	 * example the bytes 02 00 10 00 20 make a slot hold offsets 16 and 32. Each section is then
	 * read by moving index to an offset and decoding the record there, so records may sit anywhere
	 * in the file and in any order.
	 */
	public static void init(String name, int type) {
		clear();
		data = readData(name, -1);
		game.mode = type;
		index = 0;
		for (int j = 0; j < ptr.length; j++) {
			// Each slot's count is one unsigned byte, so a slot holds at most 255 offsets; a count
			// of 0 gives an empty array rather than null, which is why the sections below test the
			// length.
			int max = getByte();
			ptr[j] = new int[max];
			for (int i = 0; i < ptr[j].length; i++) {
				ptr[j][i] = getInt();
			}
		}

		// One collection per ptr[0] offset. Its sprite count is a 16-bit value, unlike the
		// one-byte counts of mosaics and animations, followed by X, Y, DX and DY for each sprite,
		// each unsigned 16-bit.
		collekcii = new eleColl[ptr[0].length][];
		int i = 0;
		int j = 0;
		for (i = 0; i < ptr[0].length; i++) {
			index = ptr[0][i];
			int kolvo = getInt();
			collekcii[i] = new eleColl[kolvo];
			for (j = 0; j < kolvo; j++) {
				eleColl el = new eleColl();
				el.X = getInt();
				el.Y = getInt();
				el.DX = getInt();
				el.DY = getInt();
				collekcii[i][j] = el;
			}

		}

		// Mosaic records: one count byte, then per entry a collection byte and three unsigned
		// 16-bit values, so offsets loaded here lie in 0 to 65535.
		if (ptr[1] != null)
			if (ptr[1].length > 0) {
				mozaiki = new kadr[ptr[1].length][];
				for (i = 0; i < ptr[1].length; i++) {
					index = ptr[1][i];
					int kolvo = getByte();
					mozaiki[i] = new kadr[kolvo];
					for (j = 0; j < kolvo; j++) {
						kadr el = new kadr();
						el.sCol = (byte) getByte();
						el.sNum = getInt();
						el.sX = getInt();
						el.sY = getInt();
						mozaiki[i][j] = el;
					}

				}

			}
		// Animation records: a frame-count byte, then per frame a flake-count byte and that many
		// flakes in the same layout as mosaic entries. Frames with no flakes stay null.
		if (ptr[2] != null)
			if (ptr[2].length > 0) {
				animaca = new kadr[ptr[2].length][][];
				for (i = 0; i < ptr[2].length; i++) {
					index = ptr[2][i];
					int kolvo = getByte();
					animaca[i] = new kadr[kolvo][];
					for (j = 0; j < kolvo; j++) {
						int flakesN = getByte();
						if (flakesN > 0) {
							animaca[i][j] = new kadr[flakesN];
							for (int k = 0; k < flakesN; k++) {
								kadr el = new kadr();
								el.sCol = (byte) getByte();
								el.sNum = getInt();
								el.sX = getInt();
								el.sY = getInt();
								animaca[i][j][k] = el;
							}
						}
					}

				}

			}
		// Files whose name ends in "b.l" or "c.l" carry map-shop markers in the first ptr[4]
		// record, one marker per entry; any other file carries one menu per ptr[4] offset.
		if (name.endsWith("b.l") || name.endsWith("c.l")) {
			if (ptr[4] != null)
				if (ptr[4].length > 0) {
					index = ptr[4][0];
					int kolvo = getByte();
					menuMapShop = new elMenuAnimMapShop[kolvo];
					for (j = 0; j < kolvo; j++) {
						// A marker holds an animation number, its X and Y, and a condition byte;
						// drawLevel only animates markers whose condition is 1.
						elMenuAnimMapShop el = new elMenuAnimMapShop();
						el.animLvl = getByte();
						el.X = getInt();
						el.Y = getInt();
						el.condition = (byte) getByte();
						menuMapShop[j] = el;
					}
				}
		} else {
			if (ptr[4] != null)
				if (ptr[4].length > 0) {
					// Each menu record is three groups in fixed order: mosaic entries, animation
					// entries, then text entries, each led by its own count byte.
					menuki = new menu[ptr[4].length];
					for (i = 0; i < ptr[4].length; i++) {
						menu mm = new menu();
						index = ptr[4][i];
						int kolvo = getByte();
						if (kolvo > 0) {
							mm.menuMoz = new elMenuMozAnim[kolvo];
							for (j = 0; j < kolvo; j++) {
								elMenuMozAnim el = new elMenuMozAnim();
								// Five values per entry in stream order (Java evaluates the
								// initializer left to right): a number byte, a flag byte, a third
								// 16-bit value, X and Y. A flag of 1 turns Y into a distance from
								// the bottom: with ScreenCanvas.Height 480, third value 40 and Y
								// 10, Y becomes 480 - 40 - 10 = 430. The third value is used only
								// for that conversion.
								int[] ret = { getByte(), getByte(), getInt(), getInt(), getInt() };
								if (ret[1] == 1) {
									ret[4] = (((ScreenCanvas.Height) - ret[2]) - ret[4]);
								}
								el.sNum = ret[0];
								el.X = ret[3];
								el.Y = ret[4];
								mm.menuMoz[j] = el;
							}
						}
						// Animation entries use the same five-value layout and the same
						// bottom-anchored conversion as the mosaic entries above.
						kolvo = getByte();
						if (kolvo > 0) {
							mm.menuAnim = new elMenuMozAnim[kolvo];
							for (j = 0; j < kolvo; j++) {
								elMenuMozAnim el = new elMenuMozAnim();
								int[] ret = { getByte(), getByte(), getInt(), getInt(), getInt() };
								if (ret[1] == 1) {
									ret[4] = (((ScreenCanvas.Height) - ret[2]) - ret[4]);
								}
								el.sNum = ret[0];
								el.X = ret[3];
								el.Y = ret[4];
								mm.menuAnim[j] = el;
							}
						}
						kolvo = getByte();
						if (kolvo > 0) {
							// Text entries: font, id, posX, posY, ancor, typeF, widthF and
							// stringF. widthF is a single byte, which is why drawItemMenu maps a
							// few byte values to wider limits.
							mm.menuTxt = new eleMenuTxt[kolvo];
							for (j = 0; j < kolvo; j++) {
								eleMenuTxt el = new eleMenuTxt();
								el.font = (byte) getByte();
								el.id = getByte();
								el.posX = getInt();
								el.posY = getInt();
								el.ancor = (byte) getByte();
								el.typeF = (byte) getByte();
								el.widthF = getByte();
								el.stringF = (byte) getByte();
								mm.menuTxt[j] = el;
							}

							// The ten uprav control bytes follow the text entries and are read
							// only when the menu has text; a menu without text keeps uprav null,
							// and drawItemMenu then sets key[8] to 255.
							mm.uprav = new int[10];
							for (int k = 0; k < 10; k++) {
								mm.uprav[k] = getByte();
							}
						}
						menuki[i] = mm;

					}

				}
		}

		// Modes 0, 5, 6 and 7 have no level-size record; every other mode needs at least one
		// ptr[5] offset, whose record holds width then height as 16-bit values.
		if (game.mode == 0 || game.mode == 5 || game.mode == 6 || game.mode == 7) {
		} else {
			index = ptr[5][0];
			widthLevel = getInt();
			heightLevel = getInt();
		}
		// Starts every menu and marker animation from frame 0 after a load.
		for (i = 0; i < cadrAnim.length; i++) {
			cadrAnim[i] = 0;
		}
		// The bytes are no longer needed once decoded; getByte must not be called again until the
		// next init refills data.
		data = null;

		// Files ending in "b.l" get fixed flake position changes per dConst.STAGE and screen width
		// after loading, which assumes animations 8, 21 and 22 exist with enough flakes. For
		// example, stage 6 with game.Width 360 moves flakes 0 and 1 of animation 22 left by 400 -
		// 360 = 40.
		if (name.endsWith("b.l")) {
			if (dConst.STAGE == 9) {
				animaca[21][0][4].sX = 189;
			}
			if (dConst.STAGE == 6) {
				animaca[22][0][4].sX = 94;
			}
			if ((dConst.STAGE == 6) && (game.Width < 400)) {
				animaca[22][0][0].sX -= (400 - game.Width);
				animaca[22][0][1].sX -= (400 - game.Width);
			}
			if (dConst.STAGE == 10) {
				animaca[22][0][0].sX -= (5);
				animaca[22][0][1].sX -= (5);
				animaca[22][0][4].sX += (20);
				animaca[22][0][5].sX += (20);
			}
			if ((dConst.STAGE == 11) && (game.Width > 800)) {
				animaca[22][0][0].sX += (game.Width - 800);
				animaca[22][0][1].sX += (game.Width - 800);
			}
			if (dConst.STAGE == 12) {
				animaca[22][0][0].sX += (220);
				animaca[22][0][1].sX += (220);
				animaca[22][0][1].sY = 324;
				animaca[22][0][4].sY += (90);
				animaca[22][0][5].sX += (195);
				animaca[22][0][5].sY += (90);
			}
			if (dConst.STAGE == 9) {
				animaca[8][0][7].sX += 25;
				animaca[8][0][7].sY = 0;
			}
		}
	}

	/**
	 * Loads /img/<letter>.png for slots vsego down to 1, the letter being 'a' plus the slot, so
	 * slot 1 loads "b.png"; HD builds load 9 slots, others 6. Each successful load is followed by
	 * a redrawInInit0 call, and a failing image is skipped so the remaining ones still load.
	 */
	public static void loadVseImg() {
		int vsego;
		if (dConst.HD)
			vsego = 9;
		else
			vsego = 6;
		for (int i = vsego; i >= 1; i--) {
			try {
				String names = "/img/" + (char) ('a' + i) + ".png";
				game.Img[i] = Image.createImage(names);
				gameMIDlet.Game.redrawInInit0(false);

			} catch (Exception e) {
			}
		}
		// HD builds also put back.png into slot 0, which drawCollection never draws from because
		// it only uses image indices above 0.
		if (dConst.HD) {
			String names;
			try {
				names = "/img/back.png";
				game.Img[0] = Image.createImage(names);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Left-pads the decimal form of num with zeros to len characters; longer values are returned
	 * unchanged. addZero(7, 2) gives "07" and addZero(123, 2) gives "123"; the sign counts toward
	 * the length, so addZero(-5, 3) gives "0-5".
	 */
	public static String addZero(long num, int len) {
		String ret = (new Long(num)).toString();
		String add = "";
		if (ret.length() < len) {
			for (int i = 0; i < (len - ret.length()); i++) {
				add += "0";
			}
		}
		return add + ret;
	}

	/**
	 * Formats milliseconds as minutes and seconds with two digits each; minutes are not wrapped
	 * into hours, so 3725000 ms gives all = 3725, min = 62, sec = 5 and the text "62:05".
	 */
	public static String getTime(long time) {
		int all = (int) (time / 1000);
		int min = all / 60;
		int sec = all - (min * 60);
		return Loader.addZero(min, 2) + ":" + Loader.addZero(sec, 2);
	}

	/**
	 * Unsigned byte at the cursor (0 to 255), advancing the cursor by one.
	 */
	private static int getByte() {
		return data[(index++)] & 255;
	}

	/**
	 * Big-endian unsigned 16-bit value; the left getByte runs first, so bytes 0x01, 0x2C give 256
	 * + 44 = 300.
	 */
	private static int getInt() {
		return (getByte() << 8) + getByte();
	}

	/**
	 * Draws sprite num of collection col at (x, y) with no size trimming.
	 */
	public static void drawCollection(Graphics g, int col, int num, int x, int y) {
		drawCollection(g, col, num, x, y, -1, -1, 0, 0);
	}

	/**
	 * Draws sprite num of collection col with its top-left at (x, y). The collection is first
	 * mapped to an image index gg that depends on HD and game.mode; -1 means the collection has no
	 * image in this mode. minusX and minusY then shrink the drawn width and height, and isCut
	 * clips the sprite before drawing.
	 */
	public static void drawCollection(Graphics g, int col, int num, int x, int y, int lX, int lY, int minusX,
			int minusY) {
		int gg;
		// HD maps through zamenaCol: mode 1 uses row 1, mode 3 row 2, mode 4 row 3 and every other
		// mode row 0; for instance mode 3 with collection 1 gives image 2.
		if (dConst.HD) {
			if (game.mode == 1)
				gg = zamenaCol[1][col];
			else if (game.mode == 3)
				gg = zamenaCol[2][col];
			else if (game.mode == 4)
				gg = zamenaCol[3][col];
			else
				gg = zamenaCol[0][col];

			// In HD, sprites of image 1 are restricted: sprite 0 stands for the full iMenuBack
			// picture stretched over the screen, and besides it only sprites 22 to 25, 28 and 30
			// to 32 are drawn; every other sprite of that image returns without drawing.
			if (gg == 1) {
				if (num == 0) {
					// The stretch factors are WIDTHPIXELS divided by 1024 times scaleX, and
					// HEIGHTPIXELS divided by 602 times scaleY, applied to the whole iMenuBack
					// image.
					float scX = ((float) AppCtrl.WIDTHPIXELS) / (1024.0f * AppCtrl.scaleX);
					float scY = ((float) AppCtrl.HEIGHTPIXELS) / (602.0f * AppCtrl.scaleY);
					g.drawRegionWithScale(game.iMenuBack, 0, 0, game.iMenuBack.getWidth(),
							game.iMenuBack.getHeight(), 0,
							x, y,
							Graphics.TOP | Graphics.LEFT, scX, scY);
					return;
				} else if ((num != 28) && ((num < 30) || (num > 32)))
					if ((num < 22) || (num > 25))
						return;
			}
		} else {
			// Non-HD starts from the collection number as the image index and remaps a few
			// collections per mode; mode 3 with collection 2 gives image 6, while mode 0 leaves
			// every collection on its own index.
			gg = col;
			if (game.mode == 1) {
				if (col == 2)
					gg = 4;
				else if (col == 3)
					gg = 5;
			} else if (game.mode == 3) {
				if (col == 1)
					gg = 2;
				else if (col == 2)
					gg = 6;
			} else if (game.mode == 4) {
				if (col == 1)
					gg = 2;
				else if (col == 2)
					gg = 4;
			} else if (game.mode == 5) {
				if (col == 1)
					gg = 2;
				else if (col == 3)
					gg = 4;
			}
		}

		if (gg != -1) {
			int sX = collekcii[col][num].X;
			int sY = collekcii[col][num].Y;
			int sDX = collekcii[col][num].DX;
			int sDY = collekcii[col][num].DY;
			// Trimming shortens the region from its right and bottom only; the source corner stays
			// put.
			if (minusX != 0)
				sDX -= minusX;
			if (minusY != 0)
				sDY -= minusY;
			// Positive isCut is a bottom limit: with isCut 300, a sprite at y 280 and 50 high is
			// cut to 20 rows, and one at y 300 is skipped. Negative isCut is a right limit: with
			// isCut -200, a sprite at x 180 and 40 wide is cut to 20 columns.
			if (isCut != 0) {
				if (isCut > 0) {
					if (y >= isCut)
						return;
					if (y + sDY > (isCut)) {
						sDY = (isCut) - y;
					}
				} else {
					if (x >= (-isCut))
						return;
					if (x + sDX > (-isCut)) {
						sDX = (-isCut) - x;
					}
				}
			}
			if (dConst.HD) {
				// Both branches draw only for image indices above 0 whose image has been loaded.
				if (gg > 0)
					if (game.Img[gg] != null)
						GetResource.drawImage(g, game.Img[gg], sX, sY, sDX, sDY, x, y);
			} else {
				int x0 = 0;
				int y0 = 0;
				int w0 = 0;
				int h0 = 0;
				// With forBorder15 the old clip is saved and the new one is intersected with it,
				// so an outer clip stays in force and is restored afterwards; otherwise the clip
				// is replaced and then reset to the full game screen.
				if (game.forBorder15) {
					x0 = g.getClipX();
					y0 = g.getClipY();
					w0 = g.getClipWidth();
					h0 = g.getClipHeight();
				}
				if (gg > 0) {
					if (game.forBorder15) {
						g.clipRect(x, y, sDX, sDY);
					} else {
						g.setClip(x, y, sDX, sDY);
					}
					if (game.Img[gg] != null) {
						// The whole image is drawn shifted by the sprite's source corner so that
						// corner lands on (x, y), and the clip set above leaves only the sDX by
						// sDY region visible.
						g.drawImage(game.Img[gg], x - sX, y - sY, 20);
					}
					if (game.forBorder15) {
						g.setClip(x0, y0, w0, h0);
					} else {
						g.setClip(0, 0, game.Width, game.Height);
					}
				}
			}
		}
	}

	/**
	 * Draws every entry of mosaic num in list order, each offset by (x, y). On stages 12, 14 and
	 * 15 with a screen narrower than the given width, mode 1 draws sprite 346 of collection 3
	 * shifted left by game.correctStageX.
	 */
	public static void drawMosaic(Graphics g, int num, int x, int y) {
		for (int i = 0; i < mozaiki[num].length; i++) {
			int sCol = mozaiki[num][i].sCol;
			int sNum = mozaiki[num][i].sNum;
			int sX = mozaiki[num][i].sX + x;
			int sY = mozaiki[num][i].sY + y;
			if ((dConst.STAGE == 14) && (game.Width < 960) && (sNum == 346) && (sCol == 3) && (game.mode == 1))
				drawCollection(g, sCol, sNum, sX - game.correctStageX, sY);
			else
				if ((dConst.STAGE == 15) && (game.Width < 1280) && (sNum == 346) && (sCol == 3)
						&& (game.mode == 1))
					drawCollection(g, sCol, sNum, sX - game.correctStageX, sY);
				else
					if ((dConst.STAGE == 12) && (game.Width < 1024)
							&& (sNum == 346) && (sCol == 3) && (game.mode == 1))
						drawCollection(g, sCol, sNum, sX - game.correctStageX, sY);
					else
						drawCollection(g, sCol, sNum, sX, sY);

		}
	}
	
	/**
	 * Same as drawMosaic at 1.5 scale: each entry offset v becomes v + (v >> 1), so 101 becomes
	 * 151 as the shift rounds down, while (x, y) is added unscaled and the sprite is drawn by
	 * drawCollectionWithSlale.
	 */
	public static void drawMosaicScale(Graphics g, int num, int x, int y) {
		for (int i = 0; i < mozaiki[num].length; i++) {
			int sCol = mozaiki[num][i].sCol;
			int sNum = mozaiki[num][i].sNum;
			int sX = (mozaiki[num][i].sX + (mozaiki[num][i].sX >> 1)) + x;
			int sY = (mozaiki[num][i].sY + (mozaiki[num][i].sY >> 1)) + y;			
			drawCollectionWithSlale(g, sCol, sNum, sX, sY, -1, -1, 0, 0);
		}
	}

	/**
	 * Draws a box of dx by dy centred on the screen from the tiles of animation num and returns
	 * its top-left. correctY is the part of dy beyond whole CS_NUM_230 tiles; for dy equal to
	 * three tiles plus 10 pixels it is 10, and the box is moved down by half of it. A type of -1
	 * is drawn as type 0 but raised by 15 pixels.
	 */
	public static int[] drawBox(Graphics g, int dx, int dy, String caption, int num, int type, boolean isMy) {
		int[] ret = new int[2];
		int correctY = dy - (dy / dConst.CS_NUM_230) * dConst.CS_NUM_230;
		ret[0] = (game.Width - dx) >> 1;
		ret[1] = ((game.Height - dy) + (correctY >> 1)) >> 1;
		if (type == -1) {
			type = 0;
			ret[1] -= 15;
		}
		// When both HD and GetResource.EtoRap() hold, drawing is wrapped in toRap and fromRap and
		// uses a position from GetResource.ScaleRect.
		if (dConst.HD && GetResource.EtoRap()) {
			GetResource.toRap();
			int[] retRap = new int[2];
			retRap[0] = ret[0];
			retRap[1] = ret[1];
			// With scaleX above 1 the width grows in whole tiles until it reaches dx times scaleX,
			// and the left edge moves by half the growth to stay centred: dx of 4 tiles with
			// scaleX 1.5 gives realDx of 6 tiles, dx grows to 6 tiles and the box shifts one tile
			// left.
			if (AppCtrl.scaleX > 1) {
				int ishDx = dx;
				int realDx = (int) (dx * (AppCtrl.scaleX));
				dx += dConst.CS_NUM_230;
				while (dx < realDx)
					dx += dConst.CS_NUM_230;
				retRap[0] -= ((dx - ishDx) >> 1);
			}
			int[] scaled = GetResource.ScaleRect(retRap, dx, dy);
			drawBoxFree(g, dx, dy, caption, num, type, scaled, isMy);
			GetResource.fromRap();
		} else
			drawBoxFree(g, dx, dy, caption, num, type, ret, isMy);
		// The returned position is always the unscaled centred one, even when the box was drawn
		// through ScaleRect.
		return ret;
	}

	/**
	 * Assembles the box like a nine-patch from frames of animation num: frames 0 to 3 are the
	 * corners (type 1 swaps the top two for frames 9 and 10), 4 and 6 the top and bottom edges, 7
	 * and 5 the left and right edges, and 8 the fill. The box is drawn at the ret position, and
	 * the optional caption and its decoration go above the top edge.
	 */
	public static int[] drawBoxFree(Graphics g, int dx, int dy, String caption, int num, int type, int[] ret,
			boolean isMy) {
		int correctY = dy - (dy / dConst.CS_NUM_230) * dConst.CS_NUM_230;
		int nn = 0;
		if (type == 1) {
			nn = 9;
		}
		drawAnimation(g, num, 0 + nn, ret[0], ret[1]);
		drawAnimation(g, num, 1 + nn, ret[0] + dx - dConst.CS_NUM_230, ret[1]);
		drawAnimation(g, num, 2, ret[0] + dx - dConst.CS_NUM_230, ret[1] + dy - dConst.CS_NUM_230);
		drawAnimation(g, num, 3, ret[0], ret[1] + dy - dConst.CS_NUM_230);
		// granica is the top of the bottom corner row, where the HD partial row must stop.
		int granica = ret[1] + dy - dConst.CS_NUM_230;
		int i = 0;
		// tx is the number of inner tile columns between the corners: dx of 5 tiles gives 3 inner
		// columns at offsets of 1, 2 and 3 tiles.
		int tx = dx / dConst.CS_NUM_230 - 2;
		while (i < tx) {
			drawAnimation(g, num, 4, ((i + 1) * dConst.CS_NUM_230) + ret[0], ret[1]);
			drawAnimation(g, num, 6, ((i + 1) * dConst.CS_NUM_230) + ret[0], ret[1]
					+ dy - dConst.CS_NUM_230);
			i++;
		}
		// Non-HD covers the leftover height with one more full row of edge and fill tiles, which
		// the bottom corners and edge drawn earlier then sit under; HD draws a cut row instead
		// further down.
		int ty = dy / dConst.CS_NUM_230 - 2;
		if (dConst.HD) {
		} else if (correctY != 0) {
			ty++;
		}
		i = 0;
		while (i < ty) {
			drawAnimation(g, num, 7, ret[0], ((i + 1) * dConst.CS_NUM_230) + ret[1]);
			drawAnimation(g, num, 5, ret[0] + dx - dConst.CS_NUM_230, ((i + 1) * dConst.CS_NUM_230) + ret[1]);
			i++;
		}
		i = 0;
		while (i < tx) {
			int j = 0;
			while (j < ty) {
				drawAnimation(g, num, 8, ((i + 1) * dConst.CS_NUM_230) + ret[0], ((j + 1) * dConst.CS_NUM_230) + ret[1]);
				j++;
			}
			i++;
		}
		// The HD extra row starts right after the full rows and is trimmed by minusY so it ends
		// exactly at granica: with correctY 10 the row is 10 pixels tall.
		if (dConst.HD) {
			if (correctY != 0) {
				drawAnimation(g, num, 7, ret[0], ((ty + 1) * dConst.CS_NUM_230) + ret[1], -1, -1, -1, 0,
						((ty + 2) * dConst.CS_NUM_230) + ret[1] - granica);
				drawAnimation(g, num, 5, ret[0] + dx - dConst.CS_NUM_230, ((ty + 1) * dConst.CS_NUM_230) + ret[1], -1, -1, -1, 0,
						((ty + 2) * dConst.CS_NUM_230) + ret[1] - granica);
				i = 0;
				while (i < tx) {
					drawAnimation(g, num, 8, ((i + 1) * dConst.CS_NUM_230) + ret[0], ((ty + 1) * dConst.CS_NUM_230) + ret[1], -1, -1,
							-1, 0, ((ty + 2) * dConst.CS_NUM_230) + ret[1] - granica);
					i++;
				}
			}
		}
		// The caption decoration depends on isMy: otherwise it is frame 0 or 1 (isSmallCaption) of
		// animation 36; with isMy it is animation 12 or 15 depending on dConst.STAGE, and stages
		// not listed draw no decoration. It is centred horizontally using CS_NUM_237 or CS_NUM_147
		// as its width.
		if (caption != null) {
			if (!isMy) {
				if (dConst.NADOSCALE) {
					drawAnimationScale(g, 36, game.isSmallCaption ? 1 : 0, ret[0] + ((dx - dConst.CS_NUM_237) >> 1),
							ret[1] - dConst.CS_NUM_343);
				} else {
					drawAnimation(g, 36, game.isSmallCaption ? 1 : 0, ret[0] + ((dx - dConst.CS_NUM_237) >> 1),
							ret[1] - dConst.CS_NUM_343);
				}
			} else {
				if ((dConst.STAGE == 9) || (dConst.STAGE == 12) || (dConst.STAGE == 13) || (dConst.STAGE == 14))
					drawAnimation(g, 12, 0, ret[0] + ((dx - dConst.CS_NUM_147) >> 1), ret[1] - dConst.CS_NUM_343);
				else
					if ((dConst.STAGE == 15) || (dConst.STAGE == 17)) {
						if (dConst.NADOSCALE) {
							drawAnimationScale(g, 12, 0, ret[0] + ((dx - dConst.CS_NUM_147) >> 1),
									(ret[1] - dConst.CS_NUM_343) - 75);
						} else {
							drawAnimation(g, 12, 0, ret[0] + ((dx - dConst.CS_NUM_147) >> 1),
									ret[1] - dConst.CS_NUM_343 - 50);
						}
					} else
						if (dConst.STAGE == 11)
							drawAnimation(g, 12, 0, ret[0] + ((dx - dConst.CS_NUM_147) >> 1), ret[1] - dConst.CS_NUM_343);
						else if (dConst.STAGE == 10)
							drawAnimation(g, 15, 0, ret[0] + ((dx - dConst.CS_NUM_147) >> 1), ret[1] - dConst.CS_NUM_343);
						else if (dConst.STAGE == 6)
							drawAnimation(g, 15, 0, ret[0] + ((dx - dConst.CS_NUM_147) >> 1), ret[1] - dConst.CS_NUM_343);
			}
			// The caption text is centred on the box width, 12 pixels above the top in scaled
			// builds and 8 otherwise.
			if (dConst.NADOSCALE) {
				game.imgFnt[0].drawStringScale(g, caption, ret[0] + (dx >> 1), ret[1] - 12, Graphics.TOP
						| Graphics.HCENTER);
			} else {
				game.imgFnt[0].drawString(g, caption, ret[0] + (dx >> 1), ret[1] - 8, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
		return ret;
	}

	/**
	 * Draws frame cadr of animation num at (x, y) with every flake at full size and returns the
	 * next frame.
	 */
	public static int drawAnimation(Graphics g, int num, int cadr, int x, int y) {
		return drawAnimation(g, num, cadr, x, y, -1, -1);
	}

	/**
	 * Forwards to the full form with no flake limit and no trimming.
	 */
	public static int drawAnimation(Graphics g, int num, int cadr, int x, int y, int lX, int lY) {
		return drawAnimation(g, num, cadr, x, y, -1, -1, -1, 0, 0);
	}

	/**
	 * Draws flakes of frame cadr of animation num, each at its offset plus (x, y), through
	 * drawCollection with the given trimming; allFlakes other than -1 caps how many of the first
	 * flakes are drawn. A frame index past the end restarts at 0. The return value is the frame to
	 * draw next, so callers that keep it in cadrAnim advance the animation by one frame per draw.
	 */
	public static int drawAnimation(Graphics g, int num, int cadr, int x, int y, int lX, int lY, int allFlakes,
			int minusX, int minusY) {
		int flakesN, cadrAll = animaca[num].length;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		if (allFlakes != -1) {
			if (allFlakes < flakesN) {
				flakesN = allFlakes;
			}
		}
		for (int i = 0; i < flakesN; i++) {
			int sCol = animaca[num][cadr][i].sCol;
			int sNum = animaca[num][cadr][i].sNum;
			int sX = animaca[num][cadr][i].sX + x;
			int sY = animaca[num][cadr][i].sY + y;
			drawCollection(g, sCol, sNum, sX, sY, lX, lY, minusX, minusY);
		}
		// cadrAll becomes the last frame index, so with 4 frames cadr 3 returns 0 and cadr 1
		// returns 2.
		if (--cadrAll <= cadr)
			cadr = 0;
		else
			cadr++;
		return cadr;
	}

	/**
	 * Hit test against frame 0 of animation num.
	 */
	public static int downTouch(int num, int xx, int yy) {
		return downTouch(num, 0, xx, yy);
	}

	/**
	 * X, Y of animation entry i of menu num (0, 0 when the menu has no such entry).
	 */
	public static int[] getMenuAnimPos(int num, int i) {
		// Needs a menu file to be loaded, since menuki stays null after loading a map-shop file.
		menu m = menuki[num];
		if ((m.menuAnim == null) || (i >= m.menuAnim.length)) {
			return new int[2];
		}
		return new int[] { m.menuAnim[i].X, m.menuAnim[i].Y };
	}

	/**
	 * Overlap of two rectangles given as {left, top, right, bottom}, or null when they do not
	 * overlap; rectangles that only share an edge count as no overlap. {0,0,10,10} with
	 * {5,5,20,20} gives {5,5,10,10}, and {0,0,10,10} with {10,0,20,10} gives null.
	 */
	public static int[] intersect(int[] r1, int[] r2) {
		int[] ret = new int[4];
		if (r1[0] < r2[0])
			ret[0] = r2[0];
		else
			ret[0] = r1[0];
		if (r1[1] < r2[1])
			ret[1] = r2[1];
		else
			ret[1] = r1[1];
		if (r1[2] > r2[2])
			ret[2] = r2[2];
		else
			ret[2] = r1[2];
		if (r1[3] > r2[3])
			ret[3] = r2[3];
		else
			ret[3] = r1[3];
		if ((ret[0] >= ret[2]) || (ret[1] >= ret[3])) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Area of a {left, top, right, bottom} rectangle; {5,5,10,10} gives 25.
	 */
	public static int getS(int[] r) {
		return (r[2] - r[0]) * (r[3] - r[1]);
	}

	/**
	 * Square {left, top, right, bottom} around (x, y) with half side size / 2, or 15 when size is
	 * 0 or less; size 7 gives half side 3, so the square is 6 wide.
	 */
	public static int[] getTouchRect(int x, int y, int size) {
		int i;
		if (size > 0) {
			i = size >> 1;
		} else {
			i = 15;
		}
		int[] ret = { x - i, y - i, x + i, y + i };
		return ret;
	}

	/**
	 * Returns the index of the flake in frame cadr of animation num whose rectangle is covered the
	 * most, as a share of its own area, by the 30 by 30 square around (xx, yy), or -1 when none
	 * overlaps. Flake rectangles use their stored offsets without a draw position, so the touch
	 * point must be in the animation's own coordinates. The frame index is used as given, with no
	 * wrap.
	 */
	public static int downTouch(int num, int cadr, int xx, int yy) {
		int flakesN;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		int id = -1;
		int[] downBox = getTouchRect(xx, yy, 0);
		int maxS = 0;
		for (int i = 0; i < flakesN; i++) {
			int sCol = animaca[num][cadr][i].sCol;
			int sNum = animaca[num][cadr][i].sNum;
			int x = animaca[num][cadr][i].sX;
			int y = animaca[num][cadr][i].sY;
			int[] size = new int[2];
			size[0] = collekcii[sCol][sNum].DX;
			size[1] = collekcii[sCol][sNum].DY;
			// In menus 6 and 11, when this animation is the one recorded in game.animModel[0],
			// flake 1 is tested at game.Height - CS_NUM_80 instead of its stored y.
			if (((game.numMenu == 6) || (game.numMenu == 11)) && (game.animModel[0] == num) && (i == 1)) {
				y = game.Height - dConst.CS_NUM_80;
			}
			int[] r = { x, y, size[0] + x, size[1] + y };
			int[] inter = intersect(r, downBox);
			if (inter != null) {
				// Flakes 3 to 6 of animation 8 are never reported in mode 3.
				if ((num == 8) && (i > 2) && (i < 7) && (game.mode == 3)) {
				} else {
					int rS = getS(r);
					int interS = getS(inter);
					if (interS > 0) {
						// The score is the covered share of the flake scaled by 65536 and then by
						// 100: a 40 by 40 flake covered on 20 by 30 pixels gives 600 * 65536 /
						// 1600 = 24576, times 100 = 2457600. The largest possible score, 6553600,
						// fits in the int maxS, and a tie keeps the earlier flake.
						long s = interS * 65536L / rS * 100L;
						if (s > maxS) {
							maxS = (int) s;
							id = i;
						}
					}
				}
			}
		}
		return id;
	}

	/**
	 * True when box overlaps any of three squares placed around (x, y), each given as {x, y,
	 * width, height} as collision expects and built from the paired dConst sizes.
	 */
	public static boolean collisionRect(int x, int y, int[] box) {
		return (collision(box, new int[] { x - dConst.CS_NUM_209, y - dConst.CS_NUM_209, dConst.CS_NUM_210, dConst.CS_NUM_210 }))
				|| (collision(box, new int[] { x - dConst.CS_NUM_210, y - dConst.CS_NUM_210, dConst.CS_NUM_211, dConst.CS_NUM_211 }))
				|| (collision(box, new int[] { x - dConst.CS_NUM_211, y - dConst.CS_NUM_211, dConst.CS_NUM_212, dConst.CS_NUM_212 }));
	}

	/**
	 * Absolute positions of the flakes of frame cadr, each stored offset plus (x, y), as an array
	 * of {x, y} pairs; a frame index past the end uses frame 0, and a null frame gives an empty
	 * array.
	 */
	public static int[][] getPosFromAnimation(int num, int cadr, int x, int y) {
		int flakesN, cadrAll = animaca[num].length;
		int[][] ret;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		int[] dims = { flakesN, 2 };
		// Array.newInstance with the dimensions {flakesN, 2} creates an int[flakesN][2].
		ret = ((int[][]) Array.newInstance(Integer.TYPE, dims));
		for (int i = 0; i < flakesN; i++) {
			ret[i][0] = (animaca[num][cadr][i].sX + x);
			ret[i][1] = (animaca[num][cadr][i].sY + y);
		}
		return ret;
	}

	/**
	 * Width and height of frame cadr measured from the frame origin: the largest sX + DX and sY +
	 * DY over its flakes. Flakes at (0,0) sized 10 by 20 and at (15,5) sized 10 by 10 give {25,
	 * 20}. Both start at 0, so a null frame gives {0, 0}.
	 */
	public static int[] getSizeFromAnimation(int num, int cadr) {
		int flakesN;
		int[] raz = { 0, 0 };
		int cadrAll = animaca[num].length;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null)
			flakesN = 0;
		else
			flakesN = animaca[num][cadr].length;

		for (int i = 0; i < flakesN; i++) {
			int X = animaca[num][cadr][i].sX;
			int Y = animaca[num][cadr][i].sY;
			int col = animaca[num][cadr][i].sCol;
			int sNum = animaca[num][cadr][i].sNum;
			int sDX = collekcii[col][sNum].DX;
			int sDY = collekcii[col][sNum].DY;
			if (raz[0] < X + sDX)
				raz[0] = X + sDX;
			if (raz[1] < Y + sDY)
				raz[1] = Y + sDY;
		}

		return raz;
	}

	/**
	 * Same extent as getSizeFromAnimation but taken over every frame of the animation.
	 */
	public static int[] getSizeFromFullAnimation(int num) {
		int flakesN;
		int[] raz = { 0, 0 };
		int cadrAll = animaca[num].length;
		for (int j = 0; j < cadrAll; j++) {
			if (animaca[num][j] == null)
				flakesN = 0;
			else
				flakesN = animaca[num][j].length;

			for (int i = 0; i < flakesN; i++) {
				int X = animaca[num][j][i].sX;
				int Y = animaca[num][j][i].sY;
				int col = animaca[num][j][i].sCol;
				int sNum = animaca[num][j][i].sNum;
				int sDX = collekcii[col][sNum].DX;
				int sDY = collekcii[col][sNum].DY;
				if (raz[0] < X + sDX)
					raz[0] = X + sDX;
				if (raz[1] < Y + sDY)
					raz[1] = Y + sDY;
			}
		}

		return raz;
	}

	/**
	 * Overlap test for two boxes given as {x, y, width, height}, comparing the distance between
	 * centres with the sum of half sizes on each axis (halves rounded down). red {0,0,10,10} and
	 * blue {8,0,10,10}: centres 5 and 13 are 8 apart, less than 10, and y matches, so true; at
	 * blue x 10 the distance equals 10 and the strict test gives false, so touching edges do not
	 * collide.
	 */
	public static boolean collision(int[] red, int[] blue) {
		boolean z = false;

		int AxisActualX = red[0] + (red[2] >> 1) - (blue[0] + (blue[2] >> 1));
		if (AxisActualX < 0)
			AxisActualX = -AxisActualX;
		int AxisCalcX = (red[2] >> 1) + (blue[2] >> 1);
		if (AxisCalcX > AxisActualX) {
			int AxisActualY = red[1] + (red[3] >> 1) - (blue[1] + (blue[3] >> 1));
			if (AxisActualY < 0)
				AxisActualY = -AxisActualY;
			int AxisCalcY = (red[3] >> 1) + (blue[3] >> 1);
			if (AxisCalcY > AxisActualY) {
				z = true;
			}
		}

		return z;
	}

	/**
	 * Draws str wrapped to width carry with font index font, one line per row starting at (x, y),
	 * and returns the number of lines drawn. '^' forces a new line, '|' marks a break point, '~'
	 * marks a break point that is shown as a hyphen when used, and a line's height step is
	 * getHeight + baseline + stringF.
	 */
	public static int drawBlockText(Graphics g, String str, int font, int x, int y, int ancor, int carry,
			int stringF) {
		ImageFont fnt = game.imgFnt[font];
		int n;
		int iLang = StringManager.getProperty("ILANG", 0);
		// these languages are wrapped without splitting on spaces
		boolean isDirect = (iLang >= 9) && (iLang != 11);
		// The single-line path runs when the text fits, or when it has no space and the language
		// is not wrapped per character, and it contains none of the three markers; a long text
		// without spaces is therefore drawn on one unwrapped line.
		if (((fnt.stringWidth(str) >= carry) && ((str.indexOf(" ", 0) != -1) || isDirect))
				|| ((str.indexOf('^', 0) != -1) || (str.indexOf('~', 0) != -1) || (str.indexOf('|', 0) != -1))) {
			n = 0;
			int h = 0;
			// Each '^'-separated segment is wrapped on its own and starts a new line.
			String[] sTemp = StringManager.SplitValue(str, '^');

			for (int ii = 0; ii < sTemp.length; ii++) {
				String s = sTemp[ii];
				String str_cur_string = "";
				boolean bl_end_of_string = false;

				int n_start = 0;
				int n_cur_str_width = 0;

				while (!bl_end_of_string) {
					// Per-character languages take the whole rest of the segment as one word, so
					// they are broken only by the too-long-word loop below.
					int n_end = (isDirect ? -1 : s.indexOf(' ', n_start));
					if (n_end == -1) {
						n_end = s.length();
						bl_end_of_string = true;
					}

					String str_cur_word = s.substring(n_start, n_end);
					int len;
					if (n_cur_str_width == 0) {
						len = n_cur_str_width + fnt.stringWidth(str_cur_word);
					} else {
						len = n_cur_str_width + fnt.stringWidth(" " + str_cur_word);
					}

					// A word that still fits is appended to the current line, preceded by a space
					// unless the line is empty; on the segment's last word the line is drawn.
					if (len <= carry) {
						if (n_cur_str_width == 0) {
							str_cur_string += str_cur_word;
						} else {
							str_cur_string += (" " + str_cur_word);
						}
						n_cur_str_width = len;

						if (bl_end_of_string) {
							if (str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}
							n++;
							fnt.drawString(g, str_cur_string, x, y + h, ancor);
							h += fnt.getHeight() + fnt.baseline + stringF;
						}
					} else {
						if (fnt.stringWidth(str_cur_string) > 0) {
							if (str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}
							n++;
							fnt.drawString(g, str_cur_string, x, y + h, ancor);
							h += fnt.getHeight() + fnt.baseline + stringF;
						}
						len = fnt.stringWidth(str_cur_word);

						// A word wider than carry is shortened from its end: cut before the last
						// '|', or at the last '~', which is turned into '`' and kept in the piece,
						// or else one character at a time, until it fits or one character is left.
						if (len > carry) {
							String tmp;
							while (len > carry && n_end > n_start + 1) {
								tmp = s.substring(n_start, n_end);
								if (tmp.startsWith("~") || tmp.startsWith("|")) {
									n_start++;
									tmp = s.substring(n_start, n_end);
								}

								if (tmp.lastIndexOf('|') != -1) {
									n_end = n_start + tmp.lastIndexOf('|');
								} else {
									if (tmp.lastIndexOf('~') != -1) {
										n_end = n_start + tmp.lastIndexOf('~');
										s = s.substring(0, n_end) + "`" + s.substring(n_end + 1);
										n_end++;
									} else {
										n_end--;
									}
								}

								str_cur_word = s.substring(n_start, n_end);
								len = fnt.stringWidth(str_cur_word);

								bl_end_of_string = false;
							}
							// Setting n_end one back makes n_start = n_end + 1 resume right after
							// the kept piece, so the rest of the cut word is scanned again as the
							// next word.
							n_end--;
						}
						str_cur_string = str_cur_word;
						n_cur_str_width = fnt.stringWidth(str_cur_string);
						if (bl_end_of_string) {
							// A trailing '`' left by a '~' break is drawn as a hyphen.
							if (str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}
							n++;
							fnt.drawString(g, str_cur_string, x, y + h, ancor);
							h += fnt.getHeight() + fnt.baseline + stringF;
						}
					}
					n_start = n_end + 1;
				}
			}
		} else {
			fnt.drawString(g, str, x, y, ancor);
			n = 1;
		}
		return n;
	}

	/**
	 * Draws menu num: its mosaics, each animation entry with a frame and visibility chosen by many
	 * menu-, entry- and stage-specific rules, extra overlays, and then its text entries with
	 * positions resolved from typeF. It also records each entry's animation number in
	 * game.animModel, loads key from uprav once per menu, and counts key[9] down to switch
	 * game.numMenu to key[8].
	 */
	public static void drawItemMenu(Graphics g, int num) {
		// Errors while drawing the mosaics are swallowed so the rest of the menu is still drawn.
		try {
			if (menuki[num].menuMoz != null) {
				int mosN = menuki[num].menuMoz.length;
				for (int i = 0; i < mosN; i++) {
					drawMosaic(g, menuki[num].menuMoz[i].sNum, menuki[num].menuMoz[i].X, menuki[num].menuMoz[i].Y);
				}
			}
		} catch (Exception e) {
		}
		int animN;
		if (menuki[num].menuAnim == null) {
			animN = 0;
		} else {
			animN = menuki[num].menuAnim.length;
		}
		// The first draw of a different menu restarts all entry animations at frame 0 and makes
		// key reload from that menu's uprav.
		if (lastItem != num) {
			for (int i = 0; i < cadrAnim.length; i++) {
				cadrAnim[i] = 0;
			}
			lastItem = num;
			isKey = true;
		}
		for (int i = 0; i < animN; i++) {
			int[] data = { menuki[num].menuAnim[i].sNum, menuki[num].menuAnim[i].X, menuki[num].menuAnim[i].Y };
			boolean isVis = true;
			// Stage 15 on screens under 1280 by 800 draws the side-border animations 2 and 5 at
			// the origin instead of at the entry position, and some scaled entries at adjusted
			// positions, hiding the normal draw of those entries.
			if (((dConst.STAGE == 15) && ((game.Height < 800) || (game.Width < 1280)))) {
				if ((data[0] == 2) && (((num >= 0) && (num <= 6)) || (num == 10))) {
					drawAnimation(g, 2, 0, 0, 0);
					isVis = false;
				}
				if ((data[0] == 5) && (((num >= 0) && (num <= 6)) || (num == 10))) {
					if (((num == 2) || (num == 10)) && game.isSelectLanguage && game.proLang || (num==0)&&(dConst.NADOSCALE)) {
						drawAnimationBez(g, 5, 0, 0, 0, 14);
					} else {
						if (dConst.NADOSCALE) {
							drawAnimationBez(g, 5, 0, 0, 0, 14);
							drawCollectionWithSlale(g, 2, 182, 1195, 670, -1, -1, 0, 0);
						} else {
							drawAnimation(g, 5, 0, 0, 0);
						}
					}
					isVis = false;
				}
				if ((data[0] == 6) && (num == 0) && (dConst.NADOSCALE)) {
					drawCollectionWithSlale(g, 2, 182, 1195, 670, -1, -1, 0, 0);
					drawCollectionWithSlale(g,2 ,188 ,1215 ,690, -1, -1, 0, 0);
					isVis = false;
				}
				if ((data[0] == 12) && (((num >= 0) && (num <= 6)) || (num == 10))) {
					data[1] -= 3;
					data[2] += (game.correctStageY << 1);
					if (dConst.NADOSCALE) {	
						if (!((num == 2) && (game.isSelectLanguage) && (game.proLang))) {
							drawAnimationScale(g, data[0], 0, data[1] - 322, data[2] - 30);
						}
						isVis = false;
					}
				}
				if ((data[0] == 35) && (num == 10)) {
					drawAnimation(g, 35, 0, 0, 0);
					isVis = false;
				}
				if ((data[0] == 32) && (num == 6)) {
					data[2] += (game.correctStageY << 1);
					if (dConst.NADOSCALE) {
						drawAnimationScale(g, data[0], 0, data[1] - 318, data[2] - 30);
						isVis = false;
					}
				}
			}
			// Stage 12 on screens under 1024 by 600 draws animations 2, 5 and 35 through the
			// game's border helpers and moves some entries up by twice correctStageY.
			if (((dConst.STAGE == 12) && ((game.Height < 600) || (game.Width < 1024)))) {
				if ((data[0] == 2) && (((num >= 0) && (num <= 6)) || (num == 10))) {
					game.drawLeftBorderStage15(g, 2);
					isVis = false;
				}
				if ((data[0] == 5) && (((num >= 0) && (num <= 6)) || (num == 10))) {
					if (((num == 2) || (num == 10)) && game.isSelectLanguage && game.proLang) {
						game.drawRightBorderStage15(g, 5, 14);
					} else {
						game.drawRightBorderStage15(g, 5, -1);
					}
					isVis = false;
				}
				if ((data[0] == 12) && (((num >= 0) && (num <= 6)) || (num == 10))) {
					data[2] -= (game.correctStageY << 1);
				}
				if ((data[0] == 35) && (num == 10)) {
					game.drawRightBorderStage15(g, 35, -1);
					isVis = false;
				}
				if ((data[0] == 32) && (num == 6)) {
					data[2] -= (game.correctStageY << 1);
				}
			}
			// current starts as the stored next frame so plain entries keep animating; the rules
			// below replace it with a fixed frame for buttons and other entries that show a state.
			int current = cadrAnim[i];
			// While a touch is pending, touch_flashDown becomes the entry index to highlight: on
			// menu 0 it is touch_flash + 11 (set only if still -1), on menu 2 it follows the fixed
			// table 0 to 6, 1 to 8, 2 to 11, 3 to 7 and 4 to 12.
			if (game.touch_flash != -1) {
				if ((game.touch_flashDown == -1) && (num == 0)) {
					game.touch_flashDown = game.touch_flash + 11;
				}
				if (num == 2) {
					if (game.touch_flash == 0) {
						game.touch_flashDown = 6;
					}
					if (game.touch_flash == 1) {
						game.touch_flashDown = 8;
					}
					if (game.touch_flash == 2) {
						game.touch_flashDown = 11;
					}
					if (game.touch_flash == 3) {
						game.touch_flashDown = 7;
					}
					if (game.touch_flash == 4) {
						game.touch_flashDown = 12;
					}
				}
			}
			// Button entries show frame 0, or frame 1 when touch_flashDown equals their index;
			// entry 10 instead shows frame 8 while isOpenNolimit is false, and frame 1 when
			// touch_flashDown is 16.
			if (((num == 0) && (i >= 9) && (i <= 15)) || ((num == 4) && (i == 3)) || ((num == 5) && (i == 3))
					|| ((num == 6) && (i == 3)) || ((num == 8) && (i == 3)) || ((num == 9) && (i == 3))) {
				current = 0;
				if (game.touch_flashDown == i) {
					current = 1;
				}
				if (i == 10) {
					if (!game.isOpenNolimit) {
						current = 8;
					} else if (game.touch_flashDown == 16) {
						current = 1;
					}
				}
			}
			// Option entries of menu 2 use frame 6, or frame 7 when touched.
			if ((num == 2) && (((i >= 6) && (i <= 8)) || (i >= 11))) {
				current = 6;
				if (StringManager.getProperty("PROZVUK", 0) == 1) {
					// On stage 11 with PROZVUK set, touch_flashDown 8 is moved to 7 and 12 to 8.
					if (dConst.STAGE == 11) {
						if (game.touch_flashDown == 8)
							game.touch_flashDown = 7;
						else {
							if (game.touch_flashDown == 12) {
								game.touch_flashDown = 8;
							}
						}
					}
				}
				if (game.touch_flashDown == i) {
					current = 7;
				}
			}
			// These entries show frame 1 only while touch_flash is 101, and frame 0 otherwise.
			if (((num == 1) && (i == 3)) || ((num == 2) && (i == 3)) || ((num == 3) && (i == 3))
					|| (((num == 4) || (num == 5) || (num == 8) || (num == 9)) && (i == 3))
					|| ((num == 6) && (i == 9))) {
				if (game.touch_flash == 101) {
					current = 1;
				} else {
					current = 0;
				}
			}
			if (((num == 1) && ((i == 4) || (i == 5))) || ((num == 2) && (i > 3) && (i < 5))
					|| ((num == 6) && ((i == 1) || (i == 4) || (i == 8)))) {
				isVis = false;
			}
			if (((num == 2) && ((i > 3) && (i < 9) || (i >= 11))) && game.isSelectLanguage) {
				isVis = false;
			}
			// Entry 5 of menu 2 is never drawn in place; each draw advances animCowN through the
			// eight animCow offsets, wrapping to 0, and the entry is drawn later at that offset.
			if ((num == 2) && (i == 5)) {
				animCowN++;
				if (animCowN >= animCow.length) {
					animCowN = 0;
				}
				isVis = false;
			}
			if (num == 0) {
				if ((i == 1)) {
					current = 0;
				}
				// Menu 0 entries from 11 on are hidden unless their openMenu value (index i - 11)
				// is 4, and entry 10 checks openMenu[5]; values 1 to 3 are drawn further down as
				// their own frame.
				if (((i >= 11) && (game.openMenu[i - 11] != 4))) {
					isVis = false;
				}
				if ((i == 10) && (game.openMenu[5] != 4)) {
					isVis = false;
				}
			}
			// Horizontal shifts by correctStageX depend on menu and entry: in menus 1 to 3 entry 1
			// is not shifted, entries 2 and 3 are shifted twice and the others once; menu 0 entry
			// 6 is shifted twice and entry 2 not at all.
			int xx = data[1];
			int yyy = data[2];
			if (num == 0) {
				if ((i != 2) && (i != 6))
					xx -= game.correctStageX;
				if (i == 6)
					xx -= (game.correctStageX << 1);
			} else if ((num == 1) || (num == 2) || (num == 3)) {
				if (i != 1)
					xx -= game.correctStageX;
				if ((i == 2) || (i == 3))
					xx -= game.correctStageX;
				if ((num == 2) && (!game.isSelectLanguage) && (dConst.STAGE == 15) && (game.Width < 1280) && (data[0] == 7))
					xx -= 8;
			}
			if (num == 6) {
				if ((i >= 3) && (i <= 9))
					xx -= game.correctStageX;
				if ((i == 3) || (i == 9))
					xx -= game.correctStageX;
			}
			if ((num == 4) || (num == 5) || (num == 8) || (num == 9)) {
				if (i >= 2)
					xx -= game.correctStageX;
				if ((i == 3) || (i == 2))
					xx -= game.correctStageX;
			}
			if (num == 10) {
				if (i == 1)
					xx -= (game.correctStageX << 1);
			}
			// Menu 10 entry 2 shows frame 1 when isButtonMain is 0; entries from 3 on are never
			// drawn, and entries 3 and 4 only pass their animation numbers to game.animKeyboard
			// and game.animIcon.
			if (num == 10) {
				if (i == 2) {
					if (game.isButtonMain == 0)
						current = 1;
					else
						current = 0;
				}
				if (i >= 3) {
					if (i == 3)
						game.animKeyboard = data[0];
					if (i == 4)
						game.animIcon = data[0];
					isVis = false;
				}
			}
			if (num == 11) {
				current = 0;
				if ((i < 6) && (i == game.touch_flashDown)) {
					current = 1;
				}
				if ((i == 6) && (game.touch_flash == 101)) {
					current = 1;
				}
			}
			if (((num == 2) && (game.isSelectLanguage) && (game.proLang))
					&& ((i > 1) && (dConst.STAGE == 9) || (i > 2) && (dConst.STAGE == 11) || (i > 2) && (dConst.STAGE == 10)
							|| (i > 2) && (dConst.STAGE == 6) || (i > 2)
							&& (((dConst.STAGE == 12) || (dConst.STAGE == 14) || (dConst.STAGE == 15) || (dConst.STAGE == 17))))) {
				isVis = false;
			}
			if ((num == 0) && (i == 9)) {
				if (!((data[0] == 6) && (dConst.NADOSCALE))) {
					isVis = true;
				}
			}
			if ((num == 0) && (i == 15) && !(StringManager.isRecordy) && !(StringManager.isHELP)) {
				isVis = false;
			}
			if ((dConst.STAGE == 6) || (dConst.STAGE == 9) || (dConst.STAGE == 10) || (dConst.STAGE == 13)) {
				if ((game.myDialNew) && (num == 0) && (data[0] == 10)) {
					isVis = false;
				}
			} else {
				if ((game.myDialNew) && (num == 0) && (data[0] == 7)) {
					isVis = false;
				}
			}
			if ((num == 0) && (i == 9)
					&& ((dConst.STAGE == 6) || (dConst.STAGE == 11))) {
				xx = 0;
			}
			if ((num == 0) && (i == 8) && (dConst.STAGE == 11)) {
				xx = game.Width - 70;
			}
			if ((num == 0) && (i == 8) && (dConst.STAGE == 6)) {
				xx = game.Width - 46;
			}

			if ((num == 0) && (data[0] == 1) && (current == 0) && (dConst.STAGE == 15)) {
				yyy -= 48;
			}
			// In scaled builds these entries are drawn at 1.5 scale with fixed offsets and hidden
			// from the normal draw below.
			if (isVis && (dConst.NADOSCALE) && (data[0] == 9) && ((  ((num>=1)&&(num<=6)) || (num==10))  )) {
				drawAnimationScale(g, data[0], current, data[1]-638, data[2]-20);
				isVis = false;
			}
			if (isVis && (dConst.NADOSCALE) && (data[0] == 7) && (num==2)) {
				drawAnimationScale(g, data[0], current, data[1], data[2]);
				isVis = false;
			}
			if (isVis && (dConst.NADOSCALE) && (data[0] == 7) && (num==0)) {
				drawAnimationScale(g, data[0], current, data[1], data[2]);
				isVis = false;
			}
			if (isVis && (dConst.NADOSCALE) && (data[0] == 36) && (num==10)) {
				drawAnimationScale(g, data[0], current, data[1]-10, data[2]-15);
				isVis = false;
			}
			if (isVis&&(dConst.NADOSCALE) && ((data[0] >=20) && (data[0] <=27)) && ((  (num==4) || (num==5)  ))) {
				cadrAnim[i] = drawAnimationScale(g, data[0], current, data[1], data[2]);
				isVis = false;
			}
			if (isVis) {
				if (current == -99) {
					if (dConst.STAGE != 10) {
						int tmp = game.Width>>1;
						g.drawImage(game.iNameChi, tmp, animaca[data[0]][1][0].sY + yyy, Graphics.TOP|Graphics.HCENTER);
					} else {
						g.drawImage(game.iNameChi, animaca[data[0]][1][0].sX + xx, animaca[data[0]][1][0].sY + yyy,
								Graphics.LEFT | Graphics.TOP);
					}
				} else {
					// Several stage-specific cases draw only single flakes 1 and 2 of animation 6
					// or 9; each call returns the next frame and the second result is the one
					// kept.
					if (!StringManager.isToFriend) {
						if (((dConst.STAGE == 15) && ((game.Height < 800) || (game.Width < 1280)) && (num == 0) && (data[0] == 6) && !(dConst.NADOSCALE))) {
							cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX, yyy+
								(game.correctStageY << 1), 1);
							cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX, yyy+
								(game.correctStageY << 1), 2);
						} else {
							if (((dConst.STAGE == 12) && ((game.Height < 600) || (game.Width < 1024)) && (num == 0) && (data[0] == 6))) {
								cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX, yyy+
									(game.correctStageY << 1), 1);
								cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX, yyy+
									(game.correctStageY << 1), 2);
							} else {
								if (((dConst.STAGE == 14) && (game.Width < 960) && (num == 0) && (data[0] == 6))) {
									cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX, yyy, 1);
									cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX, yyy, 2);
								} else {
									if (((dConst.STAGE == 11) && (num == 0) && (data[0] == 6))) {
									} else {
										if (((((dConst.STAGE == 12) || (dConst.STAGE == 14) || (dConst.STAGE == 15) || (dConst.STAGE == 17))
												&& (num == 0) && (data[0] == 6)))) {
											cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy, 1);
											cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy, 2);

										} else {
											if ((dConst.STAGE == 9) && (num == 0) && (data[0] == 9)) {
												cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy, 1);
											} else {
												if ((dConst.STAGE == 10) && (num == 0) && (data[0] == 9)) {
													cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy, 2);
												} else {
													if ((dConst.STAGE == 13) && (num == 0) && (data[0] == 9)) {
														cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy, 1);
														cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy, 2);
													} else {
														if ((dConst.STAGE == 6) && (num == 0) && (data[0] == 9)) {
														} else {
															// On menu 2 during language selection with proLang,
															// animations 5 and 42 are drawn without flake 14, or
															// without flake 13 on stage 14.
															if ((num == 2) && (game.isSelectLanguage)
																	&& (game.proLang)
																	&& ((data[0] == 5) || (data[0] == 42))) {
																if ((dConst.STAGE == 12) || (dConst.STAGE == 15) || (dConst.STAGE == 17)) {
																	cadrAnim[i] = drawAnimationBez(g, data[0],
																			current, xx, yyy, 14);
																} else {
																	if (dConst.STAGE == 14)
																		cadrAnim[i] = drawAnimationBez(g, data[0],
																				current, xx, yyy, 13);
																	else
																		cadrAnim[i] = drawAnimation(g, data[0], current,
																				xx, yyy);
																}
															} else {
																if ((num == 10) && (dConst.STAGE == 15)
																		&& (game.Height == 720) && (data[0] == 42)) {
																	cadrAnim[i] = drawAnimationBez(g, data[0], current,
																			xx, yyy, 14);
																} else {
																	if ((num==1)&&(dConst.NADOSCALE)) {
																		cadrAnim[i] = drawAnimationScale(g, data[0], current,
																				xx, yyy);
																	} else {
																		cadrAnim[i] = drawAnimation(g, data[0], current,
																				xx, yyy);
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						if ((num == 0) && (data[0] == 6) && (dConst.STAGE == 15)
								&& ((game.Height < 800) || (game.Width < 1280)) && !(dConst.NADOSCALE)) {
							cadrAnim[i] = drawAnimation(g, data[0], current, 0, yyy + (game.correctStageY << 1), 0);
							cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX,
									yyy+ (game.correctStageY << 1), 1);
							cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX,
									yyy+ (game.correctStageY << 1), 2);
						} else {
							if (((num == 0) && (data[0] == 6)) && (dConst.STAGE == 12)
									&& ((game.Height < 600) || (game.Width < 1024))) {
								cadrAnim[i] = drawAnimation(g, data[0], current, 0, yyy
										+ (game.correctStageY << 1), 0);
								cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX,
										yyy + (game.correctStageY << 1), 1);
								cadrAnim[i] = drawAnimation(g, data[0], current, xx - game.correctStageX,
										yyy + (game.correctStageY << 1), 2);
							} else {
								if ((num == 2) && (game.isSelectLanguage) && (game.proLang)
										&& ((data[0] == 5) || (data[0] == 42))) {
									if ((dConst.STAGE == 12) || (dConst.STAGE == 15) || (dConst.STAGE == 17)) {
										cadrAnim[i] = drawAnimationBez(g, data[0], current,
												xx, yyy, 14);
									} else {
										if (dConst.STAGE == 14)
											cadrAnim[i] = drawAnimationBez(g, data[0], current, xx, yyy, 13);
										else
											cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy);
									}
								} else {
									if ((num == 10) && (dConst.STAGE == 15) && (game.Height == 720)
											&& (data[0] == 42)) {
										cadrAnim[i] = drawAnimationBez(g, data[0], current, xx, yyy, 14);
									} else {
										if ((num==1)&&(dConst.NADOSCALE)) {
											cadrAnim[i] = drawAnimationScale(g, data[0], current, xx, yyy);
										} else {
											cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy);
										}
									}
								}
							}
						}
					}
				}
			}
			// Menu 0 entries whose openMenu value is 1 to 3 draw frame value + 1 as an overlay;
			// entry 15 does so only when isRecordy or isHELP is set.
			if ((num == 0) && (!(game.myDialNew)) && (i >= 11) && (game.openMenu[i - 11] != 0)
					&& (game.openMenu[i - 11] < 4)) {
				if ((StringManager.isRecordy) || (StringManager.isHELP) || (i != 15)) {
					if (dConst.NADOSCALE) {
						cadrAnim[i] = drawAnimationScale(g, data[0], game.openMenu[i - 11] + 1, data[1], data[2]);
					} else {
						cadrAnim[i] = drawAnimation(g, data[0], game.openMenu[i - 11] + 1, xx, data[2]);
					}
				}
			}
			if ((num == 0) && (!(game.myDialNew)) && (i == 10) && (game.openMenu[5] != 0)
					&& (game.openMenu[5] < 4)) {
				if (dConst.NADOSCALE) {
					cadrAnim[i] = drawAnimationScale(g, data[0], game.openMenu[5] + 1, data[1], data[2]);
				} else {
					cadrAnim[i] = drawAnimation(g, data[0], game.openMenu[5] + 1, xx, data[2]);
				}
			}
			// Entry 1 of menu 0 adds the optional flyBallonRect frame with text T145 when
			// isMoreGame is set, then the title frame; when WLOG, ZN or zn is 1 and iNameChi is
			// loaded, the image is placed at a flake position of frame 1 or 2 depending on the
			// stage.
			if ((num == 0) && (i == 1)) {
				if (StringManager.isMoreGame) {
					if (dConst.NADOSCALE) {
						drawAnimationScale(g, data[0], 3, game.flyBallonRect[0], game.flyBallonRect[1]);
						game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T145"), game.flyBallonRect[0]+ (game.flyBallonRect[2] >> 1),
								game.flyBallonRect[1]+ dConst.CS_NUM_69, Graphics.HCENTER | Graphics.TOP);
					} else {
						drawAnimation(g, data[0], 3, game.flyBallonRect[0], game.flyBallonRect[1]);
						game.imgFnt[1].drawString(g, StringManager.getProperty("T145"), game.flyBallonRect[0]
								+ (game.flyBallonRect[2] >> 1), game.flyBallonRect[1]
								+ dConst.CS_NUM_69, Graphics.HCENTER | Graphics.TOP);
					}
				}
				int temp;
				if (dConst.STAGE == 6) {
					temp = 4;
				} else {
					temp = 0;
				}
				if (((StringManager.getProperty("WLOG", 0) == 1) || (StringManager.getProperty("ZN", 0) == 1) || (StringManager
						.getProperty("zn", 0) == 1))
						&& (game.iNameChi != null)) {
					if (dConst.STAGE == 9) {
						drawAnimation(g, data[0], StringManager.getProperty("ILANG", 1) != 0 ? 2 : 1, data[1]
								- game.correctStageX + temp, dConst.CS_NUM_65);
						g.drawImage(game.iNameChi, animaca[data[0]][2][0].sX + data[1] - game.correctStageX + temp,
								animaca[data[0]][2][0].sY + dConst.CS_NUM_65, Graphics.TOP | Graphics.LEFT);
					} else {
						if (dConst.STAGE == 10) {
							drawAnimationBez(g, data[0], 1, data[1] - game.correctStageX + temp, dConst.CS_NUM_65, 0);
							g.drawImage(game.iNameChi, animaca[data[0]][1][0].sX + data[1] - game.correctStageX + temp,
									animaca[data[0]][1][0].sY + dConst.CS_NUM_65, Graphics.TOP | Graphics.LEFT);
						} else {
							if (dConst.STAGE == 11) {
								drawAnimation(g, data[0], 1, data[1] - game.correctStageX + temp, dConst.CS_NUM_65);
								g.drawImage(
										game.iNameChi,
										animaca[data[0]][1][0].sX + data[1] - game.correctStageX + temp,
										animaca[data[0]][1][0].sY + dConst.CS_NUM_65, Graphics.TOP
												| Graphics.LEFT);
							} else {
								if (dConst.STAGE == 14) {
									g.drawImage(game.iNameChi, animaca[data[0]][1][0].sX + data[1]
											- game.correctStageX + temp, animaca[data[0]][1][0].sY
											+ dConst.CS_NUM_65, Graphics.TOP | Graphics.LEFT);
									drawAnimation(g, data[0], 1, data[1] - game.correctStageX + temp, dConst.CS_NUM_65, 1);
								} else {
									if (dConst.STAGE == 12) {
										g.drawImage(game.iNameChi, animaca[data[0]][1][0].sX + data[1]
												- game.correctStageX + temp, animaca[data[0]][1][0].sY
												+ dConst.CS_NUM_65, Graphics.TOP | Graphics.LEFT);
										drawAnimation(g, data[0], 1, data[1] - game.correctStageX + temp,
												dConst.CS_NUM_65, 1);
									} else {
										if (dConst.STAGE == 15) {
											g.drawImage(game.iNameChi, animaca[data[0]][1][0].sX + data[1]
													- game.correctStageX + temp, animaca[data[0]][1][0].sY
													+ dConst.CS_NUM_65, Graphics.TOP | Graphics.LEFT);
											drawAnimation(g, data[0], 1, data[1] - game.correctStageX + temp,
													dConst.CS_NUM_65, 1);
										} else {
											drawAnimation(g, data[0], 1, data[1] - game.correctStageX + temp,
													dConst.CS_NUM_65, 1);
											g.drawImage(game.iNameChi, animaca[data[0]][1][2].sX + data[1]
													- game.correctStageX + temp, animaca[data[0]][1][2].sY + dConst.CS_NUM_65,
													Graphics.TOP | Graphics.LEFT);
										}
									}
								}
							}
						}
					}
				} else if (!dConst.NADOSCALE) {
					drawAnimation(g, data[0], StringManager.getProperty("ILANG", 1) != 0 ? 2 : 1, data[1]
							- game.correctStageX + temp, dConst.CS_NUM_65);
				}
			}
			// The frame of entry 5 is 9, or 3 + ILANG when more than one language exists; frame 0
			// is drawn on top when option 0 or 3 is on, and frame 1 or 2 alternating with isFlash
			// when option 1 is on.
			if (((num == 2) && (i == 5))) {
				if (!(game.isSelectLanguage)) {
					xx = animCow[animCowN][0] + data[1] - game.correctStageX;
					int yy = animCow[animCowN][1] + data[2];
					int kor = 9;
					if (game.LANG_NUM > 1) {
						kor = 3 + StringManager.getProperty("ILANG", 0);
					}
					if (dConst.NADOSCALE) {
						cadrAnim[i] = drawAnimationScale(g, data[0], kor, xx-17, yy);
					} else {
						cadrAnim[i] = drawAnimation(g, data[0], kor, xx, yy);
					}
					if ((game.isOption[0] == 1) || (game.isOption[3] == 1)) {
						if (dConst.NADOSCALE) {
							drawAnimationScale(g, data[0], 0, xx-17, yy);
						} else {
							drawAnimation(g, data[0], 0, xx, yy);
						}
					}
					if (game.isOption[1] == 1) {
						if (dConst.NADOSCALE) {
							drawAnimationScale(g, data[0], game.isFlash % 2 + 1, xx-17, yy);
						} else {
							drawAnimation(g, data[0], game.isFlash % 2 + 1, xx, yy);
						}
					}
				}
			}
			// animModel is rebuilt when missing or sized for another menu, then keeps each entry's
			// animation number; downTouch and risTouch compare against animModel[0].
			if ((game.animModel == null) || ((game.animModel != null) && (game.animModel.length != animN))) {
				game.animModel = new int[animN];
			}
			game.animModel[i] = data[0];
		}
		if ((num == 3) && (StringManager.supportEnabled)) {
			drawMyKnop(g, 1);
		}
		if (game.korea && (num == 0)) {
			g.drawImage(game.iKoreaTopR, game.Width - 3, 3, Graphics.TOP | Graphics.RIGHT);
		}

		int textN;
		if (menuki[num].menuTxt == null) {
			textN = 0;
		} else {
			textN = menuki[num].menuTxt.length;
		}
		for (int i = 0; i < textN; i++) {
			// On stage 2 menu 6 shows only its text entry 3.
			if (!((dConst.STAGE == 2) && (num == 6) && (i != 3))) {
				int font = menuki[num].menuTxt[i].font;
				int id = menuki[num].menuTxt[i].id;
				int posX = menuki[num].menuTxt[i].posX;
				int posY = menuki[num].menuTxt[i].posY;
				int ancor = menuki[num].menuTxt[i].ancor;
				int typeF = menuki[num].menuTxt[i].typeF;
				int widthF = menuki[num].menuTxt[i].widthF;
				int stringF = menuki[num].menuTxt[i].stringF;
				if (((dConst.STAGE == 15)) && (game.Height < 800)
						&& ((num >= 1) && (num <= 6))) {
					posY = posY + (game.correctStageY << 1);
				}
				if (((dConst.STAGE == 12)) && (game.Height < 600)
						&& ((num >= 1) && (num <= 6))) {
					if ((num != 6) || (i != 1)) {
						if (posY >= 50) {
							posY = posY + (game.correctStageY << 1);
						}
					}
				}
				// widthF is stored as one byte, so 255, 247 and 250 are turned into the wider
				// limits 1000, 275 and 300.
				if (widthF == 255) {
					widthF = 1000;
				}
				if (widthF == 247) {
					widthF = 275;
				}
				if (widthF == 250) {
					widthF = 300;
				}

				// typeF picks the anchor: 0 absolute, 1 and 4 x from the screen centre, 2 and 5 x
				// from the right, and 3 to 5 y from the bottom. With typeF 5, posX 20 and posY 30
				// on an 800 by 480 screen the text goes to (780, 450).
				if (typeF >= 3) {
					posY = ScreenCanvas.Height - posY;
				}
				if ((typeF == 1) || (typeF == 4)) {
					posX = posX + (ScreenCanvas.Width >> 1);
				}
				if ((typeF == 2) || (typeF == 5)) {
					posX = ScreenCanvas.Width - posX;
				}
				int stringF1 = -1;

				boolean isVis = true;

				if ((dConst.STAGE == 12) && (id == 59)) {
					widthF = 380;
				}
				if ((dConst.STAGE == 15) && (game.Width < 1280)
						&& (num == 2) && !(game.isSelectLanguage)
						&& (id != 2)) {
					posX -= 50;
				}
				if ((dConst.STAGE == 12) && (game.Width < 1024)
						&& (num == 2) && !(game.isSelectLanguage)
						&& (id != 2)) {
					posX -= game.correctStageX;
				}
				if ((dConst.STAGE == 14) && (game.Width < 960)
						&& (num == 2) && !(game.isSelectLanguage)
						&& (id != 2)) {
					posX -= game.correctStageX;
				}
				if ((game.androidMarket != null) && (id == 119)) {
					isVis = false;
				}
				if (dConst.STAGE == 6) {
					if ((id == 119) || (id == 135)) {
						widthF += (widthF >> 1);
						posX = ((game.Width >> 1) + game.correctStageX) + 20;
					}
					if ((id >= 120) && (id <= 126)) {
						widthF += (10);
						posX -= (10);
					}
				}
				if (dConst.STAGE == 11) {
					if ((id == 119) || (id == 135)) {
						widthF = game.Width - 300;
						posX = 230;
						ancor = 20;
					}
					if ((id >= 120) && (id <= 126)) {
						widthF += (10);
						posX -= (10);
					}
				}
				if (dConst.STAGE == 12) {
					if ((id == 119) || (id == 135)) {
						widthF = game.Width - 300;
						posX = 230;
						ancor = 20;
					}
					if ((id >= 120) && (id <= 126)) {
						widthF += (10);
						posX -= (5);
						posY += 20;
					}
				}
				if ((dConst.STAGE == 12) && (game.Height < 600)) {
					if ((id == 119) || (id == 135)) {
						posY -= (600 - game.Height);
						widthF += 80;
					}
				}
				if (dConst.STAGE == 14) {
					if ((id == 119) || (id == 135)) {
						widthF = game.Width - 300;
						posX = 230;
						ancor = 20;
					}
					if ((id >= 120) && (id <= 126)) {
						widthF += (10);
						posX -= (5);
						posY += 20;
					}
				}
				if (dConst.STAGE == 15) {
					if ((id == 119) || (id == 135)) {
						widthF = game.Width - 300;
						posX = 230;
						ancor = 20;
					}
					if ((id >= 120) && (id <= 126)) {
						widthF += (10);
						posX -= (5);
						posY += 70;
					}
				}
				if ((dConst.STAGE == 15) && (game.Height < 800)) {
					if ((id == 119) || (id == 135)) {
						posY -= 40;
						widthF += 80;
					}
				}
				if ((game.myDialNew) && (num == 0)) {
					isVis = false;
				}
				if ((StringManager.getProperty("ILANG", 0) == 9)
						&& (dConst.STAGE == 3)) {
					if ((StringManager.getProperty("ILANG", 0) == 9) && ((id >= 74) && (id <= 81))) {
						widthF = 98;
						posX = 77;
					}
				}
				// Text comes from property "T" + id unless a rule below replaces it.
				String txt = StringManager.getProperty("T" + id);
				if ((num == 0) && (id == 1)) {
					txt = StringManager.getProperty("M8");
				}
				int addX = 0;
				int addY = 0;
				// Option lines of menu 2 append a status text: property "T" + (114 + option
				// value), so option value 1 gives T115, or "NA" when the option is -1 or vibration
				// is not available.
				if (num == 2) {
					if (i == 1) {
						txt = StringManager.getProperty("LANG");
					} else if (i == 2) {
						if (game.isOption[3] == -1) {
							txt += (" " + StringManager.getProperty("NA"));
						} else {
							txt += (" " + StringManager.getProperty("T" + (114 + game.isOption[3])));
						}
					} else if (i == 3) {
						if (game.bVIBRATE) {
							txt += (" " + StringManager.getProperty("T" + (114 + game.isOption[1])));
						} else {
							txt += (" " + StringManager.getProperty("NA"));
						}
					} else if (i == 4) {
						txt += (" " + StringManager.getProperty("T" + (114 + game.isOption[0])));
					}
					if (((dConst.STAGE == 11) || (dConst.STAGE == 6)) && !game.isSelectLanguage && (i != 0)) {
						addX -= game.correctStageX;
					}
				}
				if ((num == 2) && (i > 0) && game.isSelectLanguage || (num == 1) && (i == 0)) {
					isVis = false;
				}
				if ((num == 2) && (id == 2) && game.isSelectLanguage && game.proLang) {
					isVis = false;
				}
				if (num == 6) {
					if (i == 0) {
						if (game.selectVIP>=7) {
							txt = StringManager.getProperty("T177");
						} else {
							txt = StringManager.getProperty("T" + (120 + game.selectVIP));
						}
						if ((dConst.STAGE == 3) && (game.Height < 200)) {
							addY -= 8;
						}
					} else if (i == 1) {
						if (game.selectVIP>=7) {
							txt = StringManager.getProperty("T178");
						} else {
							txt = StringManager.getProperty("T" + (127 + game.selectVIP));
						}
					} else if (i == 2) {
						if (game.accessVIPob[game.selectVIP] == 0) {
							isVis = false;
						}
						if (game.accessVIPob[game.selectVIP] == 2) {
							txt = StringManager.getProperty("T135");
						}
						if (!game.isVIP && game.isVIPold && (game.accessVIPob[game.selectVIP] != 2)) {
							isVis = false;
						}
						if ((game.accessVIPob[game.selectVIP] == 2) && ((game.selectVIP == 7) || (game.selectVIP == 8)))
							isVis = false;
					} else if (i == 4) {
						txt += (" " + new Integer(game.cardVIPob[1]).toString());
						if (!((game.accessVIPob[game.selectVIP] == 2) && (game.selectVIP >= 4) && (game.selectVIP < 7))) {
							isVis = false;
						}
						if (dConst.STAGE == 15) {
							addY += 25;
						} else if (dConst.STAGE == 11) {
							addY -= 30;
						}
					}
					if (i <= 4) {
						addX = -game.correctStageX;
					}
					if ((i == 4) && (dConst.STAGE == 11)) {
						addX -= 90;
					}
				}
				if ((num == 0) && (i != 6) && (game.openMenu[i] != 4)) {
					isVis = false;
				}
				if ((num == 3) || (num == 10)) {
					if (i != 0) {
						addX = -game.correctStageX;
					}
				}
				if ((dConst.STAGE == 15) && (game.Width < 1280)
						&& (id == 116) && (num == 6)) {
					addX = 0;
				}
				if ((num == 4) || (num == 5)) {
					if (dConst.STAGE == 10) {
						stringF1 -= 4;
					}
				}
				if (i != 0) {
					if ((num == 4) || (num == 5) || (num == 8) || (num == 9)) {
						addX = -game.correctStageX;
					}
				}
				if ((num == 2) && (i == 1) && (StringManager.getProperty("ILANG", 0) == 9)
						&& (StringManager.getProperty("NEA", 0) == 0)) {
					txt = "a";
				}
				if ((num == 2) && (i == 5)) {
					txt = game.PROFILE[game.currentProfile].name;
					if (game.isFarsi) {
						txt = StringManager.farsi(txt);
					}
				}
				if ((num == 10) && (i == 1)) {
					font = 4;
				}
				if ((num == 0) && (i == 4) && !(StringManager.isRecordy) && !(StringManager.isHELP)) {
					isVis = false;
				}
				if ((num == 0) && (i == 4) && (StringManager.isHELP)) {
					txt = StringManager.getProperty("T47");
				}
				// Scaled builds use drawBlockTextScale, with some menu titles forced to x 640 and
				// menus 4 and 5 left-aligned at width 280; others use drawBlockText with the
				// accumulated addX and addY.
				if (isVis) {
					if ((dConst.NADOSCALE) &&  (((num==1)&&(id==3)) || ((num==2)&&(id==2)) || 
							((num==3)&&(id==4) || ((num==4)&&(id==47) || ((num==5)&&(id==47) || ((num==6)&&(id==116) )))))) {
					posX = 640;
					posY += addY;
					drawBlockTextScale(g, txt, font, posX, posY, Graphics.TOP | Graphics.HCENTER, widthF, stringF1);	
					} else if ((dConst.NADOSCALE) && ((num==2) || (num==10) || (num==0) || (num==3) || (num==1))) {
						if (num==3 && id==62) stringF1=-10;					
						drawBlockTextScale(g, txt, font, posX, posY, Graphics.TOP | Graphics.HCENTER, widthF, stringF1);
					} else if ((dConst.NADOSCALE) && ((num==4) || (num==5)) ) {
						ancor = Graphics.LEFT|Graphics.TOP;
						drawBlockTextScale(g, txt, font, posX, posY, ancor, 280, -4);
					} else {
						drawBlockText(g, txt, font, posX + addX, posY + addY, ancor, widthF, stringF1);
					}
				}
			}
		}
		// key is loaded only once per menu; a menu without uprav sets key[8] to 255, which
		// disables the automatic switch.
		if (isKey) {
			if (menuki[num].uprav != null) {
				for (int i = 0; i < 10; i++) {
					key[i] = menuki[num].uprav[i];
				}
			} else {
				key[8] = 255;
			}
			isKey = false;
		}
		// With key[8] set, key[9] counts down once per draw and the menu switches to key[8] when
		// it reaches 0 or less: key[9] of 3 switches on the third draw.
		if (key[8] != 255) {
			key[9]--;
			if (key[9] <= 0) {
				game.numMenu = key[8];
			}
		}

	}

	/**
	 * Draws the level background (mosaic 0) shifted by the camera position (xx, yy), then animates
	 * map-shop markers whose condition is 1, each using cadrAnim[i] as its frame. HD draws the
	 * background only when etoMap is true. It needs menuMapShop, which init fills only for files
	 * ending in "b.l" or "c.l".
	 */
	public static void drawLevel(Graphics g, int xx, int yy, boolean etoMap) {
		if (dConst.HD) {
			if (etoMap) {
				if (dConst.NADOSCALE) {
					drawMosaicScale(g, 0, -xx, -yy);
				} else {
					drawMosaic(g, 0, -xx, -yy);
				}
			}
		} else {
			drawMosaic(g, 0, -xx, -yy);
		}
		// Scaled map drawing multiplies marker positions by 1.5 and always skips animation 4;
		// otherwise animation 4 is skipped only on the map without an image buffer.
		if (etoMap && (dConst.NADOSCALE)) {
			for (int i = 0; i < menuMapShop.length; i++) {
				int animLvl = menuMapShop[i].animLvl;
				int X = (menuMapShop[i].X + (menuMapShop[i].X >> 1));
				int Y = (menuMapShop[i].Y + (menuMapShop[i].Y >> 1));
				byte condition = menuMapShop[i].condition;
				int cadr = cadrAnim[i];
				if ((condition == 1) && (animLvl != 4)) {			
					cadrAnim[i] = drawAnimationScale(g, animLvl, cadr, X - xx, Y - yy);
				}
			}
		} else {
			for (int i = 0; i < menuMapShop.length; i++) {
				int animLvl = menuMapShop[i].animLvl;
				int X = menuMapShop[i].X;
				int Y = menuMapShop[i].Y;
				byte condition = menuMapShop[i].condition;
				int cadr = cadrAnim[i];
				if ((condition == 1)
						&& ((game.isUsedImgBuffer) || (!etoMap) || (animLvl != 4))) {
					cadrAnim[i] = drawAnimation(g, animLvl, cadr, X - xx, Y - yy);
				}
			}
		}
	}

	/**
	 * Map-shop markers decoded by init for files ending in "b.l" or "c.l"; null after loading any
	 * other file.
	 */
	private static elMenuAnimMapShop[] menuMapShop;

	/**
	 * Puts both the current and the target focus point at (x, y), so the camera jumps there
	 * instead of sliding.
	 */
	public static void initFocus(int x, int y) {
		focusNewX = x;
		focusNewY = y;
		focusX = focusNewX;
		focusY = focusNewY;
	}

	/**
	 * With focusSlow 0 the focus jumps to (x, y); otherwise only the target moves and calcVelocity
	 * slides toward it. A new direct sets newSlowDirect: centre gives (Width - focusWidth) / 2,
	 * left gives Width - focusWidth and right gives 0.
	 */
	public static void setFocus(int x, int y, int direct) {
		if (focusSlow == 0) {
			focusNewX = x;
			focusNewY = y;
			focusX = focusNewX;
			focusY = focusNewY;
		} else {
			focusNewX = x;
			focusNewY = y;
		}
		if (focusType != direct) {
			focusType = direct;
			if (focusType == FOCUS_CENTER) {
				newSlowDirect = (game.Width - focusWidth) >> 1;
			} else if (focusType == FOCUS_LEFT) {
				newSlowDirect = game.Width + 0 - focusWidth;
			} else if (focusType == FOCUS_RIGHT) {
				newSlowDirect = 0;
			}
		}
	}

	/**
	 * Sets focusType directly without recomputing newSlowDirect, so a following setFocus with the
	 * same type leaves newSlowDirect as it was.
	 */
	public static void setParamFocus(int width, int height, int slow, int type) {
		focusWidth = width;
		focusHeight = height;
		focusSlow = slow;
		focusType = type;
	}

	/**
	 * Returns a limited to at most step away from b, moving b toward a: b 100, a 130, step 8 gives
	 * 108, while a 95 gives 95. With step 0 any a different from b gives b, which is why setFocus
	 * copies the target itself when focusSlow is 0.
	 */
	public static int slowEffect(int b, int a, int step) {
		if (a != b) {
			if (a > b) {
				if (a > b + step) {
					a = b + step;
				}
			} else {
				if (a < b) {
					if (a < b - step)
						a = b - step;
				}
			}
		}
		return a;
	}

	private static int currentSlowDirect = 0;
	private static int newSlowDirect = 0;
	/**
	 * Table read only by acos; its values do not increase from one entry to the next, starting at
	 * 100 and ending at -100.
	 */
	private static final int[] acosdata = {
			100, 100, 99, 99, 99, 99, 99, 99,
			99, 98, 98, 98, 97, 97, 97, 96,
			96, 95, 95, 94, 93, 93, 92, 92,
			91, 90, 89, 89, 88, 87, 86, 85,
			84, 83, 82, 81, 80, 79, 78, 77,
			76, 75, 74, 73, 71, 70, 69, 68,
			66, 65, 64, 62, 61, 60, 58, 57,
			55, 54, 53, 51, 50, 48, 46, 45,
			43, 42, 40, 39, 37, 35, 34, 32,
			30, 29, 27, 25, 24, 22, 20, 19,
			17, 15, 13, 12, 10, 8, 7, 5,
			3, 1, 0, -1, -3, -5, -6, -8,
			-10, -12, -13, -15, -17, -18, -20, -22,
			-24, -25, -27, -29, -30, -32, -34, -35,
			-37, -38, -40, -42, -43, -45, -46, -48,
			-49, -51, -52, -54, -55, -57, -58, -60,
			-61, -62, -64, -65, -66, -68, -69, -70,
			-71, -73, -74, -75, -76, -77, -78, -79,
			-80, -81, -82, -83, -84, -85, -86, -87,
			-88, -89, -89, -90, -91, -91, -92, -93,
			-93, -94, -95, -95, -96, -96, -96, -97,
			-97, -98, -98, -98, -99, -99, -99, -99,
			-99, -99, -99, -100};

	/**
	 * Slides the focus toward its target by at most focusSlow per call, then sets the camera so
	 * the focus box is centred: focusX 500, focusWidth 40 and Width 800 give 500 - 380 = 120. The
	 * result is clamped to 0 through widthLevel - Width, and the same is done for y.
	 */
	public static void calcVelocity() {
		if (currentSlowDirect != newSlowDirect)
			currentSlowDirect = slowEffect(currentSlowDirect, newSlowDirect, STEP_DIRECT);
		if (focusX != focusNewX) {
			focusX = slowEffect(focusX, focusNewX, focusSlow);
		}
		velocityX = focusX - ((game.Width - focusWidth) >> 1);
		if (velocityX < 0)
			velocityX = 0;
		if (velocityX > (widthLevel - game.Width))
			velocityX = widthLevel - game.Width;
		if (focusY != focusNewY) {
			focusY = slowEffect(focusY, focusNewY, focusSlow);
		}
		velocityY = focusY - ((game.Height - focusHeight) >> 1);
		if (velocityY < 0)
			velocityY = 0;
		if (velocityY > (heightLevel - game.Height))
			velocityY = heightLevel - game.Height;
		// A level smaller than the screen is centred with a negative offset: widthLevel 600 on
		// Width 800 gives -100, replacing whatever the clamps produced.
		if (widthLevel < game.Width)
			velocityX = (widthLevel - game.Width) >> 1;
		if (heightLevel < game.Height)
			velocityY = (heightLevel - game.Height) >> 1;
	}

	/**
	 * Point step / all of the way from B toward A, with integer division: A (10,0), B (0,0), all 4
	 * and step 1 give (2,0); step 0 gives B, and all 0 also gives B.
	 */
	public static int[] getLinePos(int xA, int yA, int xB, int yB, int all, int step) {
		int[] ret = new int[2];
		if (all == 0) {
			ret[0] = xB;
			ret[1] = yB;
		} else {
			ret[0] = (((xA - xB) * step) / all) + xB;
			ret[1] = (((yA - yB) * step) / all) + yB;
		}
		return ret;
	}

	/**
	 * Nearest point from point[cur] in the given direction; the point itself is skipped because it
	 * sits on the same spot.
	 */
	public static int getNearPoint(int cur, int direct, int[][] point, int[] key, int max) {
		return getNearPoint(point[cur][0], point[cur][1], direct, point, key, max);
	}

	/**
	 * Fixed neighbour table for positions 0 to 29, returning -1 when there is no neighbour.
	 * Direction 0 steps +1 and 1 steps -1 within the runs 0 to 8, 9 to 17 and 18 to 25; direction
	 * 3 adds 9 and 2 subtracts 9; positions 26 to 29 are joined by explicit links. cur 5 with
	 * direction 3 gives 14, and cur 17 with direction 0 gives 27.
	 */
	public static int myNearPoint(int cur, int direct) {
		int ret = -1;
		if (direct == 0) {
			if (((cur >= 0) && (cur <= 7)) || ((cur >= 9) && (cur <= 16)) || ((cur >= 18) && (cur <= 24)))
				ret = cur + 1;
			else if (cur == 8)
				ret = 26;
			else if ((cur == 25) || (cur == 17))
				ret = 27;
			else if (cur == 28)
				ret = 29;
		} else if (direct == 1) {
			if (((cur >= 1) && (cur <= 8)) || ((cur >= 10) && (cur <= 17)) || ((cur >= 19) && (cur <= 25)))
				ret = cur - 1;
			else if (cur == 26)
				ret = 8;
			else if (cur == 27)
				ret = 25;
			else if (cur == 29)
				ret = 28;
		} else if (direct == 3) {
			if ((cur >= 0) && (cur <= 16))
				ret = cur + 9;
			else if ((cur == 17) || (cur == 26))
				ret = 27;
			else if (cur == 28)
				ret = 7;
			else if (cur == 29)
				ret = 8;
		} else if (direct == 2) {
			if ((cur >= 9) && (cur <= 25))
				ret = cur - 9;
			else if (cur == 27)
				ret = 17;
			else if (cur == 26)
				ret = 29;
			else if (cur == 8)
				ret = 29;
			else if (cur == 7)
				ret = 28;
		}
		return ret;
	}

	/**
	 * Index of the nearest point lying in the angular sector of direct, among the first maxA
	 * points (all when maxA is -1), or -1 when none qualifies, direct is outside 0 to 3 or
	 * key[direct] is not 1. Null entries and points on the current spot are skipped. Taking y as
	 * growing downward, direction 0 finds points to the right, 1 to the left, 2 above and 3 below.
	 */
	public static int getNearPoint(int curX, int curY, int direct, int[][] point, int[] key, int maxA) {
		int ret;
		int i;

		int k = 0;
		int max = maxA;
		if (maxA == -1) {
			max = point.length;
		}

		int[] dims = { max, 3 };
		int[][] delta;
		boolean sameSpot;
		delta = ((int[][]) Array.newInstance(Integer.TYPE, dims));
		if ((direct >= 0) && (direct <= 3)) {
			for (i = 0; i < max; i++) {
				if (point[i] != null) {
					boolean flag;
					flag = false;
					int dx = curX - point[i][0];
					int dy = curY - point[i][1];
					int angle = 0;
					sameSpot = ((curX == point[i][0]) && (curY == point[i][1]));
					if ((direct >= 0) && (direct <= 3)) {
						if (key[direct] == 1) {
							if (!sameSpot) {
								angle = getAngle(curX, curY, point[i][0], point[i][1]);
							}
							// Sectors in degrees from getAngle: 0 takes (135, 225], 1 takes [0,
							// 45) and [315, 360), 2 takes [45, 135] and 3 takes (225, 315). A
							// point straight to the left has angle 0, so direction 1 picks it.
							if ((direct == 0) && (angle > 135) && (angle <= 225)) {
								flag = true;
							}
							if ((direct == 1) && (((angle < 45) && (angle >= 0)) || (angle >= 315))) {
								flag = true;
							}
							if ((direct == 2) && (angle >= 45) && (angle <= 135)) {
								flag = true;
							}
							if ((direct == 3) && (angle > 225) && (angle < 315)) {
								flag = true;
							}
						}
					}

					if (!sameSpot) {
						if (flag) {
							delta[k][0] = i;
							// The distance uses the integer square root, so ties between
							// candidates are common and the first one found wins.
							delta[k][1] = sqrt(dx * dx + dy * dy);
							delta[k][2] = angle;
							k++;
						}
					}
				}
			}
		}
		if (k == 0) {
			ret = -1;
		} else {
			int sum = 10000;
			ret = 0;
			for (i = 0; i < k; i++) {
				if (delta[i][1] < sum) {
					sum = delta[i][1];
					ret = delta[i][0];
				}
			}
		}
		return ret;
	}

	/**
	 * Index of the first table entry i with acosdata[i] >= p >= acosdata[i + 1], or 0 when no pair
	 * brackets p; p 100 gives 0.
	 */
	private static int acos(int p) {
		for (int i = 0; i < 179; i++) {
			if ((acosdata[i] >= p) && (acosdata[i + 1] <= p))
				return i;
		}
		return 0;
	}

	/**
	 * Integer square root rounded down, by Newton steps starting from L; 0 or less gives 0. For L
	 * 10 the guesses go 5, 3, then 3 again, which stops the loop with 3.
	 */
	public static int sqrt(int L) {
		int div;
		int rslt;
		if (L > 0) {
			rslt = L;
			div = L;
			do {
				div = ((L / div) + div) >> 1;
				if (rslt <= div)
					break;
				rslt = div;
			} while (true);
		} else {
			rslt = 0;
		}
		return rslt;
	}

	/**
	 * Angle from 0 to 359 between the fixed vector (-100, 0) and the vector to (x, y): the dot
	 * product times 100 over the integer lengths is turned into degrees by acos, and a negative
	 * cross term mirrors the result to 360 - alpha. The same point gives 0, as does a point
	 * straight to the left.
	 */
	public static int getAngle(int ax, int ay, int x, int y) {
		int alpha;
		if ((ax == x) && (ay == y)) {
			alpha = 0;
		} else {
			int xA = -100;
			int yA = 0;
			int xB = x - ax;
			int yB = y - ay;
			int ff = (xA * xB + yA * yB) * 100 / (sqrt(xA * xA + yA * yA) * sqrt(xB * xB + yB * yB));
			alpha = acos(ff);
			if ((xA * yB + yA * xB) < 0)
				alpha = 360 - alpha;
		}

		return alpha;
	}

	/**
	 * True when every character of s is in the allowed set, so the empty string passes; mode 5
	 * always gives false. With isKeyboard the set drops 'K' and 'X'.
	 */
	public static boolean testStringNumbers(String s) {
		boolean z;
		z = false;
		if (game.mode != 5) {
			String ts = "0123456789K/[]$:X+a";
			if (game.isKeyboard) {
				ts = "0123456789/[]$:+a";
			}
			int l = s.length();
			for (int i = 0; i < l; i++) {
				if (ts.indexOf(s.charAt(i)) < 0) {
					return z;
				}
			}
			z = true;
		}
		return z;
	}

	/**
	 * Outlines each flake's hit rectangle of frame cadr in red with its index, plus a green
	 * rectangle 15 pixels larger on every side, matching the half side of the touch square, all
	 * offset by (xx, yy) and using the same menu 6 and 11 position override as downTouch.
	 */
	public static void risTouch(Graphics g, int num, int cadr, int xx, int yy) {
		int flakesN;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		int[] r = new int[4];
		for (int i = 0; i < flakesN; i++) {
			int sCol = animaca[num][cadr][i].sCol;
			int sNum = animaca[num][cadr][i].sNum;
			int x = animaca[num][cadr][i].sX;
			int y = animaca[num][cadr][i].sY;
			int[] size = { collekcii[sCol][sNum].DX, collekcii[sCol][sNum].DY };
			if (((game.numMenu == 6) || (game.numMenu == 11)) && (game.animModel[0] == num) && (i == 1)) {
				y = game.Height - dConst.CS_NUM_80;
			}
			r[0] = x;
			r[1] = y;
			r[2] = size[0] + x;
			r[3] = size[1] + y;
			g.setColor(255, 0, 0);
			g.drawRect(r[0] + xx, r[1] + yy, size[0], size[1]);
			game.imgFnt[0].drawString(g, i + "", r[0] + xx, r[1] + yy, 0);
			g.setColor(0, 255, 0);
			g.drawRect(r[0] + xx - 15, r[1] + yy - 15, size[0] + 30, size[1] + 30);
			g.setColor(255, 0, 0);
		}
	}

	/**
	 * Draws menu 3 as a dialog selected by game.iMyDial: its mosaics, the first four animation
	 * entries (five on the listed stages), a button for dialogs 4 and 13, then a title for text id
	 * 4 and a body for text id 151. The body is scrolled text from YourCraft.dlinTxt for dialog 4,
	 * a score table for dialog 12 without an error, and otherwise one wrapped text.
	 */
	public static void drawMyDial(Graphics g) {
		if (menuki[3].menuMoz != null) {
			int mosN = menuki[3].menuMoz.length;
			for (int i = 0; i < mosN; i++) {
				drawMosaic(g, menuki[3].menuMoz[i].sNum, menuki[3].menuMoz[i].X, menuki[3].menuMoz[i].Y);
			}
		}
		int animN;
		if (menuki[3].menuAnim == null) {
			animN = 0;
		} else {
			animN = menuki[3].menuAnim.length;
		}
		// Shares lastItem and cadrAnim with drawItemMenu, so switching between this dialog and a
		// menu restarts the animations.
		if (lastItem != 3) {
			for (int i = 0; i < cadrAnim.length; i++) {
				cadrAnim[i] = 0;
			}
			lastItem = 3;
			isKey = true;
		}
		for (int i = 0; i < animN; i++) {
			boolean isVis = true;
			int[] data = { menuki[3].menuAnim[i].sNum, menuki[3].menuAnim[i].X, menuki[3].menuAnim[i].Y };
			if ((dConst.STAGE == 15) && (game.Height < 800 || game.Width < 1280)) {
				if (data[0] == 2) {
					drawAnimation(g, 2, 0, 0, 0);
					isVis = false;
				}
				if (data[0] == 5) {
					drawAnimation(g, 5, 0, 0, 0);
					isVis = false;
				}
			}
			if ((dConst.STAGE == 12) && (game.Height < 600 || game.Width < 1024)) {
				if (data[0] == 2) {
					game.drawLeftBorderStage15(g, 2);
					isVis = false;
				}
				if (data[0] == 5) {
					game.drawRightBorderStage15(g, 5, -1);
					isVis = false;
				}
				if ((game.Width < 1024)
						&& (data[0] == 12)) {
					data[1] -= 3;
				}
			}
			int current = cadrAnim[i];
			if (((i <= 3)) || ((i == 4) && ((dConst.STAGE == 6) || (dConst.STAGE == 10) || (dConst.STAGE == 11) || (dConst.STAGE == 12)
					|| (dConst.STAGE == 14) || (dConst.STAGE == 15) || (dConst.STAGE == 17)))) {
				if (i == 3) {
					if (game.touch_flash == 101) {
						current = 1;
					} else {
						current = 0;
					}
				}
				int xx = data[1];
				int yyy = data[2];
				if (i != 1)
					xx -= game.correctStageX;
				if ((i == 2) || (i == 3))
					xx -= game.correctStageX;
				if ((game.korea) && (game.iMyDial == 13) && (data[0] == 12)) {
					isVis = false;
				}
				if (isVis) {
					cadrAnim[i] = drawAnimation(g, data[0], current, xx, yyy);
				}
				if ((game.animModel == null) || ((game.animModel != null) && (game.animModel.length != animN))) {
					game.animModel = new int[animN];
				}
				game.animModel[i] = data[0];
			}
		}
		switch (game.iMyDial) {
		case 4: {
			drawMyKnop(g, 1);
			break;
		}
		case 13: {
			if (StringManager.supportEnabled) {
				drawMyKnop(g, 1);
			}
			break;
		}
		}
		int textN;
		if (menuki[3].menuTxt == null) {
			textN = 0;
		} else {
			textN = menuki[3].menuTxt.length;
		}
		for (int i = 0; i < textN; i++) {
			int font = menuki[3].menuTxt[i].font;
			int id = menuki[3].menuTxt[i].id;
			int posX = menuki[3].menuTxt[i].posX;
			int posY = menuki[3].menuTxt[i].posY;
			int ancor = menuki[3].menuTxt[i].ancor;
			int typeF = menuki[3].menuTxt[i].typeF;
			int widthF = menuki[3].menuTxt[i].widthF;
			int stringF = menuki[3].menuTxt[i].stringF;
			if (widthF == 255) {
				widthF = 1000;
			}
			if (widthF == 247) {
				widthF = 275;
			}
			if (widthF == 250) {
				widthF = 300;
			}
			if (typeF >= 3) {
				posY = ScreenCanvas.Height - posY;
			}
			if ((typeF == 1) || (typeF == 4)) {
				posX = posX + (ScreenCanvas.Width >> 1);
			}
			if ((typeF == 2) || (typeF == 5)) {
				posX = ScreenCanvas.Width - posX;
			}
			int stringF1 = -1;
			boolean isVis = true;
			String txt = " ";
			int addX = 0;
			int addY = 0;
			if (i != 0) {
				addX = -game.correctStageX;
			}
			if (isVis) {
				// The title is ONLINE for dialog 4; dialog 12 shows ONLINE on an error, T161 when
				// kakajaTablRec is 2 and T0 otherwise; dialog 13 shows T4.
				if (id == 4) {
					if (game.iMyDial == 4) {
						drawBlockText(g, StringManager.getProperty("ONLINE"), font, posX + addX, posY
								+ addY, ancor, widthF, stringF1);
					} else if (game.iMyDial == 12) {
						if (YourCraft.nError != 0) {
							drawBlockText(g, StringManager.getProperty("ONLINE"), font, posX
									+ addX, posY + addY, ancor, widthF, stringF1);
						} else if (game.kakajaTablRec == 2) {
							drawBlockText(g, StringManager.getProperty("T161"), font, posX + addX, posY
									+ addY, ancor, widthF, stringF1);
						} else {
							drawBlockText(g, StringManager.getProperty("T0"), font, posX + addX, posY
									+ addY, ancor, widthF, stringF1);
						}
					} else if (game.iMyDial == 13) {
						drawBlockText(g, StringManager.getProperty("T4"), font, posX + addX, posY
								+ addY, ancor, widthF, stringF1);
					}
				}
				if (id == 151) {
					switch (game.iMyDial) {
					case 12: {
						if (YourCraft.nError != 0) {
							txt = StringManager.getProperty("er" + YourCraft.nError);
						}
						break;
					}
					case 13: {
						if (!(game.korea)) {
							// ww is the screen width minus both side margins; a T154 wider than
							// that gets a '^' break after its first '@', and a wider T69 has every
							// space turned into a line break.
							int ww = (game.Width - (dConst.SCORES_X << 1));
							if ((StringManager.getProperty("WLOG", 0) == 1)
									|| (StringManager.getProperty("ABO154", 0) == 1)
							) {
								txt = StringManager.getProperty("T154");
							} else {
								txt = StringManager.getProperty("T151");
								txt += "^" + StringManager.getProperty("T152");
								txt += "^" + StringManager.getProperty("T59");
								txt += "^" + StringManager.getProperty("T61");
								txt += "^" + StringManager.getProperty("T153");
								if (game.imgFnt[0].stringWidth(StringManager.getProperty("T154")) > ww) {
									txt += "^" + ubratChar(StringManager.getProperty("T154"), '@', "@^", true);
								} else {
									txt += "^" + StringManager.getProperty("T154");
								}
								txt += "^" + StringManager.getProperty("T67");
								txt += "^" + StringManager.getProperty("T68");

								if (game.imgFnt[0].stringWidth(StringManager.getProperty("T69")) > ww) {
									txt += "^" + ubratChar(StringManager.getProperty("T69"), ' ', "^", false);
								} else {
									txt += "^" + StringManager.getProperty("T69");
								}
								// Farsi puts T71 before T70 on the last line.
								if (game.isFarsi) {
									txt += "^" + StringManager.getProperty("T71");
									txt += " " + StringManager.getProperty("T70");
								} else {
									txt += "^" + StringManager.getProperty("T70");
									txt += " " + StringManager.getProperty("T71");
								}
							}
						}
						break;
					}
					}
					if (game.iMyDial == 4) {
						int y_ = YourCraft.STROK_FIRST_Y;
						for (int ii = 0; ii < YourCraft.STROK_ON_SCREEN; ii++) {
							game.imgFnt[0].drawString(g, (String) YourCraft.dlinTxt
									.elementAt(YourCraft.STROK_FIRST_LINE + ii), dConst.SCORES_X, y_, Graphics.LEFT
									| Graphics.TOP);
							y_ += dConst.SCORES_STEP;
						}
						if (YourCraft.STROK_STRELKI) {
							// The up arrow appears when lines are scrolled off the top, the down
							// arrow when more lines remain below the visible ones.
							if (YourCraft.STROK_FIRST_LINE > 0) {
								int temp = 27;
								if ((dConst.STAGE == 3) || (dConst.STAGE == 4))
									temp = 22;
								drawCollection(g, 2, temp, (game.Width >> 1) - dConst.STRELKA_LEFT,
										YourCraft.STROK_FIRST_Y - dConst.SCORES_STEP - dConst.STRELKA_UP, 0, 0, 0, 0);
							}
							if (YourCraft.STROK_FIRST_LINE + YourCraft.STROK_ON_SCREEN < YourCraft.dlinTxt
									.size()) {
								int temp = 22;
								if ((dConst.STAGE == 3) || (dConst.STAGE == 4))
									temp = 19;
								drawCollection(g, 2, temp, (game.Width >> 1) - dConst.STRELKA_LEFT, y_, 0, 0, 0, 0);
							}
						}
					} else {
						if ((game.iMyDial == 12) && (YourCraft.nError == 0)) {
							int y_ = YourCraft.SCORES_FIRST_Y;
							for (int ii = 0; ii < YourCraft.SCORES_ON_SCREEN; ii++) {
								// Rows flagged et get a filled background; place and score are
								// drawn only when above 0.
								if (((Stroka) YourCraft.scoresStr.elementAt(YourCraft.SCORES_FIRST_LINE
										+ ii)).et) {
									g.setColor(18848);
									g.fillRect(dConst.SCORES_X, y_, game.Width - (dConst.SCORES_X << 1), dConst.SCORES_STEP);
								}
								if (((Stroka) YourCraft.scoresStr.elementAt(YourCraft.SCORES_FIRST_LINE
										+ ii)).pl > 0) {
									game.imgFnt[0].drawString(g, ""+((Stroka) YourCraft.scoresStr.elementAt(YourCraft.SCORES_FIRST_LINE + ii)).pl,
											YourCraft.pos_place, y_, Graphics.RIGHT | Graphics.TOP);
								}
								game.imgFnt[0].drawString(g,((Stroka) YourCraft.scoresStr.elementAt(YourCraft.SCORES_FIRST_LINE+ii)).nm,
										YourCraft.pos_name, y_, Graphics.LEFT | Graphics.TOP);
								if ((((Stroka) YourCraft.scoresStr.elementAt(YourCraft.SCORES_FIRST_LINE + ii)).sc > 0)) {
									game.imgFnt[0].drawString(g,""+((Stroka) YourCraft.scoresStr.elementAt(YourCraft.SCORES_FIRST_LINE + ii)).sc,
											YourCraft.pos_scores, y_, Graphics.RIGHT | Graphics.TOP);
								}
								y_ += dConst.SCORES_STEP;
							}
							if (YourCraft.SCORES_STRELKI) {
								if (YourCraft.SCORES_FIRST_LINE > 0) {
									int temp = 27;
									if ((dConst.STAGE == 3) || (dConst.STAGE == 4))
										temp = 22;
									drawCollection(g, 2, temp, (game.Width >> 1) - dConst.STRELKA_LEFT,
											YourCraft.SCORES_FIRST_Y - dConst.SCORES_STEP - dConst.STRELKA_UP, 0, 0, 0,
											0);
								}
								if (YourCraft.SCORES_FIRST_LINE + YourCraft.SCORES_ON_SCREEN < YourCraft.scoresStr
										.size()) {
									int temp = 22;
									if ((dConst.STAGE == 3) || (dConst.STAGE == 4))
										temp = 19;
									drawCollection(g, 2, temp, (game.Width >> 1) - dConst.STRELKA_LEFT, y_, 0, 0,
											0, 0);
								}
							}
						} else {
							if (game.iMyDial == 13) {
								if (!(game.korea)) {
									drawBlockText(g, txt, font, (game.Width >> 1), posY + addY, ancor, (game.Width
											- (dConst.SCORES_X << 1)), 2);
								} else {
									g.drawImage(game.iKoreaInfo, game.Width >> 1, game.Height >> 1,
											Graphics.VCENTER | Graphics.HCENTER);
								}
							} else {
								drawBlockText(g, txt, font, (game.Width >> 1), posY + addY, ancor,
										dConst.CS_NUM_307, game.imgFnt[font].getHeight() >> 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces ch with zamena, only the first occurrence when odin is true: ubratChar("a b c", '
	 * ', "^", false) gives "a^b^c". The search restarts from the beginning after each replacement.
	 */
	public static String ubratChar(String str, char ch, String zamena, boolean odin) {
		String ret = str;
		int pos = ret.indexOf(ch);
		while (pos != -1) {
			ret = ret.substring(0, pos) + zamena + ret.substring(pos + 1);
			if (odin)
				break;
			pos = ret.indexOf(ch);
		}
		return ret;
	}

	/**
	 * Draws one button cell from the game.iKnopi strip at the bottom-left corner: nom 0 takes the
	 * first cell and any other value the third, and touch_flash 9101 moves to the following cell.
	 * HD steps are dConst.KNOPI + 10 wide, while non-HD clips to one KNOPI square and draws the
	 * strip shifted left by sm; drawing errors are swallowed.
	 */
	public static void drawMyKnop(Graphics g, int nom) {
		if (dConst.HD) {
			int sm;
			if (nom == 0)
				sm = 0;
			else
				sm = (dConst.KNOPI << 1) + 20;
			if (game.touch_flash == 9101)
				sm += dConst.KNOPI + 10;
			try {
				GetResource.drawImage(g, game.iKnopi, sm, 0, dConst.KNOPI, dConst.KNOPI, 0, game.Height - dConst.KNOPI);
			} catch (Throwable e) {

			}
		} else {
			int sm;
			if (nom == 0)
				sm = 0;
			else
				sm = dConst.KNOPI << 1;
			if (game.touch_flash == 9101)
				sm += dConst.KNOPI;
			g.setClip(0, game.Height - dConst.KNOPI, dConst.KNOPI, dConst.KNOPI);
			try {
				g.drawImage(game.iKnopi, 0 - sm, game.Height, 36);
			} catch (Throwable e) {

			}
			g.setClip(0, 0, game.Width, game.Height);
		}
	}

	/**
	 * Eight (x, y) offsets cycled by animCowN for entry 5 of menu 2; the second half retraces the
	 * first.
	 */
	private static final int[][] animCow = { { 0, 9 }, { 4, 5 }, { 11, 0 }, { 18, 5 }, { 22, 9 }, { 18, 5 },
			{ 11, 0 }, { 4, 5 } };

	private static int animCowN = 0;

	// draws only the flake with index fl of the frame
	public static int drawAnimation(Graphics g, int num, int cadr, int x, int y, int fl) {
		// The frame index wraps as in the other overloads and the next frame is still returned; fl
		// must be below the frame's flake count.
		int flakesN, lX = -1, lY = -1, allFlakes = -1, cadrAll = animaca[num].length;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		int i = fl;
		int sCol = animaca[num][cadr][i].sCol;
		int sNum = animaca[num][cadr][i].sNum;
		int sX = animaca[num][cadr][i].sX + x;
		int sY = animaca[num][cadr][i].sY + y;
		drawCollection(g, sCol, sNum, sX, sY, lX, lY, 0, 0);
		if (--cadrAll <= cadr)
			cadr = 0;
		else
			cadr++;
		return cadr;
	}

	// draws every flake of the frame except the one with index fl
	public static int drawAnimationBez(Graphics g, int num, int cadr, int x, int y, int fl) {
		// Returns the next frame like drawAnimation, so it can replace drawAnimation in the
		// cadrAnim bookkeeping.
		int flakesN, lX = -1, lY = -1, cadrAll = animaca[num].length;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		for (int i = 0; i < flakesN; i++) {
			int sCol = animaca[num][cadr][i].sCol;
			int sNum = animaca[num][cadr][i].sNum;
			int sX = animaca[num][cadr][i].sX + x;
			int sY = animaca[num][cadr][i].sY + y;
			if (i != fl)
				drawCollection(g, sCol, sNum, sX, sY, lX, lY, 0, 0);
		}
		if (--cadrAll <= cadr)
			cadr = 0;
		else
			cadr++;
		return cadr;
	}

	/**
	 * Tests the touch against one fixed rectangle 100 wide: from 20 pixels right of the screen
	 * centre when kaka is 4, otherwise from 120 pixels left of it, with top and height taken from
	 * flake 0 of frame 0. Returns 0 when the touch square overlaps it and -1 otherwise.
	 */
	public static int downTouch(boolean t, int num, int xx, int yy, int kaka) {
		int cadr = 0;
		if (animaca[num][cadr] != null) {
			int length = animaca[num][cadr].length;
		}
		int id = -1;
		int[] downBox = getTouchRect(xx, yy, 0);
		int maxS = 0;
		int[] r = new int[4];
		int i = 0;
		int sCol = animaca[num][cadr][i].sCol;
		int sNum = animaca[num][cadr][i].sNum;
		if (kaka == 4)
			r[0] = (game.Width >> 1) + 20;
		else
			r[0] = (game.Width >> 1) - 120;
		r[1] = animaca[num][cadr][i].sY;
		r[2] = r[0] + 100;
		r[3] = r[1] + collekcii[sCol][sNum].DY;
		int[] inter = intersect(r, downBox);
		if (inter != null) {
			int rS = getS(r);
			int interS = getS(inter);
			if (interS > 0) {
				long s = interS * 65536L / rS * 100L;
				if (s > maxS) {
					maxS = (int) s;
					id = i;
				}
			}
		}
		return id;
	}

	/**
	 * Moves listed flakes of animations 8 and 22 by twice correctStageX or correctStageY (dx, dy)
	 * or once (dx2, dy2). The changes add to the loaded data, so this must run once per init; a
	 * second call would shift again.
	 */
	public static void correctBlStage15_12() {
		int dx = game.correctStageX << 1;
		int dx2 = dx >> 1;
		int dy = game.correctStageY << 1;
		int dy2 = dy >> 1;
		animaca[8][0][1].sY += dy;
		animaca[8][0][2].sX -= dx;
		animaca[8][0][2].sY += dy;
		animaca[8][0][3].sY += dy2;
		animaca[8][0][4].sX -= dx2;
		animaca[8][0][5].sX -= dx;
		animaca[8][0][5].sY += dy2;
		animaca[8][0][6].sX -= dx2;
		animaca[8][0][6].sY += dy;
		animaca[8][0][7].sX -= dx;
		animaca[22][0][0].sX -= dx;
		animaca[22][0][1].sX -= dx;
		animaca[22][0][4].sY += dy;
		animaca[22][0][5].sY += dy;
	}

	/**
	 * Places two flakes at fixed spots; scaled builds also enlarge the level size and the flake
	 * offsets of animation 1 frame 0 by half (v + (v >> 1), x minus 7) and set fixed sprite sizes.
	 * Repeated calls would scale again.
	 */
	public static void correctBlStage15Map() {
		animaca[3][0][1].sX = 66;
		animaca[3][0][1].sY = 666;
		animaca[10][0][22].sX = 366;
		animaca[10][0][22].sY = 570;
		if (dConst.NADOSCALE) {
			widthLevel+=widthLevel>>1;
			heightLevel+=heightLevel>>1;
			collekcii[0][22].DX=52;
			collekcii[0][22].DY=57;  
			for (int ii = 0; ii < animaca[1][0].length; ii++) {
				animaca[1][0][ii].sX=animaca[1][0][ii].sX+(animaca[1][0][ii].sX>>1)-7;
				animaca[1][0][ii].sY=animaca[1][0][ii].sY+(animaca[1][0][ii].sY>>1);
			}
			collekcii[0][25].DX=66;
			collekcii[0][25].DY=59;
			collekcii[0][26].DX=225;
			collekcii[0][26].DY=75;
			collekcii[0][27].DX=98;
			collekcii[0][27].DY=99;   
			collekcii[0][28].DX=71;
			collekcii[0][28].DY=72;
			animaca[8][0][2].sX-=22;
			animaca[8][0][2].sY-=20;   
			animaca[8][0][7].sX-=22;
			animaca[8][0][7].sY-=20; 						
		}
	}

	/**
	 * Sets new source rectangles for sprites 22 to 25, 28 and 30 to 32 of collection 1, the same
	 * sprites drawCollection still draws from image 1 in HD, and new heights for two sprites of
	 * collection 2.
	 */
	public static void correctMnStage15ColB() {
		collekcii[1][32].X = 0;
		collekcii[1][32].Y = 2;
		collekcii[1][32].DX = 340;
		collekcii[1][32].DY = 94;
		collekcii[1][28].X = 0;
		collekcii[1][28].Y = 98;
		collekcii[1][28].DX = 327;
		collekcii[1][28].DY = 93;
		collekcii[1][30].X = 329;
		collekcii[1][30].Y = 98;
		collekcii[1][30].DX = 76;
		collekcii[1][30].DY = 91;
		collekcii[1][31].X = 0;
		collekcii[1][31].Y = 193;
		collekcii[1][31].DX = 137;
		collekcii[1][31].DY = 53;
		collekcii[1][24].X = 139;
		collekcii[1][24].Y = 193;
		collekcii[1][24].DX = 10;
		collekcii[1][24].DY = 16;
		collekcii[1][23].X = 151;
		collekcii[1][23].Y = 193;
		collekcii[1][23].DX = 10;
		collekcii[1][23].DY = 15;
		collekcii[1][22].X = 163;
		collekcii[1][22].Y = 193;
		collekcii[1][22].DX = 10;
		collekcii[1][22].DY = 15;
		collekcii[1][25].X = 175;
		collekcii[1][25].Y = 193;
		collekcii[1][25].DX = 10;
		collekcii[1][25].DY = 14;
		collekcii[2][50].DY = 50;
		collekcii[2][145].DY = 45;

	}

	/**
	 * Shifts the first eight flakes of animation 0 and five of animation 13 by the stage
	 * correction, then in scaled builds lays out menus 0, 2, 3 and 10 at fixed coordinates and
	 * enlarges many collection 0 sprites by half. The scaled part needs menu data, so it must
	 * follow an init of a menu file, and only once.
	 */
	public static void correctMnStage15() {
		int dx = game.correctStageX << 1;
		int dx2 = dx >> 1;
		int dy = game.correctStageY << 1;
		int dy2 = dy >> 1;

		for (int ii = 0; ii < 6; ii++) {
			animaca[0][0][ii].sX -= dx2;  
			animaca[0][0][ii].sY += dy2;
		}
		animaca[0][0][6].sY += dy;
		animaca[0][0][7].sX -= dx;
		animaca[0][0][7].sY += dy;
		for (int ii = 0; ii < 5; ii++) {
			animaca[13][0][ii].sX -= dx2;
		}
		if (dConst.NADOSCALE) {
			collekcii[0][0].X=0;
			collekcii[0][0].Y=0;
			collekcii[0][0].DX=333;
			collekcii[0][0].DY=57;
						
			animaca[7][8][0].sY++;
			animaca[7][8][1].sY++;
			animaca[7][8][2].sY++;
			
			animaca[13][0][0].sX=200;
			animaca[13][0][0].sY=360;
			animaca[13][0][2].sX=200;
			animaca[13][0][2].sY=460;
			animaca[13][0][3].sX=747;
			animaca[13][0][3].sY=360;
			animaca[13][0][1].sX=747;
			animaca[13][0][1].sY=460;
			animaca[13][0][4].sX=473;			
			animaca[13][0][4].sY=560;

			menuki[2].menuAnim[6].X=200;
			menuki[2].menuAnim[6].Y=360;
			menuki[2].menuAnim[7].X=747;
			menuki[2].menuAnim[7].Y=360;
			menuki[2].menuAnim[8].X=747;
			menuki[2].menuAnim[8].Y=460;
			menuki[2].menuAnim[11].X=200;
			menuki[2].menuAnim[11].Y=460;
			menuki[2].menuAnim[12].X=473;
			menuki[2].menuAnim[12].Y=560;
			menuki[2].menuTxt[1].posX= 366;
			menuki[2].menuTxt[1].posY= 367;
			menuki[2].menuTxt[2].posX= 913;
			menuki[2].menuTxt[2].posY= 367;
			menuki[2].menuTxt[3].posX= 366;
			menuki[2].menuTxt[3].posY= 467;
			menuki[2].menuTxt[4].posX= 913;
			menuki[2].menuTxt[4].posY= 467;
			menuki[2].menuTxt[5].posX= 640;
			menuki[2].menuTxt[5].posY= 567;
			menuki[2].menuTxt[6].posX= 640;
			menuki[2].menuTxt[6].posY= 667;
			menuki[2].menuTxt[6].typeF= 0;
			menuki[10].menuTxt[0].posX= 110;
			menuki[10].menuTxt[0].posY= 690;
			menuki[10].menuTxt[0].typeF= 0;
						
			animaca[0][0][0].sX=473;
			animaca[0][0][0].sY=190;
			animaca[0][0][5].sX=473;
			animaca[0][0][5].sY=270;
			animaca[0][0][1].sX=473;
			animaca[0][0][1].sY=350;
			animaca[0][0][3].sX=473;
			animaca[0][0][3].sY=430;
			animaca[0][0][2].sX=473;
			animaca[0][0][2].sY=510;
			
			menuki[0].menuAnim[11].X=473;
			menuki[0].menuAnim[11].Y=190;
			menuki[0].menuAnim[10].X=473;
			menuki[0].menuAnim[10].Y=270;
			menuki[0].menuAnim[12].X=473;
			menuki[0].menuAnim[12].Y=350;
			menuki[0].menuAnim[14].X=473;
			menuki[0].menuAnim[14].Y=430;
			menuki[0].menuAnim[13].X=473;
			menuki[0].menuAnim[13].Y=510;
		
			menuki[0].menuTxt[0].posX= 640;
			menuki[0].menuTxt[0].posY= 197;
			menuki[0].menuTxt[0].typeF= 0;
			menuki[0].menuTxt[5].posX= 640;
			menuki[0].menuTxt[5].posY= 277;
			menuki[0].menuTxt[5].typeF= 0;		
			menuki[0].menuTxt[1].posX= 640;
			menuki[0].menuTxt[1].posY= 357;
			menuki[0].menuTxt[1].typeF= 0;
			menuki[0].menuTxt[3].posX= 640;
			menuki[0].menuTxt[3].posY= 437;
			menuki[0].menuTxt[3].typeF= 0;
			menuki[0].menuTxt[2].posX= 640;
			menuki[0].menuTxt[2].posY= 517;
			menuki[0].menuTxt[2].typeF= 0;
			
			menuki[3].menuTxt[1].posX= 388;
			menuki[3].menuTxt[1].posY= 170;
			menuki[3].menuTxt[1].typeF= 0;
			menuki[3].menuTxt[1].widthF= 420;
			menuki[3].menuTxt[2].posX= 388;
			menuki[3].menuTxt[2].posY= 200;
			menuki[3].menuTxt[2].typeF= 0;
			menuki[3].menuTxt[2].widthF= 420;
			menuki[3].menuTxt[3].posX= 388;
			menuki[3].menuTxt[3].posY= 230;
			menuki[3].menuTxt[3].typeF= 0;
			menuki[3].menuTxt[3].widthF= 420;
			menuki[3].menuTxt[4].posX= 388;
			menuki[3].menuTxt[4].posY= 260;
			menuki[3].menuTxt[4].typeF= 0;
			menuki[3].menuTxt[4].widthF= 420;
			menuki[3].menuTxt[4].font= 1;
			menuki[3].menuTxt[5].posX= 888;
			menuki[3].menuTxt[5].posY= 388;
			menuki[3].menuTxt[5].typeF= 0;
			menuki[3].menuTxt[5].widthF= 420;
			menuki[3].menuTxt[6].posX= 888;
			menuki[3].menuTxt[6].posY= 430;
			menuki[3].menuTxt[6].typeF= 0;
			menuki[3].menuTxt[6].widthF= 420;
			menuki[3].menuTxt[7].posX= 888;
			menuki[3].menuTxt[7].posY= 450;
			menuki[3].menuTxt[7].typeF= 0;
			menuki[3].menuTxt[7].widthF= 420;
			menuki[3].menuTxt[8].posX= 888;
			menuki[3].menuTxt[8].posY= 470;
			menuki[3].menuTxt[8].typeF= 0;
			menuki[3].menuTxt[8].widthF= 420;
			menuki[3].menuTxt[9].posX= 888;
			menuki[3].menuTxt[9].posY= 490;
			menuki[3].menuTxt[9].typeF= 0;
			menuki[3].menuTxt[9].widthF= 420;
			menuki[3].menuTxt[10].posX= 888;
			menuki[3].menuTxt[10].posY= 510;
			menuki[3].menuTxt[10].typeF= 0;
			menuki[3].menuTxt[10].widthF= 420;
			menuki[3].menuTxt[11].posX= 888;
			menuki[3].menuTxt[11].posY= 170;
			menuki[3].menuTxt[11].typeF= 0;
			menuki[3].menuTxt[11].widthF= 420;
			menuki[3].menuTxt[12].posX= 888;
			menuki[3].menuTxt[12].posY= 200;
			menuki[3].menuTxt[12].typeF= 0;
			menuki[3].menuTxt[12].widthF= 420;
			menuki[3].menuTxt[13].posX= 888;
			menuki[3].menuTxt[13].posY= 240;
			menuki[3].menuTxt[13].typeF= 0;
			menuki[3].menuTxt[13].widthF= 420;
			menuki[3].menuTxt[14].posX= 888;
			menuki[3].menuTxt[14].posY= 270;
			menuki[3].menuTxt[14].typeF= 0;
			menuki[3].menuTxt[14].widthF= 420;			
			menuki[3].menuTxt[15].posX= 388;
			menuki[3].menuTxt[15].posY= 400;
			menuki[3].menuTxt[15].typeF= 0;
			menuki[3].menuTxt[15].widthF= 420;
			menuki[3].menuTxt[16].posX= 388;
			menuki[3].menuTxt[16].posY= 460;
			menuki[3].menuTxt[16].typeF= 0;
			menuki[3].menuTxt[16].widthF= 420;
			menuki[3].menuTxt[17].posX= 388;
			menuki[3].menuTxt[17].posY= 490;
			menuki[3].menuTxt[17].typeF= 0;
			menuki[3].menuTxt[17].widthF= 420;
						
			// DX += DX >> 1 grows each size by half, rounded down: 50 becomes 75 and 33 becomes
			// 49.
			for (int ii=3; ii<=13; ii++) {
				collekcii[0][ii].DX+=collekcii[0][ii].DX>>1;
				collekcii[0][ii].DY+=collekcii[0][ii].DY>>1;
			}
			for (int ii=15; ii<=19; ii++) {
				collekcii[0][ii].DX+=collekcii[0][ii].DX>>1;
				collekcii[0][ii].DY+=collekcii[0][ii].DY>>1;
			}
			collekcii[0][41].DX+=collekcii[0][41].DX>>1;
			collekcii[0][41].DY+=collekcii[0][41].DY>>1;
			collekcii[0][42].DX+=collekcii[0][42].DX>>1;
			collekcii[0][42].DY+=collekcii[0][42].DY>>1;
			
			animaca[8][0][15].sX-=36;
			animaca[8][0][16].sX-=36;
			animaca[8][0][2].sX-=36;
			animaca[8][0][9].sX-=36;
			animaca[8][0][8].sX-=36;
			animaca[8][0][17].sX-=36;
			animaca[8][0][12].sX-=36;
			animaca[8][0][11].sX-=14;
			animaca[8][0][3].sX=270;
			animaca[8][0][3].sY=60;			
			animaca[8][0][10].sX=812;
			animaca[8][0][10].sY=60;	
			animaca[8][0][13].sX-=10;
			animaca[8][0][13].sY-=30;
			animaca[8][0][6].sX=386;
			animaca[8][0][6].sY-=30;
			animaca[8][0][4].sY-=20;
			animaca[8][0][14].sY-=20;
			animaca[8][0][14].sX-=56;
			animaca[8][0][0].sY-=40;
			animaca[8][0][0].sX-=56;
			animaca[8][0][5].sX+=10;
			animaca[8][0][5].sY-=20;
			animaca[8][0][1].sY-=40;
			animaca[8][0][1].sX-=36;
			animaca[8][0][5].sY-=40;
			animaca[8][0][7].sY-=40;
			
			

			for (int ii=9; ii<=12; ii++) {
				menuki[4].menuAnim[ii].X-=23;
				menuki[4].menuAnim[ii].Y-=23;
			}
			for (int ii=9; ii<=12; ii++) {
				menuki[5].menuAnim[ii].X-=23;
				menuki[5].menuAnim[ii].Y-=23;
			}
			
			
			animaca[22][0][11].sY--;
			animaca[22][1][11].sY--;
			animaca[22][2][11].sY--;
			animaca[25][0][14].sY--;
			animaca[25][1][14].sY--;
			animaca[25][2][14].sY--;
			animaca[25][3][14].sY--;
			animaca[27][0][2].sY--;
			
			menuki[4].menuTxt[1].posX+=8;
			menuki[4].menuTxt[3].posX+=8;
			menuki[5].menuTxt[1].posX+=8;
			menuki[5].menuTxt[2].posX+=8;
			menuki[4].menuTxt[2].posX-=5;
			menuki[4].menuTxt[4].posX-=5;
			menuki[5].menuTxt[3].posX-=5;
			menuki[5].menuTxt[4].posX-=5;
			
			for (int ii=1; ii<=4; ii++) {
				menuki[4].menuTxt[ii].posY-=20;
			}
			for (int ii=1; ii<=4; ii++) {
				menuki[5].menuTxt[ii].posY-=20;
			}

			
		}
	}

	/**
	 * Stage 12 shift of animation 0 flakes 6 and 7 and of the first five flakes of animation 13 by
	 * the stage correction.
	 */
	public static void correctMnStage12() {
		int dx = game.correctStageX << 1;
		int dx2 = dx >> 1;
		int dy = game.correctStageY << 1;
		int dy2 = dy >> 1;
	
		animaca[0][0][6].sY += dy;
		animaca[0][0][7].sX -= dx;
		animaca[0][0][7].sY += dy;
		for (int ii = 0; ii < 5; ii++) {
			animaca[13][0][ii].sX -= dx2;
		}

	}

	/**
	 * Moves three flakes of animation 8 left by how much narrower the screen is than 960 (Width
	 * 854 gives 106) and two more by correctStageX.
	 */
	public static void correctBl14() {
		animaca[8][0][2].sX -= 960 - game.Width;
		animaca[8][0][5].sX -= 960 - game.Width;
		animaca[8][0][7].sX -= 960 - game.Width;
		animaca[8][0][4].sX -= game.correctStageX;
		animaca[8][0][6].sX -= game.correctStageX;
	}

	/**
	 * Moves flake 7 of animation 0 left by how much narrower the screen is than 960.
	 */
	public static void correctMn14() {
		animaca[0][0][7].sX -= 960 - game.Width;

	}

	/**
	 * Moves flake 7 of animation 0 left by how much narrower the screen is than 800.
	 */
	public static void correctMn11() {
		animaca[0][0][7].sX -= 800 - game.Width;
	}

	/**
	 * Moves flakes 2, 5 and 7 of animation 8 left by how much narrower the screen is than 800.
	 */
	public static void correctBl11() {
		animaca[8][0][2].sX -= 800 - game.Width;
		animaca[8][0][5].sX -= 800 - game.Width;
		animaca[8][0][7].sX -= 800 - game.Width;
	}

	/**
	 * For two frames of animation num, takes the largest flake centre (offset plus half size) on
	 * each axis and returns frame cadrM's value minus frame cadrG's. With one flake centred at
	 * (30,20) in cadrM and (10,20) in cadrG the result is {20, 0}; if either index is past the
	 * last frame it is {0, 0}.
	 */
	public static int[] getZelGalPos(int num, int cadrM, int cadrG) {
		int[] pos = { 0, 0 };
		int cadrAll = animaca[num].length;
		if ((cadrM < cadrAll) && (cadrG < cadrAll)) {
			int flakesN;
			if (animaca[num][cadrM] == null)
				flakesN = 0;
			else
				flakesN = animaca[num][cadrM].length;
			for (int i = 0; i < flakesN; i++) {
				int X = animaca[num][cadrM][i].sX;
				int Y = animaca[num][cadrM][i].sY;
				int col = animaca[num][cadrM][i].sCol;
				int sNum = animaca[num][cadrM][i].sNum;
				int sDX = collekcii[col][sNum].DX;
				int sDY = collekcii[col][sNum].DY;
				if (pos[0] < (sDX >> 1) + X)
					pos[0] = (sDX >> 1) + X;
				if (pos[1] < (sDY >> 1) + Y)
					pos[1] = (sDY >> 1) + Y;
			}
			int flakesN1;
			int[] pos1 = { 0, 0 };
			if (animaca[num][cadrG] == null)
				flakesN1 = 0;
			else
				flakesN1 = animaca[num][cadrG].length;
			for (int i = 0; i < flakesN1; i++) {
				int X = animaca[num][cadrG][i].sX;
				int Y = animaca[num][cadrG][i].sY;
				int col = animaca[num][cadrG][i].sCol;
				int sNum = animaca[num][cadrG][i].sNum;
				int sDX = collekcii[col][sNum].DX;
				int sDY = collekcii[col][sNum].DY;
				if (pos1[0] < (sDX >> 1) + X)
					pos1[0] = (sDX >> 1) + X;
				if (pos1[1] < (sDY >> 1) + Y)
					pos1[1] = (sDY >> 1) + Y;
			}
			pos = new int[] { pos[0] - pos1[0], pos[1] - pos1[1] };
		}


		return pos;
	}

	/**
	 * Scaled counterpart of the five-argument drawAnimation.
	 */
	public static int drawAnimationScale(Graphics g, int num, int cadr, int x, int y) {
		return drawAnimationScale(g, num, cadr, x, y, -1, -1);
	}

	/**
	 * Forwards to the full scaled form with no flake limit and no trimming.
	 */
	public static int drawAnimationScale(Graphics g, int num, int cadr, int x, int y, int lX, int lY) {
		return drawAnimationScale(g, num, cadr, x, y, -1, -1, -1, 0, 0);
	}

	/**
	 * Same frame handling and next-frame return as drawAnimation, but each flake offset v becomes
	 * v + (v >> 1) before (x, y) is added, and flakes are drawn 1.5 times larger by
	 * drawCollectionWithSlale.
	 */
	public static int drawAnimationScale(Graphics g, int num, int cadr, int x, int y, int lX, int lY, int allFlakes,
			int minusX, int minusY) {
		int flakesN, cadrAll = animaca[num].length;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		if (allFlakes != -1) {
			if (allFlakes < flakesN) {
				flakesN = allFlakes;
			}
		}
		for (int i = 0; i < flakesN; i++) {
			int sCol = animaca[num][cadr][i].sCol;
			int sNum = animaca[num][cadr][i].sNum;
			int sX = (animaca[num][cadr][i].sX+(animaca[num][cadr][i].sX>>1)) + x;
			int sY = (animaca[num][cadr][i].sY+(animaca[num][cadr][i].sY>>1)) + y;
			drawCollectionWithSlale(g, sCol, sNum, sX, sY, lX, lY, minusX, minusY);
		}
		if (--cadrAll <= cadr)
			cadr = 0;
		else
			cadr++;
		return cadr;
	}

	/**
	 * Scaled single-flake draw; fl must be below the frame's flake count, and the next frame is
	 * returned as usual.
	 */
	public static int drawAnimationScale(Graphics g, int num, int cadr, int x, int y, int fl) {
		int flakesN, lX = -1, lY = -1, allFlakes = -1, cadrAll = animaca[num].length;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		int i = fl;
		int sCol = animaca[num][cadr][i].sCol;
		int sNum = animaca[num][cadr][i].sNum;
		int sX = (animaca[num][cadr][i].sX+(animaca[num][cadr][i].sX>>1)) + x;
		int sY = (animaca[num][cadr][i].sY+(animaca[num][cadr][i].sY>>1)) + y;
		drawCollectionWithSlale(g, sCol, sNum, sX, sY, lX, lY, 0, 0);
		if (--cadrAll <= cadr)
			cadr = 0;
		else
			cadr++;
		return cadr;
	}

	/**
	 * Scaled draw of every flake except index fl, returning the next frame.
	 */
	public static int drawAnimationBezScale(Graphics g, int num, int cadr, int x, int y, int fl) {
		int flakesN, lX = -1, lY = -1, cadrAll = animaca[num].length;
		if (cadr >= cadrAll)
			cadr = 0;
		if (animaca[num][cadr] == null) {
			flakesN = 0;
		} else {
			flakesN = animaca[num][cadr].length;
		}
		for (int i = 0; i < flakesN; i++) {
			int sCol = animaca[num][cadr][i].sCol;
			int sNum = animaca[num][cadr][i].sNum;
			int sX = (animaca[num][cadr][i].sX+(animaca[num][cadr][i].sX>>1)) + x;
			int sY = (animaca[num][cadr][i].sY+(animaca[num][cadr][i].sY>>1)) + y;
			if (i != fl)
				drawCollectionWithSlale(g, sCol, sNum, sX, sY, lX, lY, 0, 0);
		}
		if (--cadrAll <= cadr)
			cadr = 0;
		else
			cadr++;
		return cadr;
	}
	
	/**
	 * Draws a sprite region enlarged 1.5 times at (x, y). The image is always chosen through
	 * zamenaCol by game.mode, whether or not the build is HD, and there is no special case for
	 * iMenuBack. Trimming and isCut work on the unscaled size, so a clip limit is compared with
	 * the position but not with the enlarged size.
	 */
	public static void drawCollectionWithSlale(Graphics g, int col, int num, int x, int y, int lX, int lY, int minusX, int minusY) {
		int gg;
		if (game.mode == 1)
			gg = zamenaCol[1][col];
		else if (game.mode == 3)
			gg = zamenaCol[2][col];
		else if (game.mode== 4)
			gg = zamenaCol[3][col];
		else
			gg = zamenaCol[0][col];
		if (gg != -1) {
			int sX = collekcii[col][num].X;
			int sY = collekcii[col][num].Y;
			int sDX = collekcii[col][num].DX;
			int sDY = collekcii[col][num].DY;
			if (minusX != 0)
			sDX -=minusX;
			if (minusY != 0)
			sDY -=minusY;
			if (isCut != 0) {
			if (isCut > 0) {
				if (y >= isCut) { return; }
				if (y + sDY > (isCut)) { sDY = (isCut) - y; }
			} 
			else {
				if (x >= (-isCut)) { return; }
				if (x + sDX > (-isCut)) { sDX = (-isCut) - x; }
			}
			}
			if (gg > 0)
			if (game.Img[gg]!=null)
			g.drawRegionWithScale(game.Img[gg], sX, sY, sDX, sDY, 0, x, y, 20, 1.5f, 1.5f);
		}
	}
	
	/**
	 * Same wrapping rules as drawBlockText, but line widths are measured with stringWidth15 and
	 * the line step is getHeightB15 + stringF. The single-line test compares 1.5 times stringWidth
	 * with carry, and only ILANG 9 is wrapped per character.
	 */
	public static int drawBlockTextScale(Graphics g, String str, int font, int x, int y, int ancor, int carry, 
			int stringF) {
		ImageFont fnt = game.imgFnt[font];
		int n;
		boolean isDirect=StringManager.getProperty("ILANG", 0)==9;
		if (((fnt.stringWidth(str)+(fnt.stringWidth(str)>>1) >= carry) && ((str.indexOf(" ", 0) != -1)||isDirect))
				|| ((str.indexOf('^', 0) != -1) || (str.indexOf('~', 0) != -1) || (str.indexOf('|', 0) != -1))) {
			n = 0;
			int h = 0;
			String[] sTemp = StringManager.SplitValue(str, '^');

			for (int ii = 0; ii < sTemp.length; ii++) {
				String s = sTemp[ii];

				String str_cur_string = "";
				boolean bl_end_of_string = false;

				int n_start = 0;
				int n_cur_str_width = 0;

				while (!bl_end_of_string) {
					int n_end = (isDirect?-1:s.indexOf(' ', n_start));
					if (n_end == -1) {
						n_end = s.length();
						bl_end_of_string = true;
					}

					String str_cur_word = s.substring(n_start, n_end);
					int len;
					if (n_cur_str_width == 0) {
						len = n_cur_str_width + fnt.stringWidth15(str_cur_word);
					} else {
						len = n_cur_str_width + fnt.stringWidth15(" " + str_cur_word);
					}

					if (len <= carry) {
						if (n_cur_str_width == 0) {
							str_cur_string += str_cur_word;
						} else {
							str_cur_string += (" " + str_cur_word);
						}
						n_cur_str_width = len;

						if (bl_end_of_string) {
							if (str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}
							n++;
							fnt.drawStringScale(g, str_cur_string, x, y + h, ancor);
							h += fnt.getHeightB15() + stringF;
						}
					} else {
						if (fnt.stringWidth15(str_cur_string) > 0) {
							if (str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}
							n++;
							fnt.drawStringScale(g, str_cur_string, x, y + h, ancor);
							h += fnt.getHeightB15() + stringF;
						}
						len = fnt.stringWidth15(str_cur_word);

						if (len > carry) {
							String tmp;
							while (len > carry && n_end > n_start + 1) {
								tmp = s.substring(n_start, n_end);
								if (tmp.startsWith("~") || tmp.startsWith("|")) {
									n_start++;
									tmp = s.substring(n_start, n_end);
								}

								if (tmp.lastIndexOf('|') != -1) {
									n_end = n_start + tmp.lastIndexOf('|');
								} else {
									if (tmp.lastIndexOf('~') != -1) {
										n_end = n_start + tmp.lastIndexOf('~');
										s = s.substring(0, n_end) + "`" + s.substring(n_end + 1);
										n_end++;
									} else {
										n_end--;
									}
								}

								str_cur_word = s.substring(n_start, n_end);
								len = fnt.stringWidth15(str_cur_word);

								bl_end_of_string = false;
							}
							n_end--;
						}
						str_cur_string = str_cur_word;
						n_cur_str_width = fnt.stringWidth15(str_cur_string);
						if (bl_end_of_string) {
							if (str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}
							n++;
							fnt.drawStringScale(g, str_cur_string, x, y + h, ancor);
							h += fnt.getHeightB15() + stringF;
						}
					}
					n_start = n_end + 1;
				}
			}

		} else {
			fnt.drawStringScale(g, str, x, y, ancor);
			n = 1;
		}
		return n;
	}
	
	/**
	 * Draws dialog 13 in scaled builds at fixed coordinates: border animations, the back button
	 * (frame 1 while touch_flash is 101), the T4 title and the same assembled info text as
	 * drawMyDial, wrapped to width 1200 with ww 1200 as the break limit.
	 */
	public static void drawMyDialScale13(Graphics g){
		drawAnimation(g, 2, 0, 0, 0);
		drawAnimationBez(g, 5, 0, 0, 0, 14);
		drawCollectionWithSlale(g, 2, 182, 1195, 670, -1, -1, 0, 0);
		drawAnimationScale(g, 9, game.touch_flash==101?1:0, -638, (game.Height-dConst.CS_NUM_51)-20);
		drawAnimationScale(g, 32, 0, -318, -45);
		drawBlockTextScale(g, StringManager.getProperty("T4"), 0, 640, 43, 17, 232, 0);
		int ww = 1200; 
		String txt;
		if ((StringManager.getProperty("WLOG", 0) == 1)
				|| (StringManager.getProperty("ABO154", 0) == 1)
		) {
			txt = StringManager.getProperty("T154");
		} else {
			txt = StringManager.getProperty("T151");
			txt += "^" + StringManager.getProperty("T152");
			txt += "^" + StringManager.getProperty("T59");
			txt += "^" + StringManager.getProperty("T61");
			txt += "^" + StringManager.getProperty("T153");
			if (game.imgFnt[0].stringWidth(StringManager.getProperty("T154")) > ww) {
				txt += "^" + ubratChar(StringManager.getProperty("T154"), '@', "@^", true);
			} else {
				txt += "^" + StringManager.getProperty("T154");
			}
			txt += "^" + StringManager.getProperty("T67");
			txt += "^" + StringManager.getProperty("T68");

			if (game.imgFnt[0].stringWidth(StringManager.getProperty("T69")) > ww) {
				txt += "^" + ubratChar(StringManager.getProperty("T69"), ' ', "^", false);
			} else {
				txt += "^" + StringManager.getProperty("T69");
			}
			if (game.isFarsi) {
				txt += "^" + StringManager.getProperty("T71");
				txt += " " + StringManager.getProperty("T70");
			} else {
				txt += "^" + StringManager.getProperty("T70");
				txt += " " + StringManager.getProperty("T71");
			}
		}
		drawBlockTextScale(g, txt, 0, 640, 120, 17, 1200, 0);
	}

}
