/*
 * Robolectric tests of My Page mix direct backend calls with the screens. Plans are bought through
 * the payment route and, where needed, activated and given usage on the stub backend; the test
 * then opens the plan's screens and checks what they show. The flows cover listing and filtering
 * plans, activation, a top-up, resale with its refusals and de-listing, the Shop's tab chosen from
 * an offer link, and a referral between two phones. A second phone is made by clearing the app's
 * data and signing up again. Helpers at the end buy plans, reread a purchase and find list rows by
 * their text.
 */
package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.melreren.app.AppDriver.*;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mukesh.OtpView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

import backendstub.MyPageRoutes;
import dev.joshhalvorson.calendar_date_range_picker.calendar.CalendarPicker;
import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.Activate4GLTEeSIMFragment;
import co.quadano.sdk.ui.fragments.LTEBottomSheetFragment;
import co.quadano.sdk.ui.fragments.LTEDataUsageDetailsFragment;
import co.quadano.sdk.ui.fragments.MainOTPVerification;
import co.quadano.sdk.ui.fragments.MyDataPlansFragment;
import co.quadano.sdk.ui.fragments.MyPageFragment;
import co.quadano.sdk.ui.fragments.MyReferralsFragment;
import co.quadano.sdk.ui.fragments.PackageDetailsBottomSheetFragment;
import co.quadano.sdk.ui.fragments.ReSellFragment;
import co.quadano.sdk.ui.fragments.ReSellNewPackFragment;
import co.quadano.sdk.ui.fragments.Registration;
import co.quadano.sdk.ui.fragments.ResellOffersFragment;
import co.quadano.sdk.ui.fragments.ResellPackDetailsFragment;
import co.quadano.sdk.ui.fragments.TopUpLTEPlanFragment;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.WalkThroughFragment;

