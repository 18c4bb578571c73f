// Stand-in for Stripe Android (com.stripe:stripe-android; its dependency play-services-wallet is not served, so it
// cannot be resolved). No Stripe service is reachable, so nothing is paid: creating a card token is declined and a
// confirmed payment ends as RequiresPaymentMethod (declined). Only a test's own call to approveNextForTest lets the
// next token or payment succeed. Answers arrive on the main thread; a confirmation comes back, as with Stripe,
// through the fragment's onActivityResult and onPaymentResult. What Stripe's servers would tell a backend (the card a
// token stands for, how a payment intent's confirmation ended, whether a saved card's charge went through) the backend
// stand-in reads here.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.stripe.android.model.Card;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.model.Token;

public class Stripe {
    private static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String DECLINED = "Your card was declined.";
    private static final ArrayDeque<String> approvedIds = new ArrayDeque<>();
    private static final Map<String, Token> unusedTokens = new HashMap<>();
    private static final Map<String, StripeIntent.Status> confirmedIntents = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The key is ignored; Stripe's constructor rejects a blank or secret key.
     */
    public Stripe(Context context, String publishableKey) {
    }

    /** For tests only: the next token or payment succeeds, under this id (called twice: the next two, in turn). */
    public static synchronized void approveNextForTest(String id) {
        approvedIds.add(id);
    }

    private static synchronized String takeApproval() {
        return approvedIds.poll();
    }

    /** Stripe's side, for the backend stand-in: the card a token stands for, once (a token is used once); else null. */
    public static synchronized Token redeemToken(String id) {
        return unusedTokens.remove(id);
    }

    /** Stripe's side, for the backend stand-in: how the confirmation of a payment intent ended, or null. */
    public static synchronized String paymentIntentStatus(String id) {
        StripeIntent.Status status = confirmedIntents.get(id);
        return status == null ? null : status.name();
    }

    /** Stripe's side, for the backend stand-in: a charge of a saved card without the app (a subscription's invoice); paid only when a test approved the next payment. */
    public static boolean chargeSavedCard() {
        return takeApproval() != null;
    }

    public void createCardToken(CardParams cardParams, String idempotencyKey, String stripeAccountId,
                                ApiResultCallback<Token> callback) {
        // idempotencyKey and stripeAccountId are ignored; Stripe sends both, so a repeated key
        // returns the first token.
        String id = takeApproval();
        Token token = id == null ? null : new Token(id, new Card("card_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24), cardParams));
        if (token != null) synchronized (Stripe.class) { unusedTokens.put(id, token); }
        main.post(() -> {
            if (token != null) callback.onSuccess(token);
            else callback.onError(new Exception(DECLINED));
        });
    }

    public void confirmPayment(Fragment fragment, ConfirmPaymentIntentParams params) {
        String approved = takeApproval();
        StripeIntent.Status status = approved != null ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod;
        String secret = params.getClientSecret();
        if (secret != null) synchronized (Stripe.class) { confirmedIntents.put(secret.split("_secret_")[0], status); }
        Intent data = new Intent().putExtra("client_secret", secret).putExtra("status", status.name());
        main.post(() -> fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data));
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || data.getStringExtra("status") == null) return false;
        String secret = data.getStringExtra("client_secret");
        String id = secret == null ? null : secret.split("_secret_")[0];
        StripeIntent.Status status = StripeIntent.Status.valueOf(data.getStringExtra("status"));
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(id, System.currentTimeMillis() / 1000, secret, status)));
        return true;
    }
}
