package com.jalrorel.game.farmfrenzy;

/**
 * Stand-in for Purchase of the Google Play in-app billing v3 helper; the billing stand-ins never
 * create one.
 */
public class Purchase {
	String mSku;
	String mToken;
	long mPurchaseTime;
	String mDeveloperPayload;

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
