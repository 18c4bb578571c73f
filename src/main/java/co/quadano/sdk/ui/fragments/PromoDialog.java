/*
 * Asks the user for a promo code, posts it to the promo/v2/add endpoint and passes the server's
 * answer back to a target fragment. Tapping Add validates the field, shows a progress dialog and
 * sends {"code": ...} as JSON through NetworkTask. The callback parses the body as an array of
 * PromoResponse, falls back to a single PromoResponse, or wraps a server error message in a new
 * PromoResponse. Every outcome is delivered to getTargetFragment().onActivityResult with
 * requestCode 1 and resultCode 1 under the extra key "array". The caller must therefore set a
 * target fragment before showing the dialog.
 */
package co.quadano.sdk.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import co.quadano.sdk.R;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.PromoResponse;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DialogFragment, so it can be shown as a dialog or, with showsDialog off, embedded; onResume
 * handles the embedded case by returning early.
 */
public class PromoDialog extends DialogFragment {

    /**
     * Views bound in onCreateView; progressDialog is replaced with a new instance on every Add tap
     * that passes validation.
     */
    EditText edtPromo;
    Button btnAdd, btnCancel;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment choose its default theme for STYLE_NO_TITLE; setStyle must
        // run here, before the dialog is created, to take effect.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attachToRoot false applies its layout parameters but leaves
        // attaching to the framework.
        View view = inflater.inflate(R.layout.fragment_promo_dialog, container, false);
        edtPromo = (EditText) view.findViewById(R.id.edtPromo);
        btnAdd = (Button) view.findViewById(R.id.btnAdd);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        // Cancel closes the dialog without calling the target fragment, so the target receives no
        // result at all.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.hideKeyboard(getActivity(), view);
                // Only an empty field is rejected; a code made of spaces passes and is sent as is,
                // and the error text shows on the field with no request made.
                if (edtPromo.getText().toString().length() == 0) {
                    edtPromo.setError("Promo code");
                    return;
                }
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Connecting...");
                progressDialog.show();
                JSONObject mObject = new JSONObject();
                try {
                    // JSONObject.put throws only for a null name, so with the literal key "code"
                    // the catch below is not expected to run.
                    mObject.put("code", edtPromo.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody Param = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mObject.toString());
                // A new NetworkTask is created per tap; the POST mode selects the HTTP method for
                // the JSON body built above.
                NetworkTask task = new NetworkTask(getActivity(), Param, false, NetworkTask.POST);
                task.setCallbackListener(new NetworkTask.NetworkTaskCallback() {
                    @Override
                    public void onTaskCompleted(String response, ServerError error) {
                        // This callback runs after the request, so the fragment may already be
                        // detached (cancelled, or its activity recreated); then nothing is left to
                        // update and getTargetFragment and dismiss would fail.
                        if (!isAdded())
                            return;
                        progressDialog.dismiss();
                        Log.d("CallBackResponse", response + " error:" + error);

                        // A non-null response wins even if an error is also present, so the error
                        // branch runs only when the response is null.
                        if (response != null) {

                            // The server may answer with either a list or a single object
                            try {
                                PromoResponse[] mResponse = GsonUtils.getInstance().fromJson(response, PromoResponse[].class);

                                Intent returnIntent = new Intent();
                                // The same key "array" carries either a PromoResponse[] or a
                                // single PromoResponse, so the receiver has to check the extra's
                                // type before using it.
                                returnIntent.putExtra("array", mResponse);
                                // requestCode and resultCode are both fixed at 1 for every
                                // outcome; the receiver tells success from failure only by the
                                // content of the extra.
                                getTargetFragment().onActivityResult(1, 1, returnIntent);

                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();

                                // A body that is neither an array nor an object throws again here;
                                // it is logged and the dialog closes without a result.
                                try {
                                    PromoResponse mResponse = GsonUtils.getInstance().fromJson(response, PromoResponse.class);

                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("array", mResponse);
                                    getTargetFragment().onActivityResult(1, 1, returnIntent);
                                } catch (JsonSyntaxException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            dismiss();
                        } else if (error != null) {
                            Log.d("CallBackResponse", " error:" + error.getResponseMessage());

                            // A PromoResponse with only its message set, so the server's error
                            // text travels through the same extra key and path as a success.
                            PromoResponse mResponse = new PromoResponse();
                            mResponse.setMessage(error.getResponseMessage());

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("array", mResponse);
                            getTargetFragment().onActivityResult(1, 1, returnIntent);

                            dismiss();

                        }
                    }
                });
                // The endpoint path is given at execute time; the callback above is set first so
                // it is registered before the request starts.
                task.execute("promo/v2/add");
            }
        });

        // Requests focus on the code field so typing can start right away.
        edtPromo.requestFocus();
        return view;
    }

    /**
     * Resizes the window on every resume, so the width follows the display again after rotation.
     */
    @Override
    public void onResume() {

        super.onResume();

        // getDialog is null when the fragment is embedded rather than shown as a dialog; then
        // there is no window to size.
        if (getDialog() == null)
            return;
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point point = new Point();
        // getSize fills the display size in pixels, for example 1080 by 1920 on a portrait phone,
        // which gives a layout of 1080 px wide with a height that wraps.
        display.getSize(point);
        int width = point.x;

        // Full screen width, height wraps the content
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
