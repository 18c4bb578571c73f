/*
 * Gives the app's activities one way to show the up arrow and recolor the title, whichever action
 * bar is in use. Each method asks for the framework action bar first and falls back to the
 * AppCompat support bar only when that returns null; if both are null nothing happens. Recoloring
 * replaces the current title with a spanned copy of its text, so it has to run after the title is
 * set.
 */
package com.bramevel.ui.activity;

import android.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AppCompatActivity;

import com.bramevel.ui.R;

/**
 * Offers a common structure and utility methods for use in the Activities of the app. Hides the difference
 * between the android.* framework action bar and the AppCompat one.
 */
public abstract class BaseActivity extends AppCompatActivity
{
    protected void setHomeAsUp(boolean setUp)
    {
        ActionBar actionBar  = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(setUp);
        }
        else
        {
            androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null)
                supportActionBar.setDisplayHomeAsUpEnabled(setUp);
        }
    }

    /**
     * Always turns the up arrow on as well as coloring the title with lsPrimaryTextColor; a later
     * setTitle call replaces the colored title with plain text.
     */
    protected void setTitleColor()
    {
        ActionBar actionBar  = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setActionbarTextColor(actionBar, getResources().getColor(R.color.lsPrimaryTextColor));
        }
        else
        {
            androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null)
            {
                setSupportActionBarTextColor(supportActionBar, getResources().getColor(R.color.lsPrimaryTextColor));
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    private void setSupportActionBarTextColor(androidx.appcompat.app.ActionBar actionBar, int textColor)
    {
        CharSequence charSequence = actionBar.getTitle();
        // A null title leaves the bar untouched.
        if(charSequence != null)
        {
            String title = charSequence.toString();
            // Converting to String first drops any spans the title already carried, and the new
            // span covers the whole text, e.g. 0 to 8 for an eight-character title.
            Spannable spannableTitle = new SpannableString(title);
            spannableTitle.setSpan(new ForegroundColorSpan(textColor), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(spannableTitle);
        }
    }

    private void setActionbarTextColor(ActionBar actionBar, int titleColor)
    {
        CharSequence charSequence = actionBar.getTitle();
        if(charSequence != null)
        {
            String title = charSequence.toString();
            Spannable spannableTitle = new SpannableString(title);
            spannableTitle.setSpan(new ForegroundColorSpan(titleColor), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(spannableTitle);
        }
    }
}
