package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.sqm.SQMDataCollector;
import com.sollevel.sqm.SQMRecord.SQM_ERR_CODE;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;

/**
 * DemeterRecorder is used to create Demeter records to be
 * logged (saved in a file/directory for later upload). A log
 * entry requires containing information about the client
 * environment along with an application specific fields. 
 * Each Demeter record by default is associated with the
 * configured client-id and profile id-version. These
 * will be set in extAttr1 & extAttr2 attribute fields.
 */
class DemeterRecorder 
{
	private static String TAG = "OM.DemeterRecorder";
	protected static File mDemeterDir;
	protected static String mFileName;
	private Context mContext;

	/** 
	 * Constructor
	 * 
	 * @param context
	 */
	DemeterRecorder(boolean testMode, Context context)
	{
		// Sets the static test-mode flag, which applies to every record and not only to this
		// recorder.
		DemeterRecord.setTestMode(testMode);
		mContext = context;
	}

	/**
     * Creates a demeter record and writes it through the SQM data collector.
     * 
     * @param payload - Xml payload to be written to the Demeter record file 
     *                  as is (i.e. unformatted). 
     * @param recordType - the record type
     * @param extAttr3
     * @param extAttr5
     */
    public void createRecordFile(Context context, String recordType, String payload, String extAttr3, String extAttr5) 
    {
        // Builds the record and writes it under this recorder's lock, so concurrent calls on the
        // same instance are written one at a time.
        synchronized (this)
        {
        	Log.d(TAG, "createRecordFile for", recordType, "type");
            DemeterRecord demeterRecord = new DemeterRecord(payload);
            Config config = Config.getInstance(context);
    	    String profileId = config.getProfileID();
    	    String profileVersion = config.getProfileVersion();
    	    // Stays empty when there is no profile ID; extAttr1 is then left out of the formatted
    	    // record.
    	    String clientIDAndProfileId = "";
    	    StringBuilder profileIdVer = new StringBuilder();
    	    if (!StringUtil.isNullOrEmpty(profileId))
    	    {
    	    	profileIdVer.append(profileId.trim());
    	    	// Produces "<profileId>.V<version>", e.g. "P123" with version "4" gives "P123.V4",
    	    	// and "P123.V0" when the version is missing.
    	    	profileIdVer.append(".V");
    	    	if (StringUtil.isNullOrEmpty(profileVersion))
    	    	{
    	    		// when profile version is not available
    	    		profileIdVer.append("0");
    	    	}
    	    	else
    	    	{
    	    		profileIdVer.append(profileVersion.trim());
    	    	}
    	    	clientIDAndProfileId = profileIdVer.toString();
    	    }
    	    ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(context);
    	    // Reads the client ID through the constructor's context, not the context passed to
    	    // this method.
    	    String mClientEntitlementID = ApplicationPrefs.getInstance(mContext).getClientID();
    	    
    	    demeterRecord.setRecType(recordType);
    	    demeterRecord.setAttribute("extAttr1", clientIDAndProfileId);
    	    demeterRecord.setAttribute("extAttr2", mClientEntitlementID);
    	    demeterRecord.setAttribute("extAttr3", extAttr3);
    	    // Only state 3 sets extAttr4; in every other state the attribute stays unset and is
    	    // omitted from the XML.
    	    int state = appPrefs.getAppActivatedState();
    	    // state 3: the app activation is suspended
    	    if (state == 3)
    	    	demeterRecord.setAttribute("extAttr4", "suspended");
    	    demeterRecord.setAttribute("extAttr5", extAttr5);
    
    	    SQM_ERR_CODE err = SQMDataCollector.getInstance(context).writeSQMRecord(demeterRecord);
    	    Log.d(TAG, new Object[] { "WriteSQMRecord returned:" + err });
        } 
    }
    
    /**
     * Creates a demeter record and writes it through the SQM data collector.
     * 
     * @param payload - Xml payload to be written to the Demeter record file 
     *                  as is (i.e. unformatted). 
     *                  A typical entry will be of the form 
     *                  <tag1>value1</tag1>
     *                  <tag2>value2</tag2>
     * @param recordType
     *          the record type
     */
    public void createRecordFile(Context context, String recordType, String payload) 
    {
        // The same as the five-argument version, but it sets only extAttr1 and extAttr2.
        synchronized (this)
        {
        	Log.d(TAG, "createRecordFile for", recordType, "type");
        	DemeterRecord demeterRecord = new DemeterRecord(payload);
        	Config config = Config.getInstance(context);
        	String profileId = config.getProfileID();
        	String profileVersion = config.getProfileVersion();
        	String clientIDAndProfileId = "";
        	StringBuilder profileIdVer = new StringBuilder();
        	if (!StringUtil.isNullOrEmpty(profileId))
        	{
        		profileIdVer.append(profileId.trim());
        		profileIdVer.append(".V");
        		if (StringUtil.isNullOrEmpty(profileVersion))
        		{
        			// when profile version is not available
        			profileIdVer.append("0");
        		}
        		else
        		{
        			profileIdVer.append(profileVersion.trim());
        		}
        		clientIDAndProfileId = profileIdVer.toString();
        	}

        	String mClientEntitlementID = ApplicationPrefs.getInstance(mContext).getClientID();
        	demeterRecord.setRecType(recordType);
        	demeterRecord.setAttribute("extAttr1", clientIDAndProfileId);
        	demeterRecord.setAttribute("extAttr2", mClientEntitlementID);

        	SQM_ERR_CODE err = SQMDataCollector.getInstance(context).writeSQMRecord(demeterRecord);
        	Log.d(TAG, new Object[] { "WriteSQMRecord returned:" + err });
        }
    }

}
