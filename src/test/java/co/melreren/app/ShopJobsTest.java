/*
 * Drives the Shop screens of the launched app through whole purchase flows and checks what the
 * user would see. Each test signs up a fresh phone number, adds credits or uses other accounts
 * through backend calls, and then taps through the plan list, the plan sheet, the USDC payment
 * screen and My Page. The private helpers are built to be chained in order: shopList, then
 * waitForPlans, then select, then sheet, then buy, and for USDC also depositAddress and
 * confirmedTransferSubmitted. RxJava plugin hooks and the activity are shared across the class, so
 * they are reset after each test.
 */
package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static co.melreren.app.AppDriver.*;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.ShopRoutes;
import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.Activate4GLTEeSIMFragment;
import co.quadano.sdk.ui.fragments.CountriesLTEPlanFragment;
import co.quadano.sdk.ui.fragments.GiftDataPlansFragment;
import co.quadano.sdk.ui.fragments.LTEBottomSheetFragment;
import co.quadano.sdk.ui.fragments.MyDataPlansFragment;
import co.quadano.sdk.ui.fragments.MyPageFragment;
import co.quadano.sdk.ui.fragments.PayWithUSDCDetailsFragment;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.UsedLTEBottomSheetFragment;
import co.quadano.sdk.ui.fragments.UsedLTEPackFragment;
import co.quadano.sdk.utils.DepositAddress;
import co.quadano.sdk.utils.GsonUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The Shop, run from the launcher at phone size: plans per country and provider, bought with credits, in bulk, with USDC, used, as a gift. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Index of the Shop tab among the home tabs, passed to homeTab to come back to the plan list
     * after a purchase has opened My Page.
     */
    private static final int SHOP = 0;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, so every test talks to the same backend and uses its
        // own phone number to keep its accounts apart.
        AppDriver.startBackend();
    }

    @After
    public void close() {
        // The Rx hooks are global, so this reset after each test stops the scheduler and error
        // handler set in one test from leaking into the next.
        RxJavaPlugins.reset();
        AppDriver.close();
    }

    @Test
    public void plansOfACountryAndProviderAreBoughtWithCreditsInBulkAndWithUsdcThenActivated() {
        signUpToHome("2015550201");
        backend.addCreditsForTest("+12015550201", 45);
        // Opening My Plans while it is still empty proves that the purchases below are what fill
        // it.
        openedEmpty(MyDataPlansFragment.class, 0);
        CountriesLTEPlanFragment list = shopList(false);
        waitForPlans(list);
        RecyclerView.Adapter<?> plans = adapter(list);
        pick(R.id.countryTab, "Germany");
        // Waiting on adapter identity only works because the list installs a new adapter when its
        // filter changes, rather than refreshing the old one.
        waitFor("Germany's plans", () -> adapter(list) != plans);
        RecyclerView.Adapter<?> germany = adapter(list);
        pick(R.id.globalTab, "Second");
        waitFor("Germany's plans of Second Mobile", () -> adapter(list) != germany);
        select(list, 0);
        assertEquals("Germany 3 GB 15 days", list.getLteDataPlanDetail().getName());
        tap(viewIn(list, R.id.btnTellMeMore));
        // The Tell me more button opens a dialog of the country's networks; the test reads its
        // title and first row, then closes it before buying.
        Dialog networks = ShadowDialog.getLatestDialog();
        assertEquals("Germany", ((TextView) networks.findViewById(R.id.tvCountryTitle)).getText().toString());
        row(networks.findViewById(R.id.recyclerViewType), 0);
        tap(networks.findViewById(R.id.ivClose));

        // Quantity 1 and BUY NOW: the 45 credits cover the plan, so no money is asked for.
        buy(sheet(list, R.id.btnPreviewBuy), 1, "BUY NOW");
        waitFor("the purchase", () -> "Germany 3 GB 15 days purchased".equals(latestToast()));
        listedOnMyPage(MyDataPlansFragment.class, 0, 1);
        // Both purchases raise the same toast text, so it is cleared here; otherwise the next wait
        // would match the first toast at once.
        ShadowToast.reset();
        homeTab(SHOP);
        buy(sheet(list, R.id.btnPreviewBuy), 2, "BUY NOW");
        waitFor("the bulk purchase", () -> "Germany 3 GB 15 days purchased".equals(latestToast()));
        // The count goes from 1 to 3 because the bulk purchase adds the 2 bought with quantity 2.
        listedOnMyPage(MyDataPlansFragment.class, 0, 3);

        homeTab(SHOP);
        select(list, 1);
        // The 9 credits left after three Germany plans means they took 36 of the 45 credits, 12
        // each. The next plan costs 29, so the remaining 20 is paid in money.
        buy(sheet(list, R.id.btnPreviewBuy), 1, "PAY $20.00"); // 29 less the 9 credits left
        waitForScreen(PayWithUSDCDetailsFragment.class);
        depositAddress("Send $20.00 USDC");
        confirmedTransferSubmitted("0xusdc");
        // The payment's dialog appears once the confirmed hash is accepted, and its Activate
        // button leads to the eSIM screen.
        Dialog done = waitForDialog(R.id.btnActivate);
        tap(done.findViewById(R.id.btnActivate));
        waitForScreen(Activate4GLTEeSIMFragment.class);
        // The check needs both a BitmapDrawable and a non-null bitmap: a placeholder drawable of
        // another type would not pass.
        waitFor("the eSIM's QR code", () -> ((ImageView) view(R.id.ivQRCode)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view(R.id.ivQRCode)).getDrawable()).getBitmap() != null);

        // System back returns to the payment screen, then the home; back on the home closes the app.
        back();
        assertTrue(screen() instanceof PayWithUSDCDetailsFragment);
        back();
        assertTrue(screen() instanceof UI.Singleton.mInstance);
        assertFalse(controller.get().isFinishing());
        back();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theUsdcPaymentAndTheActivationScreensComeBackWithTheirPurchaseAfterARotation() {
        signUpToHome("2015550251");
        CountriesLTEPlanFragment list = shopList(false);
        waitForPlans(list);
        select(list, 0);
        // With no credits, the first plan's full price of 5 is asked for in USDC.
        buy(sheet(list, R.id.btnPreviewBuy), 1, "PAY $5.00");
        waitForScreen(PayWithUSDCDetailsFragment.class);
        // recreate stands for a rotation, and the same screen must come back with its purchase so
        // that the payment can still be made after it.
        controller.recreate();
        waitForScreen(PayWithUSDCDetailsFragment.class);
        depositAddress("Send $5.00 USDC");
        confirmedTransferSubmitted("0xturn");
        tap(waitForDialog(R.id.btnActivate).findViewById(R.id.btnActivate));
        waitForScreen(Activate4GLTEeSIMFragment.class);
        controller.recreate();
        waitForScreen(Activate4GLTEeSIMFragment.class);
        waitFor("the eSIM's QR code", () -> view(R.id.btnDownloadQR).isEnabled());
    }

    @Test
    public void theUsedTabListsAnotherUsersOfferAndBuysIt() throws Exception {
        String seller = "+12015550212";
        // The seller signs up outside this device's app, so its listed plan shows up as another
        // user's offer.
        String sellerToken = verifiedAccountOnAnotherDevice(seller, "seller123", null);
        listedPlan(sellerToken, seller);

        signUpToHome("2015550211");
        backend.addCreditsForTest("+12015550211", 10);
        CountriesLTEPlanFragment used = usedTab();
        // Exactly one offer is expected: the seller's single listed plan.
        assertEquals(1, planCount(used));
        select(used, 0);
        // The 10 credits cover the offer's price of 4.0, hence BUY NOW rather than a money amount.
        buy(sheet(used, R.id.btnPreviewBuy), 1, "BUY NOW");
        waitFor("the used plan bought", () -> "United States 1 GB 7 days purchased".equals(latestToast()));
        listedOnMyPage(MyDataPlansFragment.class, 0, 1);
    }

    @Test
    public void aGiftBoughtWithCreditsShowsInMyGiftsAndOneBoughtWithUsdcGivesItsGiftLink() {
        signUpToHome("2015550221");
        backend.addCreditsForTest("+12015550221", 5);
        // My Gifts is page 1 of My Page; it is checked empty first so the gift below is what shows
        // in it.
        openedEmpty(GiftDataPlansFragment.class, 1);
        CountriesLTEPlanFragment list = shopList(false);
        waitForPlans(list);
        select(list, 0);
        buy(sheet(list, R.id.btnGiftBuy), 1, "BUY NOW");
        waitFor("the gift", () -> "United States 1 GB 7 days purchased".equals(latestToast()));
        listedOnMyPage(GiftDataPlansFragment.class, 1, 1);

        homeTab(SHOP);
        // The 5 credits went on the first gift, so the same plan is now paid in full as $5.00 in
        // USDC.
        buy(sheet(list, R.id.btnGiftBuy), 1, "PAY $5.00");
        waitForScreen(PayWithUSDCDetailsFragment.class);
        depositAddress("Send $5.00 USDC");
        confirmedTransferSubmitted("0xgift");
        tap(waitForDialog(R.id.btnActivate).findViewById(R.id.btnActivate));
        Dialog gift = waitForDialog(R.id.tvGiftUrl);
        String link = ((TextView) gift.findViewById(R.id.tvGiftUrl)).getText().toString();
        // The link must end in 0x and 64 lowercase hex digits; the link text is passed as the
        // assertion message so a failure shows it.
        assertTrue(link, link.matches("https://dapp\\.example/gift/0x[0-9a-f]{64}"));
    }

    @Test
    public void aTransactionHashUsedForAnotherPaymentIsRefusedWithTheServersMessage() throws Exception {
        signUpToHome("2015550241");
        // The nanoTime suffix keeps this hash unused by earlier runs, and the app-side payment
        // below then uses it up before the screen submits it.
        String hash = "0xused" + System.nanoTime();
        asApp("v2/payment/create", new JSONObject().put("paymentType", "crypto").put("offerId", "offer2")
                .put("purchaseType", "self").put("chain", "ETH").put("transactionHash", hash));
        usdcDepositAddressOfTheFirstPlan();
        submit(hash);
        TextView failure = view(R.id.tvPaymentStatusUnsuccess);
        waitFor("the refusal", failure::isShown);
        assertEquals("This transaction was already used for a payment", failure.getText().toString());
    }

    @Test
    public void aUsedPlanWithdrawnWhileListedIsRefusedByTheBalanceCheck() throws Exception {
        String seller = "+12015550232";
        String sellerToken = verifiedAccountOnAnotherDevice(seller, "seller123", null);
        String purchaseId = listedPlan(sellerToken, seller);

        signUpToHome("2015550231");
        CountriesLTEPlanFragment used = usedTab();
        select(used, 0);
        // The seller withdraws the offer after it is selected but before its sheet opens, so the
        // sheet's balance check finds the pack gone.
        authorized("POST", "resale-offers/deListResaleOfferForDevice", new JSONObject().put("purchaseId", purchaseId).toString(), sellerToken);
        tap(viewIn(used, R.id.btnPreviewBuy));
        waitFor("the refusal", () -> "Pack not available".equals(latestToast()));
        // No used-plan sheet may be left visible once the refusal has shown.
        for (Fragment f : used.getChildFragmentManager().getFragments()) assertTrue(!(f instanceof UsedLTEBottomSheetFragment) || !f.isVisible());
    }

    // ---- the Shop's screens

    private static CountriesLTEPlanFragment shopList(boolean used) {
        // The used flag picks the container: the Used tab's fragment or the New tab's.
        Fragment fragment = ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager()
                .findFragmentById(used ? R.id.usedESIMFragment : R.id.eSIMFragment);
        assertTrue(used ? fragment instanceof UsedLTEPackFragment : fragment instanceof CountriesLTEPlanFragment);
        // The cast only succeeds for the used list if UsedLTEPackFragment is a
        // CountriesLTEPlanFragment.
        return (CountriesLTEPlanFragment) fragment;
    }

    /** The Used tab, tapped once the Shop shows its plans (its first load sets the tab to New), with its plans. */
    private static CountriesLTEPlanFragment usedTab() {
        waitForPlans(shopList(false));
        tap(view(R.id.btnUsed));
        CountriesLTEPlanFragment used = shopList(true);
        waitForPlans(used);
        return used;
    }

    private static View viewIn(Fragment fragment, int id) {
        View view = fragment.requireView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static RecyclerView.Adapter<?> adapter(CountriesLTEPlanFragment list) {
        return ((RecyclerView) list.requireView().findViewById(R.id.recycler_view)).getAdapter();
    }

    private static int planCount(CountriesLTEPlanFragment list) {
        // A missing adapter counts as 0, so waitForPlans can poll before the list has set one.
        return adapter(list) == null ? 0 : adapter(list).getItemCount();
    }

    private static void waitForPlans(CountriesLTEPlanFragment list) {
        waitFor("the plans", () -> planCount(list) > 0);
    }

    /** Taps the row, scrolled to, as the list shows it; the list reports the selection when it binds the row again. */
    private static void select(CountriesLTEPlanFragment list, int position) {
        RecyclerView rows = list.requireView().findViewById(R.id.recycler_view);
        // Scrolling first makes the row laid out, so it can be tapped.
        rows.scrollToPosition(position);
        tap(row(rows, position));
        idle();
    }

    /** A country or provider from its picker (the tab, the row with the name, scrolled to, Done). */
    private static void pick(int tab, String name) {
        tap(view(tab));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.country_list_view);
        View row = null;
        // The loop stops at the first row whose texts contain the name; each row is scrolled to
        // before reading, since off-screen rows are not bound.
        for (int i = 0; row == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            // Matching with contains lets a short name such as "Second" find a longer provider
            // name.
            if (all(row(rows, i), TextView.class).stream().anyMatch(t -> t.getText().toString().contains(name))) row = row(rows, i);
        }
        assertNotNull(name, row);
        tap(row);
        tap(dialog.findViewById(R.id.btn_done));
    }

    /** The plan sheet the button opens for the selected plan, once its balance check has answered. */
    private static View sheet(CountriesLTEPlanFragment list, int button) {
        tap(viewIn(list, button));
        // A one-element array lets the lambda store the fragment it finds, since a lambda can only
        // capture locals that are effectively final.
        Fragment[] sheet = new Fragment[1];
        waitFor("the plan sheet", () -> {
            for (Fragment f : list.getChildFragmentManager().getFragments())
                if ((f instanceof LTEBottomSheetFragment || f instanceof UsedLTEBottomSheetFragment) && f.getView() != null) sheet[0] = f;
            return sheet[0] != null;
        });
        View root = sheet[0].requireView();
        // The button reads "Buy now" until the balance check answers; the comparison is
        // case-sensitive, so the answered labels "BUY NOW" or "PAY $x" end the wait.
        waitFor("the balance check", () -> !"Buy now".contentEquals(((TextView) root.findViewById(R.id.btnBuyNow)).getText()));
        return root;
    }

    /** Sets the quantity, then buys: BUY NOW stays off until the terms box is ticked; the button shows what is paid in money. */
    private static void buy(View sheet, int quantity, String button) {
        // The count starts at 1, so quantity 2 means one tap on add; the assertion confirms the
        // shown count.
        for (int i = 1; i < quantity; i++) tap(sheet.findViewById(R.id.ivCountAdd));
        assertEquals(String.valueOf(quantity), ((TextView) sheet.findViewById(R.id.tvCount)).getText().toString());
        View buyNow = sheet.findViewById(R.id.btnBuyNow);
        // The label says how the purchase is paid: BUY NOW when credits cover it, otherwise the
        // amount left to pay in money.
        assertEquals(button, ((TextView) buyNow).getText().toString());
        assertFalse("BUY NOW before the terms are accepted", buyNow.isEnabled());
        tap(sheet.findViewById(R.id.checkbox));
        assertTrue(buyNow.isEnabled());
        tap(buyNow);
    }

    /** My Page's page (My Plans 0, My Gifts 1) opened before any purchase: it loads with no plans; then back to the Shop. */
    private static void openedEmpty(Class<? extends Fragment> page, int position) {
        openMyPage();
        selectMyPageTab(position);
        View noPlan = waitForFragment(page).requireView().findViewById(R.id.tvNoPlan);
        // The wait needs the empty-list text to be actually shown, not only present in the layout.
        waitFor("no plans yet", noPlan::isShown);
        homeTab(SHOP);
    }

    /** My Page's page (My Plans 0, My Gifts 1) is shown and lists this many plans. */
    private static void listedOnMyPage(Class<? extends Fragment> page, int position, int plans) {
        // find can return null until My Page is added, so the null check comes before requireView.
        waitFor("My Page's page " + position, () -> find(MyPageFragment.class) != null
                && ((ViewPager2) find(MyPageFragment.class).requireView().findViewById(R.id.viewPager)).getCurrentItem() == position);
        waitFor(plans + " plans on " + page.getSimpleName(), () -> {
            RecyclerView list = find(page) == null ? null : find(page).requireView().findViewById(R.id.recycler_view);
            // The wait passes only on an exact count, so an extra plan fails it as surely as a
            // missing one.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == plans;
        });
        // Fetching the first row checks that it can be laid out and shown, not only counted.
        row(find(page).requireView().findViewById(R.id.recycler_view), 0);
    }

    /** On the USDC screen: the instructions read and closed, a chain chosen, its deposit address shown. */
    private static void depositAddress(String instruction) {
        Dialog instructions = waitForDialog(R.id.btnOk);
        String text = ((TextView) instructions.findViewById(R.id.tvInstruction)).getText().toString();
        assertTrue(text, text.contains(instruction));
        tap(instructions.findViewById(R.id.btnOk));
        // The chain picker is opened only after the chain list has loaded, so that its dialog has
        // a first row to tap.
        waitFor("the chains", () -> ShareGApplication.blockChainListData != null);
        tap(view(R.id.select_blockchain));
        Dialog chains = ShadowDialog.getLatestDialog();
        tap(row(chains.findViewById(R.id.country_list_view), 0));
        tap(chains.findViewById(R.id.btn_done));
        tap(view(R.id.btnGenerateDepositAddress));
        TextView address = view(R.id.tvDepositAddress);
        // The address arrives from the network, so the wait lasts until the field is no longer
        // empty.
        waitFor("the deposit address", () -> address.getText().length() > 0);
    }

    /** Submit stays off until a transaction hash is typed. */
    private static void submit(String hash) {
        View submit = view(R.id.btnSubmit);
        assertFalse(submit.isEnabled());
        ((EditText) view(R.id.edtTxtGiant)).setText(hash);
        assertTrue(submit.isEnabled());
        tap(submit);
    }

    /** A USDC transfer that the network confirms, its hash (the prefix and a unique number) submitted. */
    private static void confirmedTransferSubmitted(String prefix) {
        // The nanoTime suffix keeps each hash unique, since a hash already used for a payment is
        // refused.
        String hash = prefix + System.nanoTime();
        // The transfer is marked confirmed before submitting, so the submission succeeds.
        ShopRoutes.confirmTransferForTest(hash);
        submit(hash);
    }

    // ---- another user, on another device, through the backend stand-in

    /** The seller buys the US 1 GB plan with 5 credits and lists it in the Used tab (for 4.0); its purchase id. */
    private static String listedPlan(String sellerToken, String seller) throws Exception {
        // 5 credits is exactly the US 1 GB plan's price, the same plan that costs $5.00 in USDC.
        backend.addCreditsForTest(seller, 5);
        JSONObject paid = authorized("POST", "v2/payment/create", new JSONObject().put("paymentType", "credits")
                .put("offerId", "offer1").put("purchaseType", "self").put("transactionHash", "credits-" + seller).toString(), sellerToken);
        // The payment record holds the purchase, whose _id is what listing and delisting take.
        String purchaseId = authorized("GET", "paymentsV2/" + paid.getString("id"), null, sellerToken)
                .getJSONObject("purchaseId").getString("_id");
        authorized("POST", "resale-offers/createForDevice", new JSONObject().put("purchaseId", purchaseId).toString(), sellerToken);
        return purchaseId;
    }

    private static JSONObject authorized(String method, String path, String body, String authToken) throws Exception {
        // The body string is parsed back into a JSONObject, and null is passed through for GET
        // calls; the token goes in as a bearer header.
        return (JSONObject) call(method, path, body == null ? null : new JSONObject(body), bearer(authToken));
    }

    /** The media store refuses the QR image (no storage permission on an older phone): the link is shared without it. */
    @Test
    public void theActivationScreenSharesItsLinkWhenTheQrImageCannotBeStored() {
        signUpToHome("2015550261");
        // The dialog's Activate button is tapped right away to open the eSIM screen.
        tap(paidWithUsdc("0xshare"));
        waitForScreen(Activate4GLTEeSIMFragment.class);
        waitFor("the eSIM's QR code", () -> view(R.id.btnDownloadQR).isEnabled());
        // The refusing provider is set up only after the QR code is ready, so only the save that
        // Download QR starts hits it.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        tap(view(R.id.btnDownloadQR));
        // With the image refused, the next activity started must be a plain text share of the URL
        // shown on the screen.
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(((TextView) view(R.id.tvdctURL)).getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The purchase's answer is a 401 (the account was deleted elsewhere) that arrives after the user went back: no crash. */
    @Test
    public void anExpiredSessionAnsweredAfterLeavingTheActivationScreenDoesNotCrash() throws Exception {
        signUpToHome("2015550262");
        View activate = paidWithUsdc("0xleft");
        List<Throwable> crashes = new ArrayList<>();
        // Errors Rx would otherwise pass to the uncaught handler are collected here so the test
        // can assert there were none.
        RxJavaPlugins.setErrorHandler(crashes::add); // what Rx hands to the thread's uncaught handler, which ends the app on a phone
        TestScheduler requests = new TestScheduler(); // the requests wait until the test lets them go
        // Every newThread scheduler becomes the test scheduler, so requests run only when
        // triggerActions is called.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> requests);
        tap(activate);
        // the activation's requests go; once the screen shows, its own request waits
        waitFor("the activation screen", () -> {
            if (screen() instanceof Activate4GLTEeSIMFragment) return true;
            // Each poll lets the queued requests run, until the activation screen shows; its own
            // request is then left waiting.
            requests.triggerActions();
            return false;
        });
        back();
        assertTrue(screen() instanceof PayWithUSDCDetailsFragment);
        // Deleting the account makes the waiting request answer 401.
        asApp("devices/deleteMyAccount/", new JSONObject());
        // The pending request is released only after the user has gone back, so its 401 reaches a
        // screen that is no longer shown.
        requests.triggerActions();
        idle();
        assertEquals(new ArrayList<>(), crashes);
    }

    /** A deposit address as the USDC screen reads it goes into a bundle and through a parcel. */
    @Test
    public void aDepositAddressPassesThroughABundle() throws Exception {
        signUpToHome("2015550263");
        // The address is read from the server's own answer and parsed the same way as the USDC
        // screen.
        String answer = call("GET", "payments/getDestination/ETH", null, ShareGApplication.getShareGAuthorizedHeaders()).toString();
        DepositAddress address = GsonUtils.getInstance().fromJson(answer, DepositAddress.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // The parcel is rewound to the start before reading; otherwise readBundle would start past
        // the written data.
        parcel.setDataPosition(0);
        // DepositAddress's class loader is passed so the serialized value can be resolved when the
        // bundle is read.
        Bundle back = parcel.readBundle(DepositAddress.class.getClassLoader());
        // Equality after the round trip needs DepositAddress to compare by value.
        assertEquals(address, back.getSerializable("address"));
        parcel.recycle();
    }

    /** A media store whose files cannot be written, as without the storage permission. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The insert succeeds with a content URI ending in id 1, so the refusal only comes when
         * the file is opened for writing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open is refused, the way writing fails without the storage permission.
            throw new FileNotFoundException("Permission denied: " + uri);
        }
        /**
         * The remaining operations return empty results, with a JPEG type, just enough for a
         * ContentProvider.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The US 1 GB plan's USDC payment screen, with its deposit address. */
    private static void usdcDepositAddressOfTheFirstPlan() {
        CountriesLTEPlanFragment list = shopList(false);
        waitForPlans(list);
        select(list, 0);
        // With no credits added in the tests that call this, the $5.00 price is paid in full.
        buy(sheet(list, R.id.btnPreviewBuy), 1, "PAY $5.00");
        waitForScreen(PayWithUSDCDetailsFragment.class);
        depositAddress("Send $5.00 USDC");
    }

    /** The US 1 GB plan paid with USDC (the transfer's hash with this prefix); the Activate button of the payment's dialog. */
    private static View paidWithUsdc(String prefix) {
        usdcDepositAddressOfTheFirstPlan();
        confirmedTransferSubmitted(prefix);
        return waitForDialog(R.id.btnActivate).findViewById(R.id.btnActivate);
    }
}
