/*
 * GIS authenticate state for captcha logins. On entry it clears cookies and re-seeds the login
 * URL's cookie before the base state runs. Each GIS response is first checked for a pending-auth
 * notification that carries a captcha URL, and only then gets the normal processing.
 */
package com.sollevel.auth.gc.states;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.gc.events.GCCaptchaLaunchEvt;
import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.auth.gis.states.AuthenticateState;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GISMessageType;
import com.sollevel.auth.gis.util.GISResponseCode;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.StringUtil;

/**
 *  A captcha specific GIS authenticate state. On a captcha redirect
 *  from the AP/gateway, raises a GCCaptchaLaunchEvt.
 */
public class GCAuthenticateState extends AuthenticateState
{
    public GCAuthenticateState(StateMachine sm)
    {
        super("GCAuthenticateState", sm);
    }

    public void onEnter()
    {
        setupCookie();
        super.onEnter();
    }

    /**
     * Requires a LoginPayload. Turns cookie acceptance on, removes all cookies, then sets the
     * login URL's cookie to whatever getCookie returns for that URL afterwards.
     */
    protected void setupCookie()
    {
        String loginURL = ((LoginPayload)getPayload()).getLoginURL();
        android.webkit.CookieSyncManager.createInstance(mAppContext).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.setCookie(loginURL, cookieManager.getCookie(loginURL) );
    }

    protected void processGISInfo(GISMessage gisInfo)
    {
        Log.logDiagInfoEx(TAG, "processGISInfo started with GIS Message: " + gisInfo.toString());

        int msg = gisInfo.getMessageType();
        int resp = gisInfo.getResponseCode();

        // Captcha redirect response
        if (msg == GISMessageType.AUTH_NOTIFICATION &&
            resp == GISResponseCode.AUTH_PENDING)
        {
            // For a pending captcha, the delay is handled, and the message and captcha URL are
            // recorded in the accumulator before the URL is checked.
            super.handleDelay(gisInfo.getDelay());

            super.addLeafAccumulator(new OMLeafAccumulator("GISMessage", gisInfo.toString()));

            super.addLeafAccumulator(new OMLeafAccumulator("CaptchaURL", gisInfo.getRedirectionURL()));

            if (!StringUtil.isNullOrEmpty(gisInfo.getRedirectionURL()))
            {
                // Captcha URL found, so signal that an interaction is required.
                GCCaptchaLaunchEvt evt = new GCCaptchaLaunchEvt(gisInfo);
                // The accumulator travels with the event so the captcha states keep adding to the
                // same record; the return skips base processing of this message.
                evt.setAccumulator(mAccumulator);
                super.postEvent(evt);
                return;
            }
            else
            {
                // Without a URL the failure is reported, and execution then falls through to the
                // base processing below as well.
                notifyAuthFailure(ErrorCode.CAPTCHA_LAUNCH_URL_NOT_PRESENT, false);
            }
        }

        // Every other combination of message type and response code goes straight to the base GIS
        // handling.
        super.processGISInfo(gisInfo);
    }
}
