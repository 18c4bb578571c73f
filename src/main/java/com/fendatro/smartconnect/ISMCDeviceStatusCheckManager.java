/*
 * Declares access to device status. Callers can read the current status, register or remove status
 * listeners (optionally with a Handler), and trigger a device registration check.
 */
package com.fendatro.smartconnect;

import android.os.Handler;

public interface ISMCDeviceStatusCheckManager {
    int getDeviceStatus();
    void registerDeviceStatusListener(
            SMCDeviceStatusCheckManager.ISMCDeviceStatusListener listener);
    void registerDeviceStatusListener(
            SMCDeviceStatusCheckManager.ISMCDeviceStatusListener listener, Handler handler);
    void removeDeviceStatusListener(
            SMCDeviceStatusCheckManager.ISMCDeviceStatusListener listener);

    void performDeviceRegistrationCheck();

}
