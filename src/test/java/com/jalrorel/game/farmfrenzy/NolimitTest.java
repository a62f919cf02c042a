/*
 * Plays the no-limit farm across an exit and a return. It uses LevelStartTest's farm, field and
 * tapRect helpers, and LevelMenuTest's row, to reach the farm's private rects and menu rows. The
 * farm is locked at first; the test unlocks it by hand, starts it, closes its start info, and buys
 * a duck for 100. It then saves and quits through the score question. Starting no-limit again must
 * bring back the same money, with the farm paused behind its menu, and Resume must let the farm's
 * clock run again.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.farm;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class NolimitTest {

	@Test
	public void noLimitFarmGoesOnAndComesBackWhereItWasLeft() throws Exception {
		Device.startToMainMenu();
		// locked until a level is finished
		Device.tap(400, 184);
		Device.idle(300);
		assertEquals(ScreenCanvas.MODE_MENU, ScreenCanvas.mode);
		// Unlocked directly, with every lessons entry set to 1 before the farm is started.
		game.isOpenNolimit = true;
		java.util.Arrays.fill(game.lessons, (byte) 1);
		Device.tap(400, 184);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME && farm() != null, 5000));
		assertTrue(game.isNowStartNolimit);
		farmSim f = farm();
		// startOkRect is private and null until it has been drawn, so both the flag and the rect
		// are awaited.
		assertTrue(Device.idleUntil(() -> f.isInfoStart && field(f, "startOkRect") != null, 3000));
		tapRect((int[]) field(f, "startOkRect"));
		assertTrue(Device.idleUntil(() -> !f.isInfoStart, 3000));
		// a duck bought with its money
		int money = f.money;
		// The duck is bought by tapping at half of dConst.CS_NUM_43 and CS_NUM_44.
		Device.tap(dConst.CS_NUM_43 / 2, dConst.CS_NUM_44 / 2);
		// The price shows as a drop of exactly 100 in the farm's money.
		assertTrue(Device.idleUntil(() -> f.money == money - 100, 3000));

		// Save and quit: the score question, then the main menu; the farm is kept
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> f.isMenuGame && field(f, "menuGameRect") != null, 3000));
		// Row 2 of the in-game menu is the one tapped to save and quit.
		tapRect(LevelMenuTest.row(f, 2));
		assertTrue(Device.idleUntil(() -> game.myDialGame && game.iMyDialGame == 1 && field(f, "mapNoRect") != null,
				3000));
		assertEquals(2, game.kakajaTablRec);
		// Answering the score question with mapNoRect goes to the main menu, and that exit is what
		// saves the farm.
		tapRect((int[]) field(f, "mapNoRect"));
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.numMenu == 0, 3000));
		assertFalse(game.isNowStartNolimit);
		assertNotNull(game.gameDataNolimit);
		// The money left after the duck is what scoresNoLimit keeps.
		assertEquals(money - 100, game.scoresNoLimit);

		// back to no-limit: the same farm, paused behind its menu until Resume
		Device.tap(400, 184);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME && farm() != null, 5000));
		farmSim g = farm();
		assertTrue(game.isNowStartNolimit);
		// The new farmSim starts with the old money, so the saved farm was restored rather than a
		// fresh one started.
		assertEquals(money - 100, g.money);
		assertTrue(Device.idleUntil(() -> g.isMenuGame && field(g, "menuGameRect") != null, 3000));
		// The time is read while the farm is paused; after Resume (row 0) it must advance by more
		// than 300.
		long t = g.currentTime;
		tapRect(LevelMenuTest.row(g, 0));
		assertTrue(Device.idleUntil(() -> !g.isMenuGame && g.currentTime > t + 300, 3000));
	}
}
