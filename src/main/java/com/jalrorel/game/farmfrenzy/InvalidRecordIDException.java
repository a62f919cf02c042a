/*
 * RecordStoreException subtype that adds only two constructors, one with a message and one
 * without.
 */
package com.jalrorel.game.farmfrenzy;

public class InvalidRecordIDException extends RecordStoreException {
    public InvalidRecordIDException(String message) {
        super(message);
    }

    public InvalidRecordIDException() {

    }
}
