/*
 * Starts a Wi-Fi connection, or adopts one the OS made, choosing by payload type on entry. For a
 * connect request it fills the accumulator and broadcasts LINK_CONNECTING. It then posts a
 * ConnectionFailedEvent when the 802.1X CA certificate has no valid entry, or otherwise asks
 * WifiStateMachine to connect. For 802.1X networks, credentials and EAP identities are derived
 * from the state machine first. A WifiLinkPayload gets only the LINK_CONNECTING broadcast, in
 * OS_CONN mode.
 */
package com.sollevel.conn.states;

import android.content.Context;

import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.cert.CertKey;
import com.sollevel.cert.CertificateManager;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.payload.ConnectRequestPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.constants.EnumAssociationFailReason;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.util.StringUtil;

import java.util.HashMap;

/**
 * Base class with the connecting state
 */
public class ConnectingState extends ConnectionState
{
    public ConnectingState(ConnectionManagerSM connectionManagerSM)
    {
        super("ConnectingState", connectionManagerSM);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        OMPayload payload = super.getPayload();
        // With no payload, nothing is broadcast or connected; the state only logs.
        if (payload == null) {
            Log.e(TAG,"received null payload during connection initiation");
            return;
        }

        // Unknown payload types are logged by their simple class name and otherwise ignored.
        if (payload instanceof ConnectRequestPayload)
            initiateConnection((ConnectRequestPayload) payload);
        else if (payload instanceof WifiLinkPayload)
            inheritConnection((WifiLinkPayload) payload);
        else
            Log.e(TAG,String.format("received unknown payload %s during connection initiation",
                    payload.getClass().getSimpleName()));
    }

    protected void initiateConnection(ConnectRequestPayload connectRequestPayload)
    {
        WifiStateMachine wifiSM = super.getWifiSM();
        WiFiNetwork wifiNetwork = (WiFiNetwork) connectRequestPayload.getNetwork();
        // Accumulators are set before the connecting broadcast and before any failure event, since
        // both attach getAccumulator().
        setConnectionInfo(connectRequestPayload); // to set Accumulators
        broadcastConnectingStatus(connectRequestPayload.getConnectionMode(), wifiNetwork);

        // check if the certificate has expired, don't attempt if it's expired.
        if (isCertificateError(wifiNetwork, mAppContext)) {
            // An unusable certificate ends the attempt here. No connect call is made, and the
            // failure event carries EAP_CERTIFICATE_FAILURE with this state's accumulator.
            ConnectionFailedEvent connectionFailedEvent = new ConnectionFailedEvent(EnumAssociationFailReason.EAP_CERTIFICATE_FAILURE,
                    connectRequestPayload.getConnectionMode(), wifiNetwork);
            connectionFailedEvent.setAccumulator(getAccumulator());
            super.postEvent(connectionFailedEvent);
        } else {
            Credentials creds = connectRequestPayload.getCredentials();
            if (wifiNetwork.getAccessType().equals(EnumAuthenticationMethod.X8021)) {
                // For 802.1X, the base session id is incremented for the current auth record
                // before the credentials are derived.
                mConnectionManagerSM.incrementBaseSessionId(wifiNetwork.getCurrentAuthRecord());
                creds = set8021xAuthCreds(wifiNetwork, connectRequestPayload);
            }
            wifiSM.connect(wifiNetwork, creds);
        }
    }

    /**
     * In case of 802.1x, configure customer specific credentials.
     * @param wifiNetwork network receiving the EAP inner and outer identities
     * @param connectRequestPayload payload holding the original credentials
     * @return the credentials to connect with
     */
    private Credentials set8021xAuthCreds(WiFiNetwork wifiNetwork, ConnectRequestPayload connectRequestPayload)
    {
        AuthNetworkRecord authRec = wifiNetwork.getCurrentAuthRecord();
        String sessionId = mConnectionManagerSM.getCurrentSessionId();
        String isEELAlgo = mConnectionManagerSM.getISEELAlgorithm();
        String isEELKey = mConnectionManagerSM.getISEELKeyVersion();
        String isEELPublicKey = mConnectionManagerSM.getISEELPublicKey();
        Credentials origCreds = connectRequestPayload.getCredentials();

        // getAuthCreds fills this map. The keys read below are NAI, PASSWORD and OUTER_NAI, and a
        // key it does not set yields null.
        HashMap<String, String> identity = new HashMap<String, String>();
        mConnectionManagerSM.getAuthCreds(authRec, sessionId, origCreds, identity, isEELPublicKey,
                isEELKey, isEELAlgo);

        String innerIdentity = identity.get("NAI");
        String password = identity.get("PASSWORD");
        String outerIdentity = identity.get("OUTER_NAI");
        Credentials creds = null;
        // Credentials not from the API are rebuilt with the generated password, keeping the
        // prefix, username and domain, and are marked as not from the API. API credentials pass
        // through unchanged.
        if (!(origCreds.isCredentialsFromAPI())) {
            creds = new Credentials(origCreds.getCustomerPrefix(), origCreds.getUsername(), password,
                    origCreds.getDomain(), false);
        } else {
            creds = origCreds;
        }
        // Both identities are stored on the network whichever credentials are returned. The inner
        // identity is also recorded in the authentication accumulator.
        wifiNetwork.setEapInnerIdenity(innerIdentity);
        wifiNetwork.setEapOuterIdenity(outerIdentity);
        setupAuthenticationAccumulator(authRec, innerIdentity, sessionId);
        return creds;
    }

