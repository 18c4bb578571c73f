/*
 * Wraps one AcaMigrationManager.AcaUIState as an event; the constructor overwrites the NONE
 * default with whatever it receives, null included.
 */
package com.sollevel.aca;

import com.sollevel.events.OMEvent;

public class OMAcaUiStateEvent extends OMEvent {

    private AcaMigrationManager.AcaUIState mAcaUiState = AcaMigrationManager.AcaUIState.NONE;
    
	public OMAcaUiStateEvent(AcaMigrationManager.AcaUIState omAcaUIState)
	{
		mAcaUiState = omAcaUIState;
	}
	
	public AcaMigrationManager.AcaUIState 	getAcaUiState() { return mAcaUiState; }
    
}
