package com.sollevel.auth.cg.payload;

import com.sollevel.auth.gis.payload.CaptchaLaunchPayload;
import com.sollevel.auth.gis.util.CGMessage;

/**
 * Passed through to the LaunchState in response to a Gateway having returned a captcha landing
 * page. Encapsulate all the relevant GIS data received.
 */
public class CGCaptchaLaunchPayload extends CaptchaLaunchPayload
{
    private final CGMessage mcgMessage;

    public CGCaptchaLaunchPayload(CGMessage cgMessage)
    {
        // Reads from cgMessage at once, so a null message throws here. The null checks in the
        // getters only come into play if the field is null for some other reason.
        super(cgMessage.getPreLoginUrl());
        mcgMessage = cgMessage;
    }

    /**
     * @return the CG message relevant to this request
     */
    public final CGMessage getCGMessage()
    {
        return mcgMessage;
    }
    
    /**
     * @return A url to poll gateway until captcha completion.
     */
    public String getPreLoginResultsURL()
    {
        // Returns null for the URL and 0 for the counts when there is no message. With a limit of
        // 0, any retry count reaches the limit.
        if (mcgMessage == null)
            return null;
        return mcgMessage.getPreLoginResultsURL();
    }
    
    /**
     * @return The number of retries allowed after user has submitted captcha
     */
    public int getPreLoginRetryLimit()
    {
        if (mcgMessage == null)
            return 0;
        return mcgMessage.getPreLoginRetryLimit();

    }
    
    /**
     * @return The current captcha retry count
     */
    public int getPreLoginRetryCount()
    {
        if (mcgMessage == null)
            return 0;
        return mcgMessage.getPreLoginRetryCount();
    }

}
