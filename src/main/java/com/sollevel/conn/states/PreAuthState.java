/*
 * Decides, before login, whether a network moves on to waiting for the Themis status or is treated
 * as a walled garden. onEnter reports PRE_AUTH and turns off Themis probe auth records for
 * automatic connections. It then asks canProceedForLogin: a yes posts WaitForThemisStatusEvent
 * with the earlier AmIOn result, and a no posts WalledGardenEvent.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.events.WaitForThemisStatusEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.payload.PreAuthPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.AccountUtil;

public class PreAuthState extends ConnectionState
{
    public PreAuthState(ConnectionManagerSM connectionManager)
    {
        super(PreAuthState.class.getSimpleName(), connectionManager);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        
        PreAuthPayload preAuthPl = (PreAuthPayload) super.getPayload();
        if(preAuthPl == null)
        {
            // A null payload only logs; no event is posted.
            Log.e(TAG, new Object[] { "received null payload - preauth failure" });
            return;
        }
        
        WiFiNetwork wiNetwork = (WiFiNetwork)preAuthPl.getNetwork();
        broadcastConnectionEvent(EnumConnectionStatus.PRE_AUTH, wiNetwork);
        
        EnumConnectionMode connMode = preAuthPl.getConnectionMode();
        switch(connMode)
        {
            // Only AUTO_CONN changes the network here; every other mode leaves its auth records as
            // they are.
            case AUTO_CONN:
                /**
                 * Disable the themis probe auth records for automatic connections.
                 */
                wiNetwork.disableThemisProbeAuthRecords(true);
                break;
            default:
        }
        
        boolean canProceed = canProceedForLogin(connMode,wiNetwork,preAuthPl.getCredentials());
        
        if(!canProceed)
        {
            sendWalledGardenEvent(preAuthPl);
        }
        else
        {
            WaitForThemisStatusEvent wtEvt = new WaitForThemisStatusEvent(preAuthPl.getConnectionMode(), wiNetwork, preAuthPl.getAmIOnResult());
            wtEvt.setAccumulator(mAccumulator);
            super.postEvent(wtEvt);
        }
    }
    
    private void sendWalledGardenEvent(final PreAuthPayload payload)
    {
        WalledGardenEvent wEvt = new WalledGardenEvent(payload.getConnectionMode(), (WiFiNetwork)payload.getNetwork());
        wEvt.setAccumulator(mAccumulator);
        // The walled garden event is always flagged as behind a captive portal.
        wEvt.setBehindCaptivePortal(true);
        super.postEvent(wEvt);
    }
    
    /**
     * We need userName and password before we can login, if network requires it
     */
    private boolean canProceedForLogin(EnumConnectionMode connMode, WiFiNetwork wiNetwork,Credentials credential)
    {
        // Only OS_CONN connections to networks that need a username and password are checked;
        // every other case may proceed. On this path the credentials must be non-null.
        if(connMode == EnumConnectionMode.OS_CONN && wiNetwork.requiresUsernamePassword())
        {
            boolean hasIdentity = AccountUtil.areCredentialsSet(mAppContext, credential);
            // Login is refused only when the credentials are neither set nor supplied through the
            // API; either one is enough to proceed.
            if(!hasIdentity && !credential.isCredentialsFromAPI())
            {
                Log.e(TAG, new Object[] { "Will not proceed to Login as credentials are missing" });
                return false;
            }
        }
        
        return true;
    }
}
