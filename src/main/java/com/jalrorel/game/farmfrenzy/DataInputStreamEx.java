package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataInputStreamEx extends DataInputStream
{
	/**
	 * While false, every size prefix is read as a 4-byte int.
	 */
	final static boolean SIZE_TYPE_BYTE = false;

	/**
	 * This marker decodes to null, so a stored null string can be told apart from an empty one.
	 */
	final static String STR_NULL = "_1dRe3seTv3_";

	public DataInputStreamEx (InputStream is)
	{
		super (is);
	}

	/**
	 * Reads whole stream to the end and return data in byte array.
	 * @return data from this stream
	 * @throws IOException
	 */
	public final byte[] readStreamToEnd () throws IOException
	{
		byte[] b = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		int readed;
		while ((readed = read (b)) != -1)
			baos.write (b, 0, readed);
		return baos.toByteArray ();
	}

	/**
	 * Reads whole line to the end and return data in string.
	 * @return data from this stream
	 * @throws IOException
	 */
	public final String readLineToEnd () throws IOException
	{
		StringBuffer buf = new StringBuffer ();
		try
		{
			int ch;
			for (;;)
			{
				// Each byte becomes one char, so multi-byte characters are not decoded.
				ch = readByte ();
				if (ch == 0x0D || ch == 0x0A)
					break;
				buf.append ((char)ch);
			}

			// After a CR one more byte is taken to skip an LF; if that byte is not LF, it is still
			// lost.
			if (ch == 0x0D)
			{
				readByte ();
			}
		}
		catch (EOFException e)
		{
		}

		// Both an empty line and end of stream give null.
		return buf.length () > 0 ? buf.toString () : null;
	}

	/**
	 * Reads array of boolean types.
	 * @return array of boolean types from stream
	 * @throws IOException
	 */
	public final boolean[] readBooleans () throws IOException
	{
		boolean[] ret_val = new boolean[ readSize () ];

		if (ret_val.length > 0)
		{
			// allocating data
			int data_size = (ret_val.length / 8);

			if (ret_val.length % 8 > 0)
				data_size ++;
			byte[] data = new byte[data_size];

			// filling data
			readFully (data);

			int byteIndex = 0;
			int bitIndex = 0;
			for (int boolIndex=0; boolIndex<ret_val.length; boolIndex++)
			{
				// Bit 0 (the lowest bit) of each byte holds the first value of its group of eight.
				ret_val[ boolIndex ] = ( (data[byteIndex] >> bitIndex) & 1) == 1;

				bitIndex ++;
				if (bitIndex > 7)
				{
					bitIndex = 0;
					byteIndex ++;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Reads array of boolean types into out array, which must be large enough.
	 * @param out array receiving the values
	 * @throws IOException
	 */
	public final void readBooleans (boolean[] out) throws IOException
	{
		boolean[] tmp = readBooleans ();
		// out must hold at least as many values as the stream gives, or an
		// ArrayIndexOutOfBoundsException is thrown after the data has already been read.
		for (int i = 0; i < tmp.length; i ++)
			out[i] = tmp[i];
	}

	/**
	 * Reads array of byte types.
	 * @return array of byte types from stream
	 * @throws IOException
	 */
	public final byte[] readBytes () throws IOException
	{
		byte[] ret_val = new byte[ readSize () ];
		for (int i=0; i<ret_val.length; i++)
		{
			ret_val[i] = readByte ();
		}
		return ret_val;
	}

	/**
	 * Reads array of byte types into out array, which must be large enough.
	 * @param out array receiving the values
	 * @throws IOException
	 */
	public final void readBytes (byte[] out) throws IOException
	{
		byte[] tmp = readBytes ();
		for (int i = 0; i < tmp.length; i ++)
			out[i] = tmp[i];
	}

	/**
	 * Reads array of int types.
	 * @return array of int types from stream
	 * @throws IOException
	 */
	public final int[] readInts () throws IOException
	{
		int[] ret_val = new int[ readSize () ];
		for (int i=0; i<ret_val.length; i++)
		{
			ret_val[i] = readInt ();
		}
		return ret_val;
	}

	/**
	 * Reads array of int types into out array, which must be large enough.
	 * @param out array receiving the values
	 * @throws IOException
	 */
	public final void readInts (int[] out) throws IOException
	{
		int[] tmp = readInts ();
		for (int i = 0; i < tmp.length; i ++)
			out[i] = tmp[i];
	}

	/**
	 * Reads array of long types.
	 * @return array of long types from stream
	 * @throws IOException
	 */
	public final long[] readLongs () throws IOException
	{
		long[] ret_val = new long[ readSize () ];
		for (int i=0; i<ret_val.length; i++)
		{
			ret_val[i] = readLong ();
		}
		return ret_val;
	}

	/**
	 * Reads array of long types into out array, which must be large enough.
	 * @param out array receiving the values
	 * @throws IOException
	 */
	public final void readLongs (long[] out) throws IOException
	{
		long[] tmp = readLongs ();
		for (int i = 0; i < tmp.length; i ++)
			out[i] = tmp[i];
	}

	/**
	 * Reads array of float types.
	 * @return array of float types from stream
	 * @throws IOException
	 */
	public final float[] readFloats () throws IOException
	{
		float[] ret_val = new float[ readSize () ];
		for (int i=0; i<ret_val.length; i++)
		{
			ret_val[i] = readFloat ();
		}
		return ret_val;
	}

	/**
	 * Reads array of float types into out array, which must be large enough.
	 * @param out array receiving the values
	 * @throws IOException
	 */
	public final void readFloats (float[] out) throws IOException
	{
	    	float[] tmp = readFloats ();
	    	for (int i = 0; i < tmp.length; i ++)
	    	    	out[i] = tmp[i];
	}

	/**
	 * Reads array of obfuscated integer types.
	 * @return array of XInt types from stream
	 * @throws IOException
	 */
	public final XInt[] readXInts () throws IOException
	{
		// The array is filled with fresh objects first, so each element can read its value in
		// place.
		XInt[] ret_val = XInt.createArray (readSize (), 0);
		for (int i=0; i<ret_val.length; i++)
		{
			ret_val[i].readFrom (this);
		}
		return ret_val;
	}

	/**
	 * Reads array of obfuscated integer types into out array, which must be large enough.
	 * @param out array receiving the values
	 * @throws IOException
	 */
	public final void readXInts (XInt[] out) throws IOException
	{
		XInt[] tmp = readXInts ();
		// The XInt objects from the stream go into out; the objects already there are not changed.
		for (int i = 0; i < tmp.length; i ++)
			out[i] = tmp[i];
	}

	/**
	 * Reads obfuscated integer type.
	 * @return XInt types from stream
	 * @throws IOException
	 */
	public final XInt readXInt () throws IOException
	{
		XInt ret_val = new XInt (0);
		ret_val.readFrom (this);
		return ret_val;
	}

	/**
	 * Reads obfuscated integer type into out.
	 * @param out XInt receiving the value
	 * @throws IOException
	 */
	public final void readXInt (XInt out) throws IOException
	{
		out.readFrom (this);
	}

	/**
	 * Reads obfuscated (encrypted) String.
	 * @return decrypted string
	 * @throws IOException
	 */
	public final String readXUTF () throws IOException
	{
		// reading hex encoded string (ASCII)
		String ret_val = readUTF ();
		// The stored text is hex; it is turned into bytes with HCLib.XOR_KEY and then decoded as
		// UTF.
		ret_val = Utils.utfBytes2String (Utils.hexToBytes (ret_val, HCLib.XOR_KEY, false), false);

		// The STR_NULL marker gives null.
		return STR_NULL.equals (ret_val) ? null : ret_val;
	}

	/**
	 * Reads array of obfuscated strings (return value of {@link #readXUTF() readXUTF}).
	 * @return array of strings
	 * @throws IOException
	 */
	public final String[] readXUTFs () throws IOException
	{
		String[] ret_val = new String[ readSize () ];
		for (int i=0; i<ret_val.length; i++)
		{
			ret_val[i] = readXUTF ();
		}
		return ret_val;
	}

	/**
	 * Reads array of obfuscated strings (return value of {@link #readXUTF() readXUTF}) into out array, which must be large enough.
	 * @param out array receiving the strings
	 * @throws IOException
	 */
	public final void readXUTFs (String[] out) throws IOException
	{
		String[] tmp = readXUTFs ();
		for (int i = 0; i < tmp.length; i ++)
			out[i] = tmp[i];
	}

	/**
	 * Copy whole stream to the output stream.
	 * @param dst output stream
	 * @return count of copyed bytes
	 * @throws IOException
	 */
	public final int copy (OutputStream dst) throws IOException
	{
		int read_total = 0;
		int read;
		byte[] buf = new byte[2048];
		// The copy runs to the end of the stream and does not close or flush dst.
		while ((read = read (buf)) != -1)
		{
			read_total += read;
			dst.write (buf, 0, read);
		}
		return read_total;
	}

	/**
	 * Reads next item size
	 * @return size from stream
	 * @throws IOException
	 */
	private final int readSize () throws IOException
	{
		// A negative size makes the array allocation throw NegativeArraySizeException.
		if (SIZE_TYPE_BYTE) return readByte ();
		else return readInt ();
	}
}
