package com.sollevel.auth.gis.util;

/**
 * Types of messages sent to the GIS client
 *
 */
public class GISMessageType {

	/** Initial Redirection message */
	public static final int INITIAL_REDIRECT = 100;

	/** Proxy Detection notification */
	public static final int PROXY_DETECTED = 110;

	/** Authentication Result notification */
	public static final int AUTH_NOTIFICATION = 120;

	/** Logoff notification */
	public static final int LOGOFF_NOTIFICATION = 130;

	/** Authentication Poll Response notification */
	public static final int AUTH_POLL_NOTIFICATION = 140;

	/** Abort Login notification */
	public static final int ABORT_LOGIN = 150;
}
