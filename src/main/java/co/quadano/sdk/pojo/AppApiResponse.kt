/*
 * Holds a call result: a status flag, a required purchase, and optional details.
 */
package co.quadano.sdk.pojo

import co.quadano.sdk.utils.LTEPurchasedData

data class AppApiResponse (
    val status: Boolean,

    val decrypted:String?=null,

    val message:String?=null,

    val txDate:String?=null,

    val retryCount:Int?=null,

    val purchase: LTEPurchasedData,
    )
