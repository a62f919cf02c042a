package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapObj;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The truck's sale window: its second page and its unloading sound. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlipsTest {

	@Test
	public void secondPageOffersOnlyItsOwnRowAndUnloadingSounds() throws Exception {
		Device.startToMainMenu();
		// level 2: ducks and a sheep on the field, so the list holds animal rows after the goods
		farmSim f = LevelStartTest.playLevel(2);
		store st = (store) f.obj[0];
		car c = (car) f.obj[4];
		Device.pause();
		for (int i = 0; i < 6; i++) {
			st.list[i] = 1;
		}
		Device.resume();
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !f.isMenuGame, 3000));
		tapObj(st);
		assertTrue(Device.idleUntil(() -> f.isDrawSale, 3000));
		Device.idle(200);

		// six goods: page 2 shows one row (product 5); rows 1 (a duck) and 3 (nothing) don't load
		tapRect(c.button[16]);
		assertTrue(Device.idleUntil(() -> c.page == 1, 3000));
		tapRect(c.button[2]);
		tapRect(c.button[6]);
		Device.idle(200);
		assertEquals(0, c.amount);
		tapRect(c.button[0]);
		assertTrue(Device.idleUntil(() -> c.amount == 8000, 3000));

		// unloading plays its sound (effect 16)
		int[] time = (int[]) field(GetResource.soundPool, "time");
		tapRect(c.button[14]);
		assertTrue(Device.idleUntil(() -> c.amount == 0, 3000));
		assertTrue(time[16] > 0);
	}
}
