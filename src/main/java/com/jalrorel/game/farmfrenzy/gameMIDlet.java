/*
 * Connects the platform's MIDlet lifecycle to the game. The first startApp creates resources, the
 * game and statistics, and shows the game; every startApp then starts the game. pauseApp pauses
 * it, and destroyApp saves and releases everything once, guarded by game.konec.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Intent;

public class gameMIDlet extends MIDlet
{

	public static game Game;
	public static gameMIDlet instance;
	public static String strVersion;

	private static boolean firstShow = true;
	public static boolean isActive = false;

	public gameMIDlet()
	{
		instance = this;

	}

	public void startApp() {

		if (firstShow) {
			strVersion = getAppProperty("MIDlet-Version");
			if (strVersion == null) {
				strVersion = "1.0";
			}

			firstShow = false;

			GetResource.init();
			Game = new game(instance);
			Statistic.init();
			Display.getDisplay(this).setCurrent(Game);
		}
		Game.start();
	}

	public void pauseApp()
	{
		if (!game.konec)
		{
		    // Pausing is skipped while game.nepause is set, or before the game exists.
		    if (!game.nepause && Game != null)
			{
	    		Game.setPause();
	    		notifyPaused();
			}
		}
	}

	public void destroyApp(boolean unconditional)
	{
		// game.konec makes this shutdown block run only once, even if destroyApp is called again.
		if (!game.konec) {
			game.konec = true;
			Statistic.deinit();
			SocialNetworks.deinit(true);

			Game.savedGame();
			if (game.soundManager != null)
			{
				game.soundManager.stop();
				game.soundManager.destroy();
			}
			game.soundManager = null;
			GetResource.bannerDeinit();

			System.gc();
		}

		if (game.androidMarket!=null)
		{
			Market.getInstance().deinit();
		}
		// A demo build leaves through AppCtrl.demoExit instead of notifyDestroyed.
		if(AppCtrl.isDemoVersion())
		{
			AppCtrl.demoExit();
		}
		else
		{
			notifyDestroyed();
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		
	}


}
