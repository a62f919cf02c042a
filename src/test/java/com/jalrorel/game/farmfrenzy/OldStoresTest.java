/*
 * Builds an older version's stores by hand and checks that a normal start takes them over. A
 * three-byte farm23456 and a full profile list in farm12345 are written, along with the current
 * player's progress saved under that player's ID. The statics are reset before the game starts.
 * After the start, the list, the current player, the user id and the progress must all be read
 * back. The list must also now sit under GetResource.RSNAME.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldStoresTest {

	@Test
	public void playersOfAnOlderStoreAreTakenOverWithTheirProgress() throws Exception {
		// an older version's files: "farm23456" too short to hold a list, so "farm12345" counts
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		// Three bytes are too few to hold a list, so the start must fall back to farm12345.
		game.saveData("farm23456", new byte[] { 1, 2, 3 });
		profile old = new profile("OLD1", 0);
		profile cur = new profile("OLD2", 1);
		// The list's layout as written here: an int user id, a byte count of players (2), a byte
		// index of the current player (1), then each player's info.
		DataBuffer db = new DataBuffer(1024);
		db.write(4242);
		db.write((byte) 2);
		db.write((byte) 1);
		db.write(old.info());
		db.write(cur.info());
		game.saveData("farm12345", db.getData());
		// initNewGame clears the statics, then this progress is saved under cur.ID by save14.
		game.initNewGame();
		game.levelState[1] = 2;
		game.bankGame = 300;
		GetResource.save14(cur.ID);
		// A second reset, so that any progress found after the start can only have come from the
		// stores.
		game.initNewGame();

		Device.startToMainMenu();
		assertEquals(2, game.PROFILE.length);
		assertEquals("OLD1", game.PROFILE[0].name);
		assertEquals("OLD2", game.PROFILE[1].name);
		// Index 1 is OLD2, as the list's current-player byte said.
		assertEquals(1, game.currentProfile);
		assertEquals(4242, YourCraft.UID);
		assertTrue(game.vlivali);
		// the current player's progress, and the list now kept in the store of this version
		assertEquals(2, game.levelState[1]);
		assertEquals(300, game.bankGame);
		// The list under RSNAME must begin with the same user id and player count.
		DataBuffer now = new DataBuffer(game.loadData(GetResource.RSNAME));
		assertEquals(4242, now.readInt());
		assertEquals(2, now.readByte());
	}
}
