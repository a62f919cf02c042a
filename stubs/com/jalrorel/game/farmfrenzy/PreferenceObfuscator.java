package com.jalrorel.game.farmfrenzy;

/**
 * Stand-in for the licence verification library's obfuscated preference store. No licence server
 * is rebuilt; StrictPolicy names this type only for an unused field.
 */
public class PreferenceObfuscator {
}
