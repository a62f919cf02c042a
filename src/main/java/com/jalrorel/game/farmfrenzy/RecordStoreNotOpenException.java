/*
 * Thrown by RecordStore operations once the store's open count has reached zero.
 */
package com.jalrorel.game.farmfrenzy;

public class RecordStoreNotOpenException  extends RecordStoreException {

  public RecordStoreNotOpenException (String msg) {
    super(msg);
  }

  public RecordStoreNotOpenException () {
    super();
  }
}
