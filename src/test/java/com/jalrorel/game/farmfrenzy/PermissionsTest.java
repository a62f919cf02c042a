/*
 * Launches with the permission request unanswered and checks that the start stops on the loading
 * screen. The loading bar reaches its second step, and then for two more seconds no profile is
 * read and the mode stays MODE_START. Allowing the permission lets the start go on to the menu's
 * first-run language choice.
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
public class PermissionsTest {

	@Test
	public void theStartWaitsOnTheLoadingScreenUntilThePermissionIsAllowed() {
		Device.permissions = null;
		Device.launchAccepting(800, 480);
		// the loading bar reaches its second step (fonts loaded), then stays: no profile is read
		assertTrue(Device.idleUntil(() -> (Device.pixel(220, 365) & 0xffffff) == 0xffcc00, 20000));
		// assertFalse over the whole two seconds: neither condition may become true while the
		// request is open.
		assertFalse(Device.idleUntil(() -> game.PROFILE != null || ScreenCanvas.mode != ScreenCanvas.MODE_START,
				2000));

		Device.answerPermissions(true);
		// proLang and isSelectLanguage together show the first-run language choice that follows
		// the permission.
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.proLang
				&& game.isSelectLanguage, 20000));
	}
}
