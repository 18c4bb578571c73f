/*
 * Uploads queued SQM connection records one by one and removes each file the server accepts.
 * uploadRecords starts a background UploadTask that lists the queue directory, sorts the files
 * oldest first, and passes each plain file to sendConnectionRecord. That method reads the file and
 * posts it as XML through OMHttpClientHelper, which waits for the reply and then runs
 * processResponse. The task sets the shared field mUploadFile just before each send, and
 * processResponse deletes that file on HTTP 200. stopUpload cancels the task, which stops before
 * the next file.
 */
package com.sollevel.sqm.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.sollevel.data.Config;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

class SQMConnectionUploader
{
	private final static String TAG = "SMC.SQMUploader";
	private Context mContext;
	/**
	 * The file currently being sent; set by UploadTask and read by
	 * OMHttpClientHelper.processResponse to know what to delete.
	 */
	private File mUploadFile = null;
	private UploadTask mUploadTask = null;

	SQMConnectionUploader(Context context)
	{
		mContext = context;
	}

	/**
	 * Sends the specified file to SQM using an HTTP POST
	 * 
	 * @param file
	 *            the file to send
	 * @return false
	 */
	private boolean sendConnectionRecord(File file)
	{
		// send the record to SQM
		try
		{
			if (!file.exists())
				return false;
		}
		catch (SecurityException e)
		{
			Log.e(TAG, e.getMessage());
			return false;
		}
		// The capacity comes from the file length plus slack, so most records fit without the
		// builder growing.
		StringBuilder sb = new StringBuilder((int) file.length() + 100);
		try
		{
			FileReader fr = new FileReader(file);
			char[] buffer = new char[1024];
			int length;
			// read returns -1 at end of file, so the loop ends when no more characters come back.
			while ((length = fr.read(buffer)) > 0)
			{
				sb.append(buffer, 0, length);
			}
			close(fr);

			String url = Config.getInstance(mContext).getSqmConnectionUrl();
			OMHttpClientHelper helper = new OMHttpClientHelper("VendorSQM");
			helper.getHttpClient().setContentType("text/xml");
			helper.setPrintStackTrace(false);
			// synchronous processing of the response
			helper.sendHttpRequest(url, UserRequest.HTTP_POST, sb.toString(), true);
		}
		catch (Exception e)
		{
			Log.e(TAG, String.format("sendSQMRecords: buffer creation failed %s", e.getMessage()));
		}

		// The result is false on every path; success is seen only in whether the file was deleted.
		return false;
	}

	/**
	 * Closes a FileReader if not null.
	 * 
	 * @param fr
	 *            the FileReader to close
	 */
	private void close(FileReader fr)
	{
		if (fr != null)
		{
			try
			{
				fr.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "IOException: ", e.getMessage());
			}
		}
	}

	/**
	 * Sorts an array of File objects based on the timestamp attribute. It sorts
	 * in ascending order -- i.e. oldest first.
	 * 
	 * @param items
	 *            the array to sort
	 */
	private void sortFiles(File[] items)
	{
		try
		{
			Arrays.sort(items, new Comparator<File>()
			{
				public int compare(File f1, File f2)
				{
					// Orders by ascending modification time, for example 100 before 200, and
					// returns 0 for equal times.
					return (f1.lastModified() > f2.lastModified() ? 1 : (f1.lastModified() < f2.lastModified()
							? -1 : 0));
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	void stopUpload()
	{
		// cancel(true) sets the cancelled flag, which the upload loop checks before each file.
		if (mUploadTask != null && mUploadTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mUploadTask.cancel(true);
		}
	}

	void uploadRecords()
	{
		// A new task is started only when there is none or the previous one is not running, so two
		// uploads never run at once from this instance.
		if (mUploadTask == null || mUploadTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			Log.i(TAG, "Starting SQM connection record upload");
			mUploadTask = new UploadTask(mContext);
			mUploadTask.execute("SQM", "Queued/SQMConnection");
		}
	}

	private class UploadTask extends AsyncTask<String, Void, Void>
	{
		private Context mContext;

		UploadTask(Context context)
		{
			mContext = context;
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// Expects exactly a category and a sub-path, as passed by uploadRecords; any other
			// count does nothing.
			if (params.length == 2)
			{
				String category = params[0];
				String path = params[1];
				try
				{
					File sqmSubDir = Util.getSubDirectory(mContext, category, path);
					if (sqmSubDir == null || !sqmSubDir.exists())
					{
						return null;
					}

					File[] items = sqmSubDir.listFiles();
					if (items == null || items.length <= 0)
					{
						return null;
					}

					sortFiles(items);

					mUploadFile = null;
					// iterate over all the items and send them to SQM
					for (File file : items)
					{
						if (isCancelled())
						{
							Log.i(TAG, "Stopping SQM connection record upload");
							break;
						}

						// Subdirectories are skipped; only plain files count as records.
						if (!file.isDirectory())
						{
							mUploadFile = file;
							sendConnectionRecord(file);
						}
					}
					if (!isCancelled())
					{
						Log.i(TAG, "SQM connection record upload complete");
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, e.getMessage());
				}
			}

			return null;
		}

	}

	private class OMHttpClientHelper implements HttpCallBack
	{
		static final int HTTP_TIMEOUT = 20;
		OMHttpClient mHttpClient = null;

		public OMHttpClientHelper(String id)
		{
			mHttpClient = new OMHttpClient(this, id);
		}

		public OMHttpClient getHttpClient()
		{
			return mHttpClient;
		}

		public void sendHttpRequest(String url, int method, String data)
		{
			mHttpClient.sendHttpRequest(url, method, data);
		}

		public void setPrintStackTrace(boolean log)
		{
			mHttpClient.printStackTrace(log);
		}

		public void sendHttpRequest(String url, int method, String data, boolean sync)
		{
			mHttpClient.sendHttpRequest(url, method, data, sync, HTTP_TIMEOUT);
			// In synchronous mode the status and response are already on mHttpClient, so they are
			// checked right away.
			if (sync)
			{
				processResponse();
			}
		}

		/**
		 * Left empty because replies are handled in sendHttpRequest when sync is true.
		 */
		public void httpInterfaceCallback(UserRequest userRequest)
		{
			// everything is performed synchronously
		}

		void processResponse()
		{
			// Only status 200 removes the file; any other status leaves it queued, so a later
			// uploadRecords run sends it again.
			if (mHttpClient.getStatusCode() == 200)
			{
				// delete the file
				try
				{
					if (mUploadFile != null && !mUploadFile.delete())
					{
						Log.e(TAG, String.format("Unable to delete %s", mUploadFile.getName()));
					}
				}
				catch (SecurityException e)
				{
					Log.e(TAG, String.format("SecurityException %s", e.getMessage()));
				}
			}
			else
			{
				Log.e(TAG, String.format("Failed to upload SQM connection record: HTTP status=%d", mHttpClient.getStatusCode()));
				if (mHttpClient.getResponseData() != null)
				{
					Log.e(TAG, mHttpClient.getResponseData());
				}
			}
		}
	}
}
