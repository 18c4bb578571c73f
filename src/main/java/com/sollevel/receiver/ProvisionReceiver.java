package com.sollevel.receiver;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProvisionEvent;

/**
 * This is used by ClientProvisioning service class to get notified about provision success/failure callbacks
 * when a provision operation is running for the client X app.
 */
public class ProvisionReceiver extends OMEventReceiver<OMProvisionEvent> {

    public interface Callback {
        public void onProvisionCallback(OMProvisionEvent provisionEvent);
    }

    private Callback mCallback;

    /**
     * A null callback is ignored, and the current subscription stays as it was.
     */
    public void register(Callback callback) {
        if (callback != null) {
            mCallback = callback;
            EventCenter.getInstance().subscribe(OMProvisionEvent.class, this);
        }
    }

    public void unregister () {
        mCallback = null;
        EventCenter.getInstance().unsubscribe(this);
    }

    @Override
    public void onEvent(OMProvisionEvent provisionEvent) {
        // Events arriving after unregister, or null events, are dropped here.
        if ((provisionEvent != null) && (mCallback != null)){
            mCallback.onProvisionCallback(provisionEvent);
        }
    }
}
