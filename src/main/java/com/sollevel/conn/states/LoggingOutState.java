/*
 * Runs logoff for the connected network. onEnter broadcasts LOGGING_OUT and picks an authenticator
 * for the payload's auth method. GC, FLT2, GIS and CG log off through a URL looked up by SSID, and
 * DS logs off with no URL. The GIS, DS and FLT2 notification handlers log whether the reply code
 * means success, then post LogoutCompleteEvent whatever the code, even for a null notification.
 * The other notification handlers do nothing. The LogoutPayload read in onEnter is read again when
 * the completion event is built.
 */
package com.sollevel.conn.states;

import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.ixvirio.DSAuthNotification;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis2.FHIS2AuthNotification;
import com.sollevel.auth.flt1.FLT1AuthNotification;
import com.sollevel.auth.flt2.FLT2AuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.prp.PRPAuthNotification;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.LogoutCompleteEvent;
import com.sollevel.conn.payload.LogoutPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.LogoutStore;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.networksvc.NetworkService;

/**
 * Starts a logoff for the current auth method and posts LogoutCompleteEvent once the GIS, FLT2 or
 * Ixvirio reply arrives.
 */
public class LoggingOutState extends AuthenticationState
{

    public LoggingOutState(ConnectionManagerSM connectionManagerSM)
    {
        super("LoggingOutState", connectionManagerSM);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Without a payload the state stops before broadcasting or starting any logoff.
        LogoutPayload payload = (LogoutPayload) super.getPayload();
        if (payload == null)
        {
            Log.e(TAG, "received null LoginResultPayload");
            return;
        }

        WiFiNetwork wifiNetwork = (WiFiNetwork) payload.getNetwork();
        broadcastConnectionEvent(EnumConnectionStatus.LOGGING_OUT, wifiNetwork);
        processLogout(payload);
    }

    private void processLogout(LogoutPayload payload)
    {
        EnumAuthenticationMethod authMethod = payload.getAuthenticationMethod();
        doLogout(authMethod, (WiFiNetwork) payload.getNetwork());
    }

    private void doLogout(EnumAuthenticationMethod authMethod, WiFiNetwork wifiNetork)
    {
        // The authenticator is looked up before the switch, so it is fetched even for a method
        // that reaches the default branch and only logs an error.
        IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(authMethod, mAppContext);
        switch (authMethod)
        {
            // GC and FLT2 fall through to the GIS/CG branch and share its URL-based logoff.
            case GC:
                // GC logoff is the same as GIS
            case FLT2:
                // FLT2 logoff is the same as GIS
            case GIS:
            case CG:
                // Stored logoff URLs are loaded fresh on each logout, and the one for this SSID is
                // used. TLS protocols for the same SSID are set on the authenticator before logoff
                // is called.
                LogoutStore logoutStore = new LogoutStore();
                logoutStore.load(mAppContext);
                String logoutUrl = logoutStore.getLogOffUrl(wifiNetork.mSsid);
                authenticator.setTLSProtocols(CMPolicyManager.getInstance().getTLSProtocols(wifiNetork.mSsid));
                authenticator.logoff(logoutUrl);
                Log.i(TAG, String.format("initiated logout for method: %s", authMethod));
                break;
            // Ixvirio logs off without a logoff url
            case DS:
                authenticator.logoff(null);
                Log.i(TAG, "initiated logout for method: DS");
                break;
            default:
                Log.e(TAG, String.format("invalid logout call for method: %s", authMethod));
                break;
        }
    }

    /*
     * Response after sending the LOGOFF command to the server
     */
    @Override
    protected void onGisAuthNotification(GisAuthNotification gisAuthNotification)
    {
        // A null notification is logged but still completes the logout below.
        if (gisAuthNotification == null)
            Log.e(TAG, "received null gis auth result during logoff");
        else
        {
            int responseCode = gisAuthNotification.getResponseCode();
            String logmsg = "";
            if (responseCode == GisAuthNotification.GIS_LOGOFF_SUCCESS)
                logmsg = "GIS logoff success";
            else
            {
                // Any code other than GIS_LOGOFF_SUCCESS changes only the logged text; the logout
                // still completes.
                logmsg = String.format("Sending logout succes for unhandled GIS response code= %d", responseCode);
            }
            Log.i(TAG, logmsg);
        }
        sendLogoutCompleteEvent();
    }

    /**
     * PRP notifications are not acted on in this state.
     */
    @Override
    protected void onPRP1AuthNotification(PRPAuthNotification prpAuthNotification)
    {
    }

    @Override
    protected void onDSAuthNotification(DSAuthNotification dsAuthNotification)
    {
        if (dsAuthNotification == null)
            Log.e(TAG, "received null Ixvirio auth result during logff");
        else
        {
            // A Ixvirio code of 20 is logged as success; any other still completes the logout.
            int responseCode = dsAuthNotification.getResponseCode();
            String logmsg = "";
            if (responseCode == 20)
                logmsg = "Ixvirio logof success";
            else
            {
                logmsg = String.format("Sending logout succes for unhandled Ixvirio response code= %d",
                        responseCode);
            }
            Log.i(TAG, logmsg);
        }
        sendLogoutCompleteEvent();
    }

    /*
     * FLT2 logoff success has response code 150
     */
    @Override
    protected void onFLT2AuthNotification(FLT2AuthNotification flt2AuthNotification)
    {
        if (flt2AuthNotification == null)
            Log.e(TAG, "received null gis auth result during logoff");
        else
        {
            int responseCode = flt2AuthNotification.getResponseCode();
            String logmsg = "";
            if (responseCode == 150)
                logmsg = "FLT2 logoff success";
            else
            {
                // Any other code, for example 151, only changes the logged text; the completion
                // event is still posted.
                logmsg = String.format("Sending logout success for unhandled GIS response code= %d", responseCode);
            }
            Log.i(TAG, logmsg);
        }
        sendLogoutCompleteEvent();
    }

    private void sendLogoutCompleteEvent()
    {
        // The connection mode comes from the LogoutPayload, while the network is NetworkService's
        // active network at the time the reply arrives. onEnter starts no logoff when the payload
        // is null.
        LogoutPayload payload = (LogoutPayload) super.getPayload();
        WiFiNetwork wifiNetwork = NetworkService.getInstance(mAppContext).getActiveNetwork();
        EnumConnectionMode connectionMode = payload.getConnectionMode();

        LogoutCompleteEvent logoutCompleteEvent = new LogoutCompleteEvent(connectionMode, wifiNetwork);
        // Carries this state's accumulator, so data gathered during logout travels with the event.
        logoutCompleteEvent.setAccumulator(mAccumulator);
        super.postEvent(logoutCompleteEvent);
    }

    /**
     * Captcha, FHIS, FHIS2 and FLT1 notifications are ignored while logging out; only the GIS, DS
     * and FLT2 handlers finish the logout.
     */
    @Override
    protected void onCaptchaNotification(CaptchaNotification captchaNotification)
    {
    }

    @Override
    protected void onFHISAuthNotification(FHISAuthNotification fhisAuthNotification)
    {
    }

    @Override
    protected void onFHIS2AuthNotification(FHIS2AuthNotification fhisAuth2Notification)
    {
    }

    @Override
    protected void onFLT1AuthNotification(FLT1AuthNotification flt1AuthNotification)
    {
    }

}
