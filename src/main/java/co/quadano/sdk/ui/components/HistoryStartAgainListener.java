package co.quadano.sdk.ui.components;

import co.quadano.sdk.pojo.Session;
import co.quadano.sdk.vpn.SessionVpn;
import co.quadano.sdk.vpn.SessionVpnDataBased;

/**
 * Callback asking to start again a session from the history.
 */
public interface HistoryStartAgainListener {
    /**
     * Overloaded: Java picks the method by the argument's static type at the call site.
     */
    void onStart(SessionVpnDataBased vpn);

    void onStart(Session session);

    void onStart(SessionVpn session);
}
