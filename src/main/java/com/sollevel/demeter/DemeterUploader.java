package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Responsible for uploading demeter records to server.
 * 
 */
class DemeterUploader 
{
	private static final String TAG = "SMC.DemeterUploader";
	/**
	 * Limits enforced by performMaintenance: at most 25 active files, and at most 50 files in
	 * total.
	 */
	private static final int MAX_ACTIVE_RECORDS = 25;
	private static final int MAX_TOTAL_RECORDS = 50;
	
	private Context mContext;
	// the file being uploaded; it is deleted after a successful upload
	private File mUploadFile = null;
	/**
	 * Volatile so that cancelUpload, called from another thread, stops the loop at the next file.
	 */
	private volatile boolean mCanUpload;

	DemeterUploader(Context context)
	{
		mContext = context;
	}
	
	void uploadRecords(String dirName, String subDir)
	{
		try
		{
			mCanUpload = true;
			File dir = Util.getSubDirectory(mContext, dirName, subDir);
			// Trimming happens before any upload, so the files deleted here are never sent.
			performMaintenance(dir);
		
			if(dir != null)
			{
				if(dir.exists())
				{
					File files[] = dir.listFiles();
					if(files != null && files.length > 0)
					{
						// Files are sent oldest first by modification time.
						sortFiles(files);
						mUploadFile = null;
						for (File file : files)
						{
							if (!mCanUpload)
							{
								Log.i(TAG, "Cancelling upload");
								return;
							}
							if (!file.isDirectory())
							{
								// Must be set before sendRecord, because processResponse deletes
								// this field's file when the server replies 200.
								mUploadFile = file;
								sendRecord(file);
							}
						}
					}
				}
			}	
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}		
	}
	
	void cancelUpload()
	{
		mCanUpload = false;
	}
	
