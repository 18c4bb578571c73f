/*
 * Static entry point for log upload. init stores the context and connection manager, and the first
 * uploadLogs call builds one SMCLogUploader from them and reuses it after that.
 */
package com.fendatro.smartconnect;

import android.content.Context;

import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.log.ISMCLogUploadCallback;

public class SMCUtil {

	private static Context				mContext;
	private static SMCLogUploader		mSMCLogUploader;
	private static SMCConnectionManager	mSMCConnectionManager;


	static void init(Context context, SMCConnectionManager smcConnectionManager) {
		mContext = context;
		mSMCConnectionManager = smcConnectionManager;
	}
	
	public static void uploadLogs(ISMCLogUploadCallback logUploadCallback) throws SMCException {
		
		// The uploader is cached, so calling init again after the first upload does not change it.
		// Calling uploadLogs before init builds it from null fields.
		if(null == mSMCLogUploader) {
			mSMCLogUploader = new SMCLogUploader(mSMCConnectionManager, mContext);
		}
		// Each call replaces the callback on the shared uploader.
		mSMCLogUploader.setLogUploadCallback(logUploadCallback);
		mSMCLogUploader.uploadLogs(true);
	}
	
}
