/*
 * Exercises parts of the engine directly under Robolectric: the connection manager's Wi-Fi scan,
 * parsing of gateway replies, config migration, connection history, cell identity JSON, Themis
 * answers, CM policy XML, the FHIS web view and its Am-I-On state, PRP login, the login error
 * policy, network record serialization, user preferences, the session cookie, location permission
 * and the SD card search. Many of these pieces are singletons obtained with getInstance(context),
 * so their state can carry over between tests in one run; the location test resets two of them by
 * reflection. Asynchronous results are awaited by polling against a deadline, by a future with a
 * time limit, or by blocking-queue polls with timeouts, so a hang fails the test instead of
 * stalling it. Three private helpers build scan results, run the Am-I-On check against a local
 * HTTP server, and write and load a login error policy.
 */
package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.sollevel.R;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.fhis.FHISAuthenticator;
import com.sollevel.auth.fhis.FHISWebViewActivity;
import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisActionResponse;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.events.TestAmIOnResultEvt;
import com.sollevel.auth.fhis.payload.TestAmIOnReqPayload;
import com.sollevel.auth.fhis.states.TestAmIOnState;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.auth.prp.PRP1Authenticator;
import com.sollevel.auth.prp.PRPLoginData;
import com.sollevel.cmpolicy.LoginErrorPolicy;
import com.sollevel.cmpolicy.WifiSessionLimit;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.CMPolicyXml;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.data.UserPref;
import com.sollevel.data.eap.CredentialType;
import com.sollevel.data.eap.InnerTunnelFormat;
import com.sollevel.data.eap.OuterTunnelFormat;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.demeter.record.GSMIdentityRecord;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.osplugin.location.LocationHelper;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.JsessionIdUtil;
import com.sollevel.util.OMConfigMigrator;
import com.sollevel.util.ObjectStreamUtil;
import com.sollevel.util.SearchUtil;
import com.sollevel.util.iPassFile;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the engine: initialize it, ask the connection manager to scan, and get
 * the Wi-Fi networks of the scan in its networks listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SolleVelTest.ShadowNamedWifiLock.class)
public class SolleVelTest
{
    /**
     * Robolectric's Wi-Fi lock has no binder, which the platform's toString (logged by the
     * engine) needs.
     */
    @Implements(WifiManager.WifiLock.class)
    public static class ShadowNamedWifiLock extends ShadowWifiManager.ShadowWifiLock
    {
        @Implementation
        @Override
        public String toString()
        {
            // Reports only the held flag, so no binder is needed.
            return "WifiLock{held=" + isHeld() + "}";
        }
    }

    private static ScanResult scanResult(String ssid, String bssid, String capabilities, int level)
    {
        // Builds one scan entry with its fields set directly. 2437 MHz is 2.4 GHz channel 6.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        // Milliseconds × 1000 gives the microsecond unit of ScanResult.timestamp.
        result.timestamp = System.currentTimeMillis() * 1000;
        return result;
    }

