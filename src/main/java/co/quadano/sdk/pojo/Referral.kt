/*
 * Pairs optional head and sub referrals; all fields have defaults, so every constructor argument
 * may be omitted.
 */
package co.quadano.sdk.pojo

data class Referral (
    val headReferral: HeadReferral? = null,
    val subReferral: SubReferral? = null
){
    data class HeadReferral(
        val title: String? = null,
        val credits: Double = 0.0,
        val descriptions: String? = null,
        val url: String? = null
    )

    data class SubReferral(
        val payoutDate: String? = null,
        val provider: String? = null,
        val region: String? = null,
        val validity: String? = null,
        val price: Double? = null,
        val rewards: Double? = null,
        val data: String? = null,
        val logo: String? = null
    )
}
