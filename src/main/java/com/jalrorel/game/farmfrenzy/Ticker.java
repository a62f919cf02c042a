/*
 * Holds a mutable text string that is never null, because the constructor and setString both throw
 * NullPointerException for null input.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.zip.CRC32;

public class Ticker extends CRC32
{
	protected String string = null;
	
//constructors {_________________________________________________________
    public Ticker(String str)
	{
        if (str == null) {
            throw new NullPointerException();
        }
        string = str;
    }
//____________________________________________________________________________

	public void setString(String text) {
		if (text == null) {
			throw new NullPointerException();
		} else {
			string = text;
		}
	}

	public String getString() {
		return string;
	}
}
