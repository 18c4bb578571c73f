/*
 * Holds one FAQ entry that Gson reads by its @SerializedName keys.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class FAQObject {
    @SerializedName("_id")
    val id: String? = null

    @SerializedName("answer")
    val answer: String? = null

    @SerializedName("created_at")
    val created_at: String? = null

    @SerializedName("question")
    val question: String? = null

    /**
     * Falls back to 0 when the key is absent.
     */
    @SerializedName("order")
    val order: Int = 0
}
