/*
 * Lists in-app credit packs fetched from the backend, lets the user pick one, and runs the
 * purchase through the bound Play billing service. The flow goes buy button, then AsyncTaskRunner
 * (consume any owned copy, fetch SKU details, launch the buy intent), then the host's result is
 * passed to onActivityResultInAppPurchase, then CheckingProductID/checkValidation confirms the
 * order, and finally purchasedItem reports it to the backend and refreshes credits through
 * getWiFiSummary. Static fields (activity, selectedPos, selectedCredits, requestedItem,
 * snack_view) carry state between the fragment instance and these static callbacks. A three-minute
 * guard stored in default shared preferences blocks repeated purchases. After a confirmed
 * purchase, a dialog asks for VPN consent and notification permission if either is missing.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.InAppPurchase.util.Purchase;
import co.quadano.sdk.InAppPurchase.util.Security;
import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.BuyCreditAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.BuyCreditModel;
import co.quadano.sdk.utils.BuyCreditsInAppListener;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.android.vending.billing.IInAppBillingService;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.ProductPurchase;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment screen for buying credit packs; most purchase-completion logic is static so it can run
 * after the fragment's own callbacks, using the static activity reference.
 */
public class BuyCredit extends Fragment {

    /**
     * Three-column grid of packs; its adapter is replaced each time the pack list loads.
     */
    public RecyclerView recyclerView;
    BuyCreditAdapter buyCreditAdapter;
    TextView buyable_value, buyable_mb;
    Button btn_buy_credits;
    LinearLayout footer_lay;
    /**
     * Billing service stub; null until mServiceConn connects and again after a disconnect, and
     * AsyncTaskRunner calls it directly.
     */
    IInAppBillingService mService;

    /**
     * Backend id of the pack being bought, captured in AsyncTaskRunner.onPreExecute and later used
     * by CheckingProductID as the path suffix for purchasedItem.
     */
    public static String requestedItem;

    /**
     * Shared context for all static methods; overwritten by every onCreateView, so the most
     * recently created instance's activity wins.
     */
    public static Activity activity;
    /**
     * One-based position of the chosen pack, sent as the "pack" value in every analytics event; 0
     * until the pack list loads.
     */
    public static int selectedPos = 0;
    /**
     * Pack currently shown in the footer; every analytics event and the purchase flow read it, so
     * it must be set before the buy button is usable.
     */
    public static BuyCreditModel selectedCredits;

