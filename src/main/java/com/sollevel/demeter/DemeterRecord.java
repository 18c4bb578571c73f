/*
 * Builds one Demeter record as an XML string and names the files it is stored in, for the SQM
 * record interface it implements. Callers set the record type and the extAttr attributes on the
 * inherited table, then formatDemeterRecordFields wraps the set attributes and the raw payload
 * inside a diag element. The test-mode flag is static, so setTestMode changes the dbsave value of
 * every record formatted after it.
 */
package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.sqm.SQMHashtable;
import com.sollevel.sqm.SQMRecord;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

import java.io.File;

/**
 * DemeterRecord is a class used to write/read Demeter records which contains
 * information about the client environment along with an application
 * specific fields.
 * 
 */
class DemeterRecord extends SQMHashtable implements SQMRecord
{
	private static final int DEMETER_XML_VERSION = 1;
	private static final int DEMETER_PAYLOAD_VERSION = 15;
	private static final String DOUBLE_QUOTES = "\"";
	private static final String DEMETER_RECORDSDIR = "Queued/Records";
	private static final String DEMETERDIR = "Demeter";
    private static final String DEMETERFILE = "demeter_";
    /**
     * Used in both file names. Until setRecType is called it is null, and string concatenation
     * then puts the text null into the name.
     */
    private String mRecordType;
    /**
     * Shared by every instance and written into the dbsave attribute of each formatted payload.
     */
    private static boolean mIsTestMode = false;
    /**
     * Payload held by this record instance.
     */
    private String mPayload;
    private static final long serialVersionUID = -3021727004329971347L;  // generated id
    
	/** 
	 * Constructor
	 * 
	 * @param payload
     *          message to be written to the payload as XML text.  
     *          A typical entry will be of the form 
     *          <tag1>value1</tag1>
     *          <tag2>value2</tag2>
     *          ....
	 */
	public DemeterRecord(String payload)
	{
		// Stores the payload for this record only.
		mPayload = payload;
	}

	@Override
	public String getFormattedRecord(Context context)
	{
		return formatDemeterRecordFields();
	}

	@Override
	public String getFileName(Context context)
	{
		File rawFile = Util.getSubDirectory(context, DEMETERDIR, DEMETER_RECORDSDIR);
		// Queued files carry the record type and the current time in milliseconds, for example
		// demeter_T_12345.xml for type T when the clock reads 12345, under the Queued/Records
		// subdirectory.
		String fileName = DEMETERFILE + mRecordType + "_" + System.currentTimeMillis() + ".xml";
		File logFile = new File(rawFile, fileName);
		if (logFile.exists())
		{
			fileName = DEMETERFILE + mRecordType + "_" + System.currentTimeMillis() + ".xml";
		}
        return logFile.toString();
	
	}

	@Override
	public String getSQMLogFileName(Context context)
	{
		File rawFile = context.getDir(DEMETERDIR, Context.MODE_PRIVATE);
		// Unlike the queued name, this one has no timestamp, so every record of the same type maps
		// to the same file in the app-private Demeter directory.
		String fileName = DEMETERFILE + mRecordType + ".xml";
		File logFile = new File(rawFile, fileName);
		return logFile.toString();
	}
	
	@Override
	public boolean appendFile() {
		return true;
	}

	@Override
	public String getAtrributeValue(String attributeName) {
		return getAttribute(attributeName);
	}

	@Override
	public String getRecType() {
		return mRecordType;
	}

	@Override
	public String getSubRecType() {
		return null;
	}
	
	@Override
	public void setRecType(String recType) 
	{
		mRecordType = recType;
	}

	@Override
	public void setSubRecType(String subrecType) {
	}

	@Override
	public boolean containsAttribute(String key) {
		return containsKey(key);
	}

    /**
     * Format a demeter record
     * 
     * @return a string in the following format for each pair:
     *              <tag1>value1</tag1>
     *              <tag2>value2</tag2>
     */
    public String formatDemeterRecordFields() 
    {
    	StringBuffer xmlStrBuff = new StringBuffer(1024);
    	
    	String xml = null;
    	
    	try
    	{
    		// Attributes are written in the fixed order extAttr1 to extAttr5, and addAttribute
    		// skips any that are unset or empty.
    		addAttribute(xmlStrBuff, "extAttr1");
    		addAttribute(xmlStrBuff, "extAttr2");
    		addAttribute(xmlStrBuff, "extAttr3");
    		addAttribute(xmlStrBuff, "extAttr4");
    		addAttribute(xmlStrBuff, "extAttr5");
    		
    		// The payload text is inserted unescaped, so it must already be valid XML content. The
    		// timestamp is taken when the record is formatted, not when it is constructed.
    		String payloadString = "<payload payloadType=" + DOUBLE_QUOTES + "demeter" + DOUBLE_QUOTES
    				+ " version=" + DOUBLE_QUOTES + DEMETER_PAYLOAD_VERSION + DOUBLE_QUOTES
    				+ " timestamp=" + DOUBLE_QUOTES + System.currentTimeMillis() + DOUBLE_QUOTES
    				+ " dbsave=" + DOUBLE_QUOTES + Boolean.toString(mIsTestMode) + DOUBLE_QUOTES
    				+ ">" + mPayload + "</payload>";
    		xmlStrBuff.append(payloadString);

    		// With only extAttr1 set to P.V2, the result is <diag
    		// version="1"><extAttr1>P.V2</extAttr1>, then a newline, then <payload
    		// payloadType="demeter" version="15" timestamp=...
    		// dbsave="false">payload</payload></diag>.
    		xml = "<diag version=" + DOUBLE_QUOTES + DEMETER_XML_VERSION + DOUBLE_QUOTES + ">"
    				+ xmlStrBuff + "</diag>";
    		Log.i("DemeterRecord", xml);
    	}
    	catch (Exception e)
    	{
    		Log.e("DemeterRecord", e.getMessage());
    	}

        // Null when any step above threw, since xml is only assigned after the whole string is
        // built.
        return xml;
    }

    protected void addAttribute(StringBuffer payloadBuff, String attribute) 
    {
    	String value = getAttribute(attribute);
    	if ((value != null) && (value.length() > 0))
    	{
    		String str = String.format("<%s>%s</%s>\n", attribute, value, attribute);
    		payloadBuff.append(str);
    	}
    }

	public static void setTestMode(boolean testMode) 
	{
		mIsTestMode = testMode;	
	}
}
