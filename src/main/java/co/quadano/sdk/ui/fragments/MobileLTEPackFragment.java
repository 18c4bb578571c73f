/*
 * Lists purchasable mobile LTE and credit packs fetched from the server, lets the user pick one
 * and sends the purchase through one of several payment routes: a Stripe card sheet, Google Pay
 * through a PaymentsClient, or a chooser between Stripe and Google Play. A successful Stripe
 * charge is reported to the server by purchasedItem, which then refreshes the user's credits
 * through getWiFiSummary. The activity, the chosen pack, its 1-based position and the root view
 * are held in static fields. This lets the static entry points (showPaymentDialog,
 * onActivityResultInAppPurchase, purchasedItem, getWiFiSummary and the VPN and notification
 * dialog) work without a fragment instance. onCreateView must run first to fill those fields, and
 * a pack must be selected, either by the first successful load or by the adapter listener, before
 * the buy button is enabled. The same static state also backs a dialog that asks the user to grant
 * VPN consent and turn on notifications, which is restyled on each resume.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.MobileLTEPurchaseAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.InAppPurchaseDatas;
import co.quadano.sdk.pojo.InAppPurchaseHeader;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.stripe.UI.StripeWithGooglePayFragment;
import co.quadano.sdk.stripe.pojo.ChargeDetails;
import co.quadano.sdk.stripe.utils.StripeChargeResponse;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.EqualSpacingItemDecoration;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.InAppPurchaseListItems;
import co.quadano.sdk.utils.InAppPurchasePackListener;
import co.quadano.sdk.utils.PaymentCompleteListener;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.stripe.android.PaymentConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the fields below are static, so every instance of this fragment shares them and the most
 * recently created view overwrites them for all instances.
 */
public class MobileLTEPackFragment extends Fragment {
    /**
     * Replaced with a new adapter on every successful load; the grid's span lookup reads view
     * types and display counts through whichever adapter this field holds at layout time.
     */
    MobileLTEPurchaseAdapter adapter;
    /**
     * Captured in onCreateView; the static methods rely on it for their Context, dialogs and
     * fragment manager, and several of them return early when it is null.
     */
    public static FragmentActivity activity;
    public static String requestedItem;
    /**
     * Shown only when the pack list fails to load for a reason other than the session codes
     * handled in inAppPurchaseItems.
     */
    LinearLayout connection_error;
    /**
     * Tapping this reruns inAppPurchaseItems with isProgress set to true.
     */
    LinearLayout retry_tab;
    /**
     * Holds the buy button and the two usage lines; it stays hidden until setBuyableValues has run
     * for a pack.
     */
    LinearLayout footer_lay;
    public RecyclerView recyclerView;
    Button btn_buy_credits;
    TextView buyable_value;
    TextView buyable_mb;
    /**
     * The VPN and notification dialog is held statically so onResume can tell whether it is still
     * on screen and restyle it.
     */
    static Dialog vpnInstallDialog;
    /**
     * These views belong to vpnInstallDialog and are assigned in showVPNAndNotificationInstall;
     * vpnInstallDialogInvalidate dereferences them, so it must not run before that method.
     */
    static ImageView vpn_img, notification_img, iv_close;
    static TextView vpn_header, vpn_msg, notification_header, notification_msg;
    static LinearLayout vpn_install_lay, notification_lay;
    static Button done;
    /**
     * Google Pay results are told apart from other activity results by this request code in
     * onActivityResultInAppPurchase.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 1989;

    // A client for interacting with the Google Pay API.
    PaymentsClient paymentsClient;

    /**
     * Set to true each time a gateway dialog opens; in showPaymentGateWayDialog the two option
     * rows toggle it, and Continue reads it.
     */
    Boolean isStripePurchase = true;
    /**
     * Stays false until the asynchronous readiness check in isReadyToPay completes, so a purchase
     * started before then takes the direct card route in buyCredits.
     */
    Boolean isGooglePayEnabled = false;

    /**
     * The root view of the latest onCreateView; purchasedItem anchors its success snackbar here.
     */
    public static View snack_view;
    private ImageView pro_tip;

