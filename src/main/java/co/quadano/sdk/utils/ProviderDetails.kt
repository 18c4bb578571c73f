/*
 * Holds one provider's ids, names, status and logo as a serializable value compared by all eight
 * fields.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class ProviderDetails(
    val id: String,
    val providers: String,
    val status: String,
    val companyName: String,
    val contactName: String,
    val displayName: String,
    val logo: String,
    val poolId: String
): Serializable
