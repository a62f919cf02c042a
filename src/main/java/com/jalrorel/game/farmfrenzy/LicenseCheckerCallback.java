package com.jalrorel.game.farmfrenzy;

/**
 * Receives the outcome of a licensing check: allowed, refused, or an error code.
 */
public interface LicenseCheckerCallback {
    /**
     * This is called when a licensing policy approves allowing access.
     */
    public void allow();

    /**
     * This is called when a licensing policy rejects allowing access.
     */
    public void dontAllow();

    /**
     * This is called when an error has occurred in checking licensing.
     * @param errorCode error code indicating what went wrong
     */
    public void applicationError(ApplicationErrorCode errorCode);

    /**
     * Reasons a check could not produce an allow or refuse answer.
     */
    enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME,

        NON_MATCHING_UID,

        NOT_MARKET_MANAGED,

        CHECK_IN_PROGRESS,

        INVALID_PUBLIC_KEY,

        MISSING_PERMISSION,

        CANT_CONTACTING_SERVER
    }

}
