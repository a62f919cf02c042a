/*
 * Checks that answering No to the first-run sound question returns to the main menu with music and
 * sounds off. The test waits for the question's text to be drawn before tapping.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

	// white text pixels on the dialog's first text line
	private static boolean textShows() {
		int n = 0;
		for (int x = 260; x < 540; x++) {
			for (int y = 148; y < 166; y++) {
				if ((Device.pixel(x, y) & 0xffffff) == 0xffffff) {
					n++;
				}
			}
		}
		// Needs more than 20 pure-white pixels among the 280x18 = 5040 checked.
		return n > 20;
	}

	@Test
	public void noOnTheSoundQuestionTurnsMusicAndSoundsOff() {
		Device.launchAccepting(800, 480);
		Device.chooseLanguage(0);
		assertTrue(Device.idleUntil(() -> game.myDialNew && game.iMyDialNew == 16 && textShows(), 20000));
		// The No button, level with Yes at 295,325.
		Device.tap(505, 325);
		assertTrue(Device.idleUntil(() -> !game.myDialNew && game.numMenu == 0, 3000));
		assertEquals(0, game.isOption[0]);
		assertEquals(0, game.isOption[3]);
		assertFalse(SoundManager.SoundIsOn);
	}
}
