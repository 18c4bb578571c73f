/*
 * Decides whether to ask a server if this device is still registered, sends that check, and
 * applies the answer to the SDK and the stored device status. Connection events arrive through a
 * listener subscribed in the constructor. onConnectionEvent filters them by network type,
 * activation and a time gate from checkIfElapsed, then calls doRegistrationCheck. That method
 * sends an HTTP GET through mHttpMgr, and the reply comes back to httpInterfaceCallback, since
 * this object is the client's callback. From there processHttpResponse saves the check timestamp
 * and handleResponse suspends, resumes or deactivates before reporting a mapped status code to the
 * registered ICoreCallback. The device status stored in ApplicationPrefs (1 registered, 2
 * unregistered, 3 suspended) is read and written by both paths.
 */
package com.sollevel.aca;

import android.content.Context;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.sollevel.R;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAcaSuspendedEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.events.OMRequestAcaReissueEvent;
import com.sollevel.events.wifi.ACADeviceRegistrationChangedEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.Constants;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Calendar;

public class AcaRegistrationManager implements HttpCallBack {

    private static final String TAG = "OM.AcaRegistrationManager";
    private static final long ONE_HOUR_IN_MILLISEC = 3600000;
    /**
     * 1440 minutes × 60 × 1000 = 86,400,000 ms, the same span as 24 × ONE_HOUR_IN_MILLISEC.
     */
    private static final long TWENTY_FOUR_HRS_IN_MILISEC = 1440 * 60 * 1000;
    public static final int MAX_BACKOFF_INDEX = 6; //highest Fibonacci index used for the suspended back-off (in hours)
    /**
     * Server status strings; handleResponse matches them against the upper-cased reply, so case in
     * the reply does not matter.
     */
    static final String REGISTERED = "REGISTERED";
    static final String SUSPENDED = "SUSPENDED";
    static final String UN_REGISTERED = "UN_REGISTERED";
    static final String DEVICE_NOT_FOUND = "DEVICE_NOT_FOUND";
    static final String UNKNOWN = "UNKNOWN";
    private static final String X_OM_ACA_KEY = "X-OM-ACA-Key";
    /**
     * Static and reloaded from the string resource on every check before being set as a header.
     */
    private static String X_OM_ACA_KEY_VAL;

    /**
     * Passed unchanged to ProvisionManager.deactivate whenever a response leads to deactivation.
     */
    private boolean mSelectiveDelete;
    private static AcaRegistrationManager mSingleton;
    private ICoreCallback mCallBack;
    private ApplicationPrefs mPrefs;
    private Context mContext;
    private OMHttpClient mHttpMgr = null;
    /**
     * Starts at 1, so the first qualifying connection of a non-suspended device is skipped once
     * and later ones are not.
     */
    private int skipStartupCount = 1;

