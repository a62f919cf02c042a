/*
 * Opens a Connector connection by name and mode, passing on IOException.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;

public final class Http {
	public final static Connection openConnection( final String name, int mode ) throws IOException {
		return Connector.open( name, mode );
	}
}
