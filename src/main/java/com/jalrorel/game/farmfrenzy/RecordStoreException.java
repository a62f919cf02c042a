/*
 * Checked base exception for record store failures; the store's other exceptions extend it.
 */
package com.jalrorel.game.farmfrenzy;

public class RecordStoreException extends Exception {

	public RecordStoreException(final String message) {
    super(message);
	}

  public RecordStoreException() {
    super();
	}

}