/** My Page, run from the launcher: my plans, activation, top-up, resale and my offers, referral links. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobsTest {
    /**
     * The backend is started once for the whole class; each test uses its own number.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    public void close() throws Exception {
        AppDriver.close();
    }

    @Test
    public void myPlansListBothPlansAfterOneIsActivated() throws Exception {
        signUpToHome("2015550301");
        // 20 credits pay for both offers bought in this test.
        backend.addCreditsForTest("+12015550301", 20);
        buy("offer1");
        openMyPage();
        tap(planRow("1 GB"));
        LTEDataUsageDetailsFragment details = find(LTEDataUsageDetailsFragment.class);
        // A plan that was just bought shows as Inactive.
        assertEquals("Inactive", text(details, R.id.tvActiveStatus));
        tap(details.requireView().findViewById(R.id.btnActivate));
        waitForScreen(Activate4GLTEeSIMFragment.class);
        // The wait ends when the QR button is enabled.
        waitFor("the QR code", () -> view(R.id.btnDownloadQR).isEnabled());
        buy("offer3");

        // A fresh start with the session still stored returns to the home.
        AppDriver.closeActivity();
        launch();
        waitForScreen(UI.Singleton.mInstance.class);
        openMyPage();
        RecyclerView list = find(MyDataPlansFragment.class).requireView().findViewById(R.id.recycler_view);
        // Two rows: the activated plan and the one bought after it.
        waitFor("both plans", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 0);
        row(list, 1);
        planRow("3 GB");

        // the date filter: this month's range keeps the plans bought today
        tap(find(MyDataPlansFragment.class).requireView().findViewById(R.id.iv_filter));
        Dialog dates = waitForDialog(R.id.calendarPicker);
        CalendarPicker picker = dates.findViewById(R.id.calendarPicker);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is passed on as it is. The range runs from the 1st to
        // the month's last day, for example 1 to 30 in a 30-day month, so it covers today's
        // purchases.
        picker.setFirstSelectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        picker.setSecondSelectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.getActualMaximum(Calendar.DAY_OF_MONTH));
        tap(dates.findViewById(R.id.btn_done));
        // The 1 GB plan is still listed after the filter is applied.
        planRow("1 GB");
    }

    @Test
    public void aTopUpShowsTheNewLimitAndTheDataLeftInThePlanDetails() throws Exception {
        signUpToHome("2015550302");
        backend.addCreditsForTest("+12015550302", 10);
        JSONObject purchase = buy("offer1");
        // The plan is activated directly with the purchase's hash, without going through the
        // screens.
        asApp("v3/activateDct/", new JSONObject().put("code", purchase.getString("purchaseHash")));
        // 700 MiB used on the plan's ICCID: 700 × 1024 × 1024 = 734,003,200 bytes.
        MyPageRoutes.usageForTest(backend, purchase.getString("iccid"), 700L * 1024 * 1024);
        openMyPage();
        tap(planRow("1 GB"));
        LTEDataUsageDetailsFragment details = find(LTEDataUsageDetailsFragment.class);
        RecyclerView plans = find(TopUpLTEPlanFragment.class).requireView().findViewById(R.id.recycler_view);
        // The top-up plans load into a list of their own, and the 5.00 row shows that they have
        // loaded.
        waitFor("the top-up plans", () -> rowShowing(plans, "5.00") != null);
        View preview = details.requireView().findViewById(R.id.btnPreviewTopUp);
        // Preview stays disabled until a top-up plan is chosen.
        assertFalse(preview.isEnabled());
        tap(rowShowing(plans, "5.00"));
        waitFor("the preview enabled", preview::isEnabled);

        tap(preview);
        LTEBottomSheetFragment sheet = waitForFragment(LTEBottomSheetFragment.class);
        // The wait ends when the payment-details shimmer is gone.
        waitFor("the balance checked", () -> sheet.requireView().findViewById(R.id.llPaymentDetailsShimmer).getVisibility() == View.GONE);
        ((CheckBox) sheet.requireView().findViewById(R.id.checkbox)).setChecked(true);
        tap(sheet.requireView().findViewById(R.id.btnBuyNow));
        View myTopUps = details.requireView().findViewById(R.id.myTopUpView);
        waitFor("the top-up shown", () -> myTopUps.getVisibility() == View.VISIBLE);
        // The 1 GB plan plus the 1 GB top-up makes 2 GB. Less 700 MB, at 1024 MB a GB, that is 2 −
        // 0.684 = 1.316, shown as 1.32 GB Left.
        assertEquals("2 GB", text(details, R.id.tvData));
        assertEquals("1.32 GB Left", text(details, R.id.remaining_data_text));
        // The top-up's page shows 1 GB Left, with none of the 700 MB taken from it.
        waitFor("the top-up's page", () -> showsText(myTopUps, "1 GB Left"));
        tap(details.requireView().findViewById(R.id.iv_back));
        // My Plans shows the same figures for the plan, now listed as 2 GB.
        assertTrue(showsText(planRow("2 GB"), "1.32 GB Left"));

        // a rotation on the Shop once a top-up page has shown: the home comes back
        homeTab(0);
        // recreate stands in for the rotation.
        controller.recreate();
        waitForScreen(UI.Singleton.mInstance.class);
    }

    @Test
    public void aPlanOfAProviderThatRefusesResaleShowsOnlyTheRefusalAndAnotherIsListedAndDeListed() throws Exception {
        signUpToHome("2015550303");
        backend.addCreditsForTest("+12015550303", 20);
        // The 3 GB plan is from the provider that refuses resale; the 1 GB purchase is kept for
        // the checks further down.
        buy("offer3");
        JSONObject purchase = buy("offer1");
        openMyPage();
        tap(planRow("3 GB"));
        tap(find(LTEDataUsageDetailsFragment.class).requireView().findViewById(R.id.btnSell));
        waitForScreen(ReSellNewPackFragment.class);
        waitFor("the resale price", () -> view(R.id.btnStepSubmit).isEnabled());
        tap(view(R.id.btnStepSubmit));
        // Only the error view shows, and the third step's view stays hidden.
        waitFor("the refusal", () -> view(R.id.errorView).isShown());
        assertEquals("Plans of Second Mobile can't be resold", text(screen(), R.id.submitErrorMsg));
        assertFalse(view(R.id.reSellStepThirdView).isShown());

        tap(view(R.id.iv_back));
        waitFor("the home", () -> screen() instanceof UI.Singleton.mInstance);
        tap(find(LTEDataUsageDetailsFragment.class).requireView().findViewById(R.id.iv_back));
        tap(planRow("1 GB"));
        // the plan's estimated rewards: earnPercentage of its price
        String reward = String.format(Locale.US, "%.2f", purchase.getJSONObject("offer").getDouble("retailPrice") * ShareGApplication.earnPercentage / 100);
        assertEquals(reward, text(find(LTEDataUsageDetailsFragment.class), R.id.tvEstRewards));
        tap(find(LTEDataUsageDetailsFragment.class).requireView().findViewById(R.id.ivNotePad));
        // The notepad sheet shows the same estimate.
        assertEquals(reward, text(waitForFragment(PackageDetailsBottomSheetFragment.class), R.id.tvRewards));
        tap(find(PackageDetailsBottomSheetFragment.class).requireView().findViewById(R.id.ivClose));
        tap(find(LTEDataUsageDetailsFragment.class).requireView().findViewById(R.id.btnSell));
        waitForScreen(ReSellNewPackFragment.class);
        waitFor("the resale price", () -> "$4.00".equals(text(screen(), R.id.tvResellPrice)));
        tap(view(R.id.btnStepSubmit));
        // This time the third step shows and the error view does not.
        waitFor("the plan listed", () -> view(R.id.reSellStepThirdView).isShown());
        assertFalse(view(R.id.errorView).isShown());
        tap(view(R.id.btnStepDone));

        waitFor("the home", () -> screen() instanceof UI.Singleton.mInstance);
        // Tab 2 of My Page lists my offers.
        selectMyPageTab(2);
        RecyclerView list = waitForFragment(ResellOffersFragment.class).requireView().findViewById(R.id.recycler_view);
        waitFor("my offer", () -> rowShowing(list, "$4.00") != null);
        tap(rowShowing(list, "$4.00").findViewById(R.id.tvAction));
        assertEquals(reward, text(waitForFragment(ResellPackDetailsFragment.class), R.id.tvEstRewards));
        back();
        tap(rowShowing(list, "$4.00").findViewById(R.id.tvShare));
        Dialog share = waitForDialog(R.id.ivURL);
        // The share dialog's link is kept for the friend's phone below.
        String link = ((TextView) share.findViewById(R.id.ivURL)).getText().toString();
        tap(share.findViewById(R.id.iv_close));
        tap(rowShowing(list, "$4.00").findViewById(R.id.tvDeList));
        confirmAlert();
        // De-listing removes resaleType from the purchase on the server.
        waitFor("the plan de-listed", () -> !myPurchase(purchase).has("resaleType"));

        // a friend's phone opens the app from the offer's link: the Shop opens on its Used tab; a later start without it, on New
        AppDriver.closeActivity();
        ((ShareGApplication) RuntimeEnvironment.getApplication()).clearApplicationData();
        // Signing up with the offer's link opens the Shop on its Used tab.
        signUpToHome("2015550393", link);
        waitFor("the Used tab", () -> view(R.id.usedESIMFragment).isShown());
        AppDriver.closeActivity();
        launch();
        waitForScreen(UI.Singleton.mInstance.class);
        // Started without the link, the Shop shows its New tab once its plans have loaded.
        RecyclerView plans = view(R.id.eSIMFragment).findViewById(R.id.recycler_view);
        waitFor("the Shop's plans", () -> plans.getAdapter() != null && plans.getAdapter().getItemCount() > 0);
        assertTrue("the New tab", view(R.id.eSIMFragment).isShown());
    }

    @Test
    public void aPlanWhoseESimIsInUseCannotBeResold() throws Exception {
        signUpToHome("2015550305");
        backend.addCreditsForTest("+12015550305", 5);
        JSONObject purchase = buy("offer1");
        asApp("v3/activateDct/", new JSONObject().put("code", purchase.getString("purchaseHash")));
        // 100 MiB of usage puts the eSIM in use for the refusal checked below.
        MyPageRoutes.usageForTest(backend, purchase.getString("iccid"), 100L * 1024 * 1024);
        openMyPage();
        tap(planRow("1 GB"));
        tap(find(LTEDataUsageDetailsFragment.class).requireView().findViewById(R.id.btnSell));
        // This plan opens ReSellFragment, whose first step needs Next before Submit.
        waitForScreen(ReSellFragment.class);
        waitFor("the resale price", () -> view(R.id.btnStepNext).isEnabled());
        tap(view(R.id.btnStepNext));
        tap(view(R.id.btnStepSubmit));
        waitFor("the refusal", () -> view(R.id.errorView).isShown());
        assertEquals("An eSIM that is in use can't be resold", text(screen(), R.id.submitErrorMsg));
        // The refused plan was not listed, so the purchase has no resaleType.
        assertFalse(myPurchase(purchase).has("resaleType"));
    }

    @Test
    public void aFriendJoinsThroughMyReferralLinkAndBothAreCredited() throws Exception {
        signUpToHome("2015550304");
        // My invite code, read from the backend, is expected later in the friend's sign-up form.
        String myCode = asApp("device-referrals/getReferrals", new JSONObject()).getString("code");
        waitFor("my referral link made", () -> ShareGApplication.getBranchLink() != null);
        openMyPage();
        selectMyPageTab(3);
        RecyclerView referrals = waitForFragment(MyReferralsFragment.class).requireView().findViewById(R.id.recyclerView);
        // One row, showing my link.
        waitFor("my link shown", () -> referrals.getAdapter() != null && referrals.getAdapter().getItemCount() == 1);
        String link = ((TextView) row(referrals, 0).findViewById(R.id.ivURL)).getText().toString();

        // a friend's phone opens the app from the link and signs up with my code filled in
        AppDriver.closeActivity();
        ((ShareGApplication) RuntimeEnvironment.getApplication()).clearApplicationData();
        launch(link);
        // The link's referral code reaches the shared preferences before the walkthrough shows.
        waitFor("the link's session", () -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("branch_referral_code", null) != null);
        waitForScreen(WalkThroughFragment.class);
        tap(view(R.id.frameLayoutSkip));
        waitForScreen(MainOTPVerification.Singleton.enterMobileNumber.class);
        enterPhone("2015550392");
        waitForScreen(Registration.Singleton.registerMain.class);
        // The invite field is filled in with my code from the link.
        assertEquals(myCode, ((EditText) view(R.id.invite_code)).getText().toString());
        ((EditText) view(R.id.editText_password)).setText("abc123456");
        ((EditText) view(R.id.email_text)).setText("friend@mail.example");
        tap(view(R.id.button_submit));
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550392"));
        tap(view(R.id.button_submit));
        waitForScreen(UI.Singleton.mInstance.class);
        // The friend starts with 5.0 credits.
        assertEquals(5.0, asApp("devices/basicDetails", new JSONObject()).getDouble("credits"), 0.001);
        buy("offer1");

        // back on my phone: my credits and the friend's plan in my rewards list
        AppDriver.closeActivity();
        ((ShareGApplication) RuntimeEnvironment.getApplication()).clearApplicationData();
        logInToHome("2015550304", "+12015550304", "abc123456");
        // My credits are 5.0 as well.
        assertEquals(5.0, asApp("devices/basicDetails", new JSONObject()).getDouble("credits"), 0.001);
        openMyPage();
        selectMyPageTab(3);
        RecyclerView rewards = waitForFragment(MyReferralsFragment.class).requireView().findViewById(R.id.recyclerView);
        // Two rows: my link and the friend's plan, which shows 0.50.
        waitFor("the friend's plan", () -> rewards.getAdapter() != null && rewards.getAdapter().getItemCount() == 2);
        assertTrue(showsText(row(rewards, 1), "0.50"));
        // the balance comes with the app's own basic details call, which may still be on its way
        waitFor("my page balance", () -> "0.50".equals(text(find(MyPageFragment.class), R.id.tvGiant)));
    }

    // ---- helpers

    /** A plan bought with the signed-in user's credits, through the Shop's payment route. */
    private static JSONObject buy(String offerId) throws Exception {
        // The plan is paid with the user's credits, for the user's own use, from the android
        // platform.
        asApp("v2/payment/create", new JSONObject().put("paymentType", "credits").put("offerId", offerId)
                .put("purchaseType", "self").put("platform", "android"));
        // Purchases are read back with the signed-in user's headers, and the newest one is taken
        // to be the last in the list.
        JSONArray purchases = (JSONArray) call("GET", "purchases", null, ShareGApplication.getShareGAuthorizedHeaders());
        return purchases.getJSONObject(purchases.length() - 1);
    }

    private static JSONObject myPurchase(JSONObject purchase) {
        try {
            // The purchase is reread by its _id; the answer is an array, and its first entry is
            // taken. Checked exceptions become an AssertionError, so that callers can use this
            // inside waitFor's lambda.
            return ((JSONArray) call("GET", "purchases/" + purchase.optString("_id"), null, ShareGApplication.getShareGAuthorizedHeaders())).getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row of My Plans that shows the plan's data, as the list shows it on the screen. */
    private static View planRow(String data) {
        RecyclerView list = waitForFragment(MyDataPlansFragment.class).requireView().findViewById(R.id.recycler_view);
        // A one-element array lets the lambda store the index it found.
        int[] found = {-1};
        waitFor("my plan of " + data, () -> {
            if (list.getAdapter() == null) return false;
            // The loop stops at the first match. Only text views that are shown count, and a text
            // matches when it starts with data, so "1 GB" also matches "1 GB Left".
            for (int i = 0; i < list.getAdapter().getItemCount() && found[0] < 0; i++)
                if (all(row(list, i), TextView.class).stream().anyMatch(t -> t.isShown() && t.getText().toString().startsWith(data))) found[0] = i;
            return found[0] >= 0;
        });
        // The row is fetched again after the wait, from the index the lambda stored.
        return row(list, found[0]);
    }

    /** The first row of the list that shows the text. */
    private static View rowShowing(RecyclerView list, String text) {
        // Only the rows attached to the list are searched, not every adapter item. With no match
        // it returns null, which the tests wait on.
        for (int i = 0; i < list.getChildCount(); i++) if (showsText(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }
}
