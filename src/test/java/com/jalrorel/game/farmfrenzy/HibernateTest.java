/*
 * Checks that a level kept in the player's files comes back when the re-created activity gets a
 * restore point, and that a later save request keeps none while the player is not signed in. The
 * level bytes are written with game.save() before launch, and game.gameData is cleared so only the
 * stored copy can match. The comparison masks the wall-clock field through withoutOldTime and
 * oldTimeAt, which LevelSaveTest also uses to find currentTime.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.farm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HibernateTest {

	// A level in progress as the game keeps it (farmSim.getGameData): level 1 paused through the
	// start command at 800x480 after a duck was bought, so four ducks, 50 coins, about 2 s played.
	static final String LEVEL1 =
			"000a003200000060ea0000c0d40100ff000000000000010600060000000300000000000000000000001b0000001b0000007a" +
			"08000000000000a7318e74a201000000030064000000c8000000640000000e0000000000000000000000000000000000" +
			"000000000000000000000000000000000000000000000000040000000000000000000000320000000400dc0000009600" +
			"000068010000dc000000040000000000000000000e02005a0000003e00000002005a000000b000000002005a00000022" +
			"01000002006202000060000000020062020000c60000000200620200002c01000002004a0100007a0100000200a40100" +
			"003c00000002008a020000880100000200dc0000009001000002007c010000810100000200d1010000860100000200dc" +
			"000000960000000200f40100001b0000000006000800000000000000000000000000000000000000000000000e270000" +
			"4a018e01720046001c000301000000000a0000000000000000000000000000000000000000000f0001b2019801280028" +
			"00040004000100130002a4013c0050005000080005010001b80b00000f000384014b00280028000400040201001a0004" +
			"8a028801500050000f0006010000000000204e0000000000000f00055e029b0128002800040004040100700006dc0096" +
			"006801dc0065000700000000000000000000000000000000000000000000000000000000000000000000000000000000" +
			"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000" +
			"0000000000000000000000000c0007000000002c0134000100081500085a003e0064004b000a00000000000000000000" +
			"000f00092d005700280028000400040801002b000acb00400000000000200001003000600200647800000002000000ff" +
			"ff03007e00400002000200000000002b000b9300990000000000200001003000600200467800000002000000ffff0300" +
			"5300990002000200000000002b000c89006b00000000002000010030006001005a7800000002000000ffff03008900d2" +
			"0001000200000000002b000d15002f000000000020000100310062030050ff02000001000000ffff0300150000000300" +
			"020000000000";

	@Test
	public void aRestorePointReopensTheSavedLevelAndNoneIsKeptWithoutSignIn() throws Exception {
		// kept is the reference copy for the final comparison, so nothing may change it.
		byte[] kept = hex(LEVEL1);
		// the player's files as the app left them: one player whose progress holds that level
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		// The profile is added before game.save(), so the level is written into that player's
		// progress.
		GetResource.addProfile("PLAYER", 0);
		game.gameData = kept;
		game.save();
		// With gameData cleared, a matching level after launch can only have been read back from
		// storage.
		game.gameData = null;

		// the Bundle Android hands back to the re-created activity: a restore point into a level
		Bundle saved = new Bundle();
		saved.putBoolean("need_restore", true);
		saved.putInt("otkuda", 2);
		// This runs on its own thread, started before launch, so it can press an OK dialog while
		// the launch is still under way.
		new Thread(() -> Device.pressDialog("OK", 120000)).start();
		Device.launch(800, 480, saved);
		// Up to 20 s for the game screen and a farmSim to exist.
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME && farm() != null, 20000));
		farmSim f = farm();
		// the same level behind its menu (farmSim.vMenu), nothing changed but the clock's base
		assertTrue(Device.idleUntil(() -> f.isMenuGame, 3000));
		// The restore reopened a kept level, not a no-limit start.
		assertFalse(game.isNowStartNolimit);
		assertEquals(0, f.level);
		assertEquals(50, f.money);
		// oldTime holds the wall clock, so it differs between save and restore; both sides are
		// masked before the compare.
		assertArrayEquals(withoutOldTime(kept), withoutOldTime(f.getGameData()));

		// Android asks for a restore point while the level runs: not signed in, none is kept
		Bundle out = new Bundle();
		// The key stays in the Bundle but set to false, and otkuda is left out, so a later
		// re-creation finds no restore point.
		Device.controller.saveInstanceState(out);
		assertTrue(out.containsKey("need_restore"));
		assertFalse(out.getBoolean("need_restore"));
		assertFalse(out.containsKey("otkuda"));
	}

	/** The level's bytes with oldTime (the wall clock when last counted) zeroed. */
	static byte[] withoutOldTime(byte[] g) {
		// A clone, so the caller's array is left as it was.
		byte[] r = g.clone();
		int at = oldTimeAt(g);
		// Eight bytes, the size of the long at that position.
		Arrays.fill(r, at, at + 8, (byte) 0);
		return r;
	}

	// where oldTime is in a level's bytes: after the 22 bytes of fixed fields, the goals and currentTime
	static int oldTimeAt(byte[] g) {
		DataBuffer db = new DataBuffer(g);
		// The goal count follows the 22 bytes of fixed fields.
		db.setPos(22);
		int n = db.read();
		// Each goal is one int array, so reading n of them moves the pointer past all the goals.
		for (int i = 0; i < n; i++) {
			db.readIntArray();
		}
		// The pointer now sits on currentTime; skipping its 8 bytes gives where oldTime starts.
		return db.ptr + 8;
	}

	/**
	 * Two hex characters make one byte, high digit first: "ff" parses to 255 and casts to -1. An
	 * odd last character is dropped, and a non-hex pair throws NumberFormatException.
	 */
	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
