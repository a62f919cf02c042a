/*
 * Maps integer face, style and size flags onto an Android Paint, which is used to measure text.
 * One instance is cached per flag combination in a static table keyed by the combined flags. The
 * getFont overloads check the flags and reuse a cached instance when there is one. resizeFont
 * changes the pixel sizes used for new instances and rebuilds the plain system font for the
 * current resource prefix.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Font {
	/**
	 * Style, size and face flags sit in separate bits (style 1 to 7, size 8 or 16, face 32 or 64),
	 * so OR-ing one of each gives a distinct key. Medium size, plain style and system face are all
	 * zero.
	 */
	public static final int			STYLE_PLAIN		= 0;
	public static final int			STYLE_BOLD		= 1;
	public static final int			STYLE_ITALIC	= 2;
	public static final int			STYLE_UNDERLINED	= 4;
	
	public static final int			SIZE_SMALL		= 8;
	public static final int			SIZE_MEDIUM		= 0;
	public static final int			SIZE_LARGE		= 16;
	
	public static final int			FACE_SYSTEM		= 0;
	public static final int			FACE_MONOSPACE	= 32;
	public static final int			FACE_PROPORTIONAL 	= 64;
	
	public static final int			FONT_STATIC_TEXT = 0;
	public static final int			FONT_INPUT_TEXT	= 1;
	
	/**
	 * Pixel text sizes handed to Paint. Small and large start two pixels either side of medium,
	 * but resizeFont can set all three independently.
	 */
	private static int FONT_SIZE_MEDIUM = 20;
	private static int FONT_SIZE_SMALL = FONT_SIZE_MEDIUM - 2;
	private static int FONT_SIZE_LARGE = FONT_SIZE_MEDIUM + 2;
	private static final Hashtable		htFonts				= new Hashtable();
	private static String key = null;
	private static String DEFAULT_FONT_KEY = "0";
	
	public static void resizeFont(int sSmall, int sMedium, int sLarge) {
 		FONT_SIZE_SMALL = sSmall;
		FONT_SIZE_MEDIUM = sMedium;
		FONT_SIZE_LARGE = sLarge;
		// A prefix starting with s0 picks small, s1 picks medium and anything else picks large.
		// getFont(int) uses the same rule, so both reach the same cache key. Other cached fonts
		// keep the sizes they were built with.
		int size = (AppCtrl.strGetResourceAsStreamPrefix.startsWith("s0"))?SIZE_SMALL:
			(AppCtrl.strGetResourceAsStreamPrefix.startsWith("s1"))?SIZE_MEDIUM:SIZE_LARGE;
		int fontKeyValue = FACE_SYSTEM | STYLE_PLAIN | size;
		key = (fontKeyValue == 0? DEFAULT_FONT_KEY : String.valueOf(fontKeyValue) );
		// replace the cached default font with one built from the new sizes
		Font ret_val = new Font(FACE_SYSTEM, STYLE_PLAIN, size);
		htFonts.put(key, ret_val);
		com.jalrorel.game.farmfrenzy.Graphics.fontCurr = ret_val;
	}
	
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int iFace = 0;
	private int iStyle = 0;
	private int iSize = 0;
	
	public Font(final int face, final int style, final int size) {
		this.iFace = face;
		this.iStyle = style;
		this.iSize = size;
		Typeface fontFamily;
		// Only FACE_MONOSPACE changes the family, so the proportional and system faces both use
		// the default typeface.
		if ( face == FACE_MONOSPACE) {
			fontFamily = Typeface.MONOSPACE;
		} else {
			fontFamily = Typeface.DEFAULT;
		}
		int fontStyle = 0;
		// styles
		if ( (style & (STYLE_BOLD | STYLE_ITALIC)) == (STYLE_BOLD | STYLE_ITALIC) )
			fontStyle = Typeface.BOLD_ITALIC;
		else if ( (style & STYLE_BOLD) != 0 )
			fontStyle = Typeface.BOLD;
		else if ( (style & STYLE_ITALIC) != 0 )
			fontStyle = Typeface.ITALIC;
		paint.setTypeface( Typeface.create(fontFamily, fontStyle) );
		// underline
		if ( (style & STYLE_UNDERLINED) != 0 )
			paint.setUnderlineText(true);
		// size
		int fontSize = FONT_SIZE_MEDIUM;
		// Any size other than small or large falls back to the medium pixel size.
		if ( size == SIZE_SMALL )
			fontSize = FONT_SIZE_SMALL;
		else if ( size == SIZE_LARGE )
			fontSize = FONT_SIZE_LARGE;
		paint.setTextSize( fontSize );
		paint.setStyle(Paint.Style.FILL);
	}
	
	public static Font getFont( final int fontSpecifier ) {
		// Both specifiers yield the same font; the value is only checked.
		if ( (fontSpecifier != Font.FONT_STATIC_TEXT) && (fontSpecifier != Font.FONT_INPUT_TEXT) )
			throw new IllegalArgumentException();

		final int size = (AppCtrl.strGetResourceAsStreamPrefix.startsWith("s0"))?SIZE_SMALL:
			(AppCtrl.strGetResourceAsStreamPrefix.startsWith("s1"))?SIZE_MEDIUM:SIZE_LARGE;
		return getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, size );
	}
	
	public static Font getDefaultFont( ) {
		return getFont( Font.FONT_STATIC_TEXT );
	}
	
	public static Font getFont( final int face, final int style, final int size ) {
		if (	((face != FACE_SYSTEM) 		&&
				(face != FACE_MONOSPACE) 	&&
				(face != FACE_PROPORTIONAL)	) 				||
				(style < STYLE_PLAIN) 		||
				(style > (STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED)) ||
				((size != SIZE_SMALL) 		&&
                 (size != SIZE_MEDIUM) 		&&
                 (size != SIZE_LARGE)		)				) {
			throw new IllegalArgumentException();
		}
		// Example: bold, underlined, large and monospace give 1|4|16|32 = 53, so the key is "53".
		int fontKeyValue = face | style | size;
		key = (fontKeyValue == 0? DEFAULT_FONT_KEY : String.valueOf(fontKeyValue) );
		Font ret_val = (Font)htFonts.get( key );
		if( ret_val == null ) {
			ret_val = new Font( face, style, size );
			htFonts.put( key, ret_val );
		}
		
		return ret_val;
	}
	
	public int getStyle( ) {
		return iStyle;
	}
	
	public int getSize( ) {
		return iSize;
	}
	
	public int getFace( ) {
		return iFace;
	}
	
	public boolean isPlain( ) {
		return (iStyle == STYLE_PLAIN);
	}
	
	public boolean isBold( ) {
		return ((iStyle & STYLE_BOLD) != 0);
	}
	
	public boolean isItalic( ) {
		return ((iStyle & STYLE_ITALIC) != 0);
	}
	
	public boolean isUnderlined( ) {
		return ((iStyle & STYLE_UNDERLINED) != 0);
	}
	
	/**
	 * Returns the Paint text size truncated to an int, not ascent plus descent.
	 */
	public int	getHeight( ) {
		return (int) paint.getTextSize();
	}

	public int	getBaselinePosition( ) {
	    // Paint.ascent is negative above the baseline, so negating it gives the distance from the
	    // top of the text down to the baseline.
	    return -(int) paint.ascent();
    }
	
	
	public int charWidth( final char ch ) {
		return stringWidth( new String( new char[]{ch} ) );
	}
	
	public int charsWidth( final char[] ch, final int offset, final int length ) {
		return stringWidth( new String(ch, offset, length) );
	}
	
	public int stringWidth( final String str ) {
		return (int) paint.measureText(str);
	}
	
	public int substringWidth( final String str, final int offset, final int len ) {
		// String.substring throws if offset or offset + len falls outside the string.
		return stringWidth( str.substring( offset, offset + len ) );
	}
	
	/**
	 * Decodes modified UTF-8 with DataInputStream.readUTF, which reads a two-byte big-endian
	 * length first. Pass pre_size as true when src already starts with that length. A null src
	 * returns an empty string, and a decoding failure returns null.
	 */
	public static final String UTFBytes2String( byte[] src, final boolean pre_size )
	{
		String s = "";
		
		if( src == null )
			return s;
		
		// prepend the two-byte length prefix expected by readUTF
		if( !pre_size)
		{
			int size = src.length;
			byte tmpBytes[]= new byte[src.length + 2];
			// Example: a five-byte array gets the prefix 0x00, 0x05.
			tmpBytes[0] = (byte)((size >> 8) & 0xFF);
			tmpBytes[1] = (byte)(size & 0xFF);		
			System.arraycopy(src, 0, tmpBytes, 2, src.length);
			src = tmpBytes;
		}

		// Reset so that an IOException from readUTF leaves null as the result.
		s = null;
		try{
			final DataInputStream tmp = new DataInputStream( new ByteArrayInputStream( src ) );
			s = tmp.readUTF();
		} catch( IOException ex ) {

		}
		return s;
	}
	
}
