/*
 * Plain mutable record with public fields and no methods. Until set, the fields hold false, 0,
 * null and 0.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * One row of the online score table: et marks the player's own row, pl the place, nm the name,
 * sc the score (place and score are drawn only when above 0).
 */
public class Stroka {
	public boolean et;
	public int pl;
	public String nm;
	public int sc;
}
