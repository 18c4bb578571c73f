/*
 * Holds one false positive diagnostic record as string attributes plus a BSSID list, and renders
 * it as a diag element whose payload is JSON. formatFPRecordFields writes the three extAttr
 * elements, then a payload element carrying type fpr, version 2 and the current time in
 * milliseconds. The payload contains {"fpr":{...}} with the reason code, a BSSID array when the
 * list is non-empty, and a Loc object when latitude or longitude is set. appendFile returns true,
 * so stored records build up in one file; the sqmList header and footer are added only when the
 * helper uploads that file.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SQMFalsePositiveRecord extends SQMHashtable implements SQMRecord
{
	/*
	 * here's the xml format:
	 * <sqmList>
	 *   <diag>
	 *     <extAttr1>my ref 1</extAttr1>
	 *     <extAttr2>my ref 2</extAttr2>
	 *     <extAttr3>my ref 3</extAttr3>
	 *     <payload payloadType="fpr" version="2" timestamp="1552145588882">
	 *     {
	 *       "fpr":
	 *       {
	 *          "reasonCode":"small",
	 *          "BSSIDs":["ax:fe:g5","f4:4z:1r","b4:cd:b1"],
	 *          "Loc":{"Lat":"77.943 N","Lon":"40.134 W","Source":"GPS"}
	 *       }
	 *     }
	 *     </payload>
	 *   </diag>
	 * </sqmList>
	 */

	// =======================================
	// Constants
	// =======================================

	private static final String SQMFILE="sqm_false_positive.xml";
	/**
	 * The helper renames the main file to this name before uploading, so records written in the
	 * meantime go into a new main file.
	 */
	private static final String SQMSENDFILE="sending_sqm_false_positive.xml";
	private static final String SQMDIR="SQM";
	private static final String TYPE = "fpr";
	/**
	 * TYPE and VERSION are written as attributes of every payload element.
	 */
	private static final int VERSION = 2;
	private static String TAG = "OM.SQMFalsePositiveRecord";

	/*
	 * Bssid sent as jsonarray
	 */
	public static final String KEY_BSSIDs = "BSSIDs";
	public static final String KEY_FPR = "fpr";
	public static final String KEY_REASONCODE = "reasonCode";

	/*
	 * Location as json object
	 */
	public static final String KEY_LOC = "Loc";
	public static final String KEY_LAT = "Lat";
	public static final String KEY_LON = "Lon";
	public static final String KEY_SOURCE = "Source";

	/*
	 * This is not sent in current implementation
	 */
	public static final String KEY_SSID = "SSIDs";

	/**
	 * Only the three extAttr keys become XML elements; every other attribute appears only inside
	 * the JSON payload.
	 */
	public static final String EXTRA_ATT_1="extAttr1";	//client id
	public static final String EXTRA_ATT_2="extAttr2";
	public static final String EXTRA_ATT_3="extAttr3";
	public static final String LOC_CLASS = "loc_class";

	public static final String DIAG = "diag";
	public static final String PAYLOAD = "payload";

	//record type
	private String	mRecType;

	//record sub-type
	private String	mRecSubType;

	//List of BSSIDs
	private List<String> mBSSIDs;

	// =======================================
	// Constructors
	// =======================================

	SQMFalsePositiveRecord() {
	}

	// =======================================
	// Getter & Setter
	// =======================================

	// implement SQMRecord interface

	public String getFileName(Context context) {
		return new File(context.getDir(SQMDIR, Context.MODE_PRIVATE), SQMFILE).toString();
	}

	public String getSendFileName(Context context) {
		return new File(context.getDir(SQMDIR, Context.MODE_PRIVATE), SQMSENDFILE).toString();
	}


	public String getXMLHeader() {
		return "<sqmList>";
	}

	public String getXMLFooter() {
		return "</sqmList>";
	}


	/**
	 * Writes the element and a newline only when the value is non-empty, so an unset extAttr
	 * leaves no element.
	 */
	protected void addAttribute(StringBuffer record, String key) {
		String value = getAttribute(key);
		if (null!=value && value.length()>0) {
			record.append(String.format("<%s>%s</%s>\n", key, value, key));
		}
	}

	public void setBSSIDS(List<String> aBSSIDList) {
		// Stores the list reference as given; it is read only when the payload is formatted.
		mBSSIDs = aBSSIDList;
	}

	public String formatFPRecordFields() {
		StringBuffer record = new StringBuffer(1024);

		addAttribute(record, "extAttr1");
		addAttribute(record, "extAttr2");
		addAttribute(record, "extAttr3");
		// The payload node follows the extAttr elements, giving, for example,
		// <diag><extAttr1>..</extAttr1> then <payload ...> {...} </payload></diag>.
		return String.format("<%s>%s</%s>", DIAG, record.append(getPayloadNode()), DIAG);
	}

	String getPayloadNode() {
		// The timestamp is taken at formatting time, that is, when the record is written, not when
		// its attributes were set.
		return String.format("<payload payloadType=\"%s\" version=\"%d\" timestamp=\"%d\"> %s </payload>", TYPE, VERSION, System.currentTimeMillis(), getPayload());
	}

	public String getFormattedRecord(Context context) {
		return formatFPRecordFields();
	}

	public boolean containsAttribute(String key) {
		return this.containsKey(key);
	}

	public String getAtrributeValue(String key) {
		return this.get(key);
	}

	public String getRecType() {
		return mRecType;
	}

	public String getSQMLogFileName(Context aContext) {
		return getFileName(aContext);
	}

	public String getSubRecType() {
		return mRecSubType;
	}

	/**
	 * Creates json payload node
	 * @return
	 */
	private String getPayload() {
		JSONObject fprValue = new JSONObject();
		JSONObject main = new JSONObject();

		// JSON errors are logged and the object built so far is returned, so formatting does not
		// throw from here.
		try {			
			fprValue = getFPRValue();

			main.put(KEY_FPR, fprValue);
		} catch (JSONException e) {

			Log.e(TAG, e.getMessage());
		}

		return main.toString();
	}

	/**
	 * Creates json array from List<String> bssids
	 * @return
	 */
	private JSONArray getBssidValue() {
		JSONArray array = null;
		// Returns null for a missing or empty list, which getFPRValue treats as leaving BSSIDs
		// out.
		if(mBSSIDs != null && mBSSIDs.size() > 0) {
			array = new JSONArray();
			for(String bssid : mBSSIDs) {
				array.put(bssid);
			}
		}
		return array;
	}

	private JSONObject getFPRValue() {
		JSONObject fpr = new JSONObject();

		try {
			// put with a null value removes the key in org.json, so a record without a reason code
			// has no reasonCode entry.
			fpr.put(KEY_REASONCODE, getAttribute(KEY_REASONCODE));

			JSONArray bssids = getBssidValue();

			if(bssids != null) {
				if(bssids.length() >0) {
					fpr.put(KEY_BSSIDs, bssids);
				}
			}

			String lat = getAttribute(KEY_LAT);
			String lon = getAttribute(KEY_LON);

			// Loc is added when either coordinate is non-empty; the null-valued keys are then
			// dropped, so only Lat set gives "Loc":{"Lat":"..."}.
			if(!StringUtil.isNullOrEmpty(lat) ||
					!StringUtil.isNullOrEmpty(lon))
				fpr.put(KEY_LOC, getLocationValue());
		} catch (JSONException e) {

			Log.e(TAG, e.getMessage());
		}

		return fpr;
	}

	/**
	 * Converts location info as Json object
	 * @return
	 */
	private JSONObject getLocationValue() {
		JSONObject location = new JSONObject();
		try {
			location.put(KEY_LAT, getAttribute(KEY_LAT));              
			location.put(KEY_LON, getAttribute(KEY_LON));              
			location.put(KEY_SOURCE, getAttribute(KEY_SOURCE));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return location;
	}

	public boolean appendFile() {
		// True makes SQMDataCollector open the file in append mode, so records build up until the
		// helper moves them for upload.
		return true;
	}

	public void setRecType(String recType) {
		mRecType = recType;
	}

	public void setSubRecType(String subType) {
		mRecSubType = subType;
	}

}
