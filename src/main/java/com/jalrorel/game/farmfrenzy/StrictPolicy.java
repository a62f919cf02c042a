package com.jalrorel.game.farmfrenzy;

/**
 * Policy that allows access only after the last response from the license
 * server was LICENSED.
 */
public class StrictPolicy implements Policy {
    private static final String TAG = "StrictPolicy";
    
    private Policy.LicenseResponse mLastResponse;
    private PreferenceObfuscator mPreferences;

    public StrictPolicy() {
        // Set default policy.
        mLastResponse = Policy.LicenseResponse.RETRY;
    }

    /**
     * Remembers the last response from the license server.
     */
    public void processServerResponse(Policy.LicenseResponse response, ResponseData rawData) {
        // Only the latest response counts; an earlier LICENSED is overwritten.
        mLastResponse = response;
    }

    public boolean allowAccess() {
        if (mLastResponse == Policy.LicenseResponse.LICENSED) {
        	return true;
        } else {
        	return false;
        }
    }
}
