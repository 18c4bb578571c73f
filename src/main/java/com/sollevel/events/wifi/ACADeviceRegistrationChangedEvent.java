package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/**
 * Event sent to notify if device has been successfully registered in ACA or not
 */
public class ACADeviceRegistrationChangedEvent extends OMEvent
{
    /**
     * Status is passed through as given; no value is checked or normalised here.
     */
    private String mDeviceStatus;
    
    public ACADeviceRegistrationChangedEvent(String deviceStatus)
    {
        mDeviceStatus = deviceStatus;
    }
    
    public String getDeviceStatus()
    {
        return mDeviceStatus;
    }
}
