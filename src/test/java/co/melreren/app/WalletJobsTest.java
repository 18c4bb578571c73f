/*
 * Drives the app under Robolectric through the statically imported AppDriver helpers and checks
 * the wallet flows by what the screens and ShareGApplication's static fields show. The backend is
 * started once for the class and AppDriver.close runs after every test. Each test signs up its own
 * phone number, so each gets its own account on the shared backend, and then reaches the wallet or
 * More's saved cards through the helpers at the bottom of the class. Stripe.approveNextForTest
 * queues the ids the Stripe client answers with, and the tests expect a charge made with nothing
 * queued to be declined. ShareGApplication's static fields can keep values from an earlier test in
 * the same run, so a test that waits on one of them becoming set clears it first.
 */
package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static co.melreren.app.AppDriver.*;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.stripe.UI.ManageCardsFragment;
import co.quadano.sdk.stripe.UI.StripeNewCardSaveFragment;
import co.quadano.sdk.stripe.UI.StripeSubscribePayment;
import co.quadano.sdk.stripe.UI.StripeWithGooglePayFragment;
import co.quadano.sdk.ui.fragments.CancelSubscriptionBottomSheetFragment;
import co.quadano.sdk.ui.fragments.ChangeSubscriptionBottomSheetFragment;
import co.quadano.sdk.ui.fragments.HomeWalletFragment;
import co.quadano.sdk.ui.fragments.MoreSettings;
import co.quadano.sdk.ui.fragments.MyPageFragment;
import co.quadano.sdk.ui.fragments.MyPurchasesFragment;
import co.quadano.sdk.ui.fragments.MySubscriptionFragment;
import co.quadano.sdk.ui.fragments.PrePaidPurchaseFragment;
import co.quadano.sdk.ui.fragments.RestoreSubscriptionBottomSheetFragment;
import co.quadano.sdk.ui.fragments.SubscriptionHomeFragment;
import co.quadano.sdk.ui.fragments.TransactionHistory;
import co.quadano.sdk.ui.fragments.UI;
import com.google.android.material.tabs.TabLayout;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

