package com.sollevel.osplugin.location;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationProviderChangedEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.osplugin.OSEventReceiver;
import com.sollevel.util.DeviceInfo;

/**
 * Broadcast Receiver that listens for the LocationProvider changed events.
 * On Android M and above it requests an active Wi-Fi scan and broadcasts
 * a location provider changed event.
 */
public class OSLocationProviderChangedReceiver extends OSEventReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below Android M this receiver ignores the broadcast entirely. The scan request is
        // broadcast before the provider-changed event, so listeners see them in that order.
        if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M) {
            EventCenter.getInstance().broadcast(new OMActiveWiFiScanRequestEvent(0L));
            EventCenter.getInstance().broadcast(new OMLocationProviderChangedEvent());
        }
    }
}
