/*
 * IOException subtype that carries no message and no cause.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
	public ConnectionNotFoundException() {
		super();
	}
}
