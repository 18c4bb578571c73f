package com.sollevel.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.UserPref;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Usid;

/**
 * Method to generate the Session ID per the SSAI protocol Encapsulates all the
 * details. Whenever session ID is needed (i.e. configlist/validate_us)just pick
 * a new one.
 */

class SessionIdMgr {

    private static final String TAG = "OM.SessionIdMgr";

    public static final String DIALER_COUNTER = "dialerCounter";
    private String mSessionId;
    private String mDialerID;
    private String mDialerCounter;
    /**
     * Static because getDialerCounterNumeric is static; the latest constructor replaces the
     * context for every instance.
     */
    private static Context mContext = null;
    /**
     * Static so the receiver is registered once per process, even if several managers are created.
     */
    private static boolean mIsClientIdIntentRegistered = false;

    SessionIdMgr(Context ctx) {
        // initialise the session id from the stored dialer counter

        mContext = ctx;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The initial id uses no network record, so it always takes the default "0U" form.
        mSessionId = makeSessionId(mContext, p, null);

        registerClientIdIntent();
    }

    // Get a new sessionId
    synchronized String increment(AuthNetworkRecord nwInfo) {
        mSessionId = incSessionId(nwInfo);
        Log.i(TAG, "SessionId: ", mSessionId);
        return mSessionId;
    }

    // Get the current session Id
    String getCurrentSessionId() {
        return mSessionId;
    }

    String getDialerId() {
        return mDialerID;
    }

    String getDialerCounter() {
        return mDialerCounter;
    }

    private String incSessionId(AuthNetworkRecord nwInfo) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        int appActivatedState = ApplicationPrefs.getInstance(mContext).getAppActivatedState();

        // The counter advances only in these activation states; in any other state the new id
        // reuses the stored counter.
        if (appActivatedState == 2 || appActivatedState == 3)
            incrementDialerCounter(p);

