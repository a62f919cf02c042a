/*
 * Extends DataOutputStream with array and string writers. Each array is written as an int length
 * from writeSize, followed by its elements, so a null array and an empty one both read back as a
 * length of zero. Boolean arrays are packed into bits, and strings can be passed through Utils
 * with a key before writeUTF.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataOutputStreamEx extends DataOutputStream {
	public DataOutputStreamEx(OutputStream out) {
		super(out);
	}

	/**
	 * Writes the count, then ceil(n/8) bytes, with element i in bit i%8 of byte i/8, lowest bit
	 * first. For 10 flags, data_size is 1+1 = 2, element 8 lands in bit 0 of the second byte, and
	 * the top six bits of that byte stay zero.
	 */
	public final void writeBooleans(boolean[] dst) throws IOException {
		if (dst == null) {
			writeSize(0);
		} else {
			writeSize(dst.length);
			if (dst.length > 0) {
				int data_size = dst.length / 8 + ((dst.length % 8) > 0 ? 1 : 0);
				byte[] data = new byte[data_size];
				int x = 0, y = 0;
				byte accum = 1;
				for (int i=0; i<dst.length; i++) {
					if (dst[i]) {
						data[y] |= accum;
					}
					if ( ++x > 7 ) {
						x = 0;
						y++;
					}
					// accum is rebuilt from x after every element, so it always holds the bit for
					// the next element's slot in the current byte.
					accum = (byte) (1 << x);
				}
				write(data);
			}
		}
	}

	public final void writeBytes(byte[] dst) throws IOException {
		if (dst == null) {
			writeSize(0);
		} else {
			writeSize(dst.length);
			for (int i=0; i<dst.length; i++) {
				writeByte(dst[i]);
			}
		}
	}
//----------------------------------------------------------------------
	public final void writeInts(int[] dst) throws IOException {
		if (dst == null) {
			writeSize(0);
		} else {
			writeSize(dst.length);
			for (int i=0; i<dst.length; i++) {
				writeInt(dst[i]);
			}
		}
	}

	public final void writeLongs(long[] dst) throws IOException {
		if (dst == null) {
			writeSize(0);
		} else {
			writeSize(dst.length);
			for (int i=0; i<dst.length; i++) {
				writeLong(dst[i]);
			}
		}
	}

	public final void writeFloats(float[] dst) throws IOException {
		if (dst == null) {
			writeSize(0);
		} else {
			writeSize(dst.length);
			for (int i=0; i<dst.length; i++) {
				writeFloat(dst[i]);
			}
		}
	}
//----------------------------------------------------------------------
	public final void writeXInts(XInt[] i) throws IOException {
		if (i == null) {
			writeSize(0);
		} else {
			writeSize(i.length);
			for (int j=0; j<i.length; j++) {
				// Elements must be non-null, since writeTo is called on each one and writes its
				// own encoding to this stream.
				i[j].writeTo(this);
			}
		}
	}

	public final void writeXInt(XInt i) throws IOException {
		i.writeTo(this);
	}

	public final void writeXUTF(String value) throws IOException {
		// A null value is replaced by a fixed marker string, so a string is always written. The
		// text becomes UTF bytes, then a string from Utils.bytesToHex with HCLib.XOR_KEY, which
		// writeUTF writes with its own length prefix.
		if (value == null) {
			value = "_1dRe3seTv3_";
		}
		
		writeUTF(Utils.bytesToHex(Utils.string2UtfBytes(value, false), HCLib.XOR_KEY));
	}

	public final void writeXUTFs(String[] value) throws IOException {
		if (value == null) {
			writeSize(0);
		} else {
			writeSize(value.length);
			for (int i=0; i<value.length; i++) {
				writeXUTF(value[i]);
			}
		}
	}
//----------------------------------------------------------------------
	public final int copy(InputStream in) throws IOException {
		int read_total = 0;
		int read = 0;
		byte[] buf = new byte[2048];
		while ((read = in.read(buf)) != -1) {
			read_total += read;
			write(buf, 0, read);
		}
	
		return read_total;
	}
//----------------------------------------------------------------------
	private final void writeSize(int size) throws IOException {
		writeInt(size);
	}
}
