/*
 * Carries an AmIOn result for a WiFi network and connection mode, and exposes the HTTP response
 * inside that result directly.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.net.http.HttpResponse;

/**
 * The Amion response payload consists all the amion information
 */
public class AmIOnResponsePayload extends ConnectivityPayload
{
	protected AmIOnResult mAmIOnResult;
	
	public AmIOnResponsePayload(AmIOnResult result, EnumConnectionMode connectionMode, WiFiNetwork network)
	{
		super(connectionMode, network);
		mAmIOnResult = result;
	}

	public AmIOnResult getAmIOnResult()
	{
		return mAmIOnResult;
	}

	public HttpResponse getHttpResponse()
	{
		// Returns null when no result was supplied, so callers need not check the result first; it
		// is also null when the result holds no response.
		return (mAmIOnResult != null) ? mAmIOnResult.getHttpResponse() : null;
	}
}