    /**
     * The pack the next purchase is for; buyCredits, the payment callbacks and every analytics
     * event read it, so it must be set before the buy button can be used.
     */
    public static InAppPurchasePackItems selectedCredits;
    /**
     * A 1-based position: the first load sets it to 1 and the adapter listener stores its adapter
     * position plus one.
     */
    public static int selectedPos;
    /**
     * Shimmers while the pack list loads and is hidden once a response arrives, whether it
     * succeeded or failed.
     */
    private ShimmerFrameLayout mShimmerViewContainer;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView.
     */
    public MobileLTEPackFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, publishes the activity and root view to the static fields and starts
     * loading the packs. The buy button stays disabled and the footer hidden until a pack is
     * applied. It then configures Stripe, creates the Google Pay client and begins the readiness
     * check, whose result arrives later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_app_purchase_main, container, false);
        activity = getActivity();
        snack_view = view;
        recyclerView = view.findViewById(R.id.recycler_view);
        buyable_value = view.findViewById(R.id.buyable_value);
        retry_tab = (LinearLayout) view.findViewById(R.id.retry_tab);
        connection_error = (LinearLayout) view.findViewById(R.id.connection_error);
        buyable_mb = view.findViewById(R.id.buyable_mb);
        btn_buy_credits = view.findViewById(R.id.btn_buy_credits);
        footer_lay = view.findViewById(R.id.footer_lay);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        pro_tip = view.findViewById(R.id.pro_tip);
        recyclerView.setHasFixedSize(true);
        footer_lay.setVisibility(View.GONE);
        // The first load passes false for isProgress because the shimmer already shows progress,
        // while the retry tab passes true.
        inAppPurchaseItems(1, false);
        // The button is enabled only by setBuyableValues, so buyCredits cannot run from this view
        // until a pack has been applied.
        btn_buy_credits.setClickable(false);
        btn_buy_credits.setEnabled(false);
        pro_tip.setVisibility(View.GONE);

        btn_buy_credits.setOnClickListener((View view1) -> {
            buyCredits();
        });

        pro_tip.setOnClickListener((View v) -> {
            showProTipDialog();
        });

        retry_tab.setOnClickListener(view1 -> {
            inAppPurchaseItems(1, true);
        });

        // The same publishable key string is repeated in payWithGoogle's tokenization parameters,
        // so the two values have to be changed together.
        PaymentConfiguration.init(getActivity(), "YOUR_STRIPE_PUBLISHABLE_KEY");
        // The Wallet environment comes from Constants, and paymentsClient is used by both
        // isReadyToPay and payWithGoogle.
        paymentsClient = Wallet.getPaymentsClient(getActivity(), new Wallet.WalletOptions.Builder().setEnvironment(Constants.GOOGLE_PAY_ENVIRONMENT).build());
        // Returns at once; isGooglePayEnabled is set later, when the task's completion listener
        // runs.
        isReadyToPay();

        return view;
    }

    /**
     * Checks whether Google Pay can be used and records the result in isGooglePayEnabled.
     */
    private void isReadyToPay() {
        // Sets isGooglePayEnabled from whether the readiness task completed successfully. If
        // building the request throws a JSONException, the exception is printed and the flag keeps
        // its current value, false on a fresh instance.
        try {
            IsReadyToPayRequest request = createIsReadyToPayRequest();
            paymentsClient.isReadyToPay(request).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        isGooglePayEnabled = true;
                    } else {
                        isGooglePayEnabled = false;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the readiness request as JSON: two accepted authentication methods and five card
     * networks. IsReadyToPayRequest.fromJson then parses it into the request object.
     */
    private IsReadyToPayRequest createIsReadyToPayRequest() throws JSONException {
        JSONArray allowedAuthMethods = new JSONArray();
        allowedAuthMethods.put("PAN_ONLY");
        allowedAuthMethods.put("CRYPTOGRAM_3DS");

        JSONArray allowedCardNetworks = new JSONArray();
        allowedCardNetworks.put("AMEX");
        allowedCardNetworks.put("DISCOVER");
        allowedCardNetworks.put("JCB");
        allowedCardNetworks.put("MASTERCARD");
        allowedCardNetworks.put("VISA");

        JSONObject json = new JSONObject();
        json.put("allowedAuthMethods", allowedAuthMethods);
        json.put("allowedCardNetworks", allowedCardNetworks);

        return IsReadyToPayRequest.fromJson(json.toString());
    }

    /**
     * Despite its name, this opens the MultiDeviceProTip activity rather than a dialog. It first
     * sends an analytics event, and any failure there is caught so the activity still starts.
     */
    public void showProTipDialog() {
        try {
            Properties eventProperties = new Properties();
            Properties eventValue = new Properties();
            eventValue.put("Build Type", "production");
            eventValue.put("Version", ShareGApplication.getVersion());
            eventValue.put("User_key", ShareGApplication.getUniqueID());
            eventProperties.put("Event Properties", eventValue);
            eventProperties.put("Event Description", "Tapped Multi Device Guide");
            eventProperties.put("Screen Name", "Prepaid plans");
            UserInterface.addSegmentSceenProperties("Tapped Multi Device Guide", eventProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(getActivity(), MultiDeviceProTip.class));
    }

    /**
     * Offers two routes in one dialog: Google Pay, which starts the Wallet payment sheet, and card
     * payment, which opens the Stripe sheet as a child fragment. buyCredits only shows this dialog
     * when the readiness check has marked Google Pay as available.
     */
    public void showStripePaymentGateWayDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View stripeLayout = layoutInflater.inflate(R.layout.stripe_payment_option, null, false);
            RelativeLayout google_pay = (RelativeLayout) stripeLayout.findViewById(R.id.google_pay);
            ImageView iv_close = (ImageView) stripeLayout.findViewById(R.id.iv_close);
            RelativeLayout pay_with_card = (RelativeLayout) stripeLayout.findViewById(R.id.pay_with_card);
            dialog.setContentView(stripeLayout);
            // The dialog cannot be cancelled with Back or an outside tap; only the close icon or
            // one of the two options dismisses it.
            dialog.setCancelable(false);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(dialogColor);
            isStripePurchase = true;
            google_pay.setOnClickListener((view) -> {
                dialog.dismiss();
                // The dialog is dismissed first, and then payWithGoogle hands control to the
                // Google Pay sheet, whose result returns through the activity.
                payWithGoogle();
            });

            pay_with_card.setOnClickListener((view) -> {
                dialog.dismiss();
                // The chosen pack and this fragment's paymentCompleteListener are stored on
                // ShareGApplication before the sheet is shown; onPaymentCompleted clears both
                // again once a charge object comes back.
                ShareGApplication.setSelectedPurchasePack(selectedCredits);
                ShareGApplication.setPaymentReceipt(paymentCompleteListener);
                StripeWithGooglePayFragment stripeSinglePayment = new StripeWithGooglePayFragment();
                stripeSinglePayment.setCancelable(false);
                // Showing the sheet through the child fragment manager ties it to this fragment's
                // lifecycle rather than to the activity.
                stripeSinglePayment.show(getChildFragmentManager(), null);
            });


            iv_close.setOnClickListener((view) -> {
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user choose between Google Play and Stripe, styling the choice like a radio group:
     * the chosen row gets the tab_select tint and a check mark, and the other gets the shadow
     * tint. Continue dismisses the dialog and opens the Stripe card sheet when Stripe is selected.
     * buyCredits shows this dialog when the in-app purchase flag and the Stripe payment flag on
     * ShareGApplication are both set.
     */
    public void showPaymentGateWayDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View stripeLayout = layoutInflater.inflate(R.layout.choose_payment_gateway, null, false);
            LinearLayout google_play = (LinearLayout) stripeLayout.findViewById(R.id.google_play);
            LinearLayout stripe_pay = (LinearLayout) stripeLayout.findViewById(R.id.stripe_pay);
            ImageView google_play_selected = stripeLayout.findViewById(R.id.google_play_selected);
            ImageView stripe_selected = stripeLayout.findViewById(R.id.stripe_selected);
            ImageView iv_close = (ImageView) stripeLayout.findViewById(R.id.iv_close);
            TextView bouns_credits = stripeLayout.findViewById(R.id.bouns_credits);
            Button continue_purchase = stripeLayout.findViewById(R.id.continue_purchase);
            dialog.setContentView(stripeLayout);
            dialog.setCancelable(false);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(dialogColor);
            // Resetting the flag here means the styling block below always opens the dialog with
            // Stripe highlighted.
            isStripePurchase = true;

            // INVISIBLE keeps the label's space in the layout. The label is shown only when the
            // bonus percentage is non-null, not "0" and not empty; for example, "15" becomes "+
            // 15% bonus credits".
            bouns_credits.setVisibility(View.INVISIBLE);
            if (selectedCredits.getBonusPercentage() != null) {
                if (!selectedCredits.getBonusPercentage().equals("0") && !selectedCredits.getBonusPercentage().isEmpty()) {
                    bouns_credits.setText("+ " + selectedCredits.getBonusPercentage() + "% bonus credits");
                    bouns_credits.setVisibility(View.VISIBLE);
                }
            }

            if (isStripePurchase) {
                stripe_selected.setVisibility(View.VISIBLE);
                google_play_selected.setVisibility(View.GONE);
                stripe_pay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tab_select, null)));
                google_play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.shadow, null)));
            } else {
                stripe_selected.setVisibility(View.GONE);
                google_play_selected.setVisibility(View.VISIBLE);
                stripe_pay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.shadow, null)));
                google_play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tab_select, null)));
            }
            // Each option row sets the flag and swaps the check mark and the tints, so exactly one
            // row appears selected at any time.
            google_play.setOnClickListener((view) -> {
                isStripePurchase = false;
                stripe_selected.setVisibility(View.GONE);
                google_play_selected.setVisibility(View.VISIBLE);
                stripe_pay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.shadow, null)));
                google_play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tab_select, null)));
            });

            stripe_pay.setOnClickListener((view) -> {
                isStripePurchase = true;
                stripe_selected.setVisibility(View.VISIBLE);
                google_play_selected.setVisibility(View.GONE);
                stripe_pay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tab_select, null)));
                google_play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.shadow, null)));
            });

            // Continue reads the flag as the user last left it; the pack and listener are stored
            // before the sheet opens, the same as on the other card paths.
            continue_purchase.setOnClickListener((view) -> {
                dialog.dismiss();
                if (isStripePurchase) {
                    ShareGApplication.setSelectedPurchasePack(selectedCredits);
                    ShareGApplication.setPaymentReceipt(paymentCompleteListener);
                    StripeWithGooglePayFragment stripeSinglePayment = new StripeWithGooglePayFragment();
                    stripeSinglePayment.setCancelable(false);
                    stripeSinglePayment.show(getChildFragmentManager(), null);
                }
            });

            iv_close.setOnClickListener((view) -> {
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be called from the payment callback; it builds the dialog on the static
     * activity. A null charge shows the animated cross, the red circle and the Stripe error
     * message. A charge object shows the animated check, the green circle and a success title, and
     * adds the roaming note only for LTE packs. Any exception, such as a missing error object, is
     * printed and no dialog is shown.
     */
    public static void showPaymentDialog(StripeChargeResponse response) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View stripeLayout = layoutInflater.inflate(R.layout.stripe_payment_response, null, false);
            TextView payment_title = stripeLayout.findViewById(R.id.payment_title);
            TextView lte_roaming_msg = stripeLayout.findViewById(R.id.lte_roaming_msg);
            ImageView status_icon = stripeLayout.findViewById(R.id.status_icon);
            LinearLayout status_bg = (LinearLayout) stripeLayout.findViewById(R.id.status_bg);
            Button btn_done = (Button) stripeLayout.findViewById(R.id.done);
            dialog.setContentView(stripeLayout);
            dialog.setCancelable(false);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(dialogColor);

            // A response without a charge counts as a failure, and its title is taken from the
            // Stripe error, so that error must be present in this case.
            if (response.getCharge() == null) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) activity.getResources().getDrawable(R.drawable.animated_cross, null);
                status_icon.setImageDrawable(drawable);
                // The drawable is started after it is attached to the ImageView so the animation
                // plays in the dialog.
                drawable.start();
                payment_title.setText(response.getStripeError().getErrorMsg());
                status_bg.setBackground(activity.getResources().getDrawable(R.drawable.circle_red_bg, null));
            } else if (null != response.getCharge()) {

                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) activity.getResources().getDrawable(R.drawable.animated_check, null);
                status_icon.setImageDrawable(drawable);
                // The roaming note is hidden first and shown again only when the selected pack is
                // an LTE pack, which makes this branch read selectedCredits.
                lte_roaming_msg.setVisibility(View.GONE);
                drawable.start();

                if (selectedCredits.getLTEPack()) {
                    lte_roaming_msg.setVisibility(View.VISIBLE);
                }
                payment_title.setText("Your payment was successful!");
                status_bg.setBackground(activity.getResources().getDrawable(R.drawable.circle_green_bg, null));
            } else {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) activity.getResources().getDrawable(R.drawable.animated_cross, null);
                status_icon.setImageDrawable(drawable);
                drawable.start();
                payment_title.setText("Your payment was failed!");
                status_bg.setBackground(activity.getResources().getDrawable(R.drawable.circle_red_bg, null));
            }

            btn_done.setOnClickListener((view) -> {
                dialog.dismiss();
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown instead of the gateway choice when the selected pack is an LTE pack, and it sends
     * analytics events for being shown, continued and cancelled. Continue goes straight to the
     * Stripe card sheet, so Google Pay is never offered for LTE packs; Cancel only dismisses.
     */
    private void lteRoamingDialog() {
        try {
            Properties eventProperties = new Properties();
            Properties eventValue = new Properties();
            eventValue.put("Build Type", "production");
            eventValue.put("Version", ShareGApplication.getVersion());
            eventValue.put("User_key", ShareGApplication.getUniqueID());
            eventValue.put("Pack_value", selectedCredits.getAmount());
            eventProperties.put("Event Properties", eventValue);
            eventProperties.put("Event Description", "Shown LTE pack confirmation");
            eventProperties.put("Screen Name", "Mobile LTE Plan");
            UserInterface.addSegmentSceenProperties("Shown LTE pack confirmation", eventProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is built from a layout resource directly, so its buttons are found through
        // the dialog rather than through an inflated view.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(R.layout.lte_roaming_cnf_dialog);
        ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(dialogColor);
        dialog.setCancelable(false);
        TextView alert_cancel = dialog.findViewById(R.id.alert_cancel);
        Button btn_yes = (Button) dialog.findViewById(R.id.alert_yes);
        // Continue logs its event, dismisses the confirmation and then follows the same steps as
        // the card route elsewhere: it stores the pack and listener, then shows the non-cancelable
        // Stripe sheet.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Properties eventProperties = new Properties();
                    Properties eventValue = new Properties();
                    eventValue.put("Build Type", "production");
                    eventValue.put("Version", ShareGApplication.getVersion());
                    eventValue.put("User_key", ShareGApplication.getUniqueID());
                    eventValue.put("Pack_value", selectedCredits.getAmount());
                    eventProperties.put("Event Properties", eventValue);
                    eventProperties.put("Event Description", "Clicked 'Continue' in LTE pack confirmation");
                    eventProperties.put("Screen Name", "Mobile LTE Plan");
                    UserInterface.addSegmentSceenProperties("Clicked 'Continue' in LTE pack confirmation", eventProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                ShareGApplication.setSelectedPurchasePack(selectedCredits);
                ShareGApplication.setPaymentReceipt(paymentCompleteListener);
                StripeWithGooglePayFragment stripeSinglePayment = new StripeWithGooglePayFragment();
                stripeSinglePayment.setCancelable(false);
                stripeSinglePayment.show(getChildFragmentManager(), null);
            }
        });
        // Cancel only logs and dismisses; selectedCredits and selectedPos keep their values, so
        // pressing buy again reopens this confirmation.
        alert_cancel.setOnClickListener((View view) -> {
            try {
                Properties eventProperties = new Properties();
                Properties eventValue = new Properties();
                eventValue.put("Build Type", "production");
                eventValue.put("Version", ShareGApplication.getVersion());
                eventValue.put("User_key", ShareGApplication.getUniqueID());
                eventValue.put("Pack_value", selectedCredits.getAmount());
                eventProperties.put("Event Properties", eventValue);
                eventProperties.put("Event Description", "Clicked 'Cancel' in LTE pack confirmation");
                eventProperties.put("Screen Name", "Mobile LTE Plan");
                UserInterface.addSegmentSceenProperties("Clicked 'Cancel' in LTE pack confirmation", eventProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Builds a Wallet payment request that asks for email, a shipping address and a billing
     * address, and uses Stripe tokenization with the same publishable key as onCreateView. The
     * total is the pack amount with every dot removed; for example, "9.99" is sent as "999" and
     * "10" stays "10".
     */
    private void payWithGoogle() {
        PaymentDataRequest request = PaymentDataRequest.newBuilder().setEmailRequired(true).setShippingAddressRequired(true)
                .setTransactionInfo(
                        TransactionInfo.newBuilder()
                                .setTotalPriceStatus(3)
                                .setTotalPrice(selectedCredits.getAmount().replace(".", ""))
                                .setCurrencyCode("usd")
                                .build())
                .addAllowedPaymentMethod(1)
                .addAllowedPaymentMethod(2)
                .setCardRequirements(CardRequirements.newBuilder().setBillingAddressRequired(true).addAllowedCardNetworks(Arrays.asList(5, 4)).build())
                .setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder().setPaymentMethodTokenizationType(1).addParameter("gateway", "stripe").addParameter("stripe:publishableKey", "YOUR_STRIPE_PUBLISHABLE_KEY").addParameter("stripe:version", "5.1.0").addParameter("androidPayMode", "test").build()).build();
        if (request == null) return;

        // resolveTask shows the sheet against the activity, so the result reaches the activity's
        // onActivityResult rather than this fragment; onActivityResultInAppPurchase recognises it
        // by LOAD_PAYMENT_DATA_REQUEST_CODE.
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), getActivity(), LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * Receives a Stripe charge response and does nothing if the fragment is detached; otherwise it
     * shows the result dialog first. A null charge logs a Stripe failure with the error message.
     * An unpaid charge logs a failure with the charge details. A paid charge logs a success,
     * records the purchase time and reports the purchase to the server through purchasedItem.
     */
    public PaymentCompleteListener paymentCompleteListener = new PaymentCompleteListener() {
        @Override
        public void onPaymentCompleted(StripeChargeResponse response) {
            try {
                ChargeDetails charge = response.getCharge();
                // Returning here skips the dialog, the analytics and the server report, so a
                // response that arrives after detaching leaves no trace from this listener.
                if (getActivity() == null) {
                    return;
                }
                showPaymentDialog(response);
                // The failure reason comes from the Stripe error, which the result dialog has just
                // read as well.
                if (charge == null) {
                    Properties eventProperties = new Properties();
                    try {
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        eventValue.put("productIdentifier", selectedCredits.getProductId());
                        eventValue.put("reason", response.getStripeError().getErrorMsg());
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "Stripe Payment Failed");
                        eventProperties.put("Screen Name", "Stripe Purchase");
                        UserInterface.addSegmentSceenProperties("Mobile LTE Payment Failed", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The stored pack and listener are cleared only once a charge object exists; a
                    // response with a null charge leaves them set.
                    ShareGApplication.setSelectedPurchasePack(null);
                    ShareGApplication.setPaymentReceipt(null);
                    if (!charge.getPaid()) {
                        Properties eventProperties = new Properties();
                        try {
                            Properties eventValue = new Properties();
                            eventValue.put("Build Type", "production");
                            eventValue.put("Version", ShareGApplication.getVersion());
                            eventValue.put("User_key", ShareGApplication.getUniqueID());
                            eventValue.put("pack", selectedPos);
                            eventValue.put("pack_price", selectedCredits.getAmount());
                            eventValue.put("pack_name", selectedCredits.getName());
                            eventValue.put("transactionIdentifier", charge.getId());
                            eventValue.put("productIdentifier", selectedCredits.getProductId());
                            eventValue.put("transactionDate", charge.getCreated());
                            eventValue.put("purchaseState", charge.getPaid());
                            eventProperties.put("Event Properties", eventValue);
                            eventProperties.put("Event Description", "Payment Failed");
                            eventProperties.put("Screen Name", "Stripe Purchase");
                            UserInterface.addSegmentSceenProperties("Mobile LTE Payment Failed", eventProperties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Properties eventProperties = new Properties();
                            Properties eventValue = new Properties();
                            eventValue.put("Build Type", "production");
                            eventValue.put("Version", ShareGApplication.getVersion());
                            eventValue.put("User_key", ShareGApplication.getUniqueID());
                            eventValue.put("pack", selectedPos);
                            eventValue.put("pack_price", selectedCredits.getAmount());
                            eventValue.put("pack_name", selectedCredits.getName());
                            eventValue.put("transactionIdentifier", charge.getId());
                            eventValue.put("productIdentifier", selectedCredits.getProductId());
                            eventValue.put("transactionDate", charge.getCreated());
                            eventValue.put("purchaseState", charge.getPaid());
                            eventProperties.put("Event Properties", eventValue);
                            eventProperties.put("Event Description", "Payment Success");
                            eventProperties.put("Screen Name", "Stripe Purchase");
                            UserInterface.addSegmentSceenProperties("Mobile LTE Payment Success", eventProperties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {


                            try {
                                // Written before the purchase is confirmed with the server.
                                // buyCredits reads the same key through isPurchaseTimeUpdate and
                                // refuses a new purchase while that check fails.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                                final Calendar cal = Calendar.getInstance();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("last_in_app_purchase_time", cal.getTimeInMillis());
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The pack's ids become the product path segment, the charge id the
                            // transaction identifier and the charge's payment method the purchase
                            // token. isProgress is false, isStripe is true, and the pack's bonus
                            // percentage is passed along.
                            purchasedItem(selectedCredits.getIds(), charge.getId(), charge.getPaymentMethod(), false, true, selectedCredits.getBonusPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The adapter calls this whenever the user picks a pack; it logs the change, stores the pack
     * and its 1-based position, and refreshes the button and usage lines.
     */
    InAppPurchasePackListener buyCreditsInAppListener = new InAppPurchasePackListener() {
        @Override
        public void onSelectedItem(int position, InAppPurchasePackItems item) {
            try {
                Properties eventProperties = new Properties();
                Properties eventValue = new Properties();
                eventValue.put("Build Type", "production");
                eventValue.put("Version", ShareGApplication.getVersion());
                eventValue.put("User_key", ShareGApplication.getUniqueID());
                eventValue.put("pack", position + 1);
                eventValue.put("pack_price", item.getAmount());
                eventValue.put("pack_name", item.getName());
                eventProperties.put("Event Properties", eventValue);
                eventProperties.put("Event Description", "Change Credit Pack Selection");
                eventProperties.put("Screen Name", "In-App Purchase");
                UserInterface.addSegmentSceenProperties("Change Credit Pack Selection", eventProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter position is 0-based, so tapping position 0 stores 1, which matches the 1
            // set when the first pack is chosen after a load.
            selectedPos = position + 1;
            selectedCredits = item;
            setBuyableValues(selectedCredits);
        }
    };

    /**
     * Does nothing beyond an alert unless the purchase-time check passes. LTE packs go to the
     * roaming confirmation. Other packs are routed by ShareGApplication flags: without the in-app
     * purchase flag, Google Pay readiness decides between the two-option Stripe dialog and the
     * card sheet. With the in-app purchase flag and the Stripe payment flag both set, the gateway
     * chooser opens.
     */
    private void buyCredits() {
        // A user who has never bought anything has no stored time, so the check receives 0.
        if (UserInterface.isPurchaseTimeUpdate(PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("last_in_app_purchase_time", 0L))) {
            // The LTE check comes before any gateway flag, so LTE packs never reach Google Pay or
            // the gateway chooser.
            if (selectedCredits.getLTEPack()) {
                try {
                    Properties eventProperties = new Properties();
                    Properties eventValue = new Properties();
                    eventValue.put("Build Type", "production");
                    eventValue.put("Version", ShareGApplication.getVersion());
                    eventValue.put("User_key", ShareGApplication.getUniqueID());
                    eventValue.put("pack", selectedPos);
                    eventValue.put("pack_price", selectedCredits.getAmount());
                    eventValue.put("pack_name", selectedCredits.getName());
                    eventValue.put("productIdentifier", selectedCredits.getProductId());
                    eventProperties.put("Event Properties", eventValue);
                    eventProperties.put("Event Description", "Purchase Credits");
                    eventProperties.put("Screen Name", "In-App Purchase");
                    UserInterface.addSegmentSceenProperties("Clicked Buy Mobile LTE", eventProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lteRoamingDialog();
            } else {
                // isGooglePayEnabled is consulted only when the in-app purchase flag is off, and
                // it is read at tap time, so an unfinished readiness check counts as unavailable.
                if (!ShareGApplication.getInAppPurchaseIsShow() && isGooglePayEnabled) {
                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        eventValue.put("productIdentifier", selectedCredits.getProductId());
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "Purchase Credits");
                        eventProperties.put("Screen Name", "In-App Purchase");
                        UserInterface.addSegmentSceenProperties("Purchase Credits", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showStripePaymentGateWayDialog();
                } else if (!ShareGApplication.getInAppPurchaseIsShow()) {
                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        eventValue.put("productIdentifier", selectedCredits.getProductId());
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "Purchase Credits");
                        eventProperties.put("Screen Name", "In-App Purchase");
                        UserInterface.addSegmentSceenProperties("Purchase Credits", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same order as the other card routes: pack and listener first, then the
                    // non-cancelable sheet.
                    ShareGApplication.setSelectedPurchasePack(selectedCredits);
                    ShareGApplication.setPaymentReceipt(paymentCompleteListener);
                    StripeWithGooglePayFragment stripeSinglePayment = new StripeWithGooglePayFragment();
                    stripeSinglePayment.setCancelable(false);
                    stripeSinglePayment.show(getChildFragmentManager(), null);
                } else if (ShareGApplication.getIsStripePayment()) {
                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        eventValue.put("productIdentifier", selectedCredits.getProductId());
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "Purchase Credits");
                        eventProperties.put("Screen Name", "In-App Purchase");
                        UserInterface.addSegmentSceenProperties("Purchase Credits", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showPaymentGateWayDialog();
                } else {
                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        eventValue.put("productIdentifier", selectedCredits.getProductId());
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "Purchase Credits");
                        eventProperties.put("Screen Name", "In-App Purchase");
                        UserInterface.addSegmentSceenProperties("Purchase Credits", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Shown whenever isPurchaseTimeUpdate rejects the stored purchase time.
            UserInterface.showUnableOKAlert(getActivity(), "You are not allowed to make frequent purchases. Please try after sometime!", false, null);

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the pack list from the server and turns it into one flat list of section headers
     * followed by their packs, shown in a two-column grid. On success it hides the shimmer and
     * error view, builds the adapter and preselects the first pack of the first section. Responses
     * coded 401 or 402 replace the main container with the Splash screen; other failures show the
     * connection error view with its retry tab.
     */
    public void inAppPurchaseItems(int i, Boolean isProgress) {
        // Guards calls made after the fragment has detached, such as a late tap on the retry tab.
        if (getActivity() == null) {
            return;
        }

        mShimmerViewContainer.startShimmer();
        NetworkTask networkTask = new NetworkTask(getActivity(), isProgress, 1);
        networkTask.setCallbackListener((result, error) -> {
            if (result != null && error == null) {
                try {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    connection_error.setVisibility(View.GONE);
                    // Headers and packs go into this list in display order, so adapter positions
                    // match the order the items are added.
                    ArrayList<InAppPurchaseListItems> temp_main = new ArrayList<>();
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.addItemDecoration(new EqualSpacingItemDecoration(8, 0));
                    adapter = new MobileLTEPurchaseAdapter(getActivity(), temp_main, -1, buyCreditsInAppListener);
                    recyclerView.setAdapter(adapter);
                    GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                    // The response body must be a JSON array of sections, which Gson maps onto
                    // InAppPurchaseDatas objects.
                    InAppPurchaseDatas[] inAppPurchased = GsonUtils.getInstance().fromJson(result, InAppPurchaseDatas[].class);
                    for (InAppPurchaseDatas inAppPurchaseDatas : inAppPurchased) {
                        // Sections without packs are left out entirely, including their headers.
                        if (inAppPurchaseDatas.getInAppPurchasePackItems().size() > 0) {
                            temp_main.add(new InAppPurchaseHeader(inAppPurchaseDatas.getTitle(), inAppPurchaseDatas.getSubTitle()));
                            // A section with a single pack spans both grid columns
                            int display_count = 1;
                            // A section with exactly one pack gives it a display count of 2 so it
                            // fills a whole row; a section with three packs gives each a count of
                            // 1, which lays them out as two packs and then one.
                            if (inAppPurchaseDatas.getInAppPurchasePackItems().size() == 1) {
                                display_count = 2;
                            }
                            for (InAppPurchasePackItems inAppPurchasePackItems : inAppPurchaseDatas.getInAppPurchasePackItems()) {
                                inAppPurchasePackItems.setDisplay_count(display_count);
                                temp_main.add(inAppPurchasePackItems);
                            }
                        }
                    }

                    // Header rows, view type 1, always span both columns; other rows span the
                    // display count set above. For example, header, pack, pack, pack produces a
                    // full-width header, a row of two packs and a third pack on its own row.
                    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = adapter.getItemViewType(position);
                            if (viewType == 1) {
                                return 2;
                            }
                            return adapter.getItemDisplay(position);
                        }
                    });
                    recyclerView.setLayoutManager(mLayoutManager);
                    // The callback can run after the fragment has detached, so the activity is
                    // checked again before the pack is selected.
                    if (getActivity() == null) {
                        return;
                    }
                    // The preselection looks only at the first section. An empty response leaves
                    // temp_main empty, which stops the check before inAppPurchased[0] is read, and
                    // in that case nothing is selected and the button stays disabled.
                    if (temp_main.size() > 0 && inAppPurchased[0].getInAppPurchasePackItems().size() >= 1) {
                        selectedCredits = inAppPurchased[0].getInAppPurchasePackItems().get(0);
                        selectedPos = 1;
                        // Position 1 in the adapter is the first pack, because position 0 holds
                        // the first section's header.
                        adapter.selectedPos = 1;
                        setBuyableValues(selectedCredits);
                        footer_lay.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Responses coded 401 or 402 skip the error view and hand the main container to
                // Splash through ShareGApplication's child fragment manager.
                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    if (activity != null) {
                        ((ShareGApplication) activity.getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                    }
                } else {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    connection_error.setVisibility(View.VISIBLE);
                }
            }
        });
        // The request path fixes the plan type in its query string, and the response is handled by
        // the callback set above.
        networkTask.execute("inapppurchaseoptions/newplan?type=PackLTE2020");
    }


    /**
     * Sets the button label from the pack: the pack's own button text wins, LTE packs fall back to
     * "BUY LTE", and others show "Buy <credits> Credits". In that last case the credits string is
     * parsed as a double, rounded to zero places and formatted by roundWithComma. The usage lines
     * are then filled and the footer and button enabled. If any step throws, such as credits that
     * are not numeric, the exception is printed and the button keeps its previous state.
     */
    private void setBuyableValues(InAppPurchasePackItems item) {
        try {
            if (item.getButtonText() != null) {
                btn_buy_credits.setText(item.getButtonText());
            } else {
                if (item.getLTEPack()) {
                    btn_buy_credits.setText("BUY LTE");
                } else {
                    String bValue = UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(item.getCredits()), 0));
                    btn_buy_credits.setText("Buy " + bValue + " Credits");
                }
            }
            // The pairing is crossed on purpose or not: usageOne is shown in buyable_mb and
            // usageTwo in buyable_value.
            String buyableValue = item.getUsageOne();
            String buyableMb = item.getUsageTwo();
            setTextViewHTML(buyable_mb, buyableValue);
            setTextViewHTML(buyable_value, buyableMb);
            footer_lay.setVisibility(View.VISIBLE);
            btn_buy_credits.setClickable(true);
            btn_buy_credits.setEnabled(true);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders an HTML string into the TextView and replaces each link span with a ClickableSpan
     * that opens the URL with ACTION_VIEW. LinkMovementMethod is set so those spans respond to
     * taps.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * The new span takes over the link's start, end and flags, and the old URLSpan is removed
     * afterwards; reading the range first matters because a removed span no longer reports its
     * positions.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(span.getURL()));
                // startActivity is called on the fragment, so the link works only while the
                // fragment is attached to an activity.
                startActivity(browserIntent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Static so the host activity can pass on its results without a fragment instance, and it
     * handles only LOAD_PAYMENT_DATA_REQUEST_CODE. RESULT_OK with payment data stores the data and
     * the selected pack on ShareGApplication and opens the Stripe sheet; missing data is logged as
     * a failure. A cancellation is logged with the result code, and RESULT_ERROR is logged with
     * the status message from the intent. Any other result code is ignored.
     */
    public static void onActivityResultInAppPurchase(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    try {
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        if (null != paymentData) {
                            ShareGApplication.setPaymentData(paymentData);
                            ShareGApplication.setSelectedPurchasePack(selectedCredits);
                            StripeWithGooglePayFragment stripeSinglePayment = new StripeWithGooglePayFragment();
                            stripeSinglePayment.setCancelable(false);
                            // The sheet is shown through the activity's support fragment manager,
                            // because a static method has no fragment whose child manager it could
                            // use.
                            stripeSinglePayment.show(activity.getSupportFragmentManager(), null);
                        } else {
                            try {
                                Properties eventProperties = new Properties();
                                Properties eventValue = new Properties();
                                eventValue.put("Build Type", "production");
                                eventValue.put("Version", ShareGApplication.getVersion());
                                eventValue.put("User_key", ShareGApplication.getUniqueID());
                                eventValue.put("pack", selectedPos);
                                eventValue.put("reason", "Payment data is null");
                                eventValue.put("resultCode", resultCode);
                                eventValue.put("pack_price", selectedCredits.getAmount());
                                eventValue.put("pack_name", selectedCredits.getName());
                                eventValue.put("productIdentifier", selectedCredits.getProductId());
                                eventProperties.put("Event Properties", eventValue);
                                eventProperties.put("Event Description", "Failed Google Pay Purchase");
                                eventProperties.put("Screen Name", "In-App Purchase");
                                UserInterface.addSegmentSceenProperties("Failed Google Pay Purchase", eventProperties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Covers parsing errors from PaymentData.getFromIntent and failures while
                        // opening the sheet; both are printed and nothing is shown to the user.
                        System.out.println("Failed to parse purchase data.");
                        e.printStackTrace();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("resultCode", resultCode);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        eventValue.put("productIdentifier", selectedCredits.getProductId());
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "User Canceled Google Pay Purchase");
                        eventProperties.put("Screen Name", "In-App Purchase");
                        UserInterface.addSegmentSceenProperties("User Canceled Purchase", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user cancelled the payment attempt
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    try {
                        // The status is read from the result intent, and its message is sent as
                        // the failure reason in the event below.
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        try {
                            Properties eventProperties = new Properties();
                            Properties eventValue = new Properties();
                            eventValue.put("Build Type", "production");
                            eventValue.put("Version", ShareGApplication.getVersion());
                            eventValue.put("User_key", ShareGApplication.getUniqueID());
                            eventValue.put("pack", selectedPos);
                            eventValue.put("resultCode", resultCode);
                            eventValue.put("pack_price", selectedCredits.getAmount());
                            eventValue.put("pack_name", selectedCredits.getName());
                            eventValue.put("reason", status.getStatusMessage());
                            eventValue.put("productIdentifier", selectedCredits.getProductId());
                            eventProperties.put("Event Properties", eventValue);
                            eventProperties.put("Event Description", "Payment Failed");
                            eventProperties.put("Screen Name", "In-App Purchase");
                            UserInterface.addSegmentSceenProperties("Failed Google Pay Purchase", eventProperties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        System.out.println("Failed to parse purchase data.");
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    /**
     * Fetches the user's credit summary and passes the raw result to
     * HomeVpn.homeVpn.userCreditsUpdate and to MyPlansFragment.myPlansFragment.myPlansData,
     * skipping whichever of them is null. Responses coded 401 or 402 switch to Splash. Other
     * errors retry at once while attempts is at most 2, so a call starting at 1 that keeps failing
     * makes requests with 1, 2 and 3, which is three requests in all. A null result without an
     * error does nothing.
     */
    public static void getWiFiSummary(int attempts) {
        if (activity == null) {
            return;
        }
        NetworkTask networkTask = new NetworkTask(activity, false, 1);
        networkTask.setCallbackListener((result, error) -> {

            // The activity may have been cleared by the time the response arrives, so it is
            // checked again before anything is updated.
            if (activity == null) {
                return;
            }
            if (error == null && result != null) {
                try {
                    if (HomeVpn.homeVpn != null) {
                        HomeVpn.homeVpn.userCreditsUpdate(result);
                    }
                    if (MyPlansFragment.myPlansFragment != null) {
                        MyPlansFragment.myPlansFragment.myPlansData(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (error != null) {
                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    if (activity != null) {
                        ((ShareGApplication) activity.getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                    }
                } else if (attempts <= 2) {
                    getWiFiSummary(attempts + 1);
                }
            }

        });
        // Runs on the thread pool executor, so this request can overlap other tasks that are
        // running.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "me/profile/credits");


    }

    /**
     * The VPN consent screen and the notification settings are opened from the dialog, so coming
     * back to the app re-checks both permissions and restyles the dialog if it is still showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (vpnInstallDialog != null && vpnInstallDialog.isShowing()) {
            vpnInstallDialogInvalidate();
        }
    }

    /**
     * Returns false only when VpnService.prepare gives null, meaning VPN consent is already
     * granted, and notifications are enabled. In every other case, including an exception, it
     * returns true.
     */
    private static Boolean checkVPNorNotificationNotEnable() {
        try {
            Intent intent = VpnService.prepare(activity);
            boolean areNotificationsEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            if (intent == null && areNotificationsEnabled) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds the non-cancelable VPN and notification dialog on the static activity and stores its
     * views in the static fields. Done only dismisses the dialog. The dialog is styled through
     * vpnInstallDialogInvalidate before it is shown, so it opens with the current permission
     * state.
     */
    public static void showVPNAndNotificationInstall() {

        vpnInstallDialog = new Dialog(activity, R.style.CustomDialog);
        vpnInstallDialog.setContentView(R.layout.vpn_notification_activate_alert);
        ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
        vpnInstallDialog.getWindow().setBackgroundDrawable(dialogColor);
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
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpnInstallDialog.dismiss();
            }
        });
        // Must come after the views are assigned above, because the invalidate method dereferences
        // each of them.
        vpnInstallDialogInvalidate();
        vpnInstallDialog.show();


    }

    /**
     * Styles the VPN row and the notification row as granted (white text, tick, allowed
     * background) or still needed (header colour, off icon, selectable background). Done is
     * enabled only when both are granted. The click handlers are bound again on every call, so the
     * VPN row always captures the consent intent from this check.
     */
    public static void vpnInstallDialogInvalidate() {
        boolean notification = false;
        boolean vpnPermission = false;
        Intent serviceIntent;
        // VpnService.prepare returns null once the app already has VPN consent, and otherwise
        // returns the intent for the system consent screen.
        serviceIntent = VpnService.prepare(activity);
        if (serviceIntent != null) {
            vpn_header.setText(activity.getResources().getString(R.string.vpn_header));
            vpn_header.setTextColor(activity.getResources().getColor(R.color.header_color));
            vpn_msg.setTextColor(activity.getResources().getColor(R.color.header_color));
            vpn_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vpn_off));
            vpn_install_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_select_bg));
        } else {
            vpn_header.setText(activity.getResources().getString(R.string.vpn_header_allowed));
            vpn_header.setTextColor(activity.getResources().getColor(R.color.white));
            vpn_msg.setTextColor(activity.getResources().getColor(R.color.white));
            vpn_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_tick_white));
            vpn_install_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_bg));
            vpnPermission = true;
        }

        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            notification_header.setText(activity.getResources().getString(R.string.notification_header_allowed));
            notification_header.setTextColor(activity.getResources().getColor(R.color.white));
            notification_msg.setTextColor(activity.getResources().getColor(R.color.white));
            notification_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_tick_white));
            notification_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_bg));
            notification = true;
        } else {
            notification_header.setText(activity.getResources().getString(R.string.notification_header));
            notification_header.setTextColor(activity.getResources().getColor(R.color.header_color));
            notification_msg.setTextColor(activity.getResources().getColor(R.color.header_color));
            notification_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification_black));
            notification_lay.setBackground(activity.getResources().getDrawable(R.drawable.vpn_allow_select_bg));
            notification = false;
        }
        if (notification && vpnPermission) {
            done.setEnabled(true);
        } else {
            done.setEnabled(false);
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpnInstallDialog.dismiss();
            }
        });
        // An anonymous class can only capture effectively final locals, hence the copy of the
        // intent.
        Intent finalServiceIntent = serviceIntent;
        vpn_install_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The VPN row does nothing once consent is granted, because the captured intent is
                // then null.
                if (finalServiceIntent != null) {
                    // The consent screen's result goes to the activity; this dialog picks up the
                    // change on the next onResume.
                    activity.startActivityForResult(finalServiceIntent, 182);
                }
            }
        });
        notification_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notification row only opens settings while notifications are off.
                if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    Intent myIntent = new Intent();
                    // Above API 25 the app notification settings take EXTRA_APP_PACKAGE. API 21 to
                    // 25 use the same action with the "app_package" and "app_uid" extras. Older
                    // versions fall back to the app details screen, opened through a package URI.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        myIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        myIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        myIntent.putExtra("app_package", activity.getPackageName());
                        myIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
                    } else {
                        myIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        myIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                    }

                    activity.startActivityForResult(myIntent, 0);

                }
            }
        });
    }


    /**
     * Reports a completed purchase to the server and calls UserInterface.onMyPlansPage before
     * doing so. The JSON body carries the Stripe flag, the transaction identifier and the purchase
     * token; the bonus percentage is added only for Stripe and an LTE flag only for LTE packs. On
     * success it logs two confirmation events, updates the purchase through UserInterface, shows a
     * snackbar and refreshes the credits. On failure it logs two failure events and toasts the
     * server message.
     */
    public static void purchasedItem(String productId, String transactionIdentifier, String purchaseToken, Boolean isProgress, Boolean isStripe, String bonusPercentage) {


        // Without an activity nothing is sent, not even the onMyPlansPage call.
        if (activity == null) {
            return;
        }
        UserInterface.onMyPlansPage();

        final JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null transaction
            // identifier or token is left out of the body rather than sent as null.
            jsonObject.put("fromStripe", isStripe);
            jsonObject.put("transactionIdentifier", transactionIdentifier);
            jsonObject.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (isStripe) {
                // Added only for Stripe purchases; a null percentage is likewise left out of the
                // body.
                jsonObject.put("bonusPercentage", bonusPercentage);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // isLTEPACK is sent only as true; for other packs the key is absent, and reading
            // selectedCredits here needs a pack to have been selected.
            if (selectedCredits.getLTEPack()) {
                jsonObject.put("isLTEPACK", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is sent as UTF-8 JSON with the NetworkTask constructor that takes a request
        // body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(activity, body, isProgress, 2);
        networkTask.setCallbackListener((result, error) -> {
            if (result != null && error == null) {
                try {
                    // If the result is not a JSON object, this throws and every later success step
                    // is skipped, including the snackbar and the credit refresh.
                    JSONObject resultObject = new JSONObject(result);
                    /*loggly log information*/
                    try {
                        JSONObject extraInfo = new JSONObject();
                        if (isStripe) {
                            extraInfo.put("Event", "Stripe");
                        } else {
                            extraInfo.put("Event", "In-AppPurchase");
                        }
                        UserInterface.addLogglyInfoLog(activity, extraInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        // The credit count comes from the server's overAllCredits when the
                        // response has it; otherwise it falls back to the pack's own credits
                        // value.
                        if (resultObject.has("overAllCredits")) {
                            eventValue.put("Credits Purchased", resultObject.getString("overAllCredits"));
                        } else {
                            eventValue.put("Credits Purchased", selectedCredits.getCredits());
                        }
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "Purchase Confirmation Screen");
                        if (isStripe) {
                            eventProperties.put("Screen Name", "Stripe Purchase");
                        } else {
                            eventProperties.put("Screen Name", "In-App Purchase");
                        }
                        UserInterface.addSegmentSceenProperties("Purchase Confirmation Screen", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sends the same properties again under the Mobile LTE event name, so both
                    // event names record each confirmation.
                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        if (resultObject.has("overAllCredits")) {
                            eventValue.put("Credits Purchased", resultObject.getString("overAllCredits"));
                        } else {
                            eventValue.put("Credits Purchased", selectedCredits.getCredits());
                        }
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Event Description", "Purchase Confirmation Screen");
                        if (isStripe) {
                            eventProperties.put("Screen Name", "Stripe Purchase");
                        } else {
                            eventProperties.put("Screen Name", "In-App Purchase");
                        }
                        UserInterface.addSegmentSceenProperties("Mobile LTE Purchase Confirmation Screen", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // purchaseUpdate gets the transaction identifier, the selected pack and the
                    // Stripe flag, and then the snackbar is anchored to the static snack_view.
                    UserInterface.purchaseUpdate(activity, transactionIdentifier, selectedCredits, isStripe);
                    UserInterface.showSnack("Successfully purchased.", false, snack_view, "", null);
                    // Starts the credit refresh at attempt 1, which allows up to three requests if
                    // the summary call keeps failing.
                    getWiFiSummary(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // The failure events carry the server's response message, read from the error
                // object, under "Error Message".
                try {
                    Properties eventProperties = new Properties();
                    Properties eventValue = new Properties();
                    eventValue.put("Build Type", "production");
                    eventValue.put("Version", ShareGApplication.getVersion());
                    eventValue.put("User_key", ShareGApplication.getUniqueID());
                    eventValue.put("pack", selectedPos);
                    eventValue.put("pack_price", selectedCredits.getAmount());
                    eventValue.put("pack_name", selectedCredits.getName());
                    eventProperties.put("Event Properties", eventValue);
                    eventProperties.put("Error Message", error.getResponseMessage());
                    eventProperties.put("Event Description", "Purchase Confirmation Failed");
                    eventProperties.put("Screen Name", "In-App Subscribe");
                    UserInterface.addSegmentSceenProperties("Purchase Confirmation Failed", eventProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    try {
                        Properties eventProperties = new Properties();
                        Properties eventValue = new Properties();
                        eventValue.put("Build Type", "production");
                        eventValue.put("Version", ShareGApplication.getVersion());
                        eventValue.put("User_key", ShareGApplication.getUniqueID());
                        eventValue.put("pack", selectedPos);
                        eventValue.put("pack_price", selectedCredits.getAmount());
                        eventValue.put("pack_name", selectedCredits.getName());
                        eventProperties.put("Event Properties", eventValue);
                        eventProperties.put("Error Message", error.getResponseMessage());
                        eventProperties.put("Event Description", "Purchase Confirmation Failed");
                        eventProperties.put("Screen Name", "In-App Subscribe");
                        UserInterface.addSegmentSceenProperties("Mobile LTE Purchase Confirmation Failed", eventProperties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The toast shows the same response message, and the whole block is wrapped so
                    // a failure in it is only printed.
                    Toast.makeText(activity, error.getResponseMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The product id is appended directly to the path, so ids such as "abc" produce
        // "inapppurchaseoption/buy/abc".
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "inapppurchaseoption/buy/" + productId);
    }
}
