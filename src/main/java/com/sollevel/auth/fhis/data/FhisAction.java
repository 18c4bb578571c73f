/*
 * Holds one action parsed from an FHIS configuration blob: its type, its action text, an optional
 * response check, a method and a response regex. FHISDBHelper builds these objects, and FhisData
 * maps them by action id. Because this class is Serializable, a FhisData that holds these actions
 * can be serialized with them.
 */
package com.sollevel.auth.fhis.data;

import java.io.Serializable;

/**
 * Class for storing Action information from the FHISDB
 * 
 *
 */
public final class FhisAction implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable as long as the field layout is kept.
     */
    private static final long serialVersionUID = 3073510520154833732L;
    
    private String mActionType;
    private String mAction;
    /**
     * Null when the action's JSON had no response object, so callers must check it before use.
     */
    private FhisActionResponse mFhisActionResponse;
    /**
     * Empty rather than null when FHISDBHelper finds no method in the JSON; the same holds for
     * mResponseRegex.
     */
    private String mMethod;
    private String mResponseRegex;
    
    /**
     * Constructs a new FhisAction Object
     * @param actionType
     * @param action
     * @param fhisActionResponse
     * @param actionMethod
     * @param responseRegex
     */
    public FhisAction(String actionType, String action, FhisActionResponse fhisActionResponse, String actionMethod, String responseRegex)
    {
    	this.mActionType=actionType;
    	this.mAction=action;
    	this.mFhisActionResponse=fhisActionResponse;
    	this.mMethod=actionMethod;
    	this.mResponseRegex=responseRegex;
    }

    /**
     * 
     * @return actionType
     */
	public String getActionType()
    {
    	return mActionType;
    }
	/**
	 * 
	 * @param actionType
	 */
	public void setActionType(String actionType)
    {   		
    	this.mActionType = actionType;
    }
	/**
	 * 
	 * @return action
	 */
	public String getAction()
    {
    	return mAction;
    }
	/**
	 * 
	 * @param action
	 */
	public void setAction(String action)
    {
    	this.mAction = action;
    }
	/**
	 * 
	 * @return FhisActionResponse
	 */
	public FhisActionResponse getFhisActionResponse()
    {
    	return mFhisActionResponse;
    }
	/**
	 * 
	 * @param fhisActionResponse
	 */
	public void setFhisActionResponse(FhisActionResponse fhisActionResponse)
    {
    	this.mFhisActionResponse = fhisActionResponse;
    }

	public String getResponseRegex() {
		return mResponseRegex;
	}

	public String getMethod() {
		return mMethod;
	}

	@Override
	public String toString() {
		return "FhisAction [mActionType=" + mActionType + ", mAction="
				+ mAction + ", mFhisActionResponse=" + mFhisActionResponse
				+ ", mMethod=" + mMethod + ", mResponseRegex=" + mResponseRegex
				+ "]";
	}	

}
