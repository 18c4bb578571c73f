package com.sollevel.auth.gis.util;

/**
 * Types of response codes sent to the GIS client
 *
 */
public class GISResponseCode {

	/** No error */
	public static final int NO_ERROR = 0;

	/** Login succeeded */
	public static final int LOGIN_SUCCESS = 50;

	/** Login failed */
	public static final int LOGIN_FAILED = 100;

	/** Authentication server error/timeout */
	public static final int SERVER_TIMEOUT = 102;

	/** Network admin error */
	public static final int SERVER_DISABLED = 105;

	/** Logoff succeeded */
	public static final int LOGOFF_SUCCESS = 150;

	/** Login aborted */
	public static final int LOGIN_ABORTED = 151;

	/** Proxy Detected */
	public static final int PROXY_DETECTED = 200;

	/** Auth Pending */
	public static final int AUTH_PENDING = 201;

	/** Access Gateway Error */
	public static final int GATEWAY_ERROR = 255;

}
