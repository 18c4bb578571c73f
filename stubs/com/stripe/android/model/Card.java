// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): the card a token stands for, as
// Stripe keeps it (no full number, no CVC).
package com.stripe.android.model;

public class Card {
    public final String id;
    public final CardBrand brand;
    public final String last4;
    public final int expMonth;
    public final int expYear;
    public final String name;

    public Card(String id, CardParams params) {
        this.id = id;
        this.brand = CardBrand.fromCardNumber(params.number);
        this.last4 = params.number.substring(params.number.length() - 4);
        this.expMonth = params.expMonth;
        this.expYear = params.expYear;
        this.name = params.getName();
    }
}