    /**
     * Subscribes the connection listener as a side effect, so creating the instance is what starts
     * registration checks on connection.
     */
    private AcaRegistrationManager(Context c) {
        Log.i(TAG, String.format("AcaRegistrationManager instance %d", hashCode()));
        mContext = c;
        mHttpMgr = new OMHttpClient(this, Constants.USER_AGENT);
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new ConnectivityEventListener());
        mPrefs = ApplicationPrefs.getInstance(c);
        Log.i(TAG, "Initialized AcaRegistrationManager");
    }

    /**
     * The Context of the first call is kept for the process; contexts passed later are ignored.
     */
    public static AcaRegistrationManager getInstance(Context c) {
        if (mSingleton == null) {
            mSingleton = new AcaRegistrationManager(c);
        }
        return mSingleton;
    }

    public void registerCallback(ICoreCallback callBack) {
        mCallBack = callBack;
    }

    public void setSelectiveDelete(boolean selectiveDelete) {
        mSelectiveDelete = selectiveDelete;
    }

    // builds the registration check URL with the device id and the user@domain as query parameters
    protected String getRegistrationCheckUrl() throws UnsupportedEncodingException {
        UserPref userPref = UserPref.getInstance(mContext);
        String deviceId = URLEncoder.encode(DeviceInfo.getSecuredDeviceId(mContext), "UTF-8");
        String username = URLEncoder.encode(userPref.getUserName() + "@" + userPref.getDomain(),
                "UTF-8");
        // For user "u" and domain "d" the username parameter is "u%40d", because URLEncoder
        // encodes '@' as %40.
        String params = "?guid=" + deviceId + "&username=" + username;
        String baseUrl = Config.getInstance(mContext).getCfcRegistrationCheckURL();
        return baseUrl + params;
    }

    /**
     * This method checks whether the client device is valid for CFC or not.
     * There is a server API to check this
     */
    public synchronized void doRegistrationCheck() {
        // app activated state 2 = activated, device status 3 = suspended
        boolean activated = (mPrefs.getAppActivatedState() == 2);
        boolean suspended = (mPrefs.getDeviceStatus() == 3);

        /*
         * We only do the registration check if we meet these conditions:
         *  1. the device is activated or suspended
         *  2. deployment environment is CFC with auto assigned credentials
         *  3. Cached username, domain and deviceId are valid
         */
        if ((activated || suspended) &&
                isAutoAssignedCredClient() &&
                !cannotDoDeviceCheck()) {
            Log.i(TAG, "Performing aca Registration Check");
            Log.incrementCounter();

                /*
                 * following line will execute a single http request for given url
                 */
            String url;
            // On an encoding failure the method returns without a request, so no timestamp is
            // saved and the next elapsed check retries.
            try {
                url = getRegistrationCheckUrl();
                logUrlData(url);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "error formatting URL parameters");
                return;
            }

            // These flags stay set on the shared client for later requests, keeping the URL, reply
            // and post data out of the client's own logs.
            mHttpMgr.setLogResponseData(false);
            mHttpMgr.setLogUrl(false);
            mHttpMgr.setLogPostData(false);

            X_OM_ACA_KEY_VAL = mContext.getResources().getString(R.string.aca_key_value);
            mHttpMgr.setHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
            // The reply is not returned here; OMHttpClient delivers it to httpInterfaceCallback on
            // this object.
            mHttpMgr.sendHttpRequest(url, UserRequest.HTTP_GET, null);

        } else
            Log.i(TAG, "Un-activated or non-CFC client - skipped registration check");
    }

    /**
     * Returns true when any of user name, domain or secured device id is null or empty, which
     * makes doRegistrationCheck skip the request.
     */
    private boolean cannotDoDeviceCheck() {
        boolean ableToDoDeviceCheck;
        UserPref userPref = UserPref.getInstance(mContext);
        String userName = userPref.getUserName();
        String domain = userPref.getDomain();
        String deviceId = DeviceInfo.getSecuredDeviceId(mContext);

        Log.i(TAG, new Object[]{"userName empty: ", StringUtil.isNullOrEmpty(userName), " domain empty: ", StringUtil.isNullOrEmpty(domain), " deviceId empty: ", StringUtil.isNullOrEmpty(deviceId)});
        ableToDoDeviceCheck = (StringUtil.isNullOrEmpty(userName) || StringUtil.isNullOrEmpty(domain) || StringUtil.isNullOrEmpty(deviceId));
        return ableToDoDeviceCheck;
    }

    /**
     * Logs the URL as rewritten by a Util helper given the user@domain string; any exception is
     * only logged, so logging cannot stop the check.
     */
    private void logUrlData(String url) {
        try {
            UserPref userPref = UserPref.getInstance(mContext);
            String userInfo = userPref.getUserName() + "@" + userPref.getDomain();
            Log.i(2, TAG, "doRegistrationCheck url: " + Util.obfuscateParam(url, userInfo, 2, true));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private boolean isAutoAssignedCredClient() {
        boolean isAutoAssignedCredentials = false;
        UserPref userPref = UserPref.getInstance(mContext);
        isAutoAssignedCredentials = userPref.isAutoAssignedCredentials();
        return isAutoAssignedCredentials;
    }

    /**
     * A null or empty reply is ignored entirely: no timestamp, no status change, no broadcast. The
     * timestamp is saved before handling so the next checkIfElapsed measures from this check.
     */
    private void processHttpResponse(String value) {
        if (!StringUtil.isNullOrEmpty(value)) {

            // Save the timestamp the device registration check
            // - in order to schedule the next check.
            long currentTime = System.currentTimeMillis();
            Log.i(TAG, new Object[]{"Registration status:", value, ", saving current timestamp: ", String.valueOf(currentTime)});
            mPrefs.saveCfcRegCheckTS(currentTime);
            handleResponse(value, false);

            EventCenter.getInstance().broadcast(new ACADeviceRegistrationChangedEvent(value));
        }
    }

    /**
     * Matches the reply case-insensitively, so value must not be null. isACAReissueCalled changes
     * only the reissue bookkeeping and the DEVICE_NOT_FOUND path. Every case, including unmatched
     * ones, ends by reporting the mapped code to the callback.
     */
    void handleResponse(String value, boolean isACAReissueCalled) {
        boolean omCoreCalled = false;
        switch (value.toUpperCase()) {
            case SUSPENDED:
                // if the device status is not already suspended
                if (mPrefs.getDeviceStatus() != 3) {
                    Log.i(TAG, "Suspending SDK as device is suspended");
                    try {
                        SolleVel.suspend();
                        omCoreCalled = true;
                    } catch (SMCException smce) {
                        Log.e(TAG, smce.getMessage());
                    }
                    // Status is set to 3 even when SolleVel.suspend throws.
                    mPrefs.setDeviceStatus(3);
                }
                // in either case broadcast the suspended event
                EventCenter.getInstance().broadcast(new OMAcaSuspendedEvent());
                if (isACAReissueCalled) {
                    mPrefs.saveACAReissueAttemptTS(0);
                }
                break;
            case REGISTERED:
                mPrefs.resetAcaSuspendIndex();
                // resume only if the device was previously suspended,
                // otherwise don't call it since it may result in duplicates.
                int previousStatus = mPrefs.getDeviceStatus();
                mPrefs.setDeviceStatus(1);
                if (previousStatus == 3) {
                    Log.i(TAG, "Resuming SDK as device is registered");
                    boolean acaSuspendError = false;
                    try {
                        SolleVel.resume();
                        omCoreCalled = true;
                        // Checked only after a successful resume. If user name, domain, auth token
                        // or secret is empty, a reissue is requested.
                        acaSuspendError = AcaUtil.areACACredEmpty(mContext);
                        if (acaSuspendError) {
                            Log.i(TAG, "Credentials are empty.Sending Aca reissue event");
                            EventCenter.getInstance().broadcast(new OMRequestAcaReissueEvent());
                        }
                        omCoreCalled = true;
                    } catch (SMCException smce) {
                        Log.e(TAG, smce.getMessage());
                    }
                }
                if (isACAReissueCalled) {
                    mPrefs.saveACAReissueAttemptTS(0);
                }
                break;
            // Logs are collected before deactivation, and status 2 is stored afterward, whatever
            // the previous status was.
            case UN_REGISTERED:
                Log.i(TAG, "Deactivating SDK as device is unregistered");
                EventCenter.getInstance().broadcast(new OMForceCollectLogsEvent(null, "activation", "DEVICE_UNREGISTERED"));
                ProvisionManager.getInstance(mContext).deactivate(mSelectiveDelete);
                mPrefs.setDeviceStatus(2);
                break;
            case DEVICE_NOT_FOUND:
                //If it is an acaReissue call then deactivate SDK.
                if (isACAReissueCalled) {
                    Log.i(TAG, "Deactivating SDK as DEVICE_NOT_FOUND in aca reissue");
                    mPrefs.saveACAReissueAttemptTS(0);
                    EventCenter.getInstance().broadcast(new OMForceCollectLogsEvent(null, "activation", "DEVICE_NOT_FOUND"));
                    ProvisionManager.getInstance(mContext).deactivate(mSelectiveDelete);
                    mPrefs.setDeviceStatus(2);
                } else {
                    // Reset the suspended index to 0.
                    mPrefs.resetAcaSuspendIndex();
                    // Runs a synchronous credential check. A result other than REJECTED or
                    // AUTHENTICATED leaves the stored status unchanged.
                    String autheticationCheck = AcaCredentialCheck.getInstance(mContext).performAcaCredentialCheck();
                    if (autheticationCheck.equals("REJECTED")) {
                        Log.i(TAG, "Deactivating SDK as Credentials are rejected");
                        EventCenter.getInstance().broadcast(new OMForceCollectLogsEvent(null, "activation", "DEVICE_NOT_FOUND"));
                        ProvisionManager.getInstance(mContext).deactivate(mSelectiveDelete);
                        mPrefs.setDeviceStatus(2);
                    } else if (autheticationCheck.equals("AUTHENTICATED")) {
                        mPrefs.setDeviceStatus(1);
                    }
                }
                break;
            // Only a reissue call records the current time as its attempt; a plain check just
            // logs.
            case UNKNOWN:
                Log.i(TAG, "Device Status is unknown");
                if (isACAReissueCalled) {
                    Log.i(TAG, "Saving aca reissue attempt time stamp");
                    Log.collectLog("REISSUE");
                    mPrefs.saveACAReissueAttemptTS(System.currentTimeMillis());
                }
                break;
            default:
                break;
        }
        // For example, "registered" becomes REGISTERED, which maps to 1. DEVICE_NOT_FOUND and
        // UNKNOWN map to 0.
        handleDeviceRegistrationStatusChange(getMappedDeviceStatusCode(value.toUpperCase()), omCoreCalled);
    }

    /**
     * Without a registered callback the status is only logged as an error, never queued for later.
     */
    private void handleDeviceRegistrationStatusChange(int status, boolean isOMCoreCalled) {
        if (mCallBack != null)
            mCallBack.handleDeviceRegistrationStatusChange(status, isOMCoreCalled);
        else
            Log.e(TAG, "launchAcaSuspendedActivity : Callback is null!");
    }

    /**
     * Only CONNECTED is acted on; every other status falls through the switch without effect.
     */
    public void onConnectionEvent(OMConnectionProgressEvent evt) {
        switch (evt.getStatus()) {
            case CONNECTED:
                // This check is needed to avoid doing
                // registration check in "Connected to Other" state.
                if (evt.getNetworkType() == EnumOMNetworkType.WIFI || (evt.getNetworkType() == EnumOMNetworkType.MDS && !((MdsNetwork) evt.getNetwork()).isRoaming())) {

                    boolean activated = (ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 2);
                    boolean suspended = (mPrefs.getDeviceStatus() == 3);

                    if ((activated || suspended) && isAutoAssignedCredClient()) {

                        // avoid collision with registration check whenever the profile update occurs
                        // on new authentication
                        if (skipStartupCount > 0 && !suspended) {
                            Log.i(TAG, "skipping first registration to avoid profile update collision");
                            skipStartupCount--;
                            return;
                        }

                        if (checkIfElapsed()) {
                            Log.incrementCounter();
                            doRegistrationCheck();
                        }
                    }
                } else
                    Log.i(TAG, "connected to network type other than Wi-Fi");
        }
    }

    /**
     * A suspended device (status 3) uses the hourly back-off. Any other status waits a full 24
     * hours since the last saved check.
     */
    boolean checkIfElapsed() {
        if (mPrefs.getDeviceStatus() == 3)
            return hasSuspendedTimeElapsed();
        else
            return has24HrsElapsed();
    }

    private boolean has24HrsElapsed() {
        boolean has24HrsElapsed = false;
        long lastCheckTimeStamp = ApplicationPrefs.getInstance(mContext).getCfcRegCheckTs();

        long currentTimeStamp = System.currentTimeMillis();
        Log.i(TAG, new Object[]{"Current timestamp:", String.valueOf(currentTimeStamp), " Last check timestamp:", String.valueOf(lastCheckTimeStamp)});

        // For example, a check saved 23 hours ago gives 82,800,000 < 86,400,000, so no check.
        if ((currentTimeStamp - lastCheckTimeStamp) >= TWENTY_FOUR_HRS_IN_MILISEC) {
            Log.i(TAG, "Need to do registration check");
            has24HrsElapsed = true;
        }
        return has24HrsElapsed;
    }

    /**
     * If the calendar day has changed since the last check, the back-off index resets and a check
     * runs. Otherwise the wait is fibonacci(index) hours, and the index grows by one each time a
     * check is allowed.
     */
    private boolean hasSuspendedTimeElapsed() {
        boolean hasSuspendTimeElapsed = false;
        long lastCheckTimeStamp = ApplicationPrefs.getInstance(mContext).getCfcRegCheckTs();

        long currentTimeStamp = System.currentTimeMillis();

        Calendar lastTimeCal = Calendar.getInstance();
        lastTimeCal.setTimeInMillis(lastCheckTimeStamp);
        Calendar currentCal = Calendar.getInstance();

        if (compareDate(currentCal, lastTimeCal) > 0) {
            mPrefs.resetAcaSuspendIndex();
            hasSuspendTimeElapsed = true;
        } else {
            Log.i(TAG, new Object[]{"Current timestamp:", String.valueOf(currentTimeStamp), " Last check timestamp:", String.valueOf(lastCheckTimeStamp)});
            int acaSuspendBackOff = mPrefs.getAcaSuspendBackOffIndex();
            // Indexes 0..6 give waits of 0, 1, 1, 2, 3, 5 and 8 hours. Once the index passes 6, no
            // check runs until the date changes.
            if (acaSuspendBackOff <= MAX_BACKOFF_INDEX) {
                // For example, index 4 gives fibonacci(4) = 3, so 3 × 3,600,000 = 10,800,000 ms
                // must pass since the last check.
                long nextCheckTimeStamp = fibonacci(acaSuspendBackOff) * ONE_HOUR_IN_MILLISEC;
                if ((currentTimeStamp - lastCheckTimeStamp) >= nextCheckTimeStamp) {
                    Log.i(TAG, "Need to do registration check");
                    mPrefs.setAcaSuspendBackOffIndex(acaSuspendBackOff + 1);
                    hasSuspendTimeElapsed = true;
                }
            }
        }
        return hasSuspendTimeElapsed;
    }

    /**
     * Compares year, then month, then day of month, and only the sign is meaningful. January 31
     * against February 1 of the same year gives 1 from the month difference.
     */
    int compareDate(Calendar date1, Calendar date2) {
        if (date1.get(Calendar.YEAR) != date2.get(Calendar.YEAR)) {
            return date1.get(Calendar.YEAR) - date2.get(Calendar.YEAR);
        } else if (date1.get(Calendar.MONTH) != date2.get(Calendar.MONTH)) {
            return date1.get(Calendar.MONTH) - date2.get(Calendar.MONTH);
        } else {
            return date1.get(Calendar.DATE) - date2.get(Calendar.DATE);
        }
    }

    /**
     * Plain recursion: fibonacci(0) = 0, fibonacci(1) = 1, fibonacci(6) = 8. Any n ≤ 1, including
     * negatives, returns n itself.
     */
    int fibonacci(int n) {
        if (n <= 1) {
            return n;
        } else {
            return fibonacci(n - 1) + fibonacci(n - 2);
        }
    }

    /**
     * Inner class, so it calls back into the singleton that subscribed it; null events are
     * dropped.
     */
    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent> {
        @Override
        public void onEvent(OMConnectionProgressEvent evt) {
            if (evt != null)
                onConnectionEvent(evt);
        }
    }


    @Override
    public void httpInterfaceCallback(UserRequest req) {
        // Locks the same monitor as the synchronized doRegistrationCheck, so a reply is never
        // processed while a new check is being sent.
        synchronized (this) {
            int statusCode = mHttpMgr.getStatusCode();
            // Non-200 replies are only logged; no timestamp is saved, so the next qualifying
            // connection may check again.
            if (statusCode != HttpURLConnection.HTTP_OK)
                Log.e(TAG, "http error code " + statusCode);
            else {
                Log.i(TAG, "processing authorization resposne stream");
                processHttpResponse(mHttpMgr.getResponseData());
            }
        }
    }

    /**
     * Expects the upper-case status. Anything other than the three listed strings maps to 0.
     */
    public static int getMappedDeviceStatusCode(String status) {
        int result = 0;
        switch (status) {
            case UN_REGISTERED:
                result = 2;
                break;
            case REGISTERED:
                result = 1;
                break;
            case SUSPENDED:
                result = 3;
                break;
            default:
                result = 0;
        }
        return result;
    }

}
