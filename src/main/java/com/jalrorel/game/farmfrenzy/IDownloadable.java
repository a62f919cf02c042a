/*
 * An item fetched from getUrl, whose bytes come back through onDownloadComplete.
 */
package com.jalrorel.game.farmfrenzy;

public interface IDownloadable {
	
	public void onDownloadComplete(byte [] data, String cacheName);
    public String getCacheName();
    public String getUrl();
}
