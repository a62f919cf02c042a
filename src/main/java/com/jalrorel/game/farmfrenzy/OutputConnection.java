/*
 * A Connection that opens its output either as a raw OutputStream or wrapped in a
 * DataOutputStream.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
	DataOutputStream openDataOutputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;
}
