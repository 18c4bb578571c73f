/*
 * Base class for the GIS authentication states. It gathers diagnostics into accumulators and
 * provides blocking delays. The trace helpers add named child accumulators to the state's own
 * accumulator. addAuthenticationResult writes result leaves to mAccumulator and copies the status
 * code into the owner's login info accumulator when the owner is a GISAuthenticator. The
 * response-data helpers turn an HttpResponse into a JSON null (failed response), an empty string
 * (empty body) or CDATA-wrapped text (the whole body, or only its WISPr tags). That value is
 * attached under a named accumulator in the login info accumulator only.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.gis.GISAuthenticator;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;

import org.json.JSONObject;

public abstract class GISState extends AbstractState {
    /**
     * Measured in seconds; sleep multiplies by 1000.
     */
    protected static final int DEFAULT_POLL_TIME_SECS = 4;
	
    public GISState(String name, StateMachine parent) {
        super(name, parent);
    }

    /**
     * Add the discovery URL & response to the state accumulator.
     *
     */
    void addAuthDiscovery(String url, String response) {
        OMAccumulator discoveryAcc = new OMAccumulator("AuthDiscovery");
        discoveryAcc.addLeafAccumulator(new OMLeafAccumulator("URL", url));
        discoveryAcc.addLeafAccumulator(new OMLeafAccumulator("Response", response));
        addAccumulator(discoveryAcc);
    }
	
    /**
     * Add the login poll information to the diag trace accumulator for GIS diagnostics.
     *
     * @param httpResponse HttpResponse
     * @param resp response text
     * @param currentRedirectCount current redirect count
     */
    void addAuthLoginPollTrace(HttpResponse httpResponse, String resp, int currentRedirectCount) {
        OMAccumulator diagAcc = new OMAccumulator("AuthLoginPollTrace");
        diagAcc.addLeafAccumulator(new OMLeafAccumulator("GISRedirectCount", String.valueOf(currentRedirectCount)));		
        diagAcc.addLeafAccumulator(new OMLeafAccumulator("URL", httpResponse.getURL()));
        diagAcc.addLeafAccumulator(new OMLeafAccumulator("Resp", resp));
        super.addAccumulator(diagAcc);
    }

    protected void addErrorTrace(String errorCode, String errorDetail) {
        OMAccumulator errTraceAcc = new OMAccumulator("ErrorTrace");
        errTraceAcc.addLeafAccumulator(new OMLeafAccumulator("Code", errorCode));
        errTraceAcc.addLeafAccumulator(new OMLeafAccumulator("Detail", errorDetail));
        addAccumulator(errTraceAcc);
    }

    protected void addAuthenticationResult(int sqmCode, String connectionStatus) {
        // Four leaves record the code, the status flag, and the end time both formatted and in
        // epoch milliseconds.
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(sqmCode)));
        Log.i(TAG, "SQM_CODE: ", sqmCode);
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", connectionStatus));
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));

        if (mOwner != null && mOwner instanceof GISAuthenticator) {
            // add the connection auth info into the login recorder object
            OMAccumulator infoAcc = ((GISAuthenticator) mOwner).getLoginInfoAccumulator();
            if(infoAcc != null) {
                infoAcc.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode",sqmCode));
            }
        }
    }

    /**
     * Raises the delay to at least defaultDelay. Example: (2, 4) sleeps 4 s, (10, 4) sleeps 10 s,
     * and a negative value with default 4 sleeps 4 s.
     */
    protected void handleDelay(int messageDelay, int defaultDelay) {
        Log.i(TAG, "handleDelay : messageDelay = ", messageDelay, ", default = ", defaultDelay);
        if (messageDelay < defaultDelay) {
            messageDelay = defaultDelay;
        }
        sleep(messageDelay);
    }

    private void sleep(int messageDelay) {
        // Zero or negative delays return without sleeping.
        if (messageDelay > 0) {
            try {
                Log.i(TAG, "Sleeping for ", messageDelay);
                // The product is an int, so delays above 2 147 483 seconds overflow before
                // reaching Thread.sleep. An interrupt is logged and the rest of the delay is
                // skipped.
                Thread.sleep(messageDelay*1000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Unlike the two-argument form, no minimum applies here, so 0 does not sleep.
     */
    protected void handleDelay(int messageDelay) {
        sleep(messageDelay);
    }

    private String extractWisprTags(HttpResponse httpResponse) {
        try {
            String results = httpResponse.getResponseBody();
            GisUtil util = new GisUtil(TAG);
            return util.extractWISPrTags(results);
        } catch (Exception e) {
            // resultsData is invalid
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Stores the whole body wrapped in CDATA, whereas addGisResponseDataToLoginInfoAccumulator
     * keeps only the WISPr tags.
     */
    protected void addFLT2ResponseDataToLoginAccumulator(String name, HttpResponse httpResponse) {
        Object responseData = getFLT2ResponseData(httpResponse);
        addDataToAccumulator(name, httpResponse, responseData);
    }

    /**
     * Returns the raw response enclosed in CDATA, or a null json object for a failed response.
     * @param httpResponse - http response
     * @return object representing the response
     */
    private Object getFLT2ResponseData(HttpResponse httpResponse) {
        Object responseData;
        if (!httpResponse.isSuccess()) {
            responseData = JSONObject.NULL;
        } else {
            if (StringUtil.isNullOrEmpty(httpResponse.getResponseBody())) {
                responseData = "";
            } else {
                String responseBody = httpResponse.getResponseBody();
                responseData = StringUtil.encloseWithinCData(responseBody);
            }
        }
        return responseData;
    }

    protected void addGisResponseDataToLoginInfoAccumulator(String name, HttpResponse httpResponse) {
        Object responseData = getGisResponseForAccumulator(httpResponse);
        addDataToAccumulator(name, httpResponse, responseData);
    }

    private void addDataToAccumulator(String name, HttpResponse httpResponse, Object responseData) {
        // create the accumulator element
        OMAccumulator acc = new OMAccumulator(name);
        acc.addLeafAccumulator(new OMLeafAccumulator("requestURL", httpResponse.getURL()));
        acc.addLeafAccumulator(new OMLeafAccumulator("httpResponseCode", httpResponse.getResponseCode()));
        acc.addLeafAccumulator(new OMLeafAccumulator("response", responseData));
        // When the owner is not a GISAuthenticator or has no login info accumulator, the built
        // accumulator is dropped; it is never added to the state's own accumulator.
        if (mOwner != null && mOwner instanceof GISAuthenticator) {
            // add the element to the login connection info accumulator
            OMAccumulator infoAcc = ((GISAuthenticator) mOwner).getLoginInfoAccumulator();
            if(infoAcc != null) {
                infoAcc.addAccumulator(acc);
            }
        }
    }

    /**
     * For a successful response - Returns only the WISPr tags extracted from the http response
     * For a failed response - A null json object is returned to indicate a failed/unhandled response
     * @param httpResponse - GIS response
     * @return object representing the response
     */
    private Object getGisResponseForAccumulator(HttpResponse httpResponse) {
        Object responseData;
        if (!httpResponse.isSuccess()) {
            responseData = JSONObject.NULL;
        } else {
            if (StringUtil.isNullOrEmpty(httpResponse.getResponseBody())) {
                responseData = "";
            } else {
                String wisprTags = extractWisprTags(httpResponse);
                if (StringUtil.isNullOrEmpty(wisprTags)) {
                    // A non-empty body without tags gives CDATA around an empty string, which
                    // keeps it distinct from the plain "" used for an empty body.
                    responseData = StringUtil.encloseWithinCData("");
                } else {
                    responseData = StringUtil.encloseWithinCData(wisprTags);
                }
            }
        }
        return responseData;
    }

	/**
	 * Puts the digit 9 in front of the decimal form of the code. Example: 123 becomes "9123" and
	 * then 9123. A negative input such as -5 gives "9-5", and a result beyond the int range also
	 * makes parseInt throw NumberFormatException.
	 */
	int get9SeriesErrorCode(int gisErrorCode) {
		String prefix = "9";
		String suffix = String.valueOf(gisErrorCode);
		String errorCode = prefix + suffix;
		return Integer.parseInt(errorCode);
	}
	

}
