/*
 * Checks that a running level is kept when the app is paused or destroyed, and resumes from the
 * map. After a duck is bought, a pause stores the level; a restart must read the same bytes back
 * into game.gameData, and Play on the map must resume it with the same money, animals and clock.
 * destroyApp then stores the level again, with the time played since, checked by timeOf.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.count;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.farm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSaveTest {

	@Test
	public void aLevelIsKeptOnPauseAndCloseAndResumedFromTheMap() throws Exception {
		Device.startToMainMenu();
		farmSim f = LevelStartTest.playLevel(0);
		int money = f.money;
		// The first animal-bar button buys a duck for 100; the wait also lets over 1 s of play
		// pass.
		Device.tap(dConst.CS_NUM_43 / 2, dConst.CS_NUM_44 / 2);
		assertTrue(Device.idleUntil(() -> f.money == money - 100 && f.currentTime > 1000, 5000));

		// to the background: the level stops behind its menu and goes to the player's store
		Device.pause();
		assertTrue(f.isMenuGame);
		// Read while paused, to compare with what the restart loads.
		byte[] level = f.getGameData();

		// the app ended there and started again: its start reads the level back
		Device.restart();
		assertArrayEquals(level, game.gameData);

		// Play: the map has the kept level chosen, its Play resumes it where it was
		Device.tap(400, 122);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MAP, 5000));
		// The kept level is already chosen on the map.
		assertEquals(0, game.selectLevelForGame);
		MapTest.tapPiece(8, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME && farm() != null, 5000));
		farmSim g = farm();
		assertEquals(money - 100, g.money);
		assertEquals(4, count(g, animal.class));
		// The resumed clock is at least the saved one and under 3 s past it.
		assertTrue(g.currentTime >= f.currentTime && g.currentTime < f.currentTime + 3000);

		// closed during the level: destroyApp keeps it too, with the time played since
		long t = f.currentTime + 1000;
		assertTrue(Device.idleUntil(() -> g.currentTime > t, 5000));
		gameMIDlet.instance.destroyApp(true);
		Device.restart();
		assertTrue(timeOf(game.gameData) > t);
	}

	// a level's currentTime: the long before oldTime
	static long timeOf(byte[] level) {
		DataBuffer db = new DataBuffer(level);
		// currentTime is the long just before oldTime, 8 bytes back.
		db.setPos(HibernateTest.oldTimeAt(level) - 8);
		return db.readLong();
	}
}
