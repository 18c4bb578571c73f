/*
 * Collects connection diagnostic traces as keyed JSON objects and serializes them into a
 * compressed, Base64-encoded blob. Each add method pushes a new entry onto the front of
 * mRecordStack, except that the Auth and Error records are reused once they exist. Auth attempt,
 * login-poll and login-URL traces are attached to an existing Auth record, so
 * addAuthenticationTrace must be called first or they are dropped. toString writes one object per
 * key, taking the newest entry, and returns an empty string if the encoded result reaches 4000
 * characters. clearRecords empties the list.
 */
package com.sollevel.sqm.connection;

import android.util.Base64;
import android.util.Pair;

import com.sollevel.util.Log;
import com.sollevel.util.ZipUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SQMDiagnosticsRecord
{
	private final String TAG = this.getClass().getSimpleName();

	private final String KEY_AMION = "AmION";
	private final String KEY_AP_MAC = "apmac";
	private final String KEY_ATTEMPT = "A";
	private final String KEY_AUTH = "Auth";
	private final String KEY_DHCP = "DHCP";
	private final String KEY_DIR = "Dir";
	private final String KEY_DISCOVERY = "Dis";
	private final String KEY_DNS = "DNS";
	private static final String KEY_ERROR = "Error";
	private static final String KEY_ERROR_CODE = "Code";
	private static final String KEY_DETAILS = "Details";
	private final String KEY_GATEWAY = "GW";
	private final String KEY_HTTP_STAT = "Stat";
	private final String KEY_IP = "IP";
	private final String KEY_LINK = "Link";
	private final String KEY_LOGIN = "Login";
	private final String KEY_LOGINPOLL = "LoginPoll";
	private final String KEY_NETWORK_NAME = "SSID";
	private final String KEY_NICIP = "NIC";
	private final String KEY_POSTAUTHAMION = "PostAuthAmION";
	private final String KEY_PROTOCOL = "P";	
	private final String KEY_PROXY = "Proxy";
	private final String KEY_RESPONSE = "Resp";
	private final String KEY_SECURITY = "Sec";
	private final String KEY_SIG_STRENTH = "Sig";
	private static final String KEY_TRACE = "Trace";
	private final String KEY_URL = "URL";
	private final String KEY_USER_AGENT = "UA";
	
	/**
	 * Newest entry first, since every insertion uses addFirst; a key may appear more than once.
	 */
	private LinkedList<Pair<String, JSONObject>> mRecordStack;

	SQMDiagnosticsRecord()
	{
		mRecordStack = new LinkedList<Pair<String, JSONObject>>();
	}

	@Override
	public String toString()
	{
		if(hasError())
			Log.i("SQMDiag", "has error");
		JSONObject header = new JSONObject();
		try
		{
			JSONObject traceRecord = new JSONObject();
			header.put(KEY_TRACE, traceRecord);
			for (Pair<String, JSONObject> it : mRecordStack)
			{
				// isNull is true while the key is absent, so only the first entry found per key is
				// kept; because newer entries sit at the front, the newest one wins. For example,
				// with two AmION entries, only the later one is written.
				if (traceRecord.isNull(it.first))
				{
					traceRecord.put(it.first, it.second);
				}
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
			return "";
		}
		// The JSON text is compressed, then Base64-encoded without line breaks so the blob is a
		// single line.
		String str = Base64.encodeToString(ZipUtil.compress(header.toString()), Base64.NO_WRAP);
		
		// A blob of 4000 or more characters is discarded in full rather than truncated.
		if ( str.length() < 4000)
			return str;
		else
		{
		    Log.i(TAG,"Discarding Diagnostis stack as the length of blob is greater than 4000 bytes.");
			return "";
		    
		}
	}

	boolean hasError()
	{
		return findRecord(KEY_ERROR) != null;
	}

	void addAcquiringIPTrace(String nic_ip, String dns, String dhcp, String gateway)
	{
		JSONObject nirIpPair = new JSONObject();
		try
		{
			nirIpPair.put(KEY_NICIP, nic_ip);
			nirIpPair.put(KEY_DNS, dns);
			nirIpPair.put(KEY_DHCP, dhcp);
			nirIpPair.put(KEY_GATEWAY, gateway);

			// A new IP entry is pushed on each call; toString emits only the latest.
			mRecordStack.addFirst(new Pair<String, JSONObject>(KEY_IP, nirIpPair));
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	void addAuthDiscoveryAttemptTrace(String maskedUrl, String resultCode)
	{
		appendAuthAttemptTrace(KEY_DISCOVERY, maskedUrl, resultCode);
	}
	
	private void appendAuthAttemptTrace(String category, String url, String resultCode)
	{
		// Without an Auth record, created by addAuthenticationTrace, the attempt is silently
		// ignored.
		JSONObject auth = findRecord(KEY_AUTH);
		if (auth == null)
			return;
			
		try
		{
			JSONObject urlResultPair = new JSONObject();
			urlResultPair.put(KEY_URL, url);
			urlResultPair.put(KEY_RESPONSE, resultCode);

			JSONObject attemptPair = new JSONObject();
			attemptPair.put(KEY_ATTEMPT, urlResultPair);

			// The Dis and LoginPoll arrays are created by addAuthenticationTrace; if the category
			// has no array, getJSONArray throws and the attempt is only logged.
			JSONArray array = auth.getJSONArray(category);
			array.put(attemptPair);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	void addAuthLoginPollTrace(String maskedUrl, String resultCode)
	{
		appendAuthAttemptTrace(KEY_LOGINPOLL, maskedUrl, resultCode);
	}

	void addAuthLoginUrlTrace(String maskedUrl)
	{
		JSONObject auth = findRecord(KEY_AUTH);
		if (auth == null)
			return;
		
		try
		{
			JSONObject urlPair = new JSONObject();
			urlPair.put(KEY_URL, maskedUrl);
			// Replaces any earlier Login entry; a JSON failure here is ignored without logging.
			auth.put(KEY_LOGIN, urlPair);
		}
		catch (JSONException jEx)
		{
		}
	}

	void addAuthenticationTrace(String authProtocol, String authDirection, String userAgent)
	{
		// An existing Auth record is reused, so a repeated call overwrites the protocol, direction
		// and user agent.
		JSONObject auth = findRecord(KEY_AUTH);
		if (auth == null)
		{
			auth = new JSONObject();
			mRecordStack.addFirst(new Pair<String, JSONObject>(KEY_AUTH, auth));
		}

		try
		{
			auth.put(KEY_PROTOCOL, authProtocol);
			auth.put(KEY_DIR, authDirection);
			auth.put(KEY_USER_AGENT, userAgent);

			// Replaces both attempt arrays with empty ones, so calling this again drops earlier
			// discovery and login-poll attempts.
			auth.put(KEY_DISCOVERY, new JSONArray());
			auth.put(KEY_LOGINPOLL, new JSONArray());
		}
		catch (JSONException jEx)
		{
			Log.e(TAG, jEx.getMessage());
		}
	}

	private JSONObject findRecord(String type)
	{
		JSONObject retVal = null;
		for (Pair<String, JSONObject> it : mRecordStack)
		{
			// The loop does not stop at a match, so the last match, which is the oldest entry for
			// that key, is returned.
			if (type.compareTo(it.first) == 0)
			{
				retVal = it.second;
			}
		}
		return retVal;
	}
	
	public void addErrorTrace(String errCode, String details)
	{
		Log.i("SQMDiag", "Adding errror trace" + errCode + " Det: " + details);
		JSONObject error = findRecord(KEY_ERROR);
		// Only one Error record is kept; a later call overwrites its code and details.
		if (error == null)
		{
			error = new JSONObject();
			mRecordStack.addFirst(new Pair<String, JSONObject>(KEY_ERROR, error));
		}
		
		try
		{
			error.put(KEY_ERROR_CODE, errCode);
			error.put(KEY_DETAILS, details);
		}
		catch (JSONException jEx)
		{
			Log.e(TAG, jEx.getMessage());
		}
	}

	void addLinkTrace(String ssid, int strength, String securityMode, String apMac)
	{
		JSONObject linkInfo = new JSONObject();
		try
		{
			linkInfo.put(KEY_NETWORK_NAME, ssid);
			linkInfo.put(KEY_NETWORK_NAME, ssid);
			linkInfo.put(KEY_SIG_STRENTH, strength);
			linkInfo.put(KEY_SECURITY, securityMode);
			linkInfo.put(KEY_AP_MAC, apMac);
			mRecordStack.addFirst(new Pair<String, JSONObject>(KEY_LINK, linkInfo));
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	void addPostAuthAmIOnTrace(String maskedUrl, String userAgent, String data, int resultCode, boolean proxyEnabled)
	{
		addAmIOnTrace(false, maskedUrl, userAgent, data, resultCode, proxyEnabled);
	}

	void addPreAuthAmIOnTrace(String maskedUrl, String userAgent, String data, int resultCode, boolean proxyEnabled)
	{
		addAmIOnTrace(true, maskedUrl, userAgent, data, resultCode, proxyEnabled);
	}
	
	private void addAmIOnTrace(boolean pre, String maskedUrl, String userAgent, String data, int resultCode, boolean proxyEnabled)
	{
		String key;
		if (pre)
		{
			key = KEY_AMION;
		}
		else
		{
			key = KEY_POSTAUTHAMION;
		}
		
		JSONObject amionRecord = new JSONObject();
		// The entry is pushed before its fields are set, so if a put fails, a partly filled record
		// stays in the list.
		mRecordStack.addFirst(new Pair<String, JSONObject>(key, amionRecord));

		try
		{
			amionRecord.put(KEY_URL, maskedUrl);
			amionRecord.put(KEY_USER_AGENT, userAgent);
			amionRecord.put(KEY_RESPONSE, data);
			amionRecord.put(KEY_HTTP_STAT, resultCode);
			amionRecord.put(KEY_PROXY, proxyEnabled);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	void clearRecords()
	{
		Log.i("SQMDiag", "Diagnostic traces cleared.");
		mRecordStack.clear();
	}
}
