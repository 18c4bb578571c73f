package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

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
@Config(shadows = SolleVelExampleTest.ShadowNamedWifiLock.class)
public class SolleVelExampleTest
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
            return "WifiLock{held=" + isHeld() + "}";
        }
    }

    private static ScanResult scanResult(String ssid, String bssid, String capabilities, int level)
    {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        result.timestamp = System.currentTimeMillis() * 1000;
        return result;
    }

    @Test
    public void connectionManagerListsTheScannedWifiNetworks() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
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
                received.add(networkList);
            }
        });
        connectionManager.startScanForNetworks();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        Set<String> ssids = new HashSet<>();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !ssids.containsAll(Arrays.asList("CoffeeHouse", "Airport Lounge")))
        {
            shadowOf(Looper.getMainLooper()).idle();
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
        for (String delay : new String[] {"<Delay/>", "<Delay />"})
        {
            String page = "<HTML><!--\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam"
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n<AuthenticationReply>" + delay
                    + "<MessageType>120</MessageType><ResponseCode>50</ResponseCode></AuthenticationReply>\n"
                    + "</WISPAccessGatewayParam>\n--></HTML>";
            GISMessage reply = CompletableFuture.supplyAsync(() -> new GisUtil("SolleVelExampleTest").getGISInfo(page))
                    .get(20, TimeUnit.SECONDS);
            assertNotNull("reply with " + delay + " not parsed", reply);
            assertEquals(120, reply.getMessageType());
            assertEquals(50, reply.getResponseCode());
        }
    }
}
