/*
 * A Connection that opens its input either as a raw InputStream or wrapped in a DataInputStream.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {
	DataInputStream openDataInputStream() throws IOException;

	InputStream openInputStream() throws IOException;
}
