package com.jalrorel.game.farmfrenzy;

/**
 * Stand-in for the Base64 utility shipped with the Google billing samples: standard alphabet
 * with padding and no line breaks, done by android.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		// Bad input throws IllegalArgumentException here, not the sample's Base64DecoderException.
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
