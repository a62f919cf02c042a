package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class StringManager {

	public static Hashtable items = new Hashtable();
	public static final char DELIMITER = ':';

	/**
	 * Switches read from keys of the same name in the table at each init (value 1 or true).
	 * isCheat has no such key: it is a developer switch and stays off.
	 */
	public static boolean isRecordy, isRecordyScoring, isHELP, isMoreGame, isToFriend;
	public static boolean supportEnabled, maloSound;
	public static boolean isCheat = false;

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
						s = "";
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
	 * (Re)loads the table from an asset; a missing asset leaves it empty.
	 */
	public static void init(String fileName, boolean isJavaUTF) {
		load(GetResource.getResourceAsStream(fileName), isJavaUTF);
	}

	/**
	 * Each line is "name: value"; the value starts two chars after the first colon, so one
	 * separator char is assumed. Lines without a colon are ignored.
	 */
	static void load(InputStream in, boolean isJavaUTF) {
		int index;
		String Str, name, value;

		items = new Hashtable();
		if (in != null) {
			DataInputStream Reader = new DataInputStream(in);
			try {
				for (;;) {
					Str = StringManager.readLine(Reader, isJavaUTF);
					if (Str == null) {
						break;
					}

					index = Str.indexOf(DELIMITER);

					if (index > -1) {
						name = Str.substring(0, index);
						value = Str.substring(Math.min(index + 2, Str.length()), Str.length());
						items.put(name, value);
					}
				}
			} catch (IOException eofException) {
			}
			try {
				Reader.close();
			} catch (IOException e) {
			}
			Reader = null;
			System.gc();
		}
		isRecordy = getProperty("isRecordy", false);
		isRecordyScoring = getProperty("isRecordyScoring", false);
		isHELP = getProperty("isHELP", false);
		isMoreGame = getProperty("isMoreGame", false);
		isToFriend = getProperty("isToFriend", false);
		supportEnabled = getProperty("supportEnabled", false);
		maloSound = getProperty("maloSound", false);
	}

	public static final String getProperty(String key) {

		String Str = (String) items.get(key);

		// A missing key returns the key itself.
		return (Str == null ? key : (String) items.get(key));
	}

	/**
	 * Returns defValue if the key is missing.
	 */
	public static final String getProperty(String key, String defValue) {
		String Str = (String) items.get(key);

		return (Str == null ? defValue : Str);
	}

	/**
	 * Returns defValue if the key is missing or not an int.
	 */
	public static final int getProperty(String key, int defValue) {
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
	 * Returns defValue if the key is missing; otherwise true for 1 or true.
	 */
	public static final boolean getProperty(String key, boolean defValue) {
		String Str = (String) items.get(key);

		if (Str == null) {
			return defValue;
		}
		return (Str.equals("1") || Str.equalsIgnoreCase("true"));
	}

	public static final byte[] hexToBytes(String hex, int xorParam, boolean withLength) {
		return Utils.hexToBytes(hex, xorParam, withLength);
	}

	/**
	 * Farsi text is drawn from the right, first char rightmost. Runs of other chars (a Latin
	 * name, digits) are reversed so that they still read left to right; Arabic-script chars keep
	 * their order.
	 */
	public static final String farsi(String s) {
		StringBuffer buf = new StringBuffer(s.length());
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || isRightToLeft(s.charAt(i))) {
				for (int j = i - 1; j >= start; j--) {
					buf.append(s.charAt(j));
				}
				if (i < s.length()) {
					buf.append(s.charAt(i));
				}
				start = i + 1;
			}
		}
		return buf.toString();
	}

	private static boolean isRightToLeft(char c) {
		return (c >= 0x0600 && c <= 0x06FF) || (c >= 0xFB50 && c <= 0xFEFF);
	}

	/**
	 * The table does not depend on the screen size: nothing to do.
	 */
	public static final void sizeChanged(int w, int h) {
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
