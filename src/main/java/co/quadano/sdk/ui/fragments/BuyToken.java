/*
 * Shows a screen with a back button and a buy button. The buy button posts a fixed token purchase
 * request to "request/token" through NetworkTask and reports the outcome in a snackbar. The back
 * button dismisses any open snackbar and pops this fragment off the back stack.
 */
package co.quadano.sdk.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.SummaryResponse;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyToken extends Fragment {
    ImageView imgBack;
    Button btnBuy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buy_token, container, false);
        imgBack = (ImageView) root.findViewById(R.id.iv_back);
        btnBuy = (Button) root.findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(view -> buyToken());
        imgBack.setOnClickListener(view -> {
            UserInterface.dismissSnack();
            // Pops synchronously, so the fragment is removed before the click handler returns.
            getFragmentManager().popBackStackImmediate();
        });
        return root;

    }

    /**
     * Sends isInAppPurchase=true with tokenAmount "100" as a string. A JSONException is only
     * printed, so the request still goes out with whatever fields were set.
     */
    final void buyToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isInAppPurchase", true);
            jsonObject.put("tokenAmount", "100");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), requestBody, true, 2);
        networkTask.setCallbackListener((responseFromServer, serverErrorFromServer) -> {
            Log.d("ResponsefromWifi", responseFromServer + " g");
            // On success, the snackbar is shown only when the parsed response has result true. A
            // null response with no error, or a false result, shows nothing.
            if (serverErrorFromServer == null && responseFromServer != null) {
                SummaryResponse summaryResponse = GsonUtils.getInstance().fromJson(responseFromServer, SummaryResponse.class);
                if (summaryResponse != null) {
                    if (summaryResponse.isResult()) {
                        UserInterface.showSnack(summaryResponse.getMessage(), true, getView(), null, null);
                    }
                }
            } else if (serverErrorFromServer != null) {
                // The retry action calls buyToken again, building and sending a new request. Its
                // label is in Chinese when Constants.isChines is set.
                UserInterface.showSnack(serverErrorFromServer.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", view -> buyToken());
            }
        });
        networkTask.execute("request/token");

    }
}
