/*
 * Carries one estimated reward record parsed from JSON by Gson, with every property mutable and
 * nullable. Every constructor parameter has a default, so Kotlin also emits a no-argument
 * constructor, and the data class compares and hashes on all twelve fields.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

data class EstimatedDctReward(
     @SerializedName("_id")
     var _Id: String? = null,

     @SerializedName("amount")
    var amount: Double? = null,

     @SerializedName("dctId")
     var dctId: Int? = null,

     @SerializedName("currency")
     var currency: String? = null,

     @SerializedName("type")
     var type: String? = null,

     @SerializedName("description")
     var description: String? = null,

     @SerializedName("user")
     var user: String? = null,

     @SerializedName("purchase")
     var purchase: String? = null,

     @SerializedName("published_at")
     var publishedAt: String? = null,

     @SerializedName("createdAt")
     var createdAt: String? = null,

     @SerializedName("updatedAt")
     var updatedAt: String? = null,

     @SerializedName("id")
     var id: String? = null
)
