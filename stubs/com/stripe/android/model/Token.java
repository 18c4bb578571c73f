// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): a card token.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
