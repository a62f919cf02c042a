/*
 * Sets the AppCtrl and game statics to the 1920x1080 HD state in @Before, then tests the HD data
 * and input without launching. The tests check four things: each glyph of every language's strings
 * is in each of the fonts f0 to f4; font f0 draws white pixels; each layout's pieces fit the image
 * slots loaded for them; and a touch scaled by 1920/1280 and 1080/752 hits the Play button where
 * it is drawn. Loader's private tables are read by reflection.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The HD path (screens above 1024x600) without OpenGL: its data under s5/ read by their readers,
 * and a touch scaled from the screen to the 1280x752 canvas. The game is not launched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdTest {

	/** What AppCtrl.getScreenSizeIndex and reCreateScale set for a 1920x1080 screen, and the game's start. */
	@Before
	public void hdScreen() {
		// A plain Activity supplies the context, since Application is never launched here.
		AppCtrl.context = Robolectric.buildActivity(Activity.class).get();
		AppCtrl.strGetResourceAsStreamPrefix = MidletAppConfig.SCREEN_SIZE_RES_PREFS[5];
		AppCtrl.HD = true;
		AppCtrl.Width = 1280;
		AppCtrl.Height = 752;
		AppCtrl.WIDTHPIXELS = 1920;
		AppCtrl.HEIGHTPIXELS = 1080;
		AppCtrl.reCreateScale();
		game.Width = AppCtrl.Width;
		game.Height = AppCtrl.Height;
		dConst.Init();
		StringManager.init(game.LANG_FILES[0], false);
	}

	@Test
	public void hdFontsHoldEveryGlyphOfTheStringsAndDraw() throws Exception {
		// every language's texts, as StringManager reads them
		StringBuilder text = new StringBuilder();
		for (String lang : game.LANG_FILES) {
			StringManager.init(lang, false);
			for (Object v : StringManager.items.values()) {
				text.append(v);
			}
		}
		StringManager.init(game.LANG_FILES[0], false);
		for (int i = 0; i < 5; i++) {
			ImageFont f = new ImageFont();
			f.init(null, "/f" + i + "/");
			for (char c : text.toString().toCharArray()) {
				// Space and the chars ^|~` may be missing from a font; any other char of any
				// language must be in sFont.
				assertTrue("f" + i + " '" + c + "'", (" ^|~`".indexOf(c) >= 0) || (f.sFont.indexOf(c) >= 0));
			}
		}
		// the HD drawing through the software clip, and the runtime atlas of abc for needDefFont
		ImageFont f = new ImageFont();
		f.init(null, "/f0/", true, 0xffffff, 0);
		Image img = Image.createImage(200, 60);
		game.setClip(0, 0, 200, 60);
		f.drawString(img.getGraphics(), "Play", 10, 10, 20);
		int white = 0;
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 200; x++) {
				// The 0xf0f0f0 mask also counts near-white pixels: 0xF5F8FF passes, 0xE0FFFF does
				// not.
				white += ((img.bitmap.getPixel(x, y) & 0xf0f0f0) == 0xf0f0f0) ? 1 : 0;
			}
		}
		assertTrue(white > 100);
		game.IMAGE_FONT = false;
		// With IMAGE_FONT off, the width of all of abc must exceed 4 pixels per char; for example,
		// 60 chars need more than 240.
		assertTrue(f.stringWidth(new String(game.abc)) > game.abc.length * 4);
	}

	@Test
	public void loadVseImgFindsTheSheetOfEveryPieceOfTheHdLayouts() throws Exception {
		Loader.loadVseImg();
		assertNotNull(game.Img[0]);
		// Indexed by layout, then by collection, giving the image slot that collection's pieces
		// are cut from; check skips slots of 0 or less.
		int[][] slots = (int[][]) field("zamenaCol");
		String[] files = { game.MENU_FILE, "/level.l", game.MAP_FILE, game.SHOP_FILE };
		int[] modes = { ScreenCanvas.MODE_MENU, ScreenCanvas.MODE_GAME, ScreenCanvas.MODE_MAP, ScreenCanvas.MODE_SHOP };
		for (int k = 0; k < files.length; k++) {
			// Loader.init refills mozaiki and animaca, so they are read again for each layout.
			Loader.init(files[k], modes[k]);
			kadr[][] mosaics = (kadr[][]) field("mozaiki");
			kadr[][][] anims = (kadr[][][]) field("animaca");
			for (kadr[][] a : anims) {
				for (kadr[] fr : a) {
					check(k, slots[k], fr);
				}
			}
			for (kadr[] m : mosaics) {
				check(k, slots[k], m);
			}
		}
		// pieces the HD code draws by number: level col 6 frame 127 (farmSim), menu col 2 frames 182, 188
		Loader.init("/level.l", ScreenCanvas.MODE_GAME);
		check(1, slots[1], new kadr[] { piece(6, 127) });
		Loader.init(game.MENU_FILE, ScreenCanvas.MODE_MENU);
		// For collection 2, only the number of frames is checked here, not its image slot.
		assertTrue(Loader.collekcii[2].length > 188);
	}

	@Test
	public void aTouchOnTheScreenReachesTheGameAtItsCanvasPosition() throws Exception {
		game g = new game(null);
		Loader.init(game.MENU_FILE, ScreenCanvas.MODE_MENU);
		Loader.correctMnStage15(); // as game.loadLayout loads it at stage 15
		Loader.correctMnStage15ColB();
		game.numMenu = 0;
		game.openMenu[0] = 4;
		// the play button (menu 0 entry 11, animation 7), which Loader.drawItemMenu draws at 1.5x
		// in HD, at the middle of where it is drawn on the canvas and on the 1920x1080 screen
		game.animModel = new int[16];
		game.animModel[11] = 7;
		kadr k = ((kadr[][][]) field("animaca"))[7][0][0];
		int[] p = Loader.getPosFromAnimation(7, 0, 0, 0)[0];
		eleColl r = Loader.collekcii[k.sCol][k.sNum];
		int[] e = Loader.getMenuAnimPos(0, 11);
		// The middle is e plus (p plus half the piece size) times 3/2. For example, e 100, p 40
		// and DX 60 give x 100 + 70*3/2 = 205.
		int x = e[0] + (p[0] + r.DX / 2) * 3 / 2, y = e[1] + (p[1] + r.DY / 2) * 3 / 2;
		// Canvas to screen, with integer division: x 205 becomes 205*1920/1280 = 307.
		g.pointerPressed(x * 1920 / 1280, y * 1080 / 752);
		// touch_flash becomes 0 on the hit, while the next check shows it stays -1 when nothing is
		// hit.
		assertEquals(0, game.touch_flash);
		// the middle of its unscaled place is off the drawn button
		game.touch_flash = -1;
		// Taking two thirds of each coordinate aims at where an unscaled button would be; that
		// point is off the drawn one.
		g.pointerPressed((x * 2 / 3) * 1920 / 1280, (y * 2 / 3) * 1080 / 752);
		assertEquals(-1, game.touch_flash);
	}

	private static kadr piece(int col, int num) {
		kadr k = new kadr();
		k.sCol = (byte) col;
		k.sNum = num;
		return k;
	}

	/** Each piece's image slot holds an image, and the piece's rectangle lies inside it. */
	private static void check(int layout, int[] slots, kadr[] pieces) {
		// A null array, such as an empty mosaic or animation slot, is skipped.
		for (int i = 0; (pieces != null) && (i < pieces.length); i++) {
			int slot = slots[pieces[i].sCol];
			if (slot > 0) {
				String where = layout + ": col " + pieces[i].sCol + " frame " + pieces[i].sNum + " slot " + slot;
				eleColl r = Loader.collekcii[pieces[i].sCol][pieces[i].sNum];
				assertNotNull(where, game.Img[slot]);
				// Right and bottom edges must fit: X+DX within the image width, and Y+DY within
				// its height.
				assertTrue(where, (r.X + r.DX <= game.Img[slot].getWidth()) && (r.Y + r.DY <= game.Img[slot].getHeight()));
			}
		}
	}

	private static Object field(String name) throws Exception {
		// Reads a private static of Loader; a name that is not found throws NoSuchFieldException.
		Field f = Loader.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
