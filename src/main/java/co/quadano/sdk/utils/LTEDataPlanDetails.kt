/*
 * Serializable record of a purchased LTE data plan: its offer, region, prices, data amounts and
 * validity.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class LTEDataPlanDetails (
    val _id: String,
    val poolId: String,
    val offerId: String,
    val region: String,
    val name: String,
    val retailPrice: String,
    val quantityOfDataInBytes: Double,
    val dataUsageRemainingInBytes: Double,
    val dataLimitInBytes: Double,
    val endTime: Long,
    val startTime: Long,
    val invoice: String,
    val iccid: String,
    var offer: Any,
    val currency: String,
    val regionId: String,
    val activationPeriod: Int,
    val validFromActivation: Int,
    val validity: Int,
    val connectionType: String,
    val networkType: String,
    val description: String,
    val published_at: String,
    val resalePrice: String,
    val createdAt: String
) : Serializable
