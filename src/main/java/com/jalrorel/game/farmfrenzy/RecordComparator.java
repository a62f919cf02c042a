/*
 * Orders two records by their bytes, returning PRECEDES (-1), EQUIVALENT (0) or FOLLOWS (1).
 */
package com.jalrorel.game.farmfrenzy;

public interface RecordComparator {

  public static final int EQUIVALENT = 0;
  public static final int FOLLOWS  = 1;
  public static final int PRECEDES = -1;

  int compare (byte[] rec1, byte[] rec2);
}
