/*
 * Drives the client's move to server-issued ACA credentials. Event listeners decide when a
 * credential request, a reissue request, an email submission or a roam-user retry is needed, and
 * each posts a start event to a small state machine. Entering the machine's in-progress state
 * builds a JSON POST and sends it through an HTTP helper. The helper's callback parses the
 * server's result code, updates stored credentials, preferences and the persisted UI state, and
 * broadcasts state-change, response and diagnostics events. It then posts a done event, which
 * returns the machine to idle. The singleton, its static context and the diagnostics payload are
 * shared by all of these paths.
 */
package com.sollevel.aca;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sollevel.R;
import com.sollevel.auth.ixvirio.DSRegData;
import com.sollevel.auth.ixvirio.DSRegistrar;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumCredentialType;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.AcaPreference;
import com.sollevel.data.AccountsXml;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAcaMigrationResponseEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMRequestAcaReissueEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.sqm.SQMHelper;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.Constants;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.EncryptionUtil;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;
import com.sollevel.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles ACA message processing.
 */

public class AcaMigrationManager
{
    private static final String TAG = "OM.AcaMigrationManager";

    public static final String ACA_ROAM_USER_MIGRATION = "aca_roam_user_migration";

    /**
     * Result code that routes to handleRoamServerUser. Like every other result value, it is
     * compared case-insensitively against the response's result field.
     */
    private static final String ACA_ROAM_USER_SKIP_THIS_STEP_AND_RETRY = "RS_AuthorizationFailed_Retry";
    // Action values.
    private static final String SUCCESS = "Success";
    /**
     * processHttpResponse matches each of these strings with equalsIgnoreCase against the result
     * field, so "success" and "SUCCESS" pick the same branch. A value that matches none of them
     * falls into the unknown-code branch, which clears the migration attempt timestamp.
     */
    private static final String EMAIL_ADDRESS_REQUIRED = "emailRequired";
    private static final String SERVICE_NOT_ENABLED = "ServiceNotEnabled";
    private static final String INVALID_EMAIL_COMPANY_NOT_FOUND = "InvalidEmail_CompanyNotFound";
    private static final String VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND = "ValidEmail_FavoriteProfileNotFound";
    private static final String EMAIL_SENT = "EmailSent";
    private static final String NO_ACTION = "NoAction";
    private static final String AUTHORIZED_RETRY_LATER = "AuthorizedRetryLater";
    private static final String SERVER_ERROR = "ServerError";
    private static final String DEACTIVATE_USER_SUSPENDED = "Deactivate_UserSuspended";

    // Domain separator
    private static final String DOMAIN_SEPARATOR = "@";
    /**
     * Each listener field holds the receiver that is currently subscribed, so that its register
     * method can unsubscribe it before subscribing a fresh one.
     */
    private AcaEmailAddressProvidedListener mAcaEmailAddressProvidedListener;
    /**
     * Equals 86,400,000 milliseconds. It is compared against the gap between the current time and
     * a saved attempt timestamp, so a saved 0 counts as elapsed on any current clock.
     */
    private static final long TWENTY_FOUR_HRS_IN_MILISEC = 24 * 60 * 60 * 1000;
    /**
     * Static so that the static body builders can read it. It is set only by the constructor, from
     * the context passed to the first getInstance call, and is not reassigned afterwards.
     */
    private static Context sContext;
    private AcaReissueEventListener mACAReissueEventListener;
    /**
     * Counts delayed resends after an AuthorizedRetryLater result. Every other result code resets
     * it to zero, and it is also reset once it has reached three.
     */
    private int mAuthorisedRetryCount=0;
    
    /**
     * Keeps requests one at a time: a request is sent only on entering the in-progress state. The
     * machine goes back to idle on the done event that follows each HTTP callback, or when the
     * state times out.
     */
    AcaMigrationStateMachine mStateMachine;
    /**
     * Each request's parameter builder replaces this with a new payload, which is then filled with
     * response data and attached to broadcast events. Response handling therefore relies on a
     * request having been built earlier in this process.
     */
    AcaMigrationDiagPayload mAcaDiagPayload;
    
    private ProvisioningEventListener mProvisionEventListener;
    private ICoreCallback mCallback;

    /**
     * Latest outcome of a user-facing request, SendEmail or RsUserRetry. It stays null until the
     * first such response has been handled.
     */
    private AcaMigrationResponse mLastAcaSendEmailResponse = null;

    private ConnectivityEventListener mConnectivityEventListener;

    /**
     * The state machine is created before the listeners are subscribed, because every listener
     * posts its start events into it.
     */
    private AcaMigrationManager(Context context)
    {
        sContext = context;
        mStateMachine = new AcaMigrationStateMachine(sContext, "OM.AcaMigrationStateMachine", "OM.AcaMigrationManager");
        registerConnectionEventListener();
        registerAcaReissueRequestListener();
        registerEmailAddressProvidedEventListener();
        registerProvisioningEventListener();
        SQMHelper.registerAcaMigrationListener(sContext);
    }

    public AcaMigrationResponse getLastAcaSendEmailResponse()
    {
        return mLastAcaSendEmailResponse;
    }

