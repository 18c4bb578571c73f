package com.sollevel.auth.cg.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.cg.events.CGCaptchaLaunchEvt;
import com.sollevel.auth.gis.states.LookupState;
import com.sollevel.auth.gis.util.CGMessage;
import com.sollevel.auth.gis.util.CGMessageType;
import com.sollevel.auth.gis.util.GISResponseCode;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

/**
 * Performs a look on the captive portal and listens for the redirect notification
 * indicating that a CG captcha login is required
 */
public class CGLookupState extends LookupState
{
    public CGLookupState(StateMachine parent)
    {
        super("CGLookupState", parent);
    }
    
    /**
     * Attempt to find captcha data, if none is found default to our parent implementation and continue on.
     */
    @Override
    protected void processHttpResponse(HttpResponse response)
    {
        String strm = response.getResponseBody();
        Log.i(TAG, new Object[]{"AP/Gateway response: ", Util.getLogFilteredString(strm, 1)});
        // The lookup response is recorded before parsing, so it is logged whether or not the
        // response is a CG message.
        addGisResponseDataToLoginInfoAccumulator("lookup", response);
        GisUtil util = new GisUtil(TAG);  
        CGMessage info = util.getCGInfo(strm);
        if (info != null)
        {
            // A CG message ends handling here; the parent sees the response only when no CG
            // message is present.
            processCGMessage(info);
            return;
        }
        
        // Else move to parent for further processing.
        super.processHttpResponse(response);
    }
    
    /**
     * If a captcha page has been detected generate an event to start the captcha process.
     * @param info
     */
    protected void processCGMessage(CGMessage info)
    {
        Log.i(TAG, new Object[]{String.format("Parsed info: %s", info.toString())});
        super.addLeafAccumulator(new OMLeafAccumulator("GISMessage", info.toString()));
        super.addLeafAccumulator(new OMLeafAccumulator("CaptchaURL", info.getPreLoginUrl()));
        int messageType = info.getMessageType();
        int responseCode = info.getResponseCode();
        switch (messageType)
        {
            case CGMessageType.PRE_LOGIN_MESSAGE:
            {
                switch (responseCode)
                {
                    case GISResponseCode.AUTH_PENDING: // pre-login response
                    {
                        // A captcha launch with no URL cannot be shown, so the lookup fails with
                        // CAPTCHA_LAUNCH_URL_NOT_PRESENT.
                        if (!StringUtil.isNullOrEmpty(info.getPreLoginUrl()))
                        {
                            CGCaptchaLaunchEvt captchaLaunchEvt = new CGCaptchaLaunchEvt(info);
                            captchaLaunchEvt.setAccumulator(this.mAccumulator);
                            super.postEvent(captchaLaunchEvt);
                        }
                        else
                        {
                            notifyLookupFailure(ErrorCode.CAPTCHA_LAUNCH_URL_NOT_PRESENT);
                        }
                        
                        break;
                    }
                    // Any other response code for a pre-login message does nothing: no event is
                    // posted and no failure is raised.
                    default:
                        break;
                }
                
                break;
            }
            default:
            {
                Log.e(TAG, new Object[]{"encountered unhandled messageType= ", Integer.valueOf(messageType), " and responseCode=", Integer.valueOf(responseCode)});
                notifyLookupFailure(ErrorCode.GIS_CAPTCHA_ERROR_UNKNOWN);
                break;
            }
        }

    }
}
