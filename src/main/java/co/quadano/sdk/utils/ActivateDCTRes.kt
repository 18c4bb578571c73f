package co.quadano.sdk.utils

import java.io.Serializable

/**
 * Answer of getPurchase: the status and the purchase whose activationCode the eSIM QR shows.
 */
data class ActivateDCTRes(val status: Boolean, val purchase: LTEPurchasedData) : Serializable
