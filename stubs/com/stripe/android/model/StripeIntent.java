// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here).
package com.stripe.android.model;

public interface StripeIntent {
    enum Status {
        Canceled, RequiresPaymentMethod, Succeeded
    }

    Status getStatus();
}
