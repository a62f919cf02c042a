/*
 * A MIDlet subclass whose lifecycle and new-intent callbacks all do nothing.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Intent;

public class _EMPTY_MIDLET_ extends MIDlet
{
	@Override
	protected void startApp() {}

	@Override
	protected void onNewIntent(Intent intent) {}
	
	@Override
	protected void destroyApp(boolean unconditional) {}

	@Override
	protected void pauseApp() {}
}
