/*
 * Describes how to check the outcome of an FHIS action: a response type, a regex, and the action
 * ids to go to on success or on failure. FHISDBHelper creates one only when at least one of the
 * two ids is non-empty, and a FhisAction holds it.
 */
package com.sollevel.auth.fhis.data;

import java.io.Serializable;

/**
 * Class for storing ActionResponse information from the FHISDB
 * 
 *
 */
public final class FhisActionResponse implements Serializable
{

	/**
	 * Fixed so that serialized objects nested in FhisAction and FhisData stay readable.
	 */
	private static final long serialVersionUID = -4975200419425105724L;
	private String mResponseType;
	private String mResponseRegex;
	/**
	 * Empty rather than null when the JSON has no success id; the same holds for the failure id
	 * below.
	 */
	private String mResponseSuccessActionId;
	private String mResponseFailureActionId;
	
	/**
	 * Constructs a new FhisActionResponse Object
	 * @param responseType
	 * @param responseRegex
	 * @param responseSuccessActionId
	 * @param responseFailureActionId
	 */
	public FhisActionResponse(String responseType, String responseRegex,
	        String responseSuccessActionId, String responseFailureActionId)
    {
	    // Values are stored exactly as given, with no checks, so the rule of at least one
	    // non-empty target holds only for objects built by the parser.
	    this.mResponseType = responseType;
	    this.mResponseRegex = responseRegex;
	    this.mResponseSuccessActionId = responseSuccessActionId;
	    this.mResponseFailureActionId = responseFailureActionId;
    }

	public String getmResponseType()
    {
    	return mResponseType;
    }

	public void setmResponseType(String responseType)
    {
    	this.mResponseType = responseType;
    }

	public String getmResponseRegex()
    {
    	return mResponseRegex;
    }

	public void setmResponseRegex(String responseRegex)
    {
    	this.mResponseRegex = responseRegex;
    }

	public String getmResponseSuccessActionId()
    {
    	return mResponseSuccessActionId;
    }

	public void setmResponseSuccessActionId(String responseSuccessActionId)
    {
    	this.mResponseSuccessActionId = responseSuccessActionId;
    }

	public String getmResponseFailureActionId()
    {
    	return mResponseFailureActionId;
    }

	public void setmResponseFailureActionId(String responseFailureActionId)
    {
    	this.mResponseFailureActionId = responseFailureActionId;
    }

	@Override
	public String toString() {
		// Prints all four fields, so an absent target id shows as an empty value.
		return "FhisActionResponse [mResponseType=" + mResponseType
				+ ", mResponseRegex=" + mResponseRegex
				+ ", mResponseSuccessActionId=" + mResponseSuccessActionId
				+ ", mResponseFailureActionId=" + mResponseFailureActionId
				+ "]";
	}
	
	
}
