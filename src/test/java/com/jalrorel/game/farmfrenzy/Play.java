/*
 * Runs the app under Robolectric and plays a script of user steps from the play.script file. The
 * screen size comes from play.size, and play.data names an optional directory to sync with. The
 * main thread launches the app and then loops: it runs work queued in onMain and idles the device,
 * until the script thread sets done. The script thread parses each line. Steps that touch the UI
 * go through main(), which queues them and blocks until the main thread has run them. wait, dialog
 * and shot run on the script thread itself.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs Application under Robolectric as a device would and plays a script of
 * the user's actions, one a line (see README). Not part of the test run; started with
 * mvn test -Dtest=Play -Dplay.script=FILE [-Dplay.size=800x480] [-Dplay.data=DIR]
 * [-Dplay.permissions=allow|deny] (the answer to the app's permission request, see Device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	/**
	 * Work that only the main thread may do, put here by main() and taken by the loop in play().
	 */
	private final LinkedBlockingQueue<Runnable> onMain = new LinkedBlockingQueue<>();
	/**
	 * Volatile, so that the main loop sees the script thread's end.
	 */
	private volatile boolean done;

	@Test
	public void play() throws Exception {
		// "800x480" gives w 800 and h 480; a size without an "x" or a number fails here, before
		// launch.
		String[] size = System.getProperty("play.size", "800x480").split("x");
		int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
		RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp-land-mdpi");
		String dataDir = System.getProperty("play.data", "");
		// An empty play.data means no directory: syncData is called neither before launch nor
		// after the script.
		File data = dataDir.isEmpty() ? null : new File(dataDir);
		if (data != null) {
			Device.syncData(data, false);
		}
		List<String> lines = Files.readAllLines(new File(System.getProperty("play.script")).toPath(),
				StandardCharsets.UTF_8);
		Thread script = new Thread(() -> {
			try {
				for (String line : lines) {
					String s = line.trim();
					// Blank lines and lines starting with # are skipped; the rest are split on
					// runs of whitespace.
					if (!s.isEmpty() && !s.startsWith("#")) {
						step(s.split("\\s+"));
					}
				}
			} catch (Exception e) {
				// An exception stops the script but still falls through to done = true, so the
				// main loop ends.
				System.out.println("play: failed: " + e);
			}
			done = true;
		});
		script.start();
		Device.launch(w, h, null);
		// Polls for 10 ms, so queued steps run soon, and idles the device on every pass, so the
		// app keeps running while the script sleeps.
		while (!done) {
			Runnable r = onMain.poll(10, TimeUnit.MILLISECONDS);
			if (r != null) {
				r.run();
			}
			Device.idle(0);
		}
		if (data != null) {
			Device.syncData(data, true);
		}
	}

	private void step(String[] a) throws Exception {
		String what = String.join(" ", a);
		// A missing argument throws here on the script thread and ends the script through the
		// catch in play().
		switch (a[0]) {
			case "wait":
				// Sleeps only the script thread; the main loop keeps the game running.
				Thread.sleep(Long.parseLong(a[1]));
				break;
			case "dialog":
				what += Device.pressDialog(a[1], 30000) ? "" : " (no dialog)";
				break;
			case "tap":
				main(() -> Device.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2])));
				break;
			case "drag":
				main(() -> Device.drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
						Integer.parseInt(a[4])));
				break;
			case "key":
				main(() -> Device.key(a[1]));
				break;
			case "pause":
				main(Device::pause);
				break;
			case "resume":
				main(Device::resume);
				break;
			case "shot":
				File f = new File("target/play/" + a[1] + ".png");
				Device.shot(f);
				what += " -> " + f.getPath();
				break;
			default:
				// An unknown step is logged and skipped, not treated as an error.
				what += " (unknown step)";
		}
		System.out.println("play: " + what);
	}

	/** Runs r on the main thread and waits for it. */
	private void main(Runnable r) throws InterruptedException {
		// ran is set and notified in a finally block, so the script thread wakes even if r throws.
		// Because of the while loop, a run that ends before wait is reached, or a spurious wakeup,
		// does not cause a hang.
		Object lock = new Object();
		boolean[] ran = {false};
		onMain.put(() -> {
			try {
				r.run();
			} finally {
				synchronized (lock) {
					ran[0] = true;
					lock.notifyAll();
				}
			}
		});
		synchronized (lock) {
			while (!ran[0]) {
				lock.wait();
			}
		}
	}
}
