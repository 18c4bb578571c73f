/*
 * Runs the login step of a probe: on entry it picks an authenticator for the payload's auth
 * method, records the login details in an Authentication accumulator, and starts a login with a
 * generated NAI and dummy credentials. Results arrive through the auth notification callbacks.
 * GIS, DS and FHIS2 results go through asyncFinishProbe, which on a success code runs an am-i-on
 * HTTP check on a worker thread and then posts a DisassociateEvent. FHIS results disassociate
 * directly, and a login that cannot be started disassociates with false. Each DisassociateEvent
 * carries mSessionId, so onEnter must run before any notification is handled.
 */
package com.sollevel.themis.probe.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.ixvirio.DSAuthNotification;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis.FhisLoginInfo;
import com.sollevel.auth.fhis.data.FHIS2DBHelper;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.fhis2.FHIS2AuthNotification;
import com.sollevel.auth.fhis2.FHIS2LoginData;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.gis.GisLoginInfo;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.themis.ThemisUtil;
import com.sollevel.themis.probe.ThemisProbeSM;
import com.sollevel.themis.probe.events.DisassociateEvent;
import com.sollevel.themis.probe.payload.ProbeLoginPayload;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Also registers itself as the HttpCallBack for the post-auth am-i-on request, but that request's
 * result is read directly from the client after the call.
 */
public class LoggingInState extends AuthenticationState implements HttpCallBack
{
    public static final String CLASSNAME = "LoggingInState: ";

    /**
     * Am-i-on entry for the post-auth check; reassigned only when the configured am-i-on list has
     * at least one entry.
     */
    private AmIOnEntry mAmIOnEntry;

    /**
     * Kept so the worker thread in asyncFinishProbe can ask whether the probe was aborted.
     */
    private ThemisProbeSM mStateMachine;

    // Incremented session id of the current probe
    private String mSessionId = "";

    /**
     * The same state machine goes to the base class and to mStateMachine.
     */
    public LoggingInState(ThemisProbeSM stateMachine)
    {
        super(CLASSNAME, stateMachine);
        mStateMachine = stateMachine;
    }

