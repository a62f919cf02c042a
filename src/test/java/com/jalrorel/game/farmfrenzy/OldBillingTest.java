/*
 * Calls the market purchase handler directly, as the store would, for one VIP goods item. A
 * cancelled purchase must grant nothing and show the store's message, which Back then closes. A
 * purchased state for the same item must grant it and set isVIP, without showing a message.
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
public class OldBillingTest {

	@Test
	public void theHandlerTellsACancelAndGrantsTheItemReportedBought() throws Exception {
		Device.startToMainMenu();
		AndroidMarketPurchaseHandler handler = new AndroidMarketPurchaseHandler();
		// Goods index 7 is the same index checked in accessVIPob.
		String sku = game.AM_PURCHASE_PREFIX_GOODS[7];
		// a cancelled purchase: nothing is granted, the store's message is shown
		assertTrue(handler.onPurchaseStateChanged(AndroidMarketBilling.STATE_CANCELED, sku, "order-1", 0, ""));
		// accessVIPob[7] stays at 1 until the purchase is reported; the grant below makes it 2.
		assertEquals(1, game.accessVIPob[7]);
		assertFalse(game.isVIP);
		assertTrue(game.isAMmess);
		assertEquals("The purchase was not completed.", game.strAMmess);
		// The message has to be closed before the next report, so that the isAMmess check below
		// tests only the purchase.
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !game.isAMmess, 2000));

		// the purchase this test reports bought: that item is the player's
		assertTrue(handler.onPurchaseStateChanged(AndroidMarketBilling.STATE_PURCHASED, sku, "order-2", 0, ""));
		assertEquals(2, game.accessVIPob[7]);
		assertTrue(game.isVIP);
		assertFalse(game.isAMmess);
	}
}
