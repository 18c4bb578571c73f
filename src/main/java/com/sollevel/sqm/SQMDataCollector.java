/*
 * Writes formatted SQM records to app-private files and reads them back. A record enters through
 * writeSQMRecord, which asks SQMFilters whether to drop or alter it, then gets its XML text, file
 * name and append mode and passes them to writeToDisk. After the main file is written, the same
 * text is appended to a side log named after the record file plus ".txt". One shared instance,
 * created lazily, keeps the first Context it was given for all later calls.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.sqm.SQMRecord.SQM_ERR_CODE;
import com.sollevel.sqmfilters.SQMFilters;
import com.sollevel.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SQMDataCollector {

	// ==========================================
	// Fields
	// ==========================================

	private Context mContext;
	/**
	 * Set once by getInstance; later calls ignore their Context argument and reuse the first one.
	 */
	private static SQMDataCollector mSqmDataCollectorInstance = null;
	private static final String TAG = "OM.SQMDataCollector";

	// ==========================================
	// Constructors
	// ==========================================

	private SQMDataCollector(Context aContext) {
		mContext = aContext;
		// Failure to create the directory is only logged; later writes into it then fail inside
		// writeToDisk and are logged there.
		File sqmDir = aContext.getDir("SQM", Context.MODE_PRIVATE);
		try {
			if (! sqmDir.exists()) {
				if (!sqmDir.mkdirs()) {
					String errMsg = "unable to create SQM directory";
					Log.e(TAG, errMsg);
				}
			}
		} catch (Exception e) {
			String exceptionMsg = String.format("unable to create SQM direcotry %s", e.getMessage());
			Log.e(TAG, exceptionMsg);
		}
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance.
	 */
	public static synchronized SQMDataCollector getInstance(Context aContext) {
		if (null == mSqmDataCollectorInstance) {
			mSqmDataCollectorInstance=new SQMDataCollector(aContext);
		}
		return mSqmDataCollectorInstance;
	}

	// ==========================================
	// Public Interfaces
	// ==========================================

	public SQM_ERR_CODE writeSQMRecord(SQMRecord aRecord, String formattedRecord) {
		// This overload skips the null check and SQMFilters and writes the given text exactly as
		// supplied.
		return writeToDisk(aRecord.getFileName(mContext), aRecord.appendFile(),  
				aRecord.getSQMLogFileName(mContext), formattedRecord);
	}

	public SQM_ERR_CODE writeSQMRecord(SQMRecord aRecord) {
		if (null == aRecord) {
			return SQM_ERR_CODE.ERR_FAIL_INVALID_INPUT_PARAMS;
		}
		try {
			// To extend other record types, this is where we need to handle it.
			SQM_ERR_CODE errCode = SQM_ERR_CODE.ERR_SUCCESS;

			// A record disabled by the filters counts as success: ERR_SUCCESS is returned and
			// nothing is written.
			if (SQMFilters.getInstance(mContext).isRecordingDisabled(aRecord))
			{
				Log.i(TAG, new Object[]{"SQMFilters has turned off recording of " + aRecord.getRecType() + " : " +  aRecord.getSubRecType()});
				return errCode;
			}

			// Filtering runs before formatting, so any change applyFilter makes to attributes
			// shows up in the written XML.
			SQMFilters.getInstance(mContext).applyFilter(aRecord);

			String formattedRecord = aRecord.getFormattedRecord(mContext);
			if (formattedRecord == null) {
				return SQM_ERR_CODE.ERR_FAIL;
			}
			errCode = writeToDisk(aRecord.getFileName(mContext), aRecord.appendFile(),  
					aRecord.getSQMLogFileName(mContext), formattedRecord);
			// The written record is logged only when the production_build resource is false.
			if(!(mContext.getResources().getBoolean(R.bool.production_build)))
			{
				Log.i(TAG, new Object[]{"formattedRecord: "+ formattedRecord});
			}
			return errCode;
		}catch(Exception e) {
			return SQM_ERR_CODE.ERR_FAIL;
		}
	}

	// ==========================================
	// Other methods
	// ==========================================

	String readFromDisk(SQMRecord aRecord) {
		try {
			StringBuffer fileBuffer = new StringBuffer(1024);
			int numRead = 0;
			char[] buf = new char[1024];

			// Reads the whole file in 1024-character chunks; a missing or unreadable file returns
			// an empty string, so callers cannot tell it apart from an empty file.
			BufferedReader fbr = new BufferedReader(new FileReader(aRecord.getFileName(mContext))) ;

			while ( (numRead = fbr.read(buf)) > 0 ) {
				fileBuffer.append(buf, 0, numRead);
			}
			//done reading the file, now close it

			fbr.close();
			return fileBuffer.toString();
		}
		catch (Exception e) {
			Log.e(TAG, String.format("SQM Data Collector: Exception in ReadFromDisk %s", e.getMessage()));
			return "";
		}
	}

	boolean fileExistInDisk(SQMRecord aRecord) {
		String fileName = aRecord.getFileName(mContext);
			File f = new File(fileName) ;

		return f.exists();
	}

	private SQM_ERR_CODE writeToDisk(String aFileName, boolean append, String sqmLogFileName, String data) {
		SQM_ERR_CODE status = SQM_ERR_CODE.ERR_SUCCESS;

		try {
			// append chooses between adding to the file and replacing it; the debug log is written
			// only after the main file has been written and closed without an exception.
			BufferedWriter bw = new BufferedWriter(new FileWriter(aFileName, append));
			bw.write(data);
			bw.close();
			writeDebugLog(data, sqmLogFileName+".txt");
		}
		catch (Exception e) {
			Log.e(TAG, String.format("SQM Data Collector: Exception in WriteToDisk %s", e.getMessage()));
		}
		return status;
	}

	/**
	 * Debug logic
	 * @param data
	 * @param sqmLogFileName
	 * @throws IOException
	 */
	private void writeDebugLog(String data, String sqmLogFileName) throws IOException {
		File f = new File(sqmLogFileName) ;
		long fileSize = f.length();
		// Once the log passes 50000 bytes it is deleted and restarted with this record, so it
		// stays near that size plus one record.
		if(fileSize > 50000L) {
			f.delete();
		}
		BufferedWriter bw = new BufferedWriter(new FileWriter(sqmLogFileName, true));
		bw.write(data);
		bw.close();
	}
}
