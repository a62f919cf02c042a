/*
 * Caches fonts by name in one static table, building a GBitmapFont on first request.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;
import java.util.Hashtable;

public class GFontManager {

	public static final int FONT_TYPE_BITMAP = 2;

	private GFontManager() {
	}

	private static Hashtable fonts = new Hashtable();

	public static GFont get( String name ) {
		Object obj = fonts.get(name);
		GFont result = null;
		if ( obj != null )
		{
			result = (GFont)obj;
		}
		else {
			// On IOException nothing is cached and null is returned, so later calls retry.
			try {
				GFont font = new GBitmapFont( name );
				fonts.put(name, font);
				result = font;
			} catch (IOException e) {
			}
		}
		return result;
	}
}
