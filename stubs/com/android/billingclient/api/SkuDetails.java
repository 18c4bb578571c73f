// Stand-in for Google Play Billing (com.android.billingclient:billing 4.x, not served by Maven Central): a product.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
