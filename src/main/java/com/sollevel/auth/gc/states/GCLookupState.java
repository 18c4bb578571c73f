/*
 * Adds retry handling to the inherited lookup for servers that answer "Error 503", and follows 302
 * redirects when a response carries no GIS tags. A 503 is recognized either in the parsed login
 * URL or in the raw response body. Both cases wait via handleDelay(4) and then continue the
 * lookup. They share the mRetries counter, which is reset each time the state is entered. Once
 * MAX_RETRIES is used up, the response falls back to the base handling or to a lookup failure.
 */
package com.sollevel.auth.gc.states;

import com.sollevel.auth.gis.states.LookupState;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.StringUtil;

/**
 *
 * This class incorporates retry logic on receipt of error 503.
 *
 */
public class GCLookupState extends LookupState
{

    /**
     * One counter serves both 503 paths, so 503s found in the login URL and in the body draw on
     * the same allowance.
     */
    protected int mRetries = 0;

    public GCLookupState(StateMachine sm)
    {
        super("GCLookupState", sm);
    }

    public GCLookupState(String name, StateMachine sm)
    {
        super(name, sm);
    }

    @Override
    public void onEnter()
    {
        mRetries = 0;
        // The reset comes before the base entry logic, so each visit to the state starts with a
        // full retry allowance.
        super.onEnter();
    }

    @Override
    protected void processFinalResponse(GISMessage msg, HttpResponse response)
    {
        String url = msg.getLoginURL();
        Log.i(TAG, CLASS_NAME, "loginURL = ", url);

        if (url != null && url.contains("Error 503"))
        {
            // A retry happens only while mRetries < MAX_RETRIES, so MAX_RETRIES retries run before
            // the response goes to the base handling.
            if (mRetries < MAX_RETRIES)
            {
                mRetries++;
                handleDelay(4);
                // The retry repeats the lookup against mProxyUrl rather than the URL that reported
                // the 503.
                continueLookup(mProxyUrl);
            }
            else
            {
                Log.e(TAG, "Max 503 attempts exceeded");
                super.processFinalResponse(msg, response);
            }
        }
        else
        {
            super.processFinalResponse(msg, response);
        }
    }

    @Override
    protected void handleNoGisTags(HttpResponse response)
    {        
        if (response.getResponseCode() == 302)
        {
            // The redirect is counted even when the Location header turns out to be missing.
            mCurrentRedirectCount++;
            GisUtil gisUtil = new GisUtil(TAG);
            String redirectURL = gisUtil.getRedirectURL(response);
            if (StringUtil.isNullOrEmpty(redirectURL))
            {
                Log.logDiagInfoEx(TAG, "Error: 302 Location header not found");
                // A 302 with a missing or empty Location header ends the lookup with failure code
                // GIS_NO_REDIRECT_URL.
                notifyLookupFailure(ErrorCode.GIS_NO_REDIRECT_URL);
            }
            else
            {
                super.continueLookup(redirectURL);
            }
        } 
        else
        {
            super.handleNoGisTags(response);
        }
    }

    @Override
    protected boolean responseContains503(HttpResponse response)
    {
        // The check looks at the body text, not the HTTP status code, and a null body gives false.
        return (response.getResponseBody() != null && 
                response.getResponseBody().contains("Error 503"));
    }

    @Override
    protected void handle503Retry(HttpResponse response, String url)
    {
        if (mRetries < MAX_RETRIES)
        {
            mRetries++;
            Log.i(TAG, CLASS_NAME, String.format("Attempt %d, URL : %s", mRetries, url));
            handleDelay(4);
            continueLookup(url);
        }
        else
        {
            Log.i(TAG, CLASS_NAME, "Max retry attempts exceeded");
            handleLookupFailed(response, 26011);
        }
    }

    @Override
    protected boolean canHandle503Errors()
    {
        return true;
    }
}
