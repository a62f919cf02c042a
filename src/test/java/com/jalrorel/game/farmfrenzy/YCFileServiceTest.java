/*
 * Checks that YCFileService still finds a record saved after one whose oversized overwrite was
 * dropped.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YCFileServiceTest {

	@Test
	public void recordsAfterADroppedOneAreStillFound() {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		new YCGameService(null, 7, "1.0", 3, 0, 0, "en", null, 0, 0, 0); // logs through self
		YCFileService fs = new YCFileService();
		fs.saveBytes("icon0001", new byte[] {1});
		fs.saveBytes("icon0002", new byte[] {2});
		fs.saveBytes("icon0003", new byte[] {3});
		// 11 << 20 is 11 × 1,048,576 = 11,534,336 bytes.
		fs.saveBytes("icon0002", new byte[11 << 20]); // over the store's room: the record is dropped
		assertNull(fs.getBytes("icon0002"));
		// icon0003 was saved after icon0002, so finding it shows the dropped record left lookups
		// of later ones working.
		assertArrayEquals(new byte[] {3}, fs.getBytes("icon0003"));
	}
}
