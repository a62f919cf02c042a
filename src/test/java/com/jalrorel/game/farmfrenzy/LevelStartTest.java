/*
 * Checks that a level waits behind its start panel with the clock and music off, and that OK
 * starts the clock, the music, the animals' movement and hunger, and later the first lesson, which
 * also holds the clock. The static helpers are shared by the other level tests. startLevel walks a
 * player's taps from the main menu to a level, and playLevel marks every lesson seen and closes
 * the start panel. field, tapRect, tapObj, count, first and where read and touch the running farm.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelStartTest {

	@Test
	public void levelWaitsBehindItsPanelUntilOkStartsClockAndMusic() throws Exception {
		Device.startToMainMenu();
		startLevel(0);
		farmSim f = farm();
		assertEquals(ScreenCanvas.MODE_GAME, ScreenCanvas.mode);
		assertTrue(f.isInfoStart);
		// built from row 0 of the table: three ducks, its money, one goal of three eggs
		assertEquals(3, count(f, animal.class));
		// The start money is column 11 of the level's row in balans.
		assertEquals(game.balans[0][11], f.money);
		int[][] target = (int[][]) field(f, "target");
		assertEquals(1, target.length);
		assertEquals(6, target[0][0]);
		assertEquals(3, target[0][1]);
		Device.idle(600);
		// After 600 ms behind the panel the clock is still 0.
		assertEquals(0, f.currentTime);
		assertFalse(game.nadoSound);

		tapRect((int[]) field(f, "startOkRect"));
		assertTrue(Device.idleUntil(() -> !f.isInfoStart && f.currentTime > 500, 5000));
		assertTrue(game.nadoSound);
		// The level's music is sound soundGame + 4.
		assertTrue(game.soundManager.isPlayed(game.soundGame + 4));
		// the animals move once the clock runs
		int[] at = where(f);
		assertTrue(Device.idleUntil(() -> !Arrays.equals(at, where(f)), 5000));
		// and grow hungry at the row's pace
		assertTrue(Device.idleUntil(() -> first(f, animal.class).getInfoRender()[6] < 100, 5000));

		// the first lesson comes after 3 s; its OK closes it and marks it seen
		assertTrue(Device.idleUntil(() -> f.isLesson == 0 && f.lessonOkRect != null, 8000));
		// While the lesson is open the clock must not move.
		long t = f.currentTime;
		Device.idle(300);
		assertEquals(t, f.currentTime);
		tapRect(f.lessonOkRect);
		assertTrue(Device.idleUntil(() -> f.isLesson != 0 && f.currentTime > t, 3000));
		assertEquals(1, game.lessons[0]);
	}

	// ---------------------------------------------------------------- shared by the level tests

	static farmSim farm() {
		return gameMIDlet.Game.FarmSim;
	}

	/**
	 * From the main menu to level n as a player goes: Play, the level's disc on the map, Play,
	 * Go in the shop; the levels before it count as done, and the hints are closed with Back.
	 */
	static void startLevel(int n) {
		for (int i = 0; i < n; i++) {
			// Levels before n count as done, while a higher state, such as a medal of 2, is kept.
			game.levelState[i] = (byte) Math.max(1, game.levelState[i]);
		}
		Device.tap(400, 122);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MAP, 5000));
		closeHint();
		// The map's scroll is negated so the positions match the screen; +50 taps inside disc n.
		int[] disc = Loader.getPosFromAnimation(1, 0, -Loader.velocityX, -Loader.velocityY)[n];
		Device.tap(disc[0] + 50, disc[1] + 50);
		assertTrue(Device.idleUntil(() -> game.selectLevelForGame == n, 3000));
		// Piece 2 of animation 8 is Play on the map; piece 2 of animation 7 below is Go in the
		// shop.
		tapPiece(8, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_SHOP, 5000));
		closeHint();
		tapPiece(7, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME && farm() != null, 5000));
		assertNotNull(farm());
	}

	private static void closeHint() {
		Device.idle(500);
		// A set lessonOkRect means a hint is open.
		if (game.lessonOkRect != null) {
			Device.key("BACK");
			assertTrue(Device.idleUntil(() -> game.lessonOkRect == null, 3000));
		}
	}

	// a button of the map or shop: piece p of animation a
	private static void tapPiece(int a, int p) {
		int[] k = Loader.getPosFromAnimation(a, 0, 0, 0)[p];
		Device.tap(k[0] + 20, k[1] + 20);
	}

	/** Starts level n with every lesson seen and closes its start panel. */
	static farmSim playLevel(int n) throws Exception {
		// With every lesson seen, no lesson opens during play.
		Arrays.fill(game.lessons, (byte) 1);
		startLevel(n);
		farmSim f = farm();
		Device.idle(200);
		tapRect((int[]) field(f, "startOkRect"));
		assertTrue(Device.idleUntil(() -> !f.isInfoStart, 3000));
		return f;
	}

	static Object field(Object o, String name) throws Exception {
		// Only fields declared on the runtime class itself are found; others throw
		// NoSuchFieldException.
		Field fl = o.getClass().getDeclaredField(name);
		fl.setAccessible(true);
		return fl.get(o);
	}

	static void tapRect(int[] r) {
		// A rect is x, y, width, height, and its centre is tapped: {100, 50, 40, 20} taps 120,60.
		Device.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	static void tapObj(objFarm o) {
		Device.tap(o.x + o.dx / 2, o.y + o.dy / 2);
	}

	static int count(farmSim f, Class<?> kind) {
		int n = 0;
		for (objFarm o : f.obj) {
			if (kind.isInstance(o)) {
				n++;
			}
		}
		return n;
	}

	/** The first object of a kind, null if none. */
	static <T> T first(farmSim f, Class<T> kind) {
		for (objFarm o : f.obj) {
			if (kind.isInstance(o)) {
				return kind.cast(o);
			}
		}
		return null;
	}

	static int[] where(farmSim f) {
		// Two slots per object, left 0 for non-animals, so only animal moves change the result; a
		// change in obj's length changes it too.
		int[] r = new int[f.obj.length * 2];
		for (int i = 0; i < f.obj.length; i++) {
			if (f.obj[i] instanceof animal) {
				r[2 * i] = f.obj[i].x;
				r[2 * i + 1] = f.obj[i].y;
			}
		}
		return r;
	}
}
