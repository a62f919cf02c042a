package com.jalrorel.game.farmfrenzy.UI;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public class StringManager {

	public Hashtable items = new Hashtable();
	public static final char DELIMITER = ':';

	public StringManager(String fileName, boolean isJavaUTF) throws IOException {
		init(fileName, isJavaUTF);
	}

	/**
	 * Reads one line: a Java UTF string, or raw bytes up to CR with the next byte skipped. Returns
	 * null at end of data when no bytes were read.
	 */
	public static final String readLine(DataInputStream in, boolean isJavaUTF)
			throws IOException
	{
		String s = null;
		if (isJavaUTF) {
			s = in.readUTF();
		} else {
			byte ch;
			StringBuffer buf = new StringBuffer();
			try {
				for (;;) {
					ch = in.readByte();
					// CR ends the line; the following byte (LF) is skipped
					if (ch == 13) {
						in.readByte();						
						break;
					}
					buf.append((char)ch);
				}
			} catch (Exception e) {}
			if (buf.length() > 0) {
				s = buf.toString();
			}
		}
		return s;
	}


	/**
	 * Each line is "name: value"; the value starts two chars after the first colon, so one
	 * separator char is assumed. Lines without a colon are ignored.
	 */
	protected void init(String fileName, boolean isJavaUTF) throws IOException {
		int index;
		String Str, name, value;
		
		DataInputStream Reader = new DataInputStream(RM.getStream(fileName));
		if (Reader != null) {
			try {
				for (;;) {
					Str = StringManager.readLine(Reader, isJavaUTF);
					if (Str == null) {
						break;
					}

					index = Str.indexOf(DELIMITER);

					if (index > -1) {
						name = Str.substring(0, index);
						value = Str.substring(index + 2, Str.length());
						items.put(name, value);
					}
				}
			} catch (EOFException eofException) {
			}
			Reader.close();
			Reader = null;
			System.gc();
		}
	}

	public final String getProperty(String key) {

		String Str = (String) items.get(key);

		// A missing key returns the key itself.
		return (Str == null ? key : (String) items.get(key));
	}

	/**
	 * Returns defValue if the key is missing or not an int.
	 */
	public final int getProperty(String key, int defValue) {
		int n = defValue;

		String Str = (String) items.get(key);

		if (Str != null) {

			try {
				n = Integer.parseInt((String) items.get(key));
			} catch (Exception e) {
			}
		}

		return n;
	}

	/**
	 * Splits on every delimiter, keeping empty parts; "a::b" with ':' gives "a", "", "b".
	 */
	public static final String[] SplitValue(String Value, char Delimeter) {

		int ValuesLen = 1;

		for (int i = 0; i < Value.length(); i++)
			if (Value.charAt(i) == Delimeter)
				ValuesLen += 1;

		final String[] Values = new String[ValuesLen];

		while (--ValuesLen > 0) {
			Values[ValuesLen] = Value
					.substring(Value.lastIndexOf(Delimeter) + 1);
			Value = Value.substring(0, Value.lastIndexOf(Delimeter));
		}

		Values[0] = Value;

		return Values;
	}
}
