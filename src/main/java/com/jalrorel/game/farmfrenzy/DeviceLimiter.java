/*
 * Contract that maps a device's IMEI string to a license response.
 */
package com.jalrorel.game.farmfrenzy;

public interface DeviceLimiter {	
    public Policy.LicenseResponse isDeviceAllowed(String imei);
}
