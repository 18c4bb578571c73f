package com.sollevel.aca;

import com.sollevel.constants.EnumCredentialType;
import com.sollevel.events.OMEvent;

/**
 * Event carrying a new ACA state; every field is set once in the constructor and may be null,
 * since nothing here checks the arguments.
 */
public class OMAcaStateChangeEvent extends OMEvent {

	private AcaMigrationDiagPayload  mPayload;
	private AcaStateType		     mAcaState;
	private EnumCredentialType		 mCredType;
	
	// Enum values for ACA states
	public enum AcaStateType {
		aca_success,
		aca_deactivated,					// credential deactivated 
		aca_user_suspended_deactivated,		// User suspended or deactivated
		reverted_to_manual_assigned,		// auto-profile assignment failed, reverted to manual assigned profile
		aca_reissue_success,				// Reissue success
	}
	
	/**
	 * The argument order (state, payload, credential type) differs from the field order, so
	 * swapping the first two is a compile error but swapping nothing else is caught.
	 */
	public OMAcaStateChangeEvent(AcaStateType acaState, AcaMigrationDiagPayload payload, EnumCredentialType credType)
	{
		mPayload  = payload;
		mAcaState = acaState;
		mCredType = credType;
	}
	
	public AcaMigrationDiagPayload getPayload() { return mPayload; }
	public AcaStateType getAcaState() 			{ return mAcaState; }
	public EnumCredentialType getCredType() 	{ return mCredType;}
}
