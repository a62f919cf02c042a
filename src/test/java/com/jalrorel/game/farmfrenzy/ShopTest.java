/*
 * Drives the shop from the map. It buys one level of an item, checks that a dearer second level is
 * refused, and checks that an item already at its maximum can't be bought with any bank. It then
 * starts the level and reads, by reflection, the raised level caps on the farm's objects. Taps go
 * to positions taken from Loader's animation data and MapTest's helpers, so the test depends on
 * the 800 by 480 layout.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	@Test
	public void buyingSpendsTheBankUpToTheMaximumAndRaisesTheLevelsCap() throws Exception {
		Device.startToMainMenu();
		game.bankGame = 350;
		MapTest.toMap();
		MapTest.tapLevel(0);
		MapTest.tapPiece(8, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_SHOP, 2000));
		MapTest.closeHint();

		// house 1's first level costs 300; the second, 600, is refused with 50 in the bank
		tapCell(0);
		// tapPiece(7, 1) is the buy button; shopInfo[0][0] is expected to count the levels bought
		// for cell 0.
		MapTest.tapPiece(7, 1);
		assertTrue(Device.idleUntil(() -> game.shopInfo[0][0] == 1, 2000));
		assertEquals(50, game.bankGame);
		MapTest.tapPiece(7, 1);
		// The refused buy changes no state the test could wait for, so a fixed 300 ms idle lets it
		// run before the asserts.
		Device.idle(300);
		Device.shot(new File("target/map-shots/shop.png"));
		assertEquals(1, game.shopInfo[0][0]);
		assertEquals(50, game.bankGame);
		// the well bought out: no more, whatever the bank
		game.shopInfo[6][0] = game.shopInfo[6][1];
		game.bankGame = 100000;
		tapCell(6);
		MapTest.tapPiece(7, 1);
		Device.idle(300);
		assertEquals(game.shopInfo[6][1], game.shopInfo[6][0]);
		assertEquals(100000, game.bankGame);

		// Back returns to the map with the level still chosen; Go starts it with the caps raised
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_MAP, 2000));
		assertEquals(0, game.selectLevelForGame);
		// The shop opened again from the still-chosen level leads into the game through
		// tapPiece(7, 2).
		MapTest.tapPiece(8, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_SHOP, 2000));
		MapTest.tapPiece(7, 2);
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_GAME
				&& gameMIDlet.Game.FarmSim != null, 3000));
		farmSim f = gameMIDlet.Game.FarmSim;
		// slot 9 upgrades the house of plot 0 (type 0), slot 3 the well
		assertEquals(game.levelCaps[0][0] + 1, levelMax(f.obj[9]));
		assertEquals(game.levelCaps[0][6] + game.shopInfo[6][1], levelMax(f.obj[3]));
	}

	private static void tapCell(int i) {
		// Frame 0 of animation 1 lists each shop cell's position; the tap lands 60 px right of and
		// below it, inside the cell.
		int[] p = Loader.getPosFromAnimation(1, 0, 0, 0)[i];
		Device.tap(p[0] + 60, p[1] + 60);
	}

	private static int levelMax(objFarm o) throws Exception {
		// levelMax is a private byte field declared on upgrade; getByte works only if the object
		// passed is an upgrade instance.
		Field f = upgrade.class.getDeclaredField("levelMax");
		f.setAccessible(true);
		return f.getByte(o);
	}
}
