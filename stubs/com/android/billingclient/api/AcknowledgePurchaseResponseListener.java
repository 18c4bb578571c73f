// Stand-in for Google Play Billing (com.android.billingclient:billing 4.x, not served by Maven Central).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
