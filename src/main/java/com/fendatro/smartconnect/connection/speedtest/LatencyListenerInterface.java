package com.fendatro.smartconnect.connection.speedtest;

import java.net.URL;

/**
 * Interface for latency test listeners to implement.
 */
interface LatencyListenerInterface {
    /**
     * Receives latency readings while a test runs, then a completion call carrying the server, the
     * state and a success flag.
     */
    void onLatencyProgress(float latency);
    void onLatencyTestComplete(URL server, String state, boolean bSuccess);
}
