/*
 * Appends one JSON line per call, holding a timestamp and the joined message, to a private log
 * file, and rolls it to a single .old backup once it passes 100 KB. createInstance must run before
 * log, because writing reads the stored Context and date format. log is synchronized, so calls do
 * not interleave writes or race on the rollover, and the shared SimpleDateFormat is used only
 * inside it.
 */
package com.sollevel.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This class handles the logging of client logs into a persistent log history file.
 */
public class DeviceEventLog {
    private static final String  TAG = "OM.DeviceEventLog";

    private static final String DATE = "d";
    private static final String COMPONENT = "c";
    private static final String DEVICE_EVENT_FILE = "deviceEventLog.json";
	/**
	 * 100 * 1024 = 102400 bytes; the size is checked before each write, so the file can exceed it
	 * by one entry.
	 */
	private static final long HUNDRED_KB = 102400L;

	private static Context mContext;
    private static SimpleDateFormat mDateFormat;

	public static void createInstance(Context ctx){
		mContext = ctx;
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
	}

    public static synchronized void log(Object... logMessage){
    	String buff = Log.getConcatenatedString(logMessage);
        writeLogToFile(buff);
    }

    private static void writeLogToFile(String s){
    	String pathName = mContext.getDir(Constants.MEM_LOG_DIR, Context.MODE_PRIVATE).getAbsolutePath();
        File logFile = new File(pathName + File.separator + DEVICE_EVENT_FILE);
        // roll the file over once it grows past the size limit
        if(logFile.exists() && logFile.length() > HUNDRED_KB){
        	File oldLogFile = new File(pathName + File.separator + DEVICE_EVENT_FILE + ".old");
        	if(oldLogFile.exists()){
        		// An existing backup is deleted first because File.renameTo can fail when the
        		// target already exists, which would leave the oversized file in place.
        		oldLogFile.delete();	
        	}
        	logFile.renameTo(oldLogFile);
        }

        PrintWriter p = null;
        try {
        	// Opened in append mode, so entries accumulate; after a rollover this creates a fresh
        	// file.
        	p = new PrintWriter(new FileWriter(logFile, true));
        	JSONObject logObject = new JSONObject();
			logObject.put(DATE, mDateFormat.format(new Date()));
			logObject.put(COMPONENT, s);
			p.println(logObject.toString());
			p.flush();
        }
        catch(Exception e){
        	// A failure is only logged here; the entry is lost and the caller is not told.
        	Log.e(TAG, e.getMessage());
        }
        finally{
        	if(p != null){
        		p.close();
        	}
        }
	}

}
