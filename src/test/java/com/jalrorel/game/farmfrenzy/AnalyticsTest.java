/*
 * Checks that a first launch with analytics switched on posts exactly one batch of events to a
 * local receiver. The AnalyticsOn shadow rewrites the English strings file as it is opened. It
 * turns the two flags on and points URL_PROP at the static url. The test sets url before
 * launching, so the rewrite already sees it. The test then drives the looper until a post has
 * arrived and the queue count in the game's saved data reads zero.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowScreen.class, AnalyticsTest.AnalyticsOn.class }, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {

	// Volatile so that an asset read made on another thread sees the value the test set.
	static volatile String url;

	/** The strings file with analytics on as README "Settings" says, posting to url. */
	@Implements(AssetManager.class)
	public static class AnalyticsOn extends ShadowArscAssetManager14 {
		@Implementation
		protected InputStream open(String name) throws IOException {
			AssetManager assets = ReflectionHelpers.getField(this, "realAssetManager");
			// Goes through the real AssetManager via the Direct reflector, so this shadow does not
			// call itself again.
			InputStream in = reflector(Assets.class, assets).open(name);
			if (!name.equals("lang/en.txt")) {
				return in;
			}
			// ISO-8859-1 maps each byte to one char and back, so every other byte of the file
			// passes through unchanged. The URL pattern stops at the carriage return that ends its
			// line.
			String s = new String(in.readAllBytes(), "ISO-8859-1").replace("ENABLE_PROP: 0", "ENABLE_PROP: 1")
					.replace("WJ: 0", "WJ: 1").replaceFirst("URL_PROP: [^\r]*", "URL_PROP: " + url);
			return new ByteArrayInputStream(s.getBytes("ISO-8859-1"));
		}
	}

	@ForType(AssetManager.class)
	interface Assets {
		@Direct
		InputStream open(String name);
	}

	// Skips two strings of the saved record to reach its int count of events still waiting to be
	// sent.
	private static int queued() throws Exception {
		DataInputStreamEx in = Utils.loadData("hca904619");
		in.readXUTF();
		in.readXUTF();
		return in.readInt();
	}

	@Test
	public void theStartSendsAppStartOnce() throws Exception {
		AnalyticsReceiver receiver = new AnalyticsReceiver(0);
		url = receiver.url("/game_event/");
		Device.launchAccepting(800, 480);
		// Waits for both a received post and an empty queue, so the send is over before the posts
		// are counted.
		assertTrue(Device.idleUntil(() -> !receiver.posts.isEmpty() && queued() == 0, 20000));
		receiver.stop();
		assertEquals(1, receiver.posts.size());
		JSONArray sent = new JSONArray((String) receiver.posts.firstElement());
		assertEquals(2, sent.length());
		assertEquals("app_start", sent.getJSONObject(1).getString("type"));
		assertTrue(receiver.requests.contains("POST /game_event/"));
	}
}
