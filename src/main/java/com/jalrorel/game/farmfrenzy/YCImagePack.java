/*
 * Reads a packed image archive from a stream and turns each entry into a platform Image by
 * rebuilding a complete PNG file in memory. The constructor reads the shared palette and
 * transparency blobs, one palette index and one size per image, then each image's pixel-data blob,
 * and decodes every image at once through getImage. getImage joins a fixed header, the image's
 * palette, transparency and pixel blobs, and a fixed end chunk, then patches in the size, colour
 * type and header CRC. setNewHSLPalette recolours every palette into baPLTEmod, which getImage
 * reads, so calling getImage again afterwards gives recoloured images. The HSL helpers below work
 * in 16.16 fixed point.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class YCImagePack
{
	/**
	 * Static, so it sums width times height across every pack constructed, not just this one.
	 */
	public static int gfxPixSize = 0;
	private static final boolean DEBUG = false;
	/**
	 * Fixed start of every generated PNG: the signature, then the IHDR length, type and body.
	 * getImage overwrites the width bytes at offsets 18-19, the height at 22-23, the colour type
	 * at 25 and the CRC at 29-32.
	 */
	private static final byte[] baSygnatureIHDR = new byte[] {
		(byte) 0x89,  'P', 'N', 'G', 0xD, 0xA, 0x1A, 0xA,
		      0x0,   0x0,  0x0,  0xD, 'I', 'H', 'D', 'R',
		      0x0,   0x0,  0x0,  0xD,   0x0,   0x0,  0x0,0xD,
		      0x8,   0x3,  0x0,  0x0,   0x0,   0x0,  0x0, 0x0,  0x0
	};
	/**
	 * Fixed IEND chunk appended unchanged after the pixel data; its 12 bytes match the last term
	 * of the size computed in getImage.
	 */
	private static final byte[] baIEND = new byte[] {
		0x0, 0x0, 0x0, 0x0,'I','E','N','D',  (byte) 0xAE,'B',   0x60,(byte) 0x82
	};
	
	public int			imagesNum;
	public Image[]		images;
	/**
	 * Palette index per image, read as signed bytes; a negative value means the image has no
	 * palette and is emitted as colour type 6 with no PLTE or tRNS chunk.
	 */
	private byte[]		baPal;
	private short[]		saWidth;
	private short[]		saHeihgt;
	/**
	 * Palette chunk bodies as stored in the pack, each ending in its own 4-byte CRC; kept
	 * unmodified so recolouring always starts from the originals.
	 */
	private byte[][]	baPLTE;
	/**
	 * Transparency bodies per palette, also ending in a CRC; an entry stays null when the pack
	 * gave length 0, and getImage then omits the tRNS chunk.
	 */
	private byte[][]	baTRNS;
	/**
	 * Palettes actually written by getImage; this aliases baPLTE until setNewHSLPalette replaces
	 * it with recoloured copies.
	 */
	private byte[][]	baPLTEmod;
	private byte[]		IDAT;
	/**
	 * Pixel-data bodies per image, each ending in its CRC.
	 */
	private byte[][]	baIDAT;
	
	
	/**
	 * Reads the pack in this order: a magic int, 4 version bytes, the palette count and
	 * palette/transparency pairs, the image count, one palette-index byte per image, width/height
	 * pairs, then one pixel blob per image, with counts and lengths read by readPackShort. If the
	 * magic or the fourth version byte doesn't match, nothing more is read and every array stays
	 * null with imagesNum 0. On IOException the trace is printed and any arrays not yet reached
	 * stay null.
	 */
	public YCImagePack( InputStream _is )
	{
		try
		{
			DataInputStream dis = new DataInputStream( _is );
			if( dis.readInt() == 0x4847494D )
			{
				byte [] ver = new byte[ 4 ];
				dis.read( ver );
				if( ver[ 3 ] == 0x9 )
				{
					int pltesnum = readPackShort( dis );
					baPLTE = new byte[ pltesnum ][];
					baTRNS = new byte[ pltesnum ][];

					int len;
					for( int i=0;i<pltesnum;i++ )
					{
						len = readPackShort( dis );
						baPLTE[ i ] = new byte[ len ];
						dis.readFully( baPLTE[ i ] );
						len = readPackShort( dis );
						if( len > 0 )
						{
							baTRNS[ i ] = new byte[ len ];
							dis.readFully( baTRNS[ i ] );
						}
					}
					imagesNum = readPackShort( dis );
					images = new Image[ imagesNum ];
					baPal = new byte[ imagesNum ];
					saWidth = new short[ imagesNum ];
					saHeihgt = new short[ imagesNum ];
					baIDAT = new byte[ imagesNum ][];
					dis.readFully( baPal );
					for( int i=0;i<imagesNum;i++ )
					{
						saWidth[ i ] = (short)readPackShort( dis );
						saHeihgt[ i ] = (short)readPackShort( dis );
						gfxPixSize += saWidth[ i ] * saHeihgt[ i ];
					}
					// Before any recolouring the original palettes are used directly, so the
					// images decoded below carry the stored colours.
					baPLTEmod = baPLTE;
					for( int i=0;i<imagesNum;i++ )
					{
						len = readPackShort( dis );
						// Each payload is kept in baIDAT so getImage can rebuild the image later;
						// the IDAT field is only a scratch reference and is cleared after the call.
						IDAT = baIDAT[ i ] = new byte[ len ];
						dis.readFully( IDAT );
						images[ i ] = getImage( i );
						IDAT = null;
					}
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A negative index returns null; an index at or past imagesNum throws. The buffer size adds
	 * 8+25 for the signature and IHDR, each blob plus 8 for its length and type, and 12 for IEND.
	 * Every stored blob already ends in its CRC, which is why each chunk length written is the
	 * blob length minus 4: a 52-byte palette blob gets a length field of 48, that is 16 RGB
	 * entries.
	 */
	public Image getImage( int _imageNum )
	{
		Image img = null;
		if( _imageNum >= 0 )
		{
			final int imageSize;
			final byte[] IDAT = baIDAT[ _imageNum ];
			imageSize =	8 +	   										//namesignature
						25 +										//IHDR
						(baPal[ _imageNum ] < 0 || baPLTEmod[ baPal[ _imageNum ] ] == null ?
						0 : baPLTEmod[ baPal[ _imageNum ]].length) + 8 +//PLTE
						(baPal[ _imageNum ] < 0 || baTRNS[ baPal[ _imageNum ] ] == null ? 0 : baTRNS[ baPal[ _imageNum ]].length) + 8 +	//tRNS
						8 + IDAT.length +							//IDAT
						12;											//IEND
			final byte[] baImage = new byte[ imageSize ];
			int i = 0;
	        System.arraycopy( baSygnatureIHDR, 0, baImage, 0, baSygnatureIHDR.length );
	        baImage[ 18 ] = (byte)((saWidth[ _imageNum ] >> 8 ) & 0xFF);
	        baImage[ 19 ] = (byte)(saWidth[ _imageNum ] & 0xFF);
	        baImage[ 22 ] = (byte)((saHeihgt[ _imageNum ] >> 8 ) & 0xFF);
	        baImage[ 23 ] = (byte)(saHeihgt[ _imageNum ] & 0xFF);
	        // 3 selects indexed colour when the image has a palette index.
	        baImage[ 25 ] = (byte)(( baPal[ _imageNum ] >= 0 ) ? 3 : 6);//for true color (with alpha)

	        // The header CRC covers the 4 type bytes at offset 12 plus the 13 IHDR data bytes, so
	        // it must be computed after width, height and colour type are patched.
	        int IHDRcrc = calculateCRC32( baImage, 12, 13 + 4 );
	        baImage[ 29 ] = (byte)(( IHDRcrc >> 24 ) & 0xFF);
	        baImage[ 30 ] = (byte)(( IHDRcrc >> 16 ) & 0xFF);
	        baImage[ 31 ] = (byte)(( IHDRcrc >> 8 ) & 0xFF);
	        baImage[ 32 ] = (byte)( IHDRcrc & 0xFF);
	        // Offset 33 is just past the 33-byte header array, where the optional PLTE chunk
	        // starts.
	        i = 33;
	        
	        if( baPal[ _imageNum ] >= 0 )
	        {
				if( baPLTEmod[ baPal[ _imageNum ] ] != null )
		        {
			        baImage[ i++ ] = (byte)(( (baPLTEmod[ baPal[ _imageNum ] ].length - 4)  >> 24 ) & 0xFF);
			        baImage[ i++ ] = (byte)(( (baPLTEmod[ baPal[ _imageNum ] ].length - 4)  >> 16 ) & 0xFF);
			        baImage[ i++ ] = (byte)(( (baPLTEmod[ baPal[ _imageNum ] ].length - 4)  >> 8 ) & 0xFF);//PLTE
			        baImage[ i++ ] = (byte)( (baPLTEmod[ baPal[ _imageNum ] ].length - 4)  & 0xFF);//PLTE
			        baImage[ i++ ] = 0x50;//PLTE
			        baImage[ i++ ] = 0x4C;//PLTE
			        baImage[ i++ ] = 0x54;//PLTE
			        baImage[ i++ ] = 0x45;//PLTE 
			        System.arraycopy( baPLTEmod[ baPal[ _imageNum ]], 0, baImage, i, baPLTEmod[ baPal[ _imageNum ]].length );
			        i += baPLTEmod[ baPal[ _imageNum ]].length;
		        }
		        if( baTRNS[ baPal[ _imageNum ] ] != null )
		        {
			        baImage[ i++ ] = (byte)(( (baTRNS[ baPal[ _imageNum ] ].length - 4)  >> 24 ) & 0xFF);
			        baImage[ i++ ] = (byte)(( (baTRNS[ baPal[ _imageNum ] ].length - 4)  >> 16 ) & 0xFF);
			        baImage[ i++ ] = (byte)(( (baTRNS[ baPal[ _imageNum ] ].length - 4)  >> 8 ) & 0xFF);
			        baImage[ i++ ] = (byte)( (baTRNS[ baPal[ _imageNum ] ].length - 4)  & 0xFF);
			        baImage[ i++ ] = 0x74;//TRNS
			        baImage[ i++ ] = 0x52;//TRNS
			        baImage[ i++ ] = 0x4E;//TRNS
			        baImage[ i++ ] = 0x53;//TRNS 
			        System.arraycopy( baTRNS[ baPal[ _imageNum ] ], 0, baImage, i, baTRNS[ baPal[ _imageNum ] ].length );
			        i += baTRNS[ baPal[ _imageNum ] ].length;
		        }
	        }

	        // Chunk lengths are written big-endian; the CRC at the end of the IDAT blob is copied
	        // along with it, so no CRC is computed here.
	        baImage[ i++ ] = (byte)(( (IDAT.length - 4)  >> 24 ) & 0xFF);
	        baImage[ i++ ] = (byte)(( (IDAT.length - 4)  >> 16 ) & 0xFF);
	        baImage[ i++ ] = (byte)(( (IDAT.length - 4)  >> 8 ) & 0xFF);
	        baImage[ i++ ] = (byte)( (IDAT.length - 4)  & 0xFF);
	        baImage[ i++ ] = 0x49;//IDAT
	        baImage[ i++ ] = 0x44;//IDAT
	        baImage[ i++ ] = 0x41;//IDAT
	        baImage[ i++ ] = 0x54;//IDAT 
	        System.arraycopy( IDAT, 0, baImage, i, IDAT.length );
	        i += IDAT.length;
	
	        System.arraycopy( baIEND, 0, baImage, i, baIEND.length );
	        i += baIEND.length;
			img = Image.createImage( baImage, 0, baImage.length );
		}
		return img;
	}
	
	/**
	 * Recolours every palette from the untouched baPLTE, so successive calls don't add up. h is in
	 * degrees, and s and l are percentages. Images already in images[] keep their colours until
	 * getImage is called again, and transparency data is not altered.
	 */
	void setNewHSLPalette( int h, int s, int l, boolean _isColor )
	{
		baPLTEmod = new byte[ baPLTE.length ][];
		
		for( int j=0;j<baPLTE.length;j++ )baPLTEmod[ j ] = paletteHSL( baPLTE[ j ], h, s, l, _isColor );
	}
	
////////////////////// HSL to RGB tools ///////////////////////////////////////////

	private static int fpRange0to1( int a_fpVal )
	{
		// Wraps a 16.16 value into 0..1 by adding or subtracting whole units, so -0.25 becomes
		// 0.75; exactly 1 is kept.
		while( a_fpVal < 0 )
			a_fpVal += fp1;
		while( a_fpVal > fp1 )
			a_fpVal -= fp1;
		return a_fpVal;
	}
	/**
	 * 16.16 constants: intToFP(1) is 65536, and div(65536, 196608) gives 21845, about one third.
	 * These initializers call only methods, so their order relative to fp1 doesn't matter.
	 */
	private static final int fp1p2 = div( intToFP( 1 ), intToFP( 2 ) );
	private static final int fp1p3 = div( intToFP( 1 ), intToFP( 3 ) );
	private static final int fp1p6 = div( intToFP( 1 ), intToFP( 6 ) );
	private static final int fp2p3 = div( intToFP( 2 ), intToFP( 3 ) );
	private static final int fp1 = intToFP( 1 );
	private static final int fp2 = intToFP( 2 );
	private static final int fp6 = intToFP( 6 );
	private static final int fp60 = intToFP( 60 );
	private static final int fp120 = intToFP( 120 );
	private static final int fp240 = intToFP( 240 );
	private static final int fp360 = intToFP( 360 );
	
	/**
	 * Piecewise HSL-to-RGB step on a hue position t in 0..1: it rises from p to q over 0..1/6,
	 * holds q up to 1/2, falls back to p by 2/3 and stays p after that. colorHSL passes temp1 as q
	 * and temp2 as p.
	 */
	private static int getColorComponent( int a_fpTempCol, int q, int p )
	{
			int iRet;
			if( a_fpTempCol < fp1p6 )
					iRet = (p + mul( mul( q-p, fp6 ), a_fpTempCol ));
			else if( a_fpTempCol >= fp1p6 && a_fpTempCol < fp1p2 )
					iRet = q;
			else if( a_fpTempCol >= fp1p2 && a_fpTempCol < fp2p3 )
					iRet = (p + mul( mul( q-p, fp6 ), fp2p3 - a_fpTempCol ));
			else
					iRet = p;
			return iRet;
	}
	
	/**
	 * Converts each 0xRRGGBB channel to a 16.16 fraction of 255 and adjusts it through the
	 * byte-array overload. The signed result bytes are brought back to 0..255 by adding 256 to
	 * negatives before repacking, and bits above 24 are dropped.
	 */
	static int colorHSL( int _iColor, int h, int s, int l, boolean _isColor )
	{
		int iRet = 0;
		int r = div( intToFP( _iColor >> 16 & 0xFF ), intToFP( 255 ) );
		int g = div( intToFP( _iColor >> 8 & 0xFF ), intToFP( 255 ) );
		int b = div( intToFP( _iColor & 0xFF ), intToFP( 255 ) );
		
		byte[] col = colorHSL( r, g, b, h, s, l, _isColor );
		if( col[ 0 ] < 0)
			r = col[ 0 ]+256;
		else
			r = col[ 0 ];
		iRet = iRet | r<<16;
		if( col[ 1 ] < 0)
			g = col[ 1 ]+256;
		else
			g = col[ 1 ];
		iRet = iRet | g<<8;
		if( col[ 2 ] < 0)
			b = col[ 2 ]+256;
		else
			b = col[ 2 ];
		iRet = iRet | b;
		return iRet;
	}
	
	/**
	 * With _isColor false, h shifts the hue, and s and l move saturation and lightness toward 0
	 * when negative or toward 1 when positive by that percentage. With _isColor true, h replaces
	 * the hue and saturation becomes s/200, so s=100 gives 0.5.
	 */
	static byte[] colorHSL( int r, int g, int b, int h, int s, int l, boolean _isColor )
	{
		byte[] b_ret = new byte[ 3 ];
		
		int fp_fp360 = fp360;
		
		int max = r,
			min = r;
		int br, bg, bb;
		
		// Ties set max or min more than once, but always to equal values.
		if( r >= g && r >= b ) max = r;
		if( g >= r && g >= b ) max = g;
		if( b >= r && b >= g ) max = b;
		if( r <= g && r <= b ) min = r;
		if( g <= r && g <= b ) min = g;
		if( b <= r && b <= g ) min = b;
//get the hue
		int hue = 0;
		// Hue uses the max-channel formula in degrees; the +360 branch keeps a red-max hue
		// non-negative when g < b.
		if( max == min )
			hue = 0;
		else if( max == r && g >= b )
			hue = mul( fp60, div( g-b, max-min ) );
		else if( max == r && g < b )
			hue = mul( fp60, div( g-b, max-min ) ) + fp_fp360;
		else if( max == g )
			hue = mul( fp60, div( b-r, max-min ) ) + fp120;
		else if( max == b )
			hue = mul( fp60, div( r-g, max-min ) ) + fp240;
//get the lightness and saturation
		int lightness = ((max+min) >> 1);
		int saturation = 0;
		// A grey colour or lightness 0 gives saturation 0, which also avoids dividing by zero.
		if( lightness == 0 || max == min )
			saturation = 0;
		else if( lightness <= fp1p2 )
			saturation = div( max-min, lightness<<1 );
		else if( lightness > fp1p2 )
			saturation = div( max-min, fp2-(lightness<<1) );
		
		if( !_isColor )
			hue += intToFP( h );
		else
			hue = intToFP( h );
		
		// Wraps the adjusted hue into 0..360, so 350 shifted by +30 becomes 20.
		while( hue < 0 )
			hue += fp_fp360;
		while( hue > fp_fp360 )
			hue -= fp_fp360;
			
		// l=-50 halves lightness; l=50 moves it halfway to 1, so 0.4 becomes 0.7.
		if( l < 0 )
			lightness += lightness * l / 100;
		else
			lightness += (fp1-lightness) * l / 100;

		if( !_isColor )
		{
			if( s < 0 )
				saturation += saturation * s / 100;
			else
				saturation += (fp1-saturation) * s / 100;
		}
		else
		{
			// The sum in parentheses equals fp1, so the original saturation is discarded here.
			saturation = (saturation + (fp1-saturation)) * s / 200;
		}
		int temp1, temp2;
//convertion
		if( lightness < fp1p2 )
			temp1 = mul( lightness, fp1+saturation );
		else
			temp1 = (lightness+saturation-mul( lightness, saturation ) );
		// temp1 and temp2 are the upper and lower channel levels; red, green and blue sample them
		// at the hue shifted by +1/3, 0 and -1/3.
		temp2 = mul( fp2, lightness ) - temp1;
		int normalizedHue = div( hue,fp_fp360 );
		int tempCol = fpRange0to1( normalizedHue+fp1p3 );
		br = getColorComponent( tempCol, temp1, temp2 );
		tempCol = fpRange0to1( normalizedHue );
		bg = getColorComponent( tempCol, temp1, temp2 );
		tempCol = fpRange0to1( normalizedHue-fp1p3 );
		bb = getColorComponent( tempCol, temp1, temp2 );

		// br*255 is a 16.16 value times 255, so dropping the fraction gives 0..255, and full
		// intensity 65536 gives 255. The byte cast turns values above 127 negative, which callers
		// undo.
		b_ret[ 0 ] = (byte) toInt( br*255 );
		b_ret[ 1 ] = (byte) toInt( bg*255 );
		b_ret[ 2 ] = (byte) toInt( bb*255 );

		return b_ret;
	}
	
	/**
	 * Returns a recoloured copy of a palette blob. Every 3-byte RGB entry before the trailing
	 * 4-byte CRC goes through colorHSL, then a fresh CRC over the PLTE type plus the new data is
	 * written big-endian into the last 4 bytes. The length-4 loop bound keeps the entries off the
	 * CRC bytes.
	 */
	private static byte[] paletteHSL( final byte[] _in, int h, int s, int l, boolean _isColor )
	{
		int i,r,g,b;
		byte[] bRet = new byte[ _in.length ];
		
		for( i = 0; i < _in.length - 4; i+=3 )
		{
			r = div( intToFP( _in[ i ] & 0xFF ), intToFP( 255 ) );
			g = div( intToFP( _in[ i+1 ] & 0xFF ), intToFP( 255 ) );
			b = div( intToFP( _in[ i+2 ] & 0xFF ), intToFP( 255 ) );
			byte[] _color = colorHSL( r, g, b, h, s, l, _isColor );

			bRet[ i ] = _color[ 0 ];
			bRet[ i+1 ] = _color[ 1 ];
			bRet[ i+2 ] = _color[ 2 ];
		}
		int crcVal = calculateCRC32PLTE( bRet, 0, bRet.length - 4 );
        bRet[ _in.length - 4 ] = (byte)( crcVal >>> 24 );
        bRet[ _in.length - 3 ] = (byte)( crcVal >>> 16 );
        bRet[ _in.length - 2 ] = (byte)( crcVal >>> 8 );
        bRet[ _in.length - 1 ] = (byte)crcVal;
		return bRet;
	}
	static int mul( int x, int y )
	{
		// 16.16 multiply through a 64-bit product: mul(32768, 32768), that is 0.5 times 0.5, gives
		// 16384, or 0.25.
		return ( int )( ( ( long )x * y ) >> 16 );
	}

	static int div( int x, int y )
	{
  		// Shifting the dividend left by 32 and the quotient right by 16 keeps the fraction bits; a
  		// y of 0 throws ArithmeticException.
  		long dividend = ( long )x << 32;
		return ( int )( ( dividend/y ) >> 16 );
	}
	
	static int toInt( int x )
	{
		// The arithmetic shift drops the fraction by rounding toward negative infinity.
		return x >> 16;
	}
	
	static int intToFP( int x )
	{
		return x << 16;
	}
	
	static int readPackShort( DataInputStream dis ) throws IOException
	{
		// Reads a little-endian base-128 number: each byte gives 7 low bits, and its top bit says
		// another byte follows. For example 0x85 0x02 gives 5 | 2<<7 = 261, and a single byte
		// without the top bit returns 0..127.
		int iRet = (int)dis.readByte();
		if( ( iRet & 0x80 ) != 0 )
		{
			iRet = iRet & 0x7F;
			iRet |= readPackShort( dis )<<7;
		}
		return iRet;
	}
	
	private static final void makeCrcTable()
	{
		// Builds the CRC-32 lookup table with the reflected polynomial 0xEDB88320, as PNG uses;
		// each CRC method calls this lazily on first use.
		crcTable = new int [ 256 ];
		final int polinom = 0xEDB88320;
		for( int n=0;n < 256; n++ )
		{
			int c = n;
			for( int k = 0; k < 8; k++ )
			{
				if( ( c & 1 ) != 0 )
				{
					c = polinom^( c >>> 1 );
				}
				else
				{
					c = c >>> 1;
				}
			}
			crcTable[ n ] = c;
		}
	}
	
	private static final byte[] baPLTEChar = {0x50,0x4C,0x54,0x45};//PLTE
	private static int[] crcTable;
	
	private static final int calculateCRC32PLTE( byte[] _array, int _startpos, int _len )
	{
		if( crcTable == null )
		{
			makeCrcTable();
		}
		int c = 0xFFFFFFFF;
		final int i_end = _startpos + _len;
		int iPLTE = 0;
		for( int n = _startpos - 4; n < i_end; n++, iPLTE++ )
		{
			if( n < _startpos ) 
				c = crcTable[ (c ^ baPLTEChar[ iPLTE ] ) & 0xff] ^ (c >>> 8); 
			else
				c = crcTable[ (c ^ _array[ n ])&0xff]^(c>>>8);
		}
		return c^0xFFFFFFFF;
	}
	
	private static final int calculateCRC32( byte[] _array, int _startpos, int _len )
	{
		if( crcTable == null )
		{
			makeCrcTable();
		}
		int c = 0xFFFFFFFF;
		final int i_end = _startpos + _len;
		for( int n = _startpos; n < i_end; n++)
		{
			c = crcTable[ (c ^ _array[ n ])&0xff]^(c>>>8);
		}
		return c^0xFFFFFFFF;
	}
	
}
