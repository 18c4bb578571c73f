/*
 * Wraps one page of payment history: the entries under paymentHistories and the total under count.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TransactionHistoryModelDatas {

    @SerializedName("paymentHistories")
    val transactionHistory: ArrayList<TransactionHistoryModel>? = null

    @SerializedName("count")
    val count: Int = 0
}
