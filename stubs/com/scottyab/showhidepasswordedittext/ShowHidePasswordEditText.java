// Stand-in for ShowHidePasswordEditText (com.scottyab:showhidepasswordedittext, not served by Maven Central): a
// password field with an eye icon at its end; tapping the icon shows or hides the password.
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ShowHidePasswordEditText extends AppCompatEditText {
    private boolean visible;

    public ShowHidePasswordEditText(Context context) {
        this(context, null);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // One platform icon for both states; the library swaps its own show and hide icons.
        Drawable eye = context.getDrawable(android.R.drawable.ic_menu_view);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, eye, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable eye = getCompoundDrawablesRelative()[2];
        if (eye != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingEnd() - eye.getIntrinsicWidth()) {
            visible = !visible;
            int selection = getSelectionEnd();
            setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            if (selection >= 0) setSelection(selection);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
