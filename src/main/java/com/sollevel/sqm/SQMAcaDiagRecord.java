/*
 * Holds one ACA migration diagnostic record. It keeps extAttr strings in the inherited hashtable
 * plus a payload object, and renders them as a diag element whose payload child carries the
 * request and response as HTML-encoded JSON. It implements SQMRecord, so SQMAcaDiagHelper can pass
 * it to SQMDataCollector.writeSQMRecord. Records accumulate in aca_diag.xml; at upload
 * SQMAcaDiagHelper renames that file to sending_aca_diag.xml and wraps its contents in
 * getXMLHeader and getXMLFooter, so the back-to-back diag elements form one sqmList document.
 */
package com.sollevel.sqm;

import android.content.Context;
import android.text.TextUtils;

import com.sollevel.aca.AcaMigrationDiagPayload;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACA SQM Diagnostic records
 */
class SQMAcaDiagRecord extends SQMHashtable implements SQMRecord {
    private static final String TAG = "SQMAcaDiagnosticRecord";
    private static final long serialVersionUID = 850443492641198549L;
    private static final String SQMDIR = "SQM";
    private static final String SQMFILE = "aca_diag.xml";
    private static final String SQMSENDFILE = "sending_aca_diag.xml";
    private static final String SUCCESS = "Success";
    /**
     * Written as the version attribute of every payload element.
     */
    private static final int ACA_MIGRATION_VERSION = 1;

    /**
     * When null, getPayloadInJson returns an empty string, so the payload element has no JSON
     * body.
     */
    private AcaMigrationDiagPayload mPayload;
    private String mRecSubType;
    private String mRecType;

    /**
     * @param context, the context where the file is to be saved
     * @return String path of file where the sqm records need to saved
     */
    public String getFileName(Context context) {
        // Context.getDir creates the private SQM directory if it does not exist yet, so callers
        // get a usable path on first use.
        File dir = context.getDir(SQMDIR, Context.MODE_PRIVATE);
        File file = new File(dir, SQMFILE);
        return file.toString();
    }


    /**
     * Lives in the same directory as getFileName, which lets the helper move one file to the other
     * with a plain renameTo.
     */
    public String getSendFileName(Context context) {
        File dir = context.getDir(SQMDIR, Context.MODE_PRIVATE);
        File file = new File(dir, SQMSENDFILE);
        return file.toString();
    }

    /**
     * Add an attribute to the buffer if it exists in the Hashtable
     *
     * @param sb   Buffer to hold the attribute
     * @param attr Name of attribute to add
     */
    protected void addAttribute(StringBuffer sb, String attr) {
        final String value = getAttribute(attr);
        // Null and empty values write nothing, so an absent key leaves no empty element; for
        // example, extAttr3 is skipped when the helper set only extAttr2 to the device id.
        if (value != null && value.length() > 0) {
            sb.append(String.format("<%s>%s</%s>\n", attr, value, attr));
        }
    }

    /**
     * Format the SQM ACA Diagnostic record into String
     *
     * @return String representation of the SQM ACA Diagnostic record
     */
    public String formatACRecordFields() {
        StringBuffer sb = new StringBuffer(1024);

        addAttribute(sb, SQMAcaDiagHelper.EXTRA_ATT_1);
        addAttribute(sb, SQMAcaDiagHelper.EXTRA_ATT_2);
        addAttribute(sb, SQMAcaDiagHelper.EXTRA_ATT_3);
        // extAttr4 appears only if some caller has set it.
        addAttribute(sb, "extAttr4");


        StringBuilder diagSB = new StringBuilder().append(sb)
                .append(getPayloadNode());

        // Example result: a diag element holding extAttr1 with 0.V0, then extAttr2, each attribute
        // element followed by a newline, and then the payload element.
        sb = new StringBuffer(String.format("<diag>%s</diag>", diagSB));

        return sb.toString();
    }


    String getPayloadNode() {
        // The timestamp is taken when the record is formatted, not when the event happened. The
        // JSON is HTML-encoded, so {"a":"b"} is written as {&quot;a&quot;:&quot;b&quot;}.
        String payload = String.format("<payload payloadType=\"%s\" version=\"%d\" timestamp=\"%d\"> %s </payload>",
                "acamigration", ACA_MIGRATION_VERSION, System.currentTimeMillis(), TextUtils.htmlEncode(getPayloadInJson()));

        return payload;
    }

