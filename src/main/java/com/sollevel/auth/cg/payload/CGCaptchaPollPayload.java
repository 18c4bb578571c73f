package com.sollevel.auth.cg.payload;

import com.sollevel.auth.gis.payload.CaptchaPollPayload;
import com.sollevel.auth.gis.util.CGMessage;

/**
 * Data relevant to polling a Gateway waiting for captcha result (success or failure)
 */
public class CGCaptchaPollPayload extends CaptchaPollPayload
{
    private final CGMessage mcgMessage;
    
    public CGCaptchaPollPayload(CGMessage cgMessage)
    {
        // The poll starts at the results URL, not the landing page; a null message throws here.
        super(cgMessage.getPreLoginResultsURL());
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
     * @return GIS gateways landing page for users that are not 'fully privileged' yet
     */
    public String getPreLoginUrl()
    {
        // Returns null for missing URLs and 0 for missing counts, so callers must accept empty
        // values.
        if (mcgMessage == null)
            return null;
        return mcgMessage.getPreLoginUrl();
    }
    
    /**
     * @return A CG specific url to poll with until captcha success/failure
     */
    public String getPreLoginResultsURL()
    {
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
