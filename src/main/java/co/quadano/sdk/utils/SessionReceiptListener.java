/*
 * Callback interface that delivers one loaded HistoryResponse to its implementer.
 */
package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.HistoryResponse;

public interface SessionReceiptListener {
    void onLoadReceipt(HistoryResponse historyResponse);
}
