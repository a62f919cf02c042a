/*
 * Drives the game through taps and keys to the records table with twenty made-up profiles. It
 * checks that the current player's row is highlighted and that drags scroll the table, then opens
 * and closes the info dialog from the main menu. Positions and colours are checked as drawn on the
 * 800 by 480 landscape screen the qualifiers set.
 */
package com.jalrorel.game.farmfrenzy;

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
public class RecordsTest {

	/**
	 * Counts pure white pixels in columns 300 to 499 of rows y0 up to but not including y1. The
	 * mask drops alpha, so only the colour is compared.
	 */
	private static int lightPixels(int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 300; x < 500; x++) {
				if ((Device.pixel(x, y) & 0xffffff) == 0xffffff) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void theTableMarksThePlayerAndScrollsAndTheInfoShows() {
		Device.startToMainMenu();
		// twenty players, the current one second best
		profile[] p = new profile[20];
		for (int i = 0; i < p.length; i++) {
			p[i] = new profile("P" + i, 0);
			p[i].scores = 1000 - i;
		}
		// P1's 999 moves to P5 and P1 drops to 2, so P5 alone holds 999 and ranks second behind
		// P0's 1000. The ranking is then not the array order, and the marked row must be the
		// second.
		p[5].scores = 999;
		p[1].scores = 2;
		game.PROFILE = p;
		game.currentProfile = 5;

		// This tap must open menu 3 with dialog 12, the table, which holds one row per profile.
		Device.tap(400, 432);
		assertTrue(Device.idleUntil(() -> game.numMenu == 3 && game.myDial && game.iMyDial == 12, 3000));
		assertEquals(20, YourCraft.scoresStr.size());
		// rows from y 55, 25 high: the second is marked, the first is not
		assertTrue(Device.idleUntil(() -> Device.pixel(40, 92) == 0xFF0049A0, 2000));
		assertTrue(Device.pixel(40, 67) != 0xFF0049A0);

		// 14 rows show; a drag up moves the table on, down brings it back
		Device.drag(400, 400, 400, 100);
		assertEquals(6, YourCraft.SCORES_FIRST_LINE);
		Device.drag(400, 100, 400, 400);
		assertEquals(0, YourCraft.SCORES_FIRST_LINE);

		Device.key("BACK");
		// The wait also requires openMenu[5] to be 4 before the next tap is sent.
		assertTrue(Device.idleUntil(() -> game.numMenu == 0 && !game.myDial && game.openMenu[5] == 4, 5000));
		Device.tap(400, 370);
		// Dialog 13 counts as drawn once more than 20 white pixels show in rows 60 to 89.
		assertTrue(Device.idleUntil(() -> game.iMyDial == 13 && lightPixels(60, 90) > 20, 3000));
		// The tap near the bottom right corner must close dialog 13 and return to menu 0.
		Device.tap(740, 445);
		assertTrue(Device.idleUntil(() -> game.numMenu == 0 && !game.myDial, 3000));
	}
}