        return makeSessionId(mContext, p, nwInfo);
    }

    /**
     * Constructs the ISEEL enabled session Id by concatenating different
     * aspects of the session id, if the provided network supports ISEEL.
     * {ISEELVERSION}{ISEELALGORITHM}{DialerID}{DialerCounter}
     * 
     * @param ctx
     *            - The application context
     * @param nwInfo
     *            - The network configuration object using which this information
     *            is being generated.
     * @return - true if ISEEL is enabled if not false
     */
    private boolean getISEELEnabledSessionID(Context ctx, AuthNetworkRecord nwInfo, StringBuilder sessId) {

        boolean isISEELEnabled = false;

        // If we are validating against a ISEEL enabled network then set the
        // Session ID accordingly.
        if (nwInfo != null && nwInfo.canDoISEELAuth(ctx)) {
            // The key version and algorithm are joined as strings ahead of the dialer id and the
            // encoded counter.
            sessId.append(Config.getInstance(ctx).getISEELKeyVersion() + Config.getInstance(ctx).getISEELAlgorithm() + mDialerID + mDialerCounter);
            isISEELEnabled = true;
        }
        return isISEELEnabled;
    }

    /**
     * Constructs the USID disabled session Id by concatenating different
     * aspects of the session id, if the provided network has USID disabled.
     * 0Q{DialerID}{DialerCounter}
     * 
     * @param nwInfo
     *            - The network configuration object using which this information
     *            is being generated.
     * @return - true if USID is disabled if not false
     */
    private boolean getUSIDDisabledSessionID(AuthNetworkRecord nwInfo, StringBuilder sessId) {

        // NOTE: The 'Q','D' & 'U' letters are not arbitrary, they are the
        // protocol markers

        boolean isUSIDdisabled = false;
        // If we are validating against a network which has USID mode disabed
        // then set
        // the Session ID accordingly.
        if (nwInfo != null && !nwInfo.getNetworkUSIDEnabled()) {
            sessId.append("0Q" + mDialerID + mDialerCounter);
            isUSIDdisabled = true;
        }
        return isUSIDdisabled;
    }

    /**
     * Constructs the Dynamic Password enabled session Id by concatenating
     * different aspects of the session id, if the provided network configuration
     * supports Dynamic Password. i.e. 0D{DialerID}{DialerCounter} if no prefix id
     * is set, or the prefix id followed by the dialer id and counter if it is set.
     * 
     * @param nwInfo
     *            - The network configuration object using which this information
     *            is being generated.
     * @return - true if Dynamic Password is enabled if not false
     */
    private boolean getDynamicPwdEnabledSessionID(AuthNetworkRecord nwInfo, StringBuilder sessId) {

        // NOTE: The 'Q','D' & 'U' letters are not arbitrary, they are the
        // protocol markers
        boolean isDynPwdEnabled = false;

        // If we are validating against a network which has dynamic password
        // then set
        // the Session ID accordingly.
        if (nwInfo != null && nwInfo.getNwPasswordMode() == IpassNwRecord.EnumNwPasswordMode.DynPwd) {

            // A non-empty stored session identifier prefix replaces the "0D" marker.
            if (!StringUtil.isNullOrEmpty(UserPref.getInstance(mContext).getSessionIdentifierPrefix()))
                sessId.append(UserPref.getInstance(mContext).getSessionIdentifierPrefix() + mDialerID + mDialerCounter);
            else
                sessId.append("0D" + mDialerID + mDialerCounter);
            isDynPwdEnabled = true;
        }
        return isDynPwdEnabled;
    }

    // Generate the session ID.
    private String makeSessionId(Context ctx, SharedPreferences p, AuthNetworkRecord nwInfo) {

        String sessId = "0U"; // unique session ID
        StringBuilder sessIdSB;

        // Get the dialer Id
        mDialerID = ApplicationPrefs.getInstance(ctx).getClientID();

        // get the dialer counter
        mDialerCounter = getDialerCounter(p);

        // The sessionId is a marker followed by the dialer id and the dialer
        // counter. The marker depends on the network record the sessionID is
        // being used to authenticate against; "0U" is used when no other applies.

        sessIdSB = new StringBuilder();
        // Order sets precedence: dynamic password wins over ISEEL, and ISEEL wins over USID
        // disabled. Each helper appends only when it returns true, so the shared builder never
        // mixes two forms.
        if (getDynamicPwdEnabledSessionID(nwInfo, sessIdSB)) {
            sessId = sessIdSB.toString();
        } else if (getISEELEnabledSessionID(ctx, nwInfo, sessIdSB)) {
            sessId = sessIdSB.toString();
        } else if (getUSIDDisabledSessionID(nwInfo, sessIdSB)) {
            sessId = sessIdSB.toString();
        }

        return sessId;
    }

    // Update the session ID based on the given network record and the current counter
    synchronized String updateSessionId(Context ctx, AuthNetworkRecord nwInfo) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSessionId = makeSessionId(ctx, p, nwInfo);
        return mSessionId;
    }

    // The dialer counter is saved into shared preferences and incremented by one
    private void incrementDialerCounter(SharedPreferences p) {

        long v = p.getLong(DIALER_COUNTER, 0);

        // increment the counter and save it to storage
        SharedPreferences.Editor e = p.edit();
        e.putLong(DIALER_COUNTER, ++v);
        // Written synchronously so the advanced counter is stored before the id is built from it
        // and is not reused after a restart.
        e.commit();

    }

    // Encode the stored counter as a 3 character string
    private String getDialerCounter(SharedPreferences p) {

        String s = null;
        long v = p.getLong(DIALER_COUNTER, 0);

        // The counter is encoded to three characters; for example a stored value of 0 is encoded
        // before being appended to the id.
        s = Usid.getEncodedCounter(v, 3);

        return s;
    }

    // Get the numeric dialer counter
    public static long getDialerCounterNumeric() {

        // Returns 0 when no counter has been stored yet.
        long v = 0;

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        v = p.getLong(DIALER_COUNTER, 0);
        return v;
    }

    // Function to be called when a new session id needs to be created
    // called when client_id is updated.
    public void updateClientId() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSessionId = makeSessionId(mContext, p, null);
        Log.i(TAG, "Updated client id...");

    }

    void registerClientIdIntent() {

        // Guarded so repeated constructor calls do not register the same receiver twice.
        if (mIsClientIdIntentRegistered == false) {
            Log.i(TAG, "registering for client id intent");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.iPass.OpenMobile.ClientIDReceived");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
            mIsClientIdIntentRegistered = true;
        }
    }

    void unregisterClientIdIntent() {
        if (mIsClientIdIntentRegistered)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);

        mIsClientIdIntentRegistered = false;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                Log.i(TAG, "no action specified in the intent");
                return;
            }
            Log.i(TAG, "Received intent " + action);
            if (action.equals("com.iPass.OpenMobile.ClientIDReceived")) {
                // clientID has been received, so register and refresh the session id
                ConnectionManagerSM.getInstance(mContext).registerDS();
                updateClientId();
            }
        }
    };
}
