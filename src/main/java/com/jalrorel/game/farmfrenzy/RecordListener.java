/*
 * Callbacks for a record added to, changed in or deleted from a RecordStore, each given the
 * record's id.
 */
package com.jalrorel.game.farmfrenzy;

public interface RecordListener {
	void recordAdded(RecordStore recordStore, int recordId);

	void recordChanged(RecordStore recordStore, int recordId);

	void recordDeleted(RecordStore recordStore, int recordId);
}
