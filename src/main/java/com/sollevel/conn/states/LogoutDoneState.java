/*
 * Runs after a logout. It broadcasts LOGOUT_COMPLETED for the ConnectivityPayload's network. It
 * then posts a WifiDisconnectingEvent with the same network and connection mode, carrying the
 * state's accumulator. A null payload is logged, and nothing is broadcast or posted.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.WifiDisconnectingEvent;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.connection.Log;

/**
 * This state is entered after a successful logout.
 */
public class LogoutDoneState extends ConnectionState {

    public LogoutDoneState(ConnectionManagerSM sm)
    {
        super("LogoutDoneState", sm);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        ConnectivityPayload CPL = (ConnectivityPayload) super.getPayload();
        if (CPL == null)
        {
            Log.e(TAG, "received null ConnectivityPayload during LogoutDoneState");
            return;
        }
        WiFiNetwork currentlyDisconnectedNetwork = (WiFiNetwork) CPL.getNetwork();
        broadcastConnectionEvent(EnumConnectionStatus.LOGOUT_COMPLETED, currentlyDisconnectedNetwork);

        // processLogoutDone reads the network and mode from the payload again and is protected, so
        // the posted event can be changed in a subclass.
        processLogoutDone(CPL);
    }

    protected void processLogoutDone(ConnectivityPayload CPL)
    {
        WiFiNetwork logoutNetwork = (WiFiNetwork) CPL.getNetwork();
        EnumConnectionMode connectionMode = CPL.getConnectionMode();

        WifiDisconnectingEvent WDE = new WifiDisconnectingEvent(connectionMode, logoutNetwork);
        WDE.setAccumulator(mAccumulator);
        super.postEvent(WDE);
    }
}
