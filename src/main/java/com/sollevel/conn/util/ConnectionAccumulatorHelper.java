package com.sollevel.conn.util;

import android.content.Context;

import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.OMWifiInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.UserPref;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.ConversionUtil;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;
import com.sollevel.util.Util;

import java.util.Locale;

/**
 * ConnectionAccumulatorHelper
 *
 * This class encapsulates all of the operations on
 * OMAccumulators related to the connection.
 *
 */
public class ConnectionAccumulatorHelper
{
    /**
     * Accumulator states
     * 
     *
     */
    public enum AccumulatorState
    {
        /**
         * The accumulator is inherited from another component
         */
        INHERITED_CONNECTION,
        /**
         * The accumulator is acquired by a connection request
         */
        CONNECTION_REQUEST,
        /**
         * The accumulator is acquired for an amion retry
         */
        AMION_RETRY,
        /**
         * The accumulator is acquired by an mds connection request
         */
        MDS_CONNECTION_REQUEST,
        /**
         * The accumulator is acquired for a deferred amion check
         */
        AMION_DEFERRED
    }
    /**
     * Lazily created singleton; the first caller's Context is kept for all later calls.
     */
    private static ConnectionAccumulatorHelper mInstance;
    private Context mContext;
    private OMAccumulator mActiveAccumulator;
    private DataAccumulator mDataAccumulator;
    private static final String TAG = "ConnectionAccumulatorHelper";

    private ConnectionAccumulatorHelper(Context ctx)
    {
        mDataAccumulator = DataAccumulator.getInstance();
        mContext = ctx;
    }

    public static ConnectionAccumulatorHelper getInstance(Context ctx)
    {
        if (mInstance == null)
        {
            mInstance = new ConnectionAccumulatorHelper(ctx);
        }
        return mInstance;
    }