    @Test
    public void connectionManagerListsTheScannedWifiNetworks() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted because Android returns scan results only to apps holding
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // One open network and one WPA2-PSK network, with different signal levels.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("CoffeeHouse", "00:11:22:33:44:55", "[ESS]", -45),
                scanResult("Airport Lounge", "66:77:88:99:aa:bb", "[WPA2-PSK-CCMP][ESS]", -70)));

        SolleVel.initialize("example-sdk-key", app);
        ISMCConnectionManager connectionManager = SolleVel.getConnectionManager();
        final List<SMCNetworkList> received = new ArrayList<>();
        connectionManager.registerNetworksListener(new SMCConnectionManager.ISMCNetworksListener()
        {
            @Override
            public void onNetworksAvailable(SMCNetworkList networkList, int currentUpdateType)
            {
                // The listener may be called several times; each list is kept and read by the
                // polling loop below.
                received.add(networkList);
            }
        });
        connectionManager.startScanForNetworks();
        // The broadcast is sent by hand so the engine reacts to the results set on the shadow.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        Set<String> ssids = new HashSet<>();
        // 30-second deadline. Each pass idles the main looper so posted callbacks run, then
        // collects the SSIDs seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !ssids.containsAll(Arrays.asList("CoffeeHouse", "Airport Lounge")))
        {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates over a copy, so a list the listener adds during the walk does not disturb
            // the loop.
            for (SMCNetworkList list : new ArrayList<>(received))
            {
                for (SMCWiFiNetwork network : list.getNetworkList())
                {
                    ssids.add(network.getSsid());
                }
            }
            Thread.sleep(50);
        }
        assertTrue("networks listed: " + ssids, ssids.contains("CoffeeHouse"));
        assertTrue("networks listed: " + ssids, ssids.contains("Airport Lounge"));
    }

    /** The gateway's reply is read off the main thread, so a parser that hangs fails the test by the time limit. */
    @Test
    public void gatewayReplyWithAnEmptyDelayTagIsRead() throws Exception
    {
        // Both spellings of the empty element are tried.
        for (String delay : new String[] {"<Delay/>", "<Delay />"})
        {
            // The XML reply sits inside an HTML comment and carries message type 120 and response
            // code 50.
            String page = "<HTML><!--\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam"
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n<AuthenticationReply>" + delay
                    + "<MessageType>120</MessageType><ResponseCode>50</ResponseCode></AuthenticationReply>\n"
                    + "</WISPAccessGatewayParam>\n--></HTML>";
            // The parse runs on another thread; get throws a TimeoutException after 20 seconds if
            // the parser hangs.
            GISMessage reply = CompletableFuture.supplyAsync(() -> new GisUtil("SolleVelTest").getGISInfo(page))
                    .get(20, TimeUnit.SECONDS);
            assertNotNull("reply with " + delay + " not parsed", reply);
            assertEquals(120, reply.getMessageType());
            assertEquals(50, reply.getResponseCode());
        }
    }

    /** Without a provisioned profile, new bundled omconfig files replace the placeholder set. */
    @Test
    public void migrationInstallsTheNewBundledOmConfig() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        com.sollevel.data.Config conf = com.sollevel.data.Config.getInstance(ctx);
        // Two temporary directories: one with engine.xml and one with an empty partner file.
        iPassFile tempOm = new iPassFile(ctx.getCacheDir() + "/tempomconfig");
        iPassFile tempPartner = new iPassFile(ctx.getCacheDir() + "/temppartnerconfig");
        tempOm.mkdirs();
        tempPartner.mkdirs();
        try (FileWriter w = new FileWriter(new File(tempOm, "engine.xml"))) { w.write("<Engine/>"); }
        try (FileWriter w = new FileWriter(new File(tempPartner, "dummy.txt"))) { w.write(""); }

        OMConfigMigrator.migrateFiles(ctx, conf, tempOm, tempPartner, null);

        // engine.xml must end up in the bundled omconfig store.
        assertTrue(new File(conf.makeConfigPath(com.sollevel.data.Config.EnumLocation.Bundle,
                com.sollevel.data.Config.EnumSubStore.OmConfig, "engine.xml")).exists());
    }

    /** A connection recorded after the history cache was emptied does not hide the stored rows. */
    @Test
    public void clientHistoryKeepsStoredRowsAfterANewConnectionIsRecorded()
    {
        // Singleton helper. The earlier record is 3 × 3600 × 1000 = 10,800,000 ms, i.e. three
        // hours, before now.
        RecentConnectionHelper helper = RecentConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        RecentConnectionRecord earlier = new RecentConnectionRecord();
        earlier.setSsid("CafeNet");
        earlier.setBssid("00:11:22:33:44:55");
        earlier.setConnectionStatusCode(21050);
        earlier.setSysTime(now - 3 * 3600 * 1000L);
        helper.recordRecentConnection(earlier, 1);
        helper.purge(500); // daily maintenance, which also empties the history cache

        RecentConnectionRecord latest = new RecentConnectionRecord();
        latest.setSsid("CafeNet");
        latest.setBssid("00:11:22:33:44:55");
        latest.setConnectionStatusCode(17103);
        latest.setSysTime(now);
        helper.recordRecentConnection(latest, 1);

        // Looks up by SSID and a list holding the one BSSID.
        List<RecentConnectionRecord> history =
                helper.getClientHistory("CafeNet", Arrays.asList("00:11:22:33:44:55"), 0, false);
        // Both the row stored before the purge and the new one must be returned.
        assertEquals(2, history.size());
    }

    /** A cell id left out as unavailable stays out when the stored record is read and written again. */
    @Test
    public void unavailableCellIdStaysUnavailableAfterStoredJsonRoundTrip() throws Exception
    {
        GSMIdentityRecord.Builder builder = new GSMIdentityRecord.Builder();
        // Integer.MAX_VALUE is the unavailable cell id and area code; country 310 and network 260
        // are real values.
        builder.addCellId(Integer.MAX_VALUE).addAreaCode(Integer.MAX_VALUE)
                .addCountryCode(310).addNetworkCode(260);
        String stored = builder.build().getJSONObject().toString();

        JSONObject rewritten = GSMIdentityRecord.fromJson(new JSONObject(stored)).getJSONObject();
        // The strings must match exactly, so the rewritten JSON must not bring back the
        // unavailable fields.
        assertEquals(stored, rewritten.toString());
    }

    /** A Themis answer that marks the network profile restricted takes no records from the answer. */
    @Test
    public void profileRestrictedThemisAnswerKeepsOnlyThePersonalRecord() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        WiFiNetwork network = new WiFiNetwork("CoffeeHouse", "00:11:22:33:44:55", "[ESS]", -45, 2437, WiFiNetwork.OPEN);
        // The directory record is loaded and the ranking status set before the answer is applied.
        network.loadDirectoryRecord(app, true);
        network.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_RESPONSE_AVAILABLE);
        // "as" holds a JSON array inside a string with a single GIS entry, and "pr" is 1.
        ThemisAPResponse answer = ThemisAPResponse.parseJson(
                "{\"as\":\"[{\\\"t\\\":\\\"GIS\\\",\\\"pb\\\":0,\\\"ps\\\":90}]\",\"pr\":1}");
        network.setThemisNetworksResponse(app, answer);
        assertFalse("GIS record taken from a restricted answer",
                network.getAuthRecords().hasAuthMethod(EnumAuthenticationMethod.GIS));
    }

    /** A session timeout Policy that follows a network (InList) Policy is still applied. */
    @Test
    public void cmPolicyReadsSessionTimeoutAfterNetworkPolicy() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The first Policy has InList criteria for the Corp network. The second has no criteria
        // and warns at 3600 with 300 before.
        String xml = "<CMPolicy>"
                + "<Policy><Criteria><Condition Operator=\"InList\"><Network.Name>Corp</Network.Name></Condition></Criteria>"
                + "<ActionList><Method Name=\"SortToTop\"/></ActionList></Policy>"
                + "<Policy><ActionList><Method Name=\"WarnSessionTimeout\">"
                + "<Parameter Name=\"SessionTimeout\">3600</Parameter><Parameter Name=\"WarnBefore\">300</Parameter>"
                + "</Method></ActionList></Policy>"
                + "</CMPolicy>";
        new CMPolicyXml(app).readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        WifiSessionLimit session = WifiSessionLimit.getInstance(app);
        // The limits come back as strings.
        assertEquals("3600", session.getSessionTimeout());
        assertEquals("300", session.getWarnbefore());
    }

    /** The FHIS web view waits for its pages without holding up the main thread, then times out. */
    @Test
    public void fhisWebViewWaitDoesNotBlockTheMainThread()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FHISWebViewActivity.class)
                .putExtra("ssid", "CafeNet").putExtra("lastUrl", "http://127.0.0.1:1/start")
                .putExtra("submitFirstForm", true);
        FHISWebViewActivity activity = Robolectric.buildActivity(FHISWebViewActivity.class, intent).setup().get();
        // Not finishing right after setup shows the wait did not run to its end on the main
        // thread.
        assertFalse("finished before its pages could load", activity.isFinishing());
        // idleFor advances the looper clock by three seconds, running the delayed timeout that
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    /** A later page that does not match the expected regex runs the configured error action. */
    @Test
    public void fhisWebViewRunsTheErrorActionWhenAPageDoesNotMatch()
    {
        FhisData data = new FhisData();
        // Action a1 runs loginStep and checks the next URL against "welcome", naming a2 and a3 as
        // the follow-up actions.
        data.addActionData("a1", new FhisAction("js", "loginStep();",
                new FhisActionResponse("url", "welcome", "a2", "a3"), null, null));
        data.addActionData("a2", new FhisAction("js", "successStep();", null, null, null));
        data.addActionData("a3", new FhisAction("js", "errorStep();", null, null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FHISWebViewActivity.class)
                .putExtra("ssid", "CafeNet").putExtra("lastUrl", "http://127.0.0.1:1/start")
                .putExtra("regexActionId", "a1").putExtra("jsFhisData", data);
        // Only create is called, and the page-finished calls below are made by hand.
        FHISWebViewActivity activity = Robolectric.buildActivity(FHISWebViewActivity.class, intent).create().get();
        WebView webView = activity.findViewById(R.id.webkit);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The first page runs a1. The second URL, "/denied", lacks "welcome", so the error action
        // a3 must run.
        client.onPageFinished(webView, "http://127.0.0.1:1/start");
        client.onPageFinished(webView, "http://127.0.0.1:1/denied");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(),
                shadowOf(webView).getLastEvaluatedJavascript().contains("errorStep();"));
    }

    /** Runs the Am-I-On check against a local page reading "online" and returns the first event it posts. */
    private static StateMachineEvent amIOnCheck(final ArrayList<AmIOnEntry> list, int errorCode) throws Exception
    {
        // Port 0 lets the system choose a free port. Every path answers 200 with the body
        // "online".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "online".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/amion";
        final BlockingQueue<StateMachineEvent> posted = new LinkedBlockingQueue<>();
        // Overrides point the lookup at the local server, supply the given list and capture posted
        // events in the queue.
        FHISAuthenticator auth = new FHISAuthenticator(RuntimeEnvironment.getApplication())
        {
            @Override
            public String getLookUpUrl()
            {
                return url;
            }

            @Override
            public ArrayList<AmIOnEntry> getAmIOnList()
            {
                return list;
            }

            @Override
            public boolean postEvent(StateMachineEvent event)
            {
                posted.add(event);
                return true;
            }
        };
        auth.setAccumulator(new OMAccumulator("main"));
        TestAmIOnState state = new TestAmIOnState(auth);
        state.setPayload(new TestAmIOnReqPayload(errorCode));
        state.setAccumulator(new OMAccumulator("state"));
        try
        {
            state.onEnter();
            // Returns null if nothing is posted within 15 seconds; the callers' instanceof checks
            // then fail with the message.
            return posted.poll(15, TimeUnit.SECONDS);
        }
        finally
        {
            // The server is stopped even when the check throws.
            server.stop(0);
        }
    }

    /** The Am-I-On check posts a result even when no Am-I-On list is configured. */
    @Test
    public void amIOnCheckWithoutAListPostsAResult() throws Exception
    {
        // With a null list, the result carries FHIS_AM_I_ON_FAILED_AFTER_AUTH.
        StateMachineEvent event = amIOnCheck(null, TestAmIOnReqPayload.DEFAULT_ERROR_CODE);
        assertTrue("no result posted: " + event, event instanceof TestAmIOnResultEvt);
        assertEquals(ErrorCode.FHIS_AM_I_ON_FAILED_AFTER_AUTH, ((TestAmIOnResultEvt) event).getCode());
    }

    /** After the web view failed to load a page, a passing Am-I-On check still posts a result. */
    @Test
    public void amIOnCheckAfterAWebViewLoadFailurePostsAResult() throws Exception
    {
        ArrayList<AmIOnEntry> list = new ArrayList<>();
        list.add(new AmIOnEntry("http://127.0.0.1/amion", "online", null));
        // The web-view load failure given in the payload comes back as the result's code.
        StateMachineEvent event = amIOnCheck(list, ErrorCode.FHIS_WEBVIEW_LOAD_FAIL);
        assertTrue("no result posted: " + event, event instanceof TestAmIOnResultEvt);
        assertEquals(ErrorCode.FHIS_WEBVIEW_LOAD_FAIL, ((TestAmIOnResultEvt) event).getCode());
    }

    /** A PRP login with no matching and no wildcard config reports a failure. */
    @Test
    public void prpLoginWithNoMatchingConfigReportsAFailure() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<AuthNotification> results = new LinkedBlockingQueue<>();
        // Captures every notification the authenticator would send to the connection manager.
        PRP1Authenticator auth = new PRP1Authenticator(app)
        {
            @Override
            public void notifyConnectionManager(AuthNotification notification)
            {
                results.add(notification);
            }
        };
        auth.setAccumulator(new OMAccumulator("main"));
        auth.initialize();
        try
        {
            // The only config is for airline_code "AA", and nothing else matches.
            auth.login(new PRPLoginData("CafeNet", Arrays.asList(
                    new IpassNwRecord.PRPAuthConfig("{}", "airline_code", "AA", false))));
            AuthNotification result = results.poll(10, TimeUnit.SECONDS);
            assertNotNull("no result reported", result);
            assertEquals(ErrorCode.PRP1_LOGIN_FAILED, result.getResponseCode());
        }
        finally
        {
            // Uninitializes even when an assertion fails.
            auth.uninitialize();
        }
    }

    private static LoginErrorPolicy loadLoginErrorPolicy(String networks) throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        com.sollevel.data.Config conf = com.sollevel.data.Config.getInstance(ctx);
        // Writes GlobalCMPolicy.xml under the profile path, replacing any earlier file, and a
        // fresh policy then reads it in initialize.
        File file = new File(conf.makeConfigPath(com.sollevel.data.Config.EnumLocation.Profile,
                com.sollevel.data.Config.EnumSubStore.None, "GlobalCMPolicy.xml"));
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file))
        {
            w.write("<CMPolicy><LoginErrorPolicy><Networks>" + networks + "</Networks></LoginErrorPolicy></CMPolicy>");
        }
        LoginErrorPolicy policy = new LoginErrorPolicy();
        policy.initialize(ctx);
        return policy;
    }

    /** Each Network keeps every one of its Retries, and a Network without Retry gets no rules nor stops the networks after it. */
    @Test
    public void loginErrorPolicyKeepsEachNetworksOwnRetries() throws Exception
    {
        // Cafe has two Retry elements, and Lobby has none.
        LoginErrorPolicy policy = loadLoginErrorPolicy(
                "<Network ssid=\"Cafe\"><Retry type=\"am-i-on\"><Error>1000</Error></Retry>"
                + "<Retry type=\"other\"><Error>2000</Error></Retry></Network>"
                + "<Network ssid=\"Lobby\"></Network>");
        // Error 1000 requires Am-I-On for Cafe because of its first Retry.
        assertTrue("an earlier Retry of the network lost", policy.isAmIonRequired("Cafe", 1000));
        assertFalse("Cafe's rule reported for Lobby", policy.isAmIonRequired("Lobby", 1000));

        // The same rule with the Retry-less network placed first.
        policy = loadLoginErrorPolicy(
                "<Network ssid=\"Lobby\"></Network>"
                + "<Network ssid=\"Cafe\"><Retry type=\"am-i-on\"><Error>1000</Error></Retry></Network>");
        assertTrue("rule after a Network without Retry lost", policy.isAmIonRequired("Cafe", 1000));
    }

    /** A network record with EAP, PRP and FHIS2 settings is saved and read back. */
    @Test
    public void networkRecordWithEapAndFhis2ConfigIsSaved()
    {
        // A directory-sourced record using the FHIS2 method.
        IpassNwRecord record = new IpassNwRecord("CorpNet", "", "", "FHIS2", "", "2048", "", IpassNwRecord.Source.DIRECTORY,
                1, "dir1", "", "");
        record.setEapConfig(new IpassNwRecord.EapConfig("user", "PEAP-MSCHAPV2", "MSCHAPV2",
                new InnerTunnelFormat("Username@Domain"), new OuterTunnelFormat(CredentialType.DEFINED_SOURCE, "anon@Domain"),
                "radius.example", "CA1", "", true));
        IpassNwRecord.FHIS2AuthConfig fhis2 = new IpassNwRecord.FHIS2AuthConfig();
        fhis2.addBlobId(42L);
        record.setFHIS2AuthConfig(fhis2);
        record.addPRPAuthConfig(new IpassNwRecord.PRPAuthConfig("blob", "uid", "u1", false));

        // Serializes to nwrecord.ser and reads back, checking one field each from the EAP, FHIS2
        // and PRP configs.
        ObjectStreamUtil store = new ObjectStreamUtil(RuntimeEnvironment.getApplication());
        store.SetFileName("nwrecord.ser");
        assertTrue("record not saved", store.saveToFile(record));
        IpassNwRecord read = (IpassNwRecord) store.fileToObject();
        assertNotNull(read);
        assertEquals("PEAP-MSCHAPV2", read.getEapConfig().getProtocol());
        assertEquals(Arrays.asList(42L), read.getFHIS2AuthConfig().getBlobIds());
        assertEquals("u1", read.getPRPAuthConfigs().get(0).getUid());
    }

    /** Cleared GCM transaction ids are not reported again. */
    @Test
    public void clearedGcmTransactionIdsAreNotReportedAgain()
    {
        UserPref pref = UserPref.getInstance(RuntimeEnvironment.getApplication());
        // A stored id comes back as the first array element.
        pref.storeGcmTransId("t1");
        assertEquals("t1", pref.getGcmTransId()[0]);
        pref.clearGcmTransIdStore();
        // After clearing, the getter returns null, not an empty array.
        assertNull(pref.getGcmTransId());
    }

    /** The session id read for a log record does not lose the session id for the next record. */
    @Test
    public void jsessionIdIsReadTheSameTwice()
    {
        // The cookie carries Path and HttpOnly after the id; both reads must give ABC123.
        JsessionIdUtil.setCookieString("JSESSIONID=ABC123; Path=/aca; HttpOnly");
        assertEquals("ABC123", JsessionIdUtil.getJsessionId());
        assertEquals("ABC123", JsessionIdUtil.getJsessionId());
    }

    /** Location updates asked for before the location permission start once it is granted. */
    @Test
    public void locationUpdatesStartWhenPermissionIsGrantedAfterRegister() throws Exception
    {
        // The engine's singletons may hold an earlier test's application.
        for (Class<?> c : new Class<?>[] {LocationHelper.class, RuntimePermissionHelper.class})
        {
            // Nulls every static field whose type is the class itself, so getInstance builds a new
            // instance with this test's application.
            for (Field f : c.getDeclaredFields())
            {
                if (f.getType() == c)
                {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Denied first, so register cannot start the updates yet.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationHelper.getInstance(app).register(true, false);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the permission callback by hand, as the system would after the grant.
        RuntimePermissionHelper.getInstance(app).onRequestPermissionsResult(RuntimePermissionHelper.REQUEST_CODE,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Polls for up to ten seconds for a registered location listener.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && shadowOf(lm).getLocationUpdateListeners().isEmpty())
        {
            Thread.sleep(50);
        }
        assertFalse("no location updates registered after the grant",
                shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /** A file named with an underscore for the searched name's space is found below the card's root too. */
    @Test
    public void sdCardSearchFindsTheOtherSpellingInASubdirectory() throws Exception
    {
        // External storage must read as mounted for the search to look at it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        // The file uses an underscore where the searched name has a space, and it sits below the
        // storage root.
        File file = new File(dir, "my_profile.omc");
        assertTrue(file.createNewFile());
        assertEquals(file.getAbsolutePath(), SearchUtil.findFileOnSdCard("my profile", ".omc"));
    }
}
