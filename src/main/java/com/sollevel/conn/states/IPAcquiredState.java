/*
 * Handles the point where the Wi-Fi network has received an IP address. On entry it records the
 * client IP and DHCP details in the accumulator, broadcasts RECEIVED_IP, and asks for the Themis
 * status when it is unknown. It may then increment the base session ID before attaching the
 * current session ID to the connectionFlow accumulator. It hands off through an OnIPAcquired
 * strategy chosen once in the constructor by SDK level: below 21 it posts a PreAmIonEvent, and
 * from 21 up it posts a WifiTransportRequestEvent. onEnter and both hand-off paths reread the
 * IPAcquiredPayload and stop with a log entry when it is null.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.WifiTransportRequestEvent;
import com.sollevel.conn.payload.IPAcquiredPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFindThemisStatusEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AppParams;
import com.sollevel.util.Constants;
import com.sollevel.util.DeviceInfo;

import java.util.ArrayList;

/**
 * The IP Acquired state is triggered by the DHCP success broadcast by the OS.
 *
 */
public class IPAcquiredState extends ConnectionState
{
    /**
     * Fixed for the life of the state by the constructor; onEnter calls it as its last step.
     */
    private OnIPAcquired mOnIpAcquired;

    public IPAcquiredState(ConnectionManagerSM connectionManagerSM)
    {
        super("IPAcquiredState", connectionManagerSM);
        // Example: SDK 19 gets IPAcquired and goes straight to internet detection, while SDK 21 or
        // later gets IPAcquired_API21 and requests Wi-Fi transport instead.
        if (DeviceInfo.getAndroidSdkVersion() < 21)
        {
            mOnIpAcquired = new IPAcquired();
        }
        else
        {
            mOnIpAcquired = new IPAcquired_API21();
        }
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        IPAcquiredPayload payload = (IPAcquiredPayload) getPayload();
        if (payload == null)
        {
            com.sollevel.jsonlog.connection.Log.e(TAG, "received null payload in IPAcquiredState");
            return;
        }

        // DHCP data is recorded before anything is posted, so the events posted at the end of
        // onEnter carry an accumulator that already holds it.
        recordDhcpInfo(payload);
        
        final WiFiNetwork wifiNetwork = (WiFiNetwork) payload.getNetwork();
        broadcastConnectionEvent(EnumConnectionStatus.RECEIVED_IP, wifiNetwork);

        /*
         * If the Themis status of the network is not yet known, send out
         * an event to calculate the Themis status.
         */
        if (!wifiNetwork.isThemisStatusKnown())
        {
            com.sollevel.jsonlog.connection.Log.i(TAG, "Themis status not known! Checking..");

            OMFindThemisStatusEvent findThemisStatusEvent = new OMFindThemisStatusEvent(wifiNetwork);
            EventCenter.getInstance().broadcast(findThemisStatusEvent);
        }

        EnumConnectionMode connectionMode = payload.getConnectionMode();
        com.sollevel.jsonlog.connection.Log.i(TAG, "Incrementing BaseSessionID for ", connectionMode);
        
        // Falls back to Unknown when the network has no current auth record, which makes the check
        // below increment the session ID.
        EnumAuthenticationMethod authMethod = EnumAuthenticationMethod.Unknown;
        
        if (wifiNetwork.getCurrentAuthRecord() != null)
            authMethod = wifiNetwork.getCurrentAuthRecord().getAuthMethod();
        
        // The base session ID stays unchanged only for an X8021 network in a mode other than
        // OS_CONN or UNINITIALIZED. For example, X8021 in OS_CONN mode still increments, and any
        // non-X8021 method always does.
        if (authMethod != EnumAuthenticationMethod.X8021 || connectionMode == EnumConnectionMode.OS_CONN ||
            connectionMode == EnumConnectionMode.UNINITIALIZED)
        {
            mConnectionManagerSM.incrementBaseSessionId(wifiNetwork.getCurrentAuthRecord());
        }
        
        // Passes both this state's accumulator and its connectionFlow child to the helper,
        // together with the current session ID read after any increment above.
        OMAccumulator connectionFlowAccumulator = super.getAccumulator().getAccumulator("connectionFlow");
        ConnectionAccumulatorHelper.getInstance(mAppContext)
                .addSessionId(getAccumulator(), connectionFlowAccumulator, mConnectionManagerSM.getCurrentSessionId());

        // Runs last, once the accumulator and session ID are in place.
        mOnIpAcquired.onEnter();
    }

