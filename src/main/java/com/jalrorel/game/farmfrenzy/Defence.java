package com.jalrorel.game.farmfrenzy;

public interface Defence {
	/**
	 * Compile-time constant. Code guarded by it is dropped when it is false.
	 */
	public static final boolean DEFENCE=false;	//allows to user defence
}