    /**
     * Reads network, method and pre-auth response from the ProbeLoginPayload set on the state,
     * then dispatches on the method; any path that cannot start a login posts a DisassociateEvent
     * with false.
     */
    public void onEnter()
    {
        super.onEnter();
        ProbeLoginPayload payload = (ProbeLoginPayload) super.getPayload();
        WiFiNetwork probeWifiNetwork = payload.getProbingNetwork();
        EnumAuthenticationMethod method = payload.getAuthMethod();
        HttpResponse preAuthResponse = payload.getAmIOnResponse();

        // Get and increment session id
        mSessionId = ThemisUtil.getIncrementedSessionId(mAppContext);
        // Dummy NAI string used for the probe login
        String naiString = String.format("PROBE/%s/probe@probe.example", mSessionId);

        // A null authenticator skips the whole switch and takes the else branch, which logs and
        // disassociates with false.
        IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(method, mAppContext);
        if (authenticator != null)
        {
            // Must run before login() so the authenticator already holds the method accumulator it
            // reports into.
            setupAuthenticationAccumulator(super.getAccumulator(), method, naiString, mSessionId, authenticator);

            // The full configured am-i-on list is handed to each login info object; the post-auth
            // check later uses only its first entry.
            ArrayList<AmIOnEntry> amIOnList = Config.getInstance(mAppContext).getAmIOnList();

            AmIOnResult amIOnResult = payload.getAmIOnResult();

            switch (method)
            {
                // DS logs in from the pre-auth am-i-on response, with retries turned off so each
                // probe makes one attempt.
                case DS:
                    BaseLoginInfo dsLoginInfo = new BaseLoginInfo(preAuthResponse, amIOnList);
                    authenticator.setAuthRetryEnabled(false);
                    authenticator.login(dsLoginInfo);
                    Log.i(TAG, new Object[]{CLASS_NAME, String.format("initiated themis probe login for network=%s with method: %s", probeWifiNetwork.getSSID(), method)});
                    break;

                // GIS also needs the config response from the am-i-on result; the NAI and
                // "dummypwd" go both into the login info and into the authenticator's stored
                // credentials.
                case GIS:
                    GisLoginInfo loginInfo = new GisLoginInfo(probeWifiNetwork.getSSID(), payload.getAmIOnResponse(), amIOnResult.getConfigResponse(), naiString, "dummypwd", amIOnList);
                    authenticator.setUserCreds(naiString, "dummypwd", false);
                    authenticator.setAuthRetryEnabled(false);
                    authenticator.login(loginInfo);
                    Log.i(TAG, new Object[]{CLASS_NAME, String.format("initiated themis probe login for network=%s with method: %s", probeWifiNetwork.getSSID(), method)});
                    break;

                case FHIS:

                    // Any exception from building the FHIS data or from login() is logged and ends
                    // the probe with disassociate(false) rather than leaving the state waiting for
                    // a notification.
                    FhisLoginData loginData = null;
                    try
                    {
                        loginData = new FhisLoginData();
                        loginData.setSsid(probeWifiNetwork.getSSID());
                        loginData.setBssid(probeWifiNetwork.getBSSID());
                        authenticator.login(new FhisLoginInfo(loginData, amIOnList));
                        Log.i(TAG, new Object[]{CLASS_NAME, String.format("initiated themis probe login for network=%s with method: %s", probeWifiNetwork.getSSID(), method)});
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, CLASS_NAME, e.getMessage());
                        disassociate(false);
                    }
                    break;
                // FHIS2 configs come from the network record: listed blob IDs are used first,
                // otherwise an SSID-based lookup if wildcard is enabled, otherwise
                // curationFallback is set. With no network record, the config list stays empty and
                // curationFallback is left untouched.
                case FHIS2:
                    FHIS2LoginData loginData2 = new FHIS2LoginData(probeWifiNetwork.getSSID());
                    List configList = new LinkedList<>();
                    if(probeWifiNetwork.mNwRec != null)
                    {
                        IpassNwRecord.FHIS2AuthConfig fhis2Config = probeWifiNetwork.mNwRec.getFHIS2AuthConfig();
                        if(fhis2Config != null)
                        {
                            if(fhis2Config.getBlobIds().size() > 0)
                            {
                                configList.addAll(FHIS2DBHelper.getInstance(mAppContext).createConfigByID(fhis2Config.getBlobIds()));
                            }
                            else if (fhis2Config.useWildcard())
                            {
                                configList.addAll(FHIS2DBHelper.getInstance(mAppContext).createConfigBySSID(probeWifiNetwork.getSSID()));
                            }
                            else
                            {
                                loginData2.curationFallback = true;
                            }
                        }
                        else
                        {
                            loginData2.curationFallback = true;
                        }
                    }
                    loginData2.configs.addAll(configList);
                    authenticator.login(loginData2);
                    Log.i(this.TAG, 
                                new Object[] {
                                String.format(
                                "Initiated probe for network = %s with authMethod = %s", 
                                probeWifiNetwork.getSSID(),
                                method)
                    }
                    );
                    break;
                // Methods without a case here, for example any not listed above, get no login
                // attempt and end the probe at once.
                default:
                    Log.i(TAG, new Object[]{CLASS_NAME, String.format("Will not initiate login for %s.. Disassociating", method)});
                    disassociate(false);
                    break;
            }
        }
        else
        {
            Log.e(TAG, "Invalid authenticator for authMethod = ", method);
            disassociate(false);
        }
    }

    /**
     * The flag is passed into the DisassociateEvent: true only when asyncFinishProbe finishes a
     * probe that was not aborted, or when an FHIS result arrives; false on every early exit or
     * abort.
     */
    private void disassociate(boolean amIOnResult)
    {
        ProbeLoginPayload payload = (ProbeLoginPayload) super.getPayload();
        DisassociateEvent event = new DisassociateEvent(payload.getProbingNetwork(), payload.getAuthMethod(), mSessionId, amIOnResult);
        // The event carries the same accumulator so the recorded login data travels with it.
        event.setAccumulator(super.getAccumulator());
        super.postEvent(event);
    }

    public void onExit()
    {
        super.onExit();
    }

    /**
     * GIS authentication notification
     *
     * @param notif gis auth notification
     */
    protected void onGisAuthNotification(GisAuthNotification notif)
    {
        if (notif != null)
            Log.i(TAG, new Object[]{CLASS_NAME, String.format("GIS Auth result : StatusCode - %s", notif.getResponseCode())});

        // The success flag only decides whether the am-i-on check runs; the raw code is passed
        // along unchanged.
        int code = notif.getResponseCode();
        // Only GIS_CONNECTION_SUCCESS counts as a GIS login success. Any other code still
        // finishes the probe, but it skips the post-auth am-i-on check.
        asyncFinishProbe(code, ((code == ErrorCode.GIS_CONNECTION_SUCCESS) ? true : false));
    }

    /**
     * Captcha prompts get no handling here, so they neither finish nor abort the probe.
     */
    protected void onCaptchaNotification(CaptchaNotification notification)
    {
        // Ignore this notification for themis..
    }

    /**
     * Left empty because the am-i-on request is handled synchronously in
     * attemptPostAuthSuccessAmIOn.
     */
    public void httpInterfaceCallback(UserRequest request)
    {
        // not used
    }

    /**
     * post auth success am i on check
     */
    private void attemptPostAuthSuccessAmIOn(int status)
    {
        // Only the first list entry is used for URL, user agent and expected response.
        List<AmIOnEntry> amIOnList = Config.getInstance(mAppContext).getAmIOnList();

        if (amIOnList.size() > 0)
            mAmIOnEntry = amIOnList.get(0);

        boolean isAmIOnPassed = false;
        Log.i(TAG, new Object[]{CLASS_NAME, "starting post-auth am-i-on check"});
        OMHttpClient httpClient = new OMHttpClient(this, mAmIOnEntry.getUserAgent());
        httpClient.setAllowHtmlRedirect(true);
        // The request is a GET with HTML redirects allowed, so a captive portal redirect is
        // followed before the status is checked.
        httpClient.sendHttpRequest(mAmIOnEntry.getUrl(), UserRequest.HTTP_GET, "", true, 20);
        // The check passes only with HTTP 200 and a body containing the entry's expected response
        // text; for example a 200 whose body lacks that text still counts as failed.
        if (httpClient.getStatusCode() == 200)
        {
            String amionResponseData = httpClient.getResponseData();
            if (!StringUtil.isNullOrEmpty(amionResponseData) && amionResponseData.contains(mAmIOnEntry.getResponse()))
            {
                isAmIOnPassed = true;
                Log.i(TAG, new Object[]{CLASS_NAME, "post auth success am-i-on check succeeded"});
            }
        }

        if (!isAmIOnPassed)
        {
            Log.i(TAG, new Object[]{CLASS_NAME, "post auth success am-i-on failed"});
            // On failure, every method sub-accumulator under Authentication is overwritten with
            // THEMIS_PROBE_AMION_FAILED_AFTER_AUTH_SUCCESS. On success nothing is written, and the
            // status argument is not used here.
            updateConnectionStatusInAuth(super.getAccumulator(), ErrorCode.THEMIS_PROBE_AMION_FAILED_AFTER_AUTH_SUCCESS);
        }
    }

    /**
     * ixvirio authentication notification
     *
     * @param notif ixvirio auth notification
     */
    protected void onDSAuthNotification(DSAuthNotification notif)
    {
        // A null DS notification is logged and ignored, so no DisassociateEvent is posted for it.
        if (notif == null)
        {
            Log.e(TAG, CLASS_NAME, "received null Ixvirio auth notification during login");
            return;
        }

        int statusCode = notif.getResponseCode();
        Log.i(TAG, new Object[]{CLASS_NAME, String.format("received Ixvirio code=%d", statusCode)});
        // Success is decided by isDSLoginSuccess; for example code 52 triggers the am-i-on check,
        // while 54 skips it but still disassociates.
        asyncFinishProbe(statusCode, isDSLoginSuccess(statusCode));
    }

    /**
     * initiate complete probe in iPassThread an finish probe state machine
     */
    private void asyncFinishProbe(final int status, final boolean loginSuccess)
    {
        // The am-i-on check and disassociation run on an iPassThread so the notification callback
        // returns at once. An exception in run() is only logged, so if it occurs before
        // disassociate no event is posted.
        iPassThread t = new iPassThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The am-i-on check runs before the abort test, so an abort that happens
                    // during the HTTP request still leads to disassociate(false).
                    if (loginSuccess)
                    {
                        attemptPostAuthSuccessAmIOn(status);
                    }
                    // An aborted probe disassociates with false, otherwise with true
                    if (mStateMachine != null && mStateMachine.isThemisProbeAborted())
                    {
                        Log.i(TAG, new Object[]{CLASS_NAME, "probe is aborted"});
                        disassociate(false);
                    }
                    else
                    {
                        Log.i(TAG, new Object[]{CLASS_NAME, "probe is not aborted"});
                        disassociate(true);
                    }
                }
                catch (Exception ex)
                {
                    Log.e(TAG, CLASS_NAME, ex.getMessage());
                }
            }
        });
        t.start();
    }

    /**
     * updates the connectionStatusCode in the auth accumulator.
     */
    private void updateConnectionStatusInAuth(OMAccumulator acc, int amionStatusCode)
    {
        // Get Authentication accumulator (1st level)
        OMAccumulator authAcc = acc.getAccumulator("Authentication");
        // If no Authentication accumulator exists, nothing is updated.
        if (authAcc != null)
        {
            // The raw-list cast assumes every child of Authentication is an OMAccumulator, as
            // setupAuthenticationAccumulator adds them.
            List<OMAccumulator> authList = (List<OMAccumulator>) (List) authAcc.getList();

            // Every method child gets the same connectionStatusCode, replacing whatever the
            // authenticator recorded.
            for (OMAccumulator subAcc: authList)
            {
                if (subAcc != null)
                {
                    subAcc.updateValue("connectionStatusCode", String.valueOf(amionStatusCode));
                }
            }
        }
    }

    /**
     * FHIS skips the success decision, the am-i-on check and the abort test, and always
     * disassociates with true on the calling thread.
     */
    protected void onFHISAuthNotification(FHISAuthNotification fhisAuthNotification)
    {
    	if (fhisAuthNotification != null)
    		Log.i(TAG, new Object[]{CLASS_NAME, String.format("FHIS Auth result : StatusCode - %s", fhisAuthNotification.getResponseCode())});
    	disassociate(true);
    }

    protected void onFHIS2AuthNotification(FHIS2AuthNotification fhis2AuthNotification)
    {
        // The success decision follows the same pattern as GIS and DS: a success code triggers the
        // am-i-on check before disassociation.
        int statusCode = fhis2AuthNotification.getResponseCode();

        boolean result = false;
        // FHIS2_PROBE_LOGIN_SUCCEEDED and the three codes in the switch below are the FHIS2 codes
        // treated as login success. Every other code finishes the probe without the am-i-on check.
        if (statusCode == ErrorCode.FHIS2_PROBE_LOGIN_SUCCEEDED)
            result =  true;
        else
        {
            switch (statusCode)
            {
                case ErrorCode.FHIS2_ID_LOGIN_SUCCEEDED:
                case ErrorCode.FHIS2_SSID_LOGIN_SUCCEEDED:
                case ErrorCode.FHIS2_OPEN_ACCESS_NETWORK:
                    result = true;
                    break;
                default:
                    break;
            }
        }

        asyncFinishProbe(fhis2AuthNotification.getResponseCode(), result);
    }

    /**
     * Builds a two-level tree, Authentication -> method name -> key/value leaves, reusing an
     * existing Authentication accumulator when acc already has one.
     */
    private void setupAuthenticationAccumulator(OMAccumulator acc, EnumAuthenticationMethod method, String naiString, String sessionId, IAuthenticator authenticator)
    {
        /*  Example of how acc looks like: Authentication -> DS -> <kvp list>
                                            *             -> GIS
                                            *             -> FHIS
                                            *             -> ..etc..
        */

        // Get Authentication accumulator (1st level)
        OMAccumulator authAcc = acc.getAccumulator("Authentication");
        if (authAcc == null)
        {
            // If this accumulator doesn't already exist, we need to create it
            authAcc = new OMAccumulator("Authentication");
        }

        // Create method accumulator (2nd level): Authentication -> DS (subacc)
        String methodString = method.toString();

        // A new method accumulator is created on every entry, even if one for the same method
        // already exists under Authentication.
        OMAccumulator methodAcc =  new OMAccumulator(methodString);

        authAcc.addAccumulator(methodAcc);
        acc.addAccumulator(authAcc);

        // Add some keys and values
        methodAcc.addLeafAccumulator(new OMLeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
        methodAcc.addLeafAccumulator(new OMLeafAccumulator("NAIString", naiString));
        // Unknown methods yield an empty directoryId leaf rather than no leaf.
        String directoryId = getThemisDirectoryIdUponAuth(method);
        methodAcc.addLeafAccumulator(new OMLeafAccumulator("directoryId", directoryId));
        methodAcc.addLeafAccumulator(new OMLeafAccumulator("sessionId", sessionId));
        // accessProcedure and authMethod are both derived from the method, so the leaves stay
        // consistent with the method accumulator's name.
        String accessProcedure = NetworkUtil.getAccessProcedure(method);
        methodAcc.addLeafAccumulator(new OMLeafAccumulator("accessProcedure", accessProcedure));
        methodAcc.addLeafAccumulator(new OMLeafAccumulator("authMethod", method.toString()));
        // Set the accumulator on the authenticator
        authenticator.setAccumulator(methodAcc);
    }

    /**
     * Returns the directoryId reported upon authentication in Themis.
     *
     * @param method  Authentication method
     * @return the directoryId associated with the given authentication method
     */
    private String getThemisDirectoryIdUponAuth(EnumAuthenticationMethod method)
    {
        // Stays empty for any method outside the four cases; only the default branch logs.
        String directoryId = "";
        switch (method)
        {
            case FHIS:
                directoryId = "-111";
                break;
            case DS:
                directoryId = "-109";
                break;
            case GIS:
                directoryId = "-108";
                break;
            case FHIS2:
                directoryId = "FH.2";
                break;
            default:
                Log.i(TAG, new Object[]{CLASS_NAME, "Unknown auth method : ", method});
        }
        return directoryId;
    }

    /**
     * Only codes 50 through 53 count as a DS login success; every other code, including negative
     * ones, returns false.
     */
    private boolean isDSLoginSuccess(int status)
    {
        boolean success = false;
        switch (status)
        {
            case 50:
            case 51:
            case 52:
            case 53:
                success = true;
                break;
            default:
                break;
        }

        return success;
    }
}
