/*
 * Holds one payment-history entry parsed from JSON, each field mapped to its key by
 * @SerializedName and left null (or 0 for status) when the key is absent. It implements
 * HistoryListItems with a fixed item type, and exposes a Parcelable CREATOR that builds instances
 * through the protected Parcel constructor.
 */
package co.quadano.sdk.pojo

import android.os.Parcel
import android.os.Parcelable

import co.quadano.sdk.utils.HistoryListItems

import com.google.gson.annotations.SerializedName

open class TransactionHistoryModel protected constructor (parcel: Parcel) : Parcelable,
    HistoryListItems {

    var firstPos: Boolean = false

    /**
     * Every instance reports item type 0; subclasses may override this because the class is open.
     */
    override fun getItemType(): Int {
        return 0
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        TODO("Not yet implemented")
    }

    /**
     * createFromParcel passes the parcel to the protected constructor, and newArray returns an
     * array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<TransactionHistoryModel> {
        override fun createFromParcel(parcel: Parcel): TransactionHistoryModel {
            return TransactionHistoryModel(parcel)
        }

        override fun newArray(size: Int): Array<TransactionHistoryModel?> {
            return arrayOfNulls(size)
        }
    }

    @SerializedName("user")
    val user: String? = null

    /**
     * JvmName makes the Java getter getSubscriptionPack() rather than isSubscriptionPack();
     * isLTEPack below is handled the same way.
     */
    @SerializedName("isSubscriptionPack")
    @get:JvmName("getSubscriptionPack")
    val isSubscriptionPack: Boolean? = null

    @SerializedName("renewal")
    val renewal: Boolean? = null

    @SerializedName("invoiceId")
    val invoiceId: String? = null

    /**
     * The camel-case JSON key createdAt is stored in the snake-case property created_at.
     */
    @SerializedName("createdAt")
    val created_at: String? = null

    @SerializedName("refunded")
    val refunded: Boolean? = null

    @SerializedName("packName")
    val packName: String? = null

    @SerializedName("amount")
    val amount: Double? = null

    @SerializedName("transactionIdentifier")
    val transactionIdentifier: String? = null

    @SerializedName("isLifeTimePack")
    val isLifeTimePack: Boolean? = null

    @SerializedName("isLTEPack")
    @get:JvmName("getLTEPack")
    val isLTEPack: Boolean? = null

    @SerializedName("currency")
    val currency: String? = null

    /**
     * The JSON keys "_id" and "id" are separate, landing in id and ids respectively.
     */
    @SerializedName("_id")
    val id: String? = null

    @SerializedName("id")
    val ids: String? = null

    @SerializedName("device")
    val device: String? = null

    @SerializedName("credits")
    val credits: Double? = null

    @SerializedName("fromGooglePay")
    val fromGooglePay: Boolean? = null

    @SerializedName("fromApplePay")
    val fromApplePay: Boolean? = null

    @SerializedName("fromStripe")
    val fromStripe: Boolean? = null

    @SerializedName("usdAmount")
    val usdAmount: Double? = null

    @SerializedName("planName")
    val planName: String? = null

    @SerializedName("fromCryptoPay")
    val fromCryptoPay: Boolean? = null

    @SerializedName("os")
    val os: String? = null

    @SerializedName("dataMessage")
    val dataMessage: String? = null

    /**
     * status and statusText are the only serialized properties that can be reassigned after
     * parsing, and status defaults to 0 rather than null.
     */
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("statusText")
    var statusText: String? = null
}
