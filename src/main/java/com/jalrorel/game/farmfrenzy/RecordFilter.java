/*
 * Test that decides from a record's bytes whether the record is selected.
 */
package com.jalrorel.game.farmfrenzy;

public interface RecordFilter {
  public boolean matches (byte[] candidate);
}
