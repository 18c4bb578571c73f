/*
 * Runs a provisioning job from the query parameters of the intent's data URI and reports the
 * outcome as a broadcast that carries an integer result code. onHandleWork checks the parameters,
 * decodes the password if asked, builds a Configuration and calls ProvisionManager.doProvision.
 * Statuses that are known at once are reported straight away. While the service exists it is
 * subscribed through ProvisionReceiver to provision events, and onProvisionCallback maps a
 * completed operation's result to the same codes and then stops the service. Silent mode sends
 * results through LocalBroadcastManager; otherwise a normal broadcast is sent.
 */
package com.sollevel.service;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.constants.ActivationMode;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.update.Configuration;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.Log;
import com.sollevel.util.SecureProvisionUtil;
import com.sollevel.util.StringUtil;

public class ClientProvisioning extends JobIntentService implements  ProvisionReceiver.Callback{

    private static String TAG = "OM.ClientProvisioning";
    /**
     * Flag values from the query, compared ignoring case, so y and n are accepted too.
     */
    private static final String YES = "Y";
    private static final String NO = "N";
    /**
     * Set for each job in onHandleWork and read by notifyProvisionResult, also for later provision
     * events, so it always reflects the latest job.
     */
    Boolean mSilentActivation = false;
    // provision result constants
    public static final int PROVISION_RESULT_SUCCESS = 0;
    /**
     * Failure codes sent in EXTRA_RESULT next to SUCCESS (0). 10-11 cover bad input, 20-23
     * incompatible credential settings, and 30-34 server, activation, connectivity, lookup and
     * busy outcomes.
     */
    public static final int PROVISION_RESULT_FAILED = 1;
    public static final int PROVISION_RESULT_INTERNAL_ERROR = 2;
    public static final int PROVISION_RESULT_INVALID_PROFILE = 10;
    public static final int PROVISION_RESULT_INVALID_PARAMETER = 11;
    public static final int PROVISION_RESULT_INCOMPATIBLE_DOMAIN = 20;
    public static final int PROVISION_RESULT_INCOMPATIBLE_PREFIX = 21;
    public static final int PROVISION_RESULT_INCOMPATIBLE_AUTOLOGIN = 22;
    public static final int PROVISION_RESULT_INCOMPATIBLE_USERNAME_PASSWORD = 23;
    public static final int PROVISION_RESULT_SERVER_ERROR = 30;
    public static final int PROVISION_RESULT_ACTIVATION_ERROR = 31;
    public static final int PROVISION_RESULT_NO_INTERNET = 32;
    public static final int PROVISION_RESULT_PROFILE_NOT_FOUND = 33;
    public static final int PROVISION_RESULT_PROVISION_BUSY = 34;
    /**
     * Action and extra name of the result broadcast built in notifyProvisionResult.
     */
    public static String ACTION_PROVISION_RESULT = "client_x.android.prov.result";
    public static String EXTRA_RESULT = "EXTRA_RESULT";


    /**
     * Registered in onCreate and unregistered in onDestroy, so provision events reach this service
     * only while it exists.
     */
    private ProvisionReceiver mProvisionReceiver = new ProvisionReceiver();

