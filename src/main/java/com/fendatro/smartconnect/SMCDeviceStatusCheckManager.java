package com.fendatro.smartconnect;

import android.content.Context;
import android.os.Handler;

import com.sollevel.aca.AcaRegistrationManager;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.wifi.ACADeviceRegistrationChangedEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;

import java.util.LinkedHashMap;

/**
 * Class to register for device status change.
 * Client can register a listener interface against this class to get notified about device status change.
 * Use this class to register/unregister a device status listener.
 * When a device status change occurs the registered interface method will be called with parameter of device status value
 */
public class SMCDeviceStatusCheckManager implements ISMCDeviceStatusCheckManager {
    /**
     * This is a process-wide singleton. It subscribes to ACA device registration events once, when
     * it is constructed.
     */
    private static final String TAG = "SMCDeviceStatusCheckManager";
    private static SMCDeviceStatusCheckManager mInstance = null;
    private Handler mUiThreadHandler = null;
    private Context mContext = null;

    /**
     * The map is keyed by listener, so registering the same listener again replaces its handler. A
     * null handler means callbacks are delivered on the main thread. Insertion order sets the
     * notify order.
     */
    private final LinkedHashMap<ISMCDeviceStatusListener, Handler> mDeviceStatusStateListener =
            new LinkedHashMap<ISMCDeviceStatusListener, Handler>();

    private ACADeviceRegistrationChangedReceiver mACADeviceRegistrationChangedReceiver =
            new ACADeviceRegistrationChangedReceiver();

    /**
     * Interface to be used by client to get notified for device status change
     */
    public interface ISMCDeviceStatusListener {

        /**
         * Return the device status as parameter
         * @param deviceStatus
         */
        public void onDeviceStatusUpdate(int deviceStatus);
    }

    private SMCDeviceStatusCheckManager(Context context) {
        this.mContext = context;
        // The main-looper handler is the fallback for listeners registered without a handler.
        mUiThreadHandler = new Handler(this.mContext.getMainLooper());
        EventCenter.getInstance().subscribe(ACADeviceRegistrationChangedEvent.class, mACADeviceRegistrationChangedReceiver);
    }

    /**
     * Get instance of SMCDeviceStatusCheckManager
     * @return the shared instance
     */
    public static synchronized SMCDeviceStatusCheckManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SMCDeviceStatusCheckManager(context);
        }

        return mInstance;
    }

    /**
     * Return the device status
     *
     * @return DeviceStatus
     */
    @Override
    public int getDeviceStatus() {
        return ApplicationPrefs.getInstance(mContext).getDeviceStatus();
    }

    /**
     * Perform registration check from OM server
     * Make sure that Wifi or Mobile data is connected
     */
    @Override
    public void performDeviceRegistrationCheck() {
        // A registration check runs only over Wi-Fi or non-roaming mobile data. Otherwise it is
        // skipped with a log line.
        if (ConnectionManagerSM.getInstance(mContext).isWifiConnected() ||
                (MdsUtil.isMdsConnected(mContext) && !(MdsUtil.isMdsRoaming(mContext)))) {
            com.sollevel.aca.AcaRegistrationManager.getInstance(mContext).doRegistrationCheck();
        } else {
            Log.i(TAG, "Not Connected to internet or mobile data is in roaming");
        }
    }

    /**
     * Register the device status listener to receive the device status changes
     *
     * @param listener
     */
    @Override
    public synchronized void registerDeviceStatusListener(final ISMCDeviceStatusListener listener) {
        registerDeviceStatusListener(listener, null);
    }

    /**
     * This API allows you to specify a handler upon which to receive callbacks.
     * When no handler is given, callbacks are posted to the main thread.
     *
     * @param listener
     * @param handler
     */
    @Override
    public synchronized void registerDeviceStatusListener(final ISMCDeviceStatusListener listener, Handler handler) {
        // A null listener is ignored.
        if (listener == null) return;

        synchronized (mDeviceStatusStateListener) {
            mDeviceStatusStateListener.put(listener, handler);
        }
    }

    /**
     * For removing the registered listener
     * @param listener
     */
    @Override
    public void removeDeviceStatusListener(final ISMCDeviceStatusListener listener) {
        if (listener == null) return;
        synchronized (mDeviceStatusStateListener) {
            mDeviceStatusStateListener.remove(listener);
        }
    }

    private class ACADeviceRegistrationChangedReceiver extends OMEventReceiver<ACADeviceRegistrationChangedEvent> {

        @Override
        public void onEvent(final ACADeviceRegistrationChangedEvent e) {
            // The lock is held while iterating, so register and remove calls wait until every
            // callback has been posted. Callbacks run later on their handlers, outside the lock.
            synchronized (mDeviceStatusStateListener) {
                if (e != null) {
                    // The raw event status is mapped to the public device status code before
                    // delivery.
                    final int deviceStatus = AcaRegistrationManager.getMappedDeviceStatusCode(e.getDeviceStatus());
                    Log.i(TAG, "Device Registration status : ", deviceStatus);
                    for (final ISMCDeviceStatusListener listener : mDeviceStatusStateListener.keySet()) {
                        Handler handler = mDeviceStatusStateListener.get(listener);
                        if (handler == null) {
                            handler = mUiThreadHandler;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDeviceStatusUpdate(deviceStatus);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
