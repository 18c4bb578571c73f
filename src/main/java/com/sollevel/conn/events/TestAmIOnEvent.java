/*
 * Requests an AmIOn test over a list of entries for a Wi-Fi network. The public constructor always
 * starts with auto-redirect off. Callers then adjust the TestAmIOnPayload through the setters,
 * which set its timeout, auto-redirect flag, non-portal vicinity and auth service.
 */
package com.sollevel.conn.events;

import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

public class TestAmIOnEvent extends ConnectivityEvent {
    
    /**
     * Delegates with autoRedirectEnabled set to false, so turning it on needs a later
     * setAutoRedirectEnabled(true) call.
     */
    public TestAmIOnEvent(List<AmIOnEntry> entries, EnumConnectionMode conMode, WiFiNetwork net) {
        this(entries, conMode, net, false);
    }
    
    private TestAmIOnEvent(List<AmIOnEntry> entries, EnumConnectionMode conMode,
                           WiFiNetwork net, boolean autoRedirectEnabled) {
        super("TestAmIOnEvent");
        mPayload = new TestAmIOnPayload(entries, conMode, net, autoRedirectEnabled);
    }
    
    /**
     * Each setter casts mPayload to the TestAmIOnPayload built in the constructor and forwards the
     * value unchanged.
     */
    public void setTimeoutPolicy(TimeoutPolicy.Timeout timeout) {
        TestAmIOnPayload payload = (TestAmIOnPayload) mPayload;
        payload.setTimeout(timeout);
    }
    
    public void setAutoRedirectEnabled(boolean autoRedirectEnabled) {
        TestAmIOnPayload payload = (TestAmIOnPayload) mPayload;
        payload.setAutoRedirectEnabled(autoRedirectEnabled);  
    }
    
    public void setNonPortalVicinity(double vicinity) {
        TestAmIOnPayload payload = (TestAmIOnPayload) mPayload;
        payload.setNonPortalVicinity(vicinity);
    }

    public void setAuthService(AuthService service) {
        TestAmIOnPayload payload = (TestAmIOnPayload) mPayload;
        payload.setAuthService(service);
    }
}
