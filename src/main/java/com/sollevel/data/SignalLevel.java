package com.sollevel.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One Level of the signal threshold config: a signal range (Min..Max, as written in the XML), the
 * notification and message shown for it, and the errors excluded from the notification.
 */
public class SignalLevel
{
    /**
     * Min and Max are stored as written in the XML, without parsing or range checks.
     */
    private String mMin;
    private String mMax;
    private String mNotificationId;
    private String mMessageId;
    /**
     * Starts empty and has no setter, so it is filled through the field directly.
     */
    List<String> mPostErrorExcludeList = new ArrayList<String>();

    public String getMin()
    {
        return mMin;
    }

    public void setMin(String min)
    {
        mMin = min;
    }

    public String getMax()
    {
        return mMax;
    }

    public void setMax(String max)
    {
        mMax = max;
    }

    public void setNotificationId(String notificationId)
    {
        mNotificationId = notificationId;
    }

    public void setMessageId(String messageId)
    {
        mMessageId = messageId;
    }
}
