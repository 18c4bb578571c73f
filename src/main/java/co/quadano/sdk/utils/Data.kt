/*
 * Describes one deposit address on a chain, as Gson builds it from JSON.
 */
package co.quadano.sdk.utils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson maps the JSON keys _id, __v and id onto id, v and dataID. Serializable lets DepositAddress,
 * which holds a Data, be serialized too.
 */
data class Data(
    @SerializedName("_id") val id: String,
    val chain: String,
    val currency: String,
    val chainName: String,
    val idempotencyKey: String,
    val depositAddress: String,
    @SerializedName("__v") val v: Long,
    @SerializedName("id") val dataID:String
):Serializable
