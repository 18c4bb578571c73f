/*
 * Robolectric tests that sign up through the launcher, then open the SDK's screens and services
 * with the extras their callers pass and check what each shows, copies, sends or survives. A
 * geocoder shadow names any point by its coordinates, so the pin tests can rebuild the expected
 * address from the map's camera target and compare it with what the server stored. Activities
 * opened through open are recorded so close can tear them down before the driver's own cleanup.
 * The promo tests point the backend property at a local server and restore it in finally blocks,
 * so later tests reach backend.url() again.
 */
package co.melreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static co.melreren.app.AppDriver.*;

import android.app.Activity;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.chat.ChatActivity;
import co.quadano.sdk.chat.ChatMainActivity;
import co.quadano.sdk.chat.RequestNewPeopleActivity;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.pojo.WifiLocation;
import co.quadano.sdk.showcase.ui.showcase.ShowCaseActivity;
import co.quadano.sdk.ui.BrowserLoginActivity;
import co.quadano.sdk.ui.FAQListActivity;
import co.quadano.sdk.ui.HotspotEditActivity;
import co.quadano.sdk.ui.InFlightGuideActivity;
import co.quadano.sdk.ui.PostPaidTermAndService;
import co.quadano.sdk.ui.RouterHelpMainActivity;
import co.quadano.sdk.ui.fragments.CalendarView;
import co.quadano.sdk.ui.fragments.EnterpriseWPAHotspotDetailsFragment;
import co.quadano.sdk.ui.fragments.HotspotDetailsFragment;
import co.quadano.sdk.ui.fragments.InviteFriendsActivity;
import co.quadano.sdk.ui.fragments.LocationSearch;
import co.quadano.sdk.ui.fragments.MultiDeviceProTip;
import co.quadano.sdk.ui.fragments.OfflineHotspotDirectionView;
import co.quadano.sdk.ui.fragments.OfflineHotspotList;
import co.quadano.sdk.ui.fragments.PromoDialog;
import co.quadano.sdk.ui.fragments.RewardUserDetails;
import co.quadano.sdk.ui.fragments.WalkThroughFragment;
import co.quadano.sdk.ui.fragments.WebPortalWebView;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.IPassWiFiAccessNotification;
import co.quadano.sdk.utils.SocketNotificationService;
import co.quadano.sdk.vpn.DataMonitorServiceVpnDataBased;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;
import com.renberen.captcha.CaptchaActivity;
import com.sun.net.httpserver.HttpServer;
import org.strongswan.android.logic.VpnStateService;

