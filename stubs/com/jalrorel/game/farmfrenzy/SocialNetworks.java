package com.jalrorel.game.farmfrenzy;

/**
 * Stand-in for the game's social-network sign-in and sharing service; no service is rebuilt: it
 * reports not signed in (never initialised, never enabled).
 */
public class SocialNetworks {

	public static boolean isInit() {
		return false;
	}

	public static boolean isEnable() {
		return false;
	}

	public static void deinit(boolean unconditional) {
	}
}
