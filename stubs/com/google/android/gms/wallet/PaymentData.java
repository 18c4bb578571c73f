// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, not served by Maven Central): the payment
// Google Pay returns in its result Intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }
}