    public OMAccumulator getActiveAccumulator()
    {
        return mActiveAccumulator;
    }
    /**
     * Sets basic connection info such as sdkVersion, clientId, userId,
     * timestamp, connectReason, etc
     * <p>
     *
     * @param nwRec
     *            Network object
     * @param mode
     *            Connection mode
     * @param ctx
     *            Android application context
     * @param omAccumulator
     *            OMAccumulator for holding connectionInfo
     * @param baseSessionId
     *            String for base session ID
     */
    public void setConnectionInfo(WiFiNetwork nwRec, EnumConnectionMode mode, Context ctx, OMAccumulator omAccumulator, String baseSessionId)
    {
        UserPref userPref = UserPref.getInstance(ctx);
        ApplicationPrefs appPref = ApplicationPrefs.getInstance(ctx);
        String username = userPref.getUserName();
        String domain = userPref.getDomain();
        String clientId = appPref.getClientID();
        // Appends the domain, giving user@domain; getDomain is expected never to return null.
        if (domain.length() > 0)
        {
            username += ("@" + domain);
        }
    
        //
        // Initialize connection accumulators
        //
        OMAccumulator connectionFlowAccumulator = new OMAccumulator("connectionFlow");
        omAccumulator.addAccumulator(connectionFlowAccumulator);
        
        OMLeafAccumulator deviceTime = new OMLeafAccumulator("DeviceTime", TimeUtil.getCurrentDeviceTime());
        omAccumulator.addLeafAccumulator(deviceTime);
        omAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionStartTime", TimeUtil.getCurrentTime()));
        // Wall-clock millis kept alongside the formatted time so durations can be computed, e.g.
        // DisconnectEndTimeMillis minus this.
        omAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionStartMillis", Long.toString(System.currentTimeMillis())));
        
        //Don't send the base session ID on OS or uninitialized connections
        if (mode != EnumConnectionMode.OS_CONN && mode != EnumConnectionMode.UNINITIALIZED
                && !StringUtil.isNullOrEmpty(baseSessionId))
        {
            addSessionId(omAccumulator, connectionFlowAccumulator, baseSessionId);
        }
    
        //pass the clientId as the user ID if there is no username
        if (StringUtil.isNullOrEmpty(username))
        {
            // With no username the user ID becomes the client ID with a prefix, e.g. clientId
            // "abc" gives "cid-abc".
            username = String.format("cid-%s", clientId);
        }
        omAccumulator.addLeafAccumulator(new OMLeafAccumulator("sdkVersion", Util.getSDKVersion()));
        omAccumulator.addLeafAccumulator(new OMLeafAccumulator("userId", username));
        omAccumulator.addLeafAccumulator(new OMLeafAccumulator("clientId", clientId));
        omAccumulator.addLeafAccumulator(new OMLeafAccumulator("timestamp", userPref.getClientIDTimestamp()));
        if (mode != null)
        {
            omAccumulator.addLeafAccumulator(new OMLeafAccumulator("Mode", mode.toString()));
        }
    
        OMAccumulator networkInfo = new OMAccumulator("NetworkInfo");
        ConnectionManagerSM cm = ConnectionManagerSM.getInstance(mContext);
        OMWifiInfo wifiInfo = cm.getWifiConnectionInfo();
        // MAC addresses are lowercased with Locale.ENGLISH so a device locale cannot change the
        // letter mapping.
        String clientMac = (wifiInfo == null || wifiInfo.getMacAddress() == null) ? null : wifiInfo.getMacAddress().toLowerCase(Locale.ENGLISH);
        networkInfo.addLeafAccumulator(new OMLeafAccumulator("clientMacAddress", clientMac));
    
        OMLeafAccumulator dirAcc = new OMLeafAccumulator("directoryId", nwRec.getDirID());
        networkInfo.addLeafAccumulator(dirAcc);
        // The same leaf object is added to both NetworkInfo and connectionFlow, so both report one
        // value.
        connectionFlowAccumulator.addLeafAccumulator(dirAcc);
        OMLeafAccumulator ssidAcc = new OMLeafAccumulator("ssid", nwRec.mSsid);
        networkInfo.addLeafAccumulator(ssidAcc);
        connectionFlowAccumulator.addLeafAccumulator(ssidAcc);
        String accessPointMac = (nwRec.mBssid == null ? null : nwRec.mBssid.toLowerCase(Locale.ENGLISH));
        networkInfo.addLeafAccumulator(new OMLeafAccumulator("accessPointMacAddress", accessPointMac));
        connectionFlowAccumulator.addLeafAccumulator(new OMLeafAccumulator("bssid", accessPointMac));
    
        String securityMode;
        // Networks identified by iPass report the security mode from their record; others map the
        // Android encryption type.
        if (nwRec.isIpassIdentifiedNetwork())
        {
            securityMode = nwRec.mNwRec.getSecurityMode();
        }
        else
        {
            securityMode = WiFiNetwork.android2ipassWifiEncryption(nwRec.mSecurity);
        }
    
        networkInfo.addLeafAccumulator(new OMLeafAccumulator("securityMode", securityMode));
        networkInfo.addLeafAccumulator(new OMLeafAccumulator("signalStrength", String.valueOf(nwRec.mSignalLevel)));
        
        // Convert the wifi signal level (dBm) to a percentage
        networkInfo.addLeafAccumulator(new OMLeafAccumulator("signalPercentage", String.valueOf(ConversionUtil.convertWifiDbmToPercentage(nwRec.mSignalLevel))));
        // Auth details are added only when a network record exists and the network is not
        // exclusive.
        if (nwRec.mNwRec != null && !nwRec.isExclusive())
        {
            updateAuthMethodInfo(nwRec, connectionFlowAccumulator, networkInfo);
        }
        
        omAccumulator.addAccumulator(networkInfo);
        if (mode != null)
        {
            setConnectReasonParams(mode, omAccumulator, connectionFlowAccumulator);
        }
    }
    
