/*
 * Checks that Statistic reads back the same unique id after deinit and a second init on one
 * context.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

	@Test
	public void idSurvivesARestart() throws Exception {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		Statistic.init(); // first start: the id is the time now
		long id = Statistic.getUniqId();
		Statistic.deinit();
		// The 5 ms sleep makes a fresh id taken from the clock differ from the first, so equality
		// shows the stored id was read back.
		Thread.sleep(5);
		Statistic.init(); // next start reads it back
		assertEquals(id, Statistic.getUniqId());
	}
}
