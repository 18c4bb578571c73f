/*
 * Runs the app from its launcher through the walkthrough, sign-up with a code, password log-in and
 * password reset, and the home tabs. Each test acts on the live screens through AppDriver helpers
 * and checks the screen class, texts and stored preferences it reaches. Accounts made on other
 * devices, and one-time codes read back from the backend, let the app be tested against existing
 * users. The activity is closed after each test, and some tests close and relaunch it mid-test to
 * act as a later start.
 */
package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static co.melreren.app.AppDriver.*;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;


import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.MainOTPVerification;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.ui.fragments.Registration;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.WalkThroughFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import org.json.JSONObject;

/** The start of the app, run from its launcher: walkthrough, sign-up and log-in to the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class; each test uses its own phone number so accounts do not
        // clash.
        AppDriver.startBackend();
    }

    @After
    public void close() {
        AppDriver.close();
    }

    @Test
    public void walkthroughNextTurnsPagesAndSkipGoesToPhoneEntry() {
        launch();
        waitForScreen(WalkThroughFragment.class);
        androidx.viewpager.widget.ViewPager pager = view(R.id.wrapContentHeightViewPager);
        assertEquals(0, pager.getCurrentItem());
        // Next moves the pager from page 0 to page 1, and the wait confirms it.
        view(R.id.buttonNext).performClick();
        waitFor("page 2", () -> pager.getCurrentItem() == 1);
        // a rotation: the restored walkthrough stays, not sent back through Splash
        controller.recreate();
        // Splash may show briefly during the restore, so the check waits for it to end before
        // reading the screen.
        waitFor("the splash to end", () -> !(screen() instanceof co.quadano.sdk.ui.fragments.Splash.splash));
        assertTrue("after a rotation: " + screen(), screen() instanceof WalkThroughFragment);
        view(R.id.frameLayoutSkip).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterMobileNumber.class);
    }

    @Test
    public void newNumberRegistersWithOtpAndReachesHome() {
        skipWalkthrough();
        // An empty number must be refused with the invalid-number text, and the app must stay on
        // phone entry.
        enterPhone("");
        TextView error = view(R.id.error_message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_phone_number), error.getText().toString());
        assertTrue(screen() instanceof MainOTPVerification.Singleton.enterMobileNumber);

        enterPhone("2015550123");
        waitForScreen(Registration.Singleton.registerMain.class);
        ((EditText) view(R.id.editText_password)).setText("abc123456");
        ((EditText) view(R.id.email_text)).setText("new.user@mail.example");
        view(R.id.button_submit).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);

        String code = otpSentTo("+12015550123");
        OtpView otp = view(R.id.otp_view);
        // This picks a code that surely differs from the real one: 111111 if the sent code is
        // 000000, otherwise 000000.
        otp.setText(code.equals("000000") ? "111111" : "000000");
        view(R.id.button_submit).performClick();
        // The refusal is looked for anywhere in the activity's window, and the screen must not
        // advance.
        waitFor("the refusal", () -> showsText(screen().requireActivity().getWindow().getDecorView(), "Verification Failed..."));
        assertTrue(screen() instanceof MainOTPVerification.Singleton.enterOTP);

        otp.setText(code);
        view(R.id.button_submit).performClick();
        waitForScreen(UI.Singleton.mInstance.class);
        // The default is false, so only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("is_phone_verified", false));
    }

    @Test
    public void existingAccountLogsInWithPasswordAndOtpAndResetsAForgottenOne() throws Exception {
        // The account exists before the app starts, so entering the number leads to the password
        // screen instead of registration.
        accountOnAnotherDevice("+12015550144", "pass12345");
        skipWalkthrough();
        enterPhone("2015550144");
        waitForScreen(Registration.Singleton.enterPassword.class);
        ((EditText) view(R.id.editText_password)).setText("wrong1234");
        view(R.id.button_next).performClick();
        String incorrect = RuntimeEnvironment.getApplication().getString(R.string.incorrect_pwd);
        // String.valueOf turns a missing error into the text "null", which never equals the
        // message, so the wait lasts until the error is set.
        waitFor("the refusal", () -> incorrect.equals(String.valueOf(((TextInputLayout) view(R.id.etPasswordLayout)).getError())));
        // The wrong password is cleared from the field after the refusal.
        assertEquals("", ((EditText) view(R.id.editText_password)).getText().toString());
        assertTrue(screen() instanceof Registration.Singleton.enterPassword);

        ((EditText) view(R.id.editText_password)).setText("pass12345");
        view(R.id.button_next).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550144"));
        view(R.id.button_submit).performClick();
        waitForScreen(UI.Singleton.mInstance.class);

        // A later start without the session: the password is forgotten and reset with a code.
        AppDriver.closeActivity();
        // Removing the auth token makes the next launch start without the session; commit writes
        // it synchronously, before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove(Constants.PARSE_AUTH_TOKEN).commit();
        launch();
        waitForScreen(Registration.Singleton.EnterExistUserPassword.class);
        view(R.id.need_help).performClick();
        idle();
        // The need-help sheet is expected as the screen's first child fragment.
        Fragment sheet = screen().getChildFragmentManager().getFragments().get(0);
        assertTrue(sheet instanceof Registration.Singleton.registerAndForgotPwd);
        sheet.requireView().findViewById(R.id.forgot_pwd).performClick();
        idle();
        // The log mark is taken before the reset is confirmed and passed to otpSentTo below,
        // separating this code from the one sent at login.
        int mark = logMark();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(Registration.Singleton.forgotPassOtp.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550144", mark));
        view(R.id.button_submit).performClick();
        waitForScreen(Registration.Singleton.forgotPassword.class);
        ((EditText) view(R.id.editText_confirm_password)).setText("newpass123");
        // The dialog showing before Next is kept, so the wait accepts only a newer dialog with the
        // success text.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.button_next).performClick();
        String changed = RuntimeEnvironment.getApplication().getString(R.string.password_changed_successfully);
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != before
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), changed));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // through Splash back to the password screen, where the new password now signs in
        waitForScreen(Registration.Singleton.EnterExistUserPassword.class);
        // Logging in directly as the web client with the new password shows that the reset reached
        // the account.
        JSONObject login = (JSONObject) call("POST", "parse/login", new JSONObject().put("username", "+12015550144").put("password", "newpass123"), WEB);
        assertTrue(login.has("sessionToken"));
    }

    @Test
    public void homeTabsSwitchAndBootstrapFillsProvidersAndEarnings() throws Exception {
        accountOnAnotherDevice("+12015550177", "pass12345");
        logInToHome("2015550177", "+12015550177", "pass12345");
        // The wait ends only once bootstrap has loaded both providers; the first one's display
        // name is then checked.
        waitFor("the providers", () -> ShareGApplication.getLteDataSupportProvider() != null
                && ShareGApplication.getLteDataSupportProvider().size() == 2);
        assertEquals("First Mobile", ShareGApplication.getLteDataSupportProvider().get(0).getDisplayName());
        assertFalse(ShareGApplication.getLteDataSupport().isEmpty());
        waitFor("the earnings", () -> ShareGApplication.earnRewardsDetails != null);

        androidx.viewpager.widget.ViewPager pager = view(R.id.pager);
        // Going through 1, 2, 3 and back to 0 makes each step change the page, and leaves the home
        // on its first tab.
        for (int tab : new int[] {1, 2, 3, 0}) {
            homeTab(tab);
            assertEquals(tab, pager.getCurrentItem());
        }
    }

    /** A resume while the force update dialog shows keeps it open, also when the reload cannot run. */
    @Test
    public void forceUpdateDialogStaysAcrossAResume() {
        signUpToHome("2015550591");
        closeActivity();
        // Setting the version below the backend's minimum makes the next launch show the
        // force-update dialog.
        ShareGApplication.appVersion = "0.9"; // the installed app is older than the backend's minimum
        launch();
        Dialog update = waitForDialog(R.id.install);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the reload on resume cannot run, which is the harder case for
        // keeping the dialog.
        shadowOf(cm).setActiveNetworkInfo(null); // offline: the reload on resume does not run
        // A pause and resume stand for the user leaving and returning while the dialog is shown.
        controller.pause().resume();
        idle();
        assertTrue(update.isShowing());
    }
}
