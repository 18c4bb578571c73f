// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): card networks.
package com.stripe.android.model;

public enum CardBrand {
    AmericanExpress("American Express"),
    Discover("Discover"),
    JCB("JCB"),
    DinersClub("Diners Club"),
    Visa("Visa"),
    MasterCard("Mastercard"),
    UnionPay("UnionPay"),
    Unknown("Unknown");

    public final String displayName;

    CardBrand(String displayName) {
        this.displayName = displayName;
    }
}
