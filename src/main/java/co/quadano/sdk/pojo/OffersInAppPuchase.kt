/*
 * The offer attached to a pack: the description comes through the constructor, while percentage
 * and the "isOffer" flag are filled by Gson.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class OffersInAppPuchase(@SerializedName("description") val description: String) {
    @SerializedName("percentage")
    var percentage: String? = null
        private set

    @SerializedName("isOffer")
    var offer: Boolean? = null
        private set
}
