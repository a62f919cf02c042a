/*
 * Plays level 1 to its end and checks what is shown and recorded. The clock is set to 70 s while
 * the in-level menu holds it, three eggs are carried to the store, and the results, medal music,
 * bank, profile score, no-limit flag and award count are checked after OK. Answering No to the
 * records question then leads through the award screen to the map.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapObj;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
public class LevelEndTest {

	@Test
	public void levelPlayedToItsEndRecordsResultsAndAwards() throws Exception {
		Device.startToMainMenu();
		assertFalse(game.isOpenNolimit);
		// two levels without tips were played before: a third earns award 8
		game.fullStatistic[8] = 2;
		farmSim f = LevelStartTest.playLevel(0);

		// 70 s have gone by: past the gold time (60 s), within the silver time (120 s)
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> f.isMenuGame && field(f, "menuGameRect") != null, 3000));
		// It is set while the menu is open because the clock stands still there, so 70000 holds
		// until Resume.
		f.currentTime = 70000;
		// Row 0 of the in-level menu is Resume.
		tapRect(LevelMenuTest.row(f, 0));
		assertTrue(Device.idleUntil(() -> !f.isMenuGame, 3000));

		// the goal, three eggs, counts the eggs carried into the store
		store st = (store) f.obj[0];
		int[][] target = (int[][]) field(f, "target");
		// One egg per pass, each waited for for up to 25 s, until the store holds three.
		while (st.list[6] < 3) {
			assertTrue(Device.idleUntil(() -> LevelPlayTest.product(f, 6) != null, 25000));
			tapObj(LevelPlayTest.product(f, 6));
			Device.idle(100);
			// Both sides are capped at 3, so an extra egg does not break the check.
			assertEquals(Math.min(3, st.list[6]), Math.min(3, target[0][2]));
		}
		assertTrue(Device.idleUntil(() -> f.resultGame != null, 3000));
		int time = f.resultGame[1];
		// 70 s was set before play resumed, so time lies past 70000 and, for the silver medal,
		// below 120000.
		assertTrue(time > 70000 && time < 120000);
		// The score falls by one point for every 20 ms under 120 s: time 80000 gives 1000 + 40000
		// / 20 = 3000.
		int score = 1000 + (120000 - time) / 20;
		assertEquals(2, f.resultGame[4]);
		assertEquals(score, f.resultGame[9]);
		int money = f.resultGame[6];
		// the results and the silver medal's music
		assertTrue(Device.idleUntil(() -> f.isEndGame == 0, 3000));
		// currentMusic is not visible from here and is static, so it is read by reflection with a
		// null target.
		java.lang.reflect.Field music = game.class.getDeclaredField("currentMusic");
		music.setAccessible(true);
		assertEquals(8, music.getInt(null));
		Device.idle(1500);
		Device.shot(new File("target/level-shots/results.png"));
		tapRect((int[]) field(f, "startOkRect"));

		// recorded: medal, score, bank (money and bonus), the profile's score, no-limit opened
		assertTrue(Device.idleUntil(() -> game.myDialGame && game.iMyDialGame == 1 && field(f, "mapNoRect") != null,
				3000));
		assertEquals(2, game.levelState[0]);
		assertEquals(score, game.levelScore[0]);
		// The bank gets the level's money plus two amounts of 100.
		assertEquals(money + 100 + 100, game.bankGame);
		assertEquals(score, game.PROFILE[game.currentProfile].scores);
		assertTrue(game.isOpenNolimit);
		assertNull(game.gameData);
		// The count of 2 set before the level gave way to one award 8.
		assertEquals(1, game.awardGame[8]);

		// No to the records question: the new award is shown, then the map with level 1 open
		tapRect((int[]) field(f, "mapNoRect"));
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_AWARD && game.numMenu == 1
				&& gameMIDlet.Game.currentAwardN == 9, 3000));
		// The tap below waits until animN reaches 0.
		assertTrue(Device.idleUntil(() -> gameMIDlet.Game.animN == 0, 5000));
		Device.tap(740, 445);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode != ScreenCanvas.MODE_AWARD, 3000));
		assertEquals(ScreenCanvas.MODE_MAP, ScreenCanvas.mode);
		assertTrue(game.levelState[0] != 0);
		Device.idle(500);
		Device.shot(new File("target/level-shots/map.png"));
	}
}
