/*
 * Enum of nine constants, SIGNUP through EARN_YIELD, with no fields or behaviour.
 */
package co.quadano.sdk.utils

enum class Type {
    SIGNUP,
    REFERRAL,
    BUY,
    SPEND_LTE,
    SPEND_IN_FLIGHT,
    SPEND_HOTSPOT,
    SHARE_WIFI_NETWORK,
    SUPPORT_UKRAINE_DONATION,
    EARN_YIELD
}
