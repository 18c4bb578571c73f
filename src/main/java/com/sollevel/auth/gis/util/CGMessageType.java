package com.sollevel.auth.gis.util;

/**
 * CGMessageType is an extension of the Generic GIS Message Type.
 * 
 * The functionality added below is for the Captcha Gateway
 */
public class CGMessageType extends GISMessageType
{
	// These define the gis message type for the particular message
    /** == (200) Captcha pre-login message */
	public static final int PRE_LOGIN_MESSAGE = 200;
	/** == (201) Captcha pre-login Status message  */
	public static final int PRE_LOGIN_POLL_REPLY = 201;
	
}
