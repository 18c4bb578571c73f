// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): card networks, by Stripe's code and
// by the number's leading digits.
package com.stripe.android.model;

public enum CardBrand {
    AmericanExpress("amex", "American Express", "3[47]"),
    Discover("discover", "Discover", "6011|64[4-9]|65"),
    JCB("jcb", "JCB", "35"),
    DinersClub("diners", "Diners Club", "30[0-5]|3[689]"),
    Visa("visa", "Visa", "4"),
    /**
     * Stripe takes only 2221–2720 here; this pattern takes all of 22–27.
     */
    MasterCard("mastercard", "Mastercard", "5[1-5]|2[2-7]"),
    UnionPay("unionpay", "UnionPay", "62"),
    Unknown("unknown", "Unknown", null);

    public final String code;
    public final String displayName;
    private final String prefix;

    CardBrand(String code, String displayName, String prefix) {
        this.code = code;
        this.displayName = displayName;
        this.prefix = prefix;
    }

    public static CardBrand fromCode(String code) {
        for (CardBrand brand : values()) if (brand.code.equalsIgnoreCase(code)) return brand;
        return Unknown;
    }

    public static CardBrand fromCardNumber(String number) {
        for (CardBrand brand : values()) if (number != null && brand.prefix != null && number.matches("(" + brand.prefix + ").*")) return brand;
        return Unknown;
    }
}
