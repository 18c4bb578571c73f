/*
 * Holds a reward total with a mutable list of SubReferral users; serializing it requires each
 * entry to be serializable.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.pojo.Referral
import java.io.Serializable

data class ReferralResponse(
    val totalRewards: Double,
    val users: MutableList<Referral.SubReferral>
) : Serializable
