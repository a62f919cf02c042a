/*
 * Checks that a RecordStore keeps its records across a close and a reopen, and that
 * deleteRecordStore removes the store. AppCtrl.context is set to a Robolectric activity before any
 * store is opened.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Test
	public void recordsOutliveCloseAndGoWithDeleteRecordStore() throws Exception {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		RecordStore rs = RecordStore.openRecordStore("save", true);
		rs.addRecord(new byte[] {1, 2, 3}, 0, 3);
		rs.addRecord(new byte[] {9}, 0, 1);
		rs.closeRecordStore();

		// The second argument is false, so this open succeeds only because the store already
		// exists.
		rs = RecordStore.openRecordStore("save", false);
		assertEquals(2, rs.getNumRecords());
		// Record ids are expected to count from 1 in the order of addRecord: {1, 2, 3} was added
		// first, so it is 1, and {9} is 2.
		assertArrayEquals(new byte[] {1, 2, 3}, rs.getRecord(1));
		assertArrayEquals(new byte[] {9}, rs.getRecord(2));
		rs.closeRecordStore();

		// After the delete, an open with create set to false must throw
		// RecordStoreNotFoundException; reaching fail means the store survived.
		RecordStore.deleteRecordStore("save");
		try {
			RecordStore.openRecordStore("save", false);
			fail("store still there");
		} catch (RecordStoreNotFoundException expected) {
		}
	}
}
