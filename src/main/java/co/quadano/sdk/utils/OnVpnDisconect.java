package co.quadano.sdk.utils;

/**
 * Callback asking to stop the VPN.
 */
public interface OnVpnDisconect {
    /**
     * Takes no arguments; the implementer decides how the VPN stops.
     */
    void onStopVpn();
}
