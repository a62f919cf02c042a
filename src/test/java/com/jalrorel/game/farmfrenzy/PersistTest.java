package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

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
	public void playersOptionsProgressNoLimitAndVipAreReadBackFromTheFiles() throws Exception {
		Device.startToMainMenu();
		// a career as levels leave it, and a VIP item the store reports bought
		game.levelState[0] = 3;
		game.levelScore[0] = 2500;
		game.bankGame = 777;
		game.awardGame[1] = 1;
		game.PROFILE[0].scores = 2500;
		game.scoresNoLimit = 999;
		game.isOpenNolimit = true;
		game.addAMPurchase(game.AM_PURCHASE_PREFIX_GOODS[7], Market.MONETIZATION_STATE_PURCHASED);
		// vibration off on the options screen, then a second player (the keyboard's OK)
		Device.tap(400, 308);
		assertTrue(Device.idleUntil(() -> game.numMenu == 2, 3000));
		Device.tap(460, 254);
		assertTrue(Device.idleUntil(() -> game.isOption[1] == 0, 3000));
		GetResource.addProfile("ANNA", 1);
		Device.pause();
		int uid = YourCraft.UID;
		String id = game.PROFILE[0].ID;

		// a new start: memory forgotten, the files read back by the start's own load code
		game.PROFILE = null;
		game.isOption = null;
		game.initNewGame();
		game.accessVIPob = new byte[9];
		game.isVIP = false;
		YourCraft.UID = 0;
		GetResource.loadProfile();
		assertEquals(uid, YourCraft.UID);
		assertEquals(2, game.PROFILE.length);
		assertEquals("PLAYER", game.PROFILE[0].name);
		assertEquals(2500, game.PROFILE[0].scores);
		assertEquals("ANNA", game.PROFILE[1].name);
		assertEquals(1, game.PROFILE[1].sex);
		assertEquals(1, game.currentProfile);
		game.currentProfile = 0;
		assertTrue((Boolean) call("loadGame", id));
		assertEquals(0, game.isOption[1]);
		assertEquals(3, game.levelState[0]);
		assertEquals(2500, game.levelScore[0]);
		assertEquals(777, game.bankGame);
		assertEquals(1, game.awardGame[1]);
		call("loadNolimit");
		assertEquals(999, game.scoresNoLimit);
		assertTrue(game.isOpenNolimit);
		call("loadVIPob");
		assertEquals(2, game.accessVIPob[7]);
		assertTrue(game.isVIP);
	}

	// the game's private load methods, as its start calls them
	static Object call(String name, String... arg) throws Exception {
		Method m = game.class.getDeclaredMethod(name, arg.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		return m.invoke(null, (Object[]) arg);
	}
}
