/*
 * RecordStoreException subtype that RecordStore's open, add and set methods declare.
 */
package com.jalrorel.game.farmfrenzy;

public class RecordStoreFullException extends RecordStoreException {

  public RecordStoreFullException(final String message) {
    super(message);
	}

  public RecordStoreFullException() {
    super();
	}

}
