/*
 * Checks main-menu touch handling: a held button lights before it opens its screen on release,
 * Back returns from that screen and from a dialog, and Back on the menu itself opens a quit
 * question whose No stays and whose Yes sets konec.
 */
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
public class MainMenuTest {

	@Test
	public void aPressedButtonLightsAndOpensItsScreenAndBackAsksBeforeQuitting() {
		Device.startToMainMenu();
		// Awards lights amber while pressed and opens on release
		Device.touchAt(true, 400, 246);
		// While held, the pixel at 280,236 turns amber, 0xFFF0B030; the screen opens only on
		// release.
		assertTrue(Device.idleUntil(() -> Device.pixel(280, 236) == 0xFFF0B030, 2000));
		Device.touchAt(false, 400, 246);
		assertTrue(Device.idleUntil(() -> game.numMenu == 1 && ScreenCanvas.mode == ScreenCanvas.MODE_AWARD, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.numMenu == 0, 3000));
		Device.tap(400, 370);
		// This button opens menu 3 with dialog 13 on top.
		assertTrue(Device.idleUntil(() -> game.numMenu == 3 && game.myDial && game.iMyDial == 13, 3000));
		Device.key("BACK");
		// The wait includes openMenu[5] reaching 4, as the other returns to the main menu do.
		assertTrue(Device.idleUntil(() -> game.numMenu == 0 && game.openMenu[5] == 4, 5000));

		// Back asks; No stays, Yes quits
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.myDialNew && game.iMyDialNew == 14, 3000));
		// No is at 505,325 and Yes at 295,325.
		Device.tap(505, 325);
		assertTrue(Device.idleUntil(() -> !game.myDialNew && game.numMenu == 0, 3000));
		assertFalse(game.konec);
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> game.myDialNew, 3000));
		Device.tap(295, 325);
		assertTrue(Device.idleUntil(() -> game.konec, 3000));
	}
}
