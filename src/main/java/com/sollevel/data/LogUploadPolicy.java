/*
 * Loads a global CM policy XML file into a LogUploadPolicyXml parser and exposes the error codes
 * it gathers. A null or missing file is skipped, and read failures are logged, not thrown.
 * getCommonErrors replaces the held list with the parser's list on each call.
 */
package com.sollevel.data;

import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogUploadPolicy {
	private String TAG = LogUploadPolicy.class.getName();
    public static final     OMFilename           GLOBAL_CMPOLICY_XML_FILENAME = new OMFilename("GlobalCMPolicy","XML");
   
    private	List<Integer> mCommonErrors = new ArrayList<Integer>();
	LogUploadPolicyXml mLogUploadPolicyXml;
	
    public LogUploadPolicy() {
		mCommonErrors = new ArrayList<Integer>();
		mLogUploadPolicyXml = new LogUploadPolicyXml();
	}
    
	public void initialize(File globalCmPolicyXmlFile)
	{
		// remove old data
		mCommonErrors.clear();
		
		load(globalCmPolicyXmlFile);
	}

	private void load(File globalCmPolicyXmlFile)
	{
		if (globalCmPolicyXmlFile == null || !globalCmPolicyXmlFile.exists())
			return;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(globalCmPolicyXmlFile);
			mLogUploadPolicyXml.readXML(fis);
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e.getMessage());
		} finally {
			// Runs on success and on failure, so the stream is closed on both paths.
			close(fis);

		}
	}

	private void close(FileInputStream fis)
	{
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException:", e.getMessage());
			}
		}
	}

	public List<Integer> getCommonErrors() {
		mCommonErrors = mLogUploadPolicyXml.getTempErrorsList();
		return mCommonErrors;
	}
}