    protected void inheritConnection(WifiLinkPayload wifiLinkPayload)
    {
        WiFiNetwork wifiNetwork = wifiLinkPayload.getWifiNetwork();
        // An inherited link is always reported as OS_CONN, and no connect call is made.
        broadcastConnectingStatus(EnumConnectionMode.OS_CONN, wifiNetwork);
    }

    /**
     * Check if this is an 802.1x network whose configured CA certificate has no valid certificate.
     * @param wifiNetwork network to check
     */
    protected static boolean isCertificateError(WiFiNetwork wifiNetwork, Context context)
    {
        // Returns true only for an 802.1X record with a non-empty CA file name whose certificate
        // yields no valid username. Every other case, including a missing record or EAP config,
        // returns false.
        if (wifiNetwork.mNwRec != null && wifiNetwork.mNwRec.is8021X()) {
            IpassNwRecord.EapConfig eapConfig = wifiNetwork.mNwRec.getEapConfig();
            String sCertName = null;
            if (eapConfig != null)
                sCertName =  eapConfig.getCaFileName();

            // certificate expiry is only checked when a CA certificate file name is configured
            if (!StringUtil.isNullOrEmpty(sCertName)) {
                CertKey certKey = new CertKey(sCertName);
                String certificateUsername = new CertificateManager(context).getValidCertUname(certKey);

                // A null username marks the network CERTIFICATE_EXPIRED and records a DISABLE
                // action before the error is reported.
                if (certificateUsername == null) {
                    wifiNetwork.setConnectionStatus(EnumConnectionStatus.CERTIFICATE_EXPIRED);
                    recordConnectionEvent(wifiNetwork, ConnectionManagerSM.Action.DISABLE);
                    return true;
                }
            }
        }
        return false;
    }

    private void setConnectionInfo(OMPayload payload)
    {
        if (payload instanceof ConnectRequestPayload) {
            ConnectRequestPayload connRequestPayload = (ConnectRequestPayload) payload;
            WiFiNetwork wifiNetwork = (WiFiNetwork) connRequestPayload.getNetwork();
            // record the connecting state in the accumulator
            ConnectionAccumulatorHelper.getInstance(mAppContext).onConnectingState(getAccumulator());
            ConnectionAccumulatorHelper.getInstance(mAppContext).setConnectionInfo(wifiNetwork, connRequestPayload.getConnectionMode(), mAppContext,
                    getAccumulator(), null);
            // user probe follows the current auth record, when there is one
            if (wifiNetwork.getCurrentAuthRecord() != null) {
                if (wifiNetwork.getCurrentAuthRecord().isThemisUserProbe()) {
                    wifiNetwork.setUserProbeEnabled(true);
                } else {
                    wifiNetwork.setUserProbeEnabled(false);
                }
            }
        }
    }

    private void broadcastConnectingStatus(EnumConnectionMode connectionMode, WiFiNetwork wifiNetwork)
    {
        // The network's status is set before the event is built, so both show LINK_CONNECTING. The
        // event carries code 0 with the current and base session ids and is delivered on the main
        // thread.
        wifiNetwork.setConnectionStatus(EnumConnectionStatus.LINK_CONNECTING);
        OMConnectionEvent connectingEvent = new OMConnectionEvent(EnumConnectionStatus.LINK_CONNECTING,
                wifiNetwork, connectionMode, 0, getAccumulator(), mConnectionManagerSM.getCurrentSessionId(), mConnectionManagerSM.getBaseSessionId(),
                null);
        EventCenter.getInstance().broadcastOnMainThread(connectingEvent);
    }

}
