/*
 * Immutable record of one connection status notification. The constructor stores the status,
 * network, connection mode, numeric code, accumulator, current and base session ids and an untyped
 * extras object, and each getter returns its field unchanged. The network type is the only value
 * derived rather than passed in, and it is read from the network once at construction.
 * OMConnectionProgressEvent and OMConnectionResultEvent add no state and forward every argument
 * here, so this class defines what both carry.
 */
package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;

/**
 * Base connection event class
 * Event classes used for notifying current connection status extend
 * this class.
 */

public class OMConnectionEvent extends OMEvent {

    private final EnumConnectionStatus mCurrentStatus;
    private final BaseNetwork mNetwork;
    private final EnumConnectionMode mConnectionMode;
    private final EnumOMNetworkType mNetworkType;
    private final int mStatusCode;
    private final OMAccumulator mAccumulator;
    private final String mCurrentSessionId;
    private final String mBaseSessionId;
    /**
     * Untyped, so a receiver must know what the poster put here and cast it; nothing here rejects
     * null.
     */
    private final Object mExtras;

    public OMConnectionEvent(EnumConnectionStatus currentStatus,
                             BaseNetwork network,
                             EnumConnectionMode connMode,
                             int statusCode,
                             OMAccumulator accumulator,
                             String currentSessionId,
                             String baseSessionId,
                             Object extras) {
        mCurrentStatus = currentStatus;
        mNetwork = network;
        mConnectionMode = connMode;
        // A null network gives EnumOMNetworkType.Undefined instead of a NullPointerException,
        // while getNetwork still returns null, so callers can test getNetworkType without first
        // null-checking the network.
        mNetworkType = network != null ? network.getNetworkType() : EnumOMNetworkType.Undefined;
        mStatusCode = statusCode;
        mAccumulator = accumulator;
        mCurrentSessionId = currentSessionId;
        mBaseSessionId = baseSessionId;
        mExtras = extras;
    }

    public EnumConnectionStatus getStatus() {
        return mCurrentStatus;
    }

    public EnumOMNetworkType getNetworkType() {
        return mNetworkType;
    }

    public BaseNetwork getNetwork() {
        return mNetwork;
    }

    public EnumConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public OMAccumulator getAccumulator() {
        return mAccumulator;
    }

    public Object getExtras() {
        return mExtras;
    }

    public String getCurrentSessionId() {
        return mCurrentSessionId;
    }

    public String getBaseSessionId() {
        return mBaseSessionId;
    }

}
