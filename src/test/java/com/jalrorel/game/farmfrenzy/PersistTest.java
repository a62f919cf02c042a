/*
 * Fills every saved field of a second player's career, plus no-limit and one VIP purchase, then
 * restarts. Each value must be read back from the stores. The players' info bytes are recorded
 * before the restart and compared byte for byte afterwards, as are the user id and which player is
 * current.
 */
package com.jalrorel.game.farmfrenzy;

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
public class PersistTest {

	@Test
	public void playersProgressNoLimitAndVipAreReadBackAtANewStart() throws Exception {
		Device.startToMainMenu();
		game.PROFILE[0].scores = 2500;
		// The new player ANNA becomes current at index 1, so the save below writes her career.
		GetResource.addProfile("ANNA", 1);
		// her career as levels and the shop leave it, each field of the save, kept by the game's save calls
		game.levelState[5] = 3;
		game.levelScore[71] = 4321;
		game.awardGame[17] = 1;
		game.lessons[3] = 1;
		game.accessVIP[2] = 2;
		game.chooseVIP[6] = 1;
		game.bankGame = 5555;
		game.moneyGame = 66;
		game.cardVIP[1] = 7;
		game.infoLevel[4] = 8;
		game.shopInfo[9] = new byte[] { 2, 3 };
		game.fullStatistic[8] = 9;
		game.gameData = new byte[] { 4, 5, 6 };
		// save writes the career fields; no-limit is saved on its own by saveNolimit.
		game.save();
		game.scoresNoLimit = 999;
		game.isOpenNolimit = true;
		game.saveNolimit();
		// a VIP item the store reports bought
		game.addAMPurchase(game.AM_PURCHASE_PREFIX_GOODS[7], Market.MONETIZATION_STATE_PURCHASED);
		int uid = YourCraft.UID;
		// Snapshots of the players' info, compared byte for byte after the restart.
		byte[][] players = { game.PROFILE[0].info(), game.PROFILE[1].info() };

		Device.restart();
		assertEquals(uid, YourCraft.UID);
		assertEquals(2, game.PROFILE.length);
		assertArrayEquals(players[0], game.PROFILE[0].info());
		assertArrayEquals(players[1], game.PROFILE[1].info());
		assertEquals("ANNA", game.PROFILE[1].name);
		assertEquals(1, game.currentProfile);
		assertEquals(3, game.levelState[5]);
		assertEquals(4321, game.levelScore[71]);
		assertEquals(1, game.awardGame[17]);
		assertEquals(1, game.lessons[3]);
		assertEquals(2, game.accessVIP[2]);
		assertEquals(1, game.chooseVIP[6]);
		assertEquals(5555, game.bankGame);
		assertEquals(66, game.moneyGame);
		assertEquals(7, game.cardVIP[1]);
		assertEquals(8, game.infoLevel[4]);
		assertArrayEquals(new byte[] { 2, 3 }, game.shopInfo[9]);
		assertEquals(9, game.fullStatistic[8]);
		assertArrayEquals(new byte[] { 4, 5, 6 }, game.gameData);
		assertEquals(999, game.scoresNoLimit);
		assertTrue(game.isOpenNolimit);
		assertEquals(2, game.accessVIPob[7]);
		assertTrue(game.isVIP);
	}
}
