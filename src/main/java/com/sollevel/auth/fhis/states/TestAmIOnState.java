/*
 * Checks whether the device is online after FHIS authentication by fetching the authenticator's
 * lookup URL and searching the body for any response string from its AmIOn list. onEnter takes the
 * URL, the list and the FHIS accumulator, then starts the first attempt with the error code
 * carried in the incoming payload. Each retry re-enters startTestAmIOn through a delayed
 * main-looper callback. The outcome is recorded with addAuthenticationResult and posted as a
 * TestAmIOnResultEvt, with the incoming code mapped to a success variant when a match is found.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.auth.fhis.events.TestAmIOnResultEvt;
import com.sollevel.auth.fhis.payload.TestAmIOnReqPayload;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class TestAmIOnState extends FHISState
{
    /**
     * Passed as the final argument of sendHttpRequest for each lookup request.
     */
    private static final int HTTP_TIMEOUT = 10;
    private OMAccumulator mFhisAccumulator;
    /**
     * Counts attempts made since onEnter; the success and error paths share it, so both retry
     * limits are checked against the same total.
     */
    private int mAmIOnCounter;
    private String mLookupUrl;
    /**
     * Taken from the authenticator on each entry; a null list skips matching and reports failure
     * without a retry.
     */
    private ArrayList<AmIOnEntry> mAmIOnList;
    
    public TestAmIOnState(StateMachine parent)
    {
        this("FHISTestAmIOnState: ", parent);
    }

    public TestAmIOnState(String s, StateMachine parent)
    {
        super(s, parent);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // Resetting here gives each entry into the state a fresh budget of attempts.
        mAmIOnCounter = 0;
        mLookupUrl = super.getLookUpUrl();

        mAmIOnList = super.getAmIOnList();
        mFhisAccumulator = super.getFhisAccumulator();

        // The payload must be a TestAmIOnReqPayload or this cast throws; its code is what the
        // earlier step reported.
        TestAmIOnReqPayload payload = (TestAmIOnReqPayload) getPayload();
        startTestAmIOn(payload.getmErrorCode());
    }

    private void startTestAmIOn(final int errorCode)
    {
        Log.i(TAG, CLASS_NAME, "startTestAmIOn: errorCode = ", errorCode);
        // Incremented before sending, so the first request runs with the counter at 1.
        mAmIOnCounter++;

        OMHttpClient client = new HttpFactory().getApacheInstance("");
        // Both HTML and HTTP redirects are followed, so the body that is matched comes from the
        // final page of any redirect chain.
        client.setAllowHtmlRedirect(true);
        client.setFollowHttpRedirects(true);

        client.sendHttpRequest(mLookupUrl, UserRequest.HTTP_GET, null, new AsyncHttpHandler() {
            @Override
            public void onSuccess(HttpResponse httpResp) {
                Log.d(TAG, CLASS_NAME, "AmIon success");
                final String responseBody = httpResp.getResponseBody();

                // With a null body or a null list there is nothing to match, so the failure is
                // posted at once without a retry.
                if(responseBody != null && mAmIOnList != null)
                {
                    // Entries are tried in list order, and the first whose response text occurs in
                    // the body decides the result.
                    for(int i = 0; i < mAmIOnList.size(); i++)
                    {
                        if(responseBody.contains(mAmIOnList.get(i).getResponse()))
                        {
                            // Maps the incoming code to the success code: DEFAULT_ERROR_CODE
                            // gives FHIS_LOGIN_SUCCEEDED, and each *_DOES_NOT_EXISTS code gives
                            // its *_DOES_NOT_EXISTS_LOGIN_SUCCEEDED. Any other code is reported
                            // back as it came in.
                            if(errorCode == TestAmIOnReqPayload.DEFAULT_ERROR_CODE)
                            {
                                notifyTestAmIOnResult(ErrorCode.FHIS_LOGIN_SUCCEEDED);
                                Log.i(TAG, CLASS_NAME, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", ErrorCode.FHIS_LOGIN_SUCCEEDED);
                            }
                            else if(errorCode == ErrorCode.FHIS_SSID_DOES_NOT_EXISTS)
                            {
                                notifyTestAmIOnResult(ErrorCode.FHIS_SSID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED);
                                Log.i(TAG, CLASS_NAME, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", ErrorCode.FHIS_SSID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED);
                            }
                            else if(errorCode == ErrorCode.FHIS_REGEX_DOES_NOT_EXISTS)
                            {
                                notifyTestAmIOnResult(ErrorCode.FHIS_REGEX_DOES_NOT_EXISTS_LOGIN_SUCCEEDED);
                                Log.i(TAG, CLASS_NAME, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", ErrorCode.FHIS_REGEX_DOES_NOT_EXISTS_LOGIN_SUCCEEDED);
                            }
                            else if(errorCode == ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS)
                            {
                                notifyTestAmIOnResult(ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED);
                                Log.i(TAG, CLASS_NAME, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED);
                            }
                            else
                                notifyTestAmIOnResult(errorCode);
                            // Returning here ends this attempt; no further retry is scheduled
                            // after a match.
                            return;
                        }
                    }

                    // no entry matched the response
                    Log.d(TAG, CLASS_NAME, "onSuccess - responsebody do not match retry");
                    // Allows up to 6 attempts 3 s apart, so roughly 15 s of delay in total; on the
                    // final attempt DEFAULT_ERROR_CODE reports FHIS_AM_I_ON_FAILED_AFTER_AUTH and
                    // any other code is reported back as it came in.
                    if(mAmIOnCounter >= 6)
                    {
                        if(errorCode == TestAmIOnReqPayload.DEFAULT_ERROR_CODE)
                            notifyTestAmIOnResult(ErrorCode.FHIS_AM_I_ON_FAILED_AFTER_AUTH);
                        else
                            notifyTestAmIOnResult(errorCode);
                    }
                    else
                    {
                        // The retry runs on the main looper 3000 ms later and reuses the same
                        // final errorCode, so the last mapping always sees the code taken in
                        // onEnter.
                        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startTestAmIOn(errorCode);
                            }
                        }, 3000);
                    }
                }
                else
                {
                    // Uses the same final mapping as the last unmatched attempt:
                    // DEFAULT_ERROR_CODE becomes FHIS_AM_I_ON_FAILED_AFTER_AUTH, and any other
                    // code is passed back unchanged.
                    if(errorCode == TestAmIOnReqPayload.DEFAULT_ERROR_CODE)
                        notifyTestAmIOnResult(ErrorCode.FHIS_AM_I_ON_FAILED_AFTER_AUTH);
                    else
                        notifyTestAmIOnResult(errorCode);
                }
            }

            @Override
            public void onError(HttpResponse httpResp) {
               // Transport errors allow fewer attempts. The first error, with the counter at 1,
               // schedules a retry, and once the counter reaches 2 the result is reported. Because
               // the counter is shared, an error after earlier unmatched bodies, for example on
               // attempt 4, reports at once.
               if(mAmIOnCounter >= 2)
               {
                   Log.d(TAG, CLASS_NAME, "AmIon fail");
                   if(errorCode == TestAmIOnReqPayload.DEFAULT_ERROR_CODE)
                       notifyTestAmIOnResult(ErrorCode.FHIS_AM_I_ON_FAILED_AFTER_AUTH);                   
                   else
                      notifyTestAmIOnResult(errorCode); 
               } 
               else
               {
                   new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable()
                   {
                       @Override
                       public void run()
                       {
                           startTestAmIOn(errorCode);
                       }
                   }, 3000);
               }
            }
        }, false, HTTP_TIMEOUT);
    }

    /**
     * Only FHIS_LOGIN_SUCCEEDED is recorded as connection status "1"; every other code, including
     * the *_DOES_NOT_EXISTS_LOGIN_SUCCEEDED codes, is recorded as "0". The event carries the
     * authenticator's FHIS accumulator, not this state's own.
     */
    private void notifyTestAmIOnResult(int errorCode)
    {
        // connection status -> 1: success, 0: failure
        addAuthenticationResult(errorCode, errorCode == ErrorCode.FHIS_LOGIN_SUCCEEDED ? "1" : "0");
        TestAmIOnResultEvt evt = new TestAmIOnResultEvt(errorCode);
        evt.setAccumulator(mFhisAccumulator);
        super.postEvent(evt);
    }
}
