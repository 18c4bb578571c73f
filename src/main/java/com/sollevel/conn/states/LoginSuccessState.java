/*
 * Handles a successful login. On entry it reads the LoginResultPayload, broadcasts LOGIN_SUCCESS
 * and writes a history row using the login result as the code. It then calls processSuccessResult,
 * which posts a QoECheckEvent when the network's managed QoE flag is set and a WifiConnectedEvent
 * otherwise. Both events carry the state's accumulator and the LOGIN_SUCCESS reason.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.QoECheckEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.extras.WifiConnectedExtras;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.connection.Log;

/**
 * Login success state
 */
public class LoginSuccessState extends ConnectionState {

    public LoginSuccessState(ConnectionManagerSM sm)
    {
        super("LoginSuccessState", sm);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        LoginResultPayload LRP = (LoginResultPayload)super.getPayload();
        
        if (LRP == null)
        {
            //should not be the case
            Log.e(TAG, "received null payload instance during login success");
            // Returning here skips the broadcast, the history row and the posted event, so this
            // state hands the machine no next event.
            return;
        }

        WiFiNetwork connectedNetwork = (WiFiNetwork)LRP.getNetwork();
        // On this path the login result holds the HTTP status, which is reused as the history
        // result code.
        final int httpStatus = LRP.getLoginResult();

        broadcastConnectionEvent(EnumConnectionStatus.LOGIN_SUCCESS, connectedNetwork, httpStatus);

        insertHistory(connectedNetwork.getThemisLocation(),
                mConnectionManagerSM.getLocation(), connectedNetwork.getAccessType(),
                httpStatus, connectedNetwork.getSSID());

        processSuccessResult(LRP);
    }

    protected void processSuccessResult(LoginResultPayload LRP)
    {
        WiFiNetwork connectedNetwork = (WiFiNetwork) LRP.getNetwork();
        final int httpStatus = LRP.getLoginResult();
        EnumConnectionMode connectionMode = LRP.getConnectionMode();
        EnumAuthenticationMethod authMethod = LRP.getAuthMethod();

        // See if you're enabled to receive QoE Config
        if (connectedNetwork.getManagedQoEFlag())
        {
            // The QoE path posts only the check event; it neither calls evaluate(true) nor builds
            // WifiConnectedExtras here.
            QoECheckEvent QCE = new QoECheckEvent(
                    httpStatus, 
                    connectionMode, 
                    authMethod, 
                    connectedNetwork, 
                    EnumConnectSuccessReason.LOGIN_SUCCESS);
            
            QCE.setAccumulator(mAccumulator);
            super.postEvent(QCE);
        }

        else
        {
            WifiConnectedExtras extras = new WifiConnectedExtras();
            // Action code 0 goes with a connection that skipped the QoE check.
            extras.setQoeActionCode(new Integer(0));
            mConnectionManagerSM.evaluate(true);
            
            WifiConnectedEvent WCE = new WifiConnectedEvent(httpStatus, connectionMode, authMethod, connectedNetwork, EnumConnectSuccessReason.LOGIN_SUCCESS, extras);
            WCE.setAccumulator(mAccumulator);
            super.postEvent(WCE);
        }
    }
}
