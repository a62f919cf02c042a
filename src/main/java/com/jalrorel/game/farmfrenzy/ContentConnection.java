/*
 * A StreamConnection that also reports its content length as a long.
 */
package com.jalrorel.game.farmfrenzy;

public interface ContentConnection extends StreamConnection {
	long getLength();
}
