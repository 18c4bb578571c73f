package com.sollevel.constants;

/**
 * State of the Wi-Fi supplicant (from android.net.wifi.SupplicantState).
 */
public enum EnumSupplicantState
{
    /**
     * Names match the constants of android.net.wifi.SupplicantState one for one, in the same
     * order.
     */
    DISCONNECTED, INTERFACE_DISABLED, INACTIVE, SCANNING, AUTHENTICATING, ASSOCIATING, ASSOCIATED, FOUR_WAY_HANDSHAKE, GROUP_HANDSHAKE, COMPLETED, DORMANT, UNINITIALIZED, INVALID
}
