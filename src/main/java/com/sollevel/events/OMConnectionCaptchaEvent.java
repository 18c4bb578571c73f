/*
 * Connection analytics event holding a captcha type string, an SSID and a long elapsed time. The
 * constructor takes them in the order captchaType, ssid, time, and each getter returns its value
 * unchanged.
 */
package com.sollevel.events;

public class OMConnectionCaptchaEvent extends OMConnectionAnalyticsBaseEvent
{
    private String mCaptchaType;
    private String mSsid;
    private long mTimeElapsed;
    
    public OMConnectionCaptchaEvent(String captchaType, String ssid, long time)
    {
        mSsid = ssid;
        mTimeElapsed = time;
        mCaptchaType = captchaType;
    }
    
    public String getSsid()
    {
        return mSsid;
    }
    
    public long getTimeElapsed()
    {
        return mTimeElapsed;
    }
    
    public String getCaptchaType()
    {
        return mCaptchaType;
    }
}
