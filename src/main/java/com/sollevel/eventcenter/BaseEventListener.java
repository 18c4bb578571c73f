/*
 * Stores the event name a listener is keyed under; it stays empty until a subclass sets it.
 */
package com.sollevel.eventcenter;

public abstract class BaseEventListener {
    protected String mEventName = "";
    
    String getEventName(){
        return mEventName;
    };
    
}
