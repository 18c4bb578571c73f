package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static co.melreren.app.AppDriver.*;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.ShopRoutes;
import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.Activate4GLTEeSIMFragment;
import co.quadano.sdk.ui.fragments.CountriesLTEPlanFragment;
import co.quadano.sdk.ui.fragments.LTEBottomSheetFragment;
import co.quadano.sdk.ui.fragments.PayWithUSDCDetailsFragment;
import co.quadano.sdk.ui.fragments.UsedLTEBottomSheetFragment;
import co.quadano.sdk.ui.fragments.UsedLTEPackFragment;

/** The Shop, run from the launcher: plans per country and provider, bought with credits, in bulk, with USDC, used, as a gift. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    @After
    public void close() {
        AppDriver.close();
    }

    @Test
    public void plansOfACountryAndProviderAreBoughtWithCreditsInBulkAndWithUsdcThenActivated() {
        signUpToHome("2015550201");
        backend.addCreditsForTest("+12015550201", 45);
        CountriesLTEPlanFragment list = shopList(false);
        waitForPlans(list);
        RecyclerView.Adapter<?> plans = adapter(list);
        pick(R.id.countryTab, "Germany");
        waitFor("Germany's plans", () -> adapter(list) != plans);
        RecyclerView.Adapter<?> germany = adapter(list);
        pick(R.id.globalTab, "Second");
        waitFor("Germany's plans of Second Mobile", () -> adapter(list) != germany);
        select(list, 0);
        assertEquals("Germany 3 GB 15 days", list.getLteDataPlanDetail().getName());

        buy(sheet(list, R.id.btnPreviewBuy), 1, "BUY NOW");
        waitFor("the purchase", () -> "Germany 3 GB 15 days purchased".equals(toast()));
        ShadowToast.reset();
        buy(sheet(list, R.id.btnPreviewBuy), 2, "BUY NOW");
        waitFor("the bulk purchase", () -> "Germany 3 GB 15 days purchased".equals(toast()));

        select(list, 1);
        View sheet = sheet(list, R.id.btnPreviewBuy);
        buy(sheet, 1, "PAY $20.00"); // 29 less the 9 credits left
        waitForScreen(PayWithUSDCDetailsFragment.class);
        String address = depositAddress();
        String hash = "0xusdc" + System.nanoTime();
        assertTrue(address.startsWith("0x"));
        ShopRoutes.confirmTransferForTest(hash);
        ((EditText) view(R.id.edtTxtGiant)).setText(hash);
        view(R.id.btnSubmit).performClick();
        Dialog done = waitForDialog(R.id.btnActivate);
        done.findViewById(R.id.btnActivate).performClick();
        waitForScreen(Activate4GLTEeSIMFragment.class);
        waitFor("the eSIM's QR code", () -> ((ImageView) view(R.id.ivQRCode)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view(R.id.ivQRCode)).getDrawable()).getBitmap() != null);
    }

    @Test
    public void theUsedTabListsAnotherUsersOfferAndBuysIt() throws Exception {
        String seller = "+12015550212";
        String sellerToken = verifiedAccountOnAnotherDevice(seller, "seller123", null);
        listedPlan(sellerToken, seller);

        signUpToHome("2015550211");
        backend.addCreditsForTest("+12015550211", 10);
        view(R.id.btnUsed).performClick();
        CountriesLTEPlanFragment used = shopList(true);
        waitForPlans(used);
        assertEquals(1, planCount(used));
        select(used, 0);
        assertEquals("4.0", used.getLteDataPlanDetail().getResalePrice());
        View sheet = sheet(used, R.id.btnPreviewBuy);
        buy(sheet, 1, "BUY NOW");
        waitFor("the used plan bought", () -> "United States 1 GB 7 days purchased".equals(toast()));
        assertEquals(4.0, authorized("GET", "devices/basicDetails", null, sellerToken).getDouble("credits"), 0.001);
    }

    @Test
    public void aPlanBoughtAsAGiftGivesItsGiftLink() {
        signUpToHome("2015550221");
        CountriesLTEPlanFragment list = shopList(false);
        waitForPlans(list);
        select(list, 0);
        buy(sheet(list, R.id.btnGiftBuy), 1, "PAY $5.00");
        waitForScreen(PayWithUSDCDetailsFragment.class);
        depositAddress();
        String hash = "0xgift" + System.nanoTime();
        ShopRoutes.confirmTransferForTest(hash);
        ((EditText) view(R.id.edtTxtGiant)).setText(hash);
        view(R.id.btnSubmit).performClick();
        waitForDialog(R.id.btnActivate).findViewById(R.id.btnActivate).performClick();
        Dialog gift = waitForDialog(R.id.tvGiftUrl);
        String link = ((TextView) gift.findViewById(R.id.tvGiftUrl)).getText().toString();
        assertTrue(link, link.matches("https://dapp\\.example/gift/0x[0-9a-f]{64}"));
    }

    @Test
    public void aUsedPlanWithdrawnWhileListedIsRefusedByTheBalanceCheck() throws Exception {
        String seller = "+12015550232";
        String sellerToken = verifiedAccountOnAnotherDevice(seller, "seller123", null);
        String purchaseId = listedPlan(sellerToken, seller);

        signUpToHome("2015550231");
        view(R.id.btnUsed).performClick();
        CountriesLTEPlanFragment used = shopList(true);
        waitForPlans(used);
        select(used, 0);
        assertTrue(authorized("POST", "resale-offers/deListResaleOfferForDevice", new JSONObject().put("purchaseId", purchaseId).toString(),
                sellerToken).getBoolean("status"));
        viewIn(used, R.id.btnPreviewBuy).performClick();
        waitFor("the refusal", () -> "Pack not available".equals(toast()));
        for (Fragment f : used.getChildFragmentManager().getFragments()) assertTrue(!(f instanceof UsedLTEBottomSheetFragment) || !f.isVisible());
    }

    // ---- the Shop's screens

    private static CountriesLTEPlanFragment shopList(boolean used) {
        Fragment fragment = ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager()
                .findFragmentById(used ? R.id.usedESIMFragment : R.id.eSIMFragment);
        assertTrue(used ? fragment instanceof UsedLTEPackFragment : fragment instanceof CountriesLTEPlanFragment);
        return (CountriesLTEPlanFragment) fragment;
    }

    private static View viewIn(Fragment fragment, int id) {
        View view = fragment.requireView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static RecyclerView recycler(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        if (list == null) list = root.findViewById(R.id.country_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static RecyclerView.Adapter<?> adapter(CountriesLTEPlanFragment list) {
        return ((RecyclerView) list.requireView().findViewById(R.id.recycler_view)).getAdapter();
    }

    private static int planCount(CountriesLTEPlanFragment list) {
        return adapter(list) == null ? 0 : adapter(list).getItemCount();
    }

    private static void waitForPlans(CountriesLTEPlanFragment list) {
        waitFor("the plans", () -> planCount(list) > 0);
    }

    /** Taps the row; the list reports the selection when it binds the row again. */
    private static void select(CountriesLTEPlanFragment list, int position) {
        RecyclerView rows = recycler(list.requireView());
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        recycler(list.requireView());
        idle();
    }

    /** A country or provider from its picker (the tab, the row with the name, Done). */
    private static void pick(int tab, String name) {
        view(tab).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = recycler(dialog.getWindow().getDecorView());
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) if (showsAnyText(rows.getChildAt(i), name)) row = rows.getChildAt(i);
        assertNotNull(name, row);
        row.performClick();
        idle();
        dialog.findViewById(R.id.btn_done).performClick();
        idle();
    }

    private static boolean showsAnyText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (showsAnyText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** The plan sheet the button opens for the selected plan, once its balance check has answered. */
    private static View sheet(CountriesLTEPlanFragment list, int button) {
        viewIn(list, button).performClick();
        Fragment[] sheet = new Fragment[1];
        waitFor("the plan sheet", () -> {
            for (Fragment f : list.getChildFragmentManager().getFragments())
                if ((f instanceof LTEBottomSheetFragment || f instanceof UsedLTEBottomSheetFragment) && f.getView() != null) sheet[0] = f;
            return sheet[0] != null;
        });
        View root = sheet[0].requireView();
        waitFor("the balance check", () -> !"Buy now".contentEquals(((TextView) root.findViewById(R.id.btnBuyNow)).getText()));
        return root;
    }

    /** Sets the quantity, accepts the terms and buys; the button shows what is paid in money. */
    private static void buy(View sheet, int quantity, String button) {
        for (int i = 1; i < quantity; i++) sheet.findViewById(R.id.ivCountAdd).performClick();
        assertEquals(String.valueOf(quantity), ((TextView) sheet.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(button, ((TextView) sheet.findViewById(R.id.btnBuyNow)).getText().toString());
        ((CheckBox) sheet.findViewById(R.id.checkbox)).setChecked(true);
        sheet.findViewById(R.id.btnBuyNow).performClick();
        idle();
    }

    /** On the USDC screen: the instructions closed, a chain chosen, its deposit address asked for. */
    private static String depositAddress() {
        waitForDialog(R.id.btnOk).findViewById(R.id.btnOk).performClick();
        waitFor("the chains", () -> ShareGApplication.blockChainListData != null);
        view(R.id.select_blockchain).performClick();
        idle();
        Dialog chains = ShadowDialog.getLatestDialog();
        recycler(chains.getWindow().getDecorView()).getChildAt(0).performClick();
        chains.findViewById(R.id.btn_done).performClick();
        view(R.id.btnGenerateDepositAddress).performClick();
        TextView address = view(R.id.tvDepositAddress);
        waitFor("the deposit address", () -> address.getText().length() > 0);
        return address.getText().toString();
    }

    private static Dialog waitForDialog(int viewId) {
        waitFor("a dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(viewId), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        TextView text = toast.getView().findViewById(R.id.msg);
        return text == null ? null : text.getText().toString();
    }

    // ---- another user, on another device, through the backend stand-in

    /** The seller buys the US 1 GB plan with 5 credits and lists it in the Used tab (for 4.0); its purchase id. */
    private static String listedPlan(String sellerToken, String seller) throws Exception {
        backend.addCreditsForTest(seller, 5);
        JSONObject paid = authorized("POST", "v2/payment/create", new JSONObject().put("paymentType", "credits")
                .put("offerId", "offer1").put("purchaseType", "self").put("transactionHash", "credits-" + seller).toString(), sellerToken);
        String purchaseId = authorized("GET", "paymentsV2/" + paid.getString("id"), null, sellerToken)
                .getJSONObject("purchaseId").getString("_id");
        assertTrue(authorized("POST", "resale-offers/createForDevice", new JSONObject().put("purchaseId", purchaseId).toString(),
                sellerToken).getBoolean("status"));
        return purchaseId;
    }

    private static JSONObject authorized(String method, String path, String body, String authToken) throws Exception {
        return (JSONObject) call(method, path, body == null ? null : new JSONObject(body), bearer(authToken));
    }
}
