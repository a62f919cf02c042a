/*
 * Plays level 1 and gives it a state of its own. It then opens the help from the level's menu,
 * turns the pages, and checks that Continue brings back the same level. Money, statGame and time
 * are recorded while the menu is up. They are compared, along with the animal count, against the
 * level that farm() gives after help, read afresh rather than reusing f.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.farm;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {

	@Test
	public void helpPagesTurnAndBackReturnsToTheSameLevel() throws Exception {
		Device.startToMainMenu();
		farmSim f = LevelStartTest.playLevel(1);
		// the level gets a state of its own: a duck bought, some time played
		Device.tap(dConst.CS_NUM_43 / 2, dConst.CS_NUM_44 / 2);
		assertTrue(Device.idleUntil(() -> LevelStartTest.count(f, animal.class) == 4 && f.currentTime > 2000, 5000));

		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> f.isMenuGame && field(f, "menuGameRect") != null, 3000));
		long time = f.currentTime;
		int money = f.money;
		// Cloned, so the later comparison is against the values at this moment rather than a live
		// array.
		int[] stat = ((int[]) field(f, "statGame")).clone();
		tapRect(LevelMenuTest.row(f, 2));
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_HELP && game.numMenu == 4, 3000));
		assertNotNull(game.gameData);

		// a tap on the page turns it, each page in turn and round again
		int[] pages = { 5, 8, 9, 4 };
		for (int p : pages) {
			Device.tap(400, 200);
			assertTrue(Device.idleUntil(() -> game.numMenu == p, 3000));
		}
		// Continue (back) restores the level as it was, its menu closed and its clock going on
		Device.tap(400, 440);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME && farm() != null, 3000));
		farmSim g = farm();
		assertEquals(1, g.level);
		assertEquals(money, g.money);
		assertEquals(4, LevelStartTest.count(g, animal.class));
		assertArrayEquals(stat, (int[]) field(g, "statGame"));
		// At least the saved time at once, then more than 500 past it, so the clock goes on from
		// where it stood.
		assertTrue(g.currentTime >= time);
		assertTrue(Device.idleUntil(() -> g.currentTime > time + 500, 3000));
		assertTrue(game.nadoSound);
	}
}
