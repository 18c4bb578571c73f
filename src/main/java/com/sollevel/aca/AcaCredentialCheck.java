/*
 * Builds an NAI username and a dynamic password from stored ACA secrets, posts them as JSON to the
 * configured credentials-check URL, and reads back the response's status field.
 * performAcaCredentialCheck posts only when the app is activated, credentials are auto-assigned
 * and the ACA credentials are non-empty. Whether or not it posts, it then returns
 * getCredentialStatus, which turns the client's HTTP status code and body into the status string.
 * That string is empty on a non-200 code or an unparsable body. A single lazily created instance
 * owns one OMHttpClient, and both locking methods synchronize on that instance.
 */
package com.sollevel.aca;

import android.content.Context;

import com.cytaren.aca.AcaDynamicPasswordJni;
import com.sollevel.R;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.AccountUtil;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.NaiString;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AcaCredentialCheck implements HttpCallBack {
	
	private static final String TAG = "SMC.AcaCredentialCheck";
	public static final String CHECK_CREDENTIALS_AUTHENTICATED = "AUTHENTICATED";
	public static final String CHECK_CREDENTIALS_REJECTED = "REJECTED";
	public static final String CHECK_CREDENTIALS_UNRESOLVED = "UNRESOLVED";
	private static final String DIALER_COUNTER = "999";
	private static final String CHECK_CREDENTIALS_STATUS = "status";
	private static final String X_OM_ACA_KEY = "X-OM-ACA-Key";
	/**
	 * An instance field because it is loaded from string resources in the constructor; it is sent
	 * as the X-OM-ACA-Key header on each request.
	 */
	private final String X_OM_ACA_KEY_VAL;
	private static final int HTTP_TIMEOUT = 20;
	private static final String SESSION_ID_PREFIX = "0X";
	private static final String SESSION_ID_PREFIX_DTAG = "1M";
	private static final String SESSION_ID_PREFIX_DTAG_1M_TO_1N = "1N";
	
	private OMHttpClient mHttpMgr = null;
	private static AcaCredentialCheck mSingleton;
	private Context mContext;
	
	private AcaCredentialCheck(Context context) {
		mContext = context;
		mHttpMgr = new OMHttpClient(this, Constants.USER_AGENT);
		X_OM_ACA_KEY_VAL = context.getResources().getString(R.string.aca_key_value);
	}
	
	public static AcaCredentialCheck getInstance(Context context) {
		if (mSingleton == null) {
			mSingleton = new AcaCredentialCheck(context);
		}
		return mSingleton;
	}

	/*
	 *  Create the user NAI and a dynamic password
	 *  Send them to the credentials check URL with a timeout of HTTP_TIMEOUT
	 *  Receive the status
	 *
	 *  The check is only sent when the app is activated, the credentials
	 *  are auto assigned and the ACA credentials are not empty.
	 */
	public synchronized String performAcaCredentialCheck() {
		int state = ApplicationPrefs.getInstance(mContext).getAppActivatedState();
		// Only activated state 2 counts as activated; any other value skips the request.
		boolean isActivated = (state == 2);
		boolean isAutoAssigned =
				UserPref.getInstance(mContext).isAutoAssignedCredentials();
		boolean isEmpty = AcaUtil.areACACredEmpty(mContext);

		if (isActivated && isAutoAssigned && !isEmpty) {
			Log.i(TAG, "Performing Aca credential Check");
			// credentials are present and activation state is activated, perform
			// check
			UserPref pref = UserPref.getInstance(mContext);
			String s = pref.getAcaSecret();
			String t = pref.getAcaUserAuthToken();
			AcaDynamicPasswordJni.PLATFORM_IDENTIFIER platformID = AcaDynamicPasswordJni.PLATFORM_IDENTIFIER.eANDROID;
			String clientID = ApplicationPrefs.getInstance(mContext).getClientID();
			String dp = null;
			String sessionID = UserPref.getInstance(mContext).getSessionIdentifierPrefix();
			// A session prefix of exactly 1M selects getOTPPassword, while a null, empty or other
			// prefix falls back to getDynamicPassword. Both get the same token, secret, platform
			// value, counter and client ID.
			if (!StringUtil.isNullOrEmpty(sessionID) && sessionID.equals(SESSION_ID_PREFIX_DTAG)) {
				// Use AcaDynamicPasswordJni.getOTPPassword to generate OTP password 
				dp = (new AcaDynamicPasswordJni())
						.getOTPPassword(t, s, platformID.getValue(), DIALER_COUNTER, clientID);
			} else {
				dp = (new AcaDynamicPasswordJni())
						.getDynamicPassword(t, s, platformID.getValue(), DIALER_COUNTER, clientID);
			}
			// Repeats the same prefix test, so the username's session part matches the password
			// method chosen above.
			String username = getNaiString(sessionID, clientID);
			String targetPlatform = "Android";
			String prodName = mContext.getString(R.string.entity_name);
			String targetClass = mContext.getString(R.string.target_class);
			String prodVersion = mContext
					.getString(R.string.ipass_internal_version_number);
			String postDataa = getJsonData(targetClass, targetPlatform,
					prodName, prodVersion, username, dp);

			String checkCredentialsURL = Config.getInstance(mContext).getCredentialsCheckURL();
			mHttpMgr.setContentType("application/json");
			// ACA key header, value read from resources
			mHttpMgr.setHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
			mHttpMgr.sendHttpRequest(checkCredentialsURL,
					UserRequest.HTTP_POST, postDataa, true, HTTP_TIMEOUT);
			
		} else {
			Log.i(TAG, String.format(
					"Skipping Aca Credential check as" +
							" Activation State=%s Auto Assigned=%s Credential Empty=%s",
					isActivated, isAutoAssigned, isEmpty));
		}
		// Runs whether or not the request was sent above, so the result comes from whatever status
		// code and body mHttpMgr holds at this point.
		return getCredentialStatus();
	}
	
	private String getNaiString(String sessionIdPrefix, String clientId) {
		UserPref pref = UserPref.getInstance(mContext);
		// Session prefix 1M: 1N + ClientID + DIALER_COUNTER
		// otherwise: 0X + ClientID + DIALER_COUNTER
		String sessionID = null;
		// For example, prefix 1M with client ID 42 gives 1N42999, and prefix null or 0X with
		// client ID 42 gives 0X42999.
		if (!StringUtil.isNullOrEmpty(sessionIdPrefix) && sessionIdPrefix.equals(SESSION_ID_PREFIX_DTAG)) {
			sessionID = SESSION_ID_PREFIX_DTAG_1M_TO_1N + clientId + DIALER_COUNTER;
		} else {
			sessionID = SESSION_ID_PREFIX + clientId + DIALER_COUNTER;
		}
		
		NaiString nai = new NaiString();
		nai.setAuthFormat(AccountUtil.getAuthFormat(mContext));
		nai.setDomain(pref.getDomain());
		nai.setUserName(pref.getUserName());
		nai.setUniqueSID(sessionID);
		nai.setDynPasswordAuthEnabled(true);
		nai.setNetworkUSIDEnabled(true);
		nai.setCustomerPrefix(AccountUtil.getPrefix(mContext));
		
		return nai.naiString(Config.getInstance(mContext));
	}
	
	private String getJsonData(String targetClass, String targetPlatform, String prodName, String prodVersion, String username, String dp) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("username", username);
			jsonData.put("password", dp);
			jsonData.put("targetclass", targetClass);
			jsonData.put("targetplatform", targetPlatform);
			jsonData.put("prodname", prodName);
			jsonData.put("prodversion", prodVersion);
		} catch (JSONException e) {
			// If a put fails, the error is logged and the partly filled object is still serialized
			// and sent.
			Log.e(TAG, e.getMessage());		
		}
		return jsonData.toString();
	}
	
	/*
	 * Extracts the status field from the JSON response, empty string on failure
	 */
	private String processHttpResponse(String response) {	
		// Stays empty when the response is null or when the JSON has no string status field,
		// because getString throws and the catch leaves it unchanged.
		String status = "";
		if(response != null) {
			try {
				JSONObject root = new JSONObject(response);
				status = root.getString(CHECK_CREDENTIALS_STATUS);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		} 
		else
			Log.e(TAG, "Response is empty");
		
		return status;
	}
	
	/**
	 * Results are read directly from mHttpMgr in getCredentialStatus, not through this callback.
	 */
	@Override
	public void httpInterfaceCallback(UserRequest request) {
		// Ignored
	}

	private String getCredentialStatus() {
		// Uses the same monitor that performAcaCredentialCheck holds, so the nested call from
		// there re-enters without blocking.
		synchronized (this) {
			String responseStatus = null;
			int responseCode = mHttpMgr.getStatusCode();
			// Only HTTP 200 parses the body. Any other code, such as 500, logs and returns an
			// empty string, which AcaController.handleStatus ignores just like null.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "processing authentication resposne stream");
				responseStatus = processHttpResponse(mHttpMgr.getResponseData());
			} else {
				Log.e(TAG, "http error code " + responseCode);
				responseStatus = "";
			}
			return responseStatus;
		}
	}
}
