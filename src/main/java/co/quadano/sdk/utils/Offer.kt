/*
 * Holds one offer record as read from JSON. Gson's SerializedName ties each Kotlin property to its
 * JSON key, so keys such as _id and __v still map.
 */
package co.quadano.sdk.utils

import com.google.gson.annotations.SerializedName

/**
 * All properties but validFromActivation and quantityOfDataInBytes are nullable and default to
 * null, so those two must be given when building an Offer in code. The byte quantity is kept as a
 * String, and metadata is typed Any so its JSON shape stays open.
 */
data class Offer (

	@SerializedName("_id") var _Id : String? = null,
	@SerializedName("published_at") var publishedAt : String? = null,
	@SerializedName("offerId") var offerId : Int? = null,
	@SerializedName("active") var active : Boolean? = null,
	@SerializedName("metadata") var metadata : Any? = null,
	@SerializedName("description") var description : String? = null,
	@SerializedName("name") var name : String? = null,
	@SerializedName("region") var region : String? = null,
	@SerializedName("networkType") var networkType : String? = null,
	@SerializedName("connectionType") var connectionType : String? = null,
	@SerializedName("validFromActivation") var validFromActivation : String,
	@SerializedName("activationPeriod") var activationPeriod : String? = null,
	@SerializedName("quantityOfDataInBytes") var quantityOfDataInBytes : String,
	@SerializedName("currency") var currency : String? = null,
	@SerializedName("retailPrice") var retailPrice : Double? = null,
	@SerializedName("poolId") var poolId : Int? = null,
	@SerializedName("createdAt") var createdAt : String? = null,
	@SerializedName("updatedAt") var updatedAt : String? = null,
	@SerializedName("__v") var _v : Int? = null,
	@SerializedName("providerId") var providerId : String? = null,
	@SerializedName("regionId") var regionId : String? = null

)
