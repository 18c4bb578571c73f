/*
 * Fragment that shows one message, taken from setMessage when its view is created; setMessage must
 * be called before onCreateView because the text is not refreshed later.
 */
package com.bramevel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramevel.ui.R;

/**
 * Fragment that shows a single message text
 */
public class OfflineFragment extends Fragment {
    private String mMessage;
    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offline_fragment, container, false);
        mTextView = view.findViewById(R.id.message);
        // A null message shows as "null " because String.format prints null that way.
        mTextView.setText(String.format("%s ", mMessage));
        return view;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
