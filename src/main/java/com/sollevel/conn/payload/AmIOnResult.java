package com.sollevel.conn.payload;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.OMPayload;

/**
 * AmIOn message containing information gleaned from the URL during AmION testing: the URL, the config
 * response and the HTTP response that came from that URL.
 */
public class AmIOnResult extends OMPayload
{
	private final String mTestURL;
	private final String mConfigAmIOnResponse;
	private final HttpResponse mHttpResponse;
		
	/**
	 * All three values are stored as given, with no null checks. Each getter returns exactly what
	 * was passed in here.
	 */
	public AmIOnResult(String testURL, String configAmIOnResponse, HttpResponse httpResponse)
	{
		mTestURL = testURL;
		mConfigAmIOnResponse = configAmIOnResponse;
		mHttpResponse = httpResponse;
	}
	
	public HttpResponse getHttpResponse()
	{
		return mHttpResponse;
	}
	
	public String getConfigResponse()
	{
		return mConfigAmIOnResponse;
	}
	
	public String getTestURL()
	{
		return mTestURL;
	}
}
