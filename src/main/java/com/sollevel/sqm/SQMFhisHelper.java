/*
 * Builds FHIS diagnostic records from a tree of accumulators, passes each one to
 * SQMDataCollector.writeSQMRecord, and later uploads the written files over HTTP. A static list of
 * file paths held by SQMFhisRecord links these steps. The constructor seeds that list from the
 * private "SQM" directory. sendFhisRecords posts each listed file, using its list index as the
 * request id, and the HTTP callback maps that id back to a path so it can delete the file after a
 * 200 response. createFhisRecord reuses one record instance, locking on this helper and clearing
 * the record before each fill.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

class SQMFhisHelper
{
    private Context mContext;
    /**
     * Lazily created single instance; it keeps the Context of whichever caller created it first.
     */
    private static SQMFhisHelper mSqmFhisHelper = null;
    private static String TAG = "OM.SQMFhisHelper";
    private static final String SQMDIR = "SQM";
    /**
     * The one record that every createFhisRecord call clears, refills and writes, so its contents
     * only mean something inside that synchronized block.
     */
    private SQMFhisRecord mSqmSQMFhisRecord = new SQMFhisRecord();
    
    /**
     * Created once in the constructor and reused for every upload, so settings made on its client,
     * such as content type, carry over between requests.
     */
    OMHttpClientHelper mHttpHelper = null;
    
    /**
     * This class is helper class to send http record to server.
     *
     */
    private class OMHttpClientHelper implements HttpCallBack
    {
        OMHttpClient mHttpClient = null;
        public OMHttpClient getHttpClient()
        {
            return mHttpClient;
        }
        
        public OMHttpClientHelper(String name)
        {
            mHttpClient = new OMHttpClient(this, name);
        }
        
        public void sendHttpRequest(String url, int method, String data, int
         requestid)
        {
            mHttpClient.sendHttpRequest(url, method, data, requestid);
        }
        // intercept http response and take necessary actions
        public void httpInterfaceCallback(UserRequest userRequest)
        {
            // Only status 200 counts as delivered; on any other status the file stays on disk and
            // in the list, so a later sendFhisRecords call sends it again.
            if (mHttpClient.getStatusCode() == 200)
            {
                String fileName = "";
                try
                {
                    final int requestId = userRequest.getRequestId();
                    final List<String> names = SQMFhisRecord.getFileNameList();
                    // The request id is the index the path had in the shared list when it was
                    // sent. An out-of-range id leaves fileName as "", and new File("") does not
                    // exist, so only the "does not exist" log runs.
                    if(requestId < names.size())
                        fileName = names.get(requestId);
                    
                    File file = new File(fileName);
                    if (file.exists())
                    {
                        // we successfully sent this file, delete it.
                        if (file.delete() == false)
                        {
                            Log.e(TAG, String.format("Unable to delete fhis sqm diag file : %s", file));
                        }
                        else
                        {
                            names.remove(file);
                            Log.i(TAG, "Successfully sent  fhis SQM connection records, sent file", file);
                        }
                    }
                    else
                    {
                        Log.i(TAG, "sqm file %s does not exists ", file);
                    }
                }
                catch (SecurityException se)
                {
                    Log.e(TAG, String.format("SecurityException %s",
                            se.getMessage()));
                }
                catch (Exception e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
            else
            {
                // On failure, logs the status and any response body; the file is left in place.
                Log.e(TAG, String.format("Failed to upload SQM fhis record: HTTP status=%d",
                       mHttpClient.getStatusCode()));
                if (mHttpClient.getResponseData() != null)
                {
                    Log.e(TAG, mHttpClient.getResponseData());
                }
            }
        }

    }
    
    
    
    /**
     * Scanning the directory here queues files that were already on disk before this helper
     * existed.
     */
    public SQMFhisHelper(Context context){
        
        mContext = context;
        mHttpHelper = new OMHttpClientHelper("iPassSQM");
        getFhisSqmFileList();
    }
    

    /**
     * Later calls get the existing helper, and the context they pass is ignored.
     */
    public static SQMFhisHelper getInstance(Context context)
    {
        if (mSqmFhisHelper == null)
        {
            mSqmFhisHelper = new SQMFhisHelper(context);
        }
        
        return mSqmFhisHelper;
    }
    
    private void getFhisSqmFileList()
    {
        File dir = mContext.getDir(SQMDIR, Context.MODE_PRIVATE);
        // new File(dir, "/") resolves to the directory itself; listFiles returns null if it is not
        // a readable directory, which the check below treats the same as empty.
        File files[] = new File(dir, "/").listFiles();
        if (files != null && files.length != 0)
        {
            for (int i = 0; i < files.length; i++)
            {
                String fileName = files[i].toString();
                // Paths already listed are skipped, so repeated scans add no duplicates. A name is
                // queued only if it contains "-sqm_fhis.xml" and not "-sqm_fhis.xml.txt":
                // "Home-aa-1000-sqm_fhis.xml" is taken, while the same name with ".txt" added is
                // skipped.
                if(!SQMFhisRecord.fileListContains(fileName)){
                    if (fileName.contains("-sqm_fhis.xml")
                            && !fileName.contains("-sqm_fhis.xml.txt"))
                        SQMFhisRecord.addFile(fileName);
                }
            }
        }
    }
    /**
     *This will enclose all probe response values. 
     *
     * 
     * @param accumulator
     * @param bssid
     */
    public void createFhisRecord(OMAccumulator accumulator, String bssid){
        
        // Serializes fills of the shared record so two callers cannot interleave attributes before
        // it is written.
        synchronized (this)
        {
            if (mSqmSQMFhisRecord != null)
            {
                // Drops every attribute from the previous record, so values a branch below does
                // not set are absent rather than stale.
                mSqmSQMFhisRecord.clear();
                
                // With a null accumulator no attributes are set, but the empty record is still
                // written by the steps after this block.
                if (accumulator != null)
                {
                    OMAccumulator networkInfoAcc = null;
                    setAttribute(SQMFhisRecord.EXTRA_ATT_1,
                            ApplicationPrefs.getInstance(mContext)
                                    .getClientID());
                    setAttribute(SQMFhisRecord.EXTRA_ATT_2, bssid);

                    /* extAttr4 carries the profile ID and version */
                    setAttribute(SQMFhisRecord.EXTRA_ATT_4,
                            getProfileIDWithVersion());

                    // The NetworkInfo child supplies the SSID and access point MAC address of the
                    // current connection.
                    networkInfoAcc = accumulator
                            .getAccumulator("NetworkInfo");
                    if (networkInfoAcc != null)
                    {
                        String ssid = networkInfoAcc.getValue(SQMFhisRecord.KEY_SSID);
                        // In non-production builds an empty or null SSID stops the app with an
                        // AssertionError; production builds record the empty value.
                        if (isDebugBuild(mContext)
                                && StringUtil.isNullOrEmpty(ssid))
                        {
                                throw new AssertionError("Assertion:FHIS:SSID is Empty .Stopping the app to collect logs!");
                        }
                        setAttribute(SQMFhisRecord.KEY_SSID, ssid);
                        // This BSSID may be overwritten below by the value from FhisLoginInfo when
                        // that accumulator exists.
                        setAttribute(SQMFhisRecord.KEY_BSSID,
                                networkInfoAcc
                                        .getValue("accessPointMacAddress"));
                    }
                    // FHIS details are read only when an "AmIOnTrace" child is present, then along
                    // the path Authentication → FHIS → FhisLoginInfo. If any link in that chain is
                    // missing, extAttr3 gets the FHIS_UNKNOWN_ERROR code and no other FHIS fields
                    // are set.
                    if (accumulator.getAccumulator("AmIOnTrace") != null)
                    {
                        OMAccumulator authenticationAcc =
                            accumulator.getAccumulator("Authentication");
                        if (authenticationAcc != null) {
                            OMAccumulator fhisAcc =
                                authenticationAcc.getAccumulator("FHIS");
                            if (fhisAcc != null) {
                                OMAccumulator fhisLoginInfoAcc =
                                    fhisAcc.getAccumulator("FhisLoginInfo");
                                if (fhisLoginInfoAcc != null) {
                                    // extAttr3 takes the FHIS error code recorded during login, so
                                    // it is only overridden with FHIS_UNKNOWN_ERROR when the login
                                    // info is missing.
                                    setAttribute(SQMFhisRecord.EXTRA_ATT_3, fhisLoginInfoAcc.getValue("sqmFhisErrorCode"));
                                    setAttribute(SQMFhisRecord.KEY_HTML_PAGE_SOURCE, fhisLoginInfoAcc.getValue("captivePageSource"));
                                    setAttribute(SQMFhisRecord.KEY_CAPTIVE_PAGE_URL, fhisLoginInfoAcc.getValue("probeURL"));
                                    setAttribute(SQMFhisRecord.KEY_BSSID, fhisLoginInfoAcc.getValue("bssid"));
                                    setAttribute(SQMFhisRecord.KEY_REGEX_MATCH, fhisLoginInfoAcc.getValue("regexMatch"));
                                    setAttribute(SQMFhisRecord.KEY_REGEX, fhisLoginInfoAcc.getValue("regex"));
                                    setAttribute(SQMFhisRecord.KEY_FHIS_CONFIG, fhisLoginInfoAcc.getValue("fhisconfig"));
                                    

                                    OMAccumulator fhisActionsQueuAcc =
                                        fhisLoginInfoAcc.getAccumulator("fhisActionsQueue");
                                    
                                    
                                    // The actions queue accumulator is added only after web view
                                    // traffic; without it the queue is empty.
                                    List<AbstractAccumulator> fhisActionsQueue = fhisActionsQueuAcc != null
                                            ? fhisActionsQueuAcc.getList() : Collections.<AbstractAccumulator>emptyList();
                                    // Joins the action values inside braces, with each value
                                    // preceded by a space: values "a" and "b" give "{ a b}", and
                                    // an empty queue gives "{}".
                                    StringBuilder fhisActionsBuilder = new StringBuilder();
                                    fhisActionsBuilder.append("{");
                                    for (int i = 0; i < fhisActionsQueue.size(); i++) {
                                        // Assumes every child of the queue is a leaf accumulator;
                                        // any other type throws ClassCastException, which nothing
                                        // here catches.
                                        OMLeafAccumulator element = (OMLeafAccumulator)fhisActionsQueue.get(i);
                                        String actionTaken = element.getValue();
                                        fhisActionsBuilder.append(" ");
                                        fhisActionsBuilder.append(actionTaken);
                                    }
                                    fhisActionsBuilder.append("}");
                                    setAttribute(SQMFhisRecord.KEY_FHIS_ACTIONS_QUEUE, fhisActionsBuilder.toString());
                                    
                                    
                                } else {
                                    setAttribute(SQMFhisRecord.EXTRA_ATT_3, Integer.toString(
                                        ErrorCode.FHIS_UNKNOWN_ERROR));
                                }
                            } else {
                                setAttribute(SQMFhisRecord.EXTRA_ATT_3, Integer.toString(
                                    ErrorCode.FHIS_UNKNOWN_ERROR));
                            }
                        } else {
                            setAttribute(SQMFhisRecord.EXTRA_ATT_3, Integer.toString(
                                ErrorCode.FHIS_UNKNOWN_ERROR));
                        }
                    } else {
                        setAttribute(SQMFhisRecord.EXTRA_ATT_3, Integer.toString(
                            ErrorCode.FHIS_UNKNOWN_ERROR));
                    }
                }
            }
            // Runs whether or not the accumulator was null, so each call writes exactly one
            // record.
            SQMDataCollector collector = SQMDataCollector.getInstance(mContext);
            mSqmSQMFhisRecord.setRecType(SQMFhisRecord.DIAG);
            collector.writeSQMRecord(mSqmSQMFhisRecord);
        }
    }
    
    /**
     * True when the production_build resource is false; a null context counts as a production
     * build.
     */
    public boolean isDebugBuild(Context context){
        if(context == null)
            return false;
        return (!context.getResources().getBoolean(R.bool.production_build));
    }
    
    
    /**
     * Joins profile ID and version with ".V", e.g. ID 42 and version 7 give "42.V7".
     */
    private String getProfileIDWithVersion(){
        return Config.getInstance(mContext).getProfileID() 
                + ".V"
                + Config.getInstance(mContext).getProfileVersion();
    }
    
    /**
     * Goes through the record's setAttribute, which stores a null value as "" and ignores an empty
     * key.
     */
    private void setAttribute(String k, String v)
    {
        mSqmSQMFhisRecord.setAttribute(k, v);
    }
    
    
    
    /**
     * Send the accumulated SQM records to the SQM agent on the ISC.
     */
    public void sendFhisRecords()
    {
        // get all the file names in the SQM directory
        List<String> names = SQMFhisRecord.getFileNameList();
        
        // Returns early when nothing is queued, so no HTTP client work happens.
        if (names == null || names.isEmpty())
        {
            return;
        }
        
        // process each file
        for (int index=0 ; index < names.size(); index++)
        {
            // Indexing walks the live shared list, which the HTTP callback and getFileName also
            // change.
            String fileName = names.get(index);
            File file = new File(fileName);
            
            if (file.exists())
            {   // iterate over each file and build up a string buffer
                // to send in http request
                StringBuffer buffer = 
                    new StringBuffer((int)file.length() + 100);
                // Sized to the file length plus slack, so most files fit without the buffer
                // growing.
                FileReader reader = null;
                try
                {
                    reader = new FileReader(file);
                    char[] buf = new char[1024];
                    // Reads 1024-char chunks until read returns -1 at end of stream.
                    for (int n; (n = reader.read(buf)) > 0;)
                    {
                        buffer.append(buf, 0, n);
                    }
                    // The URL is read for each file; if it is null or empty the file is read but
                    // not sent, and it stays listed.
                    String fhisURL = Config.getInstance(mContext).getSqmFhisUrl();
                    if (!StringUtil.isNullOrEmpty(fhisURL))
                    {
                        Log.d(TAG, "Sending Fhis record");
                        // The content type is set on the shared client before each post.
                        mHttpHelper.getHttpClient().setContentType("text/xml");
                        // The list index becomes the request id, which the callback uses to find
                        // and delete the file.
                        mHttpHelper.sendHttpRequest(fhisURL, UserRequest.HTTP_POST, buffer.toString(),index);
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, String.format("sendSQMRecords: fhis sqm buffer creation failed %s", e.getMessage()));
                }
                finally
                {
                    // The reader is closed whether the read or send succeeded or threw.
                    if(reader != null)
                        close(reader);
                }
            }
            else{
                try{
                // A path whose file no longer exists is dropped from the shared list.
                names.remove(fileName);
                }catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
            }
            

        }        
    }
    
    /**
     * Close failures are logged and swallowed so the caller's finally block cannot throw.
     */
    private void close(FileReader reader){
        try
        {
            reader.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException: ", e.getMessage());
        }
    }
}
