/*
 * An activity that collects three required free-text answers (travel, occupation, reason) and
 * posts them with a reward type as JSON. onCreate wires the views, takes the reward type from the
 * launching intent and clears each field's error as soon as it is edited. Submit runs validation,
 * then onSubmitUserDetails sends the request. Its callback records an analytics event, notifies an
 * optional application-level listener and closes the screen on success. On failure it closes
 * quietly for 401/402, or logs a failure event and shows a toast.
 */
package co.quadano.sdk.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.CallBackListener;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.textfield.TextInputLayout;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardUserDetails extends AppCompatActivity {

    Button btnSubmit;
    EditText txt_user_1, txt_user_2, txt_user_3;
    TextInputLayout msg_layout_1, msg_layout_2, msg_layout_3;
    ImageView iv_back;
    /**
     * Sent in the payload; it comes from the "rewardType" intent extra, or "personal_survey" when
     * that extra is absent.
     */
    String rewardType;

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.help_user_details);

        msg_layout_1 = findViewById(R.id.msg_layout_1);
        msg_layout_2 = findViewById(R.id.msg_layout_2);
        msg_layout_3 = findViewById(R.id.msg_layout_3);

        txt_user_1 = findViewById(R.id.txt_user_1);
        txt_user_2 = findViewById(R.id.txt_user_2);
        txt_user_3 = findViewById(R.id.txt_user_3);

        btnSubmit = findViewById(R.id.b_submit);

        iv_back = findViewById(R.id.iv_back);

        if(getIntent().getStringExtra("rewardType") != null) {
            rewardType = getIntent().getStringExtra("rewardType");
        } else {
            rewardType = "personal_survey";
        }

        iv_back.setOnClickListener(v -> {
            finish();

        });

        // Each watcher clears only its own layout's error after any edit, so a "Field is required"
        // message disappears as soon as the user types.
        txt_user_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                msg_layout_1.setErrorEnabled(false);
            }
        });

        txt_user_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                msg_layout_2.setErrorEnabled(false);
            }
        });

        txt_user_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                msg_layout_3.setErrorEnabled(false);
            }
        });

        btnSubmit.setOnClickListener(v -> {
            onSubmitValidate();
        });
    }

    /**
     * Checks fields in order and stops at the first empty one, so only one error shows at a time.
     * For example, if fields 1 and 3 are blank, only field 1 is marked. Whitespace-only input
     * counts as empty because of trim().
     */
    private void onSubmitValidate() {
        try {
            if (txt_user_1.getText().toString().trim().length() == 0) {
                msg_layout_1.setError("Field is required");
            } else if (txt_user_2.getText().toString().trim().length() == 0) {
                msg_layout_2.setError("Field is required");
            } else if (txt_user_3.getText().toString().trim().length() == 0) {
                msg_layout_3.setError("Field is required");
            } else {
                onSubmitUserDetails();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSubmitUserDetails() {

        // Guards against a missing context before building a request that needs one.
        if(getApplicationContext() == null) {
            return;
        }

        JSONObject payload = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whichever keys were
        // added before the failure.
        try {
            payload.put("travel", txt_user_1.getText().toString().trim());
            payload.put("occupation", txt_user_2.getText().toString().trim());
            payload.put("reason", txt_user_3.getText().toString().trim());
            payload.put("rewardType", rewardType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload.toString());
        // The context, JSON body, flag and POST method are passed to the task; the endpoint path
        // is given later in execute().
        NetworkTask task = new NetworkTask(getApplicationContext(), body, true, NetworkTask.POST);
        task.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String result, ServerError error) {

                // The context is checked again because the callback can run after the activity
                // state has changed.
                if(getApplicationContext() == null) {
                    return;
                }

                // Success needs both a null error and a non-null result; a null error with a null
                // result matches neither branch, and the screen stays open.
                if (error == null && result != null) {
                    try {
                        // The analytics properties read the fields again at callback time, so they
                        // reflect the text as it is now, not the text that was sent.
                        Properties properties = new Properties();
                        Properties eventPropertie = new Properties();
                        eventPropertie.put("Build Type", "production");
                        eventPropertie.put("Version", ShareGApplication.getVersion());
                        eventPropertie.put("User_key", ShareGApplication.getUniqueID());
                        eventPropertie.put("travel", txt_user_1.getText().toString().trim());
                        eventPropertie.put("occupation", txt_user_2.getText().toString().trim());
                        eventPropertie.put("reason", txt_user_3.getText().toString().trim());
                        properties.put("Event Properties", eventPropertie);
                        properties.put("Event Description", "Help us improve");
                        properties.put("Screen Name", "Help us improve");
                        UserInterface.addSegmentSceenProperties("Updated Help us improve", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener is optional; when one is registered, it is told the update
                    // succeeded before the activity finishes.
                    if (ShareGApplication.getRewardUserDetailsListener() != null) {
                        ShareGApplication.getRewardUserDetailsListener().onUpdateUserDetails(true);
                    }
                    finish();
                } else {
                    if (error != null) {
                        // Response codes 401 and 402 close the screen without an analytics event
                        // or toast; any other error stays on screen so the user can retry.
                        if(error.getResponseCode() == 401 || error.getResponseCode() == 402){
                            finish();
                        }else {
                            try {
                                Properties properties = new Properties();
                                Properties eventPropertie = new Properties();
                                eventPropertie.put("Build Type", "production");
                                eventPropertie.put("Version", ShareGApplication.getVersion());
                                eventPropertie.put("User_key", ShareGApplication.getUniqueID());
                                eventPropertie.put("travel", txt_user_1.getText().toString().trim());
                                eventPropertie.put("occupation", txt_user_2.getText().toString().trim());
                                eventPropertie.put("reason", txt_user_3.getText().toString().trim());
                                // The failure event adds the server's response message, which the
                                // toast below also shows.
                                eventPropertie.put("failed reason", error.getResponseMessage());
                                properties.put("Event Properties", eventPropertie);
                                properties.put("Event Description", "Help us improve");
                                properties.put("Screen Name", "Help us improve");
                                UserInterface.addSegmentSceenProperties("Failed Help us improve", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            UserInterface.showFailedToast(getApplicationContext(), error.getResponseMessage());
                        }
                    }
                }
            }
        });
        // The endpoint is fixed for every reward type; the type travels only inside the JSON
        // payload.
        task.execute(new String[]{"/userRewards/update/personalSurvey"});
    }
}
