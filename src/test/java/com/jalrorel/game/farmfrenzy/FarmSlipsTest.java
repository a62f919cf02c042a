/*
 * Plays level 2, then, with the game paused, calls farmSim.process by hand so each bear and grass
 * situation is set up exactly. Private fields of animals are written through set and read through
 * LevelStartTest.field, and the scene is pinned by placing animals and bears on one spot. Resuming
 * then shows the taken animal's burst. After that the store, the car and the level menu's help
 * page are used before testAward runs on the level kept through help.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapObj;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bears and hungry animals on the field, one game tick at a time while the game's loop is held;
 * then the level kept through the help pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FarmSlipsTest {

	@Test
	public void bearsTakeLandedPreyOnlyAndAKeptLevelKeepsItsAwardFlags() throws Exception {
		Device.startToMainMenu();
		farmSim f = LevelStartTest.playLevel(2);
		Device.pause();
		animal a = null;
		animal b = null;
		// Leaves a as the last animal in obj and b as the one before it.
		for (objFarm o : f.obj) {
			if (o instanceof animal) {
				b = a;
				a = (animal) o;
			}
		}

		// the last grass: b, ticked before a, eats the cell both stand on; a finds none left
		grass gr = (grass) f.obj[6];
		// A fresh 10x10 grid with food only at cell 5,5, value 10.
		gr.point = new int[10][10];
		gr.point[5][5] = 10;
		for (animal an : new animal[] { b, a }) {
			// The middle of cell 5,5; for example, with oneX 20 that is x 110.
			an.x = 5 * gr.oneX + gr.oneX / 2;
			an.y = 5 * gr.oneY + gr.oneY / 2;
			an.z = 0;
			set(an, "target", null);
			set(an, "posEat", new short[] { 5, 5, 0 });
			set(an, "currentAction", 4);
			set(an, "stomach", 10);
			set(an, "timeWorked", 1001);
		}
		// Unpaused for exactly one process call, then paused again, so only one tick runs.
		f.pause(false);
		f.process();
		f.pause(true);
		assertNull(field(a, "posEat"));

		// a bear on the ground beside animals still falling in leaves them alone
		a.z = 100;
		b.z = 100;
		animalExt bear1 = bear(f, a);
		f.process();
		assertSame(a, f.obj[a.id]);
		assertSame(b, f.obj[b.id]);

		// two bears at one landed animal and one product take both in one tick
		a.z = 0;
		animalExt bear2 = bear(f, a);
		// Placed 25 above the prey, with the field's area offsets added to its position, so both
		// bears reach the product too.
		f.addProduct(6, a.x + f.area[0], a.y - 25 + f.area[1]);
		int prod = LevelStartTest.count(f, product.class);
		f.process();
		assertNull(f.obj[a.id]);
		assertEquals(prod - 1, LevelStartTest.count(f, product.class));
		assertSame(bear1, f.obj[bear1.id]);
		assertSame(bear2, f.obj[bear2.id]);

		// the animal taken flies up from where it stood, its eye bursting at the top
		int burstX = a.x + f.area[0] - f.downAnimalPos[a.type][0] + f.downEyelPos[a.type][0];
		Device.resume();
		assertTrue(Device.idleUntil(() -> burst(f) != -1, 3000));
		assertEquals(burstX, burst(f));

		// a bear sold from the store, then the help pages and back: the level still knows it lost
		// an animal and sold a bear, so it counts for neither award (9, 14) when it ends
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> !f.isMenuGame, 3000));
		store st = (store) f.obj[0];
		car c = (car) f.obj[4];
		// Product 9 put in the store gives something to sell. Button 0 fills the car to amount
		// 100, and button 11 sets it working.
		st.addProduct(9);
		tapObj(st);
		assertTrue(Device.idleUntil(() -> f.isDrawSale, 3000));
		// A short idle after the sale screen opens, before its buttons are tapped.
		Device.idle(200);
		tapRect(c.button[0]);
		assertTrue(Device.idleUntil(() -> c.amount == 100, 3000));
		tapRect(c.button[11]);
		assertTrue(Device.idleUntil(() -> c.isWorked, 3000));
		Device.key("MENU");
		assertTrue(Device.idleUntil(() -> f.isMenuGame && field(f, "menuGameRect") != null, 3000));
		tapRect(LevelMenuTest.row(f, 2));
		assertTrue(Device.idleUntil(() -> ScreenCanvas.mode == ScreenCanvas.MODE_HELP, 3000));
		Device.key("BACK");
		assertTrue(Device.idleUntil(() -> LevelStartTest.farm() != null, 3000));
		farmSim g = LevelStartTest.farm();
		Device.pause();
		int[] stat = game.fullStatistic.clone();
		// With isEndGame 0, testAward(false) judges the kept level's awards directly while paused;
		// statistic slots 3 and 4 must not grow.
		g.isEndGame = 0;
		g.testAward(false);
		assertEquals(stat[3], game.fullStatistic[3]);
		assertEquals(stat[4], game.fullStatistic[4]);
	}

	// x of the burst at the top of the field, -1 when none
	private static int burst(farmSim f) throws Exception {
		for (int[] an : (int[][]) field(f, "anim")) {
			if ((an != null) && (an[0] == 7) && (an[3] == 10)) {
				return an[2];
			}
		}
		return -1;
	}

	// A bear added by the game, landed and walking at the prey's spot.
	private static animalExt bear(farmSim f, animal prey) {
		int n = 0;
		// Assumes addAnimal fills the first empty slot of obj, which is n.
		while (f.obj[n] != null) {
			n++;
		}
		f.addAnimal(5);
		animalExt bear = (animalExt) f.obj[n];
		bear.z = 0;
		bear.modeBear = 0;
		bear.x = prey.x;
		bear.y = prey.y;
		return bear;
	}

	private static void set(Object o, String name, Object value) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found.
		Field fl = o.getClass().getDeclaredField(name);
		fl.setAccessible(true);
		fl.set(o, value);
	}
}
