/*
 * Plays level 2 by touch, one farm action after another on the same running level. It waters the
 * grass and refills the well, builds on a plot through the payment dialog, buys a duck, carries an
 * egg and a caged bear into the store, has the house make a product, and sends the truck to sell.
 * Each step waits on the state the previous one left, so the order matters. product, bear and
 * tapBear find and hit objects that appear only while the level runs.
 */
package com.jalrorel.game.farmfrenzy;

import static com.jalrorel.game.farmfrenzy.LevelStartTest.field;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.first;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapObj;
import static com.jalrorel.game.farmfrenzy.LevelStartTest.tapRect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelPlayTest {

	@Test
	public void farmActionsWorkByTouch() throws Exception {
		Device.startToMainMenu();
		// level 2: a house and a plot to build on, ducks and a sheep, the truck, a bear at 20 s
		farmSim f = LevelStartTest.playLevel(2);
		// These slots fit level 2's layout; on another layout the casts throw ClassCastException.
		store st = (store) f.obj[0];
		well w = (well) f.obj[2];
		car c = (car) f.obj[4];
		grass gr = (grass) f.obj[6];

		// a tap on the grass waters it from the well's reserve; the empty well is filled for money
		Device.tap(gr.x + gr.dx / 2, gr.y + gr.dy / 2);
		// Watering draws on the well, so timeWorked falls below its full 3000 while the grass
		// gains some.
		assertTrue(Device.idleUntil(() -> w.timeWorked < 3000 && gr.all > 0, 3000));
		// Up to six more taps, 20 px apart across the grass, until the well is empty.
		for (int i = 0; (i < 6) && (w.timeWorked > 0); i++) {
			Device.tap(gr.x + gr.dx / 3 + 20 * i, gr.y + gr.dy / 2);
		}
		assertEquals(0, w.timeWorked);
		int money = f.money;
		tapObj(w);
		assertTrue(Device.idleUntil(() -> w.timeWorked == 3000, 6000));
		// The refill takes up to 6 s and costs 19.
		assertEquals(money - 19, f.money);

		// the empty plot asks before building: No keeps the money, Yes spends the price
		house plot = null;
		// The last house still at level 0 is kept; with none, plot stays null and tapObj throws
		// NullPointerException.
		for (objFarm o : f.obj) {
			if ((o instanceof house) && (((house) o).level == 0)) {
				plot = (house) o;
			}
		}
		money = f.money;
		tapObj(plot);
		// isPay other than -1 means the payment question is open.
		assertTrue(Device.idleUntil(() -> (game.isPay != -1) && (field(f, "mapNoRect") != null), 3000));
		tapRect((int[]) field(f, "mapNoRect"));
		assertTrue(Device.idleUntil(() -> game.isPay == -1, 3000));
		assertEquals(0, plot.level);
		tapObj(plot);
		assertTrue(Device.idleUntil(() -> game.isPay != -1, 3000));
		Device.idle(100);
		tapRect((int[]) field(f, "mapYesRect"));
		assertTrue(Device.idleUntil(() -> game.isPay == -1, 3000));
		assertEquals(1, plot.level);
		// Building the plot costs 400.
		assertEquals(money - 400, f.money);

		// the animal bar's first button buys a duck
		money = f.money;
		// The centre of the rect from 0,0 sized CS_NUM_43 by CS_NUM_44; a duck costs 100 and the
		// animal count must reach 5.
		Device.tap(dConst.CS_NUM_43 / 2, dConst.CS_NUM_44 / 2);
		assertTrue(Device.idleUntil(() -> LevelStartTest.count(f, animal.class) == 5, 3000));
		assertEquals(money - 100, f.money);
		Device.shot(new File("target/level-shots/field.png"));

		// eggs come after 20 s; a tap carries one into the store
		assertTrue(Device.idleUntil(() -> product(f, 6) != null, 25000));
		tapObj(product(f, 6));
		assertTrue(Device.idleUntil(() -> st.list[6] >= 1, 3000));
		int[] stat = (int[]) field(f, "statGame");
		assertTrue(stat[6] >= 1);

		// the bear: taps cage it, a tap on the cage carries it to the store, which meets a goal
		assertTrue(Device.idleUntil(() -> bear(f) != null && bear(f).z == 0, 15000));
		animalExt b = bear(f);
		// Up to 12 taps, stopping as soon as modeBear leaves 0; the cage is mode 1.
		for (int i = 0; (i < 12) && (b.modeBear == 0); i++) {
			tapBear(f, b);
		}
		assertEquals(1, b.modeBear);
		Device.shot(new File("target/level-shots/bear-caged.png"));
		tapBear(f, b);
		// Slot 9 of the store counts bears, and goal row 0, of type 9, shows 1 at index 3.
		assertTrue(Device.idleUntil(() -> st.list[9] == 1, 3000));
		int[][] target = (int[][]) field(f, "target");
		assertEquals(9, target[0][0]);
		assertEquals(1, target[0][3]);

		// the built house takes an egg from the store and makes a product of its own, while the
		// store opens the truck's window: a row's "all" loads it, Go sends the truck to sell
		house h = first(f, house.class);
		// Read before the tap, so exactly one egg taken can be checked.
		int eggs = st.list[6];
		tapObj(h);
		assertTrue(Device.idleUntil(() -> st.list[6] == eggs - 1, 3000));
		tapObj(st);
		assertTrue(Device.idleUntil(() -> f.isDrawSale, 3000));
		Device.idle(200);
		// button[1] is a row's "all" and button[11] is Go.
		tapRect(c.button[1]);
		assertTrue(Device.idleUntil(() -> c.amount > 0, 3000));
		Device.shot(new File("target/level-shots/sale.png"));
		int amount = c.amount;
		tapRect(c.button[11]);
		assertTrue(Device.idleUntil(() -> c.isWorked && !f.isDrawSale, 3000));
		money = f.money;
		// The house's type 0 product is waited for for up to 13 s, then carried into the store.
		assertTrue(Device.idleUntil(() -> product(f, 0) != null, 13000));
		tapObj(product(f, 0));
		assertTrue(Device.idleUntil(() -> st.list[0] == 1, 3000));
		assertTrue(Device.idleUntil(() -> !c.isWorked, 25000));
		// After the truck returns, the money has risen at least by the loaded amount.
		assertTrue(f.money >= money + amount);

		// the goal strip opens the goals panel, OK closes it
		tapRect(f.targetOpenRect);
		assertTrue(Device.idleUntil(() -> f.isInfoTarget && f.targetCloseRect != null, 3000));
		tapRect(f.targetCloseRect);
		assertTrue(Device.idleUntil(() -> !f.isInfoTarget, 3000));
	}

	/**
	 * The first product of that type in obj, or null when none is on the field yet.
	 */
	static product product(farmSim f, int type) {
		for (objFarm o : f.obj) {
			if ((o instanceof product) && (((product) o).type == type)) {
				return (product) o;
			}
		}
		return null;
	}

	/**
	 * The bear is the animalExt of type 5; null until one is on the field.
	 */
	static animalExt bear(farmSim f) {
		for (objFarm o : f.obj) {
			if ((o instanceof animalExt) && (((animalExt) o).type == 5)) {
				return (animalExt) o;
			}
		}
		return null;
	}

	/**
	 * Render entries 7 and 8 are the bear's position and 9 and 10 its size, relative to the play
	 * area, so area[0] and area[1] are added to tap its centre.
	 */
	static void tapBear(farmSim f, animalExt b) {
		int[] r = b.getInfoRender();
		Device.tap(f.area[0] + r[7] + r[9] / 2, f.area[1] + r[8] + r[10] / 2);
	}
}