	/**
	 * Deletes the oldest Demeter records once there are more than 50,
	 * keeping at most 25 active records and 50 records in total.
	 * @param dir
	 */
	private void performMaintenance(File dir)
	{
		try {
			if(dir != null)	
			{
				if(dir.exists())
				{
					if(dir.isDirectory())
					{ 
				    String[] fileNames = dir.list();
				    
					// Nothing is deleted until there are more than 50 files.
					if(fileNames != null && fileNames.length > MAX_TOTAL_RECORDS)
					{
						ArrayList<String> activeList = new ArrayList<String>();
					    ArrayList<String> inactiveList = new ArrayList<String>();
					    
					    //seggregate files to active and inactive
					    for(String filename : fileNames)
					    {
					    	// Files whose name contains the inactive marker are inactive; all
					    	// others count as active.
					    	if(filename.contains(DemeterManager.RECORD_INACTIVE))
					    		inactiveList.add(filename);
					    	else
					    		activeList.add(filename);
					    }
					
					    //convert back to String array and delete older records
						String[] activeFiles = activeList.toArray(new String[activeList.size()]);
						String[] inactiveFiles = inactiveList.toArray(new String[inactiveList.size()]);
							
						// Active files are trimmed first; inactive files may then fill the rest of
						// the 50. For example, with 30 active and 40 inactive files, 25 active and
						// 25 inactive remain.
						int activeRecords = deleteOldestFiles(activeFiles, dir.getPath(), MAX_ACTIVE_RECORDS);		
						deleteOldestFiles(inactiveFiles, dir.getPath(), (MAX_TOTAL_RECORDS - activeRecords));
					}
					
				  }
			    }
			}	
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * deletes the oldest record files (by name) beyond the given threshold
	 * @param fileNames
	 * @param dirPath
	 * @param maxRecordThreshold
	 * @return the number of records left
	 */
	private int deleteOldestFiles(String[] fileNames, String dirPath, int maxRecordThreshold) 
	{
		int recordCount = fileNames.length;
		if(recordCount > maxRecordThreshold)
		{
			  // Sorting by name deletes the oldest files first, because names end in a millisecond
			  // timestamp.
			  Arrays.sort(fileNames);
			  String[] deletionCollection = Arrays.copyOfRange(fileNames, 0, recordCount-maxRecordThreshold);    
			  if(deletionCollection.length > 0)
			  {
				  for(int count=0; count < deletionCollection.length; count++)
				  {
					  File file = new File(dirPath + File.separator + deletionCollection[count]);
					  file.delete();
					  // Counts a file as removed even when delete() fails.
					  recordCount -= 1;
				  }
			  }
		}
		return recordCount;
	}
	
	private void sortFiles(File[] files)
	{
		try{
			Arrays.sort(files, new Comparator<File>()
				{
					public int compare(File f1, File f2) 
					{
						int result;
						if (f1.lastModified() > f2.lastModified()) 
						{
							result = 1;
						}
						else if (f1.lastModified() < f2.lastModified()) 
						{
							result = -1;
						}
						else 
						{
							result = 0;
						}
						return result;
					}
				});	
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
	}
	
	/**
     * Sends the Demeter record contained in the given file to 
     * the Demeter server. The response is handled in processResponse.
     * 
     * @param file 
     *       the file with SQM records to send to server.
     * 
     * @return always false.
     */
	private boolean sendRecord(File file) 
    {
        try
        {
        	if (!file.exists()) return false;
        }
        catch (SecurityException se)
        {
        	Log.e(TAG, se.getMessage());
        	return false;
        }

        // Capacity is the file length plus room for the surrounding sqmList tags.
        StringBuffer buf = new StringBuffer((int) file.length() + 100);
        StringBuffer sendBuf = null;
        String tagSQMReport = "<sqmList>";
        buf.append(tagSQMReport);

        String tagSQMList = "</sqmList>";
        FileReader rawReader = null;
        try 
        {
            // Read file contents into buffer
            rawReader = new FileReader(file);
            char array[] = new char[1024];
            int numRead = 0;
            // The file contents go inside <sqmList>...</sqmList> exactly as read, with no parsing.
            while ((numRead = rawReader.read(array)) > 0) 
            {
                buf.append(array, 0, numRead);
            }
        	sendBuf = buf.append(tagSQMList);
        	// The reader is closed only on the success path; an exception while reading skips this
        	// call.
        	close(rawReader);

        	String connUrl = Config.getInstance(mContext).getSqmConnectionQualityUrl();
        	OMHttpClientHelper helper = new OMHttpClientHelper("iPassSQM");
        	OMHttpClient httpClient = helper.getHttpClient();
        	httpClient.setContentType("text/xml"); 	
        	helper.setPrintStackTrace(false);
        	// A blocking send, so the response is processed and the file deleted before the next
        	// file is read.
        	helper.sendHttpRequest(connUrl, UserRequest.HTTP_POST, sendBuf.toString(), true, OMHttpClientHelper.HTTP_TIMEOUT);	
        	return false;
        }
        catch (Exception e)
        {
        	Log.e(TAG, String.format("sendSQMRecords: buffer creation failed %s", e.getMessage()));
        	return false;
        }
    }

    private void close(FileReader rawReader)
	{
		if (rawReader != null)
		{
			try
			{
				rawReader.close();
			}
			catch (IOException ioe)
			{
				Log.e(TAG, "IOException: ", ioe.getMessage());
			}
		}
	}
  
	/**
	 * HTTP callback helper which sends a record to the Demeter server
	 * and processes the server response.
	 * 
	 * */
	private class OMHttpClientHelper implements HttpCallBack 
	{
		OMHttpClient mHttpClient = null; 
		static final int HTTP_TIMEOUT = 20;

		public OMHttpClientHelper(String connectionName)
		{
			mHttpClient = new OMHttpClient(this, connectionName);
		}

		// Return regular Http Client
		public OMHttpClient getHttpClient()
		{
			return mHttpClient;
		}
		
		// Send regular HTTP request        
		public void sendHttpRequest(String url, int method, String body) 
		{
			mHttpClient.sendHttpRequest(url, method, body);
		}

		public void setPrintStackTrace(boolean printStack)
		{
			mHttpClient.printStackTrace(printStack);
		}

		public void sendHttpRequest(String url, int method, String body, boolean blocking, int httpTimeout)
		{
			// The httpTimeout argument is ignored; the fixed 20 is always used.
			boolean result = mHttpClient.sendHttpRequest(url, method, body, blocking, HTTP_TIMEOUT);
			if (result)
			{
				Log.i(TAG, "sendHttpRequest return value=", result);
			}
			if (blocking)
			{
				// Process response here if necessary.
				processResponse();
			}
		}

		/**
		 * Process the response received from the server in body.
		 * On success the uploaded file is deleted, otherwise
		 * the error is logged.
		 */
		public void processResponse()
		{
			String body = null;

			if (mHttpClient.getStatusCode() == 200)
			{
				try
				{
					if (mUploadFile != null)
					{
						Log.d(TAG, "Successfully sent demeter  record ", mUploadFile.getName());
						// Deletes the file set in the upload loop, so only a 200 reply removes a
						// record from the queue.
						if (!mUploadFile.delete())
						{
							Log.e(TAG, String.format("Unable to delete %s", mUploadFile.getName()));
						}
					}
				}
				catch (SecurityException se)
				{
					Log.e(TAG, String.format("SecurityException %s", se.getMessage()));
				}
				Log.i(TAG, "Successfully sent demeter records");
			}
			else
			{
				Log.e(TAG, String.format("Failed to upload demeter record: HTTP status=%d", mHttpClient.getStatusCode()));
				body = mHttpClient.getResponseData();
				if (body != null)
				{
					Log.e(TAG, body);
				}
			}
		}
		
		/**
		 * Http callback interface method. Nothing to implement
		 */
		@Override
		public void httpInterfaceCallback(UserRequest userRequest) {
			return;
		}
	}
}
