/*
 * Shows a session bill built from the StopResponse passed in the arguments and sends the user's
 * rating of that session to the server. onCreate registers onSubmitRating with the application,
 * and the list adapter reports ratings through that callback. Each rating is POSTed to
 * data/<chargeID>/rating, and a failed request is retried after two seconds. The "is_rated" flag
 * in default shared preferences records whether the request succeeded. On success the dialog
 * closes, and on every third session it first checks the app rating, which may open
 * RatingFragment. The static showBill flag decides whether the back button may close the dialog.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.BillDialogAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.RateApp;
import co.quadano.sdk.pojo.RatingResponseObject;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.OnSubmitRating;
import co.quadano.sdk.utils.UserInterface;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDialog extends DialogFragment {
    public static BillDialog billDialog;
    /**
     * True while the bill still awaits a rating; the dialog's onBackPressed closes it only when
     * this is false.
     */
    public static boolean showBill;
    public ShareGApplication shareGApplication;
    private BillDialogAdapter adapter;
    private ListView listView;
    private StopResponse stopResponse;
    /**
     * Counts consecutive failed submissions and is reset to 0 on success, so one submission leads
     * to at most three requests.
     */
    private int retryCount = 0;
    /**
     * Static button whose click listener, set in onCreateView, dismisses the instance that created
     * it.
     */
    public static Button dismiss;
    /**
     * The application passes rating, feedback and charge id to this callback; it shows a progress
     * indicator, and the network callbacks below hide it.
     */
    private OnSubmitRating onSubmitRating = new OnSubmitRating() {
        @Override
        public void onSubmit(float rating, String feedback, String chargeID) {
            try {
                if (Constants.isChines){
                    UserInterface.showProgress("加载...", getActivity());

                }else {
                    UserInterface.showProgress("Loading...", getActivity());

                }
                sendSessionFeedback(rating, feedback, chargeID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // The cast throws ClassCastException unless the host application is a ShareGApplication.
        shareGApplication = (ShareGApplication) getActivity().getApplication();
        shareGApplication.setOnSubmitRating(onSubmitRating);
        // Clears "is_rated" every time a bill dialog is created, so a stored true refers only to
        // the current bill.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean("is_rated", false);
        editor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill_dialog_fragment, container, false);
        view.setTag("bill");
        // Set here rather than in onCreate, so it refers to the instance whose view was built most
        // recently.
        billDialog = this;
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        listView = view.findViewById(R.id.lv_bill);
        dismiss = new Button(getActivity());

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hView = mInflater.inflate(R.layout.bill_header, null, false);

        TextView sessionSummary = hView.findViewById(R.id.textView_session_summary);
        if (Constants.isChines){
            sessionSummary.setText(" 本期费用总结");
        }else {
            sessionSummary.setText("SESSION SUMMARY");

        }

        // Added before setAdapter; older ListView versions reject headers added after an adapter
        // is set.
        listView.addHeaderView(hView);
        TextView textView = hView.findViewById(R.id.txtClose);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (getArguments() != null) {
            // The bill is the serializable "stopResponse" argument, wrapped in a one-element list
            // for the adapter.
            stopResponse = (StopResponse) getArguments().getSerializable("stopResponse");
            ArrayList<StopResponse> billList = new ArrayList<>();
            billList.add(stopResponse);
            if (billList.size() > 0) {
                // When the caller passed "from" or the bill has no rating yet, the close text is
                // hidden and back is blocked, so the user must rate first.
                if (getArguments().containsKey("from") || billList.get(0).getRating() == null) {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                        showBill = true;
                    }
                }
                adapter = new BillDialogAdapter(getActivity(), billList, shareGApplication, getView());
                listView.setAdapter(adapter);
            }
        }
        if (stopResponse == null) {
            // Creating the dialog without a "stopResponse" argument fails here.
            throw new IllegalStateException("Stop Response Not");
        }

        // An existing rating re-enables back even if the "from" check above set showBill, but the
        // close text stays hidden.
        if (stopResponse.getRating() != null) {
            showBill = false;
        }

        dismiss.setOnClickListener(v -> {
            dismiss();
        });
        hView.setOnClickListener(v -> UserInterface.hideKeyboard(getActivity(), v));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inside this Dialog subclass, dismiss() resolves to Dialog.dismiss, which closes the
        // window directly.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!showBill) {
                    dismiss();
                }
            }
        };
    }

    private void sendSessionFeedback(float rating, String comment, String chargeID) {
        JSONObject jO = new JSONObject();
        try {
            // Math.round rounds half up and the result is sent as a string: 3.5 gives "4", 2.4
            // gives "2".
            jO.put("rating", String.valueOf(Math.round(rating)));
            jO.put("comment", comment);
            jO.put("actual", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jO.toString());
        // Sends the POST, and its callback decides between finishing and retrying.
        NetworkTask networkTask = new NetworkTask(getActivity(), requestBody, false, NetworkTask.POST);
        networkTask.setCallbackListener((response, error) -> {
            // Responses that arrive after the fragment has detached are ignored.
            if (getActivity() != null) {
                if (response != null && error == null) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("is_rated", true);
                    editor.apply();
                    retryCount = 0;
                    // Any response that parses to a non-null object clears showBill.
                    RatingResponseObject ro = GsonUtils.getInstance().fromJson(response, RatingResponseObject.class);
                    if (ro != null) {
                        showBill = false;
                    }

                    // Check for an app rating every third session
                    int totalSessions = pref.getInt(Constants.TOTAL_SESSIONS, 0);
                    // With 6 stored sessions, mode is 0 and the app-rating check runs; with 7,
                    // mode is 1 and the dialog simply closes.
                    int mode = totalSessions % 3;
                    Log.d("total_sessions", totalSessions + " mode " + mode);
                    // A count of 0, which is also the default when nothing is stored, closes the
                    // dialog even though 0 % 3 is 0.
                    if (totalSessions > 0) {
                        if (mode == 0) {
                            checkAppRating();
                        } else {
                            UserInterface.hideProgress(getActivity());
                            dismiss();
                        }
                    } else {
                        UserInterface.hideProgress(getActivity());
                        dismiss();
                    }

                    // Both listeners are notified on every successful submit, whichever branch ran
                    // above.
                    if (shareGApplication.getOnBillRated() != null) {
                        shareGApplication.getOnBillRated().onRated();
                    }
                    if (shareGApplication.getOnShareGNotificationRecieved() != null) {
                        shareGApplication.getOnShareGNotificationRecieved().onPaymentSucess();
                    }
                } else {

                    // A failed or empty response marks the bill as not rated.
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("is_rated", false);
                    editor.apply();

                    // A retry is scheduled unless this is the third failure, whether or not an
                    // error was given.
                    if (retryCount < 2) {
                        retryCount++;
                        // The retry waits two seconds on a new thread and calls
                        // sendSessionFeedback from there with the same arguments.
                        new Thread(() -> {
                            try {
                                Thread.sleep(2000);
                                if (retryCount < 3) {
                                    sendSessionFeedback(rating, comment, chargeID);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    } else {
                        // After the third failure only the progress indicator is hidden; the
                        // dialog stays open and showBill keeps its value.
                        UserInterface.hideProgress(getActivity());
                    }
                }
            }
        });
        // For charge id "abc", the request path is "data/abc/rating".
        networkTask.execute("data/" + chargeID + "/rating");
    }

    /**
     * Sends a GET to findExistingAppRating and, when the parsed status is false, opens
     * RatingFragment before closing the bill.
     */
    public void checkAppRating() {
        NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
        networkTask.setCallbackListener((response, error) -> {
            // Once the fragment has detached nothing is done. Otherwise progress is hidden and the
            // dialog dismissed whatever the outcome, so a failed check never leaves the bill open.
            if (getActivity() == null) {
                return;
            }
            UserInterface.hideProgress(getActivity());
            Log.d("ResponseFromServer", response + " res");
            if (response != null && error == null) {
                RateApp ro = GsonUtils.getInstance().fromJson(response, RateApp.class);
                // A response that parses to null opens nothing, and the dialog is still dismissed
                // below.
                if (ro != null) {
                    if (!ro.isStatus() && getActivity() != null) {
                        new RatingFragment().show(getActivity().getSupportFragmentManager(), "d");
                    }
                }
            }
            dismiss();
        });
        networkTask.execute("findExistingAppRating");
    }
}
