// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): a saved payment method.
package com.stripe.android.model;

public class PaymentMethod {
    public final String id;
    public final Card card;
    public final BillingDetails billingDetails;

    public PaymentMethod(String id, Card card, BillingDetails billingDetails) {
        this.id = id;
        this.card = card;
        this.billingDetails = billingDetails;
    }

    public static class Card {
        public final CardBrand brand;
        public final String last4;

        public Card(CardBrand brand, String last4) {
            this.brand = brand;
            this.last4 = last4;
        }
    }

    public static class BillingDetails {
        public final Address address;

        public BillingDetails(Address address) {
            this.address = address;
        }
    }
}
