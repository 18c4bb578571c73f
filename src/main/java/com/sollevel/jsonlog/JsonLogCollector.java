/*
 * Gathers the app's log files into one zip per incident under JsonLogs/send and records each zip
 * as a row in JsonLogDatabase for later upload. A collection first takes a device snapshot and
 * checks free internal memory. It then deletes stale rows and zips, trims the send folder back
 * under its byte limit and inserts a Pending row. Only when that insert returns a positive id does
 * it copy logs into JsonLogs/temp, zip that folder and delete it. The temp folder is shared
 * scratch space, so the copy, zip and delete steps must stay in that order, and every collection
 * runs under this instance's lock.
 */
package com.sollevel.jsonlog;

import android.content.Context;
import android.content.res.Resources;

import com.fendatro.smartconnect.activation.SMCActivation;
import com.sollevel.R;
import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.data.UserPref;
import com.sollevel.database.JsonLogDatabase;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMUploadLogsEvent;
import com.sollevel.util.DeviceSnapshotLog;
import com.sollevel.util.JsessionIdUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;
import com.sollevel.util.ZipUtil;
import com.sollevel.util.iPassFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One instance exists per process, created by getInstance; the public collection and maintenance
 * methods lock on it, so a background collection and an in-sync one never run at the same time.
 */
public class JsonLogCollector 
{
	
	private static final String TAG = "SMC.JsonLogCollector"; 	
	/**
	 * One day is 86,400,000 ms; the 30L operand makes the product a long, 2,592,000,000 ms, which
	 * is beyond int range.
	 */
	private static final long THIRTY_DAYS_IN_MS = 86400000 * 30L;     
	/**
	 * Created lazily by the synchronized getInstance and never replaced.
	 */
	private static JsonLogCollector mInstance = null;
	/**
	 * The Context from the first getInstance call; every LOG, JsonLogs/temp and JsonLogs/send path
	 * below is resolved through it.
	 */
	private Context mContext;
	/**
	 * Upper bound in bytes for the regular files directly in JsonLogs/send, compared with
	 * findSizeofFolder results.
	 */
	private int mLogFolderSizeLimit;
	/**
	 * Compared with free internal memory in KB; at or below this value nothing is written.
	 */
	private int mInternalMemoryLimit;
	/**
	 * Age limit handed to getOldestEntries by performMaintenance.
	 */
	private long mStaleLogTimeLimit;
	private JsonLogDatabase mJsonLogDatabase;
	
	private JsonLogCollector(Context context)
	{
		mContext = context;
		mLogFolderSizeLimit = mContext.getResources().getInteger(R.integer.log_folder_size);
		
		// Reads the configured stale-age string; the 30-day default stays when the resource is
		// missing or not a number.
		setStaleLogTimeLimit(mContext);
		
		mInternalMemoryLimit = mContext.getResources().getInteger(R.integer.internal_memory_space);
		
		mJsonLogDatabase = JsonLogDatabase.getInstance(mContext);
		
	}
	
	private void setStaleLogTimeLimit(Context context)
	{
		// The default is assigned first so that either caught failure below still leaves a usable
		// limit.
		mStaleLogTimeLimit = THIRTY_DAYS_IN_MS;
		
		try
		{
			String timeLimit = context.getResources().getString(R.string.stale_log_time_limit);
				
			// Only a decimal integer string parses; for example "604800000" gives seven days.
			mStaleLogTimeLimit = Long.parseLong(timeLimit);
		}
		catch (NumberFormatException numberFormatException)
		{
			Log.e(TAG, numberFormatException.getMessage());
		}
		catch(Resources.NotFoundException resource)
		{
			Log.e(TAG, resource.getMessage());
		}
		
	}

