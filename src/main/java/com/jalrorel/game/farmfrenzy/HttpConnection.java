/*
 * A ContentConnection for HTTP: the request method and header properties can be set and the
 * response code read, and each call may throw IOException.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;

public interface HttpConnection extends ContentConnection {
	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	int getResponseCode() throws IOException;
}
