package co.quadano.sdk.core;

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;

/**
 * Hands the screens the hotspot engine's connection manager; null while the engine is not
 * initialised.
 */
public class ConnInstanceManager {

    private static ConnInstanceManager instance;

    public static synchronized ConnInstanceManager getInstance() {
        if (instance == null) {
            instance = new ConnInstanceManager();
        }
        return instance;
    }

    public ISMCConnectionManager getSMCConnManager() {
        try {
            return SolleVel.getConnectionManager();
        } catch (SMCException e) {
            e.printStackTrace();
            return null;
        }
    }
}
