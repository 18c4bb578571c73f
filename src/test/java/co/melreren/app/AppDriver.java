package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendServer;
import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.MainOTPVerification;
import co.quadano.sdk.ui.fragments.MoreSettings;
import co.quadano.sdk.ui.fragments.MyPageFragment;
import co.quadano.sdk.ui.fragments.Registration;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.WalkThroughFragment;
import com.google.android.material.tabs.TabLayout;
import com.hbb20.CountryCodePicker;
import com.mukesh.OtpView;
import io.branch.referral.Branch;
import org.json.JSONObject;
import org.json.JSONTokener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs the app from its launcher against the backend stand-in, as a user: shared by the job tests. */
final class AppDriver {
    /**
     * Statics live for the whole JVM, so every test class shares one backend and one log.
     */
    static BackendServer backend;
    static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    static ActivityController<MainActivity> controller;

    /** Before any application starts: its Parse client is set up once, with the server it finds then. */
    static void startBackend() throws Exception {
        // The backend starts once per JVM. Port 0 lets the system pick a free port.
        if (backend == null) {
            backend = BackendServer.start(0);
            // Every byte still reaches the real stdout and is also kept in serverLog, where tests
            // read the codes and links the backend prints.
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override public void write(int b) {
                    out.write(b);
                    // Backend threads write here while tests read, so both sides lock serverLog.
                    synchronized (serverLog) { serverLog.write(b); }
                }
            }, true));
        }
        System.setProperty(ShareGApplication.BACKEND_PROPERTY, backend.url());
    }

    /** Closes the launcher Activity; the process, with Branch's session, stays. */
    static void closeActivity() {
        // Same order as an Activity leaving the screen: pause, stop, destroy.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Ends the app; Branch's session and the home's link are statics that Robolectric keeps from one test's app to the next, so they end too, as with a process. */
    static void close() {
        closeActivity();
        // Cleared so the next test's app starts without this test's link.
        ShareGApplication.setBranchLink(null);
        try {
            // the close request Branch sends as the Activity stops answers on the main looper: let it, within 5 s, before Branch ends
            Method queue = Class.forName("io.branch.referral.ServerRequestQueue").getDeclaredMethod("getInstance", Context.class);
            queue.setAccessible(true);
            Object requests = queue.invoke(null, RuntimeEnvironment.getApplication());
            Method size = requests.getClass().getDeclaredMethod("getSize");
            size.setAccessible(true);
            // Pumps the main looper until Branch's queue is empty, giving up after 5 s of real
            // time and shutting Branch down either way.
            for (long end = System.currentTimeMillis() + 5000; (int) size.invoke(requests) > 0 && System.currentTimeMillis() < end; ) idle();
            Method shutDown = Branch.class.getDeclaredMethod("shutDown");
            shutDown.setAccessible(true);
            shutDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            // A Branch internal that can't be found or called fails the test instead of being
            // skipped.
            throw new AssertionError(e);
        }
    }

    /** A signing certificate for the installed app: the API calls' user agent is derived from it. */
    static final String APP_CERTIFICATE = "MIIBSTCB8KADAgECAgkApE5q93QLGMMwCgYIKoZIzj0EAwIwGDEWMBQGA1UEAxMNTWVscmVSZW4gVGVzdDAgFw0yNjEyMTQwNDUzMzlaGA8yMTI2MTEyMDA0NTMzOVowGDEWMBQGA1UEAxMNTWVscmVSZW4gVGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABPxYR7pJkR0Wgeg2CWUCVm2s6cerYoEgPBvpIsrSg8V0EPYvvRFmiKNWn4xgb6mbxfIUGU5F7KQd+O4fRNOckCijITAfMB0GA1UdDgQWBBQJJPkcklDw07WMK4r65mPSiMjf6zAKBggqhkjOPQQDAgNIADBFAiEAqSWFsnkCEAbJg3rjOTjCza+BgkanT0xn9ZtNg0SUu0QCIFQUJAApKH0QEMtSrbSoHibHE+r/LleLtHXUEL88WtK8";

    static void signApp() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Replaces the test package's signatures with exactly this one certificate.
        info.signatures = new Signature[] {new Signature(Base64.getDecoder().decode(APP_CERTIFICATE))};
        // INTERNET is a normal permission, granted at install on a device; Robolectric grants none (Branch checks it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    static MainActivity launch() {
        return launch(null);
    }

    /** The launcher opened from the link, as a phone opens the app from a link tapped (null: from its icon). */
    static MainActivity launch(String link) {
        // Runs before every launch, so each test's new application is signed and has INTERNET.
        signApp();
        // A null intent builds the Activity with the default launcher intent. setup runs create
        // through resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class, link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs what falls due. Tasks further
        // out wait for later calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main looper run until the condition holds; network calls answer on other threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        // A 60 s real-time limit. Each round idles 50 ms of looper time, then sleeps 20 ms so
        // network threads can answer.
        long end = System.currentTimeMillis() + 60000;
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

    static Fragment screen() {
        FragmentManager fm = ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager();
        // Null until the application has a fragment manager. isInstance(null) is false, so
        // waitForScreen keeps waiting then.
        return fm == null ? null : fm.findFragmentById(R.id.shareg_main_container);
    }

    static void waitForScreen(Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
    }

    static <T extends View> T view(int id) {
        // Fails at once if there is no screen or it has no view.
        T v = screen().requireView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    static int logMark() {
        synchronized (serverLog) { return serverLog.size(); }
    }

    static String otpSentTo(String phone) {
        return otpSentTo(phone, 0);
    }

    /** The last code the backend sent to the phone, in its log after the mark. */
    static String otpSentTo(String phone, int mark) {
        // Quoted so the "+" of the phone matches literally. A code is exactly six digits.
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

    static boolean showsText(View root, String text) {
        // Whole-text equality: a label only containing the text does not match.
        return all(root, TextView.class).stream().anyMatch(t -> text.equals(t.getText().toString()));
    }

    /** Every view of the type in the tree, in drawing order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> views = new ArrayList<>();
        // The root itself counts, then its children depth-first.
        if (type.isInstance(root)) views.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return views;
    }

    static void enterPhone(String nationalNumber) {
        CountryCodePicker ccp = view(R.id.ccp);
        // Country code 1, so the full number is "+1" followed by the national one.
        ccp.setCountryForPhoneCode(1);
        EditText phone = view(R.id.phone_number);
        phone.setText(nationalNumber);
        view(R.id.verify_via_sms_button).performClick();
    }

    static void skipWalkthrough() {
        skipWalkthrough(null);
    }

    static void skipWalkthrough(String link) {
        launch(link);
        waitForScreen(WalkThroughFragment.class);
        view(R.id.frameLayoutSkip).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterMobileNumber.class);
    }

    /** A Parse user made on another device; the headers of its session. */
    static Map<String, String> parseUser(String phone, String password) throws Exception {
        // The session token of the answer authorizes the later calls for this user.
        JSONObject user = (JSONObject) call("POST", "parse/users", new JSONObject().put("username", phone).put("password", password), WEB);
        return Map.of("X-Parse-Session-Token", user.getString("sessionToken"), "x-verify-phonenumber", phone, "device_id", "web-signup");
    }

    /** An account made on another device: a Parse user and its pre-registration. */
    static void accountOnAnotherDevice(String phone, String password) throws Exception {
        call("POST", "devices/pre_register", new JSONObject().put("masterPassword", password), parseUser(phone, password));
    }

    /** Phone entry, OTP and the home screen, for a number with an account on another device. */
    static void logInToHome(String national, String phone, String password) {
        skipWalkthrough();
        enterPhone(national);
        waitForScreen(Registration.Singleton.enterPassword.class);
        ((EditText) view(R.id.editText_password)).setText(password);
        view(R.id.button_next).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo(phone)); // a full code verifies itself
        waitForScreen(UI.Singleton.mInstance.class);
    }

    /** The headers of an account signed in on another device with this auth token. */
    static Map<String, String> bearer(String token) {
        return Map.of("Authorization", "Bearer " + token, "device_id", "web-signup");
    }

    /** The headers of a request made outside the app, as the web sign-up makes it. */
    static final Map<String, String> WEB = Map.of("device_id", "web-signup");
    /** The HTTP status of the last call. */
    static int status;

    /** A request to the backend stand-in; the answer as JSON (object or array). */
    static Object call(String method, String path, JSONObject body, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        headers.forEach(c::setRequestProperty);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Read first because getInputStream throws for 4xx and 5xx. Those bodies come from the
        // error stream instead.
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            // An empty body throws JSONException here.
            return new JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)).nextValue();
        }
    }

    /** A verified account made on another device, joined with the invite code (or none); its auth token. */
    static String verifiedAccountOnAnotherDevice(String phone, String password, String inviteCode) throws Exception {
        Map<String, String> parse = parseUser(phone, password);
        String verify = ((JSONObject) call("POST", "devices/pre_register",
                new JSONObject().put("masterPassword", password).put("inviteCode", inviteCode), parse)).getString("data");
        // Taken before send_otp, so otpSentTo picks this call's code and not an earlier one for
        // the same phone.
        int mark = logMark();
        Map<String, String> verifying = Map.of("verify_token", verify, "device_id", "web-signup");
        call("POST", "devices/send_otp", new JSONObject().put("phoneNumber", phone), verifying);
        call("POST", "devices/verify_otp", new JSONObject().put("phoneNumber", phone).put("code", otpSentTo(phone, mark)), verifying);
        return ((JSONObject) call("POST", "devices/auth", new JSONObject().put("masterPassword", password), parse)).getString("authToken");
    }

    /** A new user from the launcher: walkthrough skipped, phone, password and e-mail, OTP, the home. */
    static void signUpToHome(String national) {
        signUpToHome(national, null);
    }

    static void signUpToHome(String national, String link) {
        skipWalkthrough(link);
        enterPhone(national);
        waitForScreen(Registration.Singleton.registerMain.class);
        ((EditText) view(R.id.editText_password)).setText("abc123456");
        ((EditText) view(R.id.email_text)).setText("user" + national + "@mail.example");
        view(R.id.button_submit).performClick();
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+1" + national)); // a full code verifies itself
        waitForScreen(UI.Singleton.mInstance.class);
    }

    /** A fragment with a view, anywhere below the launcher. */
    static <T extends Fragment> T find(Class<T> type) {
        return find(controller.get().getSupportFragmentManager(), type);
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Fragments not added or on their way out never match, so a screen being replaced
            // isn't found.
            if (!f.isAdded() || f.isRemoving()) continue;
            // Only a fragment with a view counts, searched depth-first through child managers.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The fragment, once it shows. */
    static <T extends Fragment> T waitForFragment(Class<T> type) {
        waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    /** A tap on a tab of the home's bar: 0 Shop, 1 My Page, 2 Earn, 3 More. */
    static void homeTab(int index) {
        // The bar's child index is the tab position.
        tap(((ViewGroup) view(R.id.toolbar_icons)).getChildAt(index));
    }

    /** A tap on Yes in the "Are you sure" alert, once it shows; the alert. */
    static Dialog confirmAlert() {
        Dialog sure = waitForDialog(R.id.alert_yes);
        tap(sure.findViewById(R.id.alert_yes));
        return sure;
    }

    /** The newest showing dialog that holds the view, once one shows (the rating and notification prompts may show over it). */
    static Dialog waitForDialog(int viewId) {
        Dialog[] found = new Dialog[1];
        waitFor("a dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(viewId), () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog.findViewById(viewId) != null) found[0] = dialog;
            return found[0] != null;
        });
        return found[0];
    }

    /** The home's My Page tab. */
    static void openMyPage() {
        homeTab(1);
        waitForFragment(MyPageFragment.class);
    }

    /** A tap on My Page's tab (My Plans 0, My Gifts 1, My Offers 2, My Referrals 3), until its page shows. */
    static void selectMyPageTab(int position) {
        TabLayout tabs = find(MyPageFragment.class).requireView().findViewById(R.id.tabs);
        tap(tabs.getTabAt(position).view);
        waitFor("the tab", () -> ((ViewPager2) find(MyPageFragment.class).requireView().findViewById(R.id.viewPager)).getCurrentItem() == position);
    }

    /** On the More page: opens the row's group if its rows are hidden, then taps the row. */
    static void openMoreRow(int group, int row) {
        View page = find(MoreSettings.class).requireView();
        View rowView = page.findViewById(row);
        if (!rowView.isShown()) tap(page.findViewById(group));
        waitFor("the group's rows", () -> rowView.isShown() && rowView.getHeight() > 0);
        tap(rowView);
    }

    /** The system's back. */
    static void back() {
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** A tap as a finger gives it: the view must be shown on the screen with a size. */
    static void tap(View v) {
        // performClick also works on hidden views. The check fails the test wherever a finger
        // could not tap.
        assertTrue("not shown with a size: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
        idle();
    }

    /** The row at this position as the list shows it on the screen, scrolled to as a user would, with a height. */
    static View row(RecyclerView list, int position) {
        // The idle gives the list a layout pass. Until then findViewHolderForAdapterPosition finds
        // no holder.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not on screen", holder);
        assertTrue("row " + position + " has no height", holder.itemView.getHeight() > 0);
        return holder.itemView;
    }

    /** The text of the newest toast. */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view, or one without R.id.msg, gives null.
        if (toast == null || toast.getView() == null) return null;
        TextView text = toast.getView().findViewById(R.id.msg);
        return text == null ? null : text.getText().toString();
    }

    /** A POST to the backend stand-in as this app's signed-in account sends it; the answer, which must be a success. */
    static JSONObject asApp(String path, JSONObject body) throws Exception {
        JSONObject answer = (JSONObject) call("POST", path, body, ShareGApplication.getShareGAuthorizedHeaders());
        // The path is the message, so a failure names the endpoint.
        assertEquals(path, 200, status);
        return answer;
    }
}
