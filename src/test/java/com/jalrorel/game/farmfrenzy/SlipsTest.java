/*
 * Runs the real game loop through Device taps and keys and reads private state with
 * LevelStartTest.field. A new farm is awaited after the help pages, and goal data is polled until
 * filled. The device is paused while goods are added to the store, then resumed before the sale
 * window is opened and paged.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapObj;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A level resumed from the help pages, and the truck's sale window: its second page and its
 * unloading sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlipsTest {

	@Test
	public void levelKeptBehindItsPanelShowsGoalsAndSalePageTwoLoadsOnlyItsRow() throws Exception {
		Device.startToMainMenu();
		// level 2 left for the help pages while its start panel is up comes back with its goals
		Arrays.fill(game.lessons, (byte) 1);
		LevelStartTest.startLevel(2);
		farmSim s = LevelStartTest.farm();
		Device.idle(200);
		Device.key("MENU");
		// The menu counts as up once isMenuGame is set and its rectangles exist; its row 2 must
		// lead to help.
		assertTrue(Device.idleUntil(() -> s.isMenuGame && field(s, "menuGameRect") != null, 3000));
		tapRect(LevelMenuTest.row(s, 2));
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_HELP, 3000));
		Device.key("BACK");
		// Coming back builds a new farmSim rather than reusing the one left, so the wait is for a
		// different instance.
		assertTrue(Device.idleUntil(() -> (LevelStartTest.farm() != null) && (LevelStartTest.farm() != s), 3000));
		farmSim f = LevelStartTest.farm();
		int[][] target = (int[][]) field(f, "target");
		// target is fetched once but polled, as its cells are filled after the farm appears.
		assertTrue(Device.idleUntil(() -> target[2][4] == dConst.CS_NUM_287, 3000));

		// ducks and a sheep on the field, so the sale list holds animal rows after the goods
		store st = (store) f.obj[0];
		// The casts fix obj[0] as the store and obj[4] as the truck; any other layout fails here
		// with ClassCastException.
		car c = (car) f.obj[4];
		// The game is held still while addProduct runs six times, then resumed.
		Device.pause();
		for (int type : new int[] { 0, 1, 2, 3, 6, 7 }) {
			st.addProduct(type);
		}
		Device.resume();
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !f.isMenuGame, 3000));
		tapObj(st);
		assertTrue(Device.idleUntil(() -> f.isDrawSale, 3000));
		Device.idle(200);

		// six goods: page 2 shows one row (product 7); rows 1 (a duck) and 3 (nothing) don't load
		tapRect(c.button[16]);
		assertTrue(Device.idleUntil(() -> c.page == 1, 3000));
		// These two taps hit the rows expected not to load, so amount must still be 0 after the
		// idle.
		tapRect(c.button[2]);
		tapRect(c.button[6]);
		Device.idle(200);
		assertEquals(0, c.amount);
		// button[0] loads the one row on this page; amount reaching 100 shows it took the load.
		tapRect(c.button[0]);
		assertTrue(Device.idleUntil(() -> c.amount == 100, 3000));

		// unloading plays its sound (effect 16)
		int[] time = (int[]) field(GetResource.soundPool, "time");
		// button[14] unloads; amount back at 0 means the load left the truck.
		tapRect(c.button[14]);
		assertTrue(Device.idleUntil(() -> c.amount == 0, 3000));
		assertTrue(time[16] > 0);
	}
}
