package com.jalrorel.game.farmfrenzy;

/**
 * Stand-in for IabException of the Google Play in-app billing v3 helper: carries the failed
 * result.
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		super(r.toString());
		mResult = r;
	}

	public IabResult getResult() {
		return mResult;
	}
}
