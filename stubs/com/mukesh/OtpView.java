// Stand-in for OtpView (com.github.mukeshsolanki:android-otpview-pinview, not served by Maven Central): an EditText
// for a one-time code that tells its listener once all digits are typed. The digit count is the field's
// android:maxLength, or 6 (the code length the app's callers check) when none is set.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private OnOtpCompletionListener listener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null && s.length() == itemCount()) listener.onOtpCompleted(s.toString());
            }
        });
    }

    /**
     * OtpView itself sets its digit count by an item-count attribute; this reads
     * android:maxLength.
     */
    private int itemCount() {
        for (InputFilter f : getFilters()) {
            if (f instanceof InputFilter.LengthFilter) return ((InputFilter.LengthFilter) f).getMax();
        }
        return 6;
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.listener = listener;
    }
}
