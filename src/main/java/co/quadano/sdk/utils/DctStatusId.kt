/*
 * Holds a status record from JSON, where every field is nullable and starts as null.
 */
package co.quadano.sdk.utils

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes each JSON key, so renaming a property such as _Id or publishedAt leaves
 * what Gson reads unchanged.
 */
data class DctStatusId(
    @SerializedName("_id")
    var _Id: String? = null,
    @SerializedName("color")
    var color: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("published_at")
    var publishedAt: String? = null,
    @SerializedName("createdAt")
    var createdAt: String? = null,
    @SerializedName("updatedAt")
    var updatedAt: String? = null,
    @SerializedName("__v")
    var _v: Int? = null,
    @SerializedName("description")
    var description: String? = null
)
