package com.jalrorel.game.farmfrenzy;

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
	public void theBalloonOpensTheLocalNewsAndBackClosesIt() {
		Device.startToMainMenu();
		assertTrue(Device.idleUntil(() -> YCGameService.self.initialized && YCGameService.network.getNumNews() == 3, 10000));
		Device.tap(game.flyBallonRect[0] + 90, game.flyBallonRect[1] + 30);
		assertTrue(Device.idleUntil(() -> YCGameService.self.newsWindow.isVisible()
				&& YCGameService.self.newsWindow.getTabsHeight() == 3 * 60, 5000));
		// the list's grey rows cover the menu
		assertTrue(Device.idleUntil(() -> Device.pixel(400, 30) == 0xFFDEDEDE, 2000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !YCGameService.self.newsWindow.isVisible(), 3000));
		assertFalse(game.myDialNew);
	}
}
