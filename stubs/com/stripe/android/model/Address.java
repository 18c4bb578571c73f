// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): a billing address.
package com.stripe.android.model;

public class Address {
    public final String line1;
    public final String city;
    public final String postalCode;
    public final String country;

    public Address(String line1, String city, String postalCode, String country) {
        this.line1 = line1;
        this.city = city;
        this.postalCode = postalCode;
        this.country = country;
    }
}
