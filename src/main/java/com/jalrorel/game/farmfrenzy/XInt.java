/*
 * Keeps an int in encoded form: set reverses the bit order and XORs with a fixed mask, and get
 * undoes both steps, so the field never holds the plain value. The arithmetic helpers decode,
 * compute with ordinary int overflow and re-encode. equals, hashCode, the stream methods and the
 * array helpers work directly on the encoded field, which works because the encoding is
 * one-to-one.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class XInt
{
	private int data;
	private final int XOR = 0xf75af96e;
	private boolean raw = false; // SUPER DEBUG PURPOSE


	public XInt(int init) {
		set(init);
	}


	public int get()
	{
		int rev = data ^ XOR;
		int ret_val = 0;
		for (int i = 0; i < 32; i++)
			ret_val |= (rev >>> (31 - (i % 32)) & 1) << i;
		return ret_val;
	}

	public int set(int val)
	{
		int rev = 0;
		for (int i = 0; i < 32; i++)
			rev |= (val >>> (31 - (i % 32)) & 1) << i;
		data = rev ^ XOR;
		return val;
	}

	public void set(XInt val) {
		data = val.data;
	}

	public int add(int val) {
		return set(get() + val);
	}

	public int sub(int val) {
		return set(get() - val);
	}

	public int mul(int val) {
		return set(get() * val);
	}

	/**
	 * A zero divisor throws ArithmeticException before set runs, so the stored value stays
	 * unchanged.
	 */
	public int div(int val) {
		return set(get() / val);
	}

	public int rem(int val) {
		return set(get() % val);
	}
	
	/**
	 * The stream carries the encoded word, so this reads back exactly what writeTo wrote.
	 */
	public final void readFrom(DataInputStream dis) throws IOException {
		data = dis.readInt();
	}

	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(data);
	}

	@Override
	public String toString() {
		return "" + ((raw) ? data : get());
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean ret_val = false;
		try {
			ret_val = ((XInt) obj).data == data;
		} catch (Throwable thw) {}

		return ret_val;
	}

	@Override
	public int hashCode() {
		return data;
	}


	public static final XInt[] createArray(int size, int init)
	{
		XInt[] ret_val = new XInt[size];
		fillArray(ret_val, init);
		return ret_val;
	}

	public static final XInt[] createArray(int[] src)
	{
		XInt[] ret_val = new XInt[src.length];
		fillArray(ret_val, src);
		return ret_val;
	}

	public static final void fillArray(XInt[] arr, int init)
	{
		for (int i = 0; i < arr.length; i++)
			arr[i] = new XInt(init);
	}

	public static final void fillArray(XInt[] arr, int[] src)
	{
		for (int i = 0; i < arr.length; i++)
			arr[i] = new XInt(src[i]);
	}

	public static final void copyArray(XInt[] src, XInt[] dst)
	{
		// dst must have at least src.length elements, all of them non-null.
		for (int i = 0; i < src.length; i++)
			dst[i].data = src[i].data;
	}

	public static final boolean arraysEquals(XInt[] first, XInt[] second)
	{
		boolean ret_val = first == second;
		if (!ret_val && first != null && second != null && first.length == second.length)
		{
			ret_val = true;
			for (int i = 0; i < first.length; i++)
				if (first[i].data != second[i].data)
				{
					ret_val = false;
					break;
				}
		}
		return ret_val;
	}
}
