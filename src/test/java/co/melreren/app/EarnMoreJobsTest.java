/*
 * Robolectric tests drive the app through its screens as a user would, against a backend that
 * AppDriver starts once for the class; AppDriver.close runs after each test. Each test signs its
 * own phone number up to the home, then walks one area: staking and unstaking on the Earn page,
 * account changes and deletion, the More page's links, the permissions list, push notifications,
 * the rating prompt and the support mail. Small helpers find pages, frames and dialogs and wait on
 * them. The push helpers hand a GCM bundle to the listener service and pass the notification's
 * broadcast to its receiver.
 */
package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.melreren.app.AppDriver.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.notification.ParseGCMListenerService;
import co.quadano.sdk.ui.PermissionActivity;
import co.quadano.sdk.ui.fragments.MainOTPVerification;
import co.quadano.sdk.ui.fragments.MoreSettings;
import co.quadano.sdk.ui.fragments.MyAccount;
import co.quadano.sdk.ui.fragments.Registration;
import co.quadano.sdk.ui.fragments.WalkThroughFragment;
import co.quadano.sdk.ui.fragments.WhatsNewBottomSheetFragment;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.MelreRenNotificationReceiver;
import co.quadano.sdk.ui.fragments.EarnFragment;
import co.quadano.sdk.ui.fragments.EarningDetailsBottomSheetFragment;
import co.quadano.sdk.ui.fragments.StakeFragment;
import co.quadano.sdk.ui.fragments.Support;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.UnStakeFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import org.json.JSONObject;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.requestlist.RequestListActivity;

/** Earn, account, More, permissions, push and the rating prompt, run from the launcher as a user. */
@RunWith(RobolectricTestRunner.class)
public class EarnMoreJobsTest {
    /**
     * The backend is started once for the whole class, and each test signs a different number up
     * on it, so accounts made by one test do not meet another's.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    public void close() {
        AppDriver.close();
    }

    /**
     * The application object holds a fragment manager of its own, and inFrame looks for the earn
     * and settings screens in its frames.
     */
    private static FragmentManager appFragments() {
        return ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager();
    }

