// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): the outcome of a confirmation.
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

public class PaymentIntentResult {
    private final PaymentIntent intent;

    PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
