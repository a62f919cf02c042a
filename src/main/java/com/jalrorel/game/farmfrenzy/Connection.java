/*
 * Root of the connection interfaces: anything that can be closed, possibly throwing IOException.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;

public interface Connection {
	void close() throws IOException;
}
