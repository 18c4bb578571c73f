/*
 * Probes whether the device already has internet access on a joined Wi-Fi network. On entry it
 * records the client IP and DHCP details into the shared accumulator; with no DHCP info it posts a
 * DisassociateEvent at once. Otherwise it sends one request to the first configured AmIOnEntry
 * URL. On Lollipop and later the request waits until a Wi-Fi transport is available, either
 * straight from requestNetwork or later through TransportAvailableReceiver. The HTTP callback
 * records an AmIOnTrace accumulator and, by status code and body, posts either a StartLoginEvent
 * or a DisassociateEvent, while onExit stamps the end time and drops the transport subscription.
 */
package com.sollevel.themis.probe.states;

import android.net.Network;
import android.os.Build;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ActiveTransportNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.themis.probe.events.DisassociateEvent;
import com.sollevel.themis.probe.events.StartLoginEvent;
import com.sollevel.themis.probe.payload.ProbePayload;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.List;

public class AmIOnState extends AbstractState implements HttpCallBack
{
    public static final String CLASSNAME = "AmIOnState: ";

    /**
     * Created for each probe in startAmIOn; processResponse reads the status code, body and user
     * agent of the last request from it.
     */
    private OMHttpClient mHttpClient;
    /**
     * First entry of the configured AmIOn list, chosen in startAmIOn; its URL, user agent and
     * expected response text drive both the request and the connected check.
     */
    private AmIOnEntry mAmIOnEntry;
    /**
     * Per-request trace opened in startAmIOn; it is attached to the state's accumulator only when
     * recordAmIOnEnd runs.
     */
    private OMAccumulator mAmIonTraceAccumulator;
    private NetworkTransportHelper mTransportHelper;
    private TransportAvailableReceiver mTransportAvailableReceiver;
    /**
     * Set once a probe has started on the available Wi-Fi transport, so TransportAvailableReceiver
     * ignores later availability events and sends no second request.
     */
    private boolean mIsTransportAvailable;

