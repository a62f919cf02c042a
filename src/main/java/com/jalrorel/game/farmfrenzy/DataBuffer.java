package com.jalrorel.game.farmfrenzy;

/**
 * <p>Wrapper around native data array.
 * It's useful for manipulate with array of data.
 * It implements methods for reading and writing with
 * automatically buffer cursor moving.
 *
 */


public class DataBuffer
{
	/** Value of current pointer into data */
	public int ptr;
	/** Size of "main" data */
	public int size;

	/**
	 * Reads and writes work directly on this array; in the byte[] constructor it is the caller's
	 * array, not a copy.
	 */
	private byte[] data;
	private int maxSize;

	/** Allocate buffer of the required size */
	public DataBuffer (int size)
	{
		// A new buffer starts with size 0 and grows as bytes are written up to maxSize.
		this.size = 0;
		data = new byte [size];
		maxSize = size;
	}
	/** New instance will be wrapping native data array without any
	* copy operations.
	* @param data Native data that will be wrapped
	*/
	public DataBuffer (byte[] data)
	{
		this.data = data;
		size = data.length;
		maxSize = size;
	}

   /** Return copy of byte buffer, trimmed to its actual size,
    *  or null when the buffer is empty.
    */
   public byte[] getData() 
   {
      byte[] tmp;

      // An empty buffer gives null, not a zero-length array.
      if(size == 0) tmp = null;
      else {
          tmp = new byte[size];
          System.arraycopy(data, 0, tmp, 0, size);
      }
      return tmp;
   }
	
	/** Set new position of cursor */
	public void setPos (int pos)
	{
		// Positions at or past maxSize are ignored and the cursor stays where it was.
		if (pos < maxSize)
			ptr = pos;
	}
	/** Return size of data */
	public int getSize ()
	{
		return size;
	}

/* Read section */
	/** Read next byte from data and move ptr to next position
	*/
	public int read ()
	{
		// The byte is masked to 0..255. Reads do not check bounds, so reading past the array
		// throws ArrayIndexOutOfBoundsException.
		return data [ptr ++] & 0xFF;
	}
	/** Read next byte from data and move ptr to next position
	*/
	public byte readByte ()
	{
    return (byte) read ();
	}

	/** Read boolean (1 byte) from data and move ptr to next position
	*/
	public boolean readBoolean ()
	{
    int b = read ();
		return b != 0;
	}

	/** Read short (2 bytes) from data and move ptr to next position
	*/
	public short readShort ()
	{
    int n = read ();
    // Values are little endian: bytes 0x34 then 0x12 read back as 0x1234.
    return (short) ((n | (read () << 8)));
	}

	/** Read integer (4 bytes) from data and move ptr to next position
	*/
	public int readInt ()
	{
    int n = read ();
		n |= (read () << 8);
		n |= (read () << 16);
		return n | (read () << 24);
	}

	/** Read long (8 bytes) from data and move ptr to next position
	*/
	public long readLong ()
	{
    long n = read ();
		// Each byte is cast to long before shifting; an int shift by 32 or more would wrap around
		// and lose the high bytes.
		n |= ((long) read () << 8);
		n |= ((long) read () << 16);
		n |= ((long) read () << 24);
		n |= ((long) read () << 32);
		n |= ((long) read () << 40);
		n |= ((long) read () << 48);
		return n | ((long) read () << 56);
	}

	/** Read byte array from data, first readed short value is
	* size of array, other data are array items.
	* Returns null for empty array or on read error.
	*/
	public byte[] readArray ()
	{
      try{
        // The length is read as unsigned, so a stored 0xFFFF means 65535 and not -1.
        int n = readShort() & 0xffff;
        byte[] res;

        // A zero length reads as null, so a null array and an empty array written with
        // write(byte[]) both read back as null.
        if(n == 0) res = null;
        else {
          res = new byte[n];
          for (int i=0; i<n; i++) {
              res[i] = readByte();
          }
        }
        return res;
      }
      catch(Exception e){
        return null;
      }
	}

