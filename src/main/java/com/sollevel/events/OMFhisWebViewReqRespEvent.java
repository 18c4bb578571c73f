/*
 * Carries one request or response string, set once in the constructor and returned unchanged by
 * getReqResp.
 */
package com.sollevel.events;

public class OMFhisWebViewReqRespEvent extends OMEvent {
    String mReqResp;
    
    /**
     * Event to store Request/Response string
     */
    public OMFhisWebViewReqRespEvent(String reqResp) {
        mReqResp = reqResp;
        
    }
    
    public String getReqResp(){
        return mReqResp;
    }
}
