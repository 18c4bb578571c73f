/*
 * Holds one FHIS diagnostic record as string attributes and renders it as an XML sqmList document.
 * Its payload element carries selected attributes as compressed, Base64-encoded JSON. It also owns
 * the static list of pending file paths shared with the helper: getFileName builds and appends a
 * new path under the private "SQM" directory, while addFile and fileListContains let the directory
 * scan add entries without duplicates. Values are read back through the XML-escaping getAttribute,
 * so both the header elements and the JSON text carry escaped values.
 */
package com.sollevel.sqm;

import android.content.Context;
import android.util.Base64;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SQMFhisRecord extends SQMHashtable implements SQMRecord
{

    private static final long serialVersionUID = 3627546934383294805L;

    private static String TAG = "OM.SQMFhisRecord";
    private static final String SQMDIR = "SQM";
    private static final String SQMFILE = "sqm_fhis.xml";
    private static final String SQMSENDFILE = "sending_sqm_fhis.xml";
    /**
     * Static and public, so every record and the helper share one list of absolute paths; entries
     * are appended on creation or scan and removed after upload.
     */
    public static List<String> mFileNameList = new ArrayList<String>();

    /**
     * fhis sqm record payload version
     */

    public static final int FHIS_SQM_RECORD_VERSION = 3;
    
    private static final String TYPE = "fhis";
    
    //Probe URL
    public static final String KEY_CAPTIVE_PAGE_URL = "probeURL";
    
    //Probe Response
    public static final String KEY_HTML_PAGE_SOURCE = "captivePageSource";
    
    //SSID of the network after connecting
    public static final String KEY_SSID = "ssid";
    
    //BSSID of the network after connecting
    public static final String KEY_BSSID = "bssid";
    
    //Regex Match Status 
    public static final String KEY_REGEX_MATCH = "regexMatch";
    
    //Regex Used 
    public static final String KEY_REGEX = "regex";

    //FHIS Configuration
    public static final String KEY_FHIS_CONFIG = "fhisconfig";
    
    public static final String KEY_FHIS_ACTIONS_QUEUE = "fhisActionsQueue";
    
    // clientID and bssid
    public static final String EXTRA_ATT_1 = "extAttr1";
    public static final String EXTRA_ATT_2 = "extAttr2";
    /* attrb3 is for SQM error codes */
    public static final String EXTRA_ATT_3 = "extAttr3";
    /* attrb4 will be Profile ID  */
    public static final String EXTRA_ATT_4 = "extAttr4";

    // SQM FHIS RECORD TYPE/SUB RECORD TYPE
    public static final String DIAG = "diag";
    public static final String PAYLOAD = "payload";

    public static List<String> getFileNameList()
    {
        return mFileNameList;
    }
    
    /**
     * Ignores a null name and any name already present.
     */
    public static void addFile(String fileName){
        if(mFileNameList != null && fileName !=null){
            if(!mFileNameList.contains(fileName)){
                mFileNameList.add(fileName);       
            }
        }
    }
    
    /**
     * Empty attributes are left out; extAttr1 = "abc" gives "<extAttr1>abc</extAttr1>" followed by
     * a newline.
     */
    protected void addAttribute(StringBuffer sb, String name){
        String value = getAttribute(name);
        if(value != null && value.length() > 0){
            sb.append(String.format("<%s>%s</%s>\n", name, value, name));
        }
    }

    public String formatFhisRecordFields()
    {
        StringBuffer sb = new StringBuffer(1024);
        addAttribute(sb, EXTRA_ATT_1); //clientid
        addAttribute(sb, EXTRA_ATT_2); //bssid
        addAttribute(sb, EXTRA_ATT_3); //errorcode
        addAttribute(sb, EXTRA_ATT_4); //profileid

        // The result has the form <sqmList><diag>extAttr elements followed by the payload
        // element</diag></sqmList>.
        String diagContent =
                String.format("<sqmList><%s>%s</%s></sqmList>", DIAG,
                        sb + getPayloadNode(), DIAG);
        return diagContent;
    }

    String getPayloadNode()
    {
        // At time 1000 the element is <payload payloadType="fhis" version="3" timestamp="1000">
        // base64 </payload>.
        String payLoadNode =
                String.format("<%s payloadType=\"%s\" version=\"%d\" timestamp=\"%d\"> %s </%s>", PAYLOAD, TYPE,
                        FHIS_SQM_RECORD_VERSION, getCurrentUnixTime(), getPayload(), PAYLOAD);
        return payLoadNode;
    }
    
    /**
     * Empty values are not put into the JSON at all, and any JSONException is logged and the key
     * skipped.
     */
    private void setValue(JSONObject jsonObject, String key){
        String value = null;
        try {
            value = getAttribute(key);
            if(!StringUtil.isNullOrEmpty(value))
                jsonObject.put(key, getAttribute(key));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    private String getPayload(){
        String encodedPayload;
        JSONObject jsonObject = new JSONObject();
        
        setValue(jsonObject, KEY_CAPTIVE_PAGE_URL);
        setValue(jsonObject, KEY_HTML_PAGE_SOURCE);
        setValue(jsonObject, KEY_SSID);
        setValue(jsonObject, KEY_BSSID);
        setValue(jsonObject, KEY_REGEX_MATCH);
        setValue(jsonObject, KEY_REGEX);
        setValue(jsonObject, KEY_FHIS_CONFIG);
        setValue(jsonObject, KEY_FHIS_ACTIONS_QUEUE);
        
        // The JSON text is compressed, then Base64-encoded with NO_WRAP so it sits in one text
        // node without line breaks.
        byte[] compressedPayload = ZipUtil.compress(jsonObject.toString());
        encodedPayload = Base64.encodeToString(compressedPayload, Base64.NO_WRAP);
        return encodedPayload;
    }

    public static boolean fileListContains(String fileName)
    {
     return mFileNameList.contains(fileName);
        
    }

    // interface functions
    public boolean containsAttribute(String key)
    {
        return containsKey(key);
    }

    public String getAtrributeValue(String key)
    {
        return get(key);
    }

    public String getRecType()
    {
        return null;
    }

    public String getSubRecType()
    {
        return null;
    }

    public void setRecType(String recType)
    {

    }

    public void setSubRecType(String recType)
    {

    }

    public String getFormattedRecord(Context context)
    {
        return formatFhisRecordFields();
    }

    public String getFileName(Context context)
    {
        // The name joins the escaped SSID, extAttr2 and the time in seconds, e.g.
        // "Home-aa-1000-sqm_fhis.xml".
        long unixtime = getCurrentUnixTime();
        String SQIfileName = getAttribute(SQMFhisRecord.KEY_SSID)
                + "-" + getAttribute(SQMFhisRecord.EXTRA_ATT_2)
                + "-" + unixtime
                + "-" + SQMFhisRecord.SQMFILE;

        // Using the current size as the index makes the add below an append.
        int index = mFileNameList.size();
        String absoluteSQMFileName;
        File dir = context.getDir(SQMDIR, Context.MODE_PRIVATE);

        // getName keeps only the last path segment, so a "/" in the SSID drops everything before
        // it.
        File file = new File(dir, new File(SQIfileName).getName());
        absoluteSQMFileName = file.toString();
        // add to our file names
        if (mFileNameList != null && !mFileNameList.contains(absoluteSQMFileName))
            mFileNameList.add(index, absoluteSQMFileName);

        return absoluteSQMFileName;
    }

    /**
     * Rejects a null or empty key without storing anything; a null value is stored as "".
     */
    public SQM_ERR_CODE setAttribute(String key, String value)
    {
        if (key == null || key.length() == 0)
            return SQM_ERR_CODE.ERR_FAIL_INVALID_INPUT_PARAMS;
        if (value == null)
            value = "";
        super.put(key, value);
        return SQM_ERR_CODE.ERR_SUCCESS;
    }

    public String getSQMLogFileName(Context context)
    {
        return getFileName(context);
    }

    public boolean appendFile()
    {
        return false;
    }

    public long getCurrentUnixTime()
    {
        // Seconds since the Unix epoch, used for both file names and the payload timestamp.
        long unixTime = System.currentTimeMillis() / 1000L;
        return unixTime;
    }
}
