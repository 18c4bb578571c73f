/*
 * Central singleton that loads the connection-manager policies and applies them to Wi-Fi
 * connection events. initialize stores the context and core callback, has each sub-policy load its
 * data, subscribes three listeners on EventCenter, parses the policy store files and finally
 * broadcasts OMPolicyLoadedEvent; reinit repeats the loading but leaves the subscriptions alone.
 * Connection progress events drive Wi-Fi session limits through WifiSessionLimit. Pre-connect
 * events pass through the roaming policy and the UI callback before OMProceedConnectEvent is
 * broadcast, and the query methods read from the loaded sub-policies.
 */
package com.sollevel.cmpolicy;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.AutoRedirectConfig;
import com.sollevel.data.Config;
import com.sollevel.data.IpassDirectoryRecord;
import com.sollevel.data.LogUploadPolicy;
import com.sollevel.data.NonPortalCurationPolicy;
import com.sollevel.data.PolicyStoreParser;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.data.inflightv2.InflightPolicy;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMPolicyLoadedEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMPreLoginEvent;
import com.sollevel.events.OMProceedConnectEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMPolicyManager implements CMPolicyInterface {
    private static final String TAG = "OM.CMPolicyManager";
    private static CMPolicyManager sCMPolicyManager;
    /**
     * Static, so setContext, initialize and every other use of the class share one value, and each
     * call to those two replaces it.
     */
    private static Context mContext;
    private ICoreCallback mCoreCallback = null;
    /**
     * Policy store info keyed by file name; loadPolicyFiles fills it and getPolicyIds reads it.
     */
    private Map<String,PolicyStoreInfo> mPolicyStores = new HashMap<String,PolicyStoreInfo>();
    private RoamingAlertPolicy mRoamingPolicy = new RoamingAlertPolicy();
    private TimeoutPolicy mTimeoutPolicy = new TimeoutPolicy();
    private HTTPSSecurityPolicy mTlsSecurityPolicy = new HTTPSSecurityPolicy();
    private AutoRedirectPolicy mAutoRedirectPolicy = new AutoRedirectPolicy();
    private SslErrorPolicy mSslErrorPolicy = new SslErrorPolicy();
    private InflightPolicy mInflightPolicy = new InflightPolicy();
    private LoginErrorPolicy mLoginErrorPolicy = new LoginErrorPolicy();
    private ProbePolicy mProbePolicy = new ProbePolicy(mContext);
    private NonPortalCurationPolicy mNonPortalCurationPolicy = new NonPortalCurationPolicy(mContext);
    private LogUploadPolicy mLogUploadPolicy = new LogUploadPolicy();
    private ConnectivityEventListener mConnectivityEventListener = new ConnectivityEventListener();
    private PreConnectEventListener mPreConnectEventListener = new PreConnectEventListener();
    private PreLoginEventListener mPreLoginEventListener = new PreLoginEventListener();

    private CMPolicyManager() {

    }

    public void setContext(Context context) {
        mContext = context;
    }
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static CMPolicyManager getInstance() {
        if (sCMPolicyManager == null) {
            sCMPolicyManager = new CMPolicyManager();
        }
        return sCMPolicyManager;

    }

    /**
     * The sub-policies load first, then the listeners are registered and the store files parsed,
     * and OMPolicyLoadedEvent goes out last so subscribers reacting to it see loaded data.
     * mCoreCallback is set here, and continueProcessing and the session-limit code both read it.
     */
    public void initialize(Context context, ICoreCallback coreCallbackItf) {
        mContext = context;
        mCoreCallback = coreCallbackItf;
        mRoamingPolicy.initialize(context, mCoreCallback);
        mTimeoutPolicy.initialize(context);
        mTlsSecurityPolicy.initialize(context);
        mAutoRedirectPolicy.initialize(context);
        mSslErrorPolicy.initialize(context);
        mInflightPolicy.initialize(context);
        mLoginErrorPolicy.initialize(context);
        mProbePolicy.initialize();
        mNonPortalCurationPolicy.initialize();
        loadLogUploadPolicy(context);
        registerListeners();
        loadPolicyFiles(mContext);
        EventCenter.getInstance().broadcast(new OMPolicyLoadedEvent());
    }

    private void loadLogUploadPolicy(Context context) {
        Config.EnumFileLocation[] locations = {Config.EnumFileLocation.AppProfile};
        // Same AppProfile-only lookup the other policies use; the File found, or null, is handed
        // as is to LogUploadPolicy.initialize.
        File file = Config.getInstance(context).findConfigFile(locations, LogUploadPolicy.GLOBAL_CMPOLICY_XML_FILENAME);
        mLogUploadPolicy.initialize(file);
    }

    private void registerListeners() {
        // Unsubscribing the same listener instances first means a second initialize call does not
        // subscribe them twice.
        unRegisterListener();
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityEventListener);
        EventCenter.getInstance().subscribe(OMPreConnectEvent.class, mPreConnectEventListener);
        EventCenter.getInstance().subscribe(OMPreLoginEvent.class, mPreLoginEventListener);
    }

    private void unRegisterListener() {
        EventCenter.getInstance().unsubscribe(mConnectivityEventListener);
        EventCenter.getInstance().unsubscribe(mPreConnectEventListener);
        EventCenter.getInstance().unsubscribe(mPreLoginEventListener);
    }

    private void onConnectionInfoAvailable(OMConnectionProgressEvent status) {

        // Only CONNECTED and DISCONNECTED act; every other status falls to the default and is
        // ignored.
        switch(status.getStatus()) {
            case CONNECTED:
                Log.i(TAG, "connection type is ", status.getNetworkType());
                if(status.getNetworkType() == EnumOMNetworkType.WIFI) {
                    // The cast relies on the WIFI network type checked just above.
                    WiFiNetwork network = (WiFiNetwork)status.getNetwork();
                    String dirID = network.getDirID();
                    boolean isForcedAutoConneced = false;
                    IpassDirectoryRecord dirRecord = Config.getInstance(mContext).getDirectoryRecord(dirID);
                    // Without a directory record the network counts as not forced auto-connect.
                    if(dirRecord != null)
                        isForcedAutoConneced = dirRecord.getForcedAutoConnect();

                    WifiSessionLimit sessionObj = WifiSessionLimit.getInstance(mContext);

                    // A fresh GIS login starts session control with true. An inherited history
                    // connection, which is checked for any access type, either disconnects at once
                    // when the limit is already used up or resumes control with false for the time
                    // left. Both branches apply limits only when timeouts are enabled and the
                    // network is neither forced auto-connect nor exclusive.
                    if(network.getAccessType() == EnumAuthenticationMethod.GIS &&
                            status.getStatusCode() == ErrorCode.GIS_CONNECTION_SUCCESS) {

                        if(sessionObj.isTimeoutEnabled() && !isForcedAutoConneced && !network.isExclusive()){
                            Log.i(TAG, "Starting wifi session control");
                            // The handler comes from the core callback, so mCoreCallback must
                            // already be set by initialize.
                            sessionObj.startControl(mCoreCallback.getWifiSessionLimitHandler(), true);
                        } else {
                            Log.i(TAG, "Session limits is not applied");
                        }
                    } else if(status.getStatusCode() == ErrorCode.GIS_INHERITED_HISTORY_CONNECTION) {
                        if(sessionObj.isTimeoutEnabled() && !isForcedAutoConneced && !network.isExclusive()){
                            if(sessionObj.isSessionLimitExceed()) {
                                Log.i(TAG, "Session Limit already exceeded, disconnecting from the network");
                                sessionObj.handleDisconnect();
                                // This same local session intent is also sent on a Wi-Fi
                                // disconnect and from reinit when it cancels a running session
                                // control.
                                Intent intent = new Intent("com.iPass.OpenMobile.intent.Session");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            } else {
                                Log.i(TAG, "Starting wifi session control for remeaning time");
                                sessionObj.startControl(mCoreCallback.getWifiSessionLimitHandler(), false);
                            }

                        } else {
                            Log.i(TAG, "Session limits is not applied");
                        }
                    }
                }
                break;
            case DISCONNECTED:
                if(status.getNetworkType() == EnumOMNetworkType.WIFI) {
                    Log.i(TAG, "network disconnected");
                    WifiSessionLimit sessionObj = WifiSessionLimit.getInstance(mContext);
                    // Any pending session alert is cancelled on every Wi-Fi disconnect.
                    sessionObj.cancelAlert();
                    Intent intent = new Intent("com.iPass.OpenMobile.intent.Session");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            default:
                break;
        }
    }

    private void handlePreconnectEvent(OMPreConnectEvent event) {
        // When processPreconnectEvent returns true, the connection continues at once with the
        // event's own network and mode. When it returns false, processing continues only if the
        // roaming policy invokes the callback, which passes its network and mode to
        // continueProcessing.
        if (mRoamingPolicy.processPreconnectEvent(event, new RoamingAlertPolicy.IProceedConnectionCallback() {
            @Override
            public void proceedConnect(WiFiNetwork network, EnumConnectionMode mode) {
                continueProcessing(network, mode);
            }
        })) {
            continueProcessing(event.getWifiNetwork(), event.getConnectionMode());
        }
    }

    private void handlePreloginEvent(OMPreLoginEvent event) {
        mRoamingPolicy.processPreloginEvent(event);
    }

    private void continueProcessing(WiFiNetwork network, EnumConnectionMode connectionMode) {
        // With no core callback nothing is broadcast, so a pre-connect event arriving before
        // initialize goes no further.
        if (mCoreCallback != null) {
            // check if preconnect needs to be handled by UI
            if (!mCoreCallback.handlePreConnectEvent(network)) {
                // OMProceedConnectEvent is broadcast only when the UI does not take the event
                // (handlePreConnectEvent returns false).
                EventCenter.getInstance().broadcast(new OMProceedConnectEvent(network, connectionMode));
            }
        }
    }

    private void loadPolicyFiles(Context context) {
        /*
         * Loop over list of policy filenames, find file in
         * data dir, open input stream, create and parse
         * data structure
         */
        List<String> fileNames = Config.getInstance(context).getPolicyFilesList();
        // Each name is resolved under the profile path and missing files are skipped. The inner
        // catch logs a failed parse, so the loop goes on to the next file.
        for (String fileName : fileNames) {
            try {
                File file = new File(Config.getProfilePath(), fileName);

                if (file.exists()) {
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(file);
                        PolicyStoreParser parser = new PolicyStoreParser(new PolicyStoreParser.ICMPolicyStore() {
                            @Override
                            public void addStoreInfo(String fileName, String id, String delim, String version) {
                                PolicyStoreInfo storeInfo = new PolicyStoreInfo(fileName, id, version, delim);
                                mPolicyStores.put(fileName, storeInfo);
                            }
                        }, fileName);
                        parser.readXML(in);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception:", e.getMessage());
                    } finally {
                        close(in);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception :", e.getMessage());
            }
        }
    }

    /**
     * Builds one "&policyid=<id>" segment per store whose combined id is non-empty. Example:
     * stores (id "a", delimiter "_", version "2") and (id "b", delimiter "-", version "1") give
     * "&policyid=a_2&policyid=b-1", in HashMap iteration order, which is not fixed. With no stores
     * the result is "".
     */
    public String getPolicyIds() {
        StringBuilder idsBuilder = new StringBuilder();
        String delim = "&policyid=";
        String id;

        // if policy stores are populated, look for policy ids
        if (mPolicyStores != null) {
            for (PolicyStoreInfo policyStoreInfo : mPolicyStores.values()) {
                id = policyStoreInfo.getId();
                // getId concatenates id, delimiter and version, so this check fails only when all
                // three are empty strings.
                if (id.length() > 0) {
                    idsBuilder.append(delim).append(id);
                }
            }
        }
        Log.i(TAG, "Returning policyids= " + idsBuilder.toString());
        return idsBuilder.toString();
    }

    /**
     * Reloads the sub-policies and store files using the stored context and callback. The stores
     * are cleared before reloading so entries from files that are gone drop out.
     */
    public void reinit() {
        mRoamingPolicy.initialize(mContext, mCoreCallback);
        mPolicyStores.clear();
        loadPolicyFiles(mContext);
        mTlsSecurityPolicy.initialize(mContext);
        mTimeoutPolicy.initialize(mContext);
        mAutoRedirectPolicy.initialize(mContext);
        mInflightPolicy.initialize(mContext);
        mLoginErrorPolicy.initialize(mContext);
        mProbePolicy.initialize();
        mNonPortalCurationPolicy.initialize();
        loadLogUploadPolicy(mContext);
        WifiSessionLimit sessionObj = WifiSessionLimit.getInstance(mContext);
        // If the reloaded policy turned timeouts off while session control is running, the alert
        // is cancelled and the session intent sent.
        if(!sessionObj.isTimeoutEnabled() && sessionObj.isSessionControlRunning()) {
            sessionObj.cancelAlert();
            Intent intent = new Intent("com.iPass.OpenMobile.intent.Session");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        EventCenter.getInstance().broadcast(new OMPolicyLoadedEvent());
    }

    public boolean isRoaming(WiFiNetwork network) {
        return mRoamingPolicy.isRoaming(network);
    }

    public TimeoutPolicy.Timeout getTimeout(String type, TimeoutPolicy.Type networkType) {
        return mTimeoutPolicy.getTimeout(type, networkType);
    }

    public String[] getTLSProtocols(String dirid) {
        return mTlsSecurityPolicy.getTLSProtocols(dirid);
    }

    public boolean isAmIonRequired(String dirId, int errorCode) {
        return mLoginErrorPolicy.isAmIonRequired(dirId, errorCode);
    }

    /**
     * Returns the enabled flag of the first config of the requested type for the directory ID; no
     * configs, or none of that type, give false. Example: [AM_I_ON disabled, AM_I_ON enabled]
     * gives false.
     */
    public boolean isAutoRedirectEnabled(String dirId, AutoRedirectPolicy.Type type) {
        List<AutoRedirectConfig> configs = mAutoRedirectPolicy.getAutoRedirectConfig(dirId);
        boolean isAutoRedirectEnabled = false;
        if (configs != null && configs.size() > 0) {
            for (AutoRedirectConfig config : configs) {
                if (config.getType() == type) {
                    isAutoRedirectEnabled = config.getIsEnabled();
                    break;
                }
            }
        }
        return isAutoRedirectEnabled;
    }

    /**
     * Returns the shouldIgnore flag of the first SSL config whose error type matches, or false
     * when the directory has no config of that type.
     */
    public boolean shouldProcessError(String dirId, SslErrorPolicy.Type type) {
        List<SslErrorPolicy.SslConfig> configs = mSslErrorPolicy.getSslConfig(dirId);
        boolean ignore = false;
        if (configs != null && configs.size() > 0) {
            for (SslErrorPolicy.SslConfig config : configs) {
                if (config.getErrorType() == type) {
                    ignore = config.shouldIgnore();
                    break;
                }
            }
        }
        return ignore;
    }

    public List<ProbePolicy.Manufacturer> getProbeExcludedManufacturers() {
        return mProbePolicy.getProbeExcludedManufacturers();
    }

    public double getNonPortalCurationVicinity() {
        return mNonPortalCurationPolicy.getVicinityDistance();
    }

    public List<Integer> getLogUploadPolicyErrors() {
        return mLogUploadPolicy.getCommonErrors();
    }

    public List<AuthService> getAuthServices(String dirId) {
        return mInflightPolicy.getAuthServices(dirId);
    }

    /**
     * Close failures are logged rather than thrown, so closing in a finally block cannot replace
     * the outcome of the parse.
     */
    private void close(FileInputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException: ", e.getMessage());
            }
        }
    }

    /**
     * Each listener class drops null events and forwards the rest to the matching handler on this
     * singleton.
     */
    private class PreLoginEventListener extends OMEventReceiver<OMPreLoginEvent> {
        @Override
        public void onEvent(OMPreLoginEvent event) {
            if (event != null) {
                handlePreloginEvent(event);
            }
        }
    }

    private class PreConnectEventListener extends OMEventReceiver<OMPreConnectEvent> {
        @Override
        public void onEvent(OMPreConnectEvent event) {
            if (event != null) {
                handlePreconnectEvent(event);
            }
        }
    }

    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent> {
        @Override
        public void onEvent(OMConnectionProgressEvent status) {
            if (status != null) {
                onConnectionInfoAvailable(status);
            }

        }
    }

    /**
     * One parsed policy store entry; getPolicyIds reads it only through getId.
     */
    private class PolicyStoreInfo {
        private String mFile;
        private String mId;
        private String mVersion;
        private String mDelimiter;

        private PolicyStoreInfo(String file, String id, String version, String delim) {
            mFile = file;
            mId = id;
            mVersion = version;
            mDelimiter = delim;
        }

        private String getId() {
            // Example: id "p1", delimiter ".", version "4" gives "p1.4".
            return mId + mDelimiter + mVersion;
        }

    }
}
