// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published). The IKEv2 daemon (charon)
// is native code, which this build does not have, so no tunnel comes up: connect() looks the profile up and resolves
// its gateway (LOOKUP_FAILED when that fails), then ends with GENERIC_ERROR. Listeners hear each state change on the
// main thread.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateService extends Service {
    public enum State {
        DISABLED, CONNECTING, CONNECTED, RECONNECTING, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile State state = State.DISABLED;
    private volatile ErrorState errorState = ErrorState.NO_ERROR;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    private void set(State newState, ErrorState newError) {
        main.post(() -> {
            state = newState;
            errorState = newError;
            for (VpnStateListener l : listeners) l.stateChanged();
        });
    }

    /** profileInfo holds "_id" (the stored profile), "username" and "password". */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        // Only "_id" is read: the user name and password go unused here, while upstream hands the
        // bundle on to CharonVpnService for the connection.
        long id = profileInfo == null ? -1 : profileInfo.getLong("_id", -1);
        set(fromScratch ? State.CONNECTING : State.RECONNECTING, ErrorState.NO_ERROR);
        new Thread(() -> {
            VpnProfileDataSource source = new VpnProfileDataSource(this).open();
            VpnProfile profile = source.getVpnProfile(id);
            source.close();
            ErrorState error = ErrorState.GENERIC_ERROR;
            if (profile != null) {
                try {
                    InetAddress.getByName(profile.getGateway());
                } catch (Exception e) {
                    error = ErrorState.LOOKUP_FAILED;
                }
            }
            set(State.DISABLED, error);
        }, "vpn-connect").start();
    }

    public void disconnect() {
        set(State.DISCONNECTING, ErrorState.NO_ERROR);
        set(State.DISABLED, ErrorState.NO_ERROR);
    }
}
