/*
 * Payload for captcha polling: the poll URL is fixed at construction, while the AmIOnEntry starts
 * null and is filled in later through its setter.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.util.AmIOnEntry;

public class CaptchaPollPayload extends OMPayload
{
    private final String mPollURL;

    private AmIOnEntry mAmIOnEntry;

    public CaptchaPollPayload(final String aPollURL)
    {
        mPollURL = aPollURL;
    }

    public String getPollURL()
    {
        return mPollURL;
    }

    public AmIOnEntry getAmIOnEntry()
    {
        return mAmIOnEntry;
    }

    public void setAmIOnEntry(final AmIOnEntry aAmIOnEntry)
    {
        mAmIOnEntry = aAmIOnEntry;
    }
}
