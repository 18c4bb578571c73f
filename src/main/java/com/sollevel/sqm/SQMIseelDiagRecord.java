/*
 * Holds one ISEEL diagnostic record as string attributes plus an NAI value, and formats it as a
 * diag XML element whose extAttr children are followed by a payload element with JSON content. It
 * also names the collector and send files in the app-private SQM directory and supplies the list
 * tags that wrap stored records for upload.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class SQMIseelDiagRecord extends SQMHashtable implements SQMRecord
{
	
	private static final int ISEEL_DIAG_MIGRATION_VERSION = 1;
	private static final String SQMSENDFILE = "sending_iseel_diag.xml";
	private static final String ISEEL_DIAG_SQMFILE = "iseel_diag.xml";
	private String mRecType;
	private String mRecSubType;
	private String mNaiString;


	private static final long serialVersionUID = -4262059590032977759L;
	private static final String TAG = "OM.SQMIseelDiagRecord";

    /**
     * Emits <key>value</key> only for a non-empty value, e.g. a null error message leaves no
     * extAttr4 element.
     */
    protected void addAttribute(StringBuffer buffer, String key) {
        String val = this.getAttribute(key);
        if ( val != null && val.length() > 0 ) {
            buffer.append(String.format("<%s>%s</%s>\n",
                key, val, key));
        }
    }

	public String formatRecordFields()
	{
		 StringBuffer buffer = new StringBuffer(1024);

		addAttribute(buffer, "extAttr1");
		addAttribute(buffer, "extAttr2");
		addAttribute(buffer, "extAttr3");
		addAttribute(buffer, "extAttr4");

		String sqmStr = buffer.append(getPayloadNode()).toString();

		String xmlHeaderStr = "xsi:noNamespaceSchemaLocation=\"diag.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";

		sqmStr = String.format("<diag %s>\n%s\n</diag>", xmlHeaderStr, sqmStr.toString());
		return sqmStr;
	}


	/**
	 * For NAI "x" the content is {"iseelRequestDetails":{"nai":"x"}}, with payload type
	 * iseelcheck, version 1 and the current time in milliseconds as timestamp.
	 */
	String getPayloadNode()
	{
	    String nodeValue;
	    try {
	        JSONObject nai = new JSONObject();
            nai.put("nai", mNaiString);

            JSONObject payload = new JSONObject();
            payload.put("iseelRequestDetails", nai);

            nodeValue = payload.toString();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            // On a JSON error the payload element is still written, with empty content.
            nodeValue = "";
        }
		return String.format("<payload payloadType=\"%s\" version=\"%d\" timestamp=\"%d\">%s</payload>",
				"iseelcheck",
				ISEEL_DIAG_MIGRATION_VERSION, System.currentTimeMillis(), nodeValue);
	}

	void setNAIString(String s) {
	    mNaiString = s;
	}

	@Override
    public String getFormattedRecord(Context context)
    {
        return formatRecordFields();
    }

    @Override
	public boolean containsAttribute(String key)
	{
		return this.containsKey(key);
	}

	@Override
	public String getAtrributeValue(String key)
	{
		return this.get(key);
	}

	@Override
	public String getRecType()
	{
		return mRecType;
	}

	@Override
	public void setRecType(String recType)
	{
		mRecType = recType;

	}

	@Override
	public String getSubRecType()
	{
		return mRecSubType;
	}

	@Override
	public void setSubRecType(String recSubType)
	{
		mRecSubType = recSubType;
	}

	@Override
	public String getSQMLogFileName(Context context)
	{
		return getFileName(context);
	}

	@Override
	public String getFileName(Context context)
	{
		// getDir creates the private SQM directory when needed, so both file names point into the
		// same folder.
		File dir = context.getDir("SQM", Context.MODE_PRIVATE);
		return new File(dir, ISEEL_DIAG_SQMFILE).toString();
	}

	public String getSendFileName(Context context)
	{
		File dir = context.getDir("SQM", Context.MODE_PRIVATE);
		return new File(dir, SQMSENDFILE).toString();
	}
	public boolean appendFile()
	{
		return true;
	}

	public String getXMLFooter()
	{
		return "</sqmList>";
	}
	public String getXMLHeader()
	{
		return "<sqmList>";
	}

}
