/*
 * Holds announcement text filled by Gson: each private field maps to the JSON key of the same
 * name, and only getters are exposed, so values come from deserialization and stay null when a key
 * is absent.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class CurrentAnnouncement {
    @SerializedName("buttonText")
    private var buttonText: String? = null

    @SerializedName("description")
    private var description: String? = null

    @SerializedName("subTitle")
    private var subTitle: String? = null

    @SerializedName("title")
    private var title: String? = null

    fun getButtonText(): String? {
        return buttonText
    }

    fun getDescription(): String? {
        return description
    }

    fun getSubTitle(): String? {
        return subTitle
    }

    fun getTitle(): String? {
        return title
    }
}
