package co.quadano.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.ServerError;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.BackendServer;

/** The app's own network rules (NetworkTaskOpenAPI / NetworkTaskAuthAPI) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    /**
     * Used both as the Parse username and as the x-verify-phonenumber header. The renewal test
     * expects it to end up under the "phone" preference.
     */
    private static final String PHONE = "+15550001111";
    private static final String DEVICE = "device-under-test";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private BackendServer server;
    private Application app;
    private SharedPreferences prefs;
    private String response;
    private ServerError error;
    private boolean called;

    @Before
    public void setUp() throws Exception {
        // The base URL is read back from the server rather than built from a fixed port. Every
        // request in the class goes to that URL.
        server = BackendServer.start(0);
        // Set per test because each test starts its own server. tearDown clears it so no later
        // test reaches a stopped server.
        System.setProperty("melreren.backend.url", server.url());
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An account made the way Registration makes it: Parse sign-up, then pre_register.
        String session = new JSONObject(call("parse/users", null,
                "{\"username\":\"" + PHONE + "\",\"password\":\"Passw0rd99\"}")).getString("sessionToken");
        // pre_register is given the same password as the sign-up. The pre_login test sends "wrong"
        // to get its 400 answer.
        call("devices/pre_register", session, "{\"masterPassword\":\"Passw0rd99\"}");
        // commit() writes synchronously, so the device id, phone and session are stored before any
        // task reads them. apply() would not guarantee that.
        prefs.edit().putString("unique_id", DEVICE).putString(Constants.PARSE_AUTH_PHONE, PHONE)
                .putString(Constants.PARSE_AUTH_TOKEN, session).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("melreren.backend.url");
        server.stop();
    }

    /** A direct request to the stand-in, carrying this test's device, phone and Parse session. */
    private String call(String path, String session, String body, String... header) throws Exception {
        // Any answer of 400 or above makes getInputStream throw. A failed setup step therefore
        // fails the test at once instead of returning an error body.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("device_id", DEVICE);
        connection.setRequestProperty("x-verify-phonenumber", PHONE);
        if (session != null) connection.setRequestProperty("X-Parse-Session-Token", session);
        // Extra headers come as name/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < header.length; i += 2) connection.setRequestProperty(header[i], header[i + 1]);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Gives up after at most 500 rounds of 20 ms, about 10 s. The main looper is idled each round
     * so work posted to the main thread can run.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && !called; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no callback", called);
    }

    /**
     * Keeps only the last callback. `called` is never reset here, so a test making a second call
     * must clear it first.
     */
    private final CallBackListener listener = (r, e) -> {
        response = r;
        error = e;
        called = true;
    };

    @Test
    public void staleVerifyTokenIsRenewedThroughDeviceStatusAndTheRequestRetried() throws Exception {
        // Stored in advance so the task first sends this token. The test then expects it to be
        // replaced and the request to succeed.
        prefs.edit().putString("jwt_api_token", "stale-token").commit();
        NetworkTaskOpenAPI task = new NetworkTaskOpenAPI("devices/send_otp", app,
                RequestBody.create(JSON, "{\"phoneNumber\":\"" + PHONE + "\"}"), NetworkTaskOpenAPI.POST);
        task.setCallbackListener(listener);
        task.execute();
        await();

        assertNull(error);
        assertTrue(new JSONObject(response).getBoolean("status"));
        assertNotEquals("stale-token", prefs.getString("jwt_api_token", null));
        assertEquals(PHONE, prefs.getString("phone", null));
    }

    @Test
    public void aNon200AnswerReachesTheCallerAsServerErrorWithTheServersMessage() throws Exception {
        NetworkTaskOpenAPI task = new NetworkTaskOpenAPI("devices/pre_login", app,
                RequestBody.create(JSON, "{\"masterPassword\":\"wrong\"}"), NetworkTaskOpenAPI.POST);
        task.setCallbackListener(listener);
        task.execute();
        await();

        assertNull(response);
        // pre_login with a wrong master password.
        assertEquals(400, error.getResponseCode());
        assertEquals("The password is incorrect", error.getResponseMessage());
    }

    @Test
    public void authApiCallsCarryTheStoredAuthTokenAsBearer() throws Exception {
        NetworkTaskAuthAPI withoutToken = new NetworkTaskAuthAPI("providers/getActiveProvidersV2", app, NetworkTaskAuthAPI.GET);
        withoutToken.setCallbackListener(listener);
        withoutToken.execute();
        await();
        // No jwt_auth_token is stored yet, so this call is expected to be refused with 401.
        assertEquals(401, error.getResponseCode());

        // Once the phone is verified on this device (code read from the server's log), devices/status
        // hands out the auth token.
        String session = prefs.getString(Constants.PARSE_AUTH_TOKEN, null);
        // The jwtToken from devices/status is the verify_token header that send_otp and verify_otp
        // require.
        String verifyToken = new JSONObject(call("devices/status", session, "{}")).getString("jwtToken");
        // The server prints the code to standard output. Output is captured only around send_otp
        // and restored in finally even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            call("devices/send_otp", null, "{\"phoneNumber\":\"" + PHONE + "\"}", "verify_token", verifyToken);
        } finally {
            System.setOut(out);
        }
        // (?s) lets .* cross line breaks, and the greedy prefix takes the last match. "OTP for
        // +15550001111: 4821" gives "4821". With no match the whole log is returned unchanged, and
        // verify_otp then fails.
        String code = log.toString().replaceAll("(?s).*OTP for .*: (\\d+).*", "$1");
        call("devices/verify_otp", null, "{\"phoneNumber\":\"" + PHONE + "\",\"code\":\"" + code + "\"}",
                "verify_token", verifyToken);
        String authToken = new JSONObject(call("devices/status", session, "{}")).getString("authToken");
        prefs.edit().putString("jwt_auth_token", authToken).commit();

        // Without this reset, await() would return at once on the first call's callback.
        called = false;
        NetworkTaskAuthAPI withToken = new NetworkTaskAuthAPI("providers/getActiveProvidersV2", app, NetworkTaskAuthAPI.GET);
        withToken.setCallbackListener(listener);
        withToken.execute();
        await();
        assertNull(error);
        assertEquals("prov1", new JSONObject(response).getJSONArray("providers").getJSONObject(0).getString("id"));
    }
}
