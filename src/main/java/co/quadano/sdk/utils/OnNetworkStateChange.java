package co.quadano.sdk.utils;

/**
 * Callback for a change of the device's network state.
 */
public interface OnNetworkStateChange {
    /**
     * A boxed Boolean, so an implementation that unboxes it must handle null.
     */
    void onStateChanged(Boolean isEnable);
}
