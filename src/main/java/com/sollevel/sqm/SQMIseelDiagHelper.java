/*
 * Builds ISEEL diagnostic records from the current profile, client and session data, hands them to
 * the SQM data collector for storage, and later uploads the stored records over HTTP. Uploading
 * renames the collector file to a separate send file, wraps its contents in list header and footer
 * tags, and posts them as XML. The send file is deleted only when the server answers 200. One
 * shared SQMIseelDiagRecord object is reused for every record and supplies both file names.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SQMIseelDiagHelper
{
    private static SQMIseelDiagHelper mInstance;
    private Context mContext;
    /**
     * Reused across calls: each createRecord sets all four extAttr values again before the record
     * is written.
     */
    private SQMIseelDiagRecord mIseelDiagRecord;

    private static String TAG = "OM.SQMIseelDiagHelper";

    public SQMIseelDiagHelper(Context context)
    {
        mIseelDiagRecord = new SQMIseelDiagRecord();
        mContext = context;
    }

    /**
     * Synchronized so concurrent first callers still share one instance; the first caller's
     * Context is kept.
     */
    public static synchronized SQMIseelDiagHelper getInstance(Context context)
    {
        if (mInstance == null) {
            mInstance = new SQMIseelDiagHelper(context);
        }
        return mInstance;
    }

    public void createRecord(String errorMsg, String nai)
    {
        try {
            Config config = Config.getInstance(mContext);
            // Builds "<profile id>.V<version>" from trimmed values, e.g. ID "ABC " and version "
            // 3" give "ABC.V3".
            String profileUniqueKey = String.format("%s.V%s", config.getProfileID().trim(), config
                    .getProfileVersion().trim());

            String uniqueId = ApplicationPrefs.getInstance(mContext).getClientID();
            String sessionId = ConnectionManagerSM.getInstance(mContext).getCurrentSessionId();

            mIseelDiagRecord.setAttribute("extAttr1", profileUniqueKey);
            mIseelDiagRecord.setAttribute("extAttr2", uniqueId);
            mIseelDiagRecord.setAttribute("extAttr3", sessionId);
            mIseelDiagRecord.setAttribute("extAttr4", errorMsg);

            mIseelDiagRecord.setNAIString(nai);
            mIseelDiagRecord.setRecType("diag");
            // Any exception, such as a null profile ID, is logged and the record is dropped.
            SQMDataCollector.getInstance(mContext).writeSQMRecord(mIseelDiagRecord);

        } catch (Exception e){
            Log.e(TAG, "exception while creating iSeel diag record");
            Log.e(TAG, e);
        }
    }

    public void sendDiagRecords()
    {
        File sqmFile = new File(mIseelDiagRecord.getFileName(mContext));
        File sendFile = new File(mIseelDiagRecord.getSendFileName(mContext));

        // The rename check is synchronized on this helper so two callers do not both move the
        // collector file at once; a send file left from an earlier failed upload is reused, and
        // the newer collector file waits for a later round.
        synchronized (this) {
            try {
                if (!sendFile.exists()) {
                    // if sendFile does not exist maybe there is a
                    // sqmFile to work with.
                    if (sqmFile.exists()) {
                        // rename the
                        // file
                        sqmFile.renameTo(sendFile);
                    } else {
                        // No file to work with, just leave
                        return;
                    }
                }

            } catch (SecurityException se) {
                String logMsg = String.format("ISEEL sendDiagRecord: rename failed %s", se.getMessage());
                Log.e(TAG, logMsg);
                return;
            }
        }

        // Files over 350000 bytes and empty files are deleted without sending; a send file that
        // does not exist, e.g. when the rename above did not happen, reports length 0 and also
        // ends here.
        if (sendFile.length() > 350000L || sendFile.length() == 0) {
            sendFile.delete();
            Log.e(TAG, "SQM ISEEL diag file is too large, ignoring iseel sendDiagRecord() and deleting existing contents");
            return;
        }

        // Capacity is the file length plus room for the header and footer tags.
        StringBuffer buffer = new StringBuffer((int) sendFile.length() + 100);
        FileReader reader = null;

        buffer.append(mIseelDiagRecord.getXMLHeader());

        try {

            reader = new FileReader(sendFile);
            char[] tmpbuf = new char[1024];
            int rbytes = 0;

            // Reads in 1024-char chunks until read signals end of file.
            while ((rbytes = reader.read(tmpbuf)) > 0) {
                buffer.append(tmpbuf, 0, rbytes);
            }
            buffer.append(mIseelDiagRecord.getXMLFooter());

            String url = Config.getInstance(mContext).getSqmConnectionQualityUrl();
            // With no quality URL configured the file is read but not sent, so it stays for a
            // later call.
            if (!StringUtil.isNullOrEmpty(url)) {
                Log.d(TAG, "Sending iSEEL response diagnostic records");
                OMHttpClientHelper httpClient = new OMHttpClientHelper("iPassSQM");
                httpClient.getHttpClient().setContentType("text/xml");
                // The outcome arrives in httpInterfaceCallback, which removes the send file on
                // success.
                httpClient.sendHttpRequest(url, UserRequest.HTTP_POST, buffer.toString());
            }

        } catch (Exception e) {
            String logMsg = String.format("sendSQMRecords: buffer creation failed %s", e.getMessage());
            Log.e(TAG, logMsg);
        } finally {
            close(reader);
        }
    }

    private void close(FileReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException: ", e.getMessage());
            }
        }
    }

    private class OMHttpClientHelper implements HttpCallBack
    {
        OMHttpClient mHttpClient = null;

        public OMHttpClientHelper(String from)
        {
            mHttpClient = new OMHttpClient(this, from);
        }

        public OMHttpClient getHttpClient()
        {
            return mHttpClient;
        }

        public void sendHttpRequest(String url, int requestType, String body)
        {
            mHttpClient.sendHttpRequest(url, requestType, body);
        }

        @Override
        public void httpInterfaceCallback(UserRequest request)
        {
            // Any status other than 200 leaves the send file in place, so the next sendDiagRecords
            // call retries the same contents.
            if (mHttpClient.getStatusCode() != 200) {
                String logMsg = String.format("Failed to upload SQM iSEEL diag records: HTTP status=%d",
                        mHttpClient.getStatusCode());
                Log.e(TAG, logMsg);
                if (mHttpClient.getResponseData() != null) {
                    Log.e(TAG, mHttpClient.getResponseData());
                }
            } else {
                try {
                    // Deleting the send file frees the name for the next rename from the collector
                    // file.
                    File infile = new File(mIseelDiagRecord.getSendFileName(mContext));
                    if (!infile.delete()) {
                        String message = String.format("Unable to delete %s", mIseelDiagRecord.getSendFileName(mContext));
                        Log.e(TAG, message);
                    }
                } catch (SecurityException se) {
                    String logMsg = String.format("SecurityException %s", se.getMessage());
                    Log.e(TAG, logMsg);
                }

                Log.i(TAG, "Successfully sent iSEEL diag records");
            }

        }
    }
}