    /**
     * Root view kept so the static purchasedItem can anchor its success snackbar.
     */
    public static View snack_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_buy_credit, container, false);

        // Stored before any network call, because the static callbacks read this field rather than
        // getActivity().
        activity = getActivity();

        snack_view = rootView;

        recyclerView = rootView.findViewById(R.id.recycler_view);
        buyable_value = rootView.findViewById(R.id.buyable_value);
        buyable_mb = rootView.findViewById(R.id.buyable_mb);
        btn_buy_credits = rootView.findViewById(R.id.btn_buy_credits);
        footer_lay = rootView.findViewById(R.id.footer_lay);

        recyclerView.setHasFixedSize(true);

        // Three packs per row.
        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(recyclerLayoutManager);

        // Add divider.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));

        recyclerView.addItemDecoration(dividerItemDecoration);

        // Footer (price text and buy button) stays hidden until a non-empty pack list arrives, so
        // buyCredits cannot run with selectedCredits unset on the first load.
        footer_lay.setVisibility(View.GONE);

        // First attempt of the pack-list fetch; the callback retries up to attempt 3.
        inAppPurchaseItems(1);

        // Binds the in-app billing service by action; setting the package makes the intent
        // explicit, which bindService requires on newer Android versions.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // BIND_AUTO_CREATE starts the service if needed; mService is set asynchronously in
        // mServiceConn, not by this call.
        if (getActivity() != null)
            getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Buy button goes through the purchase-frequency guard in buyCredits.
        btn_buy_credits.setOnClickListener(view -> buyCredits());

        return rootView;
    }

    /**
     * Returns true when more than three minutes (1000 * 3 * 60 = 180000 ms) have passed since the
     * given epoch-millisecond time. With the preference default of 0 the difference is the current
     * epoch time, so a first purchase always passes; a purchase stored 2 minutes ago gives 120000,
     * which is not greater than 180000, so the result is false; exactly 180000 is also false.
     */
    public static Boolean isTimeUpdate(long preferencedLastPurchaseTime) {

        Calendar cal = Calendar.getInstance();
        Calendar calNew = Calendar.getInstance();
        calNew.setTimeInMillis(preferencedLastPurchaseTime);

        // Difference is current time minus stored time in milliseconds; a stored time in the
        // future gives a negative value and therefore false.
        long difference = cal.getTimeInMillis() - calNew.getTimeInMillis();

        if (difference > (1000 * 3 * 60)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entry point of the buy button: allowed only when the last confirmed purchase is older than
     * three minutes, otherwise the user sees an alert and nothing else runs.
     */
    private void buyCredits() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The timestamp is written only by CheckingProductID after a confirmed purchase, so
        // cancelled or failed attempts never start the cooldown.
        long preferencedLastPurchaseTime = sharedPref.getLong("last_in_app_purchase_time", 0);

        if (isTimeUpdate(preferencedLastPurchaseTime)){
            try {
                Properties segment_properties = new Properties();
                Properties eventProperties = new Properties();
                eventProperties.put("Build Type", "production");
                eventProperties.put("Version", ShareGApplication.getVersion());
                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                // Analytics failures are caught below so they never block the purchase task.
                eventProperties.put("pack", selectedPos);
                eventProperties.put("pack_price", selectedCredits.getAmount());
                segment_properties.put("Event Properties", eventProperties);
                segment_properties.put("Event Description", "Purchase Credits");
                segment_properties.put("Screen Name", "In-App Purchase");

                UserInterface.addSegmentSceenProperties("Purchase Credits", segment_properties);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The billing calls must run off the main thread, so they go through AsyncTaskRunner.
            new AsyncTaskRunner().execute();
        }else {
            UserInterface.showUnableOKAlert(getActivity(), "You are not allowed to make frequent purchases. Please try after sometime!", false, null);
        }
    }

    /**
     * Keeps mService in step with the binding; onDestroy unbinds using this same object.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Converts the raw binder into the billing interface used by AsyncTaskRunner.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Unbinds the billing service; the try block absorbs the exception thrown when the service was
     * never bound or was already unbound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mServiceConn != null) {
                if (getActivity() != null)
                    getActivity().unbindService(mServiceConn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the pack list from the backend and fills the grid. A failure other than 401/402
     * retries with attempt + 1 while attempt <= 2, so at most three requests go out: attempt 1
     * fails and calls 2, attempt 2 fails and calls 3, and attempt 3 fails with 3 <= 2 false, so it
     * stops. A 401 or 402 replaces the main container with the splash screen instead.
     */
    public void inAppPurchaseItems(final int attempt) {

        NetworkTask networkTask = new NetworkTask(getActivity(), false, 1);
        networkTask.setCallbackListener((result, error) -> {

            if (result != null && error == null) {

                // The response is a JSON array of packs, parsed with the shared Gson instance into
                // BuyCreditModel objects.
                BuyCreditModel[] buyCreditModels = GsonUtils.getInstance().fromJson(result, BuyCreditModel[].class);

                ArrayList<BuyCreditModel> arrayList = new ArrayList<>();

                for (BuyCreditModel buyCreditModel : buyCreditModels) {
                    arrayList.add(buyCreditModel);
                }

                // The fragment may have been detached while the request was in flight; touching
                // views or creating the adapter would then need a missing context.
                if (getActivity() == null) {
                    return;
                }

                // With two or more packs the second one (index 1) is preselected; selectedPos is
                // one-based, so it becomes 2, and the adapter receives index 1 as its highlighted
                // row.
                if (arrayList.size() > 1) {
                    selectedCredits = arrayList.get(1);
                    selectedPos = 2;
                    setBuyableValues(selectedCredits);
                    footer_lay.setVisibility(View.VISIBLE);
                    buyCreditAdapter = new BuyCreditAdapter(getActivity(), arrayList, 1, buyCreditsInAppListener);
                } else if (arrayList.size() > 0) {
                    // With exactly one pack it is selected as position 1. With an empty list
                    // neither branch runs, selectedCredits stays as it was and the footer remains
                    // hidden.
                    selectedCredits = arrayList.get(0);
                    selectedPos = 1;
                    setBuyableValues(selectedCredits);
                    footer_lay.setVisibility(View.VISIBLE);
                    buyCreditAdapter = new BuyCreditAdapter(getActivity(), arrayList, 0, buyCreditsInAppListener);
                }

                // On an empty list this sets whatever adapter the field already holds, which is
                // null on first load.
                recyclerView.setAdapter(buyCreditAdapter);

            } else {

                // Backend refuses the session with 401 or 402: the user is sent back to the splash
                // screen in place of further retries.
                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    if (activity != null)
                        ((ShareGApplication) activity.getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                } else {
                    if (attempt <= 2) {
                        inAppPurchaseItems(attempt + 1);
                    }
                }
            }
        });

        // GET endpoint for the pack list; the type query selects which packs the backend returns.
        networkTask.execute("inapppurchaseoptions?type=ProdNewPack");
    }

    /**
     * Updates the footer from a pack: two usage lines and the button label with the credit count.
     */
    private void setBuyableValues(BuyCreditModel buyCreditModel) {

        // getCredits is a string; a non-numeric value makes parseDouble throw
        // NumberFormatException on the UI thread.
        double cr = Double.parseDouble(buyCreditModel.getCredits());

        // Rounds to zero decimals, then UserInterface formats it for display in the button label.
        String credit = UserInterface.roundWithComma(UserInterface.round(cr, 0));

        buyable_mb.setText(buyCreditModel.getUsageOne());
        buyable_value.setText(buyCreditModel.getUsageTwo());
        btn_buy_credits.setText("Buy " + credit + " Credits");
    }

    /**
     * Adapter callback when the user taps a pack: logs the change, then moves the selection and
     * footer to that pack.
     */
    BuyCreditsInAppListener buyCreditsInAppListener = new BuyCreditsInAppListener() {
        @Override
        public void onSelectedItem(int pos, BuyCreditModel buyCreditModel) {

            try {
                Properties segment_properties = new Properties();
                Properties eventProperties = new Properties();
                eventProperties.put("Build Type", "production");
                eventProperties.put("Version", ShareGApplication.getVersion());
                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                // The adapter position is zero-based; adding 1 matches the one-based selectedPos
                // used in all events.
                eventProperties.put("pack", (pos + 1));
                eventProperties.put("pack_price", buyCreditModel.getAmount());
                segment_properties.put("Event Properties", eventProperties);
                segment_properties.put("Event Description", "Change Credit Pack Selection");
                segment_properties.put("Screen Name", "In-App Purchase");

                UserInterface.addSegmentSceenProperties("Change Credit Pack Selection", segment_properties);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Position and pack are updated together so the next buyCredits and its events
            // describe the same pack.
            selectedPos = pos + 1;
            selectedCredits = buyCreditModel;
            setBuyableValues(buyCreditModel);
        }
    };

    /**
     * Background purchase start: clears any owned copy of the chosen product, then launches the
     * Play buy intent. It returns null when Play reports the item as already owned, the SKU id
     * when the details list was processed, the response code as text when SKU details failed, and
     * an empty string on a remote or JSON error.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * Runs on the main thread before doInBackground, so the progress dialog appears and
         * requestedItem is fixed before any billing call.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UserInterface.showProgress("Connecting...", getActivity());

            // Captured here because selectedCredits can change if the user taps another pack while
            // the purchase runs.
            requestedItem = selectedCredits.getId();
        }

        /**
         * All mService calls use billing API version 3 and need the service to be connected
         * already; any RemoteException or JSONException ends the task with the current resultNew.
         */
        @Override
        protected String doInBackground(String... params) {

            // Empty string is the value returned when the first billing block fails.
            String resultNew = "";
            Bundle querySkus;

            try {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(selectedCredits.getProductId());
                querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                // Billing support is queried for both one-time products and subscriptions, while
                // the flow below works only with "inapp" products.
                int response = mService.isBillingSupported(3, activity.getPackageName(), "inapp");

                response = mService.isBillingSupported(3, activity.getPackageName(), "subs");

                // A null continuation token is passed, so only the first page of owned items is
                // read.
                Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(),
                        "inapp", null);
                // Uses the helper because the response code may be missing or stored as a Long.
                response = getResponseCodeFromBundle(ownedItems);

                // Owned items are only checked when the query succeeds; the purchase flow continues either way.
                ownedCheck:
                {
                    if (response != 0) {
                        break ownedCheck;
                    }
                    if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                            || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                            || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                        System.out.println("Bundle returned from getPurchases() doesn't contain required fields.");
                        break ownedCheck;
                    }

                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // The three lists are read with the same index, so they are assumed to be the
                    // same length and in the same order.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        Log.d("PurchaseItem", purchaseData + " f");

                        // Each entry is the purchase JSON; a missing purchaseToken or productId
                        // throws JSONException and aborts the task.
                        JSONObject jsonObject = new JSONObject(purchaseData);

                        String token = jsonObject.getString("purchaseToken");
                        String productId = jsonObject.getString("productId");

                        // Consuming an owned copy of the selected product lets it be bought again,
                        // because Play allows another purchase of a one-time product only after it
                        // has been consumed; owned copies of other products are left alone.
                        if (token != null) {
                            if (productId.equals(selectedCredits.getProductId()))
                                mService.consumePurchase(3, activity.getPackageName(), token);
                        }

                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);

                        // Checks the purchase signature against the app's public key; the outcome
                        // is only printed and does not change the flow.
                        boolean verifiedPurchaseDetails = Security.verifyPurchase(Constants.base64EncodedGooglePlayKey, purchaseData, signature);
                        if (verifiedPurchaseDetails) {
                            System.out.println("Sku is owned: " + sku);
                            Purchase purchase = new Purchase("inapp", purchaseData, signature);
                            String token1 = purchase.getToken();
                            if (TextUtils.isEmpty(token1)) {
                                System.out.println("BUG: empty/null token!");
                                System.out.println("Purchase data: " + purchaseData);
                            }
                        } else {
                            System.out.println("Purchase signature verification **FAILED**. Not adding item.");
                            System.out.println("   Purchase data: " + purchaseData);
                            System.out.println("   Signature: " + signature);
                        }
                    }

                    // Further pages are not requested; the token is only printed.
                    String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    System.out.println("Continuation token: " + continuationToken);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                return resultNew;
            } catch (JSONException exc) {
                exc.printStackTrace();
                return resultNew;
            }


            try {
                // Reuses the SKU list built above for the selected product's Play product id.
                Bundle skuDetails = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);

                // Reads RESPONSE_CODE directly with getInt, unlike the owned-items check, so a
                // missing code reads as 0.
                int response = skuDetails.getInt("RESPONSE_CODE");

                // On a non-zero code the task returns that code as text and launches nothing.
                resultNew = "" + response;

                // Code 0 means success; only then is the details list walked and a buy intent
                // requested for each entry.
                if (response == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        // The last processed SKU id becomes the result, which onPostExecute treats
                        // like any non-null value.
                        resultNew = sku;
                        String price = object.getString("price");

                        // The per-user identifier for this pack is passed as the developer payload
                        // of the buy intent.
                        String id = ShareGApplication.getUserPurchaseIdentifier(selectedCredits.getId());

                        // Requests a buy intent for this SKU as a one-time "inapp" product.
                        Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(),
                                sku, "inapp", id);


                        for (String key : buyIntentBundle.keySet()) {
                            buyIntentBundle.get(key);
                        }


                        if (buyIntentBundle != null) {

                            // A BUY_INTENT means Play can show its purchase screen; otherwise the
                            // bundle's response code explains why not.
                            if (buyIntentBundle.getParcelable("BUY_INTENT") != null) {
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                // Starts Play's purchase UI from the shared activity; its result
                                // arrives at that activity with request code 1001 and no extra
                                // flags.
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0));

                            } else {

                                if (buyIntentBundle.containsKey("RESPONSE_CODE")) {
                                    int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                                    // Code 7 is Play's already-owned response; null makes
                                    // onPostExecute show the already-purchased toast.
                                    if (responseCode == 7) {
                                        resultNew = null;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return resultNew;
            } catch (JSONException exc) {
                exc.printStackTrace();
                return resultNew;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                return resultNew;
            }

            // Reached after the SKU loop, with the response code, last SKU or null set above.
            return resultNew;
        }

        /**
         * Always hides the progress dialog; only a null result produces user feedback here, and
         * every other outcome is handled by the activity result path.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            UserInterface.hideProgress(getActivity());

            if(result == null){
                // Item already owned.
                Toast.makeText(activity, "Already purchased!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the result of Play's purchase screen. RESULT_OK parses the purchase and, if the
     * three-minute guard still allows it, starts server-side validation. RESULT_CANCELED logs a
     * failure unless the code is 7 (already owned). Any other result logs a failure from the
     * returned purchase data when present, or from selectedCredits when data is null. Nothing here
     * checks requestCode, so callers must pass only purchase results.
     */
    public static void onActivityResultInAppPurchase(int requestCode, int resultCode, Intent data) {

        try {

            if (resultCode == Activity.RESULT_OK) {

                // A null extra makes the JSONObject constructor throw, so nothing further runs for
                // this result.
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject jsonDONE = new JSONObject(purchaseData);

                // These properties are not sent here; they go to CheckingProductID and are logged
                // as "Payment Success" only after checkValidation confirms the order.
                Properties segment_properties = new Properties();
                try {

                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("pack", selectedPos);
                    eventProperties.put("resultCode", resultCode);
                    eventProperties.put("pack_price", selectedCredits.getAmount());

                    // Missing fields become empty strings so the event always has the same set of
                    // keys.
                    if (jsonDONE.has("orderId")) {
                        eventProperties.put("transactionIdentifier", jsonDONE.getString("orderId"));
                    } else {
                        eventProperties.put("transactionIdentifier", "");
                    }

                    if (jsonDONE.has("productId")) {
                        eventProperties.put("productIdentifier", jsonDONE.getString("productId"));
                    } else {
                        eventProperties.put("productIdentifier", "");
                    }

                    if (jsonDONE.has("purchaseTime")) {
                        eventProperties.put("transactionDate", jsonDONE.getString("purchaseTime"));
                    } else {
                        eventProperties.put("transactionDate", "");
                    }

                    if (jsonDONE.has("purchaseToken")) {
                        eventProperties.put("purchaseToken", jsonDONE.getString("purchaseToken"));
                    } else {
                        eventProperties.put("purchaseToken", "");
                    }

                    if (jsonDONE.has("purchaseState")) {
                        eventProperties.put("purchaseState", jsonDONE.getString("purchaseState"));
                    } else {
                        eventProperties.put("purchaseState", "");
                    }

                    if (jsonDONE.has("emailAddress")) {
                        eventProperties.put("emailAddress", jsonDONE.getString("emailAddress"));
                    } else {
                        eventProperties.put("emailAddress", "");
                    }

                    segment_properties.put("Event Properties", eventProperties);
                    segment_properties.put("Event Description", "Payment Success");
                    segment_properties.put("Screen Name", "In-App Purchase");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                    long preferencedLastPurchaseTime = sharedPref.getLong("last_in_app_purchase_time", 0);

                    // Missing orderId or purchaseToken fall back to "0"; a "0" order id cannot
                    // match the server's order id, so validation will fail for such purchases.
                    String orderId = "0";
                    if (jsonDONE.has("orderId"))
                        orderId = jsonDONE.getString("orderId");

                    String purchaseToken = "0";
                    if (jsonDONE.has("purchaseToken"))
                        purchaseToken = jsonDONE.getString("purchaseToken");

                    // Same three-minute guard as buyCredits; within three minutes of the last
                    // confirmed purchase, a successful result is not validated or credited.
                    if (isTimeUpdate(preferencedLastPurchaseTime))
                        new CheckingProductID(orderId, jsonDONE.getString("productId"), purchaseToken, segment_properties).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {

                try {
                    // The default of 0 applies when no code was returned, which is logged as a
                    // failure like any code other than 7.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    if (responseCode != 7) {

                        try {
                            Properties segment_properties = new Properties();
                            Properties eventProperties = new Properties();
                            eventProperties.put("Build Type", "production");
                            eventProperties.put("Version", ShareGApplication.getVersion());
                            eventProperties.put("User_key", ShareGApplication.getUniqueID());
                            eventProperties.put("pack", selectedPos);
                            eventProperties.put("resultCode", resultCode);
                            eventProperties.put("pack_price", selectedCredits.getAmount());
                            eventProperties.put("productIdentifier", selectedCredits.getProductId());
                            segment_properties.put("Event Properties", eventProperties);
                            segment_properties.put("Event Description", "Payment Failed");
                            segment_properties.put("Screen Name", "In-App Purchase");

                            UserInterface.addSegmentSceenProperties("Payment Failed", segment_properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Other result codes still carry purchase data when present, so its details go
                // into the failure event.
                if (data != null) {

                    try {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        JSONObject jsonDONE = new JSONObject(purchaseData);

                        Properties segment_properties = new Properties();
                        Properties eventProperties = new Properties();
                        eventProperties.put("Build Type", "production");
                        eventProperties.put("Version", ShareGApplication.getVersion());
                        eventProperties.put("User_key", ShareGApplication.getUniqueID());
                        eventProperties.put("pack", selectedPos);
                        eventProperties.put("resultCode", resultCode);
                        eventProperties.put("pack_price", selectedCredits.getAmount());

                        if (jsonDONE.has("orderId")) {
                            eventProperties.put("transactionIdentifier", jsonDONE.getString("orderId"));
                        } else {
                            eventProperties.put("transactionIdentifier", "");
                        }

                        if (jsonDONE.has("productId")) {
                            eventProperties.put("productIdentifier", jsonDONE.getString("productId"));
                        } else {
                            eventProperties.put("productIdentifier", "");
                        }

                        if (jsonDONE.has("purchaseTime")) {
                            eventProperties.put("transactionDate", jsonDONE.getString("purchaseTime"));
                        } else {
                            eventProperties.put("transactionDate", "");
                        }

                        if (jsonDONE.has("purchaseToken")) {
                            eventProperties.put("purchaseToken", jsonDONE.getString("purchaseToken"));
                        } else {
                            eventProperties.put("purchaseToken", "");
                        }

                        if (jsonDONE.has("purchaseState")) {
                            eventProperties.put("purchaseState", jsonDONE.getString("purchaseState"));
                        } else {
                            eventProperties.put("purchaseState", "");
                        }

                        if (jsonDONE.has("emailAddress")) {
                            eventProperties.put("emailAddress", jsonDONE.getString("emailAddress"));
                        } else {
                            eventProperties.put("emailAddress", "");
                        }

                        segment_properties.put("Event Properties", eventProperties);
                        segment_properties.put("Event Description", "Payment Failed");
                        segment_properties.put("Screen Name", "In-App Purchase");

                        UserInterface.addSegmentSceenProperties("Payment Failed", segment_properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // No data: the failure event is built from the selected pack instead.
                    try {
                        Properties segment_properties = new Properties();
                        Properties eventProperties = new Properties();
                        eventProperties.put("Build Type", "production");
                        eventProperties.put("Version", ShareGApplication.getVersion());
                        eventProperties.put("User_key", ShareGApplication.getUniqueID());
                        eventProperties.put("pack", selectedPos);
                        eventProperties.put("resultCode", resultCode);
                        eventProperties.put("pack_price", selectedCredits.getAmount());
                        eventProperties.put("productIdentifier", selectedCredits.getProductId());
                        segment_properties.put("Event Properties", eventProperties);
                        segment_properties.put("Event Description", "Payment Failed");
                        segment_properties.put("Screen Name", "In-App Purchase");

                        UserInterface.addSegmentSceenProperties("Payment Failed", segment_properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            System.out.println("Failed to parse purchase data.");
            e.printStackTrace();
        }
    }

    /**
     * Runs server-side order validation off the main thread. On success it stores the purchase
     * time (starting the three-minute cooldown) and credits the pack through purchasedItem.
     */
    private static class CheckingProductID extends AsyncTask<Boolean, Boolean, Boolean> {

        /**
         * subscriptionId holds the Play product id taken from the purchase JSON.
         */
        String orderId, subscriptionId, purchaseToken;
        Properties subscribedProperties;

        CheckingProductID(String orderId, String subscriptionId, String purchaseToken, Properties segmentProperty) {
            this.orderId = orderId;
            this.subscriptionId = subscriptionId;
            this.purchaseToken = purchaseToken;
            this.subscribedProperties = segmentProperty;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the static activity because this nested class has no fragment reference.
            UserInterface.showProgress("Loading...", activity);
        }

        @Override
        protected Boolean doInBackground(Boolean... vpn) {

            // checkValidation returns true when the server-side order id matches and false
            // otherwise, including on any exception.
            Boolean isValidated = checkValidation(orderId, subscriptionId, purchaseToken, subscribedProperties);

            if (isValidated == null) {
                UserInterface.addSegmentSceenProperties("Payment Fake", subscribedProperties);
            }

            return isValidated;
        }

        /**
         * Runs on the main thread; the progress dialog is always hidden, while preferences and the
         * backend call change only on a validated purchase.
         */
        @Override
        protected void onPostExecute(Boolean to_finish) {
            super.onPostExecute(to_finish);

            try {
                UserInterface.hideProgress(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if (to_finish) {

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                    Calendar c = Calendar.getInstance();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // This timestamp is what isTimeUpdate compares against, blocking new purchases
                    // and repeat validations for three minutes.
                    editor.putLong("last_in_app_purchase_time", c.getTimeInMillis());
                    editor.apply();

                    // requestedItem was fixed when the purchase started, so the backend credits
                    // the pack that was bought even if the selection changed since.
                    BuyCredit.purchasedItem(requestedItem, orderId, purchaseToken);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the purchase with the Google Play Developer API (androidpublisher
     * purchases.products.get) using a service-account credential, and returns true only when the
     * returned order id equals orderId; it also logs "Payment Success" in that case. Any failure,
     * from loading the key to the network call, returns false. It blocks on the network, so it
     * must not run on the main thread.
     */
    public static Boolean checkValidation(String orderId, String subscriptionId, String purchaseToken, Properties subscribedProperties) {

        try {

            NetHttpTransport httpTransport = new NetHttpTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The package name identifies the app in the Play lookup.
            String applicationName = activity.getPackageName();

            // The credential is limited to the Android Publisher scope.
            Set<String> scopes = Collections.singleton("https://www.googleapis.com/auth/androidpublisher");
            // The service-account key is read as a PKCS#12 file from the app's raw resources.
            InputStream inputStream = activity.getResources().openRawResource(R.raw.google_play_android_developer_service_p12);
            GoogleCredential credential = new GoogleCredential.Builder().setTransport(httpTransport)
                    .setJsonFactory(jsonFactory)
                    .setServiceAccountId("YOUR_SERVICE_ACCOUNT_ID")
                    .setServiceAccountScopes(scopes)
                    .setServiceAccountPrivateKeyFromP12File(inputStream)
                    .build();

            AndroidPublisher publisher = new AndroidPublisher.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName("ExampleApp").build();

            AndroidPublisher.Purchases purchases = publisher.purchases();
            // Looks up this product id and purchase token under the app's package.
            AndroidPublisher.Purchases.Products.Get get = purchases.products().get(applicationName, subscriptionId, purchaseToken);

            // Blocking HTTP call; errors such as an unknown token throw and end in the outer
            // catch.
            ProductPurchase subscription = get.execute();

            try {
                // orderId is compared first, so a server-side order id of null simply gives false.
                if (orderId.equals(subscription.getOrderId())) {
                    UserInterface.addSegmentSceenProperties("Payment Success", subscribedProperties);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reports a validated purchase to the backend by POSTing the order id and purchase token as
     * JSON to the buy endpoint for the pack id. On success it logs, updates the local purchase
     * record, shows a snackbar, refreshes credits and may prompt for a rating. On failure it logs
     * the error message and shows it as a toast.
     */
    public static void purchasedItem(String id, final String transactionIdentifier, String purchaseToken) {

        // Declared outside the callback so the lambda can capture it; it holds only the event name
        // added on success.
        JSONObject loggerData = new JSONObject();


        // Request body fields: the Play order id and purchase token.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transactionIdentifier", transactionIdentifier);
            jsonObject.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        // Uses the body-carrying NetworkTask constructor, and runs on the thread pool so it does
        // not wait behind other serial AsyncTasks.
        NetworkTask networkTask = new NetworkTask(activity, requestBody, true, 2);
        networkTask.setCallbackListener((result, error) -> {

            // A result without an error counts as success; in every other case error is read for
            // its message.
            if (result != null && error == null) {

                try {

                    loggerData.put("Event", "In-AppPurchase");
                    UserInterface.addLogglyInfoLog(activity, loggerData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    try {
                        Properties segment_properties = new Properties();
                        Properties eventProperties = new Properties();
                        eventProperties.put("Build Type", "production");
                        eventProperties.put("Version", ShareGApplication.getVersion());
                        eventProperties.put("User_key", ShareGApplication.getUniqueID());
                        eventProperties.put("pack", selectedPos);
                        eventProperties.put("pack_price", selectedCredits.getAmount());
                        segment_properties.put("Event Properties", eventProperties);
                        segment_properties.put("Event Description", "Purchase Confirmation Screen");
                        segment_properties.put("Screen Name", "In-App Purchase");

                        UserInterface.addSegmentSceenProperties("Purchase Confirmation Screen", segment_properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Local purchase record uses selectedCredits, which can differ from
                    // requestedItem if the selection changed during the purchase.
                    UserInterface.purchaseUpdateOld(activity, transactionIdentifier, selectedCredits, false);

                    UserInterface.showSnack("In-app product successfully purchased.", false, snack_view, "", null);

                    // Pulls the new credit balance from the backend, which also can open the VPN
                    // and notification dialog.
                    getWiFiSummary(1);

                    try {
                        // Counts completed credit purchases; the rating prompt decision below
                        // reads this local value.
                        UserInterface.addToLocal(Constants.BUY_CREDITS_COUNT, activity);

                        // The rating prompt needs the home screen instance to exist.
                        if (UserInterface.isNeedToDisplayRatting(activity)) {
                            if (HomeVpn.homeVpn != null) {
                                HomeVpn.homeVpn.checkAppRating(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {

                    // Failure event carries the backend's error message alongside the pack
                    // details.
                    Properties segment_properties = new Properties();
                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("pack", selectedPos);
                    eventProperties.put("pack_price", selectedCredits.getAmount());
                    segment_properties.put("Event Properties", eventProperties);
                    segment_properties.put("Error Message", error.getResponseMessage());
                    segment_properties.put("Event Description", "Purchase Confirmation Failed");
                    segment_properties.put("Screen Name", "In-App Subscribe");

                    UserInterface.addSegmentSceenProperties("Purchase Confirmation Failed", segment_properties);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The same backend message is shown to the user.
                    Toast.makeText(activity, error.getResponseMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // The pack id is appended to the path, for example id 12 gives
        // "inapppurchaseoption/buy/12".
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "inapppurchaseoption/buy/" + id);
    }

    /**
     * Purchase results are handled by the static onActivityResultInAppPurchase, not by this
     * override.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Normalises a billing bundle's RESPONSE_CODE to an int: a missing code counts as 0 (success),
     * Integer and Long values are converted, and any other type throws RuntimeException after
     * printing its class.
     */
    int getResponseCodeFromBundle(Bundle skuDetails) {
        Object responseCode = skuDetails.get("RESPONSE_CODE");
        if (responseCode == null) {
            System.out.println("Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        } else if (responseCode instanceof Long) {
            return ((Long) responseCode).intValue();
        } else {
            System.out.println("Unexpected type for bundle response code.");
            System.out.println(responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Alphabet of 36 symbols used by RandomString: ten digits followed by 26 lowercase letters.
     */
    private static final char[] symbols = new char[36];


    static {
        // Indexes 0 to 9 hold '0' to '9'.
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        // Indexes 10 to 35 hold 'a' to 'z'; for example index 10 gives 'a' + 0 = 'a' and index 35
        // gives 'a' + 25 = 'z'.
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }

    /**
     * Builds random strings of a fixed length from the symbols alphabet.
     */
    public class RandomString {

        /**
         * java.util.Random, so the output is predictable from its seed.
         */
        private final Random random = new Random();

        /**
         * Reused buffer; each nextString overwrites it, then copies it into a new String.
         */
        private final char[] buf;

        /**
         * Length must be at least 1, otherwise IllegalArgumentException.
         */
        public RandomString(int length) {
            if (length < 1)
                throw new IllegalArgumentException("length < 1: " + length);
            buf = new char[length];
        }

        /**
         * Fills each position with a symbol chosen uniformly from the 36, so a length of 8 gives
         * values like "a3k9..." with 36^8 possibilities.
         */
        public String nextString() {
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols[random.nextInt(symbols.length)];
            return new String(buf);
        }
    }

    /**
     * Fetches the user's credit balance and passes it to the home screen, then asks for VPN and
     * notification setup if either is missing. Retries follow the same rule as inAppPurchaseItems:
     * at most three requests, and a 401 or 402 returns to the splash screen.
     */
    public static void getWiFiSummary(final int attempt) {

        // Without a context nothing can be shown, so the refresh is skipped.
        if (activity == null) {
            return;
        }

        // Runs on the thread pool so it is not queued behind the serial AsyncTask executor.
        NetworkTask networkTask = new NetworkTask(activity, false, 1);
        networkTask.setCallbackListener((result, error) -> {

            // The activity reference may have been cleared while the request ran.
            if (activity == null) {
                return;
            }

            if (error == null && result != null) {

                try {

                    // The raw response is handed over unparsed; the home screen decides how to
                    // read it.
                    if (HomeVpn.homeVpn != null)
                        HomeVpn.homeVpn.userCreditsUpdate(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Shows the setup dialog after every successful refresh while either
                    // permission is missing.
                    if (checkVPNorNotificationNotEnable()) {
                        showVPNAndNotificationInstall();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                if (error != null) {

                    // Unlike inAppPurchaseItems, a null result without an error neither retries
                    // nor redirects.
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (activity != null)
                            ((ShareGApplication) activity.getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                    } else {
                        if (attempt <= 2) {
                            getWiFiSummary(attempt + 1);
                        }
                    }
                }
            }
        });

        // GET endpoint for the current user's credit balance.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "me/profile/credits");
    }

    /**
     * Returning from the VPN consent or notification settings screen resumes this fragment, so the
     * dialog state is rebuilt to reflect the new permissions.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (vpnInstallDialog != null && vpnInstallDialog.isShowing())
            vpnInstallDialogInvalidate();
    }



    /**
     * Returns true when VPN consent has not been granted or notifications are disabled.
     * VpnService.prepare returns null only when the app already holds VPN consent. Any exception
     * also returns true, so the dialog is shown when the check cannot be made.
     */
    private static Boolean checkVPNorNotificationNotEnable() {

        try {
            Intent serviceIntent = VpnService.prepare(activity);
            return !(serviceIntent == null && NotificationManagerCompat.from(activity).areNotificationsEnabled());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Static dialog and view references shared by showVPNAndNotificationInstall and
     * vpnInstallDialogInvalidate; they are valid only after the dialog has been built.
     */
    static Dialog vpnInstallDialog;
    static TextView vpn_header, vpn_msg, notification_header, notification_msg;
    static Button done;
    static ImageView iv_close, vpn_img, notification_img;
    static LinearLayout vpn_install_lay, notification_lay;

    /**
     * Builds and shows the permission dialog. It must run before vpnInstallDialogInvalidate,
     * because that method reads the view fields assigned here. The dialog is not cancelable, so it
     * closes only through the close icon or the done button.
     */
    public static void showVPNAndNotificationInstall() {

        // A new dialog is built on every call, replacing the stored reference.
        vpnInstallDialog = new Dialog(activity, R.style.CustomDialog);
        vpnInstallDialog.setContentView(R.layout.vpn_notification_activate_alert);
        ColorDrawable back = new ColorDrawable(Color.parseColor("#00000000"));

        vpnInstallDialog.getWindow().setBackgroundDrawable(back);
        // Back press and outside taps do not close it.
        vpnInstallDialog.setCancelable(false);

        vpn_header = vpnInstallDialog.findViewById(R.id.vpn_header);
        vpn_msg = vpnInstallDialog.findViewById(R.id.vpn_msg);
        notification_header = vpnInstallDialog.findViewById(R.id.notification_header);
        notification_msg = vpnInstallDialog.findViewById(R.id.notification_msg);
        done = vpnInstallDialog.findViewById(R.id.start_session);
        vpn_img = vpnInstallDialog.findViewById(R.id.vpn_img);
        notification_img = vpnInstallDialog.findViewById(R.id.notification_img);
        iv_close = vpnInstallDialog.findViewById(R.id.iv_close);
        vpn_install_lay = vpnInstallDialog.findViewById(R.id.vpn_lay);
        notification_lay = vpnInstallDialog.findViewById(R.id.notification_lay);

        notification_msg.setText(activity.getResources().getString(R.string.notification_msg_buy_credits));
        done.setText(activity.getResources().getString(R.string.done));

        // Done just dismisses; vpnInstallDialogInvalidate enables it only when both permissions
        // are in place.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpnInstallDialog.dismiss();
            }
        });

        // Sets the initial look of both rows before the dialog becomes visible.
        vpnInstallDialogInvalidate();

        vpnInstallDialog.show();
    }

    /**
     * Refreshes both rows from the current permission state and rebinds the click handlers.
     * to_enable ends true only when VPN consent is present and notifications are enabled: consent
     * sets it true and disabled notifications set it back to false, and without consent it was
     * never set.
     */
    public static void vpnInstallDialogInvalidate() {

        boolean to_enable = false;
        // Non-null means consent is still needed, and this intent is what the VPN row launches.
        final Intent serviceIntent = VpnService.prepare(activity);
        if (serviceIntent != null) {
            vpn_header.setText(activity.getResources().getString(R.string.vpn_header));
            vpn_header.setTextColor(activity.getResources().getColor(R.color.header_color));
            vpn_msg.setTextColor(activity.getResources().getColor(R.color.header_color));
            vpn_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vpn_off));
            vpn_install_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_select_bg));
        } else {
            // VPN consent already held: the row switches to the allowed style.
            to_enable = true;
            vpn_header.setText(activity.getResources().getString(R.string.vpn_header_allowed));
            vpn_header.setTextColor(activity.getResources().getColor(R.color.white));
            vpn_msg.setTextColor(activity.getResources().getColor(R.color.white));
            vpn_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_tick_white));
            vpn_install_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_bg));
        }

        // Notification state is read from NotificationManagerCompat, which covers both the
        // app-level setting and older platform versions.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            notification_header.setText(activity.getResources().getString(R.string.notification_header_allowed));
            notification_header.setTextColor(activity.getResources().getColor(R.color.white));
            notification_msg.setTextColor(activity.getResources().getColor(R.color.white));
            notification_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_tick_white));
            notification_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_bg));
        } else {
            // Disabled notifications override a granted VPN consent, so done stays disabled.
            to_enable = false;
            notification_header.setText(activity.getResources().getString(R.string.notification_header));
            notification_header.setTextColor(activity.getResources().getColor(R.color.header_color));
            notification_msg.setTextColor(activity.getResources().getColor(R.color.header_color));
            notification_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification_black));
            notification_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_select_bg));
        }

        // Done is usable only when both permissions are granted.
        if (to_enable) {
            done.setEnabled(true);
        } else {
            done.setEnabled(false);
        }

        // Listeners are rebound on every refresh so the VPN row captures the serviceIntent from
        // this check.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpnInstallDialog.dismiss();
            }
        });

        // Launches the system VPN consent screen from the shared activity with request code 182;
        // nothing happens once consent is held.
        vpn_install_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceIntent != null) {
                    activity.startActivityForResult(serviceIntent, 182);
                }
            }
        });

        // Opens the notification settings screen only while notifications are still disabled.
        notification_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each platform range uses the extras its settings screen expects.
                if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    Intent intent = new Intent();
                    // Above N_MR1 (API 26 and up) the settings screen takes the package name in
                    // the android.provider.extra.APP_PACKAGE extra.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From Lollipop through N_MR1 the same action takes the older app_package
                        // and app_uid extras.
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", activity.getPackageName());
                        intent.putExtra("app_uid", activity.getApplicationInfo().uid);

                    } else {
                        // Before Lollipop there is no per-app notification screen, so the app's
                        // details page opens instead.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    }
                    // No result is handled for this launch; onResume refreshes the dialog when the
                    // user comes back.
                    activity.startActivityForResult(intent, 0);
                }
            }
        });
    }
}
