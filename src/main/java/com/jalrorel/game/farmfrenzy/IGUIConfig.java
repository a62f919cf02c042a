/*
 * Abstract GUI settings reached through get(), which returns the subclass instance stored in self,
 * or null until one is stored; fonts are named by String and colors given as ints.
 */
package com.jalrorel.game.farmfrenzy;

public abstract class IGUIConfig {
	
	protected static IGUIConfig self = null;
	
	public static IGUIConfig get()
	{
		return self;
	}
	
	public abstract String getMainFont();
	public abstract String getDroidSansFont();
	public abstract String getHeadlineRedFont();
	public abstract String getHeadlineRedBoldFont();
	public abstract String getLogoCounterFont();
	
	public abstract int newsTabDetailsArrowMargin();
	public int newsTabHeight()
	{
		return 60;
	}
	
	public int newsTabsUnreadBgColor()
	{
		return 0xFFDEDEDE;
	}
	
	public int newsTabReadBgColor()
	{
		return 0xFFFFFFFF;
	}

}
