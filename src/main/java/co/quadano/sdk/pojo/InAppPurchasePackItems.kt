/*
 * Holds one purchasable pack parsed from JSON by Gson, each property bound to its JSON key by
 * @SerializedName. Gson writes the backing fields directly, so the private setters only stop other
 * code from changing those values. The custom getters turn missing text into an empty string, a
 * missing amount into "0" and a missing popularity flag into false. As an InAppPurchaseListItems
 * it can sit in a shared list, and the second block of properties carries extra fields read by
 * older pack screens.
 */
package co.quadano.sdk.pojo

import co.quadano.sdk.utils.InAppPurchaseListItems

import com.google.gson.annotations.SerializedName

class InAppPurchasePackItems(wifiToken: String, amount: String?) :
    InAppPurchaseListItems {
    @SerializedName("credits")
    var wifiToken: String = wifiToken

    @SerializedName("description")
    var description: String? = null
        get() = field ?: ""

    @SerializedName("amount")
    var amount: String? = null
        get() = field ?: "0"
        private set

    @SerializedName("_id")
    var ids: String? = null
        private set

    @SerializedName("planId")
    var planId: String? = null
        private set

    @SerializedName("type")
    var type: String? = null

    @SerializedName("productId")
    var productId: String? = null
        get() = field ?: ""

    @SerializedName("name")
    var name: String? = null
        get() = field ?: ""

    @SerializedName("header")
    var header: String? = null
        get() = field ?: ""
        private set

    override fun getItemType(): Int {
        return 0
    }

    @SerializedName("display_count")
    var display_count = 0

    @SerializedName("isMostPopular")
    var mostPopular: Boolean? = null
        get() = field ?: false

    /**
     * This block sits after amount's declaration, so the constructor argument is assigned after
     * the null initializer and is not overwritten by it.
     */
    init {
        this.amount = amount
    }

    // fields of the older versions' pack lists

    /** The older screens' name for wifiToken (JSON "credits"). */
    fun getCredits(): String = wifiToken

    @SerializedName("LTEPack")
    var LTEPack: Boolean = false

    @SerializedName("plan")
    var plan: String? = null

    @SerializedName("dataMessage")
    var dataMessage: String? = null

    @SerializedName("usageOne")
    var usageOne: String? = null

    @SerializedName("usageTwo")
    var usageTwo: String? = null

    @SerializedName("buttonText")
    var buttonText: String? = null

    @SerializedName("colorCode")
    var colorCode: String? = null

    @SerializedName("newTag")
    var newTag: Boolean = false

    @SerializedName("tag")
    var tag: String? = null

    @SerializedName("bonusCredits")
    var bonusCredits: String? = null

    @SerializedName("bonusPercentage")
    var bonusPercentage: String? = null

    @SerializedName("offer")
    var offer: OffersInAppPuchase? = null
}