    /** The home's page of this type (the pager's fragments). */
    private static <T extends Fragment> T page(Class<T> type) {
        // Only fragments already attached are searched, with no waiting, so callers open the tab
        // that holds the page first. With no fragment of the type, this fails at once.
        for (Fragment f : screen().getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The fragment in this frame of the app's fragment manager, once it is there. */
    private static <T extends Fragment> T inFrame(int frame, Class<T> type) {
        // The lookup is repeated after the wait because the lambda keeps nothing it found.
        waitFor(type.getSimpleName(), () -> type.isInstance(appFragments().findFragmentById(frame)));
        return type.cast(appFragments().findFragmentById(frame));
    }

    /** The newest dialog after this one, once it shows this text. */
    private static Dialog dialogShowing(Dialog before, String text) {
        // The earlier dialog is compared first, so a dialog already shown with the same text is
        // not taken. When both are null, that check is false and stops before anything null is
        // dereferenced.
        waitFor("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the screen's "Are you sure" dialog, then waits for the answer's dialog. */
    private static void confirm(String answer) {
        // The dialog that confirmAlert returns is the one the answer must come after; tapping done
        // then closes the answer.
        tap(dialogShowing(confirmAlert(), answer).findViewById(R.id.done));
    }

    @Test
    public void earnShowsPoolsStakesIntoTwoPoolsUnstakesCancelsAndListsTheHistories() throws Exception {
        signUpToHome("2015550501");
        // Twelve rewards of 2.5 make the 30.00 balance checked below, and the twelve reward rows
        // of the earning history.
        for (int i = 0; i < 12; i++) backend.rewardForTest("+12015550501", 2.5, "2");
        reopen(); // the home reads what was earned when it opens
        // Tab 2 of the home holds the Earn page.
        homeTab(2);
        EarnFragment earn = page(EarnFragment.class);
        TextView balance = earn.requireView().findViewById(R.id.tvGiantValue);
        RecyclerView pools = earn.requireView().findViewById(R.id.recyclerViewMyProviderPool);
        waitFor("the balance", () -> "30.00".equals(balance.getText().toString()));
        // At least two pools must load, since the test stakes into the first and the second row of
        // the provider list.
        waitFor("both pools", () -> pools.getAdapter().getItemCount() >= 2 && earn.requireView().findViewById(R.id.btnStake).isEnabled());

        // more than the balance: the screen's own limit, and no way to confirm
        tap(earn.requireView().findViewById(R.id.btnStake));
        StakeFragment stake = inFrame(R.id.earn_frame, StakeFragment.class);
        idle();
        EditText amount = stake.requireView().findViewById(R.id.edtTxtGiant);
        View confirm = stake.requireView().findViewById(R.id.tvConfirm);
        // The screen caps the amount at 29.9 although the balance is 30.00. An entry of 40 is over
        // both, so confirm stays disabled.
        assertEquals("Max 29.9 GIANT", amount.getHint().toString());
        amount.setText("40");
        assertFalse(confirm.isEnabled());

        // A stake of 15 out of 30 leaves 15.00 in the balance and 15.00 staked, as the wait below
        // checks.
        amount.setText("15");
        tap(confirm);
        confirm("You staked 15.0 GIANT on First Mobile");
        TextView staked = earn.requireView().findViewById(R.id.tvTotalStaked);
        waitFor("the stake", () -> "15.00".equals(staked.getText().toString()) && "15.00".equals(balance.getText().toString()));

        // the second pool, picked on the provider tab
        Dialog before = ShadowDialog.getLatestDialog();
        tap(stake.requireView().findViewById(R.id.providerTab));
        Dialog providers = ShadowDialog.getLatestDialog();
        assertTrue(providers != before && providers.isShowing());
        // Row 1 of the provider list is the second pool, which the name check below confirms.
        tap(row(providers.findViewById(R.id.country_list_view), 1));
        tap(providers.findViewById(R.id.btn_done));
        assertEquals("Second", ((TextView) stake.requireView().findViewById(R.id.tvProviderName)).getText().toString());
        // Staking 10 more on the second pool gives 15 + 10 = 25.00 staked and 30 − 25 = 5.00 left
        // in the balance, while the total earned stays 30.00.
        amount.setText("10");
        tap(confirm);
        confirm("You staked 10.0 GIANT on Second Mobile");
        waitFor("the second stake", () -> "25.00".equals(staked.getText().toString()) && "5.00".equals(balance.getText().toString()));
        assertEquals("30.00", ((TextView) earn.requireView().findViewById(R.id.tvTotalEarned)).getText().toString());
        RecyclerView stakes = stake.requireView().findViewById(R.id.recyclerViewStake);
        // The staking history has one row for each of the two stakes.
        waitFor("the staking history", () -> stakes.getAdapter().getItemCount() == 2);
        // Back leaves the stake screen for the Earn page, where the unstake button is waited for.
        stake.requireActivity().onBackPressed();
        idle();

        // unstake 5 from the first pool, then cancel the pending unstake
        waitFor("the stake buttons", () -> earn.requireView().findViewById(R.id.btnUnStake).isEnabled());
        tap(earn.requireView().findViewById(R.id.btnUnStake));
        UnStakeFragment unstake = inFrame(R.id.earn_frame, UnStakeFragment.class);
        idle();
        EditText unstakeAmount = unstake.requireView().findViewById(R.id.edtTxtGiant);
        // The cap is the first pool's stake of 15.0, not the balance of 5.00.
        assertEquals("Max 15.0 GIANT", unstakeAmount.getHint().toString());
        // the second pool picked on the provider tab, then the popup closed with X: the tab's first pool stays the one unstaked from
        Dialog beforePopup = ShadowDialog.getLatestDialog();
        tap(unstake.requireView().findViewById(R.id.providerTab));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != beforePopup && popup.isShowing());
        tap(row(popup.findViewById(R.id.country_list_view), 1));
        tap(popup.findViewById(R.id.iv_close));
        assertEquals("First", ((TextView) unstake.requireView().findViewById(R.id.tvProviderName)).getText().toString());
        // Unstaking 5 of the first pool's 15 leaves 25 − 5 = 20.00 staked once the unstake is
        // queued.
        unstakeAmount.setText("5");
        tap(unstake.requireView().findViewById(R.id.tvConfirm));
        confirm("Your 5.0 GIANT return to your balance in 7 days");
        RecyclerView queue = unstake.requireView().findViewById(R.id.recyclerViewUnStake);
        waitFor("the pending unstake", () -> queue.getAdapter().getItemCount() == 1);
        // The queued row names the pool the unstake came from, which shows that the popup's choice
        // was dropped when it was closed with X.
        assertEquals("First", ((TextView) row(queue, 0).findViewById(R.id.tvProviderName)).getText().toString());
        waitFor("the stake left", () -> "20.00".equals(staked.getText().toString()));
        // A new unstake shows the full 7 days that its confirmation named.
        assertEquals("Remaining days: 7", ((TextView) row(queue, 0).findViewById(R.id.tvUnStakeRemainingDays)).getText().toString());
        // Cancelling empties the queue and returns the 5 to the stake: 20 + 5 = 25.00.
        tap(row(queue, 0).findViewById(R.id.btnUnStakeCancel));
        confirm("Your 5.0 GIANT stay staked on First Mobile");
        waitFor("the cancelled unstake", () -> queue.getAdapter().getItemCount() == 0);
        waitFor("the stake back", () -> "25.00".equals(staked.getText().toString()));
        unstake.requireActivity().onBackPressed();
        idle();

        // the earning history: its summary row and the rewards, ten a page; "load more" brings the next page
        tap(earn.requireView().findViewById(R.id.ivEarningHistory));
        // The sheet is taken as the first child fragment of the Earn page, so no other child may
        // be attached there at this point.
        EarningDetailsBottomSheetFragment history = (EarningDetailsBottomSheetFragment) earn.getChildFragmentManager().getFragments().get(0);
        RecyclerView rewards = history.requireView().findViewById(R.id.recyclerViewEarningHistory);
        // The first page has 12 rows: the summary, ten rewards and the load-more row.
        waitFor("the first page and its load-more row", () -> rewards.getAdapter().getItemCount() == 12);
        // Row 0 is the summary row, with its share, the 30.00 earned and its sales figure.
        assertEquals("10%", ((TextView) row(rewards, 0).findViewById(R.id.tvShareSale)).getText().toString());
        assertEquals("30.00", ((TextView) row(rewards, 0).findViewById(R.id.tvPurchaseValue)).getText().toString());
        assertEquals("$ 500", ((TextView) row(rewards, 0).findViewById(R.id.tvSalesUntil)).getText().toString());
        // Row 1 is the first reward, one of the twelve of 2.5 each.
        assertEquals("Purchase Rewards", ((TextView) row(rewards, 1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("2.5", ((TextView) row(rewards, 1).findViewById(R.id.tvTotalEarnedValue)).getText().toString());
        // The list is scrolled first so that row 11, the load-more row, is on the screen when it
        // is tapped.
        rewards.scrollToPosition(11);
        tap(row(rewards, 11).findViewById(R.id.loadMoreView));
        // The second page adds the last two rewards and drops the load-more row: 1 summary row +
        // 12 rewards = 13.
        waitFor("the second page", () -> rewards.getAdapter().getItemCount() == 13);
    }

    @Test
    public void accountChangesAndVerifiesTheEmailChangesThePasswordIsDeletedAndSignsUpAgain() throws Exception {
        signUpToHome("2015550502");
        // Tab 3 of the home holds the More page.
        homeTab(3);
        MoreSettings more = page(MoreSettings.class);
        openMoreRow(R.id.my_account, R.id.account_summary);
        Fragment account = inFrame(R.id.settings_frame, MyAccount.Singleton.mInstance.class);
        idle();
        EditText email = account.requireView().findViewById(R.id.tv_email_text);
        tap(account.requireView().findViewById(R.id.edit_mail));
        email.onEditorAction(EditorInfo.IME_ACTION_NEXT); // the keyboard's Next: no event with it; the field stays open
        email.setText("no-at-sign.example");
        tap(account.requireView().findViewById(R.id.done_mail));
        // An address without an @ is refused with the field's own error.
        assertEquals("Invalid Email Id", String.valueOf(email.getError()));
        email.setText("new2015550502@mail.example");
        tap(account.requireView().findViewById(R.id.done_mail));
        // The test waits on the e-mail the application keeps, not on the text in the field.
        waitFor("the new e-mail", () -> "new2015550502@mail.example".equals(ShareGApplication.geteMailId()));

        // a wrong old password is refused; the right one changes it
        tap(account.requireView().findViewById(R.id.reset_pwd));
        // The change-password fragment is recognised by its class name.
        waitFor("the change-password screen", () -> appFragments().findFragmentById(R.id.settings_frame).getClass().getName().contains("ChangePassword"));
        Fragment change = appFragments().findFragmentById(R.id.settings_frame);
        idle();
        View form = change.requireView();
        ((EditText) form.findViewById(R.id.et_old_password)).setText("wrong9999");
        ((EditText) form.findViewById(R.id.et_new_password)).setText("newpass789");
        ((EditText) form.findViewById(R.id.et_repeat_new_password)).setText("newpass789");
        tap(form.findViewById(R.id.b_submit));
        // wrong9999 is not the sign-up password, so the old-password layout shows the error.
        assertEquals("Invalid password", String.valueOf(((TextInputLayout) form.findViewById(R.id.oldPasswordLayout)).getError()));
        ((EditText) form.findViewById(R.id.et_old_password)).setText("abc123456");
        tap(form.findViewById(R.id.b_submit));
        waitFor("the new password kept", () -> "newpass789".equals(ShareGApplication.getUserPwd()));
        // Back is pressed until the settings frame is empty, at most five times, after which the
        // assertion fails.
        for (int i = 0; appFragments().findFragmentById(R.id.settings_frame) != null; i++) {
            assertTrue("back leaves the account's screens", i < 5);
            more.requireActivity().onBackPressed();
            idle();
        }

        // the verification, from the More page's banner: the link in the e-mail, opened, verifies the address
        int mark = logMark();
        Dialog before = ShadowDialog.getLatestDialog();
        tap(more.requireView().findViewById(R.id.email_verify_text));
        dialogShowing(before, "A verification link was sent to new2015550502@mail.example");
        ShadowDialog.getLatestDialog().dismiss();
        // The link is the first run of non-space characters after the address. If nothing matched,
        // group throws and the test fails. Reading the response code is what sends the request.
        Matcher link = Pattern.compile("Verification link for new2015550502@mail.example: (\\S+)").matcher(serverLog.toString().substring(mark));
        link.find();
        ((HttpURLConnection) new URL(link.group(1)).openConnection()).getResponseCode();

        // a later start without the session: the old password is refused, the new one logs in; the e-mail shows verified
        AppDriver.closeActivity();
        // Without the auth token, the next start asks for the password again, and that is where
        // the change of password is checked.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove(Constants.PARSE_AUTH_TOKEN).commit();
        launch();
        waitForScreen(Registration.Singleton.EnterExistUserPassword.class);
        ((EditText) view(R.id.editText_password)).setText("abc123456");
        tap(view(R.id.button_next));
        // The error is compared with the app's own string resource.
        String incorrect = RuntimeEnvironment.getApplication().getString(R.string.incorrect_pwd);
        waitFor("the refusal", () -> incorrect.equals(String.valueOf(((TextInputLayout) view(R.id.etPasswordLayout)).getError())));
        // A fresh mark, so that the code read below is the one sent for this login.
        mark = logMark();
        ((EditText) view(R.id.editText_password)).setText("newpass789");
        tap(view(R.id.button_next));
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550502", mark));
        tap(view(R.id.button_submit));
        waitForScreen(UI.Singleton.mInstance.class);
        homeTab(3);
        TextView verified = page(MoreSettings.class).requireView().findViewById(R.id.email_verify_text);
        // Opening the link above verified the address, so the banner now reads Verified.
        waitFor("the verified e-mail", () -> "Verified".equals(verified.getText().toString()));

        // deleting the account, once confirmed, returns to the walkthrough, where back closes the app; the account is gone, and the number signs up again
        openMoreRow(R.id.my_account, R.id.deleteAccountView);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(WalkThroughFragment.class);
        back();
        // Back from the walkthrough finishes the activity.
        assertTrue(controller.get().isFinishing());
        // A login sent straight to the server with the latest password gets no session token,
        // which shows that the account is gone.
        JSONObject login = (JSONObject) call("POST", "parse/login", new JSONObject().put("username", "+12015550502").put("password", "newpass789"), WEB);
        assertFalse(login.has("sessionToken"));
        AppDriver.closeActivity();
        launch();
        // The number is asked for once more, and the app opens registerMain, not the password
        // screen, so it treats the number as new.
        waitForScreen(MainOTPVerification.Singleton.enterMobileNumber.class);
        enterPhone("2015550502");
        waitForScreen(Registration.Singleton.registerMain.class);
        ((EditText) view(R.id.editText_password)).setText("again123456");
        ((EditText) view(R.id.email_text)).setText("again2015550502@mail.example");
        mark = logMark();
        tap(view(R.id.button_submit));
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550502", mark));
        tap(view(R.id.button_submit));
        waitForScreen(UI.Singleton.mInstance.class);
    }

    @Test
    public void moreOpensSupportFaqAboutWhatsNewAndThePortalWithTheUsersCredentials() {
        signUpToHome("2015550503");
        homeTab(3);
        MoreSettings more = page(MoreSettings.class);
        openMoreRow(R.id.more_melreren, R.id.support);
        // Support starts RequestListActivity. Taking the next started activity removes it from the
        // queue, so the FAQ check below reads the FAQ's own start.
        assertEquals(RequestListActivity.class.getName(), shadowOf(more.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        openMoreRow(R.id.more_melreren, R.id.faq);
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(more.requireActivity()).getNextStartedActivity().getComponent().getClassName());

        openMoreRow(R.id.app_settings, R.id.whats_new);
        // The sheet is the first child fragment of the More page, as nothing else is attached
        // there yet.
        WhatsNewBottomSheetFragment whatsNew = (WhatsNewBottomSheetFragment) more.getChildFragmentManager().getFragments().get(0);
        assertEquals("Stake in provider pools", ((TextView) whatsNew.requireView().findViewById(R.id.tvTitle)).getText().toString());
        // Dismissing and idling detach the sheet, so index 0 below is the portal's dialog.
        whatsNew.dismiss();
        idle();

        openMoreRow(R.id.app_settings, R.id.portal_url);
        // The portal's dialog carries its address in the url argument.
        String portal = more.getChildFragmentManager().getFragments().get(0).requireArguments().getString("url");
        // The expected prefix encodes the number and the sign-up password with Base64.DEFAULT. It
        // matches only if the URL carries both encoded the same way, and startsWith leaves room
        // for more text after them.
        assertTrue(portal, portal.startsWith("https://portal.example/#/login?subscription=false&dashboard=true&phonenumber="
                + Base64.encodeToString("+12015550503".getBytes(), Base64.DEFAULT)
                + "&password=" + Base64.encodeToString("abc123456".getBytes(), Base64.DEFAULT)));
        ((DialogFragment) more.getChildFragmentManager().getFragments().get(0)).dismiss();
        idle();

        openMoreRow(R.id.more_melreren, R.id.about);
        // Whatever fragment is in the settings frame is taken as the About screen.
        Fragment about = inFrame(R.id.settings_frame, Fragment.class);
        idle();
        tap(about.requireView().findViewById(R.id.rl_tcandtos));
        assertEquals("https://support.example/terms", about.getChildFragmentManager().getFragments().get(0).requireArguments().getString("url"));
        ((DialogFragment) about.getChildFragmentManager().getFragments().get(0)).dismiss();
        idle();
        tap(about.requireView().findViewById(R.id.rl_tcandpp));
        assertEquals("https://support.example/privacy", about.getChildFragmentManager().getFragments().get(0).requireArguments().getString("url"));
    }

    @Test
    public void permissionsOverviewListsThePermissionsAndTheirState() {
        signUpToHome("2015550504");
        homeTab(3);
        MoreSettings more = page(MoreSettings.class);
        openMoreRow(R.id.app_settings, R.id.permission);
        // The More row only starts the activity; the test builds the activity itself from the
        // started intent.
        Intent started = shadowOf(more.requireActivity()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        // Storage is granted before the first build, so both rows read On.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ListView list = permissions.findViewById(R.id.lv_permission);
        assertEquals(2, list.getAdapter().getCount());
        // The rows are made straight from the adapter, without a layout pass.
        View notification = list.getAdapter().getView(0, null, list), storage = list.getAdapter().getView(1, null, list);
        assertEquals("Notification", ((TextView) notification.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("On", ((TextView) notification.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Storage", ((TextView) storage.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("On", ((TextView) storage.findViewById(R.id.tv_status)).getText().toString());
        // After the denial, a new activity is built from the same intent, and row 1, Storage, now
        // reads Off.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        list = permissions.findViewById(R.id.lv_permission);
        assertEquals("Off", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status)).getText().toString());
    }

    private static Notification push(String data) {
        // A push carrying a fixed push id.
        return push("push-1", data);
    }

    /** A push as GCM hands it to the service (pushId null: a push without one); the notification it posts. */
    private static Notification push(String pushId, String data) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the count below is exactly the one notification this push posts, so
        // get(0) is that one.
        manager.cancelAll();
        Bundle bundle = new Bundle();
        if (pushId != null) bundle.putString("push_id", pushId);
        bundle.putString("time", "2026-12-14T08:00:00");
        // data is the push's JSON. Its alert is URL-encoded, and the tests expect the
        // notification's text with the %20 sequences shown as spaces.
        bundle.putString("data", data);
        // The service is built, and the bundle is handed to onMessageReceived directly, as GCM
        // would hand it.
        Robolectric.setupService(ParseGCMListenerService.class).onMessageReceived("gcm-sender", bundle);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Taps the notification: the system hands its broadcast to the receiver it names (Robolectric delivers an explicit broadcast only to receivers with an intent filter). */
    private static void open(Notification notification) {
        Intent broadcast = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent must be a broadcast, addressed to the receiver checked on the next
        // line.
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        assertEquals(MelreRenNotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
        new MelreRenNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        idle();
    }

    @Test
    public void aPushWithAPlanOpensMyPlansAndOneWithoutOpensTheApp() {
        signUpToHome("2015550505");
        // The pager's current item tells which home tab is showing.
        androidx.viewpager.widget.ViewPager pager = view(R.id.pager);
        // Tab 2 is chosen first, so that a move to tab 1 or tab 0 can only come from the push.
        homeTab(2);
        // With a dctid, the tap opens My Plans, which is tab 1.
        Notification plan = push("{\"alert\":\"Your%20plan%20is%20active\",\"dctid\":42}");
        assertEquals("Your plan is active", plan.extras.getString(Notification.EXTRA_TEXT));
        open(plan);
        assertEquals(1, pager.getCurrentItem());

        homeTab(2);
        // Without a dctid, the tap opens the app on tab 0.
        Notification news = push("{\"alert\":\"New%20plans%20in%20Japan\"}");
        open(news);
        assertEquals(0, pager.getCurrentItem());

        // A push without a push_id still posts exactly one notification, with the decoded text.
        Notification noId = push(null, "{\"alert\":\"Welcome%20back\"}");
        assertEquals("Welcome back", noId.extras.getString(Notification.EXTRA_TEXT));
    }

    private static Dialog ratingDialog() {
        // Null unless the latest dialog is showing and holds a rating bar, so no other dialog
        // counts as the prompt.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(R.id.ratingBar) != null ? latest : null;
    }

    /** Waits until the home has applied its first basicDetails answer, where the rating prompt is decided. */
    private static void untilDetailsApplied() {
        // The wait ends when APP_RATED is written. reopen removes the key first, so its return
        // marks this start's answer.
        waitFor("the home's details", () -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains(Constants.APP_RATED));
        idle();
    }

    /** A later start of the app with its session, to the home. */
    private static void reopen() {
        AppDriver.closeActivity();
        // Removing APP_RATED lets the wait in untilDetailsApplied see this start's write rather
        // than the one from an earlier start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove(Constants.APP_RATED).commit();
        launch();
        waitForScreen(UI.Singleton.mInstance.class);
        untilDetailsApplied();
    }

    @Test
    public void theRatingPromptShowsOnTheSecondOpenPostsTheRatingAndIsNotAskedAgain() {
        signUpToHome("2015550506");
        untilDetailsApplied();
        // No prompt on the first open.
        assertEquals(null, ratingDialog());
        reopen();
        waitFor("the rating prompt", () -> ratingDialog() != null);
        Dialog rating = ratingDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4f);
        int mark = logMark();
        // Submitting closes the prompt at once, before the post reaches the server log.
        tap(rating.findViewById(R.id.btnSubmit));
        assertFalse(rating.isShowing());
        // The rating of 4f appears in the log as 4.0, together with the user's number.
        waitFor("the rating posted", () -> serverLog.toString().substring(mark).contains("App rated 4.0 by +12015550506"));
        reopen();
        // reopen clears the local APP_RATED flag, so this check does not pass on that flag alone.
        assertEquals("no prompt on the third open", null, ratingDialog());
    }

    /** Backing out of the mail chooser keeps the comment and shows no "Mail sent successfully"; a sent mail clears the form and shows it. */
    @Test
    public void supportKeepsTheCommentWhenTheMailIsNotSent() {
        signUpToHome("2015550592");
        ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager().beginTransaction()
                .add(R.id.shareg_main_container, Support.getHome()).addToBackStack("Email").commitAllowingStateLoss();
        idle();
        EditText comment = view(R.id.et_leave_comment);
        comment.setText("My plan does not connect");
        tap(view(R.id.b_send_mail));
        Activity activity = controller.get();
        // The send button starts a chooser for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A cancelled result stands for backing out of the chooser.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("My plan does not connect", comment.getText().toString());
        assertFalse(sentAlertShows());

        tap(view(R.id.b_send_mail));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK stands for a sent mail.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals("", comment.getText().toString());
        assertTrue(sentAlertShows());
    }

    private static boolean sentAlertShows() {
        // Every shown dialog is checked, not only the latest, and a dialog counts only while it is
        // still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), "Mail sent successfully")) return true;
        return false;
    }
}
