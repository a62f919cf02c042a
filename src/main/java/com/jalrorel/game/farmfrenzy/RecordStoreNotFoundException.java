/*
 * Thrown when opening a store whose info file is missing and creation was not requested.
 */
package com.jalrorel.game.farmfrenzy;

public class RecordStoreNotFoundException extends RecordStoreException {

	public RecordStoreNotFoundException(final String message) {
    super(message);
	}

  public RecordStoreNotFoundException() {
    super();
	}

}
