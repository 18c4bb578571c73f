package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.aca.AcaMigrationDiagPayload;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Singleton that builds ACA migration diagnostic records and uploads the queued file;
 * mSQMAcaRecord is replaced by each create or upload call.
 */
class SQMAcaDiagHelper {
    /* Store the SQM records */
    private SQMAcaDiagRecord mSQMAcaRecord;
    private Context mContext;
    /* Tag used for printing logs */
    private static String TAG = "OM.SQMAcaDiagnosticHelper";
    private static SQMAcaDiagHelper mInstance;
    public static final String EXTRA_ATT_1 = "extAttr1";
    public static final String EXTRA_ATT_2 = "extAttr2";
    public static final String EXTRA_ATT_3 = "extAttr3";

    /**
     * @param context, application context used for reading storage files
     */
    public static SQMAcaDiagHelper getInstance(Context context) {
        // Not synchronized, so two threads arriving together can each construct an instance; the
        // first context passed is kept afterwards.
        if (mInstance == null) {
            mInstance = new SQMAcaDiagHelper(context);
        }
        return mInstance;
    }

    /**
     * Class constructor
     */
    public SQMAcaDiagHelper(Context context) {
        mContext = context;
    }


    /**
     * Create an ACA SQM  Diagnostic record
     */
    public void createACADiagnosticRecord(AcaMigrationDiagPayload payload) {
        // Skipped when the constructor was called directly and getInstance never ran.
        if (mInstance != null) {
            mSQMAcaRecord = new SQMAcaDiagRecord();
            Config cfg = Config.getInstance(mContext);
            ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);

            // activated state 2 means activated with an enterprise profile
            boolean isActivatedStateEnterpriseProfile = (appPrefs.getAppActivatedState() == 2);

            String mProfileID = cfg.getProfileID();
            String mProfileVersion = cfg.getProfileVersion();

            // Yields "profileId.VprofileVersion", e.g. "123.V4"; anything short of an activated
            // enterprise profile with both values falls back to "0.V0".
            if (isActivatedStateEnterpriseProfile && (!StringUtil.isNullOrEmpty(mProfileID) && !StringUtil.isNullOrEmpty(mProfileVersion))) {
                setAttribute(EXTRA_ATT_1, mProfileID.trim() + ".V" + mProfileVersion.trim());
            } else {
                setAttribute(EXTRA_ATT_1, "0.V0");
            }

            String clientID = appPrefs.getClientID();
            String sessionID = ConnectionManagerSM.getInstance(mContext).getCurrentSessionId();
            // clientID is dereferenced without a null check. Only activated enterprise clients
            // send the client and session ids; others send the secured device id and leave
            // extAttr3 unset.
            if (isActivatedStateEnterpriseProfile && !clientID.equals("00000")) {
                //Check for clientID and session ID available which means user is activated.
                setAttribute(EXTRA_ATT_2, clientID);
                setAttribute(EXTRA_ATT_3, sessionID);
            } else {
                setAttribute(EXTRA_ATT_2, DeviceInfo.getSecuredDeviceId(mContext));
            }

            mSQMAcaRecord.setPayload(payload);

            SQMDataCollector helper = SQMDataCollector.getInstance(mContext);
            mSQMAcaRecord.setRecType("diag");
            // The record is appended to aca_diag.xml through the collector, not sent right away.
            helper.writeSQMRecord(mSQMAcaRecord);
        }
    }

    private void setAttribute(String tag, String val) {
        mSQMAcaRecord.setAttribute(tag, val);
    }


    /**
     * Sending the SQM Diagnostic records to the SQM server.
     * 1) Rename the aca_diag.xml file to sending_aca_diag.xml.
     * 2) Create a buffer with header and footer with in the sending_aca_diag.xml. Upload to the SQM server
     * 3) On a successful upload the sending_aca_diag.xml file is deleted.
     * <p/>
     * <p/>
     * The rename is synchronized as more than one thread can call send SQM records.
     */
    public void sendAcaDigRecords() {
        // A fresh record is needed only for its file paths; this also replaces any record a
        // concurrent create is filling.
        mSQMAcaRecord = new SQMAcaDiagRecord();
        File origFile = new File(mSQMAcaRecord.getFileName(mContext));
        File formattedFile = new File(mSQMAcaRecord.getSendFileName(mContext));

        synchronized (this) {
            try {
                // check to see if we have previous file
                // if it does not exist then try to rename the existing
                if (!formattedFile.exists()) {
                    if (origFile.exists()) {
                        // The rename result is not checked; if it fails, the missing sending file
                        // gives length 0 below.
                        origFile.renameTo(formattedFile);
                    } else {
                        // nothing to do here
                        // keep the code simple to avoid any race condition
                        return;
                    }
                }
            } catch (SecurityException se) {
                String errStr = String.format("sendAcaDigRecords: rename failed %s", se.getMessage());
                Log.e(TAG, errStr);
                return; //exit loop gracefully
            }
        }

        final long size = formattedFile.length();
        // Files over 350000 bytes or empty are deleted rather than sent, so those records are
        // lost.
        if (size > 350000L || size == 0) {
            formattedFile.delete();
            Log.e(TAG, "SQM file is too large, ignoring sendAcaDigRecords() and deleting existing contents");
            return;
        }

        // Capacity is the file length plus 100 chars of room for the sqmList header and footer.
        StringBuffer sb = new StringBuffer((int) formattedFile.length() + 100);
        FileReader fReader = null;

        try {
            sb.append(mSQMAcaRecord.getXMLHeader());
            fReader = new FileReader(formattedFile);

            // read file as we don't know size of file and
            // it could cross the size of byte[]
            char[] c = new char[1024];
            int nRead = 0;
            while ((nRead = fReader.read(c)) > 0) {
                sb.append(c, 0, nRead);
            }

            sb.append(mSQMAcaRecord.getXMLFooter());

            final Config config = Config.getInstance(mContext);
            final String sqmUrl = config.getSqmConnectionQualityUrl();
            // With no SQM URL configured nothing is sent and the sending file stays for the next
            // attempt.
            if (!StringUtil.isNullOrEmpty(sqmUrl)) {
                Log.d(TAG, "Sending ACA migration diagnostic records");
                OMHttpClientHelper omHttpClient = new OMHttpClientHelper("ExampleSQM");
                omHttpClient.getHttpClient().setContentType("text/xml");
                omHttpClient.sendHttpRequest(sqmUrl, UserRequest.HTTP_POST, sb.toString());
            }
        } catch (Exception e) {
            String errStr = String.format("sendSQMRecords: buffer creation failed %s", e.getMessage());
            Log.e(TAG, errStr);
        } finally {
            // The reader is closed whether the read or the send fails.
            close(fReader);
        }
    }


    private class OMHttpClientHelper implements HttpCallBack {
        OMHttpClient mHttpClient = null;

        public OMHttpClientHelper(String userAgent) {
            mHttpClient = new OMHttpClient(this, userAgent);
        }

        public OMHttpClient getHttpClient() {
            return mHttpClient;
        }

        public void sendHttpRequest(String url, int httpMethod, String postData) {
            mHttpClient.sendHttpRequest(url, httpMethod, postData);
        }

        public void httpInterfaceCallback(UserRequest request) {
            // Only a 200 deletes sending_aca_diag.xml; on any other status the file stays and is
            // sent again on the next upload.
            if (mHttpClient.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    // Uses whichever record mSQMAcaRecord holds at callback time; only its path,
                    // which is the same for every record, matters.
                    File sqmFile = new File(mSQMAcaRecord.getSendFileName(mContext));
                    if (!sqmFile.delete()) {
                        String errStr = String.format("Unable to delete %s", mSQMAcaRecord.getSendFileName(mContext));
                        Log.e(TAG, errStr);
                    }
                } catch (SecurityException se) {
                    String errStr = String.format("SecurityException %s", se.getMessage());
                    Log.e(TAG, errStr);
                }

                Log.i(TAG, "Successfully sent aca diag records");
            } else {
                Log.e(TAG, String.format("Failed to upload SQM aca diag records: HTTP status=%d", mHttpClient.getStatusCode()));
                if (mHttpClient.getResponseData() != null) {
                    Log.e(TAG, mHttpClient.getResponseData());
                }
            }

        }
    }

    /**
     * close reader stream
     *
     * @param reader stream
     */

    private void close(FileReader reader) {
        // Null-safe, so it can run in finally even when the FileReader was never opened.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
                Log.e(TAG, "IOException: ", ex.getMessage());
            }
        }
    }
}
