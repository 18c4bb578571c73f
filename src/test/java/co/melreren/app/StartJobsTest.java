package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendServer;
import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.MainOTPVerification;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.ui.fragments.Registration;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.WalkThroughFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.mukesh.OtpView;
import org.json.JSONObject;

/** The start of the app, run from its launcher: walkthrough, sign-up and log-in to the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static BackendServer backend;
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private ActivityController<MainActivity> controller;

    /** Before any application starts: its Parse client is set up once, with the server it finds then. */
    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override public void write(int b) {
                    out.write(b);
                    synchronized (serverLog) { serverLog.write(b); }
                }
            }, true));
        }
        System.setProperty(ShareGApplication.BACKEND_PROPERTY, backend.url());
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A signing certificate for the installed app: the API calls' user agent is derived from it. */
    private static final String APP_CERTIFICATE = "MIIBSTCB8KADAgECAgkApE5q93QLGMMwCgYIKoZIzj0EAwIwGDEWMBQGA1UEAxMNTWVscmVSZW4gVGVzdDAgFw0yNjEyMTQwNDUzMzlaGA8yMTI2MTEyMDA0NTMzOVowGDEWMBQGA1UEAxMNTWVscmVSZW4gVGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABPxYR7pJkR0Wgeg2CWUCVm2s6cerYoEgPBvpIsrSg8V0EPYvvRFmiKNWn4xgb6mbxfIUGU5F7KQd+O4fRNOckCijITAfMB0GA1UdDgQWBBQJJPkcklDw07WMK4r65mPSiMjf6zAKBggqhkjOPQQDAgNIADBFAiEAqSWFsnkCEAbJg3rjOTjCza+BgkanT0xn9ZtNg0SUu0QCIFQUJAApKH0QEMtSrbSoHibHE+r/LleLtHXUEL88WtK8";

    static void signApp() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature(Base64.getDecoder().decode(APP_CERTIFICATE))};
    }

    private MainActivity launch() {
        signApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main looper run until the condition holds; network calls answer on other threads. */
    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Fragment screen() {
        FragmentManager fm = ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager();
        return fm == null ? null : fm.findFragmentById(R.id.shareg_main_container);
    }

    private static void waitForScreen(Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
    }

    private static <T extends View> T view(int id) {
        T v = screen().requireView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    private static int logMark() {
        synchronized (serverLog) { return serverLog.size(); }
    }

    private static String otpSentTo(String phone) {
        return otpSentTo(phone, 0);
    }

    /** The last code the backend sent to the phone, in its log after the mark. */
    private static String otpSentTo(String phone, int mark) {
        Pattern p = Pattern.compile("OTP for " + Pattern.quote(phone) + ": (\\d{6})");
        String[] code = new String[1];
        waitFor("the code sent to " + phone, () -> {
            Matcher m;
            synchronized (serverLog) { m = p.matcher(serverLog.toString().substring(mark)); }
            while (m.find()) code[0] = m.group(1);
            return code[0] != null;
        });
        return code[0];
    }

    private static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (showsText(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void enterPhone(String nationalNumber) {
        CountryCodePicker ccp = view(R.id.ccp);
        ccp.setCountryForPhoneCode(1);
        EditText phone = view(R.id.phone_number);
        phone.setText(nationalNumber);
        view(R.id.verify_via_sms_button).performClick();
    }

    private void skipWalkthrough() {
        launch();
        waitForScreen(WalkThroughFragment.class);
        view(R.id.frameLayoutSkip).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterMobileNumber.class);
    }

    @Test
    public void firstRunOpensTheWalkthrough() {
        launch();
        waitForScreen(WalkThroughFragment.class);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("run_first", false));
    }

    @Test
    public void walkthroughNextTurnsPagesAndSkipGoesToPhoneEntry() {
        launch();
        waitForScreen(WalkThroughFragment.class);
        androidx.viewpager.widget.ViewPager pager = view(R.id.wrapContentHeightViewPager);
        assertEquals(0, pager.getCurrentItem());
        view(R.id.buttonNext).performClick();
        waitFor("page 2", () -> pager.getCurrentItem() == 1);
        view(R.id.frameLayoutSkip).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterMobileNumber.class);
    }

    @Test
    public void newNumberRegistersWithOtpAndReachesHome() {
        skipWalkthrough();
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
        otp.setText(code.equals("000000") ? "111111" : "000000");
        view(R.id.button_submit).performClick();
        waitFor("the refusal", () -> showsText(screen().requireActivity().getWindow().getDecorView(), "Verification Failed..."));
        assertTrue(screen() instanceof MainOTPVerification.Singleton.enterOTP);

        otp.setText(code);
        view(R.id.button_submit).performClick();
        waitForScreen(UI.Singleton.mInstance.class);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("is_phone_verified", false));
    }

    /** A POST to the backend stand-in with a JSON body; the answer as JSON. */
    private static JSONObject post(String path, String body, String sessionToken, String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("device_id", "web-signup");
        if (sessionToken != null) c.setRequestProperty("X-Parse-Session-Token", sessionToken);
        if (phone != null) c.setRequestProperty("x-verify-phonenumber", phone);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** An account made on another device: a Parse user and its pre-registration. */
    private static void accountOnAnotherDevice(String phone, String password) throws Exception {
        JSONObject user = post("parse/users", new JSONObject().put("username", phone).put("password", password).toString(), null, null);
        post("devices/pre_register", new JSONObject().put("masterPassword", password).toString(), user.getString("sessionToken"), phone);
    }

    /** Phone entry, OTP and the home screen, for a number with an account on another device. */
    private void logInToHome(String national, String phone, String password) {
        skipWalkthrough();
        enterPhone(national);
        waitForScreen(Registration.Singleton.enterPassword.class);
        ((EditText) view(R.id.editText_password)).setText(password);
        view(R.id.button_next).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo(phone));
        view(R.id.button_submit).performClick();
        waitForScreen(UI.Singleton.mInstance.class);
    }

    @Test
    public void existingAccountLogsInWithPasswordAndOtpAndResetsAForgottenOne() throws Exception {
        accountOnAnotherDevice("+12015550144", "pass12345");
        skipWalkthrough();
        enterPhone("2015550144");
        waitForScreen(Registration.Singleton.enterPassword.class);
        ((EditText) view(R.id.editText_password)).setText("wrong1234");
        view(R.id.button_next).performClick();
        String incorrect = RuntimeEnvironment.getApplication().getString(R.string.incorrect_pwd);
        waitFor("the refusal", () -> incorrect.equals(String.valueOf(((TextInputLayout) view(R.id.etPasswordLayout)).getError())));
        assertEquals("", ((EditText) view(R.id.editText_password)).getText().toString());
        assertTrue(screen() instanceof Registration.Singleton.enterPassword);

        ((EditText) view(R.id.editText_password)).setText("pass12345");
        view(R.id.button_next).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550144"));
        view(R.id.button_submit).performClick();
        waitForScreen(UI.Singleton.mInstance.class);

        // A later start without the session: the password is forgotten and reset with a code.
        controller.pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove(Constants.PARSE_AUTH_TOKEN).commit();
        launch();
        waitForScreen(Registration.Singleton.EnterExistUserPassword.class);
        view(R.id.need_help).performClick();
        idle();
        Fragment sheet = screen().getChildFragmentManager().getFragments().get(0);
        assertTrue(sheet instanceof Registration.Singleton.registerAndForgotPwd);
        sheet.requireView().findViewById(R.id.forgot_pwd).performClick();
        idle();
        int mark = logMark();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(Registration.Singleton.forgotPassOtp.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550144", mark));
        view(R.id.button_submit).performClick();
        waitForScreen(Registration.Singleton.forgotPassword.class);
        ((EditText) view(R.id.editText_confirm_password)).setText("newpass123");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.button_next).performClick();
        String changed = RuntimeEnvironment.getApplication().getString(R.string.password_changed_successfully);
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != before
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), changed));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // through Splash back to the password screen, where the new password now signs in
        waitForScreen(Registration.Singleton.EnterExistUserPassword.class);
        JSONObject login = post("parse/login", new JSONObject().put("username", "+12015550144").put("password", "newpass123").toString(), null, null);
        assertTrue(login.has("sessionToken"));
    }

    @Test
    public void homeTabsSwitchAndBootstrapFillsProvidersAndEarnings() throws Exception {
        accountOnAnotherDevice("+12015550177", "pass12345");
        logInToHome("2015550177", "+12015550177", "pass12345");
        waitFor("the providers", () -> ShareGApplication.getLteDataSupportProvider() != null
                && ShareGApplication.getLteDataSupportProvider().size() == 2);
        assertEquals("First Mobile", ShareGApplication.getLteDataSupportProvider().get(0).getDisplayName());
        assertFalse(ShareGApplication.getLteDataSupport().isEmpty());
        waitFor("the earnings", () -> ShareGApplication.earnRewardsDetails != null);

        LinearLayout tabs = view(R.id.toolbar_icons);
        androidx.viewpager.widget.ViewPager pager = view(R.id.pager);
        for (int tab : new int[] {1, 2, 3, 0}) {
            tabs.getChildAt(tab).performClick();
            idle();
            assertEquals(tab, pager.getCurrentItem());
        }
    }
}
