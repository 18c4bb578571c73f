package co.quadano.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.quadano.sdk.ShareGApplication;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;

/**
 * The two buttons of the auto-connect prompt (IPassWiFiAccessNotification.notificationShow):
 * "connect" goes on with the joined network as the prompt-less path does; any other answer
 * stops the countdown and leaves the network.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a live notification instance there is no countdown or network to act on, so the
        // answer is dropped.
        IPassWiFiAccessNotification service = IPassWiFiAccessNotification.iPassWiFiAccessNotification;
        if (service == null) {
            return;
        }
        // Any value but "connect" counts as declining, including a missing extra.
        if ("connect".equals(intent.getStringExtra("selectedValue"))) {
            // cancelTimer rather than cancelTimerWithDisconnect, so the joined network is kept.
            service.cancelTimer();
            ISMCConnectionManager connectionManager = ShareGApplication.getSmcConnMgr();
            if (connectionManager != null) {
                connectionManager.retryConnection(4);
            }
        } else {
            service.cancelTimerWithDisconnect();
            service.disconnectIpassWifi("User declined the auto connect notification", "onReceive", getClass().getName());
        }
    }
}
