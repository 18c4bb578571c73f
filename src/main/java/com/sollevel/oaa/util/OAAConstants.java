package com.sollevel.oaa.util;

/**
 * List of OAA constants
 * 
 *
 */
public class OAAConstants {

    public static final String OAA_AUTH_KEY = "authkey";

    // OAA http error status @see IHttpCallback
    public static final String OAA_UNKNOWN = "oaaUnknown";
    /**
     * Set locally by IpassHttpClientHelper for 500 and -1 responses, not parsed from the server
     * body.
     */
    public static final String OAA_TIMEOUT = "oaaTimeout";

    // OAA response status codes
    public static final String OAA_FAILURE = "oaaFailure";
    public static final String OAA_ACCEPT = "accept";
    public static final String OAA_REJECT = "reject";
}
