/*
 * Drives the Robolectric-hosted Application as a device and user would. launch builds the
 * activity, hands the fake surface to MidletView's callbacks and answers permission requests.
 * Touches and keys go straight to AppCtrl.midletview, and each is followed by idling the main
 * looper so the game reacts. Helpers that wait must run on the main thread, while pressDialog
 * polls from any thread; that is why launchAccepting answers the blocking terms dialog from a
 * second thread. The static block snapshots every non-final static of the listed classes, and
 * restart writes copies of them back.
 */
package com.jalrorel.game.farmfrenzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs Application as a device would: a landscape screen, a surface for MidletView, the main
 * looper kept running, and a user's touches, keys and dialog answers. Used by the tests and by
 * Play, the start command.
 */
final class Device {

	/**
	 * Replaced by each launch; pause, resume, answerPermissions and restart all act on the latest
	 * one.
	 */
	static ActivityController<Application> controller;

	/**
	 * The user's answer to the app's permission requests at launch: "deny" denies, anything else
	 * allows (play.permissions, allow by default); null leaves them to the test.
	 */
	static String permissions = System.getProperty("play.permissions", "allow");
	/**
	 * The request handled last. getLastRequestedPermission keeps returning the same request, and
	 * this field stops it from being answered twice.
	 */
	private static ShadowActivity.PermissionsRequest answered;

	// The classes whose statics hold the app's state, and their values as a new process has them.
	private static final Class<?>[] PROCESS = { AppCtrl.class, Application.class, gameMIDlet.class, game.class,
			ScreenCanvas.class, GetResource.class, StringManager.class, Statistic.class, YourCraft.class,
			SoundManager.class, Loader.class, dConst.class, Display.class, MIDlet.class, Market.class,
			YCGameService.class };
	/**
	 * Start value of each mutable static field, taken once when Device is initialised. These
	 * values match a new process only because Device is first used before the game starts.
	 */
	private static final Map<Field, Object> FRESH = new HashMap<>();

