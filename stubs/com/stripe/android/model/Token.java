// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): a card token.
package com.stripe.android.model;

public class Token {
    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
