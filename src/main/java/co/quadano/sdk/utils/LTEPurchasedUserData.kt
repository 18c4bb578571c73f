/*
 * Holds a purchasing user's account details as an immutable Serializable value.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class LTEPurchasedUserData(
        val id: String,
        val role: String,
        val device: String,
        val email: String,
        val polkadotAccountAddress: String,
        val username: String) : Serializable
