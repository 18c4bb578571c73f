package com.fendatro.smartconnect.connection;

/**
 * Use to provide the connection state of the network
 * For more information about the connection state, see ISMCConnectionListener
 * {@link SMCConnectionManager.ISMCConnectionListener}
 */
public class SMCConnectionState extends SMCState {
    /**
     * Every field is final and set once in the constructor, so a state object never changes after
     * it is built.
     */
    private final int mConnectionStatusCode;
    private final int mConnectionMode;
    private final int mConnectionErrorCode;
    /**
     * Extras are untyped; callers must check the runtime type before casting.
     */
    private final Object mExtras;

    /**
     * Protected, so states are built inside this package or by subclasses; the network is passed
     * up to SMCState.
     */
    protected SMCConnectionState(SMCNetwork network, int connectionStatusCode, int connectionMode, int errorCode,
                                 Object object) {
        super(network);
        mConnectionStatusCode = connectionStatusCode;
        mConnectionMode = connectionMode;
        mConnectionErrorCode = errorCode;
        mExtras = object;
    }

    /**
     * @return connection status code {@link SMCConnectionStatus}
     */
    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }

    /**
     * @return connection mode {@link SMCConnectionMode}
     */
    public int getConnectionMode() {
        return mConnectionMode;
    }

    /**
     * @return network error code {@link SMCErrorCode}
     */
    public int getConnectionErrorCode() {
        return mConnectionErrorCode;
    }

    /**
     * @return extra data attached to this state
     */
    public Object getExtras() {
        return mExtras;
    }
}
