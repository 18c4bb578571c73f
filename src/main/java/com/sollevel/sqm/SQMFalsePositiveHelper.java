/*
 * Builds false positive diagnostic records from an accumulator and location data, stores them
 * through SQMDataCollector, and uploads the stored file to a configured URL.
 * createFalsePositiveRecord reuses one SQMFalsePositiveRecord: it clears it, fills in the client
 * id, caller text, location class, reason code, associated BSSIDs and coordinates, and then writes
 * it in append mode so records build up in one file. sendFalsePositiveRecords moves that file to a
 * separate send file, wraps its contents in the sqmList header and footer, and posts it. The inner
 * callback deletes the send file only on HTTP 200, so a failed upload leaves the file to be sent
 * on the next call.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * This class is responsible for creating and sending false positive records
 */
class SQMFalsePositiveHelper {

	private Context mContext;
	private static SQMFalsePositiveHelper mSqmFalsePositiveHelper = null;
	private static String TAG = "OM.SQMFalsePositiveHelper";
	/**
	 * One record object is reused for every record built by this helper, which is why
	 * createFalsePositiveRecord clears it first.
	 */
	private SQMFalsePositiveRecord mSqmSQMFalsePositiveRecord = new SQMFalsePositiveRecord();


	public SQMFalsePositiveHelper(Context aContext) {
		mContext = aContext;
	}

	public static SQMFalsePositiveHelper getInstance(Context aContext) {
		if (null == mSqmFalsePositiveHelper) {
			return new SQMFalsePositiveHelper(aContext);
		}
		return mSqmFalsePositiveHelper;
	}

	/**
	 * Creates a new false positive record
	 * @param aAccumulator
	 */
	public void createFalsePositiveRecord(OMAccumulator aAccumulator, String anExtAttr2) {
		
		if (null != mSqmSQMFalsePositiveRecord) {
			// The record is reused, so it is cleared before new values are set.
			mSqmSQMFalsePositiveRecord.clear();
			// extAttr1 carries the client id from ApplicationPrefs, extAttr2 the caller's
			// argument, and extAttr3 the accumulator's locClass value.
			setAttribute(SQMFalsePositiveRecord.EXTRA_ATT_1, ApplicationPrefs.getInstance(mContext).getClientID());
			setAttribute(SQMFalsePositiveRecord.EXTRA_ATT_2, anExtAttr2);
			setAttribute(SQMFalsePositiveRecord.EXTRA_ATT_3, aAccumulator.getValue("locClass"));
			
			setAttribute(SQMFalsePositiveRecord.KEY_REASONCODE, aAccumulator.getValue("conn_fp_reasoncode"));
			
			OMAccumulator networkInfo = aAccumulator.getAccumulator("NetworkInfo");

			// BSSIDs are looked up only when the accumulator has a NetworkInfo child.
			if(networkInfo != null)
				setOtherBSSIDS(networkInfo.getValue("ssid"));
			
			// Location comes from the shared DataAccumulator instance, not from the passed
			// accumulator; without it, the payload has no Loc object.
			OMAccumulator locationInf = DataAccumulator.getInstance().getAccumulator("locationInfo");

			if(locationInf != null) {
				setAttribute(SQMFalsePositiveRecord.KEY_LON, locationInf.getValue("longitude"));
				setAttribute(SQMFalsePositiveRecord.KEY_LAT, locationInf.getValue("latitude"));
				setAttribute(SQMFalsePositiveRecord.KEY_SOURCE, locationInf.getValue("locationSource"));
			}
		
			SQMDataCollector sqmDataCollector = SQMDataCollector.getInstance(mContext);
			
			mSqmSQMFalsePositiveRecord.setRecType(SQMFalsePositiveRecord.DIAG);
			// The write appends to the false positive file because the record's appendFile returns
			// true.
			sqmDataCollector.writeSQMRecord(mSqmSQMFalsePositiveRecord);
		}
	}

	private String getFalsePositiveRecord() {
		return mSqmSQMFalsePositiveRecord.getFormattedRecord(mContext);

	}

	private void setAttribute(String anAttrName, String anAttrValue) {
		mSqmSQMFalsePositiveRecord.setAttribute(anAttrName, anAttrValue);
	}

	/**
	 * Setting the BSSIDs values with app SSID(ssid)
	 * @param ssid
	 */
	private void setOtherBSSIDS(String ssid) {
		if(ssid != null) {
			// NetworkService supplies the BSSIDs associated with this SSID; the list is stored on
			// the record and turned into a JSON array when the record is formatted.
			List<String> bssids = NetworkService.getInstance(mContext).getAssociatedBSSIDs(ssid);
			mSqmSQMFalsePositiveRecord.setBSSIDS(bssids);
		}
	}

	/**
	 * Method to send the saved false positive records to the SQM false positive URL over a http connection.
	 * If the upload fails the file is kept and sent on a later call.
	 */
	
