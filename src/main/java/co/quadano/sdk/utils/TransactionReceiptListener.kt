/*
 * Callback that receives a possibly null TransactionHistoryModel with an Int position.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.pojo.TransactionHistoryModel

interface TransactionReceiptListener {
    fun onDisplayTransactionDetails(transData: TransactionHistoryModel?, pos: Int)
}