/** The older versions' declared screens and services, started as their callers start them, after a sign-up through the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OlderScreensTest.PlaceGeocoder.class)
public class OlderScreensTest {
    /** The platform's geocoder has no service here: it names a point by its coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Reporting the geocoder as present lets code that checks isPresent go on to call
         * getFromLocation instead of skipping the lookup.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // maxResults is ignored and the list always holds one address, for example "Point
            // 40.700, -74.000" for 40.7 and -74.0. The English locale keeps the decimal point a
            // dot, and movePinAndUpdate builds its expected text with the same format so the two
            // strings match exactly.
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, String.format(Locale.ENGLISH, "Point %.3f, %.3f", latitude, longitude));
            return List.of(address);
        }
    }

    /**
     * Controllers in the order their activities were opened. JUnit makes a new test instance per
     * test method, so each test starts with an empty list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Static because JUnit runs a BeforeClass method once for the class without an instance,
        // so one backend serves every test here.
        AppDriver.startBackend();
    }

    @After
    public void close() {
        // Each recorded activity is paused, stopped and destroyed in opening order before the
        // driver closes, so no activity outlives its test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        AppDriver.close();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component already in the intent, so started can hand over the
        // intent a screen fired and still get the class it names. setup drives the activity
        // through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** A drag on the map from its centre; the picker looks up the address of the new centre. */
    private static void drag(View map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Touches start at the map's centre. For a 400 by 300 map, drag(150, -90) presses at (200,
        // 150), moves to (350, 60) 50 ms later and lifts there at 100 ms, all sharing one down
        // time.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void eachDeclaredOlderActivityOpens() {
        // Each test signs up with its own phone number, so the server's data from one test does
        // not show in another.
        signUpToHome("2015550601");
        open(OfflineHotspotList.class, new Intent());
        open(LocationSearch.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        open(OfflineHotspotDirectionView.class, new Intent().putExtra("id", 0));
        open(HotspotEditActivity.class, new Intent());
        open(RouterHelpMainActivity.class, new Intent());
        open(InFlightGuideActivity.class, new Intent());
        open(MultiDeviceProTip.class, new Intent());
        open(InviteFriendsActivity.class, new Intent());
        open(RewardUserDetails.class, new Intent().putExtra("rewardType", "personal_survey"));
        open(FAQListActivity.class, new Intent());
        open(ChatMainActivity.class, new Intent());
        open(RequestNewPeopleActivity.class, new Intent());
        open(ChatActivity.class, new Intent().putExtra("to_user_id", "+12015550699").putExtra("to_user_name", "Ann")
                .putExtra("conversation_id", "b2a1"));
        open(ShowCaseActivity.class, new Intent());
        // The portal URL is the test backend with a fragment route appended after the hash.
        open(WebPortalWebView.class, new Intent().putExtra("portal_url", backend.url() + "#/login?subscription=true"));
        open(PostPaidTermAndService.class, new Intent());
        open(BrowserLoginActivity.class, new Intent().putExtra("network", "MelreRen-Free").putExtra("browser_url", backend.url())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The captcha screen, as the connect sheets open it, gives its default 5 tries: 4 wrong answers (a sum of digits is never 20) leave it open.
        Activity captcha = open(CaptchaActivity.class, new Intent().putExtra("url", backend.url()));
        for (int i = 0; i < 4; i++) {
            ((EditText) captcha.findViewById(com.renberen.R.id.inputTextView1)).setText("20");
            tap(captcha.findViewById(com.renberen.R.id.buttonDone));
        }
        // The class's simple name is the failure message, so a failing check says which of the
        // opened screens finished.
        for (ActivityController<?> c : opened) assertFalse(c.get().getClass().getSimpleName(), c.get().isFinishing());
    }

    /** As HotspotsList.wifiDetails opens a hotspot of the device's list (its frame is HomeVpn's, which nothing opens: here over the home). */
    private static <T extends Fragment> T showHotspot(T details, HotspotDataDetails hotspot) {
        // The hotspot travels as a parcelable under the key the details fragments read, set before
        // the fragment is attached.
        Bundle arguments = new Bundle();
        arguments.putParcelable("HotspotDetails", hotspot);
        details.setArguments(arguments);
        ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager().beginTransaction()
                .replace(R.id.shareg_main_container, details).addToBackStack("").commitAllowingStateLoss();
        // The transaction is only committed, not run, so idling lets it execute before the caller
        // reads requireView.
        idle();
        return details;
    }

    /** The device's hotspots as HotspotsList reads them. */
    private static HotspotDataDetails[] deviceHotspots() throws Exception {
        // An empty JSON body with the signed-in user's headers returns the device's hotspots; the
        // result is turned back into text and parsed by the app's own Gson setup, so the test
        // reads them the way the app does.
        Object list = call("POST", "melreRenHotSpot/getMelreRenHotSpotByDevice", new JSONObject(), ShareGApplication.getShareGAuthorizedHeaders());
        return GsonUtils.getInstance().fromJson(list.toString(), HotspotDataDetails[].class);
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the current clip; if nothing has been copied the
        // clip is null and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The activity a screen started, opened as Android opens it. */
    private Activity started() throws Exception {
        // The shadow hands back started intents one at a time in the order they were started;
        // asSubclass throws if the named class is not an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Moves the picker's pin by a drag and updates the address: the server keeps the pin's point and the address shown for it. */
    private void movePinAndUpdate(View editAddress, float dx, float dy) throws Exception {
        tap(editAddress);
        AppCompatActivity picker = (AppCompatActivity) started();
        drag(all(content(picker), MapView.class).get(0), dx, dy);
        // A one-element array lets the map callback hand the camera target back out of the lambda.
        LatLng[] pin = new LatLng[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map_hotspot)).getMapAsync(map -> pin[0] = map.getCameraPosition().target);
        // The getMapAsync callback is posted, so idling runs it and fills pin[0] before it is
        // read.
        idle();
        // The same format as the geocoder shadow, so the text the picker should show for the moved
        // pin is known in advance.
        String picked = String.format(Locale.ENGLISH, "Point %.3f, %.3f", pin[0].latitude, pin[0].longitude);
        TextView address = picker.findViewById(R.id.address_value);
        waitFor("the address of the pin", () -> address.getText().toString().equals(picked));
        tap(picker.findViewById(R.id.update));
        waitFor("the address updated", picker::isFinishing);
        // Only the first of the device's hotspots is checked, which holds when the test has
        // created a single hotspot. The coordinates come back as strings and are parsed for a 1e-9
        // comparison with the pin.
        WifiLocation location = deviceHotspots()[0].getLocation();
        assertEquals(picked, location.getDetails().getAddress());
        assertEquals(pin[0].latitude, Double.parseDouble(location.getLatitude()), 1e-9);
        assertEquals(pin[0].longitude, Double.parseDouble(location.getLongitute()), 1e-9);
    }

    @Test
    public void hotspotPasswordIsShownAndCopiedEachAddressPickerMovesTheHotspot() throws Exception {
        signUpToHome("2015550605");
        // One hotspot at 40.7, -74.0 is created, so index 0 of the device list is that hotspot in
        // every later lookup in this test.
        asApp("melreRenHotSpot/createData", new JSONObject().put("latitude", 40.7).put("longitude", -74.0).put("address", "1 Main St"));
        HotspotDetailsFragment details = showHotspot(new HotspotDetailsFragment(), deviceHotspots()[0]);
        String password = ((TextView) details.requireView().findViewById(R.id.pwd)).getText().toString();
        // The password is shown as twelve lowercase hexadecimal characters.
        assertTrue(password, password.matches("[0-9a-f]{12}"));
        tap(details.requireView().findViewById(R.id.copy_pwd));
        assertEquals(password, clipboard());
        tap(details.requireView().findViewById(R.id.direct_configure));
        Activity direct = started();
        // The direct-configure screen shows the same password as the details fragment and copies
        // it the same way.
        assertTrue(showsText(content(direct), password));
        tap(direct.findViewById(R.id.copy_pwd));
        assertEquals(password, clipboard());

        // Moves the pin 150 pixels right and 90 up from the map's centre.
        movePinAndUpdate(details.requireView().findViewById(R.id.iv_edit_address), 150, -90);
        // The driver's shared controller is paused and resumed, and then the details view must
        // show the address now stored on the server rather than the one it was opened with.
        controller.pause().resume();
        idle();
        assertTrue(showsText(details.requireView(), deviceHotspots()[0].getLocation().getDetails().getAddress()));

        // The enterprise fragment replaces the plain one in the same container, is given the
        // hotspot as it now stands, and its move is checked against the server again.
        EnterpriseWPAHotspotDetailsFragment enterprise = showHotspot(new EnterpriseWPAHotspotDetailsFragment(), deviceHotspots()[0]);
        movePinAndUpdate(enterprise.requireView().findViewById(R.id.iv_edit_address), -120, 60);
    }

    @Test
    public void faqAnswersOpenHotspotEditorRemovesOneSurveyIsSent() throws Exception {
        signUpToHome("2015550602");
        Activity faq = open(FAQListActivity.class, new Intent());
        // The list holds host questions: the stop-sharing question is shown and the connect
        // question is not.
        waitFor("the host questions", () -> showsText(content(faq), "What is a MelreRen hotspot?"));
        assertTrue(showsText(content(faq), "How do I stop sharing a network?"));
        assertFalse(showsText(content(faq), "How do I connect to a hotspot?"));
        RecyclerView questions = faq.findViewById(R.id.item_recycler_view);
        // Tapping a question's row expands it, and the answer it shows must hold text.
        for (int i = 0; i < 2; i++) {
            tap(row(questions, i).findViewById(R.id.parent_view));
            View answer = row(questions, i).findViewById(R.id.answer);
            assertTrue(answer.isShown() && ((TextView) answer).getText().length() > 0);
        }
        // After the second question opened, the first one's answer is hidden again, so only one
        // answer is open at a time.
        assertFalse(row(questions, 0).findViewById(R.id.answer).isShown());

        JSONObject place = new JSONObject().put("latitude", 40.7).put("longitude", -74.0).put("address", "1 Main St");
        String first = asApp("melreRenHotSpot/createData", place).getString("SSID");
        // put changes the same JSONObject and returns it, so the second and third hotspots keep
        // the first one's coordinates and only their addresses differ.
        String second = asApp("melreRenHotSpot/createData", place.put("address", "2 Main St")).getString("SSID");
        asApp("melreRenHotSpot/createData", place.put("address", "3 Main St"));
        Activity editor = open(HotspotEditActivity.class, new Intent());
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        waitFor("the device's three hotspots", () -> rows.getAdapter().getItemCount() == 3);
        // The first created hotspot is expected in the first row, so deleting row 0 removes that
        // hotspot.
        assertTrue(showsText(row(rows, 0), first));
        tap(row(rows, 0).findViewById(R.id.iv_delete));
        confirmAlert();
        waitFor("the list without the removed hotspot", () -> !showsText(content(editor), first));
        assertTrue(showsText(content(editor), second));
        // The server must keep exactly the two others, not just the list on screen.
        List<String> kept = Arrays.stream(deviceHotspots()).map(HotspotDataDetails::getSSID).toList();
        assertEquals(2, kept.size());
        assertFalse(kept.contains(first));

        Activity survey = open(RewardUserDetails.class, new Intent().putExtra("rewardType", "personal_survey"));
        tap(survey.findViewById(R.id.b_submit));
        // A submit with empty fields must leave the survey open.
        assertFalse(survey.isFinishing());
        View travel = survey.findViewById(R.id.txt_user_1);
        TextView error = all(content(survey), TextView.class).stream()
                .filter(t -> t.isShown() && t.getText().toString().equals("Field is required")).findFirst().orElseThrow();
        int[] field = new int[2], message = new int[2], occupation = new int[2];
        travel.getLocationOnScreen(field);
        error.getLocationOnScreen(message);
        survey.findViewById(R.id.txt_user_2).getLocationOnScreen(occupation);
        // Screen positions compare vertically: if the first field starts at y 100 and is 48 high,
        // the error must start at 148 or lower on the screen, yet above the top of the second
        // field.
        assertTrue("the error under the first field", message[1] >= field[1] + travel.getHeight() && message[1] < occupation[1]);
        ((EditText) travel).setText("Twice a month");
        ((EditText) survey.findViewById(R.id.txt_user_2)).setText("Engineer");
        ((EditText) survey.findViewById(R.id.txt_user_3)).setText("Travel data");
        tap(survey.findViewById(R.id.b_submit));
        waitFor("the survey sent", survey::isFinishing);
    }

    @Test
    public void chatMessageSentShowsInChatListAndBack() throws Exception {
        signUpToHome("2015550603");
        // A second user is created with the driver's web headers; its object id from the answer is
        // one half of the conversation id.
        JSONObject friend = (JSONObject) call("POST", "parse/users", new JSONObject().put("username", "+12015550698").put("password", "pw123456"), WEB);
        String me = ParseUser.getCurrentUser().getObjectId(), them = friend.getString("objectId");
        // The conversation id puts the larger of the two object ids first by string order: for ids
        // "a1" and "b2" it is "b2a1".
        String conversation = them.compareTo(me) > 0 ? them + me : me + them;
        Activity chat = open(ChatActivity.class, new Intent().putExtra("to_user_id", "+12015550698").putExtra("to_user_name", "Bo")
                .putExtra("conversation_id", conversation));
        // The first edit box and first button under the chat's content are the message field and
        // its send button.
        all(content(chat), EditText.class).get(0).setText("See you at the gate");
        all(content(chat), Button.class).get(0).performClick();
        // The sender's own messages are shown with the "Me: " prefix.
        waitFor("the message in the conversation", () -> showsText(content(chat), "Me: See you at the gate"));

        Activity main = open(ChatMainActivity.class, new Intent());
        waitFor("the conversation in the chat list", () -> showsText(content(main), "See you at the gate"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        // The first row of the chat list must start the chat screen with the same conversation id
        // the message was sent under.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(conversation, started.getStringExtra("conversation_id"));
        // The chat is opened again with exactly the intent the list fired, so the message must
        // load through the list's path.
        Activity again = open(ChatActivity.class, started);
        waitFor("the message when the conversation is opened from the list", () -> showsText(content(again), "Me: See you at the gate"));
    }

    @Test
    public void declaredServicesStartInTheForegroundAndStayUp() throws Exception {
        signUpToHome("2015550604");
        // The strongSwan state service the data monitor binds to, as Android would bind the declared service.
        ComponentName vpnState = new ComponentName(RuntimeEnvironment.getApplication(), VpnStateService.class);
        // Robolectric then delivers the state service's own binder to any bindService call for
        // that component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(vpnState,
                Robolectric.buildService(VpnStateService.class).create().get().onBind(new Intent().setComponent(vpnState)));
        for (Class<? extends Service> type : List.of(IPassWiFiAccessNotification.class, SocketNotificationService.class, DataMonitorServiceVpnDataBased.class)) {
            ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
            // Each service gets an intent naming its own component, is created and given one start
            // command with no flags and start id 1.
            Service service = Robolectric.buildService(type, new Intent().setComponent(name)).create().startCommand(0, 1).get();
            idle();
            // Each posts its foreground notification (IPassWiFiAccessNotification takes it down again at once).
            assertEquals(type.getSimpleName(), 1, shadowOf(service).getLastForegroundNotificationId());
            // None may stop itself after its start command.
            assertFalse(type.getSimpleName(), shadowOf(service).isStoppedBySelf());
        }
    }

    /** The promo dialog shown over the walkthrough with the walkthrough as its target, a code typed in. */
    private static PromoDialog promoDialog() {
        launch();
        // The walkthrough must be on screen before the promo dialog uses it as its target.
        waitForScreen(WalkThroughFragment.class);
        Fragment host = screen();
        PromoDialog promo = new PromoDialog();
        // The walkthrough becomes the dialog's target fragment with request code 1.
        promo.setTargetFragment(host, 1);
        promo.show(host.getParentFragmentManager(), "promo");
        // The dialog's view exists only once the show transaction runs, so idling comes before
        // requireView.
        idle();
        ((EditText) promo.requireView().findViewById(R.id.edtPromo)).setText("WELCOME10");
        return promo;
    }

    /** A server that answers the promo request with this status and body, once the gate opens; the request goes to it. */
    private static HttpServer promoServer(int status, String text, CountDownLatch gate, CountDownLatch answered) throws Exception {
        // Port 0 takes a free port from the system; the bound port is read back when the backend
        // property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler thread waits here until the gate reaches zero; a gate made with a
                // count of 0 lets the answer go out at once.
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            // The count drops only after the body is written and the stream closed, so a zero
            // count means the whole answer was sent.
            answered.countDown();
        });
        server.start();
        // The app's requests now go to this server; each caller restores the property and stops
        // the server in a finally block.
        System.setProperty(ShareGApplication.BACKEND_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Lets the app take the answer to its callback. */
    private static void untilAnswerTaken(CountDownLatch answered) {
        waitFor("the promo answer", () -> answered.getCount() == 0);
        // Nothing signals that the app has run its callback, so a second of wall-clock time after
        // the answer went out is waited before the test ends.
        long taken = System.currentTimeMillis() + 1000;
        waitFor("the callback to run", () -> System.currentTimeMillis() > taken);
    }

    /** A day tapped in the calendar grid reaches the handler set on the calendar. */
    @Test
    public void aTappedCalendarDayReachesItsHandler() {
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        int[] picked = {0};
        calendar.setEventHandler(day -> picked[0] = day);
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        // No view is passed; the grid's item click listener gets position 4 and id 4.
        grid.performItemClick(null, 4, 4);
        // Position 4 must reach the handler as day 5, one more than the zero-based position.
        assertEquals(5, picked[0]);
    }

    /** A 200 answer that is neither a JSON array nor an object (a proxy's error page) closes the promo dialog without a crash. */
    @Test
    public void promoAnswerThatIsNotJsonDoesNotCrash() throws Exception {
        PromoDialog promo = promoDialog();
        CountDownLatch answered = new CountDownLatch(1);
        // The gate starts at zero, so the page is answered at once with status 200.
        HttpServer server = promoServer(200, "<html><body>Service temporarily unavailable</body></html>", new CountDownLatch(0), answered);
        try {
            tap(promo.requireView().findViewById(R.id.btnAdd));
            // The test passes if the answer is taken and the callback time passes without an
            // exception.
            untilAnswerTaken(answered);
        } finally {
            System.setProperty(ShareGApplication.BACKEND_PROPERTY, backend.url());
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** The user backs out of the progress dialog and the screen is recreated (a rotation) before the answer arrives: no crash. */
    @Test
    public void promoAnswerAfterTheDialogWentAwayDoesNotCrash() throws Exception {
        PromoDialog promo = promoDialog();
        // The gate holds the answer back until the dialog is gone and the activity recreated.
        CountDownLatch gate = new CountDownLatch(1), answered = new CountDownLatch(1);
        HttpServer server = promoServer(200, "{\"message\":\"Promo code added\"}", gate, answered);
        try {
            tap(promo.requireView().findViewById(R.id.btnAdd));
            // The latest dialog is the progress dialog the tap opened; cancelling it is the user
            // backing out.
            ShadowDialog.getLatestDialog().cancel();
            controller.recreate();
            idle();
            // After recreation the promo dialog must no longer be attached when the answer
            // arrives.
            assertFalse(promo.isAdded());
            gate.countDown();
            untilAnswerTaken(answered);
        } finally {
            // Counting the gate down again releases a handler still waiting if the test failed
            // before the gate opened; a count already at zero stays at zero.
            gate.countDown();
            System.setProperty(ShareGApplication.BACKEND_PROPERTY, backend.url());
            server.stop(0);
        }
    }
}
