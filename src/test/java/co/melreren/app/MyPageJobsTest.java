package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.melreren.app.AppDriver.*;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.Activate4GLTEeSIMFragment;
import co.quadano.sdk.ui.fragments.LTEBottomSheetFragment;
import co.quadano.sdk.ui.fragments.LTEDataUsageDetailsFragment;
import co.quadano.sdk.ui.fragments.MyDataPlansFragment;
import co.quadano.sdk.ui.fragments.MyPageFragment;
import co.quadano.sdk.ui.fragments.MyReferralsFragment;
import co.quadano.sdk.ui.fragments.ReSellFragment;
import co.quadano.sdk.ui.fragments.ReSellNewPackFragment;
import co.quadano.sdk.ui.fragments.ResellOffersFragment;
import co.quadano.sdk.ui.fragments.TopUpLTEPlanFragment;
import io.branch.referral.Branch;

/** My Page, run from the launcher: my plans, top-up, resale and my offers, referrals (on a tall screen, where its lists get room). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class MyPageJobsTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    @After
    public void close() {
        AppDriver.close();
    }

    @Test
    public void myPlansShowUsageAndValidityAndActivateAfterMinting() throws Exception {
        signUpToHome("2015550301");
        backend.addCreditsForTest("+12015550301", 5);
        JSONObject purchase = buy("offer1");
        openPlanDetails();
        LTEDataUsageDetailsFragment details = find(LTEDataUsageDetailsFragment.class);
        assertEquals("1 GB", text(details, R.id.tvData));
        assertEquals("1 GB Left", text(details, R.id.remaining_data_text));
        assertEquals(" | 7 days", text(details, R.id.tvDuration));
        assertEquals("Inactive", text(details, R.id.tvActiveStatus));

        details.requireView().findViewById(R.id.btnActivate).performClick();
        waitForScreen(Activate4GLTEeSIMFragment.class);
        waitFor("the QR code", () -> screen().requireView().findViewById(R.id.btnDownloadQR).isEnabled());
        JSONObject stored = myPurchase(purchase);
        assertEquals("true", stored.getString("isMinted"));
        assertEquals("active", stored.getString("dctStatus"));
    }

    @Test
    public void aTopUpChosenInThePlanDetailsIsBoughtWithCredits() throws Exception {
        signUpToHome("2015550302");
        backend.addCreditsForTest("+12015550302", 10);
        JSONObject purchase = buy("offer1");
        activate(purchase);
        reportUsage(purchase, 700L * 1024 * 1024);
        openPlanDetails();
        LTEDataUsageDetailsFragment details = find(LTEDataUsageDetailsFragment.class);
        TopUpLTEPlanFragment topUp = shown(TopUpLTEPlanFragment.class);
        RecyclerView plans = topUp.requireView().findViewById(R.id.recycler_view);
        waitFor("the top-up plans", () -> rowShowing(plans, "5.00") != null);
        View preview = details.requireView().findViewById(R.id.btnPreviewTopUp);
        assertFalse(preview.isEnabled());
        rowShowing(plans, "5.00").performClick();
        waitFor("the preview enabled", preview::isEnabled);

        preview.performClick();
        LTEBottomSheetFragment sheet = shown(LTEBottomSheetFragment.class);
        waitFor("the balance checked", () -> sheet.requireView().findViewById(R.id.llPaymentDetailsShimmer).getVisibility() == View.GONE);
        ((CheckBox) sheet.requireView().findViewById(R.id.checkbox)).setChecked(true);
        sheet.requireView().findViewById(R.id.btnBuyNow).performClick();
        waitFor("the top-up shown", () -> details.requireView().findViewById(R.id.myTopUpView).getVisibility() == View.VISIBLE);
        assertEquals("2 GB", text(details, R.id.tvData));
        assertEquals(1, myPurchase(purchase).getJSONArray("topups").length());
    }

    @Test
    public void aPlanIsListedForResaleShowsInMyOffersAndIsDeListed() throws Exception {
        signUpToHome("2015550303");
        backend.addCreditsForTest("+12015550303", 5);
        JSONObject purchase = buy("offer1");
        openPlanDetails();
        find(LTEDataUsageDetailsFragment.class).requireView().findViewById(R.id.btnSell).performClick();
        waitForScreen(ReSellNewPackFragment.class);
        waitFor("the resale price", () -> "$4.00".equals(text(screen(), R.id.tvResellPrice)));
        view(R.id.btnStepSubmit).performClick();
        waitFor("the plan listed", () -> view(R.id.reSellStepThirdView).getVisibility() == View.VISIBLE
                && "LISTED".equals(myPurchase(purchase).optString("resaleType")));
        view(R.id.btnStepDone).performClick();

        selectMyPageTab(2);
        ResellOffersFragment offers = shown(ResellOffersFragment.class);
        RecyclerView list = offers.requireView().findViewById(R.id.recycler_view);
        waitFor("my offer", () -> rowShowing(list, "$4.00") != null);
        rowShowing(list, "$4.00").findViewById(R.id.tvDeList).performClick();
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes).performClick();
        waitFor("the plan de-listed", () -> !myPurchase(purchase).has("resaleType"));
    }

    @Test
    public void myReferralsShowRewardsAndALinksReferralCodeIsRedeemedOnce() throws Exception {
        signUpToHome("2015550304");
        String myCode = ((JSONObject) call("GET", "device-referrals/getReferrals", null, appHeaders())).getString("code");
        String referred = verifiedAccountOnAnotherDevice("+12015550390", "pw123456", myCode);
        call("POST", "v2/payment/create", new JSONObject().put("paymentType", "credits").put("offerId", "offer1")
                .put("purchaseType", "self").put("platform", "android"), bearer(referred));
        openMyPage();
        selectMyPageTab(3);
        RecyclerView list = shown(MyReferralsFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor("the referred user's plan", () -> list.getChildCount() == 2);
        assertTrue(showsText(list.getChildAt(0), "0.50"));
        assertTrue(showsText(list.getChildAt(1), "0.50"));
        assertTrue(showsText(list.getChildAt(1), "1GB"));

        String friend = verifiedAccountOnAnotherDevice("+12015550391", "pw123456", null);
        String friendsCode = ((JSONObject) call("GET", "device-referrals/getReferrals", null, bearer(friend))).getString("code");
        double before = credits();
        launchFromLink("https://melreren.app.link/invite?instant=true&referral_code=" + friendsCode);
        waitFor("the code redeemed, then dropped", () -> credits() == before + 5 && storedCode() == null);
    }

    @Test
    public void aPlanWhoseESimIsInUseCannotBeResold() throws Exception {
        signUpToHome("2015550305");
        backend.addCreditsForTest("+12015550305", 5);
        JSONObject purchase = buy("offer1");
        activate(purchase);
        reportUsage(purchase, 100L * 1024 * 1024);
        openPlanDetails();
        find(LTEDataUsageDetailsFragment.class).requireView().findViewById(R.id.btnSell).performClick();
        waitForScreen(ReSellFragment.class);
        waitFor("the resale price", () -> view(R.id.btnStepNext).isEnabled());
        view(R.id.btnStepNext).performClick();
        view(R.id.btnStepSubmit).performClick();
        waitFor("the refusal", () -> view(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("An eSIM that is in use can't be resold", text(screen(), R.id.submitErrorMsg));
        assertFalse(myPurchase(purchase).has("resaleType"));
    }

    // ---- helpers

    /** The signed-in user's headers, as the app sends them. */
    private static Map<String, String> appHeaders() {
        return ShareGApplication.getShareGAuthorizedHeaders();
    }

    private static String storedCode() {
        return PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("branch_referral_code", null);
    }

    private static double credits() {
        try {
            return ((JSONObject) call("POST", "devices/basicDetails", new JSONObject(), appHeaders())).getDouble("credits");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The launcher opened from a link. Branch's server can't be reached here, so the link is an
     * instant one (its parameters in its query), which the Branch session hands in while the
     * launcher starts; instant links are allowed only for that start.
     */
    private static void launchFromLink(String link) {
        AppDriver.close();
        signApp();
        Branch.disableInstantDeepLinking(false);
        try {
            controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().start();
        } finally {
            Branch.disableInstantDeepLinking(true);
        }
        controller.postCreate(null).resume().visible();
        idle();
    }

    /** A plan bought with the signed-in user's credits, through the Shop's payment route. */
    private static JSONObject buy(String offerId) throws Exception {
        call("POST", "v2/payment/create", new JSONObject().put("paymentType", "credits").put("offerId", offerId)
                .put("purchaseType", "self").put("platform", "android"), appHeaders());
        JSONArray purchases = (JSONArray) call("GET", "purchases", null, appHeaders());
        return purchases.getJSONObject(purchases.length() - 1);
    }

    /** Activated through the Shop's route, with the plan's purchase hash as the code. */
    private static void activate(JSONObject purchase) throws Exception {
        call("POST", "v3/activateDct/", new JSONObject().put("code", purchase.getString("purchaseHash")), appHeaders());
    }

    /** The network reports data used on the plan's eSIM. */
    private static void reportUsage(JSONObject purchase, long bytes) throws Exception {
        call("POST", "esim-usage", new JSONObject().put("iccid", purchase.getString("iccid")).put("bytes", bytes), Map.of());
    }

    private static JSONObject myPurchase(JSONObject purchase) {
        try {
            return ((JSONArray) call("GET", "purchases/" + purchase.optString("_id"), null, appHeaders())).getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The home's My Page tab. */
    private static void openMyPage() {
        ViewGroup icons = view(R.id.toolbar_icons);
        for (int i = 0; i < icons.getChildCount(); i++)
            if (showsText(icons.getChildAt(i), "My Page")) icons.getChildAt(i).performClick();
        shown(MyPageFragment.class);
    }

    private static void selectMyPageTab(int position) {
        TabLayout tabs = find(MyPageFragment.class).requireView().findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        waitFor("the tab", () -> ((ViewPager2) find(MyPageFragment.class).requireView().findViewById(R.id.viewPager)).getCurrentItem() == position);
    }

    /** My Plans lists the one bought plan; a tap opens its details. */
    private static void openPlanDetails() {
        openMyPage();
        MyDataPlansFragment plans = shown(MyDataPlansFragment.class);
        RecyclerView list = plans.requireView().findViewById(R.id.recycler_view);
        waitFor("my plan", () -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        shown(LTEDataUsageDetailsFragment.class);
    }

    /** The first row of the list that shows the text. */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (showsText(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** The fragment, once it shows. */
    private static <T extends Fragment> T shown(Class<T> type) {
        waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    /** A fragment with a view, anywhere below the launcher. */
    private static <T extends Fragment> T find(Class<T> type) {
        return find(controller.get().getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
