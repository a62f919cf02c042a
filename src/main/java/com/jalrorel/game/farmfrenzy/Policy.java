package com.jalrorel.game.farmfrenzy;

/**
 * Decides from license server answers whether the application may be used.
 */
public interface Policy {
    /** Specifies the behavior of the application when it won't accept the
     * user to use the application. */
    public enum LicenseResponse {
        /** User is licensed to use the application. */
        LICENSED,
        /** User is NOT licensed to use the application. */
        NOT_LICENSED,
        /** There was a transient error handling the license check. We need to
         * retry the check. A backoff period is required. */
        RETRY,
    }
    
    /**
     * Process a new response from the license server.
     * <p>
     * This entry will be a LICENSED or NOT_LICENSED in any of the following
     * cases:
     * <ul>
     * <li>The response is valid and the signature matches the responseData</li>
     * <li>The response is valid but the signature doesn't match and none of the
     * keys verfified the data. This could indicate that the data was really sent
     * by the licensing server but signed with a different key.</li>
     * <li>The response is invalid (either didn't contain the right fields or the
     * nonce doesn't match what we expected). In this case, there is either a bug
     * in the server or someone is attempting a replay attack or having their traffic
     * spoofed.</li>
     * </ul>
     * A RETRY will be returned in two cases:
     * <ul>
     * <li>The server returned an error because: NOT_MARKET, ERROR_CANT_CONNECT(background)
     * ERROR_CONTACTING_SERVER(background), ERROR_INVALID_PACKAGE_NAME(background)
     * ERROR_NON_MATCHING_UID(background) ERROR_INVALID_PUBLIC_KEY</li>
     * <li>The signature doesn't match the responseData and none of the public
     * keys were able to verify that the invalid signature was not sent by the
     * license server and not valid.</li>
     * </ul>
     * @param response
     * @param rawData raw response data from server (for debugging or future use). May be null
     */
    public void processServerResponse(LicenseResponse response,
            ResponseData rawData);

    /**
     * Check if the user should be allowed access to all the features provided by the
     * application.
     * @return
     */
    public boolean allowAccess();
}
