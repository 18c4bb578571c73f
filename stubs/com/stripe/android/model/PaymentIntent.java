// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): a payment intent after confirmation.
package com.stripe.android.model;

public class PaymentIntent implements StripeIntent {
    private final String id;
    private final long created;
    private final String clientSecret;
    private final Status status;

    public PaymentIntent(String id, long created, String clientSecret, Status status) {
        this.id = id;
        this.created = created;
        this.clientSecret = clientSecret;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
