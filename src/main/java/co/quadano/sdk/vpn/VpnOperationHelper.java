package co.quadano.sdk.vpn;

import android.content.Context;

import org.strongswan.android.logic.VpnStateService;

/**
 * Linking session objects with the VPN running process
 */
public interface VpnOperationHelper {
    /**
     * Returns the state of the StrongSwan VPN service.
     */
    VpnStateService.State getState();

    /**
     * Binds the given session to the VPN process using the given context.
     */
    void operate(SessionVpnDataBased session, Context context);

    void sessionStop();

    void startVPN();

    void stopVPN();

    void updateState();
}
