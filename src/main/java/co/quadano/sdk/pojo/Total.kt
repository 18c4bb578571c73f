/*
 * Gson model of data totals in bytes plus an end time. Because every parameter has a default,
 * Kotlin also emits a no-arg constructor, so any missing key keeps its default, and
 * estimatedDctReward defaults to a new instance rather than null.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

data class Total(

    @SerializedName("dataLimitInBytes")
    var dataLimitInBytes: Long? = null,

    @SerializedName("dataUsageRemainingInBytes")
    var dataUsageRemainingInBytes: Long? = null,

    @SerializedName("dataConsumedInBytes")
    var dataConsumedInBytes: Long? = null,

    @SerializedName("estimated_dct_reward")
    var estimatedDctReward: EstimatedDctReward? = EstimatedDctReward(),

    @SerializedName("endTime")
    var endTime: Long? = null
)
