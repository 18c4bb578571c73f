/*
 * Writes one diagnostic auth-check record when the result or NAI changes, and uploads the
 * collected auth-check records to the configured connection-quality URL. createAuthCheckRecord
 * compares the current result and NAI with the pair UserPref saved after the last write. Only when
 * either differs does it fill the shared record's four extra attributes and payload, pass the
 * record to SQMDataCollector, and save the new pair. sendAuthCheckRecord renames the collected
 * file to a send file, wraps its contents in the record's XML header and footer, and posts them.
 * The inner callback deletes the send file only on HTTP 200, so after a failed upload the next
 * call sends the same file again.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.AccountUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class SQMAuthCheckHelper{
	/**
	 * One record object serves every write; each createAuthCheckRecord call overwrites its
	 * attributes and payload, and its file-name methods locate both the collect and send files.
	 */
	private SQMAuthCheckRecord mSQMAuthCheckRecord = new SQMAuthCheckRecord();
	private Context mContext = null;
	private static SQMAuthCheckHelper mSQMAuthCheckHelper = null;
	private static String TAG = "OM.SQMAuthCheckHelper";

	public SQMAuthCheckHelper(Context context){

		mContext = context;
	}

	/**
	 * Lazily creates one shared helper; the context passed on the first call is kept and contexts
	 * passed later are ignored.
	 */
	public static SQMAuthCheckHelper getInstance(Context context) {
	    if(mSQMAuthCheckHelper == null) {
	    	mSQMAuthCheckHelper = new SQMAuthCheckHelper(context);
	    }
	    return mSQMAuthCheckHelper;
	}


	public void createAuthCheckRecord(){
		// Does nothing until getInstance has created the shared instance, even when called on a
		// helper built directly with the constructor.
		if(mSQMAuthCheckHelper != null){
			try{
				UserPref userPref = UserPref.getInstance(mContext);
				String certName = null;
				// Once credentials are saved the formatted NAI is used, otherwise the unverified
				// one, so saving credentials can by itself change the NAI and trigger a new
				// record.
				if(userPref.areCredentialsSaved())
					certName = AccountUtil.getFormattedNai(mContext);
				else
					certName = AccountUtil.getUnverifiedNai(mContext);
				String authCheckResult = userPref.getAuthCheckResult();

				// For example, an unchanged result under a new NAI still writes a record; an
				// unchanged pair writes nothing.
				if(!userPref.getPreviousAuthCheck().equals(authCheckResult) || !userPref.getPreviousNAIForAuthCheck().equals(certName)){
					ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);
					String clientId = appPrefs.getClientID();
					Config config = Config.getInstance(mContext);
					// Profile id and version joined with ".V"; for example id "123" and version
					// "4" give "123.V4".
					String profileInfo = config.getProfileID().trim() + ".V" + config.getProfileVersion().trim();

					String sessionId = ConnectionManagerSM.getInstance(mContext).getCurrentSessionId();

					setAttribute(SQMAuthCheckRecord.EXTRA_ATT_1, profileInfo);
					setAttribute(SQMAuthCheckRecord.EXTRA_ATT_2, clientId);
					setAttribute(SQMAuthCheckRecord.EXTRA_ATT_3, sessionId);
					setAttribute(SQMAuthCheckRecord.EXTRA_ATT_4, certName);
					mSQMAuthCheckRecord.setPayload(authCheckResult);

					SQMDataCollector sqmDataCollector = SQMDataCollector.getInstance(mContext);
					mSQMAuthCheckRecord.setRecType(SQMAuthCheckRecord.DIAG);
					sqmDataCollector.writeSQMRecord(mSQMAuthCheckRecord);
					// The pair is saved only after writeSQMRecord returns, so if the write throws,
					// the next call sees a difference and tries again.
					userPref.setPreviousAuthCheck(authCheckResult);
					userPref.setPreviousNAIForAuthCheck(certName);
				}
			}catch(Exception e){
				// Any failure in the lookups or the write is only logged; the caller is not told.
				Log.e(TAG, e.getMessage());
			}

		}
	}

	private void setAttribute(String key, String value){
		mSQMAuthCheckRecord.setAttribute(key, value);
    }

	public void sendAuthCheckRecord(){
		File input;
		File output;

		// input is the file records are collected into, output the file being uploaded.
		input = new File(mSQMAuthCheckRecord.getFileName(mContext));
		output = new File(mSQMAuthCheckRecord.getSendFileName(mContext));
		// Rename under the lock so two callers cannot both move the collected file. An existing
		// send file, left by a failed upload, is sent as it is, and newly collected records wait
		// for a later call.
		synchronized (this)
		{
			try {
				if (!output.exists())
				{
					if (!input.exists())
					{
						return;
					}
					// The boolean result of renameTo is not checked; if the rename fails, output
					// does not exist, its length reads 0, and the check below returns.
					input.renameTo(output);
				}
			} catch (SecurityException e) {
				Log.e(TAG, String.format("sendSQMRecords: rename failed %s", e.getMessage()));
				return;
			}
		}
		// Send files above 350000 bytes, or empty ones, are deleted without upload, so the records
		// in them are dropped.
		if (output.length() > 350000 || output.length() == 0)
		{
			output.delete();
			Log.e(TAG, "SQM file is too large, ignoring sendAuthCheckRecord() and deleting existing contents");
			return;
		}
		FileReader fr = null;
		try {
			// The extra 100 characters cover the header and footer, which together take 19.
			StringBuffer sb = new StringBuffer((int)output.length() + 100);
			sb.append(mSQMAuthCheckRecord.getXMLHeader());
			try {
				fr = new FileReader(output);
				char[] buffer = new char[1024];
				int bytesRead;

				while ((bytesRead = fr.read(buffer)) > 0)
				{
					sb.append(buffer, 0, bytesRead);
				}

				sb.append(mSQMAuthCheckRecord.getXMLFooter());

				Config config = Config.getInstance(mContext);
				String url = config.getSqmConnectionQualityUrl();
				// With no URL configured nothing is posted, and the send file stays for a later
				// call.
				if(!StringUtil.isNullOrEmpty(url)){
					Log.d(TAG, "Sending Auth Check  records");
					OMHttpClientHelper httpClientHelper = new OMHttpClientHelper("iPassSQM");
					httpClientHelper.getHttpClient().setContentType("text/xml");
					// The send file is deleted later, by httpInterfaceCallback, only when the
					// response is HTTP 200.
					httpClientHelper.sendHttpRequest(url, UserRequest.HTTP_POST, sb.toString());
				}
			} catch (Exception e)
			{
				Log.e(TAG, String.format("sendSQMRecords: buffer creation failed %s", e.getMessage()));
				return;
			}
		}
		finally{
			// Runs on every path, including the early return from the catch.
			close(fr);
		}
	}

	private void close(FileReader fr){
		if (fr != null)
			try {
				fr.close();
			} catch (IOException e) {
				Log.e(TAG,"IOException: ", e.getMessage());
			}
	}

	/**
	 * Receives the upload result. On HTTP 200 it deletes the send file; otherwise it logs the
	 * status and body and keeps the file for the next send.
	 */
	private class OMHttpClientHelper implements HttpCallBack
	{
		OMHttpClient mHttpClient = null;

		public OMHttpClientHelper(String httpClientName)
		{
			mHttpClient = new OMHttpClient(this, httpClientName);
		}

		public OMHttpClient getHttpClient() {
			return mHttpClient;
		}

		public void sendHttpRequest (String url, int requestType, String message)
		{
			mHttpClient.sendHttpRequest(url, requestType, message);

		}

		public void httpInterfaceCallback(UserRequest request)
		{
			if (mHttpClient.getStatusCode() == 200)
			{
				try {
					File _file = new File(mSQMAuthCheckRecord.getSendFileName(mContext));
					if (!_file.delete()) {
						Log.e(TAG,String.format("Unable to delete %s", mSQMAuthCheckRecord.getSendFileName(mContext)));
					}
				} catch (SecurityException e) {
					Log.e(TAG, String.format("SecurityException %s", e.getMessage()));
				}
				Log.i(TAG, "Successfully sent auth check records");
			} else {
				Log.e(TAG, String.format("Failed to upload SQM auth check records: HTTP status=%d",
						mHttpClient.getStatusCode()));
				String resp = mHttpClient.getResponseData();
				if (resp != null)
					Log.e(TAG, resp);
			}

		}

	};


}
