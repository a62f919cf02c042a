/*
 * Launches with the permission request left unanswered, then refuses it from a separate thread. It
 * expects the app's AlertDialog with its exact notice text. The notice is never pressed, because
 * its OK ends the app.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionDenialTest {

	@Test
	public void aDenialShowsTheAppsNotice() {
		// With permissions null, the request waits until answerPermissions is called.
		Device.permissions = null;
		Device.launchAccepting(800, 480);
		// the denial blocks its thread until the notice's OK, which ends the app (System.exit):
		// answered on a thread of its own, never pressed here
		Thread answer = new Thread(() -> Device.answerPermissions(false));
		// Marked daemon so the blocked answering thread cannot keep the JVM running after the
		// test.
		answer.setDaemon(true);
		answer.start();
		// Checked on the latest dialog for up to 20 seconds: it must be an AlertDialog, it must be
		// showing, and it must carry exactly this message.
		assertTrue(Device.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage().toString()
					.equals("Please allow all requested permissions otherwise the game will not work properly.");
		}, 20000));
	}
}