/** The wallet, run from the launcher: credit packs by card, subscriptions, saved cards, the payment history. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Tab indexes passed to homeTab: 1 opens My Page and 3 opens More.
     */
    private static final int MY_PAGE = 1, MORE = 3;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the whole class, so every test talks to the same backend and must keep its
        // data apart by signing up its own number.
        AppDriver.startBackend();
    }

    @After
    public void close() {
        // Runs after every test and is paired with the class-wide startBackend.
        AppDriver.close();
    }

    @Test
    public void buyCreditsPackByCard() {
        signUpToHome("2015550401");
        addCard("4242424242424242", "Ann Lee", "tok_wallet_401");
        // A later start (a new process holds no card): the wallet's pack is paid with the card saved on the server.
        closeActivity();
        // Clearing the in-memory card mimics a new process, so the card shown on the pack sheet
        // below can only have come from the server.
        ShareGApplication.paymentMethod = null;
        launch();
        // The home screen must be up before openWallet taps the My Page tab.
        waitForScreen(UI.Singleton.mInstance.class);
        openWallet();
        PrePaidPurchaseFragment prepaid = waitForFragment(PrePaidPurchaseFragment.class);
        RecyclerView packs = prepaid.requireView().findViewById(R.id.recycler_view);
        // Four packs are expected. choosePack(packs, 2) picks the third one, which the sheet
        // prices at $9.99.
        waitFor("the prepaid packs", () -> packs.getAdapter() != null && packs.getAdapter().getItemCount() == 4);

        // The stand-in declines the card unless the test approves it: no credits then.
        View sheet = choosePack(packs, 2);
        assertEquals("$9.99", ((TextView) sheet.findViewById(R.id.amount_value)).getText().toString());
        assertEquals("Visa-4242", ((TextView) sheet.findViewById(R.id.masked_card_info_view)).getText().toString());
        tap(sheet.findViewById(R.id.exist_pay));
        // The sheet closes on a decline as well, so its absence proves nothing by itself; the
        // toast and the zero balance are what show the failure.
        waitFor("the sheet to close", () -> find(StripeWithGooglePayFragment.class) == null);
        assertEquals("Your payment didn't go through. Please try a different payment method or try again later.", latestToast());
        // No credits after the decline. The 0.001 is the tolerance for comparing doubles.
        assertEquals(0.0, ShareGApplication.availableWifiToken, 0.001);

        sheet = choosePack(packs, 2);
        // The approval is queued right before the tap, so this charge is the one that consumes it.
        Stripe.approveNextForTest("approved");
        tap(sheet.findViewById(R.id.exist_pay));
        waitFor("the credits", () -> "Purchase completed".equals(latestToast()));
        // The $9.99 pack credits 11 tokens, and the same figure appears below as "$11.00" in the
        // wallet header.
        assertEquals(11.0, ShareGApplication.availableWifiToken, 0.001);
        waitFor("the balance", () -> showsText(find(HomeWalletFragment.class).requireView(), "$11.00"));

        // Tab 2 is My Purchases, where the single successful charge must be the only row.
        walletTab(2);
        MyPurchasesFragment purchases = waitForFragment(MyPurchasesFragment.class);
        RecyclerView list = purchases.requireView().findViewById(R.id.mySubscriptionList);
        waitFor("My Purchases", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0);
    }

    @Test
    public void subscribeChangeCancelRestore() {
        // Cleared because a later wait expects activePlan to become non-null for this account. A
        // plan left over from another test would satisfy that wait too early.
        ShareGApplication.activePlan = null;
        signUpToHome("2015550402");
        openWallet();
        walletTab(1);
        SubscriptionHomeFragment home = waitForFragment(SubscriptionHomeFragment.class);
        Button buy = home.requireView().findViewById(R.id.btn_buy_credits);
        RecyclerView packs = home.requireView().findViewById(R.id.recycler_view);
        waitFor("the subscription packs", () -> packs.getAdapter() != null && packs.getAdapter().getItemCount() == 4);
        // The button's label carries the preselected pack, here the $19.99 monthly one.
        waitFor("the most popular pack chosen", () -> "SUBSCRIBE $19.99/month".equals(buy.getText().toString()));

        // Close only closes the sheet: no failure is reported.
        tap(buy);
        tap(waitForFragment(StripeSubscribePayment.class).requireView().findViewById(R.id.close_payment));
        waitFor("the sheet to close", () -> find(StripeSubscribePayment.class) == null);
        // Closing the sheet must not raise the failure dialog.
        assertFalse(dialogSays("Your payment was failed!"));

        // Declined by the stand-in unless the test approves the card: here the card, not its first invoice.
        tap(buy);
        View declined = waitForFragment(StripeSubscribePayment.class).requireView();
        typeCard(declined, "5555555555554444", "Bo Chen");
        // Only one id is queued, so the card token is approved but the invoice charge that follows
        // is not. The subscription therefore fails and isActiveSubscription stays false.
        Stripe.approveNextForTest("tok_wallet_402a");
        tap(declined.findViewById(R.id.new_pay));
        waitFor("the refusal", () -> dialogSays("Your payment was failed!"));
        assertFalse(ShareGApplication.isActiveSubscription);

        tap(buy);
        // Waits for a sheet whose view differs from the declined one, so the card is not typed
        // into the sheet that is being dismissed.
        waitFor("a new sheet", () -> find(StripeSubscribePayment.class) != null && find(StripeSubscribePayment.class).getView() != declined);
        View pay = find(StripeSubscribePayment.class).requireView();
        typeCard(pay, "5555555555554444", "Bo Chen");
        // Two ids are queued in the order the flow asks for them: the card token first, then the
        // first invoice.
        Stripe.approveNextForTest("tok_wallet_402");
        Stripe.approveNextForTest("in_wallet_402");
        tap(pay.findViewById(R.id.new_pay));
        waitFor("the subscription", () -> dialogSays("Your payment was successful!"));
        // 21 credits for the $19.99 monthly pack (sub20).
        assertEquals(21.0, ShareGApplication.availableWifiToken, 0.001);
        assertTrue(ShareGApplication.isActiveSubscription);

        // A day later (the app allows one purchase a day), another pack: CHANGE.
        waitFor("the running plan loaded", () -> ShareGApplication.activePlan != null
                && ShareGApplication.subscribedPackId.equals(ShareGApplication.activePlan.getProductId()));
        waitFor("the purchase time kept", () -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("last_in_app_purchase_time", 0) > 0);
        // 25 × 60 × 60 × 1000 = 90,000,000 ms, i.e. 25 hours earlier, which is past the
        // one-purchase-a-day gap.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("last_in_app_purchase_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        // A different pack (row 3) turns the button into CHANGE SUBSCRIPTION.
        tap(row(packs, 3));
        assertEquals("CHANGE SUBSCRIPTION", buy.getText().toString());
        // The change charges the saved card: declined unless the test approves it, and nothing is credited then.
        tap(buy);
        View change = waitForFragment(ChangeSubscriptionBottomSheetFragment.class).requireView();
        assertEquals("$19.99", ((TextView) change.findViewById(R.id.tvCurrentSubscriptionPrice)).getText().toString());
        tap(change.findViewById(R.id.btnChange));
        // Nothing is queued, so the change is declined.
        waitFor("the decline", () -> dialogSays("Your card was declined."));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.done));
        // The balance and the pack are unchanged by the declined change.
        assertEquals(21.0, ShareGApplication.availableWifiToken, 0.001);
        assertEquals("sub20", ShareGApplication.subscribedPackId);
        tap(buy);
        View approved = waitForFragment(ChangeSubscriptionBottomSheetFragment.class).requireView();
        Stripe.approveNextForTest("ch_wallet_402");
        tap(approved.findViewById(R.id.btnChange));
        // 76 − 21 = 55 credits added by moving to sub50, the $49.99 pack.
        waitFor("the change", () -> ShareGApplication.availableWifiToken == 76.0);
        assertEquals("sub50", ShareGApplication.subscribedPackId);

        // With the subscribed pack selected, the same button now manages the subscription.
        assertEquals("MANAGE SUBSCRIPTION", buy.getText().toString());
        tap(buy);
        MySubscriptionFragment mine = waitForFragment(MySubscriptionFragment.class);
        TextView action = mine.requireView().findViewById(R.id.btnAction);
        waitFor("my subscription", () -> "CANCEL SUBSCRIPTION".equals(action.getText().toString()));
        assertEquals("$49.99", ((TextView) mine.requireView().findViewById(R.id.tvPrice)).getText().toString());
        tap(action);
        tap(waitForFragment(CancelSubscriptionBottomSheetFragment.class).requireView().findViewById(R.id.btnCancel));
        // Cancelling flips the action to RESTORE, and restoring flips it back to CANCEL.
        waitFor("the cancellation", () -> "RESTORE SUBSCRIPTION".equals(action.getText().toString()));
        tap(action);
        tap(waitForFragment(RestoreSubscriptionBottomSheetFragment.class).requireView().findViewById(R.id.btnRestore));
        waitFor("the restore", () -> "CANCEL SUBSCRIPTION".equals(action.getText().toString()));

        // The card typed on both tries is saved once, as the default.
        back();
        back();
        View cards = openCards().requireView();
        waitFor("the saved card", () -> cards.findViewById(R.id.default_card).isShown());
        assertEquals("Bo Chen", ((TextView) cards.findViewById(R.id.card_name)).getText().toString());
        // A hidden other-cards section means only the default card exists, even though the card
        // was typed on both tries.
        assertEquals(View.GONE, cards.findViewById(R.id.saved_card).getVisibility());
    }

    @Test
    public void savedCardsAddListDefaultRemove() throws Exception {
        signUpToHome("2015550403");
        ManageCardsFragment cards = openCards();
        // A newly signed-up account has no card.
        waitFor("no cards", () -> cards.requireView().findViewById(R.id.no_card).getVisibility() == View.VISIBLE);

        // An incomplete card: the card entry marks the number and nothing is sent.
        addCardMenu(cards);
        View sheet = waitForFragment(StripeNewCardSaveFragment.class).requireView();
        // Only eight digits, so the number is incomplete.
        typeCard(sheet, "4242 4242", "Ann Lee");
        tap(sheet.findViewById(R.id.new_pay));
        // The sheet is still shown and its button still enabled, which means no request was sent.
        assertTrue(sheet.isShown() && sheet.findViewById(R.id.new_pay).isEnabled());
        tap(sheet.findViewById(R.id.close_payment));

        // The first card saved becomes the default (Ann Lee). The second one goes into the
        // other-cards list, hence a count of 1.
        addCard("4242424242424242", "Ann Lee", "tok_wallet_403a");
        addCard("5555555555554444", "Bo Chen", "tok_wallet_403b");
        View root = cards.requireView();
        RecyclerView others = root.findViewById(R.id.stripe_saved_list);
        waitFor("two cards", () -> others.getAdapter() != null && others.getAdapter().getItemCount() == 1);
        assertEquals("Ann Lee", ((TextView) root.findViewById(R.id.card_name)).getText().toString());
        // paymentMethod follows the default card.
        assertEquals("4242", ShareGApplication.paymentMethod.card.last4);

        // Tapping the other card and confirming the alert makes it the default.
        tap(row(others, 0));
        confirmAlert();
        waitFor("the new default", () -> "Bo Chen".equals(((TextView) root.findViewById(R.id.card_name)).getText().toString()));
        assertEquals("4444", ShareGApplication.paymentMethod.card.last4);

        waitFor("the other card listed", () -> others.getAdapter().getItemCount() == 1);
        // The row left in the list is now Ann Lee's card, and its delete icon removes it.
        tap(row(others, 0).findViewById(R.id.masked_check_delete));
        confirmAlert();
        // The other-cards section hides once no non-default card remains.
        waitFor("one card left", () -> root.findViewById(R.id.saved_card).getVisibility() == View.GONE);
        assertEquals("Bo Chen", ((TextView) root.findViewById(R.id.card_name)).getText().toString());

        // The last card removed on the account's web page: Saved cards lists none, and card payments no longer use it.
        asApp("devices/removeCard", new JSONObject().put("cardId", ShareGApplication.paymentMethod.id).put("customerId", ShareGApplication.stripeCustomerId));
        // Leaves and reopens Saved cards so the list is loaded from the server again.
        back();
        ManageCardsFragment none = openCards();
        waitFor("no cards", () -> none.requireView().findViewById(R.id.no_card).getVisibility() == View.VISIBLE);
        // After reloading, the app no longer holds a card for payments.
        assertNull(ShareGApplication.paymentMethod);
    }

    @Test
    public void transactionHistoryListsPaymentsByPage() throws Exception {
        // Cleared so the wait below sees this account's customer id rather than one left by
        // another test.
        ShareGApplication.stripeCustomerId = null;
        signUpToHome("2015550404");
        waitFor("the account's details", () -> ShareGApplication.stripeCustomerId != null);
        // Twelve card payments of this account: a subscription, then eleven changes of its pack.
        Stripe.approveNextForTest("tok_wallet_404");
        // One-slot array so the anonymous callback can hand back the token. If onError runs, the
        // slot stays null and the wait times out.
        Token[] token = new Token[1];
        new Stripe(RuntimeEnvironment.getApplication(), "key").createCardToken(new CardParams("4242424242424242", 12, 2030, "123"),
                null, null, new ApiResultCallback<Token>() {
                    @Override public void onSuccess(Token result) { token[0] = result; }
                    @Override public void onError(Exception e) { }
                });
        waitFor("a card token", () -> token[0] != null);
        Stripe.approveNextForTest("in_wallet_404");
        String customer = ShareGApplication.stripeCustomerId;
        // The first payment is a subscription to sub10, paid with the token just created.
        JSONObject invoice = asApp("devices/createSubscription", new JSONObject().put("packId", "sub10").put("token", token[0].getId())
                .put("customerId", customer)).getJSONObject("subscription");
        String pack = "sub10";
        // Twelve rounds. At i = 0 the initial subscription is confirmed; from i = 1 to 11 the pack
        // alternates: odd i moves to sub20 and even i to sub10, so the last change (i = 11) lands
        // on sub20.
        for (int i = 0; i < 12; i++) {
            if (i > 0) {
                String next = pack.equals("sub10") ? "sub20" : "sub10";
                // Each change needs its own approved charge id.
                Stripe.approveNextForTest("ch_wallet_404_" + i);
                invoice = asApp("devices/changeSubscription", new JSONObject().put("productId", pack).put("newPackId", next)
                        .put("customerId", customer)).getJSONObject("subscription");
                pack = next;
            }
            // Each payment is confirmed and then credited with its invoice's ids, which is what
            // makes it show up in the history.
            asApp("devices/confirmSubscription", new JSONObject().put("paymentIntentId", invoice.getString("_id")));
            asApp("credits-plans/purchaseCredits", new JSONObject().put("fromStripe", true).put("transactionIdentifier", invoice.getString("subscriptionId"))
                    .put("packId", pack).put("invoiceId", invoice.getString("invoiceId")));
        }

        homeTab(MORE);
        openMoreRow(R.id.my_account, R.id.session_history);
        TransactionHistory history = waitForFragment(TransactionHistory.class);
        RecyclerView list = history.requireView().findViewById(R.id.item_recycler_view);
        // Page 1 (ten payments under one date header, the newest first), then page 2 as the list's end comes into view.
        waitFor("the first page", () -> list.getAdapter().getItemCount() >= 11);
        // Row 1 is the newest payment: the i = 11 change to sub20.
        assertTrue(showsText(row(list, 1), "Monthly 20"));
        // Each poll scrolls to the last row, which triggers loading of the next page. 13 rows =
        // header + all twelve payments.
        waitFor("the second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 13;
        });
        list.scrollToPosition(12);
        // The last row is the oldest payment, the initial sub10 subscription.
        assertTrue(showsText(row(list, 12), "Monthly 10"));

        // The screen's back arrow returns to More.
        tap(history.requireView().findViewById(R.id.ivBack));
        assertNull(find(TransactionHistory.class));
        assertTrue(find(MoreSettings.class).requireView().isShown());
        // The back arrow only removes the fragment; the activity keeps running.
        assertFalse(controller.get().isFinishing());
    }

    // ---- helpers

    static boolean dialogSays(String text) {
        // The latest dialog may already be closed, so it must still be showing and have a window
        // before its decor view is searched for the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getWindow() != null && showsText(dialog.getWindow().getDecorView(), text);
    }

    static void openWallet() {
        // The wallet is reached through My Page's buy-credits button. The wait ensures walletTab
        // can find HomeWalletFragment.
        homeTab(MY_PAGE);
        tap(find(MyPageFragment.class).requireView().findViewById(R.id.btnBuyCredits));
        waitForFragment(HomeWalletFragment.class);
    }

    /** A tap on a wallet tab: 0 prepaid, 1 subscriptions, 2 my purchases. */
    static void walletTab(int index) {
        // Taps the tab's own view, as a user would, instead of selecting the tab in code.
        tap(((TabLayout) find(HomeWalletFragment.class).requireView().findViewById(R.id.tabs)).getTabAt(index).view);
    }

    /** Saved cards, reached from More's My account group. */
    static ManageCardsFragment openCards() {
        homeTab(MORE);
        openMoreRow(R.id.my_account, R.id.card_details_lay);
        return waitForFragment(ManageCardsFragment.class);
    }

    static void addCardMenu(ManageCardsFragment cards) {
        // Waits until the first menu item is visible and has no action view before performing the
        // add action on iv_add.
        Toolbar toolbar = cards.requireView().findViewById(R.id.toolbar);
        waitFor("the add item", () -> toolbar.getMenu().getItem(0).isVisible() && toolbar.getMenu().getItem(0).getActionView() == null);
        toolbar.getMenu().performIdentifierAction(R.id.iv_add, 0);
    }

    static void typeCard(View sheet, String number, String name) {
        // Fills the card widget's children by position: number, expiry 12/30, CVC 123 and postal
        // code 94107. This relies on that child order.
        ViewGroup widget = sheet.findViewById(R.id.cardInputWidget);
        ((EditText) widget.getChildAt(0)).setText(number);
        ((EditText) widget.getChildAt(1)).setText("12/30");
        ((EditText) widget.getChildAt(2)).setText("123");
        ((EditText) widget.getChildAt(3)).setText("94107");
        ((EditText) sheet.findViewById(R.id.purchase_holder_name)).setText(name);
    }

    /** More, saved cards, add: a card the stand-in tokenizes under this approved id. */
    static void addCard(String number, String name, String approvedToken) {
        // Reuses the Saved cards screen if it is already open, and otherwise navigates to it.
        ManageCardsFragment cards = find(ManageCardsFragment.class) != null ? find(ManageCardsFragment.class) : openCards();
        addCardMenu(cards);
        View sheet = waitForFragment(StripeNewCardSaveFragment.class).requireView();
        typeCard(sheet, number, name);
        // The token is approved before the tap so that saving this card consumes it.
        Stripe.approveNextForTest(approvedToken);
        tap(sheet.findViewById(R.id.new_pay));
        waitFor("the card saved", () -> dialogSays("Your card was added successful!"));
        // Dismisses the success dialog so it doesn't cover the next step.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.done));
    }

    static View choosePack(RecyclerView packs, int position) {
        // Tapping a pack row opens the payment sheet, whose view is returned.
        tap(row(packs, position));
        return waitForFragment(StripeWithGooglePayFragment.class).requireView();
    }

    /** The user switches away while the card is being saved: the sheet reports the saved card when the answer comes. */
    @Test
    public void aCardSavedWhileTheAppIsInTheBackgroundIsReported() {
        signUpToHome("2015550264");
        ManageCardsFragment cards = openCards();
        addCardMenu(cards);
        View sheet = waitForFragment(StripeNewCardSaveFragment.class).requireView();
        typeCard(sheet, "4242424242424242", "Ann Lee");
        Stripe.approveNextForTest("tok_background_264");
        View pay = sheet.findViewById(R.id.new_pay);
        // performClick ignores visibility, so the button is checked as shown first.
        assertTrue(pay.isShown());
        pay.performClick();
        // The activity is paused and stopped right after the click, so the card-save answer
        // arrives while the app is in the background.
        controller.pause().stop();
        waitFor("the card saved", () -> dialogSays("Your card was added successful!"));
        // Back in the foreground, the success dialog must still be showing.
        controller.start().resume();
        idle();
        assertTrue(dialogSays("Your card was added successful!"));
        // The sheet closes once the save has been reported.
        waitFor("the sheet closed", () -> find(StripeNewCardSaveFragment.class) == null);
    }
}
