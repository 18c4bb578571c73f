// Stand-in for Stripe Android (com.stripe:stripe-android, cannot be resolved here): card entry in four fields (number,
// MM/YY expiry, CVC, postal code). getCardParams checks what was typed (Luhn check digit, expiry not past, 3-4 digit
// CVC), marks a bad field with an error and then returns null.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.CardParams;

import java.util.Calendar;

public class CardMultilineWidget extends LinearLayout {
    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;
    private final EditText postalCode;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        number = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvc = field(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        postalCode = field(context, "Postal code", InputType.TYPE_CLASS_TEXT);
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setInputType(inputType);
        addView(e, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return e;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    public CardParams getCardParams() {
        String n = number.getText().toString().replaceAll("[\\s-]", "");
        if (!n.matches("\\d{12,19}") || !luhn(n)) {
            number.setError("Your card's number is invalid.");
            return null;
        }
        String[] mmyy = expiry.getText().toString().trim().split("/");
        int month, year;
        try {
            month = Integer.parseInt(mmyy[0].trim());
            year = Integer.parseInt(mmyy[1].trim());
        } catch (RuntimeException e) {
            month = year = -1;
        }
        if (year >= 0 && year < 100) year += 2000;
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        if (month < 1 || month > 12 || year * 12 + month - 1 < thisMonth) {
            expiry.setError("Your card's expiration date is invalid.");
            return null;
        }
        String c = cvc.getText().toString().trim();
        if (!c.matches("\\d{3,4}")) {
            cvc.setError("Your card's security code is invalid.");
            return null;
        }
        return new CardParams(n, month, year, c);
    }
}
