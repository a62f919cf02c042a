package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveFormatTest {

	@Before
	public void files() {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		game.PROFILE = null;
		game.isOption = null;
		game.vlivali = false;
	}

	@Test
	public void theProfileListIsWrittenAndReadBack() {
		GetResource.addProfile("ANNA", 1);
		GetResource.addProfile("BORIS", 0);
		game.PROFILE[0].scores = 1234;
		game.PROFILE[0].time = 99L;
		game.saveProfile();
		int uid = YourCraft.UID;
		byte[][] kept = { game.PROFILE[0].info(), game.PROFILE[1].info() };

		game.PROFILE = null;
		game.currentProfile = 0;
		YourCraft.UID = 0;
		GetResource.loadProfile();
		assertEquals(uid, YourCraft.UID);
		assertEquals(1, game.currentProfile);
		assertEquals(2, game.PROFILE.length);
		assertArrayEquals(kept[0], game.PROFILE[0].info());
		assertArrayEquals(kept[1], game.PROFILE[1].info());
		assertFalse(game.vlivali);
	}

	@Test
	public void progressIsReadInTheLayoutSave14Writes() throws Exception {
		GetResource.addProfile("ANNA", 1);
		String id = game.PROFILE[0].ID;
		game.isOption = new byte[] { 0, 1, 0, 1 };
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
		GetResource.save14(id);
		byte[] written = game.loadData(id);
		game.save();
		assertArrayEquals(written, game.loadData(id));

		game.isOption = null;
		game.initNewGame();
		assertTrue((Boolean) PersistTest.call("loadGame", id));
		assertArrayEquals(new byte[] { 0, 1, 0, 1 }, game.isOption);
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
	}
}
