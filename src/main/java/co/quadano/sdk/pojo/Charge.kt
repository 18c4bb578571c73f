/*
 * Gson-mapped, Serializable charge record with amounts, payment status, card, refund and receipt
 * fields. Every field is nullable, so any key missing from the JSON leaves its field null.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Charge : Serializable {
    @SerializedName("serviceCharge")
    @Expose
     var serviceCharge: Double?=null
    @SerializedName("status")
    @Expose
     var status: String?=null
    @SerializedName("total_amount")
    @Expose
     var totalAmount: Double?=null
    @SerializedName("transactionTypeID")
    @Expose
     var transactionTypeID: String?=null
    @SerializedName("amount")
    @Expose
     var amount: Double?=null
    @SerializedName("updatedAt")
    @Expose
     var updatedAt: String?=null
    @SerializedName("currency")
    @Expose
     var currency: String?=null
    @SerializedName("adminID")
    @Expose
     var adminID: String?=null
    @SerializedName("chargeAt")
    @Expose
     var chargeAt: String?=null
    @SerializedName("__v")
    @Expose
     var v: Int?=null
    /**
     * When cardDetail is non-null, Java serialization of a Charge also needs CardDetail to be
     * Serializable.
     */
    @SerializedName("cardDetail")
    @Expose
     var cardDetail: CardDetail?=null
    /**
     * The word object is a Kotlin keyword, so the JSON key object is stored in objectVal.
     */
    @SerializedName("object")
    @Expose
     var objectVal: String?=null
    @SerializedName("captured")
    @Expose
     var captured: Boolean?=null
    @SerializedName("description")
    @Expose
     var description: String?=null
    @SerializedName("_id")
    @Expose
     var id: String?=null
    /**
     * isPaid arrives as a String, unlike the Boolean captured and refunded flags.
     */
    @SerializedName("isPaid")
    @Expose
     var isPaid: String?=null
    @SerializedName("customerID")
    @Expose
     var customerID: String?=null
    @SerializedName("sourceID")
    @Expose
     var sourceID: String?=null
    @SerializedName("refunded")
    @Expose
     var refunded: Boolean?=null
    @SerializedName("refund_url")
    @Expose
     var refundUrl: String?=null
    /**
     * These fields are typed Any, so Gson builds whatever JSON value arrives: a String, a Double
     * for numbers, or a map for objects.
     */
    @SerializedName("receipt_number")
    @Expose
     var receiptNumber: Any?=null
    @SerializedName("dispute")
    @Expose
     var dispute: Any?=null
    @SerializedName("receipt_email")
    @Expose
     var receiptEmail: Any?=null
}