	/**
	 * Later calls return the existing instance and ignore their argument, so the first caller's
	 * context is kept for the life of the process.
	 */
	public static synchronized JsonLogCollector getInstance(Context context) 
	{
		if (mInstance == null) 
		{
			mInstance = new JsonLogCollector(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Short form for a background collection with no network data or accumulator: loginFailed is
	 * false and an upload is requested, which only the activation branch acts on.
	 */
	public synchronized void collectLogs(String flow, String tid, String errorType)
	{
		collectLogs(flow, tid, null, null, errorType, null, false, true);
	}
	
	/**
	 * Returns at once; each new thread then waits for this instance's lock inside
	 * performCollection, so overlapping requests run one at a time, in no guaranteed order.
	 */
	public synchronized void collectLogs(final String flow, final String tid, 
			final String ssid, final String bssid, final String errorType, 
			final OMAccumulator accumulator, final boolean loginFailed,
			final boolean doImmediateUpload)
	{
			new Thread (new Runnable() {
				public void run() 
				{
					performCollection(flow, tid, ssid, bssid, errorType, 
							accumulator, loginFailed, doImmediateUpload);
				}
			}).start();
	}
	
	
	/**
	 * Runs the activation flow on the calling thread and returns only after the zip is written or
	 * skipped.
	 */
	public synchronized void collectActivationLogsInSync(final String tid, String errorType)
	{
		/*
		 * false is passed as last parameter, because there will be no 
		 * immediate upload of activation logs 
		 */
		performCollection("activation", tid, null, null, errorType, null, false, false);
	}
	
	/**
	 * Runs the connection flow on the calling thread; errorType is null because the connection
	 * branch of performCollection does not use it.
	 */
	public synchronized void collectConnectionLogsInSync(final String tid, final String ssid, 
			final String bssid, final OMAccumulator accumulator, final boolean loginFailed)
	{
		/*
		 * false is passed as last parameter, because there will be no 
		 * immediate upload of connection logs 
		 */		
		performCollection("connection", tid, ssid, bssid, null, 
				accumulator, loginFailed, false);
	}
	
	/**
	 * Precondition: flow must not be null, because switching on a null String throws
	 * NullPointerException. A flow other than "activation" or "connection" writes no row and no
	 * zip, but maintenance, trimming and the LOG cleanup still run.
	 */
	private synchronized void performCollection(String flow, String tid, 
			String ssid, String bssid, String errorType, 
			OMAccumulator accumulator, boolean loginFailed,
			boolean doImmediateUpload)
	{
		
		Log.i(TAG, "Initiating Log collection");

		// Runs before the memory check, so the snapshot is taken even when no zip is written.
		DeviceSnapshotLog.createSnapshot(mContext, false);

		long freMeminKB = Util.getFreeInternalMemoryInKB();
		File sendDirectory = null;
		long foldersizeInBytes = 0;
		
		sendDirectory = Util.getSubDirectory(mContext, "JsonLogs", "send");
			
		// Measured once, before performMaintenance removes stale zips, and used for the trimming
		// decision below.
		foldersizeInBytes = findSizeofFolder(sendDirectory);
			
		// Strictly greater: with a limit of 1024, exactly 1024 KB free still skips collection.
		if (freMeminKB > mInternalMemoryLimit) 
		{
			
			//Delete stale logs if any. Default time limit is 30 days.
			performMaintenance();
		
			// Trimming happens before the new zip is written, so the new zip is added on top of a
			// folder already brought within the limit.
			if (foldersizeInBytes > mLogFolderSizeLimit) 
			{
				freeInternalMemory(sendDirectory);
			}	
			
			File tempDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp");
			
			// For connection flows the start time from the ConnectionInfo accumulator is used, so
			// the row, the log name and the zip share that millisecond value.
			String timeStamp = getTimestamp(accumulator);
			
			//Ex: log_1394994340468
			String logFileName = "log_" + timeStamp;
			
			// A timestamp T gives send/log_T.zip; the row stores the name without ".zip", and
			// deleteFileFromSendDir adds it back.
			String zipFileName = sendDirectory.getAbsolutePath() + File.separator + logFileName + ".zip";
			
			long i = -1;
			boolean rowExists = false;
			
			switch(flow)
			{
			case "activation":
				
				TicketHelper.ActivationMetaDataInfo actMetaInfo =
						new TicketHelper.ActivationMetaDataInfo(tid, timeStamp, Util.getAppId(mContext), 
								SMCActivation.getActivationType(), JsessionIdUtil.getJsessionId(), errorType);
				
				i = mJsonLogDatabase.insertActivationData(tid, timeStamp, logFileName, 
						"Pending", actMetaInfo);
				
				// The insert result is treated as a row id: only a value above zero lets files be
				// gathered, so a failed insert leaves the LOG files untouched.
				rowExists = (i > 0) ? true : false;
				
				if(rowExists)
				{
					/*
					 * Add files to temp directory
					 */
					addActivationLogs();
					// Zips whatever addActivationLogs managed to copy; temp is deleted only after
					// the zip exists, so the next collection does not pick up these files again.
					ZipUtil.addFilesToZipFile(tempDirectory, zipFileName);		
					deleteLogFiles();
					if (doImmediateUpload)
					{
						// An upload is requested only in the activation branch and only when the
						// caller asked for it; the connection branch never broadcasts here.
						EventCenter.getInstance().broadcast(new OMUploadLogsEvent());
					}
				}
				
				break;
				
			case "connection":
				
				/*
				 * statusCode can be set here just for connection logs
				 */
				int statusCode = getStatusCode(loginFailed);
				
				// The row carries the user identity and the JSON from getJsonMetaInfo; a
				// non-numeric connectionStatusCode in the accumulator makes that call throw
				// NumberFormatException, which is not caught in this method.
				i = mJsonLogDatabase.insertConnectionData(tid, ssid, bssid, 
						getUserIdentity(), timeStamp, logFileName, "Pending", statusCode, 
						getJsonMetaInfo(accumulator, loginFailed));
				
				rowExists = (i > 0) ? true : false;
				
				if(rowExists)
				{
					// Fills temp with main logs, troubleshoot logs, accumulator JSON, the
					// snapshot, ixvirio data and other LOG files before the zip is made.
					moveLogFiles(accumulator, ssid);
					ZipUtil.addFilesToZipFile(tempDirectory, zipFileName);
					deleteLogFiles();
				}
				
				break;
			}
			
			//Remove log1.json, log2.json from /LOG directory, if it exists
			deleteOlderLogsIfExists();
			
		} 
		else 
		{
			Log.e(TAG, "Not enough space in internal memory. Not writing logs");
		}
}
	
	private void deleteOlderLogsIfExists() 
	{
		// Removes the fixed-name files log1.json and log2.json from the LOG directory through
		// Log.deleteLogFile; runs after every collection that passed the memory check, whatever
		// the flow.
		String key = null;
		String value = null;
		File iPassDir = mContext.getDir("LOG", Context.MODE_PRIVATE);
		key = iPassDir.getAbsolutePath() + File.separator + "log1.json";
		value = "log2.json";
		Log.deleteLogFile(key);
		Log.deleteLogFile(iPassDir.getAbsolutePath() + File.separator + value);
	}

	/**
	 * Public and synchronized so it can also be called on its own; each stale row is deleted from
	 * the database before its zip, and a row with an empty file name only loses its database
	 * entry.
	 */
	public synchronized void performMaintenance()
	{
		List<TicketHelper.JsonLogInfo> staleLogs = 
				mJsonLogDatabase.getOldestEntries(mStaleLogTimeLimit);
		
		for(TicketHelper.JsonLogInfo log : staleLogs)
		{
			mJsonLogDatabase.deleteEntry(log.flow, log.zipfilename);
			
			//delete FileFromSendDir
			deleteFileFromSendDir(log.zipfilename);				
			
		}	//end of for-loop

	}
	
	/**
	 * Returns epoch milliseconds as a string. Only an accumulator named "ConnectionInfo" with a
	 * non-empty ConnectionStartMillis supplies the value; a null accumulator, another name or a
	 * missing value falls back to System.currentTimeMillis().
	 */
	private String getTimestamp(OMAccumulator accumulator)
	{
		String timeStamp = "";
		
		if(accumulator != null 
				&& accumulator.getName() != null
				&& accumulator.getName().equals("ConnectionInfo"))
		{
			timeStamp = accumulator.getValue("ConnectionStartMillis");
			
			timeStamp = StringUtil.isNullOrEmpty(timeStamp)? String.valueOf(System
					.currentTimeMillis()) : timeStamp;
		}
		else
		{
			timeStamp = String.valueOf(System
					.currentTimeMillis());
		}
		
		return timeStamp;
	}
	
	/**
	 * Builds the JSON stored with a connection row. A null accumulator yields a new LogMetaInfo's
	 * defaults. With an Authentication child the type is "auth" or "" and successful auth attempts
	 * are listed; without one the type is "connection" and the method comes from NetworkInfo.
	 */
	private String getJsonMetaInfo(OMAccumulator accumulator, boolean loginFailed)
	{
		TicketHelper.LogMetaInfo logMetaInfo = new TicketHelper.LogMetaInfo();
		
		if(accumulator != null)
		{
			OMAccumulator authAccumulator = accumulator.getAccumulator("Authentication");
			
			if(authAccumulator != null)
			{
				/*
				 * metaInfoType is needed only for failed login attempts
				 * "" - indicates successful conn attempt
				 */
				logMetaInfo.metaInfoType = loginFailed? "auth" : "";
				
				String baseSessionId = accumulator.getValue("baseSessionId");
				logMetaInfo.baseSessionId = StringUtil.isNullOrEmpty(baseSessionId)? "" : baseSessionId;
				
				String connectionStatusCode = accumulator.getValue("connectionStatusCode");				
				if(!StringUtil.isNullOrEmpty(connectionStatusCode))
				{
					// Integer.parseInt throws NumberFormatException on a non-numeric value;
					// nothing in this method catches it.
					logMetaInfo.connectionStatusCode = Integer.parseInt(connectionStatusCode);
				}
				
				// Each child whose connectionStatus equals "0", ignoring case, becomes one
				// AuthInfo; children with any other or empty status are skipped.
				List<AbstractAccumulator> list = authAccumulator.getList();				
				for(AbstractAccumulator aa : list)
				{
					// instanceof already rejects null, so null entries and children of other
					// accumulator types are both skipped.
					if(aa != null && aa instanceof OMAccumulator)
					{
						OMAccumulator oma = (OMAccumulator)aa;
						
						TicketHelper.LogMetaInfo.AuthInfo authInfo = new TicketHelper.LogMetaInfo.AuthInfo();
						
						String connectionStatus = oma.getValue("connectionStatus");
						if(!StringUtil.isNullOrEmpty(connectionStatus))
						{
							if(connectionStatus.equalsIgnoreCase("0"))
							{
								authInfo.authMethod = oma.getName();
								
								String code = oma.getValue("connectionStatusCode");
								if(!StringUtil.isNullOrEmpty(code))
								{
									// Also overwrites the top-level code, so the last qualifying
									// child's code wins. Example: two children with status "0" and
									// codes 200 then 401 give two AuthInfo entries and a top-level
									// code of 401.
									authInfo.connectionStatusCode  = logMetaInfo.connectionStatusCode = Integer.parseInt(code);
								}
								
								String sessionId = oma.getValue("sessionId");
								if(!StringUtil.isNullOrEmpty(sessionId))
								{
									authInfo.sessionId = sessionId;
								}
								
								// add to list logMetaInfo.authInfoList
								logMetaInfo.authInfoList.add(authInfo);								
							}
						}
					}
				}	//end of for-loop
			}			
			else
			{
				// Without an Authentication child the meta info describes the connection itself
				// rather than individual auth attempts.
				logMetaInfo.metaInfoType = "connection";
				
				String baseSessionId = accumulator.getValue("baseSessionId");
				logMetaInfo.baseSessionId = StringUtil.isNullOrEmpty(baseSessionId)? "" : baseSessionId;
				
				String connectionStatusCode = accumulator.getValue("connectionStatusCode");
				
				if(!StringUtil.isNullOrEmpty(connectionStatusCode))
				{
					logMetaInfo.connectionStatusCode = Integer.parseInt(connectionStatusCode);
				}
				
				OMAccumulator networkAccumulator = accumulator.getAccumulator("NetworkInfo");
				
				if(networkAccumulator != null)
				{					
					// In this branch authMethod comes only from NetworkInfo; in the auth branch
					// each AuthInfo takes its method from the child accumulator's name instead.
					String authMethod = networkAccumulator.getValue("authMethod");
					
					if(!StringUtil.isNullOrEmpty(authMethod))
					{
						logMetaInfo.authMethod = authMethod;
					}
				}				
				
			}
		}
		
		// toJson() runs on every path, including the untouched LogMetaInfo when accumulator is
		// null.
		return logMetaInfo.toJson().toString();
	}
	
	/**
	 * Deletes the whole JsonLogs/temp folder through iPassFile; any exception is logged and
	 * swallowed, so a failed delete does not affect the zip already written.
	 */
	private void deleteLogFiles() 
	{
		String tempPath = null;
		try 
		{
			File tempDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp");
			tempPath = tempDirectory.getAbsolutePath();
			iPassFile tempFile = new iPassFile(tempPath);
			tempFile.delete();
		} 
		catch (Exception e) 
		{
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Deletes in three passes, each stopping once the send folder is within its byte limit: first
	 * the entries from getNonAuthFailures(0), then all activation entries, then all connection
	 * entries, the last two in JsonLogInfo's natural order.
	 */
	private void freeInternalMemory(File sendDirectory) 
	{
		List<TicketHelper.JsonLogInfo> jsonLogInfoList = 
				mJsonLogDatabase.getNonAuthFailures(0);
		
		deleteZipFileAndEntry(jsonLogInfoList, sendDirectory);
		
		// The size is read from disk again after each pass because deleteZipFileAndEntry may stop
		// partway through its list.
		if(findSizeofFolder(sendDirectory) > mLogFolderSizeLimit)
		{
			jsonLogInfoList = mJsonLogDatabase.getAllActivationData();
			
			// Collections.sort uses JsonLogInfo's compareTo, so deletion follows that order.
			Collections.sort(jsonLogInfoList);
			
			deleteZipFileAndEntry(jsonLogInfoList, sendDirectory);
			
			long sizeOfSendDirs = findSizeofFolder(sendDirectory);
			
			if(sizeOfSendDirs > mLogFolderSizeLimit)
			{
				jsonLogInfoList = mJsonLogDatabase.getAllConnectionData();
				
				Collections.sort(jsonLogInfoList);
				
				deleteZipFileAndEntry(jsonLogInfoList, sendDirectory);
			}
		}

	}

	/**
	 * A null or empty list does nothing. The folder is measured again after every deletion: with a
	 * limit of 1000 bytes and three 400-byte zips (1200 bytes), deleting the first listed entry
	 * brings it to 800 and the loop stops.
	 */
	private void deleteZipFileAndEntry(List<TicketHelper.JsonLogInfo> jsonLogInfoList, 
			File sendDirectory)
	{
		if(jsonLogInfoList != null && jsonLogInfoList.size() > 0)
		{
			for(TicketHelper.JsonLogInfo info : jsonLogInfoList)
			{		
				mJsonLogDatabase.deleteEntry(info.flow, info.zipfilename);
				deleteFileFromSendDir(info.zipfilename);
				
				if(findSizeofFolder(sendDirectory) <= mLogFolderSizeLimit)
				{
					break;
				}
			}	//end of for-loop
		}
	}
	
	/**
	 * Builds prefix + userName + "@" + domain only when a user name exists, otherwise returns "".
	 * A trailing "@" is removed, so prefix "X/", user "user" and empty domain give "X/user@", then
	 * "X/user".
	 */
	private String getUserIdentity()
	{
		UserPref pref = UserPref.getInstance(mContext);
		String prefix = pref.getPrefix();
		String userName = pref.getUserName();
		String domain = pref.getDomain();
		String updateId = "";
		
		if (!StringUtil.isNullOrEmpty(userName))
		{
			updateId = String.format("%s%s@%s", prefix, userName, domain);
		}
		
		if (updateId.endsWith("@"))
		{
			StringBuilder sb = new StringBuilder(updateId);
			sb.deleteCharAt(sb.length() - 1);
			
			updateId = sb.toString();
		}
		
		return updateId;
	}

	/**
	 * The order is fixed: main logs go into temp/log, troubleshoot logs into temp/other, then the
	 * accumulator, the snapshot, the ixvirio data and the remaining LOG files. Any exception
	 * stops the remaining steps, but whatever was already copied is still zipped.
	 */
	private void moveLogFiles(OMAccumulator accumulator, String ssid) 
	{
		
		String destination = null;
		String source = null;
		
		try {
			
			// moveToTemp skips any source not present in the LOG directory, so only what exists
			// after this call is copied into temp/log.
			Log.createTempLogFiles();
			
			source = Log.TEMP_LOG1;
			destination = Log.LOG1;
			moveToTemp(source, destination);
			
			source = Log.TEMP_LOG2;
			destination = Log.LOG2;
			moveToTemp(source, destination);

			Log.createTempTSLogFiles();

			source = Log.TEMP_TS_LOG1;
			destination = Log.TROUBLESHOOT1;
			moveToOther(source, destination);

			source = Log.TEMP_TS_LOG2;
			destination = Log.TROUBLESHOOT2;
			moveToOther(source, destination);
			
			// Writes nothing when accumulator is null; its own exceptions are caught inside, so
			// the later steps still run.
			writeAccumulatorData(accumulator, ssid);
			
			copyDeviceSnapShotLogFiles();
			
			moveDsLogFile();
			
			copyOtherLogFiles();

		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
	}

	/**
	 * Same sequence as moveLogFiles but without the accumulator step or a surrounding try; main
	 * logs go into temp/activation instead of temp/log, while troubleshoot and other files use the
	 * same folders as the connection flow.
	 */
	private void addActivationLogs()
	{	
		Log.createTempLogFiles();
	
		String source = Log.TEMP_LOG1;
		String destination = Log.LOG1;
		moveActivationLogs(source, destination);

		source = Log.TEMP_LOG2;
		destination = Log.LOG2;
		moveActivationLogs(source, destination);

		Log.createTempTSLogFiles();

		source = Log.TEMP_TS_LOG1;
		destination = Log.TROUBLESHOOT1;
		moveToOther(source, destination);

		source = Log.TEMP_TS_LOG2;
		destination = Log.TROUBLESHOOT2;
		moveToOther(source, destination);
		
		copyDeviceSnapShotLogFiles();
		
		moveDsLogFile();
		
		copyOtherLogFiles();

	}

	/**
	 * Copies LOG/source into temp/activation/destination in 1 KB chunks; a missing source does
	 * nothing. FileOutputStream truncates an existing destination, so it ends as an exact copy.
	 */
	private void moveActivationLogs(String source, String destination)
	{	
		InputStream in = null;
		OutputStream out = null;
		String activationDirectory = null;
		File activationDir = null;
		File desfile = null;
		
		try 
		{		
			String logFileName = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + source;	
		    File file = new File(logFileName);
		    
		    if (file.exists())
		    {
		    	activationDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp").getAbsolutePath();
				activationDir = new File(activationDirectory + File.separator + "activation");
				desfile = new File(activationDir + File.separator + destination);

				if (!activationDir.exists())
				{
					activationDir.mkdirs();
				}
				if (!desfile.exists()) 
				{
					desfile.createNewFile();
				}
				in = new FileInputStream(file);
				out = new FileOutputStream(desfile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
						
				// The source is deleted only after the copy loop finishes; an exception while
				// copying skips the delete and leaves the original in LOG.
				if(file.exists())
				{
				 file.delete();
				}
			}
			} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			} finally {
			// Streams are closed whether or not the copy succeeded.
			close(in, out);
			}
	}
	
	/**
	 * When files/ixvirio exists, iPassFile.copyDir is called on temp/other with that directory as
	 * argument; failures are logged and the collection continues.
	 */
	private void moveDsLogFile()
	{
		String key= null;
		String filesDirectory = null;
		String iPassDirectory = null;
		String destination = null;
		try
		{
			key = "ixvirio";
			filesDirectory = mContext.getFilesDir().getAbsolutePath();
			iPassDirectory = filesDirectory + File.separator + key;
			iPassFile iPassFile = new iPassFile(iPassDirectory);
			if (iPassFile.exists())
			{
				destination = Util.getSubDirectory(mContext, "JsonLogs", "temp").getAbsolutePath() + File.separator + "other";
				iPassFile destFile = new iPassFile(destination);
				destFile.copyDir(new File(iPassDirectory));	
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		
	}
	
	/**
	 * Copies every regular file in LOG into temp/other except the listed names; subdirectories are
	 * skipped, and a failed copy is logged without stopping the loop.
	 */
	private void copyOtherLogFiles()
	{
		List<String> filesExcluded = new ArrayList<String>();
		File iPassDir = null;
		File iPasstempDir = null;
		iPassFile iPassdesfile = null;

		// The main and troubleshoot logs are moved by their own helpers and deviceSnapshotLog.json
		// goes to temp/devicesnapshot, so listing them here keeps them out of other.
		filesExcluded.add(Log.LOG1);
		filesExcluded.add(Log.LOG2);
		filesExcluded.add(Log.TROUBLESHOOT1);
		filesExcluded.add(Log.TROUBLESHOOT2);
		filesExcluded.add("OMDiagnostic.xml");
		filesExcluded.add("deviceSnapshotLog.json");
        
		
		String tempDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp").getAbsolutePath();
		iPasstempDir = new File(tempDirectory + File.separator + "other");
	
		if (!iPasstempDir.exists()){
			iPasstempDir.mkdirs();
		}
		
		iPassDir = mContext.getDir("LOG", Context.MODE_PRIVATE);
		for (File file : iPassDir.listFiles()) {
			if (file.isFile()) {
				if (!filesExcluded.contains(file.getName())) {
					try {
						iPassdesfile = new iPassFile(iPasstempDir + File.separator + file.getName());
						iPassdesfile.copyFile(file);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}
		
	}

	/**
	 * Same copy-then-delete as moveToTemp but into temp/other; both flows use it for the
	 * troubleshoot logs.
	 */
	private void moveToOther(String source, String destination) 
	{
		InputStream in = null;
		OutputStream out = null;
		String tempDirectory = null;
		File desfile = null;
		String iPassDirectory = null;
		File iPassDir = null;
		try {
			iPassDirectory = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + source;
			File file = new File(iPassDirectory);
			if (file.exists()) {
				tempDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp").getAbsolutePath();
				iPassDir = new File(tempDirectory + File.separator + "other");
				desfile = new File(iPassDir + File.separator + destination);
				if (!iPassDir.exists()){
					iPassDir.mkdirs();
				}
				if (!desfile.exists()){
					desfile.createNewFile();
				}
				in = new FileInputStream(file);
				out = new FileOutputStream(desfile);

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close(in, out);
		}
	}

	/**
	 * The file name is date-ssid-baseSessionId.json, built from the accumulator's DeviceTime and
	 * baseSessionId; the local named bssid holds baseSessionId, not the caller's BSSID.
	 */
	private void writeAccumulatorData(OMAccumulator accumulator, String ssid){
		
		if(accumulator != null)
		{
			try {	
				
				String activationEmail = UserPref.getInstance(mContext).getActivationEmail();			
				String email = UserPref.getInstance(mContext).getUserName();			
				String tempDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp").getAbsolutePath();
				File file = new File(tempDirectory + File.separator + "accumulator");	
				
				if(!file.exists()){
					file.mkdirs();
				}
				
				/*
				 * For empty ssid or baseSessionId, an empty string is used
				 * in the file name.
				 */
				String time = accumulator.getValue("DeviceTime");
				String bssid = accumulator.getValue("baseSessionId");
				
				ssid = StringUtil.isNullOrEmpty(ssid)? "" : ssid;
				
				bssid = StringUtil.isNullOrEmpty(bssid)? "" : bssid;
				
				// formatTime returns "" for a missing or unparseable DeviceTime, so the name then
				// begins with "-".
				String date =  formatTime(time);
				
				//Replace all characters with "_" that doesn't match file naming conventions
				String accumulatorFileName = replceAllInvalidCharacters(
						
						date + "-" + 
						Util.invalidCharacterCheck(ssid) + "-" + 
						bssid + ".json");
				
				File accumulatorFile = new File(file + File.separator + accumulatorFileName);
				if (!accumulatorFile.exists()) 
				{
					accumulatorFile.createNewFile();
				}
				iPassFile dir = new iPassFile(accumulatorFile.getAbsolutePath());
				
				// The existing file is deleted so FileWriter starts a new one holding only this
				// run's data.
				if (dir.exists()){
					dir.delete();
				}
				FileWriter fw = new FileWriter(new File(dir.getAbsolutePath()));
				BufferedWriter bw = new BufferedWriter(fw);
				String accumulatorData = accumulator.toString();
				// The serialized text passes through this Util helper for the user name and the
				// activation email with mode 2. Below, it does so for each DHCPInfo NIC, DNS1,
				// DNS2, Gateway and DHCP value and each NetworkInfo clientMacAddress with mode 1;
				// each call returns the text the next one works on.
				accumulatorData = Util.obfuscateParam(accumulatorData, email, 2, false);
				accumulatorData = Util.obfuscateParam(accumulatorData, activationEmail, 2, false);		
				List<OMAccumulator> dhcpAccList = accumulator.getAllAccumulators("DHCPInfo");
				
				if (dhcpAccList != null)
				{
					for (OMAccumulator acc : dhcpAccList)
					{
						if (acc != null)
						{
							String nicId = acc.getValue("NIC");	
							String dns1 = acc.getValue("DNS1");
							String dns2 = acc.getValue("DNS2");
							String dhcp = acc.getValue("DHCP");
							String gateway = acc.getValue("Gateway");
							accumulatorData = Util.obfuscateParam(accumulatorData, nicId, 1, false);
							accumulatorData = Util.obfuscateParam(accumulatorData, dns1, 1, false);
							accumulatorData = Util.obfuscateParam(accumulatorData, dns2, 1, false);
							accumulatorData = Util.obfuscateParam(accumulatorData, gateway, 1, false);
							accumulatorData = Util.obfuscateParam(accumulatorData, dhcp, 1, false);
						}
					}
				}		
				if (dhcpAccList != null)
				{
					dhcpAccList.clear();
				}
				List<OMAccumulator> networkInfoList = accumulator.getAllAccumulators("NetworkInfo");
				if (networkInfoList != null) {
					for (OMAccumulator networkAcc : networkInfoList) {
						if (networkAcc != null) {
							String macAddress = networkAcc.getValue("clientMacAddress");
							accumulatorData = Util.obfuscateParam(accumulatorData, macAddress, 1, false);
						}
					}
				}	
				bw.write(accumulatorData);
				// Closing the BufferedWriter flushes it and also closes the FileWriter beneath.
				bw.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Copies only deviceSnapshotLog.json from LOG into temp/devicesnapshot, creating that folder
	 * first; if the file is absent nothing is copied.
	 */
	private void copyDeviceSnapShotLogFiles(){
		String file = null;
		File iPassdir = null;
		List<String> filesIncluded = new ArrayList<String>();
		filesIncluded.add("deviceSnapshotLog.json");
		String tempDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp").getAbsolutePath();
		iPassdir = new File(tempDirectory + File.separator + "devicesnapshot");
		if (!iPassdir.exists()){
			iPassdir.mkdirs();
		}
		file = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath();
		for (File file1 : new File(file).listFiles()) {
			if (file1.isFile()) {
				if (filesIncluded.contains(file1.getName())) {
					try {
						iPassFile iPassFile = new iPassFile(iPassdir + File.separator + file1.getName());
						iPassFile.copyFile(file1);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}
		
	}
	
	/**
	 * Example: "a/b*c.json" becomes "a_b_c.json".
	 */
	private String replceAllInvalidCharacters(String fileName) {

		// Replace all invalid characters with "_",
		// like this: / * " ? | \ < >
		fileName = fileName.replaceAll("[\\\\/*\"?|<>]", "_");
		
		/*
		 * Names of 255 characters or more are cut to 250 characters
		 * and ".json" is appended.
		 */
		if (fileName.length() >= 255) {
			// A 300-character name keeps its first 250 characters and gains ".json", 255 in all; a
			// 254-character name is returned unchanged.
			String newFileName = fileName.substring(0, 250);
			return newFileName + ".json";
		}

		return fileName;
	}
	
	/**
	 * Reformats MM/dd/yyyy HH:mm:ss as yyyyMMdd, a literal T, HHmmss and a literal Z. Both formats
	 * use the default time zone, so the clock value is not converted. Empty input or a parse
	 * failure returns "".
	 */
	private String formatTime(String dateTime)
	{
		String time = "";
		try
		{
		
			if (!StringUtil.isNullOrEmpty(dateTime))
			{
				
				SimpleDateFormat oldFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);	    
				time = newFormat.format(oldFormat.parse(dateTime));
				
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
		
		return time;
	}
	
	/**
	 * Copies LOG/source to temp/log/destination in 1 KB chunks and deletes the source only after a
	 * full copy; a missing source is skipped, and on an exception the source stays in place.
	 */
	private void moveToTemp(String source, String destination) 
	{
		InputStream in = null;
		OutputStream out = null;
		String tempDirectory = null;
		File desfile = null;
		String iPassDirectory = null;
		File iPassDir = null;

		try {
			iPassDirectory = mContext.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + source;
			File file = new File(iPassDirectory);
			if (file.exists()) {
				tempDirectory = Util.getSubDirectory(mContext, "JsonLogs", "temp").getAbsolutePath();
				iPassDir = new File(tempDirectory + File.separator + "log");
				desfile = new File(iPassDir + File.separator + destination);
				if (!iPassDir.exists()){
					iPassDir.mkdirs();
				}
				if (!desfile.exists()){
					desfile.createNewFile();
				}
				in = new FileInputStream(file);
				out = new FileOutputStream(desfile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				if (file.exists()){
					file.delete();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close(in, out);
		}
	}
	
	/**
	 * Null streams are skipped; an IOException is logged rather than thrown.
	 */
	private void close(InputStream in, OutputStream out) {

		try 
		{		
			if (in != null) 
			{
				in.close();		
			}
			
			if (out != null) 
			{			
				out.close();		
			}		
		}	
		catch (IOException e) 
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Sums the lengths of regular files directly inside folder, ignoring subdirectories; a folder
	 * that does not exist or cannot be listed gives 0. Example: zips of 400 and 600 bytes give
	 * 1000.
	 */
	private long findSizeofFolder(File folder) {
		File[] listOfFiles = null;
		File file = null;
		long length = 0;		
		listOfFiles = folder.listFiles();
		if (listOfFiles != null && folder.listFiles().length > 0) {
			for (int len = 0; len < folder.listFiles().length; len++) {
				file = folder.listFiles()[len];
				if (file.isFile()) {
					length += file.length();
				}
			}
		}
		return length;
	}
	
	/**
	 * Names are stored without an extension, so ".zip" is appended to reach send/name.zip; a null
	 * or empty name deletes nothing.
	 */
	private void deleteFileFromSendDir(String zipfilename) 
	{
		if(!StringUtil.isNullOrEmpty(zipfilename))
		{			
			String sendPath = Util.getSubDirectory(mContext, "JsonLogs", "send").getAbsolutePath();
			
			String fileToBeDeleted = sendPath + File.separator  + zipfilename + ".zip";
				
			iPassFile sendFile = new iPassFile(fileToBeDeleted);
				
			if(fileToBeDeleted.contains(zipfilename)) {
				sendFile.delete();
			}
		}		
	}
	
	/**
	 * AUTH_FAILURE for a failed login, otherwise OTHER; the result is passed to
	 * insertConnectionData.
	 */
	private int getStatusCode(boolean loginFailed)
	{
		int statusCode = JsonLogConstants.StatusCode.OTHER;
		
		if (loginFailed) 
		{
			statusCode = JsonLogConstants.StatusCode.AUTH_FAILURE;
		}
		
		return statusCode;
	}

}
