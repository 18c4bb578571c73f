/*
 * Data handed to the auth poll state: the URL to poll, the dynamic-password flag, and an optional
 * GIS message.
 */
package com.sollevel.auth.gc.payload;

import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.statemachine.OMPayload;

public class GCAuthPollPayload extends OMPayload
{
    private final String mPollURL;
    private boolean mHasDynPassword;

    /**
     * Stays null unless set; when it is null, GCAuthPollState polls mPollURL instead of processing
     * a message.
     */
    private GISMessage mGISMessage;

    public GCAuthPollPayload(String pollURL)
    {
        mPollURL = pollURL;
    }

    public String getPollURL()
    {
        return mPollURL;
    }

    public boolean hasDynPassword()
    {
        return mHasDynPassword;
    }

    public void setHasDynPassword(boolean hasDynPassword)
    {
        mHasDynPassword = hasDynPassword;
    }

    public GISMessage getGISMessage()
    {
        return mGISMessage;
    }

    public void setGISMessage(GISMessage gisMessage)
    {
        mGISMessage = gisMessage;
    }

}
