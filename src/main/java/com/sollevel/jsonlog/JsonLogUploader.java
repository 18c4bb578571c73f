package com.sollevel.jsonlog;

import android.content.Context;
import android.os.Build;

import com.fendatro.smartconnect.log.ISMCLogUploadCallback;
import com.fendatro.smartconnect.log.SMCLogInfo;
import com.sollevel.R;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.database.JsonLogDatabase;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.oaa.util.OAAUtil;
import com.sollevel.util.Constants;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;
import com.sollevel.util.iPassFile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Singleton that picks pending JSON log records from the database, asks the ticket service for
 * permission and a destination, then uploads each zip file. Only one instance exists per process,
 * built from the first Context passed in.
 */
public class JsonLogUploader
{
    private static final String TAG = "SMC.JsonLogUploader";
    private static JsonLogUploader mInstance;
    private final String mAppName;

    // Return values for uploadLogToServer method.
    private static final int NO_ACTION = 0; // Return if there is no action needed
    private static final int ERROR_NO_CONNECTION = 1; // Return if there is no connection to server
    private static final int TICKET_ERROR = 2; // Return when responded from ticket app fails
    private static final int UPLOAD_SUCCESS = 3; // Return when json file is successfully uploaded
    private static final int UPLOAD_ERROR = 4; // Return when the zip file could not be uploaded
    private static final int CONNECTION_RESTRICTED = 5; // Return when the current connection does not allow this upload
    private static final int DO_NOT_CALL = 6; // Return from ticket response for DNCS

    private Context mContext;
    private TicketHelper mTicketHelper;
    private JsonLogDatabase mJsonLogDatabase;

    /**
     * Counts upload or ticket failures in a row within one pass; reaching 3 stops the pass. It is
     * reset at the start of every uploadRecords call and after each success.
     */
    private int mConsecutiveUploadErrors = 0;

    private JsonLogUploader(Context context)
    {
        mContext = context;
        mTicketHelper = new TicketHelper(mContext);
        mJsonLogDatabase = JsonLogDatabase.getInstance(mContext);
        mAppName = Util.getProductName(mContext);
    }

