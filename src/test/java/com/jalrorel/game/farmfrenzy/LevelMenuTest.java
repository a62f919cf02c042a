/*
 * Drives the in-level menu through its rows of menuGameRect: 0 resumes, 1 restarts, 3 quits after
 * a question. The clock must stand still while the menu is open and run on after it closes.
 * Sending the app to the background reopens the menu. Restart replaces the farmSim, and Quit with
 * Yes leaves no farm and no kept level.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.farm;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelMenuTest {

	@Test
	public void inLevelMenuResumesRestartsAndLeaves() throws Exception {
		Device.startToMainMenu();
		farmSim f = LevelStartTest.playLevel(0);
		assertTrue(Device.idleUntil(() -> f.currentTime > 1000, 3000));

		// Back opens the menu and stops the clock; Resume goes on
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> f.isMenuGame && field(f, "menuGameRect") != null, 3000));
		// A reading taken with the menu open must equal one taken 400 ms later.
		long t = f.currentTime;
		Device.idle(400);
		assertEquals(t, f.currentTime);
		tapRect(row(f, 0));
		assertTrue(Device.idleUntil(() -> !f.isMenuGame && f.currentTime > t, 3000));
		assertTrue(game.nadoSound);

		// the app sent to the background comes back with the menu open; Quit asks, No goes on
		Device.pause();
		Device.resume();
		// Coming back from the background opens the menu again without a key press.
		assertTrue(Device.idleUntil(() -> f.isMenuGame, 3000));
		tapRect(row(f, 3));
		// Quit closes the menu and opens dialog 6.
		assertTrue(Device.idleUntil(() -> game.myDialGame && game.iMyDialGame == 6 && !f.isMenuGame, 3000));
		Device.idle(100);
		tapRect((int[]) field(f, "mapNoRect"));
		// No closes the dialog and the clock goes on past t.
		assertTrue(Device.idleUntil(() -> !game.myDialGame && f.currentTime > t, 3000));

		// Restart builds the level anew behind its start panel
		Device.key("MENU");
		assertTrue(Device.idleUntil(() -> f.isMenuGame, 3000));
		tapRect(row(f, 1));
		// Restart makes a new farmSim, waiting behind its start panel with the clock at 0.
		assertTrue(Device.idleUntil(() -> farm() != f && farm().isInfoStart && farm().currentTime == 0, 3000));

		// Quit, Yes: the level is left for the map and nothing of it is kept
		farmSim g = farm();
		// The start panel is closed first, so that Back opens the menu.
		tapRect((int[]) field(g, "startOkRect"));
		assertTrue(Device.idleUntil(() -> !g.isInfoStart, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> g.isMenuGame && field(g, "menuGameRect") != null, 3000));
		tapRect(row(g, 3));
		assertTrue(Device.idleUntil(() -> game.myDialGame && field(g, "mapYesRect") != null, 3000));
		Device.idle(100);
		tapRect((int[]) field(g, "mapYesRect"));
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode != ScreenCanvas.MODE_GAME, 3000));
		assertNull(farm());
		// Leaving through Quit keeps no level data.
		assertNull(game.gameData);
		assertNotEquals(ScreenCanvas.MODE_GAME, ScreenCanvas.mode);
	}

	/**
	 * Callers wait for menuGameRect to be set first; while it is null, indexing throws
	 * NullPointerException.
	 */
	static int[] row(farmSim f, int i) throws Exception {
		return ((int[][]) field(f, "menuGameRect"))[i];
	}
}