    public AmIOnState(StateMachine owner)
    {
        super(CLASSNAME, owner);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // DHCP data is a precondition: without it the network is dropped rather than probed.
        if (isRecordDHCPInfo())
        {
            if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Subscribing before requestNetwork lets an availability event raised by that
                // request reach the receiver.
                registerTransportReceivers();
                mTransportHelper = NetworkTransportHelper.getInstance(mAppContext);
                if (mTransportHelper != null)
                {
                    NetworkTransportHelper.NetworkTransportStatusCode code =
                            mTransportHelper.requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI);
                    // AVAILABLE means the transport can be used now, so the probe starts here and
                    // the flag stops the receiver from starting it again; any other code waits for
                    // OMTransportAvailableEvent.
                    if (code == NetworkTransportHelper.NetworkTransportStatusCode.AVAILABLE)
                    {
                        mIsTransportAvailable = true;
                        startAmIOn();
                    }
                    else
                    {
                        Log.i(TAG, CLASS_NAME, "Request network transport to Wi-Fi");
                    }
                }
            }
            else
            {
                // Below Lollipop no transport request or receiver is used and the probe starts
                // immediately.
                startAmIOn();
            }
        }
        else
        {
            disassociate();
        }
    }

    /**
     * Add the DHCP information to the accumulator.
     * Returns false if no DHCP information is available.
     */
    private boolean isRecordDHCPInfo()
    {
        // Reads the IP and DHCP details from the connection manager's Wi-Fi state machine; the
        // client IP is read even when the check below then returns false without recording
        // anything.
        ConnectionManagerSM cmSm = ConnectionManagerSM.getInstance(mAppContext);
        WifiStateMachine wifiSM = cmSm.getWifiSM();

        String clientIPAddress = wifiSM.getIpAddress();
        OMDhcpInfo dhcpInfo = wifiSM.getDhcpInfo();
        if (dhcpInfo == null)
        {
            return false;
        }
        String dns1 = dhcpInfo.getDns1();
        String dns2 = dhcpInfo.getDns2();
        String dhcpServer = dhcpInfo.getServerAddress();
        String gateway = dhcpInfo.getGateway();

        // The client IP and the acquisition time go on the top-level accumulator, while the DHCP
        // fields go into a nested DHCPInfo accumulator; NIC holds the client IP address.
        OMAccumulator accumulator = super.getAccumulator();
        accumulator.addLeafAccumulator(new OMLeafAccumulator(
                "clientIPAddress", clientIPAddress));
        accumulator.addLeafAccumulator(new OMLeafAccumulator(
                "dhcpAcquiredMillis", Long.toString(System
                .currentTimeMillis())));

        // Gateway, DHCP server, DNS1, DNS2
        OMAccumulator dhcpAccumulator = new OMAccumulator(
                "DHCPInfo");
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator(
                "NIC", clientIPAddress));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator(
                "DNS1", dns1));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator(
                "DNS2", dns2));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator(
                "DHCP", dhcpServer));
        dhcpAccumulator.addLeafAccumulator(new OMLeafAccumulator(
                "Gateway", gateway));
        accumulator.addAccumulator(dhcpAccumulator);
        return true;
    }

    /**
     * Records the start time, opens the "AmIOnTrace" accumulator that recordAmIOnEnd later fills,
     * and sends one GET to the configured URL. Called either from onEnter or from the transport
     * receiver.
     */
    private void startAmIOn()
    {
        // AmIOnStartMillis and traceStartMillis come from two separate clock reads, so they may
        // differ slightly.
        OMAccumulator accumulator = super.getAccumulator();
        accumulator.addLeafAccumulator(new OMLeafAccumulator(
                "AmIOnStartMillis", Long.toString(System
                .currentTimeMillis())));

        mAmIonTraceAccumulator = new OMAccumulator("AmIOnTrace");
        recordAMIonStart(mAmIonTraceAccumulator, System.currentTimeMillis());

        Config config = Config.getInstance(mAppContext);
        List<AmIOnEntry> amIOnList = config.getAmIOnList();
        // Only the first configured entry is used; later entries are ignored.
        if (amIOnList.size() > 0)
        {
            mAmIOnEntry = amIOnList.get(0);
        }

        //
        // create an http client
        //
        String userAgent = mAmIOnEntry.getUserAgent();
        // This state is the callback, so the completed request comes back through
        // httpInterfaceCallback.
        mHttpClient = new OMHttpClient(this, userAgent);
        mHttpClient.setAllowHtmlRedirect(true);
		/* a request goes here connect to the given url */
        int requestId = 1;
        // A fixed request: id 1, no extra flags, empty submit data, proxy id 0 and no SM auth.
        String url = mAmIOnEntry.getUrl();
        int additionalFlags = 0;
        String submitData = "";
        int proxyId = 0;
        boolean smAuth = false;
        final UserRequest userRequest = new UserRequest(requestId, url,
                additionalFlags, submitData, proxyId, smAuth);
        mHttpClient.sendHttpRequest(userRequest);
    }

    /*
     * Process the web page response from the access point you probed.
     */
    private void processResponse(UserRequest userRequest)
    {
        // The trace is recorded before the switch, so every status code, including those that end
        // in disassociation, leaves an AmIOnTrace entry.
        int statusCode = mHttpClient.getStatusCode();
        ProbePayload payload = (ProbePayload) super.getPayload();

        String endTraceOnManualDidRedirect;
        // Always "true", so the manualRedirect leaf is true for every response; ProxyUsed is
        // always false.
        endTraceOnManualDidRedirect = "true";

        recordAmIOnEnd(userRequest.getRequestUrl(),
                mHttpClient.getUserAgent(),
                mHttpClient.getResponseData(), statusCode, false,
                Boolean.parseBoolean(endTraceOnManualDidRedirect),
                System.currentTimeMillis(), mAmIonTraceAccumulator);

        WiFiNetwork associatedNetwork = payload.getProbingNetwork();
        // Worked cases: 200 with a body containing the entry's expected response means connected
        // and disassociates; 200 with an empty or null body disassociates; 200 with any other
        // body, for example a portal page lacking that text, falls through and starts login; 301
        // or 302 start login; any other code, such as 404 or 500, disassociates.
        switch (statusCode)
        {
            case 200: // OK
                String content;
                content = mHttpClient.getResponseData();
                if (!StringUtil.isNullOrEmpty(content))
                {
                    if (content.contains(mAmIOnEntry.getResponse()))
                    {
                        Log.i(TAG, CLASS_NAME, "Connected to internet");
                        disassociate();
                        break;
                    }
                    // Content doesn't match, fall through to start login
                }
                else
                {
                    disassociate();
                    break;
                }
            // Reached directly for redirects and by fall-through from a 200 whose body lacks the
            // expected text.
            case 301: // Moved Permanently
            case 302: // Moved Temporarily
                // Start Login if Http redirect is seen
                postLoginEvent(associatedNetwork, payload.getAuthMethod(),
                        mHttpClient.getHttpResponse(userRequest), mAmIOnEntry);
                break;

            default:
                disassociate();
        }
    }

    private void postLoginEvent(WiFiNetwork associatedNetwork,
                                EnumAuthenticationMethod authMethod, HttpResponse responseData, AmIOnEntry amIOnEntry)
    {
        // The result bundles the probed URL and the expected response text with the actual HTTP
        // response; the shared accumulator travels with the event so the next state keeps adding
        // to the same record.
        String url = amIOnEntry.getUrl();
        String html = amIOnEntry.getResponse();
        AmIOnResult amIOnResult = new AmIOnResult(url, html, responseData);
        StartLoginEvent loginEvent = new StartLoginEvent(associatedNetwork,
                authMethod, responseData, amIOnResult);
        loginEvent.setAccumulator(super.getAccumulator());
        super.postEvent(loginEvent);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // The end time is stamped on every exit, whichever event led out of this state.
        OMAccumulator accumulator = super.getAccumulator();
        accumulator.addLeafAccumulator(new OMLeafAccumulator("AmIOnEndMillis", Long.toString(System
                .currentTimeMillis())));
        // Uses the same SDK gate as the subscription in onEnter, and the receiver field is cleared
        // afterwards.
        if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
        {
            unregisterTransportReceivers();
        }
    }

    @Override
    public void httpInterfaceCallback(final UserRequest userRequest)
    {
        // Entry point for the completed request sent from startAmIOn.
        processResponse(userRequest);
    }

    /**
     * Posts a DisassociateEvent for the probing network.
     */
    private void disassociate()
    {
        ProbePayload payload = (ProbePayload) super.getPayload();
        WiFiNetwork associatedNetwork = payload.getProbingNetwork();
        // The accumulator rides along so the states after this one add to the same probe record.
        DisassociateEvent disassociateEvent = new DisassociateEvent(associatedNetwork, payload.getAuthMethod(), false);
        disassociateEvent.setAccumulator(super.getAccumulator());
        super.postEvent(disassociateEvent);
    }

    private class TransportAvailableReceiver extends OMEventReceiver<OMTransportAvailableEvent>
    {
        @Override
        public void onEvent(OMTransportAvailableEvent event)
        {
            // Acts only on the first usable availability event; null events and events after a
            // probe has started are ignored.
            if (event != null && !mIsTransportAvailable)
            {
                ActiveTransportNetwork transportNetwork = event.getTransportNetwork();
                if (transportNetwork != null)
                {
                    Network network = transportNetwork.getNetwork();
                    // Binds the process through the helper before sending and logs the network and
                    // whether binding succeeded; the probe starts whatever the binding result.
                    boolean processBound = mTransportHelper.bindProcessToNetwork();
                    Log.i(TAG, CLASS_NAME, "onAvailable: ", network, ", ProcessBound = ", processBound);
                    startAmIOn();
                    mIsTransportAvailable = true;
                }
                else
                {
                    Log.e(TAG, CLASS_NAME, "invalid active transport");
                }
            }
        }
    }

    private void registerTransportReceivers()
    {
        mTransportAvailableReceiver = new TransportAvailableReceiver();
        // One receiver per entry into this state; unregisterTransportReceivers releases it on
        // exit.
        EventCenter.getInstance().subscribe(OMTransportAvailableEvent.class, mTransportAvailableReceiver);
    }

    private void unregisterTransportReceivers()
    {
        EventCenter.getInstance().unsubscribe(mTransportAvailableReceiver);
        mTransportAvailableReceiver = null;
    }


    /**
     * Fills the trace with the request URL, user agent, body, status, the two flags and the end
     * timestamp, then attaches it under the state's accumulator; with no trace nothing is
     * recorded.
     */
    private void recordAmIOnEnd(String url, String userAgent,
                                String responseData, int statusCode, boolean usedProxy,
                                boolean endTraceOnManualDidRedirect, long timestamp, OMAccumulator accumulator)
    {
        if (accumulator != null)
        {
            accumulator.addLeafAccumulator(new OMLeafAccumulator("URL", url));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("UserAgent", userAgent));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("ResponseData", responseData));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("StatusCode", String.valueOf(statusCode)));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("ProxyUsed", String.valueOf(usedProxy)));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("manualRedirect",
                    String.valueOf(endTraceOnManualDidRedirect)));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("traceEndMillis", String.valueOf(timestamp)));
            super.addAccumulator(accumulator);
        }
    }

    private void recordAMIonStart(OMAccumulator accumulator, long timestamp)
    {
        // Only the start timestamp is written here; the other trace fields wait for
        // recordAmIOnEnd.
        accumulator.addLeafAccumulator(new OMLeafAccumulator("traceStartMillis", String.valueOf(timestamp)));
    }
}