	public void sendFalsePositiveRecords() {

		FileReader fbr = null;
		
		File f;
		File sendFile;
		boolean fReadSuccess = true;

		sendFile = new File(mSqmSQMFalsePositiveRecord.getSendFileName(mContext));
		f = new File(mSqmSQMFalsePositiveRecord.getFileName(mContext));
		// The existence checks and the rename run under this helper's lock, so concurrent calls on
		// the same helper do not interleave them.
		synchronized (this) {
			try {
				// An existing send file means an earlier upload was not confirmed; it is sent
				// again unchanged, and new records stay in the main file meanwhile.
				if (sendFile.exists()) {
				} else {
					if ( f.exists() ) {
						// Moving the accumulated records to the send file means that writes made
						// during the upload start a fresh main file.
						f.renameTo(sendFile);
					} else {
						// Nothing is sent when neither file exists.
						fReadSuccess = false;
					}
				}
			} catch (SecurityException e) {
				String errorMsg = String.format("sendSQMRecords: rename failed %s", e.getMessage());
				Log.e(TAG, errorMsg);
				fReadSuccess = false;
			}
		}
		if (fReadSuccess) {
			long fileSize = sendFile.length();
			// A send file over 350000 bytes, or an empty one, is deleted without upload; for
			// example, a 400000-byte file is discarded along with its records.
			if ( fileSize > 350000L || fileSize == 0 ) {
				sendFile.delete() ;
				Log.e(TAG, "SQM file is too large, ignoring sendFalsePositiveRecords() and deleting existing contents");
			} else {
				StringBuffer record = null;

				try {

					// The buffer capacity is the file length plus 100 characters for the header
					// and footer text.
					record = new StringBuffer( (int)sendFile.length()+100 ); // the extra 100 bytes for header and footer
					record.append(mSqmSQMFalsePositiveRecord.getXMLHeader());
					fbr = new FileReader( sendFile );
					int numRead = 0;
					char[] buf = new char[1024];
					while ( (numRead = fbr.read(buf)) > 0 ) {
						record.append(buf,0,numRead);
					}
					// handle the footer
					record.append(mSqmSQMFalsePositiveRecord.getXMLFooter());
					String url = Config.getInstance(mContext).getSqmFalsePositiveUrl(); 

					// update the call back to send to SQM server
					if (!StringUtil.isNullOrEmpty(url)) {
						Log.d(TAG, new Object[]{"Sending False Positive  records"});
						// Completion arrives through httpInterfaceCallback on this helper object,
						// which decides whether the send file is deleted.
						OMHttpClientHelper httpClient = new OMHttpClientHelper("iPassSQM");
						httpClient.getHttpClient().setContentType("text/xml");
						httpClient.sendHttpRequest(url, UserRequest.HTTP_POST, record.toString());
					}

				} catch (Exception e) {
					String errorMsg = String.format("sendSQMRecords: buffer creation failed %s", e.getMessage());
					Log.e(TAG,errorMsg);
				} finally {
					// The reader is closed on every path, including read or request failure.
					close(fbr);
				}
			}
		}
	}

	private class OMHttpClientHelper implements HttpCallBack {
		OMHttpClient mHttpClient = null;

		public OMHttpClientHelper(String userAgent) {
			mHttpClient = new OMHttpClient(this, userAgent);
		}

		public OMHttpClient getHttpClient() {
			return mHttpClient;
		}

		public void sendHttpRequest(String url, int reqMethod, String contents) {
			mHttpClient.sendHttpRequest(url, reqMethod, contents);
		}

		public void httpInterfaceCallback(UserRequest aRequest) {
			// Only status 200 counts as delivered; the file name is rebuilt from the record, so it
			// matches the file that was renamed for sending.
			if (mHttpClient.getStatusCode() == 200) {
				// successfully send, so go ahead and delete the file
				try {
							File f = new File(mSqmSQMFalsePositiveRecord.getSendFileName(mContext));
					if ( ! f.delete() ) {
						String errMsg = String.format("Unable to delete %s", mSqmSQMFalsePositiveRecord.getSendFileName(mContext));
						Log.e(TAG, errMsg);
					}
				} catch (SecurityException e) {
					String errMsg = String.format("SecurityException %s", e.getMessage());
					Log.e(TAG, errMsg);
				}
				Log.i(TAG, new Object[]{"Successfully sent SQM False Positive records"});
			} else {
				// On failure, the status and response body are logged and the send file is kept,
				// so the next sendFalsePositiveRecords posts it again.
				String errMsg = String.format("Failed to upload SQM False Positive record: HTTP status=%d",mHttpClient.getStatusCode());
				Log.e(TAG, errMsg);
				if (mHttpClient.getResponseData() != null)
					Log.e(TAG, mHttpClient.getResponseData());
			}
		}
	}
	
	/**
	 * Close errors are logged and not rethrown.
	 */
	private void close(FileReader fileReader) {
		if (null != fileReader) {
			try {
				fileReader.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException: ", e.getMessage());
			}
		}
	}
}
