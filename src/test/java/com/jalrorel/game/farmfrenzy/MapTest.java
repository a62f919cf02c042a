/*
 * Drives the level map through the simulated device. It writes level progress straight into game's
 * statics and opens the map from the main menu. It then checks the discs' colours, that drag
 * scrolling stops at both edges, level selection with Back, and that Play reaches the chosen level
 * through the shop. toMap, closeHint and tapPiece are package-static so other map tests can reuse
 * them. discPixel and tapLevel turn a level index into a screen point by shifting the layout's
 * positions by the current scroll in Loader.velocityX/Y. Every check polls with Device.idleUntil,
 * because the game reacts on later frames rather than inside the tap.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	@Test
	public void mapShowsStatesScrollsAndStartsOnlyAnOpenLevelThroughTheShop() throws Exception {
		Device.startToMainMenu();
		// level 1 done with gold: levels 1 and 2 may be played, level 3 may not
		game.levelState[0] = 3;
		game.levelScore[0] = 1234;
		toMap();
		// Polled rather than read once, because the disc may not be drawn yet; the thresholds are
		// red over 200, green over 160 and blue under 120.
		assertTrue(Device.idleUntil(() -> {
			int[] gold = discPixel(0);
			return gold[0] > 200 && gold[1] > 160 && gold[2] < 120;
		}, 5000));
		Device.shot(new File("target/map-shots/map.png"));
		int[] locked = discPixel(2);
		// A disc counts as locked when it is drawn grey, meaning its red, green and blue are
		// equal.
		assertTrue(locked[0] == locked[1] && locked[1] == locked[2]);

		// dragging scrolls, never past the layout's edge
		int vy = Loader.velocityY;
		// A 400-pixel drag to the left (600 to 200) must move velocityX from 0 to exactly 400, one
		// for one.
		Device.drag(600, 300, 200, 300);
		assertTrue(Device.idleUntil(() -> Loader.velocityX == 400, 2000));
		for (int i = 0; i < 3; i++) {
			// Three more drags of 600 each would go far past the layout, so velocityX must stop at
			// widthLevel - 800, where the 800-wide screen meets the layout's right edge.
			Device.drag(700, 300, 100, 300);
		}
		assertTrue(Device.idleUntil(() -> Loader.velocityX == Loader.widthLevel - 800, 2000));
		// The drags are horizontal only, so the vertical scroll must not change.
		assertEquals(vy, Loader.velocityY);
		for (int i = 0; i < 4; i++) {
			// Four drags of 600 to the right are more than the whole way back, so velocityX must
			// stop at 0.
			Device.drag(100, 300, 700, 300);
		}
		assertTrue(Device.idleUntil(() -> Loader.velocityX == 0, 2000));

		// level 3 can't be chosen, so Play can't start it; level 2 is chosen, Back lets it go
		tapLevel(2);
		// Tapping the third disc leaves selectLevelForGame at -1, so this tap on the Play piece
		// must neither choose a level nor leave the map.
		tapPiece(8, 2);
		assertEquals(-1, game.selectLevelForGame);
		assertEquals(ScreenCanvas.MODE_MAP, ScreenCanvas.mode);
		tapLevel(1);
		// selectLevelForGame is zero-based: the second disc (index 1) stores 1.
		assertTrue(Device.idleUntil(() -> game.selectLevelForGame == 1, 2000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.selectLevelForGame == -1, 2000));
		// With nothing selected, a second Back leaves the map for menu 0.
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.numMenu == 0, 2000));

		// Play: level 2 goes through the shop to the level
		toMap();
		tapLevel(1);
		tapPiece(8, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_SHOP, 2000));
		// The shop may open with a hint of its own, and closeHint does nothing when no lesson is
		// pending.
		closeHint();
		tapPiece(7, 2);
		// FarmSim.level of 1 ties the level that started to the index chosen on the map.
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME
				&& gameMIDlet.Game.FarmSim != null && gameMIDlet.Game.FarmSim.level == 1, 3000));
	}

	// ---------------------------------------------------------------- shared by the map tests

	/** From the main menu to the map, its first-visit hint closed with its OK. */
	static void toMap() {
		// The map's entry in the main menu, in the 800x480 layout.
		Device.tap(400, 122);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MAP, 3000));
		closeHint();
	}

	/**
	 * Waits 100 ms first, so a lesson started by the last screen change has set isLesson. When
	 * isLesson is -1 nothing is tapped. lessonOkRect is {x, y, width, height}, and its centre is
	 * tapped: for example {300, 200, 120, 40} gives (360, 220).
	 */
	static void closeHint() {
		Device.idle(100);
		if (game.isLesson != -1) {
			assertTrue(Device.idleUntil(() -> game.lessonOkRect != null && game.lessonOkRect[2] > 0, 3000));
			// the box takes its height from its text's lines as drawn
			Device.idle(200);
			int[] r = game.lessonOkRect;
			Device.tap(r[0] + (r[2] >> 1), r[1] + (r[3] >> 1));
			// Both must clear, the rect and the lesson index, before the caller goes on.
			assertTrue(Device.idleUntil(() -> game.lessonOkRect == null && game.isLesson == -1, 2000));
		}
	}

	/** Taps piece n of an animation of the map or shop layout drawn at screen positions. */
	static void tapPiece(int anim, int n) {
		// With both offsets 0 the positions are used unshifted, and the tap lands 20 pixels in
		// from the piece's top-left corner.
		int[] p = Loader.getPosFromAnimation(anim, 0, 0, 0)[n];
		Device.tap(p[0] + 20, p[1] + 20);
	}

	// colour of level k's disc near its top, {r, g, b}
	private static int[] discPixel(int k) {
		// Subtracting the scroll gives the disc's place on screen: a disc at layout x 900 with
		// velocityX 400 is read at x 500.
		int[] p = Loader.getPosFromAnimation(1, 0, -Loader.velocityX, -Loader.velocityY)[k];
		int c = Device.pixel(p[0] + 50, p[1] + 12);
		// Unpacks the ARGB colour and drops the alpha.
		return new int[] { (c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff };
	}

	static void tapLevel(int k) {
		int[] p = Loader.getPosFromAnimation(1, 0, -Loader.velocityX, -Loader.velocityY)[k];
		// Taps 50 pixels into the disc from its shifted top-left corner.
		Device.tap(p[0] + 50, p[1] + 50);
	}
}
