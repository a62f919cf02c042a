package com.jalrorel.game.farmfrenzy;

public final class BuildConfig {

	public static final boolean DEBUG = false;
	
}
