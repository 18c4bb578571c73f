/*
 * Describes why associating with a network failed and maps that reason to a numeric error code.
 * The three-argument constructor leaves both credential flags false, so an EAP authentication
 * failure built through it always maps to the plain EAP code.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumAssociationFailReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.errorcodes.ErrorCode;

/**
 * Message payload for when Association request has failed.
 * 
 * This means we've failed authentication or obtaining an IP etc
 */
public class AssociationFailedPayload extends ConnectivityPayload {

	protected final EnumAssociationFailReason mAssociationFailureReason;
	/**
	 * Both flags default to false, and only the five-argument constructor sets them;
	 * getFailureCode reads them together.
	 */
	private boolean mIsCredFromApi = false;
	private boolean mHasDynamicPassword = false;

	public AssociationFailedPayload(EnumAssociationFailReason reason, EnumConnectionMode connMode, BaseNetwork network) {
		super(connMode, network);
		mAssociationFailureReason = reason;
	}
	
	public AssociationFailedPayload(EnumAssociationFailReason reason, EnumConnectionMode connMode, BaseNetwork network, boolean isCredentialFromApi, boolean hasDynamicPassword) {
		super(connMode, network);
		mAssociationFailureReason = reason;
		mIsCredFromApi = isCredentialFromApi;
        mHasDynamicPassword = hasDynamicPassword;	
	}

	public EnumAssociationFailReason getAssociationFailureReason() {
		return mAssociationFailureReason;
	}
	
	public boolean IsCredFromApi() {
		return mIsCredFromApi;
	}
	
	/**
	 * Maps the stored reason to an ErrorCode constant, and any reason not listed falls to
	 * ASSOCIATION_FAILURE. Example: EAP_AUTHENTICATION_FAILURE with credentials not from the API
	 * and a dynamic password gives EAP_ACA_AUTHENTICATION_FAILURE; if either flag differs, it
	 * gives EAP_AUTHENTICATION_FAILURE. A null reason makes the switch throw NullPointerException.
	 */
	public int getFailureCode() {
		int code = 0;
		
		switch (mAssociationFailureReason) {
		case FAILED_TO_OBTAIN_IP:
			code = ErrorCode.FAILED_TO_OBTAIN_IP;
			break;
		case EAP_AUTHENTICATION_FAILURE:
		    if (!mIsCredFromApi && mHasDynamicPassword) {
		        code = ErrorCode.EAP_ACA_AUTHENTICATION_FAILURE;
		    }
		    else {
		        code = ErrorCode.EAP_AUTHENTICATION_FAILURE;
		    }
			break;
		case EAP_CERTIFICATE_FAILURE:
			code = ErrorCode.EAP_EXPIRED_CERTIFICATE_FAILURE;
			break;
		default:
			code = ErrorCode.ASSOCIATION_FAILURE;
			break;
		}
		
		return code;
	}
}
