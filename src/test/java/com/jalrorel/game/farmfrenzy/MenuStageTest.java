/*
 * Starts the game on an 854x480 screen, which the game treats as stage 11. It accepts the start
 * and picks the first language, then waits for the dialog that comes before the main menu and taps
 * past it. Once the menu opens, it checks that the scenery's bush piece has moved to the screen's
 * right edge, both in the layout's numbers and in the drawn pixels.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuStageTest {

	@Test
	public void onAStage11ScreenTheMainMenuLayoutGetsItsFix() {
		Device.launchAccepting(854, 480);
		Device.chooseLanguage(0);
		// The game shows dialog 16 before the menu, and the tap at (322, 325) below is what gets
		// past it to the main menu.
		assertTrue(Device.idleUntil(() -> game.myDialNew && game.iMyDialNew == 16, 20000));
		// The 854-pixel width must map to stage 11 for correctMn11 to apply at all.
		assertEquals(11, dConst.STAGE);
		Device.tap(322, 325);
		assertTrue(Device.idleUntil(Device::mainMenuOpen, 10000));
		// Loader.correctMn11 moves the scenery's bush (animation 0, piece 7, 80x40 at the right
		// of the 800-wide design) right by 854 - 800, to the screen's right edge
		assertEquals(720 + 54, Loader.getPosFromAnimation(0, 0, 0, 0)[7][0]);
		// x 840 lies inside the moved bush (774..854); it would lie outside a bush left at
		// 720..800.
		assertTrue(Device.idleUntil(() -> Device.pixel(840, 350) == 0xFF3FA34D, 3000));
	}
}
