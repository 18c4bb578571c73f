/*
 * Robolectric tests of the connection engine. One test follows the public flow from initialize
 * through a scan to the networks listener, using shadowed Wi-Fi results. Each of the others feeds
 * one hand-built input to a single component and asserts what comes back: a gateway reply page, a
 * config migration, stored connection history, a cell identity record, a Themis answer, or a
 * policy document. ShadowNamedWifiLock is installed for the whole class through @Config. Queued
 * broadcasts and callbacks run only when the main looper is idled.
 */
package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.cmpolicy.WifiSessionLimit;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.CMPolicyXml;
import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.demeter.record.GSMIdentityRecord;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.util.OMConfigMigrator;
import com.sollevel.util.iPassFile;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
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
            // Reports only the held state, read through the shadow, so nothing needs the missing
            // binder.
            return "WifiLock{held=" + isHeld() + "}";
        }
    }

    private static ScanResult scanResult(String ssid, String bssid, String capabilities, int level)
    {
        // Builds a scan result with only the fields the engine reads; frequency is fixed and
        // signal level and security come from the caller.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        // ScanResult.timestamp is counted in microseconds, hence milliseconds times 1000.
        result.timestamp = System.currentTimeMillis() * 1000;
        return result;
    }

    @Test
    public void connectionManagerListsTheScannedWifiNetworks() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the scan because the platform ties access to Wi-Fi scan results to
        // location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // One open and one WPA2 network, so both kinds of security must come through to the
        // listener.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("CoffeeHouse", "00:11:22:33:44:55", "[ESS]", -45),
                scanResult("Airport Lounge", "66:77:88:99:aa:bb", "[WPA2-PSK-CCMP][ESS]", -70)));

        // The engine must be initialized before getConnectionManager is called.
        SolleVel.initialize("example-sdk-key", app);
        ISMCConnectionManager connectionManager = SolleVel.getConnectionManager();
        final List<SMCNetworkList> received = new ArrayList<>();
        // Registered before the scan starts so no update is missed; each update is kept in
        // received for the polling loop.
        connectionManager.registerNetworksListener(new SMCConnectionManager.ISMCNetworksListener()
        {
            @Override
            public void onNetworksAvailable(SMCNetworkList networkList, int currentUpdateType)
            {
                received.add(networkList);
            }
        });
        connectionManager.startScanForNetworks();
        // The broadcast tells registered receivers that results are ready; it is delivered when
        // the main looper is idled below.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        Set<String> ssids = new HashSet<>();
        // Polling stops after 30 seconds at most or once both SSIDs have been seen; the assertions
        // then list whatever was collected.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !ssids.containsAll(Arrays.asList("CoffeeHouse", "Airport Lounge")))
        {
            // Idling the main looper runs the broadcast receiver and any listener callbacks queued
            // on it.
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates over a copy so the loop does not read received while a callback appends to
            // it.
            for (SMCNetworkList list : new ArrayList<>(received))
            {
                for (SMCWiFiNetwork network : list.getNetworkList())
                {
                    ssids.add(network.getSsid());
                }
            }
            // The short sleep gives work on other threads time between polls.
            Thread.sleep(50);
        }
        assertTrue("networks listed: " + ssids, ssids.contains("CoffeeHouse"));
        assertTrue("networks listed: " + ssids, ssids.contains("Airport Lounge"));
    }

    /** The gateway's reply is read off the main thread, so a parser that hangs fails the test by the time limit. */
    @Test
    public void gatewayReplyWithAnEmptyDelayTagIsRead() throws Exception
    {
        // Both empty-element forms, with and without a space before the slash, are checked.
        for (String delay : new String[] {"<Delay/>", "<Delay />"})
        {
            // The reply XML sits inside an HTML comment within the page, with the empty Delay tag
            // placed before MessageType and ResponseCode.
            String page = "<HTML><!--\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam"
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n<AuthenticationReply>" + delay
                    + "<MessageType>120</MessageType><ResponseCode>50</ResponseCode></AuthenticationReply>\n"
                    + "</WISPAccessGatewayParam>\n--></HTML>";
            // Parsing runs on another thread, and get waits at most 20 seconds, so a hang ends in
            // a TimeoutException instead of blocking the test.
            GISMessage reply = CompletableFuture.supplyAsync(() -> new GisUtil("SolleVelTest").getGISInfo(page))
                    .get(20, TimeUnit.SECONDS);
            assertNotNull("reply with " + delay + " not parsed", reply);
            // The values after the empty Delay tag are still read: message type 120 and response
            // code 50.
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
        // Source folders for the new omconfig and partner files are created under the cache
        // directory.
        iPassFile tempOm = new iPassFile(ctx.getCacheDir() + "/tempomconfig");
        iPassFile tempPartner = new iPassFile(ctx.getCacheDir() + "/temppartnerconfig");
        tempOm.mkdirs();
        tempPartner.mkdirs();
        try (FileWriter w = new FileWriter(new File(tempOm, "engine.xml"))) { w.write("<Engine/>"); }
        // The partner folder gets an empty file so the folder is not empty.
        try (FileWriter w = new FileWriter(new File(tempPartner, "dummy.txt"))) { w.write(""); }

        OMConfigMigrator.migrateFiles(ctx, conf, tempOm, tempPartner, null);

        // The new engine.xml must now exist in the OmConfig store of the Bundle location.
        assertTrue(new File(conf.makeConfigPath(com.sollevel.data.Config.EnumLocation.Bundle,
                com.sollevel.data.Config.EnumSubStore.OmConfig, "engine.xml")).exists());
    }

    /** A connection recorded after the history cache was emptied does not hide the stored rows. */
    @Test
    public void clientHistoryKeepsStoredRowsAfterANewConnectionIsRecorded()
    {
        RecentConnectionHelper helper = RecentConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        RecentConnectionRecord earlier = new RecentConnectionRecord();
        earlier.setSsid("CafeNet");
        earlier.setBssid("00:11:22:33:44:55");
        earlier.setConnectionStatusCode(21050);
        // Three hours before now: 3 * 3600 * 1000 = 10,800,000 ms.
        earlier.setSysTime(now - 3 * 3600 * 1000L);
        helper.recordRecentConnection(earlier, 1);
        helper.purge(500); // daily maintenance, which also empties the history cache

        RecentConnectionRecord latest = new RecentConnectionRecord();
        latest.setSsid("CafeNet");
        latest.setBssid("00:11:22:33:44:55");
        latest.setConnectionStatusCode(17103);
        latest.setSysTime(now);
        helper.recordRecentConnection(latest, 1);

        // Looks up the history for the same SSID and BSSID that both records used.
        List<RecentConnectionRecord> history =
                helper.getClientHistory("CafeNet", Arrays.asList("00:11:22:33:44:55"), 0, false);
        // Both rows come back: the one stored before the purge and the one recorded after it.
        assertEquals(2, history.size());
    }

    /** A cell id left out as unavailable stays out when the stored record is read and written again. */
    @Test
    public void unavailableCellIdStaysUnavailableAfterStoredJsonRoundTrip() throws Exception
    {
        GSMIdentityRecord.Builder builder = new GSMIdentityRecord.Builder();
        // Integer.MAX_VALUE is passed for the cell id and area code, while the country and network
        // codes are real values.
        builder.addCellId(Integer.MAX_VALUE).addAreaCode(Integer.MAX_VALUE)
                .addCountryCode(310).addNetworkCode(260);
        // The record is serialized once, parsed back and serialized again; the two strings must
        // match exactly, so an unavailable field written back in any form fails the test.
        String stored = builder.build().getJSONObject().toString();

        JSONObject rewritten = GSMIdentityRecord.fromJson(new JSONObject(stored)).getJSONObject();
        assertEquals(stored, rewritten.toString());
    }

    /** A Themis answer that marks the network profile restricted takes no records from the answer. */
    @Test
    public void profileRestrictedThemisAnswerKeepsOnlyThePersonalRecord() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // An open network at level -45, the same one the scan test lists.
        WiFiNetwork network = new WiFiNetwork("CoffeeHouse", "00:11:22:33:44:55", "[ESS]", -45, 2437, WiFiNetwork.OPEN);
        network.loadDirectoryRecord(app, true);
        network.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_RESPONSE_AVAILABLE);
        // The as field is itself a JSON string holding one record of type GIS, and pr is set to 1.
        ThemisAPResponse answer = ThemisAPResponse.parseJson(
                "{\"as\":\"[{\\\"t\\\":\\\"GIS\\\",\\\"pb\\\":0,\\\"ps\\\":90}]\",\"pr\":1}");
        network.setThemisNetworksResponse(app, answer);
        // The answer's GIS record must not show up among the network's auth records.
        assertFalse("GIS record taken from a restricted answer",
                network.getAuthRecords().hasAuthMethod(EnumAuthenticationMethod.GIS));
    }

    /** A session timeout Policy that follows a network (InList) Policy is still applied. */
    @Test
    public void cmPolicyReadsSessionTimeoutAfterNetworkPolicy() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The first Policy has criteria (an InList network name) and a SortToTop action. The
        // second has no criteria and sets a 3600 session timeout with a warning 300 before it.
        String xml = "<CMPolicy>"
                + "<Policy><Criteria><Condition Operator=\"InList\"><Network.Name>Corp</Network.Name></Condition></Criteria>"
                + "<ActionList><Method Name=\"SortToTop\"/></ActionList></Policy>"
                + "<Policy><ActionList><Method Name=\"WarnSessionTimeout\">"
                + "<Parameter Name=\"SessionTimeout\">3600</Parameter><Parameter Name=\"WarnBefore\">300</Parameter>"
                + "</Method></ActionList></Policy>"
                + "</CMPolicy>";
        // Reading the XML is what applies the policies; no further call is made before the values
        // are checked.
        new CMPolicyXml(app).readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        WifiSessionLimit session = WifiSessionLimit.getInstance(app);
        // The singleton returns the values as strings, exactly as written in the parameters.
        assertEquals("3600", session.getSessionTimeout());
        assertEquals("300", session.getWarnbefore());
    }
}
