package com.sollevel.sqm;

/**
 * Interface to log different error and various events (like amIOn check etc) which could be
 * occurring when logging in to the public hotspot. The logged data events will then be used
 * for trouble shooting.
 *
 */
public interface ISQMDiagnosticsHelper
{
    /**
     * Records the login URL used during hotspot authentication.
     */
    public abstract void addAuthLoginUrlTrace(String urlString);

    public abstract void addAuthDiscoveryAttemptTrace(String urlString,
                                                      String errorMessage);

    public abstract void addAuthLoginPollTrace(String urlString,
                                               String errorMessage);

    /**
     * showHotSpotRedirectPage travels with the amIOn result and HTTP code in one trace entry.
     */
    public abstract void addAmIOnTrace(String urlString, String amIOnResult,
                                       String errorMessage, int httpResponseCode,
            boolean showHotSpotRedirectPage);

    /**
     * Logs an error by its identifier together with a readable message.
     */
    public abstract void addErrorTrace(String errorID, String errorString);

    public abstract void setGisReplyMessage(String msg);
}
