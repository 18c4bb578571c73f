/*
 * Holds one auth-check diagnostic record and turns it into XML. Its attributes live in the
 * inherited table, and the payload is a separate string. getFormattedRecord emits a diag element
 * holding whichever of the four extra attributes are non-empty, followed by a payload element
 * stamped with the current time. getFileName and getSendFileName both resolve inside the app's
 * private SQM directory: one names the file records collect in, the other the file being uploaded.
 * The header and footer wrap the collected records into one list element for upload.
 */
package com.sollevel.sqm;

import android.content.Context;

import java.io.File;

class SQMAuthCheckRecord extends SQMHashtable implements SQMRecord
{
	private static final long serialVersionUID = -4701900485748384416L;
	private String mRecType = null;
	private String mRecSubType = null;

	private static final String TYPE = "authcheck";
	private static final String SQMDIR = "SQM";
	private static final String SQMFILE = "authcheck_diag.xml";
	private static final String SQMSENDFILE = "sending_authcheck_diag.xml";

	public static final String DIAG = "diag";
	public static final String PAYLOAD = "payload";

	//This is for Profile ID and Profile Version
	public static final String EXTRA_ATT_1  = "extAttr1";
	//This is for client ID.
	public static final String EXTRA_ATT_2  = "extAttr2";
	//This is for Session Id
	public static final String EXTRA_ATT_3  = "extAttr3";
	//This is for NAI/user name
	public static final String EXTRA_ATT_4  = "extAttr4";

	public static final String KEY_ACH="ach";
	public static final String KEY_REASONCODE="reasonCode";

	@Override
	public String getFileName(Context context) {
		File SQMFilePath = context.getDir(SQMDIR, Context.MODE_PRIVATE);
		return new File(SQMFilePath, SQMFILE).toString();
	}
	public String getSendFileName(Context context) {
		File SQMFilePath = context.getDir(SQMDIR, Context.MODE_PRIVATE);
		return new File(SQMFilePath, SQMSENDFILE).toString();
	}


	/**
	 * Emits one element named after the key and skips null or empty values; for example, extAttr2
	 * set to "abc" gives "<extAttr2>abc</extAttr2>" plus a newline.
	 */
	protected void addAttribute(StringBuffer sb, String value) {
		String attribute = getAttribute(value);
		if (attribute != null && attribute.length() > 0)
			sb.append(String.format("<%s>%s</%s>\n", value, attribute, value));
	}

	public String formatACRecordFields()
	{
		StringBuffer sb = new StringBuffer(1024);

		addAttribute(sb, EXTRA_ATT_1);
		addAttribute(sb, EXTRA_ATT_2);
		addAttribute(sb, EXTRA_ATT_3);
		addAttribute(sb, EXTRA_ATT_4);

		return String.format("<diag>%s</diag>", sb + getPayloadNode());
	}

	String getPayloadNode() {
		// The version is fixed at 2, and the timestamp is taken when formatting, not when the
		// payload was set, so formatting the same record twice gives different strings.
		return String.format("<payload payloadType=\"%s\" version=\"%d\" timestamp=\"%d\"> %s </payload>",
				SQMAuthCheckRecord.TYPE, 2, System.currentTimeMillis(), getPayload());
	}

	private String mPayload;

	private String getPayload() {
		return mPayload;
	}

	public void setPayload(String payload) {
		this.mPayload = payload;
	}

	public String getXMLHeader() { return "<sqmList>"; }
	public String getXMLFooter() { return "</sqmList>"; }

	/**
	 * Generate the formatted XML record.
	 */
	public String getFormattedRecord(Context context)
	{
		return formatACRecordFields();
	}

	public boolean containsAttribute(String key) {
		return containsKey(key);
	}
	public String getAtrributeValue(String key) {
		return get(key);
	}

	public String getRecType() {
		return mRecType;
	}

	public void setRecType(String recType) {
		mRecType = recType;
	}

	public String getSubRecType() {
		return mRecSubType;
	}

	public void setSubRecType(String subRecType){
		mRecSubType = subRecType;
	}

	/**
	 * getSQMLogFileName
	 * @return sqmFileName
	 */
	public String getSQMLogFileName(Context context) {
		return getFileName(context);
	}
	public boolean appendFile() {
		return true;
	}

}
