// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): a card as typed by the user.
package com.stripe.android.model;

public class CardParams {
    final String number;
    final int expMonth;
    final int expYear;
    final String cvc;
    private String name;

    public CardParams(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
