/*
 * Describes one probe of a Wi-Fi network. It holds the network, the authentication method, an
 * accumulator and a session id, all fixed at construction. The completion type and the
 * access-point response are set later through setters, so they stay null until a sender fills them
 * in. The same object can be updated before it is sent on.
 */
package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.themis.ThemisAPResponse;

public class OMThemisProbeEvent extends OMEvent{

    /**
     * Stages and outcomes a probe can report, set through setCompletionType.
     */
    public enum ProbeCompletionType {
        STARTED,
        ASSOCIATED,
        SUCCESSFUL,
        FAILED,
        ABORTED

    }

    /**
     * Not final and not set by either constructor, so it reads null until setCompletionType is
     * called.
     */
    private ProbeCompletionType mCompletionType;
    private final OMAccumulator mAccumulator;
    private final WiFiNetwork mProbingNetwork;
    private final EnumAuthenticationMethod mAuthMethod;
    private ThemisAPResponse mThemisAPResponse;
    private final String mSessionId;

    /**
     * Delegates to the four-argument constructor with an empty string as the session id.
     */
    public OMThemisProbeEvent(WiFiNetwork probingNetwork, EnumAuthenticationMethod authMethod, OMAccumulator accumulator){
        this(probingNetwork, authMethod, accumulator, "");
    }

    public OMThemisProbeEvent(WiFiNetwork probingNetwork, EnumAuthenticationMethod authMethod, OMAccumulator accumulator, String session)
    {
        mAccumulator = accumulator;
        mProbingNetwork = probingNetwork;
        mAuthMethod = authMethod;
        mSessionId = session;
    }
    
    public OMAccumulator getAccumulator(){
        return mAccumulator;
    }
    
    public WiFiNetwork getProbingNetwork(){
        return mProbingNetwork;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setCompletionType(ProbeCompletionType completionType) {
        mCompletionType = completionType;
    }

    public EnumAuthenticationMethod getAuthMethod() {
        return mAuthMethod;
    }

    public ProbeCompletionType getCompletionType(){
        return mCompletionType;
    }

    public ThemisAPResponse getThemisAPResponse() {
        return mThemisAPResponse;
    }

    /**
     * Set after construction, so the AP response reads null until this setter runs.
     */
    public void setThemisAPResponse (ThemisAPResponse apResponse) {
        mThemisAPResponse = apResponse;
    }
}
