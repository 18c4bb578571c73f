/*
 * Base class that wraps a ProvisionReceiver: register keeps the caller's callback and registers
 * this object with the receiver, unregister clears both, and subclasses can check a provisioning
 * outcome with isProvisionSuccessful.
 */
package com.sollevel.update;

import com.sollevel.events.OMProvisionEvent;
import com.sollevel.receiver.ProvisionReceiver;

public class OMObject implements ProvisionReceiver.Callback {
	
	private ProvisionReceiver.Callback mCallback;
    
    protected ProvisionReceiver mReceiver = new ProvisionReceiver();
	
	public void register(ProvisionReceiver.Callback callback) {
		// A null callback is ignored, so the receiver is not registered and any earlier callback
		// is kept.
		if (null != callback) {
            mCallback = callback;
            mReceiver.register(this);
		}
    }
	
    public void unregister() {
    	mCallback = null;
        mReceiver.unregister();
    }
    
    protected boolean isProvisionSuccessful(ProvisionManager.ProvisionOperationState poState,
			ProvisionManager.ProvisionResult pResult) {
		return (poState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED &&
				pResult == ProvisionManager.ProvisionResult.SUCCESS) ? true : false;
	}
    
	@Override
	public void onProvisionCallback(OMProvisionEvent event) {
		
	}

}
