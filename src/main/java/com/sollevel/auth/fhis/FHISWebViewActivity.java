/*
 * Drives a WebView through a scripted series of page actions and reports each step and the outcome
 * as broadcast events. The launching intent supplies the start URL, an ssid used for SSL policy
 * and file names, the first action id and a FhisData table of actions. Each finished page load
 * raises a page counter, fetches the page again over HTTP for reporting, chooses the next action
 * id from the previous action's response rule, injects jQuery from assets and runs that action's
 * script. finishWebview ends the scripted paths: it broadcasts mErrorCode, marks the run done so
 * later loads are ignored, stops the five-minute timer and closes the activity.
 */
package com.sollevel.auth.fhis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollevel.R;
import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisActionResponse;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.util.FHISUtil;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.SslErrorPolicy;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFhisWebViewReqRespEvent;
import com.sollevel.events.OMFhisWebViewStatusEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.UserAgentUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class FHISWebViewActivity extends Activity
{
	private static final String TAG = "OM.FHISWebViewActivity";
	
	/**
	 * Passed to the SSL error policy lookup and used as the first part of debug dump file names.
	 */
	private String mSsid;
	private String mLastURL;
	private boolean mToSubmitFirstForm;
	/**
	 * Only used to build debug dump file names.
	 */
	private String mRegex;
	/**
	 * Action id run on the first finished page; later pages get their id from findActionId.
	 */
	private String mRegexActionId;
	/**
	 * Table of actions keyed by id; the non-form path reads it on every finished page, so the
	 * intent is expected to supply it.
	 */
	private FhisData mJsFhisData;
	
	private WebView mWebView;
	/**
	 * Count of finished loads since start; 1 means the start URL itself.
	 */
	private int mPage;
	/**
	 * Status code sent by postOMFhisWebViewStatusEvent; stays -1 from the intent default unless a
	 * failure path overwrites it.
	 */
	private int mErrorCode;
	/**
	 * Id of the action run on the current page; findActionId reads this action's response rule to
	 * pick the next one.
	 */
	private String mActionId;
	private FHISWebViewCountDown mFHISWebViewCountDown;
	/**
	 * Set by finishWebview so onPageFinished ignores loads that arrive after the run has ended.
	 */
	private boolean mIsWebviewFinished;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Allows fetchContent to make its blocking HTTP request from the WebView callback on the
		// main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Overall limit of 300000 ms, five minutes, after which the timer ends the run;
		// finishWebview cancels it.
		mFHISWebViewCountDown = new FHISWebViewCountDown(300000, 300000);
		mFHISWebViewCountDown.start();
		
		setContentView(R.layout.fhis_webview);
		Intent intent = getIntent();
		if (intent != null) {
			mSsid = intent.getStringExtra("ssid");
			mLastURL = intent.getStringExtra("lastUrl");
			mToSubmitFirstForm = intent.getBooleanExtra("submitFirstForm", false);
			mRegex = intent.getStringExtra("regex");
			mRegexActionId = intent.getStringExtra("regexActionId");
			mErrorCode = intent.getIntExtra("errorCode", -1);
			mJsFhisData = (FhisData)intent.getSerializableExtra("jsFhisData");
			
			Log.d(TAG, "mSsid = ", mSsid);
			Log.d(TAG, "mLastURL = ", mLastURL);
			Log.d(TAG, "mToSubmitFirstForm = ", mToSubmitFirstForm);
			Log.d(TAG, "mRegex = ", mRegex);
			Log.d(TAG, "mRegexActionId = ", mRegexActionId);
			Log.d(TAG, "mErrorCode = ", mErrorCode);
			if (mJsFhisData != null) {
				Log.d(TAG, "mJsFhisData = ", mJsFhisData.toString());
			}
		}

		mWebView = (WebView) findViewById(R.id.webkit);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The password saving setting is only applied on API 18 and below.
		if (android.os.Build.VERSION.SDK_INT <= 18) {
			mWebView.getSettings().setSavePassword(true);
		}
		mIsWebviewFinished = false;
		mWebView.loadUrl(mLastURL);
		mWebView.setWebViewClient(new WebViewClient()
		{
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.e(TAG, "onReceivedError:", errorCode, description, failingUrl);
                // Any load error replaces the current code and ends the run at once.
                mErrorCode = ErrorCode.FHIS_WEBVIEW_LOAD_FAIL;
                finishWebview();
            }

            @Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError e)
			{
				Log.i(TAG, "onReceivedSslError");
				
				if (e != null)
				{
					Log.e(TAG, "SslError:", e.toString());
				}
				
				SslErrorPolicy.Type sslErrorType = SslErrorPolicy.Type.NONE;
				int sslErrorCode;
				// Untrusted and expired certificates get their own codes; every other primary
				// error is reported as invalid.
				switch (e.getPrimaryError())
                {
                    case SslError.SSL_UNTRUSTED:
                    	Log.i(TAG, "SSL_UNTRUSTED");
                    	sslErrorCode = ErrorCode.SSL_UNTRUSTED;
                    	sslErrorType = SslErrorPolicy.Type.UNTRUSTED;
                    	break;
                    case SslError.SSL_EXPIRED:
                    	Log.i(TAG, "SSL_EXPIRED");
                    	sslErrorCode = ErrorCode.SSL_EXPIRED;
                    	sslErrorType = SslErrorPolicy.Type.EXPIRED;
                    	break;
                    default:
                    	sslErrorCode = ErrorCode.FHIS_INVALID_SSL_ERROR;
                    	sslErrorType = SslErrorPolicy.Type.INVALID;
                }
				
				// The policy for this ssid and error type decides whether the page keeps loading
				// or the run ends with the SSL code.
				if (CMPolicyManager.getInstance().shouldProcessError(mSsid, sslErrorType)) {
            		handler.proceed();
            	} else {
            		handler.cancel();
            		mErrorCode = sslErrorCode;
            		
            		Log.e(TAG, "cancelling the request");
            		finishWebview();
            	}
			}
            
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (mIsWebviewFinished) {
					return;
				}
				
				// The start page becomes 1, the page reached by the first action becomes 2, and so
				// on.
				mPage++;
				Log.d(TAG, "onPageFinished: url = ",  url, ", page = ", mPage);
				
				String html = null;
				// Fetches the URL again with a separate HTTP client; html stays null if that
				// fails, and is then appended as "null" in the response event.
				try {
					html = fetchContent(url);
				} catch (IOException ioe) {
					Log.e(TAG, "IOException:", ioe.getMessage());
				} catch (Exception e) {
					Log.e(TAG, "Exception:", e.getMessage());
				}
				Log.d(TAG, "html=", html);
				
				// Page 1 answers no scripted request, so only later pages are reported as
				// responses.
				if (mPage != 1) {
					String fhisActionResp = buildFhisActionResp(url, html);
					postOMFhisWebViewReqRespEvent(fhisActionResp);
				}

				// Dumps pages only when logging is at DEBUG level or the debug preference is on.
				if (html != null && 
						(android.util.Log.DEBUG == com.sollevel.util.Log.getLogLevel() 
							|| ApplicationPrefs.getInstance(getApplicationContext()).isFhisDebugModeON()))
				{
					writeToDisk(html, mPage);
				}
				
				// Form mode injects jQuery, submits the first form and finishes right away, so
				// later loads are ignored.
				if (mToSubmitFirstForm)
				{
					loadJquery(view);
					submitFirstForm();
				} else {
					// Example: page 1 runs mRegexActionId; page 2 runs whatever findActionId
					// derives from that action's response rule.
					if (mPage == 1) {
						mActionId = mRegexActionId;
					} else {
						mActionId = findActionId(mActionId, html, url);
					}
					
					Log.d(TAG, "ready to run actionId: ", mActionId);
					// An empty id only sets the code; the lookup below still runs and its null
					// result leads to the fallback.
					if (StringUtil.isNullOrEmpty(mActionId)) {
						mErrorCode = ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS;
					}
					
					FhisAction action = mJsFhisData.getFhisAction(mActionId);
					if (action != null) {
						loadJquery(view);
						runAction(mActionId, action);
					} else {
						Log.i(TAG, "FhisAction is null, to submitFirstForm()");
						mErrorCode = ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS;
						submitFirstForm();
					}
				}
			}
		});
	}
	
	/**
	 * Returns null when the current action has no response rule, which marks the last page.
	 * Otherwise the success id is returned if the regex matches the URL (type "url") or the page
	 * (type "content"), else the failure id. A null or other type leaves expectedMatches false, so
	 * the failure id is chosen.
	 */
	private String findActionId(String mActionId, String html, String url)
	{
		String actionId = null;
		
		FhisAction fhisAction = mJsFhisData.getFhisAction(mActionId);
		FhisActionResponse actionResponse = fhisAction.getFhisActionResponse();
		if (actionResponse == null) {
			Log.i(TAG, "FhisActionResponse is null, hit the last page.");
			return actionId;
		}
		
		String responseType = actionResponse.getmResponseType();
		String regex = actionResponse.getmResponseRegex();
		actionId = actionResponse.getmResponseSuccessActionId();
		String errorActionId = actionResponse.getmResponseFailureActionId();
		
		boolean expectedMatches = false;
		Log.i(TAG, actionResponse.toString());
		FHISUtil fhisUtil = new FHISUtil();
		if (responseType != null) {
			if (responseType.equalsIgnoreCase("url")) {
				expectedMatches = fhisUtil.foundRegexMatch(url, regex);
			} else if (responseType.equalsIgnoreCase("content")) {
				expectedMatches = fhisUtil.foundRegexMatch(html, regex);
			}
		}
		Log.i(TAG, "expectedMatches=", expectedMatches);
		
		if (!expectedMatches) {
			actionId = errorActionId;
		}
		
		return actionId;
	}
	
	/**
	 * Reads the whole response body as a string. On a non-200 status the body is still returned,
	 * but submitFirstForm has already been called, which finishes the activity.
	 */
	private String fetchContent(String url) throws IOException
	{
		StringBuilder html = new StringBuilder();
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		
		httpGet.setHeader("User-Agent", UserAgentUtil.getUserAgent());
		
		HttpResponse response = httpClient.execute(httpGet);
		
		int statusCode = response.getStatusLine().getStatusCode();
		String shtml = EntityUtils.toString(response.getEntity());
		if (statusCode != 200)
		{
			Log.i(TAG, "fetchContent statusCode=", statusCode, ", to submitFirstForm()");
			submitFirstForm();
		}
		html.append(shtml);
		
		return html.toString();
	}
	
	/**
	 * An action without a response rule is the last step, so the run finishes right after its
	 * script is sent.
	 */
	private void runAction(String actionId, FhisAction fhisAction)
	{
		final String actionPerformed = fhisAction.getAction();
		FhisActionResponse fhisActionResponse = fhisAction.getFhisActionResponse();
		
		evaluateJavascript(actionId, actionPerformed);
		
		if (fhisActionResponse == null) {
			Log.i(TAG, "runAction to hit the final page, postOMFhisWebViewStatusEvent, finish().");
			finishWebview();
		}		
	}
	
	/**
	 * Uses the jQuery selector syntax, so the page needs jQuery loaded for the script to work;
	 * always finishes the run after sending.
	 */
	private void submitFirstForm()
	{
		final String actionPerformed = "$('form:first').submit();";
		
		evaluateJavascript(null, actionPerformed);
		
		Log.i(TAG, "submitFirstForm(), postOMFhisWebViewStatusEvent, finish().");
		finishWebview();
	}
	
	/**
	 * Both branches wrap the script in a document-ready handler; API 19 and above evaluate it
	 * directly, older ones load it as a javascript: URL. A request event is posted either way.
	 */
	private void evaluateJavascript(String actionId, String actionPerformed)
	{
		String stringBuilder = getjQueryString(actionPerformed);
		Log.i(TAG, "jQueryStr = ", stringBuilder);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			mWebView.evaluateJavascript(stringBuilder, null);
		} else {
			mWebView.loadUrl("javascript:" + stringBuilder);
		}
		
		String fhisActionReq = buildFhisActionReq(actionId, actionPerformed);
		postOMFhisWebViewReqRespEvent(fhisActionReq);
	}
	
	/**
	 * Example: id "a1" and script "x()" give Req : {ActionId:"a1", ActionPerformed: "x()"}; a null
	 * id gives ActionId:"".
	 */
	private String buildFhisActionReq(String actionId, String actionPerformed)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("Req : {ActionId:").append("\"");
		if (actionId != null) {
			sb.append(actionId);
		}
		sb.append("\"")
		.append(", ")
		.append("ActionPerformed: ")
		.append("\"")
		.append(actionPerformed)
		.append("\"")
		.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Values are inserted as given; a null html appears as the text null.
	 */
	private String buildFhisActionResp(String url, String html)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("Resp : {url:").append("\"").append(url).append("\"").append(", ")
			.append("pageSource: ").append("\"").append(html).append("\"")
			.append("}");

		return sb.toString();
	}
	
	/**
	 * Returns an empty string for null, otherwise wraps the given script in a document-ready
	 * function.
	 */
	private String getjQueryString(String actionID)
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		if (actionID != null) {
			stringBuilder.append("$(document).ready(function()")
			.append(" { ")
			.append(actionID)
			.append("});");
		}

		return stringBuilder.toString();
	}
	
	/**
	 * Failures are logged and swallowed so finishWebview still completes.
	 */
	private void postOMFhisWebViewStatusEvent()
	{
		try
		{
			OMFhisWebViewStatusEvent status = new OMFhisWebViewStatusEvent(mErrorCode);
			EventCenter.getInstance().broadcast(status);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception", e.getMessage());
		}
	}
	
	private void postOMFhisWebViewReqRespEvent(String reqResp)
	{
		try
		{
			OMFhisWebViewReqRespEvent event = new OMFhisWebViewReqRespEvent(reqResp);
			EventCenter.getInstance().broadcast(event);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception", e.getMessage());
		}
	}

	/**
	 * Must run before any action script, since those call $; if the asset cannot be read an empty
	 * script is evaluated instead.
	 */
	private void loadJquery(WebView view)
	{
		Log.d(TAG, "loadJquery");
		
		StringBuilder sb = new StringBuilder();
		String jquery = "";
		try {
			jquery = getStringFromFile("scripts/jquery-2.1.3.min.js");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append(jquery);

		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			view.evaluateJavascript(sb.toString(), null);
		} else {
			view.loadUrl("javascript:" + sb.toString());
		}
	}
	
	/**
	 * Reads line by line and appends "\n" after each, so the result always ends with a newline
	 * when the input has any lines.
	 */
	private String convertStreamToString(InputStream is) throws Exception
	{
		BufferedReader bReader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = bReader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		bReader.close();
		return sb.toString();
	}

	private String getStringFromFile(String filePath) throws Exception
	{
		InputStream is = this.getAssets().open(filePath);
		String r = convertStreamToString(is);
		is.close();
		return r;
	}
	
	/**
	 * Writes on a background thread to keep file IO off the UI thread. Example: ssid "net", empty
	 * mRegex, page 2 gives "net__page_2.txt" before invalid characters are stripped; an existing
	 * file is overwritten.
	 */
	private void writeToDisk(final String html, final int page)
	{
		Runnable r = new Runnable()
		{
            public void run()
            {
            	String sfile = null;
    			if (StringUtil.isNullOrEmpty(mRegex)) {
    				sfile = mSsid + "__page_" + page + ".txt";
    			} else {
    				sfile = mSsid + "_" + mRegex + "_page_" + page + ".txt";
    			}
    			
    			sfile = StringUtil.removeInvalidCharsOfFile(sfile);
            	Log.d(TAG, "writeToDisk:  ", sfile);
    			
            	File file = new File(getApplicationContext().getDir("Temp", Context.MODE_PRIVATE), sfile);
    			try {
    				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
    				bw.write("");
    				bw.write(html);
    				bw.close();
    			} catch (IOException ioe) {
    				Log.e(TAG, "IOException", ioe.getMessage());
    			}
            }
		};
		
		new Thread(r).start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Gives the webview up to 3 seconds to finish without blocking the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				Log.w(TAG, "Timeout for fhis webview to loadJquery and submitFirstForm, calling finish on it");
				Log.e(TAG, "Calling finish from onPostResume");
				finish();
			}
		}, 3000);
	}	

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Ends the run with whatever code is current once the full time elapses.
	 */
	private class FHISWebViewCountDown extends CountDownTimer
	{
		public FHISWebViewCountDown(long millisInFuture, long millisCountDown)
		{
			super(millisInFuture, millisCountDown);
		}

		@Override
		public void onFinish()
		{
			Log.i(TAG, "FHISWebViewCountDown onFinish!");
			finishWebview();
		}

		@Override
		public void onTick(long arg0)
		{
		}
	}
	
	/**
	 * Broadcasts before setting the flag, so the status carries the code that triggered the
	 * finish; nulling the timer makes repeated calls skip the cancel.
	 */
	private void finishWebview() {
		postOMFhisWebViewStatusEvent();
		mIsWebviewFinished = true;
		if (mFHISWebViewCountDown != null) {
			mFHISWebViewCountDown.cancel();
			mFHISWebViewCountDown = null;
		}
		
		finish();
	}
}