    /**
     * Adds the AuthMethod and AccessProcedure info to the network info accumulator
     * <p>
     *
     * @param nwRec
     *            Network object
     * @param connectionFlowAccumulator
     *            OMAccumulator for the connection flow
     * @param networkInfo
     *            OMAccumulator for holding network info
     */
    public void updateAuthMethodInfo(WiFiNetwork nwRec, OMAccumulator connectionFlowAccumulator, OMAccumulator networkInfo)
    {
        String accessProcedure = StringUtil.null2Empty(nwRec.mNwRec.getAccessProcedure());
        String authMethod = StringUtil.null2Empty(nwRec.mNwRec.getAuthMethod());
        // EAP-capable networks always report "8021x" and take the access procedure from the EAP
        // protocol, overriding the record values.
        if (nwRec.supportsEap())
        {
            accessProcedure = getAccessProcedure(nwRec);
            authMethod = "8021x";
        }

        if (!StringUtil.isNullOrEmpty(authMethod))
        {
            // Existing entries are removed first so repeated calls replace the value and do not
            // add a duplicate.
            connectionFlowAccumulator.removeAccumulator("authMethod");
            networkInfo.removeAccumulator("authMethod");
            OMLeafAccumulator authAcc = new OMLeafAccumulator("authMethod", authMethod);
            connectionFlowAccumulator.addLeafAccumulator(authAcc);
            networkInfo.addLeafAccumulator(authAcc);
        }

        if (!StringUtil.isNullOrEmpty(accessProcedure))
        {
            networkInfo.removeAccumulator("accessProcedure");
            OMLeafAccumulator apAcc = new OMLeafAccumulator("accessProcedure", accessProcedure);
            networkInfo.addLeafAccumulator(apAcc);
        }
    }

    /**
     * Adds the baseSessionId to the omAccumulators
     * <p>
     *
     * @param omAccumulator
     *            OMAccumulator for holding connectionInfo
     * @param connectionFlowAccumulator
     *            OMAccumulator for the connection flow
     * @param baseSessionId
     *            String for baseSessionId
     */
    public void addSessionId(OMAccumulator omAccumulator, OMAccumulator connectionFlowAccumulator, String baseSessionId)
    {

        if (omAccumulator != null)
        {
            omAccumulator.addLeafAccumulator(new OMLeafAccumulator("baseSessionId", baseSessionId));
        }
        if (connectionFlowAccumulator != null)
        {
            connectionFlowAccumulator.addLeafAccumulator(new OMLeafAccumulator("baseSessionId", baseSessionId));
        }
    }

    private String getAccessProcedure(WiFiNetwork point)
    {
        // Returns an empty string when there is no record or EAP config, which the caller then
        // skips.
        return point.mNwRec == null  || point.mNwRec.getEapConfig() == null? "": point.mNwRec.getEapConfig().getProtocol();
    }

    /**
     * Populates the connectReason and sources parameters
     * <p>
     *
     * @param mode
     *            Connection mode
     * @param db11
     *            OMAccumulator
     * @param connectionFlowAcc
     *            OMAccumulator for the connection flow
     */
    private void setConnectReasonParams(EnumConnectionMode mode, OMAccumulator db11, OMAccumulator connectionFlowAcc)
    {
        String connectReason;
        switch (mode)
        {
        case USER_CONN:
            connectReason = "user";
            break;
        case AUTO_CONN:
            connectReason = "auto";
            break;
        case OS_CONN:
        case UNINITIALIZED:
        default:
            // OS, uninitialized and any unlisted mode are all reported as "other".
            connectReason = "other";
        }

        OMLeafAccumulator connReasonAcc = new OMLeafAccumulator("connectReason", connectReason);
        db11.addLeafAccumulator(connReasonAcc);
        connectionFlowAcc.addLeafAccumulator(connReasonAcc);

        // The source leaf reuses the connect reason value.
        OMLeafAccumulator sourcesAcc = new OMLeafAccumulator("source", connectReason);
        db11.addLeafAccumulator(sourcesAcc);
        connectionFlowAcc.addLeafAccumulator(sourcesAcc);
    }

