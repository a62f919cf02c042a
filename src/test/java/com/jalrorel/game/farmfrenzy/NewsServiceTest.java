/*
 * Runs the news service against a local HTTP server that serves whatever the tests write into a
 * temporary folder. The service works on its own thread, so each check polls through until. Most
 * tests write news.xml, start the service and then read the static network and filesystem objects
 * it fills, or tap the logo through touch. The last test calls YCStylus double-tap detection on
 * its own.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The news service started as the game starts it (initialize, then setLocalization) on a 480x320
 * screen, its feed pointed at the stand-in feed server, driven by press/release/process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsServiceTest {

	@Rule
	public TemporaryFolder feedDir = new TemporaryFolder();

	/**
	 * Serves the files in feedDir and records each request line in requests, which the first test
	 * reads to confirm the icon was fetched.
	 */
	private NewsFeedServer server;

	@Before
	public void startServer() throws Exception {
		server = new NewsFeedServer(feedDir.getRoot(), 0);
	}

	@After
	public void stopServer() throws Exception {
		// the service's first download ends before the next test's service takes over the statics it writes to
		until(() -> YCGameService.network == null || YCGameService.network.getNumNews() > 0);
		server.stop();
	}

	private YCGameService start() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppCtrl.context = a;
		AppCtrl.midletview = new MidletViewCanvas(a);
		AppCtrl.midletview.iWidth = 480;
		AppCtrl.midletview.iHeight = 320;
		// Set before initialize so that the service's download reads this test's news.xml.
		System.setProperty("yc.news.url", server.url("/news.xml"));
		// With ANCHOR_RIGHT, 440 and 4 match the logo area of 404..440 x 4..40 that the touch
		// tests aim at.
		final YCGameService s = YCGameService.initialize(null, 7, "1.0", 3, 0, 0, "en", null, 440, 4, GNode.ANCHOR_RIGHT);
		// the texts come once initialize has returned and the service thread is under way
		until(() -> s.getState() == Thread.State.TIMED_WAITING || s.getState() == Thread.State.TERMINATED);
		s.setLocalization(new String[] {"Back", "More"});
		assertTrue("service up", until(() -> s.initialized));
		return s;
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, then returns one final evaluation, so a condition
	 * that turns true right at the deadline still passes.
	 */
	private static boolean until(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return c.call();
	}

	/**
	 * Each press or release is followed by process(), so the touch is handled before the next
	 * touch or assertion.
	 */
	private static void touch(YCGameService s, int x, int y, boolean press) {
		if (press) {
			s.press(x, y);
		} else {
			s.release(x, y);
		}
		s.process();
	}

	@Test
	public void feedItemsAndTheirPictureArriveAndAreCached() throws Exception {
		byte[] png = YCUtils.dataRead(AppCtrl.getResourceAsStream("/yourcraft/images/no_image.png"));
		Files.write(new File(feedDir.getRoot(), "icon.png").toPath(), png);
		String item = "<item type=\"news_new_game_1\"><guid>%d</guid><title>Fair %d</title><pubDate>2024</pubDate>"
				+ "<description>Come to the fair.</description><image url=\"%s\" cache=\"icon%04d\"/></item>";
		String icon = server.url("/icon.png");
		// Each format fills the guid, the title number, the icon URL and a four-digit cache key,
		// so guid 11 gets icon0011. The two items share one picture but store it under two keys.
		Files.write(new File(feedDir.getRoot(), "news.xml").toPath(), ("<newsList>" + String.format(item, 11, 11, icon, 11)
				+ String.format(item, 12, 12, icon, 12) + "</newsList>").getBytes(StandardCharsets.UTF_8));
		YCGameService s = start();
		// strniden reaches 2, one per item, and lstniden ends at 12, the last guid in the feed.
		assertTrue(until(() -> YCGameService.filesystem.getLong("strniden", 0) == 2));
		assertEquals(2, YCGameService.network.getNumNews());
		assertEquals(12, YCGameService.filesystem.getLong("lstniden", 0));

		touch(s, 420, 20, true); // the logo
		touch(s, 420, 20, false);
		assertTrue(s.newsWindow.isVisible());
		// Waits for both cache keys because each item stores its own copy of the same bytes.
		assertTrue(until(() -> YCGameService.filesystem.getBytes("icon0012") != null
				&& YCGameService.filesystem.getBytes("icon0011") != null));
		assertArrayEquals(png, YCGameService.filesystem.getBytes("icon0011"));
		assertTrue(server.requests.contains("GET /icon.png"));
	}

	@Test
	public void aPressBesideTheLogoDoesNotOpenTheNews() throws Exception {
		YCGameService s = start();
		touch(s, 470, 20, true); // right of the logo (404..440 x 4..40)
		// The press lands outside the logo and only the release lands on it, so the window stays
		// closed.
		touch(s, 420, 20, false);
		assertFalse(s.newsWindow.isVisible());
	}

	@Test
	public void anItemOfAnUnknownTypeIsSkippedAndTheNextItemsStillArrive() throws Exception {
		Files.write(new File(feedDir.getRoot(), "news.xml").toPath(), ("<newsList><item type=\"poll\"><guid>3</guid></item>"
				+ "<item type=\"news_new_game_1\"><guid>12</guid><title>Fair</title><pubDate>2024</pubDate>"
				+ "<description>Come to the fair.</description></item></newsList>").getBytes(StandardCharsets.UTF_8));
		start();
		// The poll item with guid 3 is dropped, and the following item still counts, giving 1.
		assertTrue(until(() -> YCGameService.network.getNumNews() == 1));
	}

	@Test
	public void aThirdQuickTapStartsOverInsteadOfMakingAnotherDoubleTap() {
		// The first tap only arms detection. The second nearby tap sets stDoubleTap, and the third
		// clears it instead of pairing with the second.
		YCStylus.checkDoubleTap(100, 100);
		assertFalse(YCStylus.stDoubleTap);
		YCStylus.checkDoubleTap(102, 101);
		assertTrue(YCStylus.stDoubleTap);
		YCStylus.checkDoubleTap(101, 100);
		assertFalse(YCStylus.stDoubleTap);
	}
}
