/*
 * Manages players on the options' players screen. It types names on the on-screen keyboard and
 * checks that an empty name is refused, that a new name starts a fresh career and becomes current,
 * and that a name already in use brings a warning. It switches back to the first player to get
 * that player's progress back. It deletes the second player after saying No once and Yes once, and
 * checks that the last remaining player cannot be deleted. awardGame[5] serves as a marker of
 * whose career is loaded.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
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
public class ProfilesTest {

	/**
	 * Letters are typed on a grid nine keys wide: column k % 9 and row k / 9. 'B' (k 1) is tapped
	 * at (154, 275) and 'J' (k 9) at (90, 335). The tap at (658, 395) confirms, so an empty string
	 * confirms at once.
	 */
	private static void newPlayer(String letters) {
		Device.tap(620, 126);
		assertTrue(Device.idleUntil(() -> game.isKeyboard, 3000));
		for (char c : letters.toCharArray()) {
			int k = c - 'A';
			Device.tap(90 + 64 * (k % 9), 275 + 60 * (k / 9));
		}
		Device.tap(658, 395);
		Device.idle(200);
	}

	@Test
	public void aSecondPlayerIsAddedSelectedAndDeletedAndNamesAreChecked() {
		Device.startToMainMenu();
		// Marks the first player's career, so a switch of player shows up in awardGame[5].
		game.awardGame[5] = 1;
		Device.tap(400, 308);
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));
		Device.tap(460, 374);
		assertTrue(Device.idleUntil(() -> game.numMenu == 10, 3000));

		// an empty name is not added
		newPlayer("");
		assertEquals(1, game.PROFILE.length);
		// The empty name left the keyboard open, so it is closed here before the next player is
		// typed.
		Device.tap(602, 215);
		assertTrue(Device.idleUntil(() -> !game.isKeyboard, 3000));

		// AB starts a new career and becomes current
		newPlayer("AB");
		assertTrue(Device.idleUntil(() -> game.PROFILE.length == 2 && !game.isKeyboard, 3000));
		assertEquals("AB", game.PROFILE[1].name);
		assertEquals(1, game.currentProfile);
		assertEquals(0, game.awardGame[5]);
		String idAB = game.PROFILE[1].ID;

		// a used name brings the warning, whose OK goes back to the keyboard
		newPlayer("AB");
		// isRepeetedProfile leaves -1 when the name is already taken, and no player is added.
		assertTrue(Device.idleUntil(() -> game.isRepeetedProfile != -1, 3000));
		assertEquals(2, game.PROFILE.length);
		Device.tap(400, 325);
		assertTrue(Device.idleUntil(() -> game.isRepeetedProfile == -1 && game.isKeyboard, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !game.isKeyboard, 3000));

		// selecting the first player brings back their progress
		Device.tap(260, 87);
		assertTrue(Device.idleUntil(() -> game.currentProfile == 0 && game.awardGame[5] == 1, 3000));

		// AB is deleted after the question (No keeps it), then the last one cannot be
		Device.tap(260, 125);
		assertTrue(Device.idleUntil(() -> game.currentProfile == 1, 3000));
		// (620, 196) asks to delete the current player.
		Device.tap(620, 196);
		assertTrue(Device.idleUntil(() -> gameMIDlet.Game.isDeleteProfile == 1, 3000));
		// (505, 325) answers No, and the player is kept.
		Device.tap(505, 325);
		assertTrue(Device.idleUntil(() -> gameMIDlet.Game.isDeleteProfile == -1, 3000));
		assertEquals(2, game.PROFILE.length);
		Device.tap(620, 196);
		assertTrue(Device.idleUntil(() -> gameMIDlet.Game.isDeleteProfile == 1, 3000));
		// (295, 325) answers Yes, and AB is removed.
		Device.tap(295, 325);
		assertTrue(Device.idleUntil(() -> game.PROFILE.length == 1, 3000));
		assertEquals("PLAYER", game.PROFILE[0].name);
		assertEquals(1, game.awardGame[5]);
		// Deleting also removes AB's store, which was kept under AB's ID.
		assertNull(game.loadData(idAB));
		Device.tap(620, 196);
		// With one player left, the delete button brings the isNotDeleteProfile notice instead of
		// the question.
		assertTrue(Device.idleUntil(() -> gameMIDlet.Game.isNotDeleteProfile != -1, 3000));
		Device.tap(400, 325);
		assertTrue(Device.idleUntil(() -> gameMIDlet.Game.isNotDeleteProfile == -1, 3000));
		assertEquals(1, game.PROFILE.length);
	}
}
