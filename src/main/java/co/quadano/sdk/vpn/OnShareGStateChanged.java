/*
 * Callback contract through which VPN connection state changes, errors and UI refresh requests
 * reach a listener; the connect, disconnect and update events carry the SessionVpnDataBased
 * involved.
 */
package co.quadano.sdk.vpn;

import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.utils.ServerError;

/**
 * Listen to VPN activities and results.
 */
public interface OnShareGStateChanged {

    void onConnected(SessionVpnDataBased session);

    void onConnecting();

    void onDisconnected(SessionVpnDataBased session, StopResponse stopResponse);

    void onDisabled();

    void onDisconnecting();

    void onError(ServerError shareGError);

    void onProgressLoad();

    void updateNetworkState();

    void updateUI(SessionVpnDataBased session);
}
