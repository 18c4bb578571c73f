/*
 * Describes one what's-new announcement parsed from JSON, with every field nullable.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class WhatsNewEvent {

    @SerializedName("_id")
    val id: String? = null

    @SerializedName("title")
    val title: String? = null

    @SerializedName("subTitle")
    val subTitle: String? = null

    @SerializedName("description")
    val description: String? = null

    @SerializedName("tag")
    val tag: String? = null

    @SerializedName("version")
    val version: String? = null

    @SerializedName("os")
    val os: String? = null

    /**
     * viewed is the only mutable field, so the view state can be updated locally after parsing.
     */
    @SerializedName("isViewed")
    var viewed: Boolean? = null

    /**
     * The JSON key created_at is stored under the name updatedDate.
     */
    @SerializedName("created_at")
    val updatedDate: String? = null
}
