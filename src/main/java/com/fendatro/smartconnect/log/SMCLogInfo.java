/*
 * Holds a ticket identifier and a device identifier. Both are set once in the constructor, are
 * never changed, and are read back through the getters.
 */
package com.fendatro.smartconnect.log;

/**
 * Wrapper for log uploading information.
 */
public class SMCLogInfo
{
    private final String mTicketId;
    private final String mDeviceId;

    public SMCLogInfo(String ticketId, String deviceId)
    {
        mTicketId = ticketId;
        mDeviceId = deviceId;
    }

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public String getTicketId()
    {
        return mTicketId;
    }
}
