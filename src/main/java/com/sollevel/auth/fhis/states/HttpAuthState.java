package com.sollevel.auth.fhis.states;

import com.sollevel.auth.fhis.data.BaseFHISData;
import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.events.AuthenticationFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.payload.AuthenticatePayload;
import com.sollevel.auth.fhis.payload.TestAmIOnReqPayload;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.http.OMHttpClient;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

import java.lang.ref.WeakReference;

/**
 * Sends the configured FHIS action request and, on a valid response, hands over to the AmIOn test;
 * otherwise it posts an authentication failure.
 */
public class HttpAuthState extends FHISState
{
	private static final String NAME = "FHISAuthenticateState: ";

	public HttpAuthState(StateMachine parent)
	{
		super(NAME, parent);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();

		startAuthentication();
	}

	private void startAuthentication()
	{
		AuthenticatePayload payload = (AuthenticatePayload)super.getPayload();
		BaseFHISData fhisData = payload.getFhisData();
		
		// Only FhisData carries actions, so any other data type or null fails at once with
		// FHIS_HTTP_TYPE_NOT_SUPPORTED.
		if (fhisData == null || (fhisData instanceof FhisData == false))
		{
			Log.e(TAG, "Wrong type of FHIS data. Cannot support V2");
			postAuthenticationFailed(ErrorCode.FHIS_HTTP_TYPE_NOT_SUPPORTED);
			return;
		}
		
		String actionId = payload.getActionId();
		// The action looked up for this id is used without a null check, as are its method and
		// URL.
		FhisAction fhisAction = ((FhisData)fhisData).getFhisAction(actionId);
		String url = fhisAction.getAction();
		String httpMethod = fhisAction.getMethod();
		String respRegex = fhisAction.getResponseRegex();

		// Only GET is performed, matched case-insensitively; every other method fails with
		// FHIS_HTTP_TYPE_NOT_SUPPORTED.
		if (httpMethod.equalsIgnoreCase("get"))
		{
		    // A timeout of 0 is passed on to the client unchanged.
		    performHttpAction(url, 0, respRegex);
		}
		else
		{
			Log.e(TAG, CLASS_NAME, String.format("%s currently not supported! Failing Auth", httpMethod));
			postAuthenticationFailed(ErrorCode.FHIS_HTTP_TYPE_NOT_SUPPORTED);
		}
	}

	private void performHttpAction(String url, int timeOut, String responseRegex)
	{
	    HttpFactory factory = new HttpFactory();
	    OMHttpClient client = factory.getApacheInstance(Constants.USER_AGENT);

	    client.sendHttpRequest(url, timeOut, null, new HttpHandler(this, responseRegex));
	}

    private void postAmIOnEvent(int errorCode)
    {
        TestAmIOnReqEvt evt = new TestAmIOnReqEvt(errorCode);
        evt.setAccumulator(super.getAccumulator());
        super.postEvent(evt);
    }

	private void postAuthenticationFailed(int errorCode)
    {
        AuthenticationFailedEvt evt = new AuthenticationFailedEvt(errorCode);
        evt.setAccumulator(super.getAccumulator());
        super.postEvent(evt);
    }

	/**
	 * Static nested class holding the state only weakly, so a pending request does not keep the
	 * state alive; if the state is collected, the result is dropped without posting any event.
	 */
	private static class HttpHandler extends AsyncHttpHandler
	{
		private final WeakReference<HttpAuthState> mAuthenticateStateReference;
		private final String mResponseRegex;


		HttpHandler(HttpAuthState state, String responseRegex)
		{
			mAuthenticateStateReference = new WeakReference<HttpAuthState>(state);
			mResponseRegex = responseRegex;
		}

		@Override
		public void onSuccess(HttpResponse httpResp)
		{
			int respCode = httpResp.getResponseCode();
			Log.i(NAME, String.format("ResponseCode = %d", respCode));

			String respBody = getResponseBody(httpResp);
			Log.i(NAME, String.format("ResponseBody: %s", respBody));

			HttpAuthState authState = mAuthenticateStateReference.get();
			if (authState != null)
			{
				// Any non-200 status, redirects included, counts as failure: 400 to 600 gives
				// FHIS_OTHER_HTTP_ERROR, while all others, such as 302, give FHIS_PROTOCOL_ERROR.
				if (respCode != 200) // any response other than 200 is not considered valid
				{
					authState.addErrorTrace(String.valueOf(httpResp.getResponseCode()), httpResp.getResponseBody());

					if(respCode >= 400 && respCode <= 600)
					{
						authState.postAuthenticationFailed(ErrorCode.FHIS_OTHER_HTTP_ERROR);
					}
					else
					{
						authState.postAuthenticationFailed(ErrorCode.FHIS_PROTOCOL_ERROR);
					}
				}
				else
				{
					// A 200 with a body must match the configured regex; a null or empty regex
					// never matches and therefore fails with FHIS_INCORRECT_RESPONSE_DATA.
					if (StringUtil.isNullOrEmpty(respBody) == false)
					{
					    // check for the expected data in the response
					    if (authState.foundRegexMatch(respBody, mResponseRegex))
					    {
					        // Tells the AmIOn test that authentication itself reported no
					        // error.
					        authState.postAmIOnEvent(TestAmIOnReqPayload.DEFAULT_ERROR_CODE);
					    }
					    else
					    {
	    					// couldn't find expected text
	                        Log.e(NAME, "Response does not contain expected data");
	    					authState.postAuthenticationFailed(ErrorCode.FHIS_INCORRECT_RESPONSE_DATA);
					    }
					}
					else
					{
						Log.e(NAME, "Response is empty!");
						authState.postAmIOnEvent(TestAmIOnReqPayload.DEFAULT_ERROR_CODE); // even with no response, go on to the AmIOn test
					}
				}
			}
		}

		@Override
		public void onError(HttpResponse httpResp)
		{
			Log.e(NAME, String.format("ResponseCode = %d", httpResp.getResponseCode()));
			Log.i(NAME, String.format("ResponseBody: %s", getResponseBody(httpResp)));

			HttpAuthState authState = mAuthenticateStateReference.get();
			if (authState != null)
			{
				// A transport error is always FHIS_PROTOCOL_ERROR, whatever the status code is.
				authState.addErrorTrace(String.valueOf(httpResp.getResponseCode()), httpResp.getResponseBody());
				authState.postAuthenticationFailed(ErrorCode.FHIS_PROTOCOL_ERROR);
			}
		}

		private String getResponseBody(HttpResponse httpResp)
		{
			String respBody = null;

			if (httpResp != null)
			{
				respBody = httpResp.getResponseBody();
			}

			return respBody;
		}
	}
}
