/*
 * Works the options screen the way a player would. It turns off three toggles and checks that the
 * sound and vibration players follow. It restarts to prove the settings are saved, opens and
 * closes the language list, and picks the second language. It then checks that the texts redraw
 * and that the choice survives a restart as German strings. Last, it opens and leaves the players
 * screen, ending on the main menu.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

	@Test
	public void togglesAreFollowedAndSavedTheLanguageListAppliesAChoiceAndProfilesOpen() throws Exception {
		Device.startToMainMenu();
		// (400, 308) is Options in the main menu, and numMenu 2 is the options screen.
		Device.tap(400, 308);
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));

		// music, sound effects and vibration off; the players follow
		Device.tap(460, 314);
		assertTrue(Device.idleUntil(() -> game.isOption[0] == 0 && !SoundManager.SoundIsOn, 3000));
		Device.tap(460, 194);
		assertTrue(Device.idleUntil(() -> game.isOption[3] == 0, 3000));
		Device.tap(460, 254);
		assertTrue(Device.idleUntil(() -> game.isOption[1] == 0 && !SoundManager.VibraIsOn, 3000));

		// a new start reads them back from the player's store
		Device.restart();
		// The three read back from the player's store add up to 0, each having been saved as 0.
		assertEquals(0, game.isOption[0] + game.isOption[1] + game.isOption[3]);
		Device.tap(400, 308);
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));

		// the language list opens, Back closes it; the other flag draws that language's texts,
		// and a new start keeps it
		Device.tap(460, 134);
		assertTrue(Device.idleUntil(() -> game.isSelectLanguage, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !game.isSelectLanguage && game.numMenu == 2, 3000));
		// The language row's light pixels are recorded before the change, so a redraw in the new
		// language shows up as a difference.
		boolean[] english = languageRow();
		Device.tap(460, 134);
		assertTrue(Device.idleUntil(() -> game.isSelectLanguage, 3000));
		// (460, 240) is the other language's flag in the open list.
		Device.tap(460, 240);
		assertTrue(Device.idleUntil(() -> !game.isSelectLanguage && game.isOption[2] == 1, 3000));
		assertTrue(Device.idleUntil(() -> !Arrays.equals(english, languageRow()), 3000));
		Device.restart();
		assertEquals(1, game.isOption[2]);
		// After the restart, the string table loaded is the German one.
		assertEquals("Sprache: Deutsch", StringManager.getProperty("LANG"));
		Device.tap(400, 308);
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));

		// (460, 374) opens the players screen, numMenu 10.
		Device.tap(460, 374);
		assertTrue(Device.idleUntil(() -> game.numMenu == 10, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.numMenu == 0, 3000));
		assertFalse(game.myDialNew);
	}

	// the light (text) pixels across the language row of the options screen
	private static boolean[] languageRow() {
		return Device.lightRow(280, 134, 360);
	}
}