    /**
     * Adds the disconnectStartTime leaf to the active accumulator
     */
    public void setDisconnectStartTime()
    {
        OMLeafAccumulator leafAcc = new OMLeafAccumulator("DisconnectStartTime", TimeUtil.getCurrentTime());
        // Requires an active accumulator; before one is set this throws NullPointerException.
        mActiveAccumulator.addLeafAccumulator(leafAcc);
    }

    /**
     * Adds the disconnectStartime and disconnectEndtime leaf objects to the
     * active accumulator
     */
    public void setDisconnectEndTime()
    {

        String value = mActiveAccumulator.getValue("DisconnectStartTime");
        // Adds a start time when none was recorded, so every disconnect end has a matching start.
        if (StringUtil.isNullOrEmpty(value))
        {
            OMLeafAccumulator disStartLeafAcc = new OMLeafAccumulator("DisconnectStartTime", TimeUtil.getCurrentTime());
            mActiveAccumulator.addLeafAccumulator(disStartLeafAcc);
        }
        OMLeafAccumulator disEndLeafAcc = new OMLeafAccumulator("DisconnectEndTime", TimeUtil.getCurrentTime());
        mActiveAccumulator.addLeafAccumulator(disEndLeafAcc);

        OMLeafAccumulator disEndLeafAccMillis = new OMLeafAccumulator("DisconnectEndTimeMillis", Long.toString(System.currentTimeMillis()));
        mActiveAccumulator.addLeafAccumulator(disEndLeafAccMillis);
    }

    /**
     * sets the active accumulator
     * <p>
     *
     * @param accumulator
     *            OMAccumulator
     */
    public void setActiveAccumulator(OMAccumulator accumulator)
    {
        mActiveAccumulator = accumulator;
        // Keeps the shared DataAccumulator's ConnectionInfo entry pointing at the same object as
        // the active one.
        mDataAccumulator.replaceAccumulator("ConnectionInfo", mActiveAccumulator);
    }

    /**
     * Serializes the active accumulator
     */
    private void serializeAccumulator()
    {
        mDataAccumulator.serializeAccumulator(mContext, mActiveAccumulator);
    }


    /**
     * Acquire the accumulator based on its acquisition state (defined in AccumulatorState)
     * <p>
     *
     * @param accState
     *            AccumulatorState
     * @return OMAccumulator
     */
    public OMAccumulator getAccumulator(AccumulatorState accState)
    {
        Log.i(TAG, "Creating accumulator for ",accState);
        OMAccumulator acc = null;
        // For AmIOn retries the current data is serialized first, then a fresh accumulator
        // replaces it as active.
        if (accState == AccumulatorState.AMION_RETRY || accState == AccumulatorState.AMION_DEFERRED)
        {
            serializeAccumulator();
            setActiveAccumulator(new OMAccumulator("ConnectionInfo"));
            acc = mActiveAccumulator;
        }
        else if (accState == AccumulatorState.MDS_CONNECTION_REQUEST)
        {
            //Create a new accumulator
            acc = new OMAccumulator("ConnectionInfo");
        }
        // Null for INHERITED_CONNECTION and CONNECTION_REQUEST; callers supply their own
        // accumulator for those.
        return acc;
    }

    /**
     * Handle events in idle state
     * 
     */
    public void onIdleState()
    {
        serializeAccumulator();
    }

    /**
     * Handle events in connecting state
     * 
     */
    public void onConnectingState(OMAccumulator accumulator)
    {
        setActiveAccumulator(accumulator);
    }

    /**
     * Handle events in mds connected state
     * 
     */
    public void onMdsConnectedState(OMAccumulator accumulator)
    {
        setActiveAccumulator(accumulator);
    }

    /**
     * Handle events on mds exit state
     * 
     */
    public void onMdsExitState()
    {
        serializeAccumulator();
    }
}
