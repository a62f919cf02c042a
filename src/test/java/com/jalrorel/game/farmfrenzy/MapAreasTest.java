/*
 * Checks that the second map area opens only once level 16 is done. Two players' files are written
 * before launch: ANNA with 15 levels done and BORIS with 16, and ANNA is saved as current. For
 * ANNA the gate is grey and level 17 can't be chosen; after switching to BORIS on the profiles
 * screen the gate is coloured and level 17 starts with its row's money. toMap scrolls the map so
 * the gate lands at a fixed screen spot, read by gatePixel.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapAreasTest {

	@Test
	public void theSecondAreaOpensWithItsSixteenthLevelDone() throws Exception {
		// the players' files as the app leaves them: ANNA has levels 1-15 done, BORIS 1-16; ANNA plays
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		GetResource.addProfile("ANNA", 1);
		// Each career call saves the current player's progress, so it follows that player's
		// addProfile.
		career(15);
		GetResource.addProfile("BORIS", 0);
		career(16);
		game.currentProfile = 0;
		game.saveProfile();
		Device.launchAccepting(800, 480);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.numMenu == 0
				&& game.openMenu[5] == 4, 20000));

		// ANNA: the gate of area 2 is locked and level 17 can't be chosen, level 16 can
		toMap();
		Device.shot(new File("target/map-shots/area2-locked.png"));
		// Grey 0xB0B0B0 is the locked gate.
		assertEquals(0xB0B0B0, gatePixel());
		// Index 16 is level 17; it is tapped before index 15, which must then become the
		// selection.
		tapLevel(16);
		tapLevel(15);
		assertTrue(Device.idleUntil(() -> game.selectLevelForGame == 15, 2000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.selectLevelForGame == -1, 2000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.numMenu == 0
				&& game.openMenu[5] == 4, 3000));

		// BORIS, chosen on the profiles screen: the gate is open and level 17 is played
		Device.tap(400, 308);
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));
		Device.tap(460, 374);
		assertTrue(Device.idleUntil(() -> game.numMenu == 10, 3000));
		Device.tap(260, 125);
		// levelState[15] set shows BORIS's 16 done levels were loaded with the switch.
		assertTrue(Device.idleUntil(() -> game.currentProfile == 1 && game.levelState[15] == 1, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.numMenu == 0 && game.openMenu[5] == 4, 3000));
		toMap();
		Device.shot(new File("target/map-shots/area2-open.png"));
		assertTrue(gatePixel() != 0xB0B0B0);
		tapLevel(16);
		assertTrue(Device.idleUntil(() -> game.selectLevelForGame == 16, 2000));
		MapTest.tapPiece(8, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_SHOP, 3000));
		MapTest.tapPiece(7, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME
				&& gameMIDlet.Game.FarmSim != null && gameMIDlet.Game.FarmSim.level == 16, 3000));
		// Level 17 starts with the money in row 16, column 11.
		assertEquals(game.balans[16][11], gameMIDlet.Game.FarmSim.money);
	}

	// the first n levels done, every hint seen, saved as the game saves the current player
	private static void career(int n) {
		// Only the first n entries are set; the rest keep their values.
		Arrays.fill(game.levelState, 0, n, (byte) 1);
		Arrays.fill(game.lessons, (byte) 1);
		game.save();
	}

	// Play on the main menu, then the view dragged until the gate of area 2 is at 500,200.
	private static void toMap() {
		Device.tap(400, 122);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MAP, 3000));
		// To put the gate at screen 500,200, the scroll must equal its map position minus that
		// point.
		int vx = dConst.ZAMOK2_X - 500, vy = dConst.ZAMOK2_Y - 200;
		// Up to five drags, each moving by the offset still left, centred on 400,240: 100 left in
		// x drags from 450 to 350.
		for (int i = 0; (i < 5) && !Device.idleUntil(() -> Loader.velocityX == vx && Loader.velocityY == vy, 1000); i++) {
			int dx = vx - Loader.velocityX, dy = vy - Loader.velocityY;
			Device.drag(400 + dx / 2, 240 + dy / 2, 400 + dx / 2 - dx, 240 + dy / 2 - dy);
		}
		assertTrue(Loader.velocityX == vx && Loader.velocityY == vy);
		Device.idle(200);
	}

	// in the body of the gate's lock, below its shackle
	private static int gatePixel() {
		// The alpha byte is masked off, so colours compare as 0xRRGGBB.
		return Device.pixel(500 + 15, 200 + 110) & 0xffffff;
	}

	private static void tapLevel(int k) {
		// Disc k's map position with the scroll negated; +50 taps inside it.
		int[] p = Loader.getPosFromAnimation(1, 0, -Loader.velocityX, -Loader.velocityY)[k];
		Device.tap(p[0] + 50, p[1] + 50);
	}
}