    private static AcaMigrationManager _instance;
    /**
     * Synchronized so that only one instance is ever built. The context passed on later calls is
     * ignored, because sContext keeps the first one.
     */
    public static synchronized AcaMigrationManager getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new AcaMigrationManager(context);
        }
        return _instance;
    }

    /**
     * Outcomes reported to the UI through OMAcaMigrationResponseEvent and kept in
     * mLastAcaSendEmailResponse.
     */
    public enum AcaMigrationResponse
    {
        INIT, // initial value
        HTTPINTERFACE_ERRORS, // success is false, HTTP interface errors
        INVALID_EMAIL_COMPANY_NOT_FOUND,
        VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND,
        EMAIL_SENT,
        RS_USER_RETRY_FAILED
    }

    /**
     * Most UI launches go through this callback. While it is unset, the launch helpers below log
     * an error and skip the launch.
     */
    public void registerCallback(ICoreCallback callback)
    {
        mCallback = callback;
    }
    /**
     * Unsubscribing the existing receiver first means a repeated call does not leave two receivers
     * handling the same event. The other three register methods follow the same pattern.
     */
    private void registerProvisioningEventListener()
    {
        if (mProvisionEventListener != null)
        {
            EventCenter.getInstance().unsubscribe(mProvisionEventListener);
        }
        mProvisionEventListener = new ProvisioningEventListener();
        EventCenter.getInstance().subscribe(OMProvisionEvent.class, mProvisionEventListener);
    }

    /**
     * Send email address to server
     */
    void registerEmailAddressProvidedEventListener()
    {
        if (mAcaEmailAddressProvidedListener != null)
        {
            EventCenter.getInstance().unsubscribe(mAcaEmailAddressProvidedListener);
        }
        mAcaEmailAddressProvidedListener = new AcaEmailAddressProvidedListener();
        EventCenter.getInstance().subscribe(OMAcaEmailAddressProvidedEvent.class, mAcaEmailAddressProvidedListener);
    }
    
    void registerAcaReissueRequestListener()
    {
        if (mACAReissueEventListener != null)
        {
            EventCenter.getInstance().unsubscribe(mACAReissueEventListener);
        }
        mACAReissueEventListener = new AcaReissueEventListener();
        EventCenter.getInstance().subscribe(OMRequestAcaReissueEvent.class, mACAReissueEventListener);
    }

    void registerConnectionEventListener()
    {
        if (mConnectivityEventListener != null)
        {
            EventCenter.getInstance().unsubscribe(mConnectivityEventListener);
        }
        mConnectivityEventListener = new ConnectivityEventListener();
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityEventListener);
    }

    /**
     * Stored by ordinal through AcaPreference, so reordering or removing constants changes what
     * the stored integers mean. launchAcaUI indexes values() with the stored int, which throws for
     * a number outside the range 0 to 7.
     */
    public enum AcaUIState {
        NONE,
        EMAIL_VERIFICATION_START,
        EMAIL_VERIFIED,
        ENTER_ACTIVATION_CODE,
        ACTIVATION_CODE_ENTERED,
        SUCCEEDED,
        DEACTIVATED,
        RS_USER_TRY_AFTER_AUTH_SUCCESS
    }

    /**
     * Launch UI based on the current ACA ui state. Returns current UI state (which is not none)
     * @return AcaUIState
     */
    public AcaUIState launchAcaUI()
    {
        // Reads the persisted UI state and launches the matching screen through the callback. The
        // returned state tells the caller what is pending; NONE means nothing was launched.
        AcaUIState returnState = AcaUIState.NONE;
        ProvisionManager.ProvisionStatus lastProvisionStatus = ProvisionManager.getInstance(sContext).getLastProvisionStatus();
        // Both configuration in progress and provisioning in progress count as activation in
        // progress. In either case, relaunching the email-verified or code-entry screens is
        // suppressed.
        boolean isProvisionInProgress = lastProvisionStatus == ProvisionManager.ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS
                               || lastProvisionStatus == ProvisionManager.ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
        // Example: a stored 2 selects EMAIL_VERIFIED, the third constant, while a stored 0 selects
        // NONE and launches nothing.
        AcaUIState acaUIState = AcaUIState.values()[AcaPreference.getAcaUIState(sContext)];
        ArrayList<String> domains = AcaPreference.getAcaDomainList(sContext);
        switch(acaUIState)
        {
            case EMAIL_VERIFICATION_START:
                launchEmailVerificationStartActivity(domains);
                returnState = AcaUIState.EMAIL_VERIFICATION_START;
                break;
            case EMAIL_VERIFIED:
                // While activation runs, the verified screen is not relaunched, and the caller is
                // told that the activation code has already been entered.
                if (isProvisionInProgress)
                {
                    Log.i(TAG, "Activation is in progress..");
                    returnState = AcaUIState.ACTIVATION_CODE_ENTERED;
                }
                else
                {
                    handleEmailVerifiedResponse(domains);
                    returnState = AcaUIState.EMAIL_VERIFIED;
                }
                break;
            case DEACTIVATED:
                launchAcaDeactivatedActivity();
                returnState = AcaUIState.DEACTIVATED;
                break;
            // No screen is launched in this case. The caller learns from the return value that
            // code entry is pending, unless activation is already running.
            case ENTER_ACTIVATION_CODE:
                if (isProvisionInProgress)
                {
                    Log.i(TAG, "Activation is in progress..");
                    returnState = AcaUIState.ACTIVATION_CODE_ENTERED;
                }
                else
                {
                    returnState = AcaUIState.ENTER_ACTIVATION_CODE;
                }
                break;
           case SUCCEEDED:
                launchAcaSucceededActivity();
                returnState = AcaUIState.SUCCEEDED;
                break;
            // NONE, ACTIVATION_CODE_ENTERED and RS_USER_TRY_AFTER_AUTH_SUCCESS all launch nothing
            // and return NONE.
            case NONE:
            default:
                break;
        }

        Log.i(TAG, "launchAcaUI: returning:", returnState);
        return returnState;
    }
    /***
     *   getPostParams - creates HTTP POST parameters from the string set in JSON format
     *   
     *   If the request type is AcaCredReissueRequest, "activationemail" parameter is set
     *   
     *   @throws UnsupportedEncodingException
     */
    private String getPostParams(ACARequestType requestType) throws UnsupportedEncodingException
    {
        // Gathers device, product, configuration and stored user data. It records a view of that
        // data without the password in a fresh diagnostics payload, then serialises the full set,
        // password included, as the JSON body for credential, roam-retry and reissue requests.
        String targetClass = sContext.getString(R.string.target_class);
        String entityName = sContext.getString(R.string.entity_name);
        String internalVersion = sContext.getString(R.string.ipass_internal_version_number);
        String language = Locale.getDefault().toString();
        String guid = DeviceInfo.getSecuredDeviceId(sContext); 
        String manufacturer = StringUtil.XmlEscape(Build.MANUFACTURER);
        String model = StringUtil.XmlEscape(Build.MODEL);
        Log.i(TAG, "manufacturer:", manufacturer, "model:", model);
        Config cfg = Config.getInstance(sContext);
        String profileId = cfg.getProfileID();
        String customerId = cfg.getCompanyID();

        String userNAI = getUserNAI();
        UserPref userPref = UserPref.getInstance(sContext);
        String password = userPref.getPassword();
        String dialerId = ApplicationPrefs.getInstance(sContext).getClientID();
        String emailAddress = "";
        // Only a reissue request carries the stored activation email. For other requests
        // emailAddress stays empty, and getPostData leaves the field out.
        if (requestType == ACARequestType.AcaCredReissueRequest)
        {
           emailAddress = userPref.getActivationEmail();   
        }
        
        // A new payload is made for each request, so diagnostics from the previous request are
        // dropped here.
        mAcaDiagPayload = new AcaMigrationDiagPayload();
        // The diagnostics copy records only whether a password exists, as a boolean, and never the
        // password itself.
        setAcaRequestParams(mAcaDiagPayload.mRequestParams, language, "Android", targetClass,
                entityName, internalVersion, guid, manufacturer, model, userNAI, 
        		!StringUtil.isNullOrEmpty(password), profileId, customerId, emailAddress,
                dialerId, requestType);

        return getPostData(language, "Android", targetClass, entityName, internalVersion, 
                           guid, manufacturer, model, userNAI, 
                           password, profileId, customerId, emailAddress, dialerId);
    }

    /**
     * Builds the SendEmail body, which carries no username or password. The profile id comes from
     * AcaPreference, where handleEmailAddressRequired saved it, rather than from Config.
     */
    private String getEmailIdPostParams(String emailAddress) throws UnsupportedEncodingException
    {
        String publicKey = EncryptionUtil.getPublicKey();
        String targetClass = sContext.getString(R.string.target_class);
        String entityName = sContext.getString(R.string.entity_name);
        String internalVersion = sContext.getString(R.string.ipass_internal_version_number);
        String language = Locale.getDefault().toString();
        String guid = DeviceInfo.getSecuredDeviceId(sContext);
        String manufacturer = StringUtil.XmlEscape(Build.MANUFACTURER);
        String model = StringUtil.XmlEscape(Build.MODEL);
        Log.i(TAG, "manufacturer:", manufacturer, "model:", model);
        Config cfg = Config.getInstance(sContext);
        String profileId = AcaPreference.getProfileId(sContext);
        String customerId = cfg.getCompanyID();
        String userNAI = getUserNAI();
        UserPref userPref = UserPref.getInstance(sContext);
        String password = userPref.getPassword();

        mAcaDiagPayload = new AcaMigrationDiagPayload();
        // Email submissions record an empty dialer id in diagnostics, and the body sent for them
        // has no dialer id field.
        setAcaRequestParams(mAcaDiagPayload.mRequestParams, language, "Android", targetClass,
                entityName, internalVersion, guid, manufacturer, model, userNAI,
                !StringUtil.isNullOrEmpty(password), profileId, customerId,
                emailAddress, "", ACARequestType.SendEmail);

        return getEmailIdPostData(language, "Android", targetClass, entityName, 
                                  internalVersion, publicKey, guid, manufacturer, 
                                  model, emailAddress, profileId);
    }

    /*
     * Get the user name in NAI format
     * format - <prefix><username>@<domain>
     */

    private String getUserNAI()
    {
        // Example: prefix "x", user "bob" and domain "corp" give "xbob@corp". With an empty domain
        // the format yields "xbob@", and the trailing separator is then removed to give "xbob". An
        // empty user name gives an empty string.
        UserPref userPref = UserPref.getInstance(sContext);        
        String prefix = userPref.getPrefix();
        String userName = userPref.getUserName();
        String domain = userPref.getDomain(); 
        String NAI = "";
        
        if (!StringUtil.isNullOrEmpty(userName))
        {           
            NAI = String.format("%s%s@%s", prefix, userName, domain);           
        }         
        // Remove last '@', if domain is empty
        if (NAI.endsWith(DOMAIN_SEPARATOR))
        {
            StringBuffer buf = new StringBuffer(NAI);
            buf.deleteCharAt(NAI.length() - 1);
            NAI = buf.toString();
        }

        Log.i(TAG, "userNAI: ", Util.obfuscateParam(NAI, userName, 2, true));
        return NAI;
    }

    /*
     * Get the cred from Json Response string
     */

    private String getCredFromJsonResponse(String jsonResponse)
    {
        // Used only for diagnostics. Builds the same prefix-user@domain form as getUserNAI, but
        // from the response's credentials object. Absent credentials return an empty string. A
        // parse error is logged, and any fields read before it are still used.
        String username = "";
        String domain = "";
        String prefix = "";
        String NAI = "";

        try {
          JSONObject jsonObj = new JSONObject(jsonResponse);
          if (!jsonObj.isNull("credentials"))
          {
              JSONObject creds = jsonObj.getJSONObject("credentials");
              if (!creds.isNull("prefix"))
              {
                  prefix = creds.getString("prefix");
              }
              else
              {
                  Log.i(TAG, "handleSuccessResponse: prefix value is null");
              }

              if (!creds.isNull("username"))
              {
                  username = creds.getString("username");
              }
              else
              {
                  Log.i(TAG, "handleSuccessResponse: username value is null");
              }

              if (!creds.isNull("domain"))
              {
                  domain = creds.getString("domain");
              }
              else
              {
                  Log.i(TAG, "handleSuccessResponse: domain value is null");
              }
          }
          else
          {
              Log.i(TAG, "null credentials");
              return "";
          }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        // Without a username no NAI is built, even when prefix and domain were present, so the
        // result stays empty.
        if (!StringUtil.isNullOrEmpty(username))
        {
            NAI = String.format("%s%s@%s", prefix, username, domain);
        }

        // Remove last '@', if domain is empty
        if (NAI.endsWith(DOMAIN_SEPARATOR))
        {
            StringBuffer buf = new StringBuffer(NAI);
            buf.deleteCharAt(NAI.length() - 1);
            NAI = buf.toString();
        }

        Log.i(TAG, "Cred from JSON response :", Util.addEncDelimiter(Util.obfuscateParam(NAI, username, 2, false)));
        return NAI;
    }

    /**
     * Example: a saved value of 1,000 with a current time of 86,401,000 gives a gap of exactly
     * 86,400,000, which counts as elapsed. A saved 0 returns true without the elapsed log line. A
     * clock set earlier than the saved time gives a negative gap and returns false.
     */
    private boolean has24HrsElapsed(long lastCheckTimeStamp)
    {
        long currentTimeStamp = System.currentTimeMillis();

        Log.i(TAG, "Current timestamp:", String.valueOf(currentTimeStamp),
              " Last check timestamp:", String.valueOf(lastCheckTimeStamp));
        if (currentTimeStamp - lastCheckTimeStamp >= TWENTY_FOUR_HRS_IN_MILISEC)
        {
            if (lastCheckTimeStamp > 0)
                Log.i(TAG, "24 hrs have elapsed");
            return true;
        }
        else
        {
            Log.i(TAG, "24 hrs have not elapsed");
            return false;
        }
    }

    /**
     * Clears the deactivated flag and the stored client base version that handleAcaDeactivation
     * sets when it deactivates an activated client.
     */
    public void resetAcaDeactivationState()
    {
        AcaPreference.setAcaDeactivated(sContext, false);
        AcaPreference.saveClientBaseVersion(sContext, 0);
        Log.i(TAG, "Resetting aca deactivate flag..");
    }

    /**
     * Verifies if the aca credentials needs to be configured, and calls initiates to fetch the credentials if need.
     * The method is only called when the account is activated.
     */
    private synchronized void checkAndConfigureACACreds(boolean isConnectEvent)
    {
        // Branches in priority order. A migration request comes first. A reissue request comes
        // second and only on a connect event. Each is gated by its own 24-hour attempt timestamp.
        // If neither fires, and ACA is now disabled while ACA_MIGRATED credentials are stored, the
        // saved non-ACA credentials are restored.
        if (isACAMigrationAllowed()
                && has24HrsElapsed(ApplicationPrefs.getInstance(sContext).getACAMigrationAttemptTS()))
        {
            sendAcaRequestStartEvent(ACARequestType.AcaCredRequest);
        }
        else if (isConnectEvent && needForACACredReissue()
                && has24HrsElapsed(ApplicationPrefs.getInstance(sContext).getACAReissueAttemptTS())) 
        {
            sendAcaRequestStartEvent(ACARequestType.AcaCredReissueRequest);
        }
        else
        {
            boolean isAcaEnabledInAccount = Config.getInstance(sContext).isACAEnaledInAccounts();
            boolean isAcaMigratedCred = UserPref.getInstance(sContext).getCredType()
                    == EnumCredentialType.ACA_MIGRATED;
            if (!isAcaEnabledInAccount && isAcaMigratedCred)
            {
                Log.i(TAG, "ACA is disabled in accounts, and ACAMigrated credentials are available..");
                restoreNonAcaCredentials(Config.getInstance(sContext));
            }
        }
    }

    /**
     * Checks if the ACA migration is allowed or not based on the following conditions
     *   1. ACA should be enabled in the provisioning xml
     *   2. AutoAssigned credentials should not yet be available when ACA is enabled in the provisioning xml
     *
     */
    private boolean isACAMigrationAllowed()
    {
        // Truth table: ACA disabled gives false. ACA enabled with a credential type other than
        // ACA_MIGRATED or AUTO_ASSIGNED gives true. ACA enabled with either of those two types
        // gives false.
        boolean isAcaEnabledInAccount = Config.getInstance(sContext).isACAEnaledInAccounts();
        EnumCredentialType credType = UserPref.getInstance(sContext).getCredType();
        boolean hasAutoAssignedCreds = credType == EnumCredentialType.ACA_MIGRATED || credType == EnumCredentialType.AUTO_ASSIGNED;
        if (!isAcaEnabledInAccount)
        {
            return false;
        }
        
        if (!hasAutoAssignedCreds)
        {
            Log.i(TAG, "ACA is enabled in accounts, but ACA credentials are not available.." +
                   "initiating ACA migration process");
            return true;
        }
        
        Log.i(TAG, "Already migrated to ACA");
        return false;
    }

    private boolean needForACACredReissue()
    {
        // A reissue is considered only when UserPref reports auto-assigned credentials. Then
        // either missing credential parts or a REJECTED credentials check is enough to trigger it.
        boolean hasAutoAssignedCreds = UserPref.getInstance(sContext).isAutoAssignedCredentials();
        if (hasAutoAssignedCreds)
        {
            if (isACACredEmpty()) 
            {
                Log.i(TAG, "aca:isACACredEmpty() returned true, need to start reissue request");
                return true;
            }
            
            if (credentialsCheckRejected()) 
            {
                Log.i(TAG, "aca:CredentailsCheck rejected the creds, need to start reissue request");
                return true;
            }
        }
        
        return false;
    }
    
    private boolean credentialsCheckRejected()
    {
        // Exact, case-sensitive match. handleSuccessResponse sets the result to UNRESOLVED after a
        // successful reissue when credentials checking is enabled, which stops this check from
        // firing again.
        return UserPref.getInstance(sContext).getAuthCheckResult().equals("REJECTED") ;
    }

    private boolean isACACredEmpty()
    {
        // Any one of username, domain, auth token or secret being null or empty counts as empty
        // credentials.
        UserPref user= UserPref.getInstance(sContext);
        String username = user.getUserName();
        String domain = user.getDomain();
        if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(domain)) 
            return true;
        
        String authToken = user.getAcaUserAuthToken();
        String secret = user.getAcaSecret();
        
        if (StringUtil.isNullOrEmpty(authToken) || StringUtil.isNullOrEmpty(secret)){
            Log.i(TAG, "isACACredEmpty: dynamic password param/s missing, re-issue required..");
            return true;
        }
        
        return false;
    }

    private boolean isProvisionSuccessful(ProvisionManager.ProvisionOperationState operationState,
            ProvisionManager.ProvisionResult result)
    {
        // Only a completed operation that also has a SUCCESS result counts. An in-progress
        // operation or a failed result does not.
        return (operationState ==  ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED
                && result == ProvisionManager.ProvisionResult.SUCCESS);
    }

    /**
     * processHttpResponse handles ACA http response from the server
     * @param responseData - http response
     * @param requestType - ACARequestType
     */
    private void processHttpResponse(String responseData, int requestType)
    {
        // Called only for HTTP 200. The result field selects a branch. Each branch chooses one of
        // three things for the migration attempt timestamp: clear it (0 lets the next check run at
        // once), stamp it with the current time (blocking migration checks for 24 hours), or leave
        // it. Each branch also decides whether notifications are closed at the end. requestType is
        // the ordinal of the ACARequestType that was sent.
        try
        {
            String responseCode = getResult(responseData);
            // Diagnostics go out before any branching, so they are sent even for unknown codes. A
            // body without a result field produces an empty result code.
            sendAcaMigrationDiagEvent(String.valueOf(200), "", responseCode, responseData);
            ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
            boolean hideProgressAndLaunchNextActivity = false;

            Log.i(TAG, "server response result", responseCode);
            // Device status is read before handleSuccessResponse stores the new credentials.
            // AcaRegistrationManager receives it only after they are stored.
            if (responseCode.equalsIgnoreCase(SUCCESS))
            {
                mAuthorisedRetryCount=0;
                // clear timestamp, if aca migration is successful
                appPrefs.saveACAMigrationAttemptTS(0);
                // get the device status from response Json
                String deviceStatus = getDeviceStatus(responseData);
                // process the success message.
                handleSuccessResponse(responseData, requestType);
                //Process device status in success response json.
                AcaRegistrationManager.getInstance(sContext).handleResponse(deviceStatus, true);
                hideProgressAndLaunchNextActivity = true;
            }
            else if (responseCode.equalsIgnoreCase(EMAIL_ADDRESS_REQUIRED))
            {
                // If the status is email required, need to do email address verification.                
                mAuthorisedRetryCount=0;
                // clear timestamp
                appPrefs.saveACAMigrationAttemptTS(0);
                // The domain list is stored before the intent is built, so
                // getAcaEmailRequiredIntent receives the list just saved. An absent or malformed
                // list is stored as an empty list.
                ArrayList<String> domains = getDomainList(responseData);
                AcaPreference.setAcaDomainList(sContext, domains);

                // handleEmailAddressRequired reads the UI state before the next line sets it to
                // EMAIL_VERIFICATION_START. That ordering is how a repeated emailRequired response
                // is detected and skipped.
                handleEmailAddressRequired(domains);
                AcaPreference.setAcaUIState(sContext, AcaUIState.EMAIL_VERIFICATION_START.ordinal());
                setLastAcaSendEmailResponse(requestType, AcaMigrationResponse.INIT);
                // Deactivates an activated client, passing the email-entry intent along. On a
                // client whose activated state is 0, it launches the email-verified screen
                // instead.
                handleAcaDeactivation(getAcaEmailRequiredIntent(AcaPreference.getAcaDomainList(sContext)), OMAcaStateChangeEvent.AcaStateType.aca_deactivated);
                hideProgressAndLaunchNextActivity = true;
            }
            else if (responseCode.equalsIgnoreCase(INVALID_EMAIL_COMPANY_NOT_FOUND))
            {
                // valid formatted email address but no company assigned
                mAuthorisedRetryCount=0;
                // clear timestamp, if aca migration response is some invalid email received
                appPrefs.saveACAMigrationAttemptTS(0);
                // The UI sees this outcome only for SendEmail and RsUserRetry requests. For other
                // request types it is only logged and collected.
                setLastAcaSendEmailResponse(requestType, AcaMigrationResponse.INVALID_EMAIL_COMPANY_NOT_FOUND);
                Log.collectLog("ACA_MIGRATION");
                hideProgressAndLaunchNextActivity = true;
            }
            else if (responseCode.equalsIgnoreCase(VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND))
            {
                // Unlike the neighbouring branches, this one leaves both the retry counter and the
                // attempt timestamp as they were.
                Log.i(TAG, "valid email address but favorite profile not found");
                setLastAcaSendEmailResponse(requestType, AcaMigrationResponse.VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND);
                Log.collectLog("ACA_MIGRATION");
                hideProgressAndLaunchNextActivity = true;
            }
            else if (responseCode.equalsIgnoreCase(EMAIL_SENT))
            {
                // email accepted, launch intent to email verified page
                // clear timestamp
                mAuthorisedRetryCount=0;
                appPrefs.saveACAMigrationAttemptTS(0);
                // The UI state is saved before handleAcaDeactivation runs, so a later launchAcaUI
                // opens the email-verified screen.
                AcaPreference.setAcaUIState(sContext, AcaUIState.EMAIL_VERIFIED.ordinal());
                setLastAcaSendEmailResponse(requestType, AcaMigrationResponse.EMAIL_SENT);
                handleAcaDeactivation(getAcaEmaVerifiedScreenIntent(AcaPreference.getAcaDomainList(sContext)), OMAcaStateChangeEvent.AcaStateType.aca_deactivated);
                hideProgressAndLaunchNextActivity = true;
            }
            else if (responseCode.equalsIgnoreCase(DEACTIVATE_USER_SUSPENDED))
            {
                mAuthorisedRetryCount=0;
                // clear timestamp
                appPrefs.saveACAMigrationAttemptTS(0);
                // The app activated state selects the path. A non-zero value deactivates through
                // handleUserSuspendedInActivated; zero only notifies the callback.
                AcaPreference.setAcaUIState(sContext, AcaUIState.DEACTIVATED.ordinal());
                EventCenter.getInstance().broadcast(new OMForceCollectLogsEvent(null, "activation",
                        "ACA_DEACTIVATE_USER_SUSPENDED"));
                if (appPrefs.getAppActivatedState() != 0)
                    handleUserSuspendedInActivated();
                else
                {
                    handleUserSuspendedInDeactivated();
                }

                hideProgressAndLaunchNextActivity = true;
            }
            else if (responseCode.equalsIgnoreCase(SERVICE_NOT_ENABLED) ||
                     responseCode.equalsIgnoreCase(SERVER_ERROR))
            {
                mAuthorisedRetryCount=0;
                // The timestamp blocks migration checks for 24 hours. Notifications stay open
                // because the close flag is left false.
                Log.i(TAG, "Received ", responseCode, ", will retry after 24 hours");
                // store ACA migration attempt timestamp, retry after 24 hours
                appPrefs.saveACAMigrationAttemptTS(System.currentTimeMillis());
            }
            else if (responseCode.equalsIgnoreCase(AUTHORIZED_RETRY_LATER))
            {
                // store ACA migration attempt timestamp
                appPrefs.saveACAMigrationAttemptTS(System.currentTimeMillis());
                // Resends are scheduled only while isWifiConnected or isMdsConnected reports a
                // connection. Otherwise the counter is reset and the 24-hour timestamp alone
                // governs the next attempt.
                ConnectionManagerSM connManager = ConnectionManagerSM.getInstance(sContext);
                boolean isclientsConnected = connManager.isWifiConnected() || connManager.isMdsConnected();

                // Trace: counts 0, 1 and 2 each schedule a delayed AcaCredRequest and increment,
                // so at most three resends follow in a row. The fourth AuthorizedRetryLater sees
                // 3, resets the counter to 0 and stops. The resend is an AcaCredRequest whatever
                // request type was sent.
                if ((mAuthorisedRetryCount<3) && isclientsConnected)
                {
                    // Resend the request after 3 mins
                    sendStartAcaRequestDelayedEvent(ACARequestType.AcaCredRequest, 180000);   
                    mAuthorisedRetryCount++;
                    Log.i(TAG, "Received ", responseCode, "retrying re-attempt #", mAuthorisedRetryCount);
                }
                else
                {
                    mAuthorisedRetryCount=0;
                    Log.i(TAG, "Received ", responseCode, "reached maximum number of re-tries, isConnected=",isclientsConnected);
                }
                
                hideProgressAndLaunchNextActivity = false;
            }
            else if (responseCode.equalsIgnoreCase(NO_ACTION))
            {
                // Neither the attempt timestamp nor the notifications are touched.
                mAuthorisedRetryCount=0;
                Log.i(TAG, "Received NoAction, nothing to do..");
            }
            else if (responseCode.equalsIgnoreCase(ACA_ROAM_USER_SKIP_THIS_STEP_AND_RETRY))
            {
            	// The migration attempt timestamp is left as it was. handleRoamServerUser decides
            	// between reporting a failed retry and entering the roam-retry UI state.
            	mAuthorisedRetryCount  = 0 ;
            	handleRoamServerUser(requestType);
            	hideProgressAndLaunchNextActivity = true;
            }
            else
            {
            	// An unrecognised code, including an empty one from a missing result field, clears
            	// the timestamp so the next check may request again at once.
            	mAuthorisedRetryCount=0;
                // clear timestamp, if aca migration response is unknown
               appPrefs.saveACAMigrationAttemptTS (0);
               Log.i(TAG, "unknown response code", responseCode);
               hideProgressAndLaunchNextActivity = true;
            }

            // Any exception thrown in a branch is caught and logged below, and the remaining steps
            // of that branch, including this call, are skipped.
            if (hideProgressAndLaunchNextActivity)
               closeNotifications();
            
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns null when no callback is registered. handleAcaDeactivation then passes that null
     * intent on to ProvisionManager.deactivate.
     */
    private Intent getAcaEmaVerifiedScreenIntent(ArrayList<String> domains)
    {
       if (mCallback != null)
          return mCallback.makeAcaEmaVerifiedScreenIntent(domains);
       else
       {
          Log.e(TAG, "getAcaEmaVerifiedScreenIntent : Callback is null!");
          return null;
       }
    }

    private Intent getAcaEmailRequiredIntent(ArrayList<String> domains)
    {
       if (mCallback != null)
          return mCallback.makeAcaEmailRequiredIntent(domains);
       else
       {
          Log.e(TAG, "makeAcaEmailRequiredIntent : Callback is null!");
          return null;
       }
    }

    /*
     *  Handles the RS_AuthorizationFailed_Retry response for roam server users.
     *  A failed RsUserRetry request is reported as RS_USER_RETRY_FAILED; otherwise the
     *  ACA UI state is set to RS_USER_TRY_AFTER_AUTH_SUCCESS and the callback is notified.
     */
    private void handleRoamServerUser(int requestType){
    	
    	Log.i(TAG, "handleRoamServerUser");
    		
    	if ( requestType  == ACARequestType.RsUserRetry.ordinal()){
    		Log.collectLog("ACA_MIGRATION");
    		sendAcaMigrationResponseEvent(AcaMigrationResponse.RS_USER_RETRY_FAILED);
    		return;
    	}
    	
    	// Returning when this state is already set stops repeated responses from collecting logs
    	// and notifying the callback again. ConnectivityEventListener watches this state and sends
    	// an RsUserRetry after a GIS Wi-Fi login.
    	int state = AcaPreference.getAcaUIState(sContext);
    	if (state == AcaUIState.RS_USER_TRY_AFTER_AUTH_SUCCESS.ordinal()) 
    	    return ;
    	
    	Log.collectLog("ACA_MIGRATION");
    	AcaPreference.setAcaUIState (sContext , AcaUIState.RS_USER_TRY_AFTER_AUTH_SUCCESS.ordinal());
    	
    	if ( mCallback != null){
    		mCallback.handleRoamServerUser();
    	}else
    		Log.e(TAG, "getAcaEmaVerifiedScreenIntent : Callback is null!");
    }

    private void closeNotifications()
    {
       // Runs at the end of every processHttpResponse branch that sets the close flag.
       mCallback.handleNotifications();
    }

    private void storeNonAcaCredentials()
    {
        // Must run before handleSuccessResponse overwrites UserPref, because it copies the
        // credentials currently stored there, password included.
        Log.i(TAG, "Storing non-aca credentials..");
        UserPref user = UserPref.getInstance(sContext);
        AcaPreference.saveNonAcaCredentials(sContext, user.getPrefix(), user.getUserName(), user.getDomain(), user.getPassword());
    }

    private void restoreNonAcaCredentials(Config config)
    {
        // Order matters here. Dynamic data is cleared and account settings are re-enabled before
        // createAccounts rebuilds the accounts, so the allowEditCache value used for the restored
        // credentials comes from the configured accounts.
        Log.i(TAG, "Restoring non-aca creds");
        UserPref user = UserPref.getInstance(sContext);

        // Clean dynamic parameters
        user.setDynamicCredData("", "", "", "");
        // Enable accounts settings, so that configured credentials are present
        ApplicationPrefs.getInstance(sContext).enableAccountSettings(true);
        // Restore creds from xml
        config.createAccounts();
        AccountsXml accounts = config.getAccounts();
        user.setCredentials(AcaPreference.getNonAcaPrefix(sContext),
                            AcaPreference.getNonAcaUserName(sContext),
                            AcaPreference.getNonAcaDomain(sContext),
                            accounts.allowEditCache());

        String nonAcaPwd = AcaPreference.getNonAcaPwd(sContext);
        // A missing saved password is stored as an empty string.
        if (nonAcaPwd == null)
        {
           nonAcaPwd = "";
        }
        user.setPassword(nonAcaPwd);

        // The ACA preferences are cleared only after the saved non-ACA values above have been
        // read.
        AcaPreference.clearPref(sContext);

        EventCenter.getInstance().broadcast(new OMAcaStateChangeEvent(
                        OMAcaStateChangeEvent.AcaStateType.reverted_to_manual_assigned, mAcaDiagPayload, EnumCredentialType.MANUAL_ASSIGNED));
    }

    private void setLastAcaSendEmailResponse(int requestType, AcaMigrationResponse response)
    {
        // Only the user-initiated request types update the stored response and broadcast it.
        // Results of background credential and reissue requests stop here.
        if (requestType == ACARequestType.SendEmail.ordinal()
        		|| requestType  == ACARequestType.RsUserRetry.ordinal())
        {
            Log.i(TAG, "lastAcaSendEmailResponse=", response);
            mLastAcaSendEmailResponse = response;
            sendAcaMigrationResponseEvent(mLastAcaSendEmailResponse);
        }
    }
    /***
     * getResult - returns result value from the JSON string
     * JSON data has the following parameters and format
     *  {"result": "Success","description":"message", email/credentials/serverinfo details} 
     */
    private String  getResult(String jsonResponse)
    {
        // Any JSON error, including a missing result key, yields an empty string. An empty string
        // matches no branch in processHttpResponse and so lands in the unknown-code branch.
        String result="";
        try {
           JSONObject jsonObj = new JSONObject(jsonResponse);
           result = (String)jsonObj.get("result");
        } catch(JSONException e) {
           Log.e(TAG, e.getMessage());
        }

        return result;
    }

    /***
     * getDeviceStatus - returns status value from the JSON string
     */
    private String  getDeviceStatus(String jsonResponse)
    {
        // Same pattern for the top-level status field: empty when the field is absent or the body
        // does not parse.
        String status="";
        try {
           JSONObject jsonObj = new JSONObject(jsonResponse);
           status = (String)jsonObj.get("status");
        } catch(JSONException e) {
           Log.e(TAG, e.getMessage());
        }

        return status;
    }

    /**
     * processDefaultResponse handles http error responses.
     * @param responseCode - http status code, HTTPINTERFACE_TIMEDOUT on timeout,
     *                       HTTPINTERFACE_CONNERROR on connection error
     * @param responseData - http response
     * @param requestType - ACARequestType
     */
    private void processDefaultResponse(int responseCode, String responseData, int requestType)
    {
        // Exactly one of the two diagnostic strings is filled. A timeout or connection error sets
        // the error text and leaves the HTTP code empty. Any other code, for example 503, becomes
        // "503" with an empty error.
        String errorStr = "", httpStr ="";

        if (responseCode == OMHttpClient.HTTPINTERFACE_TIMEDOUT)
            errorStr = "timeout";
        else if (responseCode == OMHttpClient.HTTPINTERFACE_CONNERROR)
            errorStr = "connectionerror";
        else
            httpStr = String.valueOf(responseCode);

        Log.e(TAG, "http error code " + responseCode);
        Log.i(TAG, "Response: ", responseData);

        setLastAcaSendEmailResponse(requestType, AcaMigrationResponse.HTTPINTERFACE_ERRORS);
        sendAcaMigrationDiagEvent(httpStr, errorStr, "", "");
    }

    private void sendAcaMigrationResponseEvent(AcaMigrationResponse response)
    {
        OMAcaMigrationResponseEvent event = new OMAcaMigrationResponseEvent(response);
        EventCenter.getInstance().broadcast(event);
        Log.d(TAG, "sendAcaSendEmailResponseEvent:", event.getAcaMigrationResponse().name());
    }

    /**
     * Sends OMAcaMigrationRecordingEvent for SQM metrics collection
     */
    private void sendAcaMigrationDiagEvent(String httpResponseCode, String error, String acaResponseCode, String responseData)
    {
        // Only a Success result, matched here with exact case, adds the issued NAI to the
        // diagnostics. These response fields overwrite any set by an earlier response on the same
        // payload.
        String username="";

        if (acaResponseCode.equals(AcaMigrationManager.SUCCESS))
        {
            username = getCredFromJsonResponse(responseData);
        }
        setAcaResponseParams(mAcaDiagPayload.mResponseParams, httpResponseCode,
            error, acaResponseCode, username);
        OMAcaMigrationRecordingEvent event = new OMAcaMigrationRecordingEvent(mAcaDiagPayload);
        EventCenter.getInstance().broadcast(event);
    }

    private void handleAcaDeactivation(Intent intent, OMAcaStateChangeEvent.AcaStateType acaStateType)
    {
        // On an activated client, this broadcasts the state change, saves a non-zero client base
        // version together with the deactivated flag, and then deactivates through
        // ProvisionManager with the given intent. On a client whose activated state is 0, it only
        // launches the email-verified screen.
        int currentClientBaseVersion;
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
        if (appPrefs.getAppActivatedState() != 0)
        {
           EventCenter.getInstance().broadcast(
                   new OMAcaStateChangeEvent(acaStateType, mAcaDiagPayload,EnumCredentialType.ACA_MIGRATED));

           currentClientBaseVersion = appPrefs.getClientBaseVersion();
           // A client base version of zero skips saving both the deactivated flag and the version.
           if (currentClientBaseVersion != 0)
           {
              AcaPreference.saveClientBaseVersion(sContext, currentClientBaseVersion);
              AcaPreference.setAcaDeactivated(sContext, true);
              Log.i(TAG, "Setting aca deactivated true, clientBaseVersion: ", currentClientBaseVersion);
              AcaPreference.setAcaDeactivationStateAndVersion(sContext, true, currentClientBaseVersion);
           }

           ProvisionManager provMgr = ProvisionManager.getInstance(sContext);
           provMgr.deactivate(false, true, intent);
        }
        else
        {
           handleEmailVerifiedResponse(AcaPreference.getAcaDomainList(sContext));
           Log.i(TAG, "Client is already deactivated");
        }
    }

    private void handleEmailAddressRequired(ArrayList<String> domains)
    {
        // If we were already in this state, do nothing
        if (AcaUIState.EMAIL_VERIFICATION_START.ordinal() == AcaPreference.getAcaUIState(sContext)) 
        {
            Log.i(TAG, "Already set EMAIL_VERIFICATION_START, not launching AcaEmailVerificationStartActivity..");
            return;
        }
        // The profile id saved here is the one getEmailIdPostParams later sends together with the
        // user's email address.
        String profileId = Config.getInstance(sContext).getProfileID();
        AcaPreference.setProfileId(sContext, profileId);
        Log.collectLog("ACA_MIGRATION");
   }

    /*
     * Parse JSON string and extract the values for the domain list 
     * and stores it in an arraylist of type string
     */
    private ArrayList<String> getDomainList(String jsonResponse)
    {
        // Expects emaildetails.domainlist to be an array of strings. On a parse error, the domains
        // already added are kept and returned.
        ArrayList<String> domainList = new ArrayList<String>();

        try 
        {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            JSONObject emailDetails = jsonObj.getJSONObject("emaildetails");
            JSONArray jArray = emailDetails.getJSONArray("domainlist");
            int noOfDomains = jArray.length();
            for(int i =0;i < noOfDomains ; i++)
                domainList.add(jArray.getString(i));
        }
        catch(JSONException ex)
        {
            Log.e(TAG, "getDomainList", ex.getMessage());
        }
        
        return domainList;
    }

    /*
     * Get the email address from the JSON response string
     */

    private String  getEmailAddress(String jsonResponse)
    {
        String emailAdd="";
        try {
           JSONObject jsonObj = new JSONObject(jsonResponse);
           JSONObject emailDetails = jsonObj.getJSONObject("emaildetails");
           if (!emailDetails.isNull("email"))
              emailAdd = (String)emailDetails.get("email");
        } catch(JSONException e) {
           Log.e(TAG, "getEmailAddress", e.getMessage());
        }

        return emailAdd;
    }

    // sends intent to email verification start activity if it did not already exist.
    private void launchEmailVerificationStartActivity(ArrayList<String> domains)
    {
        if (mCallback != null)
        {
            mCallback.launchEmailVerificationStartActivity(domains);
        }
        else
            Log.e(TAG, "launchEmailVerificationStartActivity : Callback is null!");
    }
    
    /**
     * Also used by launchAcaUI and, on an already deactivated client, by handleAcaDeactivation.
     */
    private void handleEmailVerifiedResponse(ArrayList<String> domains)
    {
        if (mCallback != null)
        {
            mCallback.launchAcaEmailVerifiedActivity(domains);
        }
        else
            Log.e(TAG, "launchAcaEmailVerifiedActivity : Callback is null!");
    }

    /*
     * Aca migration successful, broadcast the state change and notify the callback
     */
    private void handleAcaSucceeded()
    {
        // The broadcast happens whether or not a callback is set, and it carries the diagnostics
        // payload built for the current request.
        EventCenter.getInstance().broadcast(new OMAcaStateChangeEvent(
                 OMAcaStateChangeEvent.AcaStateType.aca_success, mAcaDiagPayload, EnumCredentialType.ACA_MIGRATED));
        if (mCallback != null)
        {
            mCallback.handleAcaSucceeded();
        }
        else
            Log.e(TAG, "handleAcaSucceeded : Callback is null!");
    }

    // sends intent to aca success activity if it did not already exist.
    private void launchAcaSucceededActivity()
    {
        if (mCallback != null)
        {
            mCallback.launchAcaSucceededActivity();
        }
        else
            Log.e(TAG, "launchAcaSucceededActivity : Callback is null!");
    }

    private void handleUserSuspendedInActivated()
    {
        // Without a callback the intent stays null, and deactivation still goes ahead with it.
        Intent intent = null;
        if (mCallback != null)
        {
            intent = mCallback.handleUserSuspendedInActivated();
        }
        else
            Log.e(TAG, "handleUserSuspendedInActivated : Callback is null!");

        // Always broadcasts the user-suspended state type, unlike the email paths, which use
        // aca_deactivated.
        handleAcaDeactivation(intent, OMAcaStateChangeEvent.AcaStateType.aca_user_suspended_deactivated);
    }

    private void handleUserSuspendedInDeactivated()
    {
        if (mCallback != null)
        {
             mCallback.handleUserSuspendedInDeactivated();
        }
        else
            Log.e(TAG, "handleUserSuspendedInDeactivated : Callback is null!");
    }

    // sends intent to aca deactivated activity if it did not already exist.
    private void launchAcaDeactivatedActivity()
    {
        if (mCallback != null)
        {
             mCallback.launchAcaDeactivatedActivity();
        }
        else
            Log.e(TAG, "launchAcaDeactivatedActivity : Callback is null!");
    }

    /**
     * Synchronized with checkAndConfigureACACreds on this instance. Each credential field is read
     * only when present and non-null, so absent fields stay empty and an absent password stays
     * null. A missing credentials object leaves credtype empty, and the method then returns
     * without storing anything.
     */
    private synchronized void handleSuccessResponse(String jsonResponse, int requestType)
    {
        try
        {
            String username ="";
            String domain ="";
            String prefix = "";
            String credtype="";
            String emailaddress="";
            String secret="";
            String authToken ="";
            String password = null;
            String sessionIdentifierPrefix = "";
            String dialerid ="";

            JSONObject jsonObj = new JSONObject(jsonResponse);
            if (!jsonObj.isNull("credentials"))
            {
                JSONObject credentialObj = jsonObj.getJSONObject("credentials");

                if (!credentialObj.isNull("prefix"))
                    prefix = credentialObj.getString("prefix");
                else
                    Log.i(TAG, "handleSuccessResponse: prefix value is null");
                if (!credentialObj.isNull("username"))
                    username = credentialObj.getString("username");
                else
                {
                    Log.i(TAG, "handleSuccessResponse: username value is null");
                }
                if (!credentialObj.isNull("domain"))
                    domain = credentialObj.getString("domain");
                else
                {
                    Log.i(TAG, "handleSuccessResponse: domain value is null");
                }

                if (!credentialObj.isNull("password"))
                    password = credentialObj.getString("password");
                else
                {
                    Log.i(TAG, "handleSuccessResponse: password value is null");
                    password = null;
                }

                if (!credentialObj.isNull("credtype"))
                {
                    credtype = credentialObj.getString("credtype");
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: credtype value is null");
                }

                if (!credentialObj.isNull("activationemail"))
                {
                    emailaddress = credentialObj.getString("activationemail");
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: activationemail value is null");
                }

                if (!credentialObj.isNull("secret"))
                {
                    secret = credentialObj.getString("secret");
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: secret value is null");
                }

                if (!credentialObj.isNull("authtoken"))
                {
                    authToken = credentialObj.getString("authtoken");
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: authtoken value is null");
                }

                if (!credentialObj.isNull("sessionIdentifierPrefix"))
                {
                    sessionIdentifierPrefix = credentialObj.getString("sessionIdentifierPrefix");
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: sessionIdentifierPrefix value is null");
                }

            }

            // dialerId is read from the top level of the response, not from the credentials
            // object.
            if (!jsonObj.isNull("dialerId"))
            {
                dialerid = jsonObj.getString("dialerId");

            }
            else
            {
                Log.i(TAG, "handleSuccessResponse: dialerId value is null");
            }

            // Skip credentials, if credential type is empty or neither ACAMigrated nor AutoAssigned
            if (StringUtil.isNullOrEmpty(credtype) ||
                    (!credtype.equalsIgnoreCase("ACAMigrated")
                    && !credtype.equalsIgnoreCase("AutoAssigned")))
            {
                // Returning here leaves stored credentials, dialer id and UI state untouched, for
                // example when credtype is "Other".
                Log.w(TAG, "Invalid credentials type: ", credtype);
                return;
            }

            // aca migration request success
            if (ACARequestType.AcaCredRequest.ordinal() == requestType
            		|| ACARequestType.RsUserRetry.ordinal() == requestType )
            {
                // For migration and roam retries, the old credentials are saved before the
                // overwrite below, and SUCCEEDED is persisted before handleAcaSucceeded notifies
                // the UI. Reissue requests skip this block.
                Log.i(TAG, "aca migration request succeeded..");
                // Store the original account user credentials, so that they can be restored later
                storeNonAcaCredentials();
                AcaPreference.setAcaUIState(sContext, AcaUIState.SUCCEEDED.ordinal());
                handleAcaSucceeded();
            }
            
            Log.i (2, TAG, "Received aca creds- prefix:",prefix, " username:",Util.addEncDelimiter(username), " domain:",domain );

            // save new credentials
            UserPref userPref = UserPref.getInstance(sContext);
            // These writes replace the stored prefix, username and domain with the issued values.
            // The password is replaced only when the response carries one.
            userPref.setSessionIdentifierPrefix(sessionIdentifierPrefix);
            userPref.setCredentials(prefix, username, domain, true);
            if (password != null)
               userPref.setPassword(password);

            boolean isReissueRequest = (ACARequestType.AcaCredReissueRequest.ordinal() == requestType);

            if (isReissueRequest)
            {
                // For a reissue, the server's credtype is replaced with the type already stored,
                // so a reissue keeps ACAMigrated or AutoAssigned as it was. Any other stored type
                // keeps the server's value.
                EnumCredentialType credentialType = userPref.getCredType();

                if (credentialType == EnumCredentialType.ACA_MIGRATED)
                   credtype = "ACAMigrated";
                else if (credentialType == EnumCredentialType.AUTO_ASSIGNED)
                   credtype = "AutoAssigned";
            }
            
            // Fields absent from the response are stored as empty strings, replacing the earlier
            // secret, token or email.
            userPref.setDynamicCredData(credtype, emailaddress, secret, authToken);

            // Disable account settings
            ApplicationPrefs.getInstance(sContext).enableAccountSettings(false);
            // Account settings are disabled before createAccounts rebuilds the accounts, mirroring
            // restoreNonAcaCredentials, which enables them before its own rebuild.
            Config cfg = Config.getInstance(sContext);
            cfg.createAccounts();

            Log.i(TAG, "Migrated to or received AutoAssigned credentials.");
            // aca migration successful , save dialerid.
            saveDialerId(dialerid);

            if (isReissueRequest)
            {
                Log.i(TAG, "aca cred reissue request succeeded..");
                // The reissue broadcast reports ACA_MIGRATED even when the stored type is
                // AUTO_ASSIGNED.
                EventCenter.getInstance().broadcast(new OMAcaStateChangeEvent(
                        OMAcaStateChangeEvent.AcaStateType.aca_reissue_success, mAcaDiagPayload, 
                        EnumCredentialType.ACA_MIGRATED));

                //After AcaReissue success , setAuthCheckResult to UNRESOLVED.
                
                   boolean isCredentialsCheckEnabled = Config.getInstance(sContext).isCheckCredEnabled();
                   if (isCredentialsCheckEnabled)
                   {
                         userPref.setAuthCheckResult("UNRESOLVED");
                   }
            }
        }
        catch (Exception e)
        {
            // Any parse or storage error is logged here. Steps already done, such as the stored
            // credentials, are not rolled back.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Example: a new value of "-1" or "" is ignored. "42" replaces a stored "17". A value equal to
     * the stored id is not written again.
     */
    private void saveDialerId(String newDialerId)
    {
        // store the dialid received from the server.
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
        String previousDialerId = appPrefs.getClientID();

        if (!StringUtil.isNullOrEmpty(newDialerId) &&
            !newDialerId.equals("-1") &&
            !newDialerId.equals(previousDialerId))
        {
            ApplicationPrefs.setClientID(sContext , newDialerId);
            Log.i(TAG, "DialerId=", newDialerId, " saved during aca migration success");
        }
    }

    /**
     * Builds the credential and reissue body. dialerid and emailaddress are added only when
     * non-empty. A JSON error yields an empty string, which getPostParams returns and the request
     * then sends as its body.
     */
    private static String getPostData(String language, String platform, String targetClass,
                        String entityName, String internalVersion, String guid,
                        String manufacturer, String model, String username,
                        String password, String profile, String customer,
                        String emailaddress, String dialerid)
    {
        JSONObject jsonObj = new JSONObject();
        String dsData = "";
        try
        {
            jsonObj.put("username", username);
            jsonObj.put("password", password);
            jsonObj.put("targetclass", targetClass);
            jsonObj.put("targetplatform", platform);
            jsonObj.put("prodname", entityName);
            jsonObj.put("prodversion", internalVersion);
            jsonObj.put("lang", language);
            jsonObj.put("guid", guid);
            jsonObj.put("profile", profile);
            jsonObj.put("customer", customer);
            jsonObj.put("manufacturer", manufacturer);
            jsonObj.put("model", model);
            if (!StringUtil.isNullOrEmpty(dialerid))
                jsonObj.put("dialerid", dialerid);
            if (!StringUtil.isNullOrEmpty(emailaddress))
                jsonObj.put("emailaddress", emailaddress);
            dsData = jsonObj.toString();
        }
        catch (JSONException ex)
        {
            Log.e(TAG, "getPostData: ", ex.getMessage());
        }
        return dsData;
    }

    private static void addDSData(JSONObject jsonObj)
    {
        try
        {
            DSRegData dsRegData = new DSRegistrar(sContext).getDSRegData("", "");

            if (dsRegData != null)
            {
                jsonObj.put("dsRegType", dsRegData.mType);
                jsonObj.put("dsRegUuid", dsRegData.muuid);

                if (StringUtil.isNullOrEmpty(dsRegData.mEnckey))
                    jsonObj.put("dsRegKey", dsRegData.mKey);
                else
                    jsonObj.put("dsRegEncKey", dsRegData.mEnckey);
                
                jsonObj.put("dsRegSig", dsRegData.mSig);
                jsonObj.put("dsRegCountryCode", dsRegData.mCountryCode);
            }
        }
        catch (JSONException ex)
        {
            Log.e(TAG, "getPostData: ", ex.getMessage());
        }
    }

    /**
     * Unlike getPostData, this body carries no username, password, customer id or dialer id.
     */
    private static String getEmailIdPostData(String language, String platform, String targetClass,
            String entityName, String internalVersion, String publicKey, String guid,
            String manufacturer, String model, String emailaddress, String profile)
    {
        JSONObject jsonObj = new JSONObject();
        String emailReqData = "";
        try
        {
            jsonObj.put("targetclass", targetClass);
            jsonObj.put("targetplatform", platform);
            jsonObj.put("prodname", entityName);
            jsonObj.put("prodversion", internalVersion);
            jsonObj.put("profile", profile);
            jsonObj.put("lang", language);
            jsonObj.put("guid", guid);
            jsonObj.put("manufacturer", manufacturer);
            jsonObj.put("model", model);
            jsonObj.put("emailaddress", emailaddress);
            emailReqData = jsonObj.toString();
        }
        catch (JSONException ex)
        {
            Log.e(TAG, "getEmailIdPostData: ", ex.getMessage());
        }
        return emailReqData;
    }

    /**
     * Fills the request section of the diagnostics payload. The timestamp is taken in GMT, at the
     * moment the body is built.
     */
    private void setAcaRequestParams(AcaMigrationDiagPayload.RequestParams params, String lang, String targetPlatform, String targetClass,
            String prodName, String prodVersion, String guid, String manufacture, String model, String username,
            boolean hasDynamicPassword, String profileId, String customerId, String emailAddress, String dialerId, ACARequestType acaRequestType )
    {
        params.setLang(lang);
        params.setTargetplatform(targetPlatform);
        params.setTargetclass(targetClass);
        params.setProductname(prodName);
        params.setProductversion(prodVersion);
        params.setGuid(guid);
        params.setManufacturer(manufacture);
        params.setModel(model);
        params.setUsername(username);
        params.setPasswordpresent(String.valueOf(hasDynamicPassword));
        params.setProfileid(profileId);
        params.setCustomerid(customerId);
        params.setTimestamp(TimeUtil.getGMTTimeStamp("yyyy-MM-dd HH:mm:ss.SSSZ"));
        params.setEmailaddress(emailAddress);
        params.setRequestType(acaRequestType);
        params.setDialerid(dialerId);
    }


    /**
     * Called once per response, with either an HTTP code and an empty error or the reverse. The
     * timestamp marks when the response was handled.
     */
    private void setAcaResponseParams(AcaMigrationDiagPayload.ResponseParams responseParams,
                                      String responseCode, String error, String acaResponse, String userName)
    {
        responseParams.setHttpResponseCode(responseCode);
        responseParams.setError(error);
        responseParams.setAcaMigarationResponseCode(acaResponse);
        responseParams.setUsername(userName);
        responseParams.setTimestamp(TimeUtil.getGMTTimeStamp("yyyy-MM-dd HH:mm:ss.SSSZ"));
    }

    // Send Start Event for request types that need no email address
    private void sendAcaRequestStartEvent(ACARequestType requestType){
        
    	// Used for request types that carry no email, so the payload's email stays at its empty
    	// default.
    	AcaRequestStartEvent acaRequestStartEvent = new AcaRequestStartEvent(requestType);
    	mStateMachine.postEvent(acaRequestStartEvent);
    }

    // Send Start Event to send email address
    public void sendAcaRequestStartEvent(ACARequestType requestType, String emailAddress)
    {
        // Used for SendEmail and RsUserRetry. A null address passed here replaces the payload's
        // empty default.
        AcaRequestStartEvent acaRequestStartEvent = new AcaRequestStartEvent(requestType, emailAddress);
        mStateMachine.postEvent(acaRequestStartEvent);
    }

    public void sendAcaRequestDoneEvent()
    {
        // Posted after each HTTP callback and on state timeout, moving the machine back to idle.
        AcaRequestDoneEvent doneEvent = new AcaRequestDoneEvent();
        mStateMachine.postEvent(doneEvent);
    }
    
    public void sendStartAcaRequestDelayedEvent(ACARequestType requestType, int delayTime)
    {
        
        AcaRequestStartEvent event = new AcaRequestStartEvent(requestType);
        // Same start event, posted with a delay. The AuthorizedRetryLater branch passes 180000.
        mStateMachine.postEvent(event, delayTime);
    }

    private class ProvisioningEventListener extends OMEventReceiver<OMProvisionEvent>
    {
        @Override
        public void onEvent (OMProvisionEvent event)
        {
            // Only a successful provision that is not from startup resets the UI state to NONE.
            // The credential check follows only when the activated state is 2, and it passes
            // false, so the reissue branch is skipped.
            boolean hasActivated =
                ApplicationPrefs.getInstance(sContext).getAppActivatedState() == 2;

            if (!event.isStartUp() && isProvisionSuccessful(event.getOperationState(), event.getResult()))
            {
                AcaPreference.setAcaUIState(sContext, AcaUIState.NONE.ordinal());
                Log.i(TAG, "Received provision completed with success..");
                if (hasActivated)
                {
                    checkAndConfigureACACreds(false);
                }
            }
        }
    }

    private class AcaReissueEventListener extends OMEventReceiver<OMRequestAcaReissueEvent>
    {
        @Override
        public void onEvent(OMRequestAcaReissueEvent event)
        {
            Log.i(TAG, "received aca cred reissue required");
            ConnectionManagerSM connMgr = ConnectionManagerSM.getInstance(sContext);
            
            // A reissue request while offline is dropped, not queued.
            if (connMgr.isOnline())
            {
                Log.i(TAG, "Client is online sending re-issue request");
                sendAcaRequestStartEvent(ACARequestType.AcaCredReissueRequest);
            }
            else
            {
                Log.i(TAG, "Client is offline not sending re-issue request");
            }
        }
    }

    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent>
    {
        @Override
        public void onEvent(OMConnectionProgressEvent event)
        {
            if (event == null)
            {
               return;
            }

            boolean isRoamUserRetry = false;

            // check for aca activation state is roam user retry  request after auth got success
           
            int acaUIState = AcaPreference.getAcaUIState(sContext);

            // While a roam-user retry is pending, CONNECTED events do not run the credential
            // check. The retry waits for a Wi-Fi login instead.
            if (acaUIState == AcaUIState.RS_USER_TRY_AFTER_AUTH_SUCCESS.ordinal())
            {
                isRoamUserRetry = true;
            }

            boolean hasActivated = false;
            
            switch (event.getStatus())
            {
                case CONNECTED:
                    // The activated state must be exactly 2. Passing true lets the reissue branch
                    // run when no migration is due.
                    hasActivated =
                        ApplicationPrefs.getInstance(sContext).getAppActivatedState() == 2;
                    if (hasActivated && !isRoamUserRetry)
                    {
                        checkAndConfigureACACreds(true);
                    }

                    break;
                case LOGIN_SUCCESS:
                	//if logged in for roam server user over GIS, retry the aca request
                    if (isRoamUserRetry && event.getNetworkType().equals(EnumOMNetworkType.WIFI))
                    {                		        	
                    	Log.d(TAG, "logged in successfully");
                        // The cast relies on the Wi-Fi network type check above. Only GIS access
                        // sends the retry; other access types wait for a later login.
                        WiFiNetwork wifiNw = (WiFiNetwork) event.getNetwork();
                        
                        if (wifiNw.getAccessType().equals(EnumAuthenticationMethod.GIS))
                        {
                            // The email argument is null here. The retry is sent as an
                            // RsUserRetry.
                            sendAcaRequestStartEvent(ACARequestType.RsUserRetry, null);
                        }
                    }
                    break;
                default:
                    break;
                 }
             }
    }

    private class AcaEmailAddressProvidedListener extends OMEventReceiver<OMAcaEmailAddressProvidedEvent>
    {
        @Override
        public void onEvent(OMAcaEmailAddressProvidedEvent event)
        {
           String emailAddress;
           emailAddress = event.getEmailAddress();
           // Each provided address posts a SendEmail start event carrying that address.
           sendAcaRequestStartEvent(ACARequestType.SendEmail, emailAddress);
        }
    }

///////////////////////////////Below this is the state machine////////////////
    private class AcaMigrationStateMachine extends StateMachine
    {
        IdleState mIdleState;
        ExitState mExitState;
        AcaRequestInProgressState mAcaRequestInProgressState;
        
        public AcaMigrationStateMachine(Context parent, String name, String smName)
        {
            super(parent, name, smName);
            // Started at once, so events posted by the manager's listeners can be handled as soon
            // as they are subscribed.
            super.start();
        }

        @Override
        protected void initializeTransitionTable()
        {
        	// Only two transitions exist. A start event moves from idle to in-progress, and a done
        	// event moves back. The in-progress state has a timeout of 60, whose expiry posts a
        	// done event. No transition leads to ExitState.
        	addTransition(AcaRequestStartEvent.class, mIdleState, mAcaRequestInProgressState);
            addTransition(AcaRequestDoneEvent.class, mAcaRequestInProgressState, mIdleState);
            setStateTimeout(mAcaRequestInProgressState, 60);
        }

        @Override
        protected void createStates()
        {
            mIdleState = new IdleState(this);
            mExitState = new ExitState(this);
            mAcaRequestInProgressState = new AcaRequestInProgressState(this);
        }

        @Override
        public AbstractState getInitialState()
        {
            return mIdleState;
        }

        @Override
        public AbstractState getFinalState()
        {
            return mExitState;
        }

        @Override
        protected boolean onEvent(StateMachineEvent event)
        {
            // Events are matched by exact class, and both known types are reported as handled.
            Class eventClass = event.getClass();
            
            if  (eventClass.equals(AcaRequestStartEvent.class))
        	{
            	return onAcaRequestStart();
        	}
            else if (eventClass.equals(AcaRequestDoneEvent.class))
            {
            	return onAcaRequestDone();
            }
            
            return false;
        }

        @Override
        public String getOwnerName()
        {
            return null;
        }

        class IdleState extends AbstractState
        {
            public IdleState(StateMachine stateMachine)
            {
                super("IdleState", stateMachine);
            }
            @Override
            public void onEnter()
            {
                super.onEnter();
                Log.i(TAG, "IdleState.onEnter()");
            }
        }

        class ExitState extends AbstractState
        {
            public ExitState(StateMachine stateMachine)
            {
                super("ExitState", stateMachine);
            }
        }
        
        /*
         * State that waits for the response from the server
         */
        class AcaRequestInProgressState extends AbstractState
        {
            public AcaRequestInProgressState(StateMachine stateMachine)
            {
                super("AcaRequestInProgressState", stateMachine);
            }
            
            @Override
            public void onEnter()
            {
                super.onEnter();
                Log.i(TAG, "AcaRequestInProgressState.onEnter()");
                
                OMPayload payload = getPayload();
                
                // A missing or unrelated payload sends nothing, and no done event is posted from
                // here. The state's timeout then returns the machine to idle.
                if (payload == null || (!(payload instanceof AcaRequestEventPayload)))
                {
                    return;
                }
                 
                AcaRequestEventPayload eventPayload = (AcaRequestEventPayload)payload;
                Log.incrementCounter();
                // The payload's request type selects the endpoint and body. AcaCredRequest and
                // RsUserRetry share the migration URL and getPostParams. SendEmail posts the email
                // body to the same URL. AcaCredReissueRequest posts to the reissue URL.
                switch (eventPayload.getRequestType())
                {
                    case AcaCredRequest: 
                    case RsUserRetry:
                        ACARequestType requestType = eventPayload.getRequestType();
                        Log.i(TAG, "aca: Sending ACARequestType = ", requestType);
                        sendACAMigrationRequest(requestType);
                        break;
                    case SendEmail:
                        String emailAddress = eventPayload.getEmailAddress();
                        Log.i (2, TAG, "aca: Sending email request with EmailId: ", emailAddress);
                        sendEmailAddress( emailAddress );
                        break;
                    case AcaCredReissueRequest:
                        Log.i(TAG, "aca: Sending aca cred reissue request..");
                        sendReissueRequest();
                        break;
                    default:
                        Log.i(TAG, "Unkown request type");
                        break;
                }
                
                return;
            }
            
            private void sendACAMigrationRequest(ACARequestType requestType)
            {
                try
                {
                    String url = Config.getInstance(sContext).getACAMigrationURL();
                    
                    // Get the params
                    String postParams;
                    // getPostParams also replaces mAcaDiagPayload, which the response handling
                    // later fills in.
                    postParams = getPostParams(requestType);
                    
                    // A new helper, and with it a new HTTP client, is created for each request.
                    OMHttpClientHelper helper = new OMHttpClientHelper(Constants.USER_AGENT, sContext);
                    // The request type's ordinal goes to OMHttpClient as the request id, which the
                    // callback reads back.
                    helper.sendHttpRequest(url, UserRequest.HTTP_POST, requestType.ordinal(), postParams);
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.e(TAG, e.getMessage());
                }
                catch (Exception e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
            
            private void sendEmailAddress(String emailAddress)
            {
                try
                {
                   String postParams = getEmailIdPostParams(emailAddress);
                   String requestURL = Config.getInstance(sContext).getACAMigrationURL();
                   OMHttpClientHelper httpClientHelper = new OMHttpClientHelper(Constants.USER_AGENT, sContext);
                   httpClientHelper.sendHttpRequest(requestURL, UserRequest.HTTP_POST, ACARequestType.SendEmail.ordinal(), postParams);
                }
                catch (UnsupportedEncodingException ex)
                {
                   Log.e(TAG, ex.getMessage());
                }
           }

            
            private void sendReissueRequest()
            {
                try
                {
                    String postParams = getPostParams(ACARequestType.AcaCredReissueRequest);
                    String requestURL = Config.getInstance(sContext).getAcaReissueURL();
                    OMHttpClientHelper httpClientHelper = new OMHttpClientHelper(Constants.USER_AGENT, sContext);
                    httpClientHelper.sendHttpRequest(requestURL, UserRequest.HTTP_POST, ACARequestType.AcaCredReissueRequest.ordinal(), postParams);
                }
                catch (Exception ex)
                {
                    Log.e(TAG, ex.getMessage());
                }
            }
            
            @Override
            public void onExit()
            {
                super.onExit();
            }
            
            @Override
            public void onTimeout()
            {
                // A response that never arrives still returns the machine to idle, so later start
                // events can be handled.
                super.onTimeout();
                sendAcaRequestDoneEvent();
            }
        }
    }

    private boolean onAcaRequestDone()
    {
    	return true;
    }
    
    private boolean onAcaRequestStart()
    {
    	return true;
    }

    /*
     * Wraps OMHttpClient to send ACA requests and dispatch their responses
     */
    private class OMHttpClientHelper implements HttpCallBack
    {
        OMHttpClient mHttpClient = null;
        private final String X_OM_ACA_KEY = "X-OM-ACA-Key";
        private final String X_OM_ACA_KEY_VAL;

        public OMHttpClientHelper(String userAgent, Context context)
        {
            // The header value comes from an app string resource and is set on every request this
            // helper sends.
            X_OM_ACA_KEY_VAL = context.getResources().getString(R.string.aca_key_value);
            mHttpClient = new OMHttpClient(this, userAgent);
            mHttpClient.setHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
            mHttpClient.setContentType("application/json");
            // Disable content logging, for aca migration request, password is sent in POST params.
            mHttpClient.setLogResponseData(false);
            mHttpClient.setLogPostData(false);
        }

        public void sendHttpRequest(String requestUrl, int reqMethod, int requestType, String postParams)
        {
            Log.i(TAG, "aca: sending request to requestUrl=", requestUrl);
            mHttpClient.sendHttpRequest(requestUrl, reqMethod, postParams, requestType);
        }
        
        @Override
        public void httpInterfaceCallback(UserRequest userRequest)
        {
            // The request id given when sending comes back here and is treated as the
            // ACARequestType ordinal in all later handling.
            int responseCode = mHttpClient.getStatusCode();
            int requestType = userRequest.getRequestId();

            // Take per request type action
            if (responseCode == 200) // http 200
            {
                Log.i(TAG, "processing ACA migration response stream");
                String responseData = mHttpClient.getResponseData();
                processHttpResponse(responseData, requestType);
            }
            else // all other errors
            {
                // For a failed reissue request the retry counter is incremented while it is below
                // ACA_REISSUE_RETRY_COUNT. Once it has reached that count, later failures clear
                // the unique BSSID list instead.
                if (requestType == ACARequestType.AcaCredReissueRequest.ordinal()) {
                    ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
                    if (appPrefs.getAcaReissueRetryCount() < Constants.ACA_REISSUE_RETRY_COUNT)
                        appPrefs.setAcaReissueRetryCount();
                    else
                        appPrefs.clearUniqueBssidList();
                }
                    
                // Error responses reach the UI only for SendEmail and RsUserRetry. The done event
                // below follows both the success and the error branch.
                processDefaultResponse(responseCode, mHttpClient.getResponseData(), requestType);
            }
            // All done, send aca request done event
            sendAcaRequestDoneEvent();
        }
    }

    /**
     * The email defaults to empty. The two-argument constructor can set it to null, as the roam
     * retry does.
     */
    class AcaRequestEventPayload extends OMPayload
    {
        private ACARequestType mRequestType;
        private String mEmailAddress = "";
        
        public AcaRequestEventPayload(ACARequestType requestType)
        {
            mRequestType = requestType;
        }

        public AcaRequestEventPayload(ACARequestType requestType, String emailAddress)
        {
           mRequestType = requestType;
           mEmailAddress = emailAddress;
        }
        
        public ACARequestType getRequestType()
        {
            return mRequestType;
        }

        public String getEmailAddress()
        {
           return mEmailAddress;
        }
    }

    /**
     * Each start event carries its own payload, which AcaRequestInProgressState reads on entry.
     */
    class AcaRequestStartEvent extends StateMachineEvent
    {
        public AcaRequestStartEvent(ACARequestType requestType, String emailAddress)
        {
            super("AcaRequestStartEvent");
            mPayload = new AcaRequestEventPayload(requestType, emailAddress);
        }
        
        public AcaRequestStartEvent(ACARequestType requestType)
        {
            super("AcaRequestStartEvent");
            mPayload = new AcaRequestEventPayload(requestType);
        }
    }

    class AcaRequestDoneEvent extends StateMachineEvent
    {
        public AcaRequestDoneEvent()
        {
            super("AcaRequestDoneEvent");
        }
    }
}
