/*
 * Sends a GET to the payload's logout URL using the payload's TLS protocols and a 4-second connect
 * and read timeout. Only 200 and 302 responses are parsed into a GISMessage, and its response code
 * changes only what is logged. A logoff done event is posted on every path: null payload, empty
 * URL, any other status code, transport error, missing GIS tags, or any GIS response code.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.payload.LogoutPayload;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GISResponseCode;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

/**
 *  Performs a GIS logoff.
 *  Logout is best-effort: the logoff done event is posted whatever the outcome.
 */
public class LoggingOutState extends GISState {
	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	private static final int MAX_HTTP_TIMEOUT_MILLIS = 4000;
	
	public LoggingOutState(StateMachine parent) {
		super("LoggingOutState: ", parent);
	}

	@Override
	public void onEnter() {
		// A payload of another type throws ClassCastException; only null is handled.
		LogoutPayload payload = (LogoutPayload)super.getPayload();
		if (payload == null) {
			Log.e(TAG, CLASS_NAME, "logout payload is null, posting logut success");
			notifyLogoutDone();
		} else {
			String logoutUrl = payload.getLogoutUrl();
			String[] tlsProtocols = payload.getTLSProtocols();
			
			doLogout(logoutUrl, tlsProtocols);
		}
	}
	
	private void doLogout(String logoffUrl, String[] tlsProtocols) {
		if (StringUtil.isNullOrEmpty(logoffUrl)) {
			Log.e(TAG, CLASS_NAME, "No GIS logout URL, sending GIS LogOff Success");
			notifyLogoutDone();
			return;
		}
		
		// The URL is recorded before the request, so it travels with the done event whatever the
		// outcome.
		super.addLeafAccumulator(new OMLeafAccumulator("LogoutURL", logoffUrl));
		
		HttpFactory factory = new HttpFactory();
		OMHttpClient client = factory.getApacheInstance(Constants.USER_AGENT, tlsProtocols);
		client.setConnectTimeout(MAX_HTTP_TIMEOUT_MILLIS);
		client.setReadTimeout(MAX_HTTP_TIMEOUT_MILLIS);
		
		client.sendHttpRequest(logoffUrl, UserRequest.HTTP_GET, null,
            new AsyncHttpHandler() {

				@Override
				public void onSuccess(HttpResponse httpResponse) {
					int responseCode = httpResponse.getResponseCode();
		            
                    Log.i(TAG, CLASS_NAME, "HTTP code returned(logoff state): ", responseCode);
		            
		            if (responseCode == 200 || responseCode == 302) {
		            	processHttpResponse(httpResponse);
		            } else {
		                Log.e(TAG, CLASS_NAME, String.format("GIS logout failure: HTTP code = %d", responseCode));
		                addErrorTrace(String.valueOf(httpResponse.getResponseCode()), httpResponse.getResponseBody());

		                // either HTTP 5xx or unexpected errors, just continue
		                notifyLogoutDone();
		            }
				}

				/**
	             * If we encounter onError, proceed anyways.  Logout is mostly best-effort.
	             */
	            @Override
	            public void onError(HttpResponse httpResponse) {
	                Log.e(TAG, CLASS_NAME, String.format("Http error. Code = %d", httpResponse.getResponseCode()));
	                // Assumes the error response carries a throwable for the trace detail.
	                addErrorTrace(String.valueOf(httpResponse.getResponseCode()), httpResponse.getThrowable().getMessage());
	                notifyLogoutDone();
	            }
				
            }
        );
	}
	
	private void notifyLogoutDone() {
		LogoffDoneEvt logoffDoneEvt = new LogoffDoneEvt();
		// Attaching the accumulator carries the logout URL, GIS message and error traces recorded
		// in this state along with the event.
		logoffDoneEvt.setAccumulator(mAccumulator);
		super.postEvent(logoffDoneEvt);
	}
	
	private void processHttpResponse(HttpResponse httpResponse) {
		String resultsData = httpResponse.getResponseBody();
		Log.i(TAG, CLASS_NAME, "AP/Gateway response: ", Util.getLogFilteredString(resultsData, 1));
		
		GISMessage gisInfo = null;
		GisUtil util = new GisUtil(TAG);
		gisInfo = util.getGISInfo(resultsData);
		// A null result means no GIS logout tags were found in the body; logout still completes.
		if (gisInfo == null) {
			Log.i(TAG, CLASS_NAME, "Protocol error. GIS logout tags not found");
			notifyLogoutDone();
		} else {
			processGISInfo(gisInfo);
		}
		
	}
	
	private void processGISInfo(GISMessage gisInfo) {
		super.addLeafAccumulator(new OMLeafAccumulator("GISMessage", gisInfo.toString()));
		Log.i(TAG, CLASS_NAME, String.format("received: %s", gisInfo.toString()));
			
        int responseCode = gisInfo.getResponseCode();
        // Both branches post the same done event; a failed GIS logoff leaves only a diagnostic log
        // entry.
        if (responseCode == GISResponseCode.LOGOFF_SUCCESS) {
			Log.i(TAG, CLASS_NAME, "Logout success");
			notifyLogoutDone();
        } else {
			Log.i(TAG, CLASS_NAME, String.format("got GIS response code: %d", responseCode));
			Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("GIS logout failed. unkown error %d", responseCode));
			notifyLogoutDone();
        }
		
	}
}
