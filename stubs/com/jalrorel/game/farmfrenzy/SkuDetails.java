package com.jalrorel.game.farmfrenzy;

/**
 * Stand-in for SkuDetails (product price and texts) of the Google Play in-app billing v3 helper;
 * the billing stand-ins never create one.
 */
public class SkuDetails {
	String mPrice;
	long mPriceAmountMicros;
	String mPriceCurrencyCode;
	String mTitle;
	String mDescription;

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