    /**
     * Used on SDK 21 and later: posts a WifiTransportRequestEvent for the payload's network and
     * connection mode, carrying this state's accumulator.
     */
    private void requestWifiTransport()
    {
        com.sollevel.jsonlog.connection.Log.i(TAG, "request traffic over Wi-Fi network");
        IPAcquiredPayload payload = (IPAcquiredPayload) getPayload();
        if (payload == null)
        {
            com.sollevel.jsonlog.connection.Log.e(TAG, "received null payload - failure to start internet check");
            return;
        }
        final WiFiNetwork wifiNetwork = (WiFiNetwork) payload.getNetwork();
        EnumConnectionMode connectionMode = payload.getConnectionMode();
        WifiTransportRequestEvent wifiTransportRequest = new WifiTransportRequestEvent(connectionMode, wifiNetwork);
        wifiTransportRequest.setAccumulator(getAccumulator());
        super.postEvent(wifiTransportRequest);
    }

    /**
     * Adds the client IP and the current wall-clock time in milliseconds as top-level leaves. It
     * then adds a DHCPInfo child with NIC (the client IP again), both DNS servers, the DHCP server
     * and the gateway. A null result from getDhcp() would throw here.
     */
    private void recordDhcpInfo(IPAcquiredPayload payload)
    {
        String ipAddress = payload.getClientIP();
        OMDhcpInfo dhcpInfo = payload.getDhcp();
        String dns1 = dhcpInfo.getDns1();
        String dns2 = dhcpInfo.getDns2();
        String dhcpServer = dhcpInfo.getServerAddress();
        String gateway = dhcpInfo.getGateway();
        
        addLeafAccumulator(new OMLeafAccumulator("clientIPAddress", ipAddress));
        addLeafAccumulator(new OMLeafAccumulator("dhcpAcquiredMillis", Long.toString(System.currentTimeMillis())));

        OMAccumulator dhcpAccumulator = new OMAccumulator("DHCPInfo");
        
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator("NIC", ipAddress));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator("DNS1", dns1));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator("DNS2", dns2));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator("DHCP", dhcpServer));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator("Gateway", gateway));
        
        addAccumulator(dhcpAccumulator);
    }

    /**
     * Used below SDK 21; it reads the network and mode from the payload and starts internet
     * detection through a PreAmIonEvent.
     */
    private void startInternetDetection()
    {
        IPAcquiredPayload payload = (IPAcquiredPayload) getPayload();
        if (payload == null)
        {
            com.sollevel.jsonlog.connection.Log.e(TAG, "received null payload - failure to start internet check");
            return;
        }
        final WiFiNetwork wifiNetwork = (WiFiNetwork) payload.getNetwork();
        EnumConnectionMode connectionMode = payload.getConnectionMode();
        sendPreAmIOnEvent(connectionMode, wifiNetwork);
    }

    private void sendPreAmIOnEvent(EnumConnectionMode connectionMode, WiFiNetwork wifiNetwork)
    {
        PreAmIonEvent preAmIonEvent = new PreAmIonEvent(connectionMode, wifiNetwork);
        // Uses the configured AmIOn list as is, even when empty. Only a null list is replaced by a
        // one-entry default built from the configured AmIOn URL, the expected response and the app
        // user agent.
        ArrayList<AmIOnEntry> amIOnList = Config.getInstance(mAppContext).getAmIOnList();
        if (amIOnList == null)
        {
            com.sollevel.jsonlog.connection.Log.e(TAG, "no AmIOn entry configured, getting default config");
            amIOnList = getDefaultAmIOnList();
        }

        if (amIOnList != null)
            preAmIonEvent.setAmIOnConfig(amIOnList);

        preAmIonEvent.setAccumulator(super.getAccumulator());
        super.postEvent(preAmIonEvent);
    }

    private ArrayList<AmIOnEntry> getDefaultAmIOnList()
    {
        ArrayList<AmIOnEntry> entryList = new ArrayList<AmIOnEntry>();
        entryList.add(new AmIOnEntry(Config.getInstance(mAppContext).getAmIOnUrl(),
                AppParams.getAmIOnResponse(), Constants.USER_AGENT));

        return entryList;
    }

    /**
     * Strategy for the final step of onEnter, so the SDK choice is made once in the constructor
     * rather than on every entry.
     */
    private interface OnIPAcquired
    {
        void onEnter();
    }

    private class IPAcquired implements OnIPAcquired
    {
        @Override
        public void onEnter()
        {
            startInternetDetection();
        }
    }

    private class IPAcquired_API21 implements OnIPAcquired
    {
        @Override
        public void onEnter()
        {
            requestWifiTransport();
        }
    }
}
