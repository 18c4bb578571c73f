/*
 * Shows the app-rating dialog with a star bar and a review field, and reports the user's choice.
 * Building the dialog sets ShareGApplication.isAppRattingDisplay to true, and both buttons clear
 * it again. Cancel calls UserInterface.rattingLaterUpdate. Yes posts the rounded rating and the
 * comment to AppRating/create and then opens the app's store page. When the server returns a body,
 * the callback writes Constants.APP_RATED to the default shared preferences and sets
 * ShareGApplication.isAppRated.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.Log;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingFragment extends DialogFragment {
    RatingBar rb_feedback;
    Button btnCancel, btnYes;
    EditText edtReview;
    /**
     * The default shared preferences, loaded when the dialog is built; the rating callback writes
     * through a separate editor obtained from the application context rather than through this
     * field.
     */
    public SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The whole UI is built here rather than in onCreateView, so the fragment returns its own
        // Dialog with the CustomDialog style and a content view set straight on the window.
        Dialog builder = new Dialog(getActivity(), R.style.CustomDialog);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_rating, null);
        // A transparent window background lets only the shapes drawn by fragment_rating show,
        // without the style's default frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.getWindow().setContentView(dialogView);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // Set once the dialog is built; only the Cancel and Yes handlers set it back to false.
        ShareGApplication.isAppRattingDisplay = true;

        // A touch outside the window closes the dialog without running either button handler.
        builder.setCanceledOnTouchOutside(true);
        rb_feedback = (RatingBar) dialogView.findViewById(R.id.rb_feedback);
        edtReview = (EditText) dialogView.findViewById(R.id.edtReview);
        btnCancel = (Button) dialogView.findViewById(R.id.alert_cancel);
        btnYes = (Button) dialogView.findViewById(R.id.alert_yes);
        // Removes focus from the review field so the dialog does not open with that field focused.
        edtReview.clearFocus();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareGApplication.isAppRattingDisplay = false;
                UserInterface.rattingLaterUpdate(getActivity());
                dismiss();

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareGApplication.isAppRattingDisplay = false;
                // The rating is sent before the store page is opened; the request's callback later
                // dismisses this dialog a second time.
                sendRatingToServer(rb_feedback.getRating(), edtReview.getText().toString());
                try {
                    // Tries the web store address first; if no activity can handle it,
                    // ActivityNotFoundException triggers the market: scheme below. An exception
                    // from that second attempt is not caught.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getActivity().getPackageName())));
                }
                dismiss();

            }
        });

        return builder;
    }

    /**
     * Sends the rating as a rounded whole number: Math.round turns 3.5 into 4 and 2.4 into 2, and
     * the number is sent as the string "4" or "2".
     */
    private void sendRatingToServer(float rating, String comments) {
        JSONObject mObject = new JSONObject();
        try {
            mObject.put("rating", String.valueOf(Math.round(rating)));
            // The comment is sent unchanged, including an empty string when the review field is
            // left blank.
            mObject.put("comments", comments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Paramspass", mObject + " f");
        RequestBody Param = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mObject.toString());
        NetworkTask task = new NetworkTask(getActivity(), Param, false, NetworkTask.POST);
        task.setCallbackListener(new NetworkTask.NetworkTaskCallback() {
            @Override
            public void onTaskCompleted(String response, ServerError error) {
                // The app is marked as rated only when the server returns a body; on an error
                // nothing is stored.
                if (response != null) {
                    // Uses the application context because the callback can run after this
                    // fragment has been detached; commit writes the preference synchronously
                    // before isAppRated is set.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ShareGApplication.getContext()).edit();
                    editor.putBoolean(Constants.APP_RATED, true);
                    editor.commit();
                    ShareGApplication.isAppRated=true;
                }
                Log.d("ResponseFromSerer", response + " e " + error);

                dismiss();
            }

        });
        // The endpoint path is passed at execute time, after the callback has been registered.
        task.execute("AppRating/create");
    }

}
