/*
 * Receives the outcome of a log extraction, as a success flag and the log text.
 */
package com.fendatro.smartconnect;

public interface ISMCLoggerCallback {
    void onLogExtracted(boolean success, String log);
}