    /**
     * Synchronized so that two callers cannot both see null and build two instances. Later calls
     * ignore their context argument.
     */
    public synchronized static JsonLogUploader getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new JsonLogUploader(context);
        }
        return mInstance;
    }

    /**
     * Uploads logs in the background. This method will create a new thread to upload logs.
     * @param connectionType type of upload list to use
     */
    void uploadLogs(final int connectionType)
    {
        try{
            // The upload runs off the calling thread because it does blocking network calls and
            // database work.
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try{
                        uploadRecords(connectionType,mJsonLogDatabase,null);
                    }catch (Exception e){
                        // Any failure ends only this background run; nothing is rethrown to the
                        // caller.
                        Log.e(TAG,e.getMessage());
                    }
                }
            });
            thread.start();
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }

    }

    /**
     * This method will be called from application manually.
     *
     * @param cb ILogUploadCallback - Will be called with status of request. Status can be success or error.
     */
    void uploadLogs(final ISMCLogUploadCallback cb)
    {
        // Runs synchronously on the caller's thread and always uses the limited list
        // (UPLOAD_LIMITED). The non-null callback also marks the call as user-initiated in
        // uploadLogToServer, which allows mobile data.
        uploadRecords(JsonLogConstants.UPLOAD_LIMITED, mJsonLogDatabase, cb);
    }

    /**
     * Synchronized so that background and manual uploads never walk the same records at the same
     * time. Returns true only when a non-empty list was handed to uploadData, whatever the
     * per-file results were.
     */
    synchronized boolean uploadRecords(final int connectionType, JsonLogDatabase jsonLogDB, final ISMCLogUploadCallback cb)
    {
        // Reset error counter at the beginning of each upload attempts.
        mConsecutiveUploadErrors = 0;
        boolean isUploadInitiated = false;
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);
        // This jsonlogDncs persisted in the shared pref. This attribute is used as DNCS in case JsonLogUpload.
        long jsonlogDncs = appPrefs.getJsonLogDncs();
        // The stored value is an absolute epoch time in millis, set from the server's do-not-call
        // response. Until that time passes, no record is even looked up.
        if (System.currentTimeMillis() < jsonlogDncs)
        {
            Log.i(TAG, "DNCS active. Not uploading records");
        } else
        {
            List<TicketHelper.JsonLogInfo> listActivationData = new ArrayList<>();

            switch (connectionType)
            {
                // No restriction on number of files to be uploaded.
                case JsonLogConstants.UPLOAD_ALL:
                    listActivationData = getFullUploadList(jsonLogDB);
                    break;

                // Restricted upload. Limit the number of records to be uploaded.
                case JsonLogConstants.UPLOAD_LIMITED:
                    listActivationData = getLimitedUploadList(jsonLogDB);
                    break;

                // Any connection type other than UPLOAD_ALL or UPLOAD_LIMITED leaves the list
                // empty, so nothing is uploaded and the method returns false.
                default:
                    Log.i(TAG, "Not uploading any file.");
                    break;
            }

            if (listActivationData.size() > 0)
            {
                Log.i(TAG, "Uploading files. Count = ", listActivationData.size());
                uploadData(listActivationData, cb);
                isUploadInitiated = true;
            }
        }
        return isUploadInitiated;
    }

    private List<TicketHelper.JsonLogInfo> getFullUploadList(JsonLogDatabase jsonLogDB)
    {
        List<TicketHelper.JsonLogInfo> list = new ArrayList<>();
        try
        {
            list.addAll(jsonLogDB.getAllActivationData());
            list.addAll(jsonLogDB.getAllConnectionData());
            // Reversed so that the last-appended records come first. Connection records therefore
            // come before activation records, each group in reverse of the order the database
            // returned it.
            Collections.reverse(list);
        } catch (Exception e)
        {
            // A database failure part way through still returns whatever was added before it.
            Log.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * We need to limit number of file uploads.
     * <ol>
     *     <li>Fetch the latest records with status Auth error.</li>
     *     <li>If Auth error records size is less than the limit, continue to fetch the records from
     * list as per the number that are to be uploaded after authError records.</li>
     * </ol>
     * @param jsonLogDB
     * @return List<ILogHelper.JsonLogInfo>
     */

    private List<TicketHelper.JsonLogInfo> getLimitedUploadList(JsonLogDatabase jsonLogDB)
    {
        List<TicketHelper.JsonLogInfo> allRecentLogs = new ArrayList<>();

        try
        {
            // Auth-error records always take the first slots, up to 5 in total.
            List<TicketHelper.JsonLogInfo> authErrorsList = jsonLogDB.getLatestAuthErrors(JsonLogConstants.LIMITED_UPLOAD_FILE_COUNT);
            allRecentLogs.addAll(authErrorsList);

            // add any other failed records that are not auth errors
            if (allRecentLogs.size() < JsonLogConstants.LIMITED_UPLOAD_FILE_COUNT) {
                List<TicketHelper.JsonLogInfo> otherEntries = new ArrayList<>();
                otherEntries.addAll(jsonLogDB.getAllActivationData());
                otherEntries.addAll(jsonLogDB.getAllConnectionData());
                Collections.reverse(otherEntries);
                // Removes the auth-error entries already chosen so that no record is sent twice.
                // This relies on JsonLogInfo equality matching across the two queries.
                otherEntries.removeAll(authErrorsList);
                // Fills the remaining slots in reversed order. For example, 2 auth errors plus 10
                // other records gives 2 + 3 = 5 uploads.
                for (int i = 0; i < otherEntries.size() && allRecentLogs.size() < JsonLogConstants.LIMITED_UPLOAD_FILE_COUNT; i++) {
                    allRecentLogs.add(otherEntries.get(i));
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return allRecentLogs;
    }

    /**
     *
     * @param failedUploads List of log entries to upload.
     * @param cb Callback feom application to be called on successfulupload or error. Can be null if called from MDS_Connected_Background mode.
     */
    private void uploadData(final List<TicketHelper.JsonLogInfo> failedUploads, ISMCLogUploadCallback cb)
    {
        Config appConfig = Config.getInstance(mContext);
        boolean exitUploading = false;

        String deviceId = DeviceInfo.getSecuredDeviceId(mContext);

        String platform = StringUtil.isNullOrEmpty(appConfig.getPlatform()) ? "Android" : appConfig.getPlatform();
        String clientVersion = Util.getProductVersion(mContext);
        String logVersion = mContext.getString(R.string.log_version_code);
        String logDumpVersion = mContext.getString(R.string.log_dump_version);
        String companyId = StringUtil.null2Empty(appConfig.getCompanyID());
        String profileId = StringUtil.null2Empty(appConfig.getProfileID());
        String timezone = getTimeZone();
        String email = UserPref.getInstance(mContext).getActivationEmail();


        Iterator<TicketHelper.JsonLogInfo> iterator = failedUploads.iterator();

        // Files are processed one by one in list order. Any stop condition set by the previous
        // file ends the loop before the next file is taken.
        while (iterator.hasNext())
        {
            if (exitUploading)
            {
                break;
            }
            TicketHelper.JsonLogInfo uploadData = iterator.next();
            // Replaces the stored epoch-millis string with a formatted date, changing the list
            // entry in place. A timestamp that is not numeric throws NumberFormatException, which
            // reaches the caller.
            uploadData.timestamp = convertCurrentMillisToDate(Long.parseLong(uploadData.timestamp));

            uploadData.installid = deviceId;
            uploadData.platform = platform;
            uploadData.clientVersion = clientVersion;
            uploadData.appName = mAppName;
            uploadData.logVersion = logVersion;
            uploadData.logDumpVersion = logDumpVersion;
            uploadData.companyid = companyId;
            uploadData.profileid = profileId;
            uploadData.dialerId = ConnectionManagerSM.getInstance(mContext).getDialerId();
            uploadData.osversion = Build.VERSION.RELEASE;
            uploadData.timezone = timezone;
            // The email and NAI are filtered by the Util helpers before they go into the upload
            // metadata.
            uploadData.email = Util.getLogFilteredString(email, 2);
            uploadData.nai = Util.obfuscateUsername(uploadData.nai, 2, false, mContext);

            String filePath = getSendFilePath(uploadData.zipfilename);
            // The size reported is the sum of the compressed entry sizes, not the file length on
            // disk. A missing or unreadable zip gives 0.
            uploadData.logSize = sizeOfZipFile(filePath);

            int retCode = uploadLogToServer(uploadData, cb, deviceId);
            switch (retCode)
            {
                // NO_ACTION, meaning the file was skipped as ineligible, also resets the error
                // streak, the same as a success.
                case NO_ACTION:
                case UPLOAD_SUCCESS:
                    mConsecutiveUploadErrors = 0;
                    exitUploading = false;
                    break;

                // Connection limits and do-not-call apply to every remaining file, so the whole
                // pass stops at once.
                case CONNECTION_RESTRICTED:
                case ERROR_NO_CONNECTION:
                case DO_NOT_CALL:
                    exitUploading = true;
                    break;

                case UPLOAD_ERROR:
                case TICKET_ERROR:
                {
                    // Increase attempts and update database
                    mJsonLogDatabase.updateUploadAttempt(uploadData);
                    mConsecutiveUploadErrors = mConsecutiveUploadErrors + 1;
                    // Three failures in a row end the pass. A success in between resets the count.
                    exitUploading = mConsecutiveUploadErrors >= 3 ? true : false;
                }
                break;
                default:
                    break;
            }
        }

        if (exitUploading)
        {
            Log.i(TAG, "Aborting log upload");
        }
    }

    private String getTimeZone()
    {
        // The calendar is fixed to GMT, but SimpleDateFormat uses the device default zone, so "z"
        // gives the local zone's short name (for example "PST"), not "GMT".
        Calendar calander = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        Date date = calander.getTime();
        DateFormat df = new SimpleDateFormat("z", Locale.US);
        String strTimeZone = df.format(date);
        return strTimeZone;
    }

    /**
     * Order of checks: file eligibility, then connection rules, then ticket request, then upload.
     * A file that fails eligibility or the connection rules never reaches the ticket service.
     */
    private synchronized int uploadLogToServer(final TicketHelper.JsonLogInfo jlInfo, ISMCLogUploadCallback cb, String deviceId)
    {
        if (!checkForEligibility(jlInfo))
        {
            Log.i(TAG, "File not eligible for upload : ", jlInfo.zipfilename);
            return NO_ACTION;
        }

        String lsUrl = null;
        TicketHelper.TicketResponse ticketResponse = null;
        boolean isMDSConnectionCall = (cb != null); // cb is null when this call is initiated from background upload.
        boolean isMdsConnected = false;
        boolean isWifiConnected = false;

        ConnectionManagerSM cm = ConnectionManagerSM.getInstance(mContext);
        WifiUtil wifiHelper = WifiUtil.getsInstance(mContext);

        // If smart cloud lib is initialized check for connection
        if (cm.isInitialized())
        {
            if (cm.isWifiConnected())
            {
                // A Wi-Fi upload counts as a background upload only when there is no callback.
                // User-requested uploads skip the network restrictions below.
                isWifiConnected = !isMDSConnectionCall;

                if (isWifiConnected)
                {
                    // Do not allow background upload on iPass/Premium wifi or without a known active network
                    WiFiNetwork network = NetworkService.getInstance(mContext).getActiveNetwork();

                    if (network == null)
                    {
                        return CONNECTION_RESTRICTED;
                    }

                    boolean isiPassIDNetwork = network.isIpassIdentifiedNetwork();

                    // Background uploads are refused on premium networks that this client
                    // identifies, and when no active network is known.
                    if (isiPassIDNetwork)
                    {
                        boolean isPremium = OAAUtil.isPremiumNetwork(network.getAccessType());

                        if (isPremium)
                        {
                            return CONNECTION_RESTRICTED;
                        }
                    }
                }
            } else if (cm.isMdsConnected())
            {
                isMdsConnected = true;

                // On mobile data only uploads requested with a callback are allowed.
                if (isMdsConnected && !isMDSConnectionCall)
                {
                    return CONNECTION_RESTRICTED;
                }

            } else
            {
                // neither wifi nor mds connected
                updateLogUploadInfo(cb, ERROR_NO_CONNECTION, deviceId);
                return ERROR_NO_CONNECTION;
            }

        } else // if smart cloud lib is not initialized check for wifi connection
        {
            // Without the initialized connection manager, background uploads need Wi-Fi.
            // User-requested uploads may use Wi-Fi or mobile data.
            if (!isMDSConnectionCall) //cb is null
            { // check for wifi only
                if (!wifiHelper.isConnected())
                {
                    // No WiFi Connected.
                    return ERROR_NO_CONNECTION;
                }
            } else
            {
                if (!wifiHelper.isConnected() && !MdsUtil.isMdsConnected(mContext))
                {
                    updateLogUploadInfo(cb, ERROR_NO_CONNECTION, deviceId);
                    return ERROR_NO_CONNECTION;
                }

            }
        }

        Config config = Config.getInstance(mContext);
        String ticketServiceUrl = config.getLogServiceUrl();
        ticketResponse = mTicketHelper.getTicket(jlInfo, ticketServiceUrl);
        Log.i(TAG, "Ticket response : ", ticketResponse);

        if (ticketResponse == null)
        {
            Log.i(TAG, "Response data from server is null");
            updateLogUploadInfo(cb, null, deviceId);
            return TICKET_ERROR;
        }

        // Server returned with status code.
        Log.i(TAG, String.format("Http Response : %s", ticketResponse.status));
        // The status checks run in order. Status 200 means do-not-call, not success; only 201
        // leads to the file upload.
        if (ticketResponse.status == 401)
        {
            Log.i(TAG, "Client not authorized");
            updateLogUploadInfo(cb, null, deviceId);
            return TICKET_ERROR;
        } else if (ticketResponse.status == 400)
        {
            Log.i(TAG, "Invalid input data");
            updateLogUploadInfo(cb, null, deviceId);
            return TICKET_ERROR;
        } else if (ticketResponse.status == 404)
        {
            Log.i(TAG, "Requested resource not found");
            updateLogUploadInfo(cb, null, deviceId);
            return TICKET_ERROR;
        } else if (ticketResponse.status == 200)
        {
            Log.i(TAG, String.format("DNCS occurred. Value = %s", ticketResponse.dncsValue));
            // DNCS occurred convert seconds to milliseconds.
            long jsonlogDncs = System.currentTimeMillis() + (ticketResponse.dncsValue * 1000L);
            // Store application DNCS in settings
            ApplicationPrefs.getInstance(mContext).setJsonLogDncs(jsonlogDncs);
            return DO_NOT_CALL;
        } else if (ticketResponse.status > 400 && ticketResponse.status <= 600) //Server may return 5xx errors.
        {
            Log.i(TAG, "Unknown error : ", ticketResponse.status);
            updateLogUploadInfo(cb, null, deviceId);
            return TICKET_ERROR;
        } else if (ticketResponse.status == 201)
        {
            String fileName = getSendFilePath(jlInfo.zipfilename);

            long fileSize = sizeOfZipFile(fileName);
            if (fileSize == 0)
            {
                Log.i(TAG, "Log file size for ", jlInfo.zipfilename, " is zero.");
            }
            // The server's fileSize is the largest size allowed. A zip larger than this is not
            // sent and counts as UPLOAD_ERROR, with no callback.
            if (fileSize <= ticketResponse.fileSize)
            {
                lsUrl = ticketResponse.logCollectorUrl;
                int responseCode = uploadZipFileToServer(lsUrl, ticketResponse.method, ticketResponse.contentType, fileName);
                // Only HTTP 200 from the log collector counts as success. Any other code,
                // including 0, is an upload error.
                if (responseCode == JsonLogConstants.SUCCESS)
                {
                    handleSuccessResponse(jlInfo, ticketResponse, fileName);
                    updateLogUploadInfo(cb, ticketResponse, deviceId);
                    return UPLOAD_SUCCESS;
                } else
                {
                    updateLogUploadInfo(cb, null, deviceId);
                    Log.i(TAG, String.format("File is not uploaded. StatusCode = %s", responseCode));
                    return UPLOAD_ERROR;
                }
            }
            return UPLOAD_ERROR;
        } else
        {
            Log.i(TAG, "Unknown error : ", ticketResponse.status);
        }
        return TICKET_ERROR; // Other status codes such as 3xx are treated as ticket errors.
    }

    private void updateLogUploadInfo(ISMCLogUploadCallback cb, int code, String deviceId)
    {
        if (cb != null)
        {
            // The internal return code is passed straight to the callback, for example 1 for no
            // connection.
            cb.onUploadStatus(code, new SMCLogInfo("", deviceId));
        }
    }

    private void updateLogUploadInfo(ISMCLogUploadCallback cb, TicketHelper.TicketResponse ticketResponse, String deviceId)
    {
        if (cb != null)
        {
            if (ticketResponse != null)
            {
                cb.onUploadStatus(UPLOAD_SUCCESS, new SMCLogInfo(ticketResponse.ticketId, deviceId));
            } else
            {
                cb.onUploadStatus(TICKET_ERROR, new SMCLogInfo("", deviceId));
            }
        }
    }

    // Returns the zip file path in send directory of JsonLog main directory
    private String getSendFilePath(String zipFileName)
    {
        return Util.getSubDirectory(mContext, "JsonLogs", "send").getAbsolutePath() +
                File.separator + zipFileName + ".zip";
    }

    private void handleSuccessResponse(TicketHelper.JsonLogInfo jsonLogInfo, TicketHelper.TicketResponse ticketResponse, String fileName)
    {
        try{
            iPassFile reportFile = new iPassFile(fileName);
            // Any flow other than "activation", including different case, is treated as a
            // connection record. A null flow throws, and the catch below logs it.
            if (jsonLogInfo.flow.equalsIgnoreCase("activation"))
            {

                mJsonLogDatabase.updateActivationTicketIdAndStatus(ticketResponse.ticketId, "Uploaded", jsonLogInfo.transactionid);
                jsonLogInfo.ticketId = ticketResponse.ticketId;
                jsonLogInfo.status = "Uploaded";
                // Marks the record as uploaded and writes it to the status log before the database
                // row and the zip are removed.
                JsonLogUtils.writeUploadStatus(jsonLogInfo.toString(), mContext);

                int effectedRows = mJsonLogDatabase.deleteActivationData(jsonLogInfo.zipfilename);
                Log.i(TAG, "No of rows affected to delete ", jsonLogInfo.zipfilename, " from db is ", effectedRows);

                // Delete the uploaded zip file.
                if (fileName.contains(jsonLogInfo.zipfilename))
                {
                    Log.i(TAG, "Activation : File is deleted on Successful response : ", reportFile.delete());
                }
            } else
            {
                mJsonLogDatabase.updateConnectionTicketIdAndStatus(ticketResponse.ticketId, "Uploaded", jsonLogInfo.transactionid);
                jsonLogInfo.ticketId = ticketResponse.ticketId;
                jsonLogInfo.status = "Uploaded";
                JsonLogUtils.writeUploadStatus(jsonLogInfo.toString(), mContext);

                int effectedRows = mJsonLogDatabase.deleteConnectionData(jsonLogInfo.zipfilename);
                Log.i(TAG, "No of rows affected to delete ", jsonLogInfo.zipfilename, " from db is ", effectedRows);

                // Delete the uploaded zip file.
                if (fileName.contains(jsonLogInfo.zipfilename))
                {
                    Log.i(TAG, "Connection : File is deleted on Successful response : ", reportFile.delete());
                }
            }
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
    }

    private boolean checkForEligibility(TicketHelper.JsonLogInfo jlInfo)
    {
        boolean isEligible = false;
        long uploadTimeStamp = jlInfo.uploadTimestamp;
        // A file is eligible while it has fewer than 3 attempts. After that, it is eligible only
        // when more than 24 hours (86,400,000 ms) have passed since its last upload timestamp.
        if (jlInfo.attempts < 3 ||
                (System.currentTimeMillis() - uploadTimeStamp) > (JsonLogConstants.TWENTY_FOUR_HOURS_IN_MS))
        {
            isEligible = true;
        }
        return isEligible;
    }

    private String convertCurrentMillisToDate(long time)
    {
        // ISO-like local time with numeric offset, for example 2020-01-02T03:04:05.678-0800.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        Date resultdate = new Date(time);
        return sdf.format(resultdate);
    }


    /**
     {@code uploadZipFileToServer()} will upload file to server.
     * @param requestUrl log collector url
     * @param method http method
     * @param requestId content type for the upload, given by the ticket response
     * @param zipFilePath is full path of zip file (including file name and extention)
     * @return Http response
     */
    private synchronized int uploadZipFileToServer(String requestUrl, String method, String requestId, String zipFilePath)
    {
        Log.i(TAG, "uploading zip file to server with params : ", requestUrl, method, requestId, zipFilePath);
        OMHttpClientHelper httpHelper;
        int code;
        // An unknown method value falls back to GET. A null method throws NullPointerException
        // from the string switch.
        int requestType = OMHttpClientHelper.GET;
        switch (method)
        {
            case "POST":
                requestType = OMHttpClientHelper.POST;
                break;
            case "GET":
                requestType = OMHttpClientHelper.GET;
                break;
            case "PUT":
                requestType = OMHttpClientHelper.PUT;
                break;
        }

        httpHelper = new OMHttpClientHelper(Constants.USER_AGENT);
        // The parameter named requestId carries the content type from the ticket response.
        httpHelper.getHttpClient().setContentType(requestId);
        code = httpHelper.sendHttpRequest(requestUrl, requestType, zipFilePath, true);

        Log.i(TAG, "Status code after uploading .zip file server : ", code);
        return code;

    }

    private class OMHttpClientHelper implements HttpCallBack
    {
        OMHttpClient mHttpClient = null;
        static final int HTTP_TIMEOUT = 20;
        static final int GET = 0;
        static final int POST = 1;
        static final int PUT = 3;

        public OMHttpClientHelper(String agentName)
        {
            mHttpClient =  new OMHttpClient(this,agentName);
        }

        public OMHttpClient getHttpClient(){
            return mHttpClient;
        }

        public int sendHttpRequest(String url, int requestType, String filePath,boolean useRedirect){
            int iHttpCode = 0;
            File file = new File(filePath);
            boolean bReturn = mHttpClient.sendHttpRequest(url,requestType,file,useRedirect,HTTP_TIMEOUT);
            if(bReturn){
                Log.i("sendHttpRequest return value=true");
            }
            // The status code is read only when useRedirect is true; otherwise the result is 0,
            // which callers treat as failure.
            if(useRedirect)
                iHttpCode = mHttpClient.getStatusCode();

            return iHttpCode;
        }

        @Override
        public void httpInterfaceCallback(UserRequest userRequest) {

        }
    }

    /**
     * Returns the sum of the compressed sizes of all entries in the given zip file.
     * The zip file is closed after reading.
     */
    private long sizeOfZipFile(String fullPathFile)
    {
        long fileSize = 0;
        ZipFile zf = null;
        try{
            zf = new ZipFile(fullPathFile);
            Enumeration zipEntries = zf.entries();
            while (zipEntries.hasMoreElements()){
                // getCompressedSize can return -1 when the size is unknown, which would reduce the
                // total.
                fileSize += ((ZipEntry)zipEntries.nextElement()).getCompressedSize();
            }
        }catch (IOException ie){
            Log.e(TAG,ie.getMessage());
        }finally {
            if(zf != null){
                try{
                    zf.close();
                } catch (IOException e) {
                    Log.e(TAG,e.getMessage());
                }
            }
        }
        return fileSize;
    }
}