    /**
     * Produces {"acaMigrationRecord":{"acaRequestParams":{...},"acaMigrationResponse":{...}}}. On
     * a JSONException the error is logged and whatever was built so far is returned.
     */
    private String getPayloadInJson() {
        if (mPayload != null) {
            JSONObject acaRequestNode = getAcaRequestJson(mPayload.mRequestParams);
            JSONObject acaResponseNode = getAcaResponseJson(mPayload.mResponseParams);

            JSONObject records = new JSONObject();
            try {
                JSONObject acaMigrationNode = new JSONObject();
                acaMigrationNode.put("acaRequestParams", acaRequestNode);
                acaMigrationNode.put("acaMigrationResponse", acaResponseNode);
                records.put("acaMigrationRecord", acaMigrationNode);

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            return records.toString();
        }
        return "";
    }

    public void setPayload(AcaMigrationDiagPayload payload) {
        mPayload = payload;
    }


    @Override
    public String getFormattedRecord(Context context) {
        // The context is not needed, because the fields come only from this record's attributes
        // and payload.
        return formatACRecordFields();
    }

    @Override
    public boolean containsAttribute(String attrName) {
        return containsKey(attrName);
    }

    @Override
    public String getAtrributeValue(String attrName) {
        // Returns the raw stored value, without the element wrapping that addAttribute applies.
        return get(attrName);
    }


    @Override
    public String getRecType() {
        return mRecType;
    }

    @Override
    public void setRecType(String recType) {
        mRecType = recType;
    }

    @Override
    public boolean appendFile() {
        // Returns true for every record of this class.
        return true;
    }

    public String getXMLFooter() {
        return "</sqmList>";
    }

    /**
     * The log file holds only diag elements back to back; this root and the footer turn the
     * uploaded body into one XML document.
     */
    public String getXMLHeader() {
        return "<sqmList>";
    }


    @Override
    public String getSubRecType() {
        return mRecSubType;
    }

    @Override
    public void setSubRecType(String subRecType) {
        mRecSubType = subRecType;
    }

    @Override
    public String getSQMLogFileName(Context context) {
        return getFileName(context);
    }

    /**
     * Every request field is put under a fixed JSON key; with org.json a null value removes the
     * key, so missing fields are simply absent. A null requestParams gives an empty object.
     */
    private JSONObject getAcaRequestJson(AcaMigrationDiagPayload.RequestParams requestParams) {
        JSONObject acaRequestJSONObject = new JSONObject();
        if (requestParams != null) {
            try {
                acaRequestJSONObject.put("lang", requestParams.getLang());
                acaRequestJSONObject.put("targetplatform", requestParams.getTargetplatform());
                acaRequestJSONObject.put("targetclass", requestParams.getTargetclass());
                acaRequestJSONObject.put("productname", requestParams.getProductname());
                acaRequestJSONObject.put("productversion", requestParams.getProductversion());
                acaRequestJSONObject.put("guid", requestParams.getGuid());
                acaRequestJSONObject.put("manufacturer", requestParams.getManufacturer());
                acaRequestJSONObject.put("model", requestParams.getModel());
                acaRequestJSONObject.put("username", requestParams.getUsername());
                acaRequestJSONObject.put("passwordpresent", requestParams.getPasswordpresent());
                acaRequestJSONObject.put("profileid", requestParams.getProfileid());
                acaRequestJSONObject.put("customerid", requestParams.getCustomerid());
                acaRequestJSONObject.put("dialerid", requestParams.getDialerId());
                acaRequestJSONObject.put("timeStamp", requestParams.getTimestamp());
                acaRequestJSONObject.put("emailaddress", requestParams.getEmailaddress());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return acaRequestJSONObject;
    }

    private JSONObject getAcaResponseJson(AcaMigrationDiagPayload.ResponseParams responseParams) {
        JSONObject acaResponseJSONObject = new JSONObject();
        if (responseParams != null) {
            try {
                acaResponseJSONObject.put("httpResponseCode", responseParams.getHttpResponseCode());
                acaResponseJSONObject.put("error", responseParams.getError());
                acaResponseJSONObject.put("acaMigrationResponseCode", responseParams.getAcaMigarationResponseCode());
                acaResponseJSONObject.put("timeStamp", responseParams.getTimestamp());
                // The username is included only when acaMigrationResponseCode equals Success
                // ignoring case: SUCCESS adds it, while Failed or a null code leaves it out.
                if (!StringUtil.isNullOrEmpty(responseParams.getAcaMigarationResponseCode()) && responseParams.getAcaMigarationResponseCode().equalsIgnoreCase(SUCCESS)) {
                    acaResponseJSONObject.put("username", responseParams.getUsername());
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return acaResponseJSONObject;
    }
}
