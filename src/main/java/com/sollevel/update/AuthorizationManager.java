/*
 * Checks with a server whether the user is authorized each time a client-initiated Wi-Fi
 * connection comes online, then acts on the answer. ConnectivityEventListener feeds
 * onConnectionEvent, and doAuthorization builds the URL and sends an HTTP request.
 * OMHttpClientHelper parses the reply and routes it to onAuthorizationSuccess or
 * onAuthorizationRejected, which record mResult. A rejection can notify the UI and disconnect, and
 * a "switch" action starts provisioning whose completion returns through onProvisionCallback.
 * reset ends a flow by unregistering provisioning notifications and clearing the provision state.
 */
package com.sollevel.update;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.ActivationMode;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.AuthorizationXml;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.util.AccountUtil;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class AuthorizationManager extends OMObject
{
    private static final String TAG = "OM.AuthorizationManager";
    
    /**
     * This single shared instance is created lazily by either getInstance overload, and it keeps
     * the Context passed on that first call.
     */
    private static AuthorizationManager mSingleton = null;
    /**
     * The UI callback is used only on rejection. Every call to the two-argument getInstance
     * replaces it, and the one-argument overload leaves it untouched.
     */
    private static ICoreCallback sIAuthorizationManagerCallback;

    private Context mContext = null;
    /**
     * These hold the last provisioning result and operation state seen by onProvisionCallback, and
     * reset returns both to NONE.
     */
    private ProvisionManager.ProvisionResult mProvisionResult = ProvisionManager.ProvisionResult.NONE;    
    private ProvisionManager.ProvisionOperationState mProvisionOperationState = ProvisionManager.ProvisionOperationState.NONE;
    /**
     * Holds the outcome of the most recent authorization reply. It starts as Pending and reset
     * does not clear it, so it keeps the last answer across connections.
     */
    private AuthorizationResult mResult = AuthorizationResult.Pending;
    
    private AuthorizationManager(Context context)
    {
        Log.i(TAG, String.format("Authorizationmanager instance %d", hashCode())); 

        mContext = context;
        // Because it subscribes here, the instance reacts to connectivity events from the moment
        // it is first created.
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, new ConnectivityEventListener());
    }

    public static AuthorizationManager getInstance(Context context)
    {
        if (mSingleton == null)
        {
            mSingleton = new AuthorizationManager(context);
        }

        return mSingleton;
    }

    public static AuthorizationManager getInstance(Context context, ICoreCallback callback)
    {
        if (mSingleton == null)
        {
            mSingleton = new AuthorizationManager(context);
        }

        // The callback is assigned on every call, even when the instance already exists, so the
        // latest caller's callback wins. Passing null disables the rejection notification.
        sIAuthorizationManagerCallback = callback;

        return mSingleton;
    }

    public enum AuthorizationResult
    {
        Pending,
        Rejected,
        Authorized,
        AuthorizedSwitchProfile
    }

    public AuthorizationResult getAuthorizationResult()
    {
        return mResult;
    }

    private void setAuthResult(AuthorizationResult result)
    {
        mResult = result;
    }

    private void registerProvisionReceiver()
    {
        // Registering routes provisioning events to onProvisionCallback. It happens only when a
        // profile switch begins.
        mReceiver.register(this);
        Log.i(TAG, "registered ProvisionManager notifications");
    }

    private void unregisterProvisionReceiver()
    {
        mReceiver.unregister();
        Log.i(TAG, "unregistered ProvisionManager notifications");        
    }    

    @Override
    public void onProvisionCallback(OMProvisionEvent provisionEvent)
    {
        mProvisionOperationState = provisionEvent.getOperationState();
        mProvisionResult = provisionEvent.getResult();

        // Only a completed provisioning ends the switch flow: whatever the result, it is logged
        // and then reset runs. DOWNLOADED_RESOURCES is only logged, and other states are ignored
        // here.
        if (mProvisionOperationState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED)
        {
            switch (mProvisionResult)
            {
            case SUCCESS:
                Log.i(TAG, "profile replaced successfully");
                break;

            case SERVER_ERROR:
                Log.i(TAG, "server error");            
                break;

            case NO_INTERNET_CONNECTION:
                Log.i(TAG, "no internet connection");
                break;

            case INVALID_PROFILEID:
            case INVALID_PROFILE_MODE:
            case INVALID_PIN:
                Log.e(TAG, "error - invalid profileid/pin");
                break;

            default:
                Log.e(TAG, "unknown error - ", mProvisionResult);
                break;
            }
            
            reset();
        }
        else if (mProvisionOperationState == ProvisionManager.ProvisionOperationState.DOWNLOADED_RESOURCES)
        {
            Log.i(TAG, "downloading profile");
        }

        // Every event is passed on to the base class after the local handling.
        super.onProvisionCallback(provisionEvent);
    }

    /***
     * Check if application is activated and account credentials are set
     * 
     * @return true if authorization can be checked
     */
    private boolean arePrerequisitesMet()
    {
        // An activated state of 0 fails the check, and any other value passes.
        if (ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 0)
        {
            Log.e(TAG, "application not activated");
            return false;
        }

        if (AccountUtil.areCredentialsSet(mContext) == false)
        {
            Log.e(TAG, "account information missing");
            return false;
        }

        return true;
    }

    private String getFullUsername()
    {
        return AccountUtil.getFormattedNai(mContext);
    }

    protected String getAuthorizationUrl(String profileId, String username)
    throws UnsupportedEncodingException
    {
        // The profile ID and username are URL-encoded as UTF-8, but the target class string is
        // inserted as is. For example, profile "ab c" and user "u@d" give
        // ?profileid=ab+c&username=u%40d&targetplatform=Android&targetclass=... appended to the
        // configured authorization URL.
        String params = String.format("?profileid=%s&username=%s&targetplatform=Android&targetclass=%s",
                                      URLEncoder.encode(profileId, "UTF-8"),
                                      URLEncoder.encode(username, "UTF-8"),
                                      mContext.getString(R.string.target_class));
        return Config.getInstance(mContext).getAuthorizationUrl() + params;
    }

    protected void doAuthorization()
    {
        // If activation or credentials are missing, the check is dropped for this connection and
        // tried again only on the next qualifying connection event.
        if (!arePrerequisitesMet())
        {
            Log.e(TAG, "prerequisites not met. Will check user authorization on next connection.");
            return;
        }

        String username = getFullUsername();
        String profileid = Config.getInstance(mContext).getProfileID();
        // Without a profile ID no request is sent, and mResult stays as it was.
        if (profileid == null)
        {
            Log.e(TAG, "profile id is null");
            return;
        }

        String url = null;

        try
        {
            url = getAuthorizationUrl(profileid, username);
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "error formatting URL parameters");
            e.printStackTrace();
            return;
        }

        // Request URL and response logging are switched off before sending, so the username and
        // the reply body stay out of the log. The reply arrives asynchronously in
        // httpInterfaceCallback.
        OMHttpClientHelper client = new OMHttpClientHelper(Constants.USER_AGENT);
        client.getHttpClient().setLogResponseData(false);
        client.getHttpClient().setLogUrl(false);
        client.sendHttpRequest(url, 0, null);
    }

    private void reset()
    {
        // Runs when an authorization or switch flow ends and on Wi-Fi disconnect, returning both
        // provision fields to NONE.
        unregisterProvisionReceiver();

        mProvisionResult = ProvisionManager.ProvisionResult.NONE;
        mProvisionOperationState = ProvisionManager.ProvisionOperationState.NONE;
    }

    private void processHttpResponse(String response)
    {
        ByteArrayInputStream ba = null;
        AuthorizationXml authorizationResponse = new AuthorizationXml();

        // make an xml reader.  parse the data in the inputStream.
        try
        {
            // getBytes uses the platform default charset. A null response or any parse exception
            // is caught, logged, and ends processing without changing mResult or calling reset.
            ba = new ByteArrayInputStream(response.getBytes());
            authorizationResponse.readXML(ba);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Error parsing authorizationResponse");
            return;
        }
        finally
        {
            if (ba != null)
            {
                // Closing in finally releases the stream on both the success and failure paths.
                close(ba);
            }
        }

        Log.i(TAG, authorizationResponse.toString());

        processUserAuthorizationXml(authorizationResponse);
    }

    private void close(InputStream is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "IOException: ", e.getMessage());
            }
        }
    }

    /**
     * Handle user authorization response: on success check for a profile switch,
     * otherwise handle the rejection.
     */
    private void processUserAuthorizationXml(AuthorizationXml authorizationResponse)
    {
        // isAuthorized alone picks the branch; each handler reads the action field afterwards.
        if (authorizationResponse.isAuthorized())
        {
            onAuthorizationSuccess(authorizationResponse);
        }
        else
        {
            onAuthorizationRejected(authorizationResponse);
        }
    }

    public void onConnectionEvent(OMConnectivityEvent connectionEvent)
    {
        switch (connectionEvent.getConnectionState())
        {
        // A check runs only for ONLINE events whose network type is "wifi", and only when
        // ConnectionManagerSM reports the connection as client-initiated.
        case ONLINE:
            if (connectionEvent.getNetworkType().equals("wifi"))
            {
                if (ConnectionManagerSM.getInstance(mContext).isClientInitiatedConnection())
                {
                    doAuthorization();
                }
                else
                {
                    Log.d(TAG, "Inherited connection - skipped user authorization check");
                }
            }
            break;
            
        // A Wi-Fi disconnect abandons any pending switch state. Other network types and states are
        // ignored.
        case DISCONNECTED:
            if (connectionEvent.getNetworkType().equals("wifi"))
            {
                reset();
            }
            break;
            
        default:
            break;                    
        }        
    }

    private void onAuthorizationSuccess(AuthorizationXml authorizationResponse)
    {
        String action;

        Log.i(TAG, "authorization success, checking for profile switch");
        // Authorized is recorded first and raised to AuthorizedSwitchProfile only for a "switch"
        // action.
        setAuthResult(AuthorizationResult.Authorized);

        action = authorizationResponse.getAction();

        // With no action the method returns without calling reset, so the provision fields keep
        // their values.
        if (StringUtil.isNullOrEmpty(action))
        {
            Log.i(TAG, "profile switch not required");
            return;
        }
        else if (action.equalsIgnoreCase("switch"))
        {
            setAuthResult(AuthorizationResult.AuthorizedSwitchProfile);
            onSwitchProfile(authorizationResponse.getProfileId(), authorizationResponse.getPin());
        }
        else
        {
            Log.i(TAG, "profile switch not required - authorization complete");
            reset();
        }
    }

    private void onAuthorizationRejected(AuthorizationXml authorizationResponse)
    {
        Log.i(TAG, "authorization rejected with action ", authorizationResponse.getAction());
        // Rejected is always recorded, but the UI callback and the disconnect run only when
        // isConnectedToiPassNetwork returns true. The callback is skipped if none was supplied.
        setAuthResult(AuthorizationResult.Rejected);
        if (ConnectionManagerSM.getInstance(mContext).isConnectedToiPassNetwork()) {
            if (sIAuthorizationManagerCallback != null) {
                sIAuthorizationManagerCallback.handleDeactivated();
            }
            disconnect();
        }
    }

    private void onSwitchProfile(String profileid, String pin)
    {
        // Only whether the PIN is empty is logged, never the PIN itself.
        String log = String.format("profile switch: new ProfileId=%s, Pin=%s",
                                   profileid, (StringUtil.isNullOrEmpty(pin)) ? "empty" : "not empty");
        Log.i(TAG, log);
        // The receiver must be registered before switchProfile runs, so the provisioning events it
        // starts reach onProvisionCallback.
        registerProvisionReceiver();
        switchProfile(profileid, pin);
    }

    private void disconnect()
    {
        ConnectionManagerSM connmgr = ConnectionManagerSM.getInstance(mContext);
        WiFiNetwork network = NetworkService.getInstance(mContext).getActiveNetwork();

        if (network != null)
        {
            Log.i(TAG, "disconnecting from network " + network.mSsid);
            // Rejected is passed as the disconnect reason. Nothing is disconnected when
            // NetworkService reports no active network.
            connmgr.disconnect(ConnectionManagerSM.Action.NONE, true, AuthorizationResult.Rejected);
        }
        else
        {
            Log.e(TAG, "network is null, will not call disconnect");
        }
    }

    protected void switchProfile(String profileid, String pin)
    {
        Config config = Config.getInstance(mContext);
        // The match ignores case, so "ABC" and "abc" count as the same profile and no provisioning
        // starts.
        if (config.getProfileID().compareToIgnoreCase(profileid) == 0)
        {
            Log.i(TAG, "not switching profile - current profile and configured profile are same");
            // same profile id - do nothing
            reset();
            return;
        }

        try
        {
            // The new profile is provisioned with the PIN from the reply, the current config's
            // test-profile flag and ActivationMode.NONE.
            ProvisionManager.ProvisionStatus result = ProvisionManager.getInstance(mContext).doProvision(profileid, 
                                                                                                 pin, 
                                                                                                 null, 
                                                                                                 config.isTestProfile(), 
                                                                                                 null, 
                                                                                                 false, 
                                                                                                 ActivationMode.NONE);

            // While provisioning is in progress the receiver stays registered, so completion is
            // handled in onProvisionCallback, which then resets.
            if (result == ProvisionManager.ProvisionStatus.STATUS_PROVISION_IN_PROGRESS)
            {
                Log.i(TAG, "provisioning in progress");

            }
            else if (result == ProvisionManager.ProvisionStatus.STATUS_BUSY)
            {
                // BUSY and NOT_POSSIBLE end the flow here with reset. Any other status is only
                // logged and leaves the receiver registered.
                Log.i(TAG, "a provisioning is already in progress");
                reset();
            }
            else if (result == ProvisionManager.ProvisionStatus.STATUS_NOT_POSSIBLE)
            {
                Log.e(TAG, "provisioning failed - " + result);
                reset();
            }
            else
            {
                Log.i(TAG, "provisioning status - " + result);
            }
        }
        catch (Exception e)
        {
            // An exception is only logged. No reset follows, so the receiver stays registered
            // until a later reset.
            Log.e(TAG, "error downloading profile, will try on next connection");
            e.printStackTrace();
        }
    }

    /**
     * Each helper owns one OMHttpClient wired back to itself, so that client's completion lands in
     * httpInterfaceCallback. doAuthorization creates a new helper for every request.
     */
    private class OMHttpClientHelper implements HttpCallBack
    {
        OMHttpClient mHttpClient = null;

        public OMHttpClientHelper(String userAgent)
        {
            mHttpClient = new OMHttpClient(this, userAgent);
        }

        public OMHttpClient getHttpClient()
        {
            return mHttpClient;
        }

        public void sendHttpRequest(String urlString, int requestType, String requestData)
        {
            mHttpClient.sendHttpRequest(urlString, requestType, requestData);
        }

        @Override
        public void httpInterfaceCallback(UserRequest request)
        {
            // Callbacks are synchronized on this helper. 200 parses the body, 403 returns without
            // reset, and 401, 404 and every other code call reset.
            synchronized (this)
            {
                int nCode = mHttpClient.getStatusCode();

                switch (nCode)
                {
                case HttpURLConnection.HTTP_OK:
                    Log.i(TAG, "processing authorization resposne stream");
                    processHttpResponse(mHttpClient.getResponseData());
                    break;

                case HttpURLConnection.HTTP_FORBIDDEN:
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    Log.i(TAG, "not authorized");
                    reset();
                    break;

                case HttpURLConnection.HTTP_NOT_FOUND:
                    Log.i(TAG, "not found");
                    reset();
                    break;

                default:
                    Log.e(TAG, "http error code " + nCode);
                    reset();
                    break;
                }
            }
        }
    }

    private class ConnectivityEventListener extends OMEventReceiver<OMConnectivityEvent>
    {
        @Override
        public void onEvent(OMConnectivityEvent connectionEvent)
        {
            // Null events are dropped before they reach onConnectionEvent.
            if (connectionEvent != null)
            {
                onConnectionEvent(connectionEvent);
            }
        }
    }
}
