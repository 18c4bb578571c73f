/*
 * Shows a modal error dialog telling the user no hotspot could be found, built from the
 * error_dialog layout with a colored title and background. onCreateDialog inflates the layout,
 * fills in the message and wires the layout's OK button to dismiss the dialog it creates.
 */
package com.bramevel.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bramevel.ui.R;

public class ErrorDialog extends DialogFragment implements TextWatcher, View.OnClickListener
{

    /**
     * Activity given at construction; null when the framework recreated the fragment through the
     * no-arg constructor, in which case onCreateDialog uses the attached activity instead.
     */
    private final Activity mActivity;
    private Button mBtnOk;
    private TextView mErrorMessage;

    public ErrorDialog(Activity activity)
    {
        this.mActivity = activity;
    }

    /**
     * The framework re-creates fragments through a public no-arg constructor, e.g. after a
     * configuration change, so this one must exist.
     */
    public ErrorDialog()
    {
        this.mActivity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity activity = mActivity != null ? mActivity : getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.error_dialog, null);

        if (layout != null)
        {
            builder.setView(layout);
            mErrorMessage = (TextView) layout.findViewById(R.id.error_message);
            mBtnOk = (Button) layout.findViewById(R.id.btnOk);
        }

        // The message is fixed here rather than passed in by the caller, so every use of this
        // dialog shows the same text.
        mErrorMessage.setText(activity.getResources().getString(R.string.ls_couldnt_find_hotspot));
        mErrorMessage.setVisibility(View.VISIBLE);

        builder.setTitle(getCustomTitle());
        final AlertDialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it, leaving the OK button as the on-screen way to
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.lsPrimaryBackground)));

        // The OK button gets its own listener that dismisses the created dialog.
        mBtnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void onClick(View v)
    {
    }

    private SpannableString getCustomTitle()
    {
        // Builds the title as a SpannableString colored across its whole length with
        // lsPrimaryTextColor, which setTitle accepts as a CharSequence.
        String title = getString(R.string.ls_error);
        SpannableString spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lsPrimaryTextColor)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableTitle;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