    @Override
    public void onCreate() {
        // Subscribing here lets onProvisionCallback receive completion events for operations that
        // onHandleWork starts.
        mProvisionReceiver.register(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mProvisionReceiver.unregister();
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Set once the outcome is final. It stays false when there is no intent or URI, when a
        // silent job finds the manager busy, or when doProvision returns a status that is not
        // listed below.
        boolean mStopService = false;

        if(intent != null){
            // get provisioning parameters
            Uri uri = intent.getData();
            if (uri != null) {

                // A missing parameter comes back as null. The profile id, username, domain and
                // prefix are passed on unchanged.
                String profileId = uri.getQueryParameter("pid");
                String profilePin = uri.getQueryParameter("pin");
                String testMode = uri.getQueryParameter("test");
                String obfuscated = uri.getQueryParameter("obfuscation");

                String userName = uri.getQueryParameter("username");
                String userPassword = uri.getQueryParameter("password");
                String userDomain = uri.getQueryParameter("domain");
                String providerPrefix = uri.getQueryParameter("prefix");
                String autoLogin = uri.getQueryParameter("autologin");
                //Silent Mode
                String silentMode = uri.getQueryParameter("silentmode");
                //Obfuscation version
                String obfuscationVersion = uri.getQueryParameter("version");

                mSilentActivation = false;
                // check for silent mode
                boolean isUI = true;
                // Only Y, in any case, turns on silent mode. doProvision then gets isUI as false,
                // and results go out through the local broadcast.
                if (silentMode != null && silentMode.equalsIgnoreCase(YES)){
                    isUI = false;
                    mSilentActivation = true;
                    Log.i(TAG, "Provisioning started  in Silent Mode");
                }

                // check to see if the password needs unobfuscating
                boolean parseError = false;
                // Decoding runs only when this flag is Y and the password is not empty. The
                // URI-decoded text goes to the v2 routine only when version is exactly 2;
                // otherwise it goes to the older routine.
                boolean isUnobfuscate = ((obfuscated != null) && obfuscated.equalsIgnoreCase(YES));
                if (isUnobfuscate && StringUtil.isNullOrEmpty(userPassword) == false) {
                    // unobfuscate the password since there's data in the field
                    String encodedUserPassword = Uri.decode(userPassword);
                    String decodedUserPassword;
                    if ((StringUtil.isNullOrEmpty(obfuscationVersion) == false) &&
                            obfuscationVersion.equals("2")) {
                        // use new key v2
                        decodedUserPassword = SecureProvisionUtil.unObfuscateDatav2(encodedUserPassword);
                    } else {
                        // use original key
                        decodedUserPassword = SecureProvisionUtil.unObfuscateData(encodedUserPassword);
                    }

                    // A null result counts as a parse error. INVALID_PARAMETER is reported and no
                    // provisioning runs.
                    if (decodedUserPassword == null) {
                        parseError = true;
                        Log.i(TAG, "invalid parameter");
                        notifyProvisionResult(PROVISION_RESULT_INVALID_PARAMETER);
                    }
                    else {
                        // use the unobfuscated password
                        userPassword = decodedUserPassword;
                    }
                }

                // check to see if provisioning parameters are valid
                if (autoLogin != null &&
                        autoLogin.equalsIgnoreCase(YES) == false && autoLogin.equalsIgnoreCase(NO) == false) {
                    // When autologin is present it must be Y or N. This chain runs after the
                    // decode step, so a decode failure together with a bad autologin sends
                    // INVALID_PARAMETER twice.
                    parseError = true;
                    Log.i(TAG, "invalid parameter");
                    notifyProvisionResult(PROVISION_RESULT_INVALID_PARAMETER);
                }
                else if (StringUtil.isNullOrEmpty(profileId) == false &&
                        (testMode != null &&
                                testMode.equalsIgnoreCase(YES) == false && testMode.equalsIgnoreCase(NO) == false)) {
                    // The test flag is checked only when a profile id is given, and then it must
                    // be Y, N or absent. For example, pid=abc&test=maybe fails, while test=maybe
                    // with no pid passes and isTestMode is false.
                    parseError = true;
                    Log.i(TAG, "invalid parameter");
                    notifyProvisionResult(PROVISION_RESULT_INVALID_PARAMETER);
                }
                // set up credentials configuration
                Configuration config = null;
                if (parseError == false) {
                    // autoLoginSet records whether the parameter appeared at all and is passed
                    // apart from autoLoginStatus, so an absent flag and N stay distinct.
                    // autoLoginStatus is true only for Y.
                    boolean autoLoginSet = (autoLogin != null);
                    boolean autoLoginStatus = (autoLoginSet && autoLogin.equalsIgnoreCase(YES));
                    config = new Configuration(providerPrefix, userName, userDomain, userPassword, autoLoginSet, autoLoginStatus);

                    // run provisioning operation
                    String hostUri = "";
                    // doProvision gets an empty host URI and, when no pin was given, an empty PIN
                    // rather than null.
                    if (profilePin == null) {
                        profilePin = "";     // use empty PIN from URI
                    }

                    // Test mode is on only for Y. Absent or N means false.
                    boolean isTestMode = (testMode != null && testMode.equalsIgnoreCase(YES));
                    ProvisionManager provisionManager = ProvisionManager.getInstance(getApplicationContext());
                    ProvisionManager.ProvisionStatus status =
                            provisionManager.doProvision(profileId, profilePin, hostUri, isTestMode, config, isUI, ActivationMode.URL_DRIVEN);
                    // When busy, a silent job reports PROVISION_BUSY and keeps the service
                    // running, while a UI job reports FAILED and stops. Statuses not listed here
                    // send nothing now; a later completed provision event is reported by
                    // onProvisionCallback.
                    if (status == ProvisionManager.ProvisionStatus.STATUS_BUSY) {
                        if (mSilentActivation){
                            notifyProvisionResult(PROVISION_RESULT_PROVISION_BUSY);
                        } else {
                            mStopService = true;
                            notifyProvisionResult(PROVISION_RESULT_FAILED);
                        }

                    } else if (status == ProvisionManager.ProvisionStatus.STATUS_INVALID_PROFILE) {
                        mStopService = true;
                        notifyProvisionResult(PROVISION_RESULT_INVALID_PROFILE);
                    } else if (status == ProvisionManager.ProvisionStatus.STATUS_NOT_POSSIBLE) {
                        mStopService = true;
                        notifyProvisionResult(PROVISION_RESULT_NO_INTERNET);
                    } else if (status == ProvisionManager.ProvisionStatus.STATUS_PROVISION_SUCCESSFUL) {
                        mStopService = true;
                        notifyProvisionResult(PROVISION_RESULT_SUCCESS);
                    }
                } else {
                    // The parameter error was already broadcast above, so the service only stops.
                    mStopService = true;
                }
            }
        }
        // stopSelf is skipped while no final result is known, leaving the service to wait for a
        // provision event.
        if (mStopService){
            stopSelf();
        }
    }

    /**
     * Silent jobs keep the result intent inside the app through LocalBroadcastManager. Other jobs
     * send a normal broadcast.
     */
    private void notifyProvisionResult(int result) {
        Intent intent = new Intent(ACTION_PROVISION_RESULT);
        intent.putExtra(EXTRA_RESULT, result);
        if (mSilentActivation){
            Log.i(TAG, "Notifying Provision Result in Silent Mode " + result);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else {
            sendBroadcast(intent);
        }
    }

    /**
     * Synchronized on the service instance, and ignores events in any state other than
     * PROVISION_COMPLETED. A completed event maps ProvisionResult to a result code: for example,
     * INVALID_PIN and INVALID_PROFILE_MODE both become PROFILE_NOT_FOUND (33), and any result not
     * listed becomes FAILED (1). The code is broadcast and then the service stops.
     */
    @Override
    public void onProvisionCallback(OMProvisionEvent resultEvent) {
        synchronized (this) {
            ProvisionManager.ProvisionOperationState state = resultEvent.getOperationState();
            ProvisionManager.ProvisionResult res = resultEvent.getResult();

            Log.i(TAG, "state:", state, "result:", res);
            if (state == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED) {
                // Every branch, including default, overwrites this value.
                int result = 0;

                switch(res) {
                    case SUCCESS:
                        result = PROVISION_RESULT_SUCCESS;
                        break;
                    case INTERNAL_ERROR:
                        result = PROVISION_RESULT_INTERNAL_ERROR;
                        break;
                    case INVALID_PROFILEID:
                        result = PROVISION_RESULT_INVALID_PROFILE;
                        break;
                    case INVALID_PIN:
                    case INVALID_PROFILE_MODE:
                        result = PROVISION_RESULT_PROFILE_NOT_FOUND;
                        break;
                    case INCOMPATIBLE_DOMAIN:
                        result = PROVISION_RESULT_INCOMPATIBLE_DOMAIN;
                        break;
                    case INCOMPATIBLE_PREFIX:
                        result = PROVISION_RESULT_INCOMPATIBLE_PREFIX;
                        break;
                    case INCOMPATIBLE_USERNAME:
                    case INCOMPATIBLE_PASSWORD:
                        result = PROVISION_RESULT_INCOMPATIBLE_USERNAME_PASSWORD;
                        break;
                    case INCOMPATIBLE_AUTO_CONNECT:
                        result = PROVISION_RESULT_INCOMPATIBLE_AUTOLOGIN;
                        break;
                    case SERVER_ERROR:
                        result = PROVISION_RESULT_SERVER_ERROR;
                        break;
                    case ACTIVATION_ERROR:
                        result = PROVISION_RESULT_ACTIVATION_ERROR;
                        break;
                    case NO_INTERNET_CONNECTION:
                        result = PROVISION_RESULT_NO_INTERNET;
                        break;
                    default:
                        result = PROVISION_RESULT_FAILED;
                }

                notifyProvisionResult(result);
                stopSelf();
            }
        }
    }
}
