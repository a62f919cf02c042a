/*
 * Walks a first start from end to end: the terms dialog is accepted and stored in preferences,
 * German is picked and the sound question is answered Yes. The test then checks that the main menu
 * is drawn in German and reacts to a tap. German is shown by pixels: the Play caption's row of
 * light pixels is recorded, the English strings are loaded, and the row must then change. The last
 * tap, on Options, checks that touches reach the game through MidletView.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {

	@Test
	public void startsThroughTermsLanguageAndSoundQuestionsToTheMainMenuInTheChosenLanguage() {
		Device.launchAccepting(800, 480);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("s4ePrivacyGDPR", Context.MODE_PRIVATE)
				.getBoolean("terms_of_use_read", false));
		// a later start asks no more: the dialog is not built again
		Application.messageBox_tersm();
		assertFalse(Device.pressDialog("OK", 500));

		// the language question comes first; German is chosen, then the sound question follows
		Device.chooseLanguage(1);
		assertTrue(Device.idleUntil(() -> game.myDialNew && game.iMyDialNew == 16, 20000));
		Device.tap(295, 325);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.numMenu == 0
				&& !game.myDialNew && game.openMenu[0] == 4, 10000));
		assertEquals(1, game.isOption[0]);
		assertEquals(1, game.isOption[2]);

		// the Play button's caption is drawn: light text pixels on its green face, once every
		// button is open and a frame of the menu is on the screen
		Device.idleUntil(() -> (game.openMenu[5] == 4) && (captionPixels() > 5), 3000);
		int light = captionPixels();
		assertTrue("caption pixels: " + light, light > 5);
		// they are German: with the English texts the same caption is drawn otherwise
		boolean[] german = captionRow();
		// Swaps the strings file while the menu runs, so the next frames draw the captions from
		// the English texts.
		StringManager.init(game.LANG_FILES[0], false);
		assertTrue(Device.idleUntil(() -> (captionPixels() > 5) && !Arrays.equals(german, captionRow()), 3000));

		// a touch on a button reaches the game through MidletView: Options opens menu 2
		Device.tap(400, 308);
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 5000));
	}

	// the light (text) pixels of the Play caption's row
	private static boolean[] captionRow() {
		// 80 pixels from 360,122, across the Play caption at 800x480.
		return Device.lightRow(360, 122, 80);
	}

	private static int captionPixels() {
		int light = 0;
		for (boolean b : captionRow()) {
			light += b ? 1 : 0;
		}
		return light;
	}
}
