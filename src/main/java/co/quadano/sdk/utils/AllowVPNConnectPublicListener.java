package co.quadano.sdk.utils;

/**
 * Callback for the "use VPN on public networks" switch.
 */
public interface AllowVPNConnectPublicListener {
    /**
     * isChecked is the switch's new state.
     */
    void onCheckedSwitch(boolean isChecked);
}
