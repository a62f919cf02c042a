/*
 * Opens the news window two ways on the main menu: by tapping the NEWS corner and by tapping the
 * flying balloon. It checks that Back, both the on-screen button and the key, closes it. With the
 * balloon, it checks that all three news rows are shown closed, that none was opened by the tap,
 * and that the list's rows are drawn over the menu.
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
public class NewsWindowTest {

	@Test
	public void theCornerAndTheBalloonOpenTheLocalNewsWithEveryRowClosedAndBackClosesIt() {
		Device.startToMainMenu();
		// Both the window and the balloon need the service up with its three items, so everything
		// below waits for that first.
		assertTrue(Device.idleUntil(() -> YCGameService.self.initialized && YCGameService.network.getNumNews() == 3, 10000));
		// the NEWS corner opens the window, its Back button closes it
		Device.tap(760, 40);
		assertTrue(Device.idleUntil(() -> YCGameService.self.newsWindow.isVisible(), 5000));
		// The window's Back button at the bottom centre of the 800x480 screen.
		Device.tap(400, 455);
		assertTrue(Device.idleUntil(() -> !YCGameService.self.newsWindow.isVisible(), 5000));
		// the balloon, over the third row
		Device.tap(game.flyBallonRect[0] + 90, game.flyBallonRect[1] + 22);
		assertTrue(Device.idleUntil(() -> YCGameService.self.newsWindow.isVisible()
				&& YCGameService.self.newsWindow.getTabsHeight() == 3 * 60, 5000));
		// the list's grey rows cover the menu
		assertTrue(Device.idleUntil(() -> Device.pixel(400, 30) == 0xFFDEDEDE, 2000));
		// no row was opened by the balloon's tap (opening marks it read)
		assertEquals(3, YCGameService.network.getNumNewNews());
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !YCGameService.self.newsWindow.isVisible(), 3000));
		// Closing the window also clears myDialNew.
		assertFalse(game.myDialNew);
	}
}
