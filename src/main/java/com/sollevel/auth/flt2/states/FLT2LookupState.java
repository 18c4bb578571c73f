package com.sollevel.auth.flt2.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.flt2.FLT2Authenticator;
import com.sollevel.auth.flt2.events.CaptchaLaunchEvent;
import com.sollevel.auth.gis.payload.LookupPayload;
import com.sollevel.auth.gis.states.LookupState;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;

import java.util.List;
import java.util.Map;

/**
 * FLT2 lookup: the GIS lookup as for any GIS network, but the portal's login is gated by a
 * captcha, so the final GIS answer launches the captcha (with the portal's session id and the
 * originating server) instead of authenticating at once.
 */
public class FLT2LookupState extends LookupState
{
    private static final String NAME = "FLT2LookupState: ";

    public FLT2LookupState(FLT2Authenticator stateMachine)
    {
        super(NAME, stateMachine);
    }

    @Override
    protected void processFinalResponse(GISMessage msg, HttpResponse responseData)
    {
        // These are added before the captcha event is posted with the accumulator.
        super.addLeafAccumulator(new OMLeafAccumulator("loginUrl", msg.getLoginURL()));
        super.addLeafAccumulator(new OMLeafAccumulator("locationId", msg.getAccessLocation()));
        super.addLeafAccumulator(new OMLeafAccumulator("locationDescription", msg.getLocationName()));

        // The lookup's start URL is passed on as the originating server.
        String originatingServer = ((LookupPayload) getPayload()).getStartUrl();
        // May be null when the portal set no JSESSIONID cookie; the captcha event is posted
        // anyway.
        String jSessionId = getSessionId(responseData);
        Log.i(TAG, CLASS_NAME, "launching captcha, portal session found: ", jSessionId != null);

        CaptchaLaunchEvent evt = new CaptchaLaunchEvent(jSessionId, originatingServer);
        evt.setAccumulator(mAccumulator);
        super.postEvent(evt);
    }

    /**
     * The JSESSIONID the portal set in its response (Set-Cookie), or null.
     */
    private static String getSessionId(HttpResponse responseData)
    {
        Map<String, List<String>> headers = responseData.getHeaderFields();
        if (headers == null)
        {
            return null;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet())
        {
            // Header names are matched case-insensitively, and entries with a null key or a null
            // value are skipped.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie") || header.getValue() == null)
            {
                continue;
            }
            for (String cookie : header.getValue())
            {
                for (String part : cookie.split(";"))
                {
                    // Splits only at the first '='. For example, "JSESSIONID=ab=c; Path=/" yields
                    // "ab=c". The first JSESSIONID found wins.
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equalsIgnoreCase("JSESSIONID"))
                    {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }
}
