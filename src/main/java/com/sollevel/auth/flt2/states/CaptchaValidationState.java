/*
 * A state of the FLT2Authenticator machine that checks its CaptchaValidationPayload on entry,
 * posts a form-encoded body to the validation URL and turns the reply into the next event. Success
 * posts an AuthenticationEvent with the reply's login-results URL, or its next URL when that is
 * empty. Every failure goes through notifyCaptchaValidationFailed, which adds an authentication
 * result with the error code and posts a CaptchaValidationFailedEvent. Both events carry
 * mAccumulator, which collects the raw response data and a captchaValidated leaf, so the next
 * state receives what this one recorded. The request is asynchronous, so onEnter returns before
 * either handler runs.
 */
package com.sollevel.auth.flt2.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.flt2.FLT2AuthNotification;
import com.sollevel.auth.flt2.FLT2Authenticator;
import com.sollevel.auth.flt2.events.AuthenticationEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationFailedEvent;
import com.sollevel.auth.flt2.payload.CaptchaValidationPayload;
import com.sollevel.auth.gis.states.GISState;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * After the user solved the captcha: confirms it with the provider's captcha validation service
 * for the portal session (POST of the session ids and the user's credentials), whose GIS answer
 * names the URL the login continues at; that URL goes to the authentication state. Without a
 * portal session, a validation service, or a usable answer, the captcha validation fails.
 */
public class CaptchaValidationState extends GISState
{
    /**
     * Passed to GISState as this state's name.
     */
    private static final String NAME = "FLT2CaptchaValidationState: ";

    public CaptchaValidationState(FLT2Authenticator stateMachine)
    {
        super(NAME, stateMachine);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // The cast requires that the machine entered this state with a CaptchaValidationPayload.
        final CaptchaValidationPayload payload = (CaptchaValidationPayload) getPayload();
        AuthService.Api api = payload.getCaptchaValidationApi();
        // The session id is checked first, so a payload lacking both a session and a service
        // reports INVALID_SESSION_ID.
        if (StringUtil.isNullOrEmpty(payload.getJSessionId()))
        {
            Log.logDiagInfoEx(TAG, CLASS_NAME, "no portal session id");
            notifyCaptchaValidationFailed(FLT2AuthNotification.INVALID_SESSION_ID);
            return;
        }
        if (api == null || StringUtil.isNullOrEmpty(api.url))
        {
            Log.logDiagInfoEx(TAG, CLASS_NAME, "no captcha validation service");
            notifyCaptchaValidationFailed(FLT2AuthNotification.CAPTCHA_FAILED);
            return;
        }

        // Every value goes through encode, so characters such as & or = in a password cannot split
        // the form fields.
        String postData = "jsessionid=" + encode(payload.getJSessionId())
                + "&origin=" + encode(payload.getOriginatingServer())
                + "&sessionid=" + encode(payload.getIpassSessionId())
                + "&username=" + encode(payload.getUsername())
                + "&password=" + encode(payload.getPassword());
        Log.i(TAG, CLASS_NAME, "validating captcha at ", api.url);

        // The user agent comes from the service entry and the TLS protocols from the payload.
        new HttpFactory().getApacheInstance(api.userAgent, payload.getTlsProtocols())
                .sendHttpRequest(api.url, UserRequest.HTTP_POST, postData, new AsyncHttpHandler()
                {
                    @Override
                    public void onSuccess(HttpResponse httpResponse)
                    {
                        // The response data is recorded before it is judged, so failed answers are
                        // kept in the accumulator too.
                        addFLT2ResponseDataToLoginAccumulator("captchaValidation", httpResponse);
                        GISMessage msg = new GisUtil(TAG).getGISInfo(httpResponse.getResponseBody());
                        // Prefers the login-results URL: an answer with an empty LoginResultsURL
                        // and a set NextURL continues at the NextURL, and one with neither fails
                        // below.
                        String nextUrl = msg == null ? null
                                : !StringUtil.isNullOrEmpty(msg.getLoginResultsURL()) ? msg.getLoginResultsURL()
                                : msg.getNextURL();
                        // Both HTTP 200 and a URL are required; a 200 without a URL still fails.
                        if (httpResponse.getResponseCode() == 200 && !StringUtil.isNullOrEmpty(nextUrl))
                        {
                            addLeafAccumulator(new OMLeafAccumulator("captchaValidated", "1"));
                            AuthenticationEvent evt = new AuthenticationEvent(nextUrl);
                            evt.setAccumulator(mAccumulator);
                            postEvent(evt);
                        }
                        else
                        {
                            Log.logDiagInfoEx(TAG, CLASS_NAME, "captcha not validated, HTTP ", httpResponse.getResponseCode());
                            notifyCaptchaValidationFailed(FLT2AuthNotification.CAPTCHA_FAILED);
                        }
                    }

                    @Override
                    public void onError(HttpResponse httpResponse)
                    {
                        addFLT2ResponseDataToLoginAccumulator("captchaValidation", httpResponse);
                        Log.e(TAG, CLASS_NAME, "captcha validation error ", httpResponse.getResponseCode());
                        // An SSL failure is reported as ErrorCode.SSL_ERROR, and every other error
                        // as CAPTCHA_FAILED.
                        notifyCaptchaValidationFailed(httpResponse.getResponseCode() == OMHttpClient.HTTPINTERFACE_SSL_ERROR ? ErrorCode.SSL_ERROR
                                : FLT2AuthNotification.CAPTCHA_FAILED);
                    }
                });
    }

    private void notifyCaptchaValidationFailed(int errorCode)
    {
        // Records the failed result before the event is posted, so the accumulator carried by the
        // event already holds it.
        addAuthenticationResult(errorCode, "0");
        CaptchaValidationFailedEvent evt = new CaptchaValidationFailedEvent(errorCode);
        evt.setAccumulator(mAccumulator);
        postEvent(evt);
    }

    private static String encode(String value)
    {
        try
        {
            // UTF-8 is a charset every Java platform must support.
            return URLEncoder.encode(StringUtil.null2Empty(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }
}
