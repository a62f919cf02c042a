/*
 * Answers every device check with LICENSED, whatever user id is passed.
 */
package com.jalrorel.game.farmfrenzy;

public class NullDeviceLimiter implements DeviceLimiter {

	@Override
	public Policy.LicenseResponse isDeviceAllowed(String userId) {

		return Policy.LicenseResponse.LICENSED;
	}
}
