/*
 * Walks from the map to the VIP screen, pages its items right and left, taps Buy and checks that
 * nothing is unlocked. Back must then return to the map at its scroll. IabHelper answers each call
 * at once on the caller's thread, with a cancelled purchase and an empty inventory, so the results
 * are in place after the waits.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipTest {

	@Test
	public void vipItemsAreBrowsedAndAnUnpaidPurchaseThroughTheStoreGrantsNothing() throws Exception {
		Device.startToMainMenu();
		// the strings switch the store on, so Market was set up at the start
		assertNotNull(game.androidMarket);
		MapTest.toMap();
		// A drag from right to left scrolls the map; the test waits for velocityX to reach 400
		// before it taps the VIP piece at (8, 7).
		Device.drag(600, 300, 200, 300);
		assertTrue(Device.idleUntil(() -> Loader.velocityX == 400, 2000));
		MapTest.tapPiece(8, 7);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_VIP && game.numMenu == 6, 2000));
		Device.idle(300);

		// Right, left, then right again leaves item 1 chosen, so Buy applies to it.
		Device.tap(740, 230);
		assertTrue(Device.idleUntil(() -> game.selectVIP == 1, 2000));
		Device.tap(60, 230);
		assertTrue(Device.idleUntil(() -> game.selectVIP == 0, 2000));
		Device.tap(740, 230);
		assertTrue(Device.idleUntil(() -> game.selectVIP == 1, 2000));

		// Buy starts the store's purchase; the stand-in's unpaid answer (and the restore done on
		// opening) unlock nothing: every item is still on sale
		Device.tap(400, 356);
		// The wait ends when matPrefs holds statEnabled as true, which the Buy path is expected to
		// write.
		assertTrue(Device.idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("matPrefs",
				Context.MODE_PRIVATE).getBoolean("statEnabled", false), 2000));
		// A further 1.5 s lets the purchase answer and the restore settle before the state is
		// read.
		Device.idle(1500);
		Device.shot(new File("target/map-shots/vip.png"));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, game.accessVIPob);
		assertEquals(0, game.chooseVIP[1]);
		assertFalse(game.isVIP);
		assertFalse(game.isAMmess);

		// Back: the map again, where it was scrolled to, its VIP button still locked
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MAP, 2000));
		Device.idle(200);
		// velocityX still at 400 shows the map kept its scroll instead of starting over.
		assertEquals(400, Loader.velocityX);
		assertFalse(game.isVIP);
	}
}