	public short[] readShortArray ()
	{
      int n = readShort() & 0xffff;
      short[] res;

      if(n == 0) res = null;
      else {
         res = new short[n];
          for (int i=0; i<n; i++) {
         res[i] = readShort();
          }
      }
      return res;
	}

	public int[] readIntArray ()
	{
      int n = readShort() & 0xffff;
      int[] res;

      if(n == 0) res = null;
      else {
        res = new int[n];
        for (int i=0; i<n; i++) {
             res[i] = readInt();
        }
      }
      return res;
	}

	/** Read string from data, size of string must be written
	* on two first bytes (as 'short')
	*/
	public String	readString ()
	{
		// An empty or null stored string makes readArray return null, which reads back as an
		// empty string.
		byte[] bytes = readArray ();
		return bytes == null ? "" : new String (bytes);
	}

/* Write section */
	/** Write 1 byte of data and move ptr to next position
	*/
	public void write (byte n)
	{
		// Bytes past maxSize are dropped without an error, so a long write can be cut short.
		if (ptr < maxSize)
		{
			data [ptr ++] = n;
			// size tracks the highest position written, so writing again after setPos to an
			// earlier position does not shrink it.
			if (ptr > size)
				size = ptr;
		}
	}

	/** Write 1 byte of data (boolean) and move ptr to next position
	*/
	public void write (boolean n)
	{
		if (n)
			write ((byte) 1);
		else
			write ((byte) 0);
	}

	/** Write 2 bytes of data and move ptr to next position
	*/
	public void write (short n)
	{
		write ((byte) (n & 0xff));
		write ((byte) ((n >> 8) & 0xff));
	}

	/** Write 4 bytes of data and move ptr to next position
	*/
	public void write (int n)
	{
		write ((byte) (n & 0xff));
		write ((byte) ((n >> 8) & 0xff));
		write ((byte) ((n >> 16) & 0xff));
		write ((byte) ((n >> 24) & 0xff));
	}

	/** Write 8 bytes of data and move ptr to next position
	*/
	public void write (long n)
	{
		write ((byte) ((n) & 0xff));
		write ((byte) ((n >> 8) & 0xff));
		write ((byte) ((n >> 16) & 0xff));
		write ((byte) ((n >> 24) & 0xff));
		write ((byte) ((n >> 32) & 0xff));
		write ((byte) ((n >> 40) & 0xff));
		write ((byte) ((n >> 48) & 0xff));
		write ((byte) ((n >> 56) & 0xff));
	}

	/** Write byte array to data.
	* First two bytes write size of array, and next bytes write 
	* all data from array
	*/
	public void write (byte[] array)
	{
		if (array == null)
		{
			write ((short) 0);
		}
		else
		{
			// The length is stored as a 16-bit value, so arrays longer than 65535 lose their high
			// length bits and will not read back correctly.
			write ((short) array.length);

			for (int i = 0; i < array.length; i ++)
				write (array [i]);
		}
	}

	/** Write short array to data.
	* First two bytes write size of array, and next bytes write 
	* all data from array
	*/
	public void write (short[] array)
	{
		if (array == null)
		{
			write ((short) 0);
		}
		else
		{
			write ((short) array.length);

			for (int i = 0; i < array.length; i ++)
				write (array [i]);
		}
	}

	/** Write int array to data.
	* First two bytes write size of array, and next bytes write 
	* all data from array
	*/
	public void write (int[] array)
	{
		if (array == null)
		{
			write ((short) 0);
		}
		else
		{
			write ((short) array.length);

			for (int i = 0; i < array.length; i ++)
				write (array [i]);
		}
	}


	/** Write string bytes to data.
	* First two bytes write size of it and data write after size field
	*/
	public void write (String s)
	{
		// The string is encoded with the platform default charset, and readString decodes with the
		// same default.
		write (s.getBytes ());
	}
}