	static {
		for (Class<?> c : PROCESS) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					// Stored as a copy, so later changes to the live arrays or collections leave
					// the kept value as it was.
					FRESH.put(f, copy(get(f)));
				}
			}
		}
	}

	private Device() {
	}

	/** Creates the activity on this (the main) thread; blocks while the first-run terms dialog is up. */
	static void launch(int width, int height, Bundle saved) {
		// The bitmap that pixel, lightRow and shot read, sized to the launch width and height.
		ShadowScreen.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The host plays every sound file as one second long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(Application.class);
		// With a saved Bundle, setup(saved) restores the activity as after a recreation.
		if (saved == null) {
			controller.setup();
		} else {
			controller.setup(saved);
		}
		// The fake holder's callbacks are called by hand: created first, then changed with the
		// launch width and height.
		SurfaceHolder holder = ((ShadowScreen) Shadow.extract(AppCtrl.midletview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : ((ShadowScreen.Holder) holder).getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
		// Lets the looper run what setup posted before the permission requests are checked.
		idle(50);
		if (permissions != null) {
			answerPermissions(!permissions.equals("deny"));
		}
	}

	/**
	 * Answers each permission request of the app not answered yet as the device's permission
	 * dialog does: onRequestPermissionsResult with the requested permissions, all allowed or all
	 * denied. A denial returns only after the app's notice is closed.
	 */
	static void answerPermissions(boolean allow) {
		ShadowActivity.PermissionsRequest r;
		// Loops because answering one request may lead the app to request again. It stops at a
		// null request or at the one already answered.
		while ((r = shadowOf(controller.get()).getLastRequestedPermission()) != null && r != answered) {
			answered = r;
			int[] results = new int[r.requestedPermissions.length];
			// For example, two requested permissions with allow false give {DENIED, DENIED}.
			Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			controller.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
		}
	}

	/** Launches while another thread answers the terms dialog with OK, as a first-run user does. */
	static void launchAccepting(int width, int height) {
		// Started before launch because launch blocks this thread while the dialog is up; the
		// helper polls for up to 120 seconds.
		Thread t = new Thread(() -> pressDialog("OK", 120000));
		t.start();
		launch(width, height, null);
	}

	/** Answers a first run's language question, asked before the sound question: flag 0 English, 1 German. */
	static void chooseLanguage(int flag) {
		// Fails if the language question is not showing within 20 seconds, or if myDialNew is
		// already set when it is.
		if (!idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.numMenu == 2 && game.proLang
				&& game.isSelectLanguage, 20000) || game.myDialNew) {
			throw new AssertionError("no language question before the sound question");
		}
		// The flags sit 120 pixels apart from x 340: flag 0 at 340,240 and flag 1 at 460,240.
		tap(340 + 120 * flag, 240);
	}

	/** A first start at 800x480: terms accepted, English chosen, the sound question answered Yes, the main menu open. */
	static void startToMainMenu() {
		launchAccepting(800, 480);
		chooseLanguage(0);
		if (!idleUntil(() -> game.myDialNew && game.iMyDialNew == 16, 20000)) {
			throw new AssertionError("no sound question");
		}
		// The Yes button of the sound question at 800x480; DialogsTest taps No at 505,325.
		tap(295, 325);
		if (!idleUntil(Device::mainMenuOpen, 10000)) {
			throw new AssertionError("no main menu");
		}
	}

	/** The main menu shows, no question over it, its buttons all open. */
	static boolean mainMenuOpen() {
		return ScreenCanvas.mode == ScreenCanvas.MODE_MENU && game.numMenu == 0 && !game.myDialNew
				&& game.openMenu[5] == 4;
	}

	/** Presses a button of the showing Android dialog; any thread. Returns false if none shows in time. */
	static boolean pressDialog(String button, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			Dialog d = ShadowDialog.getLatestDialog();
			// Polled rather than read once, since the dialog may not exist yet when this starts on
			// another thread.
			if (d instanceof android.app.AlertDialog && d.isShowing()) {
				android.app.AlertDialog ad = (android.app.AlertDialog) d;
				int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
						DialogInterface.BUTTON_NEUTRAL};
				for (int w : which) {
					Button b = ad.getButton(w);
					// Matches a visible button (visibility 0) by its caption, ignoring case. OK
					// also picks the positive button and NO the negative one, whatever their
					// captions say.
					if (b != null && b.getVisibility() == 0 && (button.equalsIgnoreCase(b.getText().toString())
							|| (w == DialogInterface.BUTTON_POSITIVE && button.equalsIgnoreCase("OK"))
							|| (w == DialogInterface.BUTTON_NEGATIVE && button.equalsIgnoreCase("NO")))) {
						b.performClick();
						return true;
					}
				}
			}
			// A plain sleep rather than idle, because this may run off the main thread, where idle
			// must not be used.
			sleep(20);
		}
		return false;
	}

	/** Keeps the main looper running for ms of real time. Main thread only. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Runs looper tasks due within 10 ms of fake time, then sleeps 10 ms of real time so
			// the game's own threads move on. The body runs at least once, even for ms 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Idles until the condition holds; false on time-out. Main thread only. */
	static boolean idleUntil(Callable<Boolean> cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			try {
				// A condition that throws counts as not yet true, so it may read state that is
				// still null; the wait simply goes on.
				if (cond.call()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			idle(20);
		}
		return false;
	}

	/**
	 * Down and up at one point, with 60 ms of idling after each so the game handles them as
	 * separate events.
	 */
	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(60);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(60);
	}

	static void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Ten moves, each a tenth of the way. From 0,0 to 100,50 they land at 10,5, then 20,10,
		// and so on up to 100,50, before the lift.
		for (int i = 1; i <= 10; i++) {
			idle(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(60);
	}

	private static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		AppCtrl.midletview.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Sends a key by its KeyEvent name without the KEYCODE_ prefix (BACK, MENU, DPAD_UP, 5 ...). */
	static void key(String name) {
		// The name gets the KEYCODE_ prefix: BACK looks up KEYCODE_BACK and 5 looks up KEYCODE_5.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		AppCtrl.midletview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle(60);
		AppCtrl.midletview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(60);
	}

	static void pause() {
		// Pause then stop, as when the app leaves the foreground; resume reverses this with
		// restart, start, resume.
		controller.pause().stop();
		idle(100);
	}

	static void resume() {
		controller.restart().start().resume();
		idle(100);
	}

	/**
	 * Ends the app as a device ends a process left in the background (no onDestroy), then starts it
	 * anew on its kept files, the statics as a new process has them, to the main menu.
	 */
	static void restart() throws Exception {
		// Skipped when AppCtrl.bStatePause shows the app is already paused, so the controller is
		// not paused twice.
		if (!AppCtrl.bStatePause) {
			pause();
		}
		// Setting game.konec is how the game thread is asked to end. Its thread field is private,
		// so it is read by reflection in order to wait for it.
		game.konec = true;
		Field f = game.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread thread = (Thread) f.get(gameMIDlet.Game);
		// The statics must not be reset while that thread still runs, or it could write the old
		// run's state back over them.
		if (!idleUntil(() -> !thread.isAlive(), 10000)) {
			throw new AssertionError("the game thread did not end");
		}
		for (Map.Entry<Field, Object> e : FRESH.entrySet()) {
			// A new copy each time, so the kept start values stay intact for any later restart.
			e.getKey().set(null, copy(e.getValue()));
		}
		// Uses launch, not launchAccepting, so it relies on the terms acceptance kept in the app's
		// files to keep the terms dialog from blocking.
		launch(ShadowScreen.screen.getWidth(), ShadowScreen.screen.getHeight(), null);
		if (!idleUntil(Device::mainMenuOpen, 20000)) {
			throw new AssertionError("no main menu");
		}
	}

	private static Object get(Field f) {
		try {
			return f.get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	// arrays and collections copied, so that the kept start values stay as they were
	private static Object copy(Object v) {
		try {
			// Collections and maps are copied shallowly through their public clone. A class
			// without a public clone fails the test here.
			if (v instanceof Collection || v instanceof Map) {
				return v.getClass().getMethod("clone").invoke(v);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// null and non-array values are kept as they are, so other objects stay shared with the
		// live field.
		if (v == null || !v.getClass().isArray()) {
			return v;
		}
		int n = Array.getLength(v);
		Object a = Array.newInstance(v.getClass().getComponentType(), n);
		for (int i = 0; i < n; i++) {
			// Each element is copied in turn, so nested arrays such as int[][] get fresh rows too.
			Array.set(a, i, copy(Array.get(v, i)));
		}
		return a;
	}

	static int pixel(int x, int y) {
		return ShadowScreen.screen.getPixel(x, y);
	}

	/** Which of the n pixels from x,y rightwards are light (drawn text). */
	static boolean[] lightRow(int x, int y, int n) {
		boolean[] row = new boolean[n];
		for (int i = 0; i < n; i++) {
			int c = pixel(x + i, y);
			// Light means red, green and blue each above 0xc0 (192). For example, 0xFFD0D0D0
			// counts, but 0xFFFFD23F does not, because its blue is 0x3F.
			row[i] = (c & 0xff) > 0xc0 && ((c >> 8) & 0xff) > 0xc0 && ((c >> 16) & 0xff) > 0xc0;
		}
		return row;
	}

	static void shot(File file) throws IOException {
		// The file must name a parent folder; the folder is created if missing.
		file.getParentFile().mkdirs();
		Bitmap copy = ShadowScreen.screen.copy(Bitmap.Config.ARGB_8888, false);
		try (OutputStream out = new FileOutputStream(file)) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Copies the app's private files from (keep=false) or to (keep=true) a folder. */
	static void syncData(File folder, boolean keep) throws IOException {
		Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
		// With keep, the data folder is copied out; otherwise the folder is copied into the data
		// folder, over files of the same name.
		Path from = keep ? data : folder.toPath();
		Path to = keep ? folder.toPath() : data;
		// A missing source folder copies nothing.
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				// Files.walk visits a folder before its contents, so each target folder exists
				// before its files are copied into it.
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(q);
				} else {
					Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again for the caller; the sleep just ends early.
			Thread.currentThread().interrupt();
		}
	}

	/** Puts a finger down (true) or lifts it (false) at x,y, with no move between. */
	static void touchAt(boolean down, int x, int y) {
		touch(down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y);
		idle(60);
	}
}
