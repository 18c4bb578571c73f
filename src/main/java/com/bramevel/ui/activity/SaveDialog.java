/*
 * Shows a dialog that asks for a location name, prefilled with the text given to setInfo, and can
 * also show an approximate size line. setActivity, setDialogClickListener and setInfo must be
 * called before show, because onCreateDialog reads their fields. The OK button is enabled and
 * given the primary colour only while the name field is non-empty. That check runs once at
 * creation and again in afterTextChanged after each edit. Either button reports to the listener,
 * if one is set, and then dismisses the dialog.
 */
package com.bramevel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevel.ui.R;
import com.bramevel.util.StringUtil;

public class SaveDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

	//Key string
	private String mAutoFillText;

	private EditText mKeyEditText;

	private Button mBtnOk;
	private Button mBtnCancel;

	private Activity mActivity;

	private String mEstimatedSize;

	private IDialogClickListener mDialogClickListener;

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setDialogClickListener(IDialogClickListener dialogClickListener) {
		mDialogClickListener = dialogClickListener;
	}

	public void setInfo(String size, String autoFillText) {
		mEstimatedSize = size;
		mAutoFillText = autoFillText;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Falls back to the hosting activity when setActivity was not called.
		if (mActivity == null) {
			mActivity = getActivity();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		//inflates the view to the layout
		View view = mActivity.getLayoutInflater().inflate(R.layout.saved_locations_dialog, null);

		if (null != view) {
			builder.setView(view);
			mKeyEditText = view.findViewById(R.id.location_name);
			mKeyEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			mKeyEditText.setText(mAutoFillText);
			mKeyEditText.addTextChangedListener(this);

			// The size line keeps its layout visibility unless a non-empty size was given; the
			// rename flow in SavedLocationsActivity passes null.
			if (!StringUtil.isNullOrEmpty(mEstimatedSize)) {
				TextView estimatedSizeTextView = view.findViewById(R.id.size_text);
				estimatedSizeTextView.setVisibility(View.VISIBLE);
				estimatedSizeTextView.setText(mActivity.getString(R.string.ls_approximate_size, mEstimatedSize));
			}

			mBtnOk = view.findViewById(R.id.btnOk);
			// Checks the prefilled text, so an empty autofill opens the dialog with OK disabled
			// and greyed.
			boolean isDisabled = StringUtil.isNullOrEmpty(getKey());
			setButtonColor(!isDisabled);
			mBtnOk.setEnabled(!isDisabled);
			mBtnCancel = view.findViewById(R.id.btnCancel);

			mBtnOk.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);
		}

		builder.setTitle(getCustomTitle());

		AlertDialog dialog = builder.create();
		// Touching outside does not dismiss, so the dialog closes through its buttons or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lsPrimaryBackground)));
		}

		return dialog;
	}

	private SpannableString getCustomTitle() {
		//Adding custom title color
		String title = getString(R.string.ls_name_this_location);
		SpannableString spannableTitle = new SpannableString(title);

		spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lsPrimaryTextColor)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableTitle;
	}

	/**
	 * Reads the field directly, so it works only after onCreateDialog has set mKeyEditText.
	 */
	public String getKey() {
		return mKeyEditText.getText().toString();
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean isDisabled = StringUtil.isNullOrEmpty(s.toString());
		setButtonColor(!isDisabled);
		mBtnOk.setEnabled(!isDisabled);
	}

	private void setButtonColor(boolean isEnabled) {
		if (isEnabled) {
			mBtnOk.setTextColor(getResources().getColor(R.color.lsPrimaryTextColor));
		} else {
			mBtnOk.setTextColor(getResources().getColor(R.color.lsSearchHintTextColor));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The listener, when set, is called before dismiss.
	 */
	@Override
	public void onClick(View v) {

		//notifies the listener of the clicked button and dismisses the dialog
		if (v.getId() == R.id.btnOk) {
			if (mDialogClickListener != null) {
				// The listener's boolean result is ignored; the dialog dismisses either way.
				mDialogClickListener.onClickOk(getKey());
			}
			dismiss();
		} else if (v.getId() == R.id.btnCancel) {
			if (mDialogClickListener != null) {
				mDialogClickListener.onCancelClick();
			}
			dismiss();
		}
	}

	/**
	 * Callbacks for the two buttons; onClickOk receives the field text as it is when OK is
	 * pressed, which may still be the prefilled text.
	 */
	interface IDialogClickListener {
		boolean onClickOk(String key);

		boolean onCancelClick();
	}

}
