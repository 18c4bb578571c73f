/*
 * Builds the client record describing this install, product, profile, network directories and
 * device, and posts it to the configured client URL. A send starts when a connection reaches
 * CONNECTED or the client-ID-received local broadcast arrives. sendClientRecord formats the record
 * and compares it with the copy SQMDataCollector last wrote to disk, posting only when they
 * differ. An AtomicInteger marks an upload in progress: it is incremented before posting, and
 * decremented either by the handler after it writes the record on HTTP 200 or when the retry also
 * fails. The disk copy changes only after a successful upload, so a failed record is sent again on
 * the next trigger.
 */
package com.sollevel.sqm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.R;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.DirectoryXml;
import com.sollevel.data.UserPref;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.sqmfilters.SQMFilters;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a SQM Client Helper class which is responsible for preparing and sending SQM Client record
 */
public class SQMClientHelper
{
    /**
     * Reused for every send; prepareClientRecord overwrites each attribute on each call.
     */
    private SQMClientRecord mSqmClientRecord = new SQMClientRecord();
    /**
     * Last formatted record string; the handler writes this field to disk after a successful
     * upload, and the in-progress check keeps it from being replaced meanwhile.
     */
    private String mSqmClientRecordStr;
    private final String TAG = "OM.SQMClientHelper";
    private Context mContext;

    /**
     * Static, so constructing another helper replaces the handler that every upload callback sends
     * its write message to.
     */
    public static Handler mHandler;
    private static String WRITEREC = "writeRec";
    private static String WRITE = "write";
    private String mProductBuildDate = "";

	private String mLastUpdated = "";

    /**
     * Value of mAtomicState meaning an upload is pending; 0 means idle.
     */
    private int SEND_CLIENT_RECORD_STATE = 1; // 1:sending client record
	private AtomicInteger mAtomicState = new AtomicInteger();
    /**
     * Resends allowed after a failed upload; with 1, a record is posted at most twice per trigger.
     */
    private final int RETRY_COUNT = 1;

    public SQMClientHelper(Context context)
    {
        mContext = context;
        // handler bound to the looper of the thread creating this helper
        mHandler = new Handler()
        {
            // Runs on the creating thread, so the disk write after a successful upload happens
            // there rather than on the HTTP callback thread.
            public void handleMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                if (bundle.getString(WRITEREC) != null)
                {
                    Object value = bundle.get(WRITEREC);
                    if (value != null && value.equals(WRITE))
                    {
                        // The written copy becomes the baseline sendClientRecord compares against,
                        // and the decrement returns the state to idle so the next trigger may
                        // send.
                        SQMDataCollector.getInstance(mContext).writeSQMRecord(mSqmClientRecord, mSqmClientRecordStr);
                        mAtomicState.getAndDecrement();
                        Log.i(TAG, "Successfully wrote SQM client record");
                    }
                }
            }
        };

        mConnectivityEventListener = new ConnectivityEventListener();
        //subscribe for events
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityEventListener);

        // After this, either a CONNECTED event or the client-ID broadcast can start a send.
        registerClientIdIntent();
    }

    /**
     * register for clientId intent to send client record when the client id is received
     * 
     */
    private void registerClientIdIntent()
    {
        Log.i(TAG, "registering for client id intent");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iPass.OpenMobile.ClientIDReceived");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // the receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action != null && action.equals("com.iPass.OpenMobile.ClientIDReceived"))
            {
            	Log.i(TAG, "Creating SQMClientRecord due to change in clientId");
            	// sendClientRecord is synchronized, so this and the connection listener cannot run
            	// it at the same time.
            	SQMClientHelper.this.sendClientRecord();
            }
        }
    };

    /**
     * populate the fields in the sqm client record
     * 
     * @param context
     */
    private void prepareClientRecord(Context context)
    {
        final ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);
        String clientId = prefs.getClientID();
        mSqmClientRecord.setAttribute("clientId", clientId);

        mSqmClientRecord.setAttribute("companyId", getCompanyID());

        mSqmClientRecord.setAttribute("installid", getInstallId());

        mSqmClientRecord.setAttribute("locale", getCurrentSystemLocale());

        mSqmClientRecord.setAttribute("os", getOSName());

        mSqmClientRecord.setAttribute("osVersion", getOSVersion());

		String productVersion = getPackageVersion(context);
		mProductBuildDate = getProductBuildDate(context);
		// When no profile update was saved, the build date stands in, so the profile's lastUpdated
		// is not left blank.
		mLastUpdated = ApplicationPrefs.getInstance(context).getLastProfileUpdate();
		Log.i(TAG, "Last updated profile " + mLastUpdated);
		if(mLastUpdated.equals("")) // there is no previous profile sqm client record, so log the current build date
			mLastUpdated = mProductBuildDate; 

		mSqmClientRecord.setAttribute("product",
					getProductInfo(productVersion, mProductBuildDate));
		mSqmClientRecord.setAttribute("productcomponents",
					getProductComponents(productVersion, mProductBuildDate));
		mSqmClientRecord.setAttribute("profiles",
				getAllProfiles(mLastUpdated,
						Config.getInstance(mContext).getProfileID(),
						Config.getInstance(mContext).getProfileVersion()));
		mSqmClientRecord.setAttribute("networkDirectories", getNetworkDirectoryDetails());

		mSqmClientRecord.setAttribute("hostDevice",
				getHostDeviceType());
    }
    
    private String getPackageVersion(Context context) {
    	String productVersion = "unknown";

		try {
			// Stays "unknown" only when the package lookup throws NameNotFoundException.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			productVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return productVersion;
    }
    
    /**
     * Gets the entire client record string
     *
     * @param context
     * @return client record with all the fields in the sqm client record
     */
    private String getClientRecord(Context context){
    	// The timestamp is set just before formatting, so every formatted string carries the
    	// currently stored client ID timestamp.
    	mSqmClientRecord.setAttribute("timestamp", getClientIDTimestamp());
       	return mSqmClientRecord.getFormattedRecord(context);
    }
    
	private String getHostDeviceType() {
		return String.format("<manufacturer>%s</manufacturer><model>%s</model>",
				StringUtil.XmlEscape(android.os.Build.MANUFACTURER),
				StringUtil.XmlEscape(android.os.Build.MODEL));
	}

	/**
	 * Returns the first line of the raw build resource, "" when reading throws, and null when the
	 * resource is empty, as BufferedReader.readLine does at end of stream.
	 */
	private String getProductBuildDate(Context context) {

		InputStream ios = null;
		if(context!= null) 
			ios = context.getResources().openRawResource(R.raw.build);
		
		String buildDate = "";
		
		if (ios != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(ios));

				buildDate = reader.readLine();
				reader.close();
				ios.close();
				
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		} else
			Log.e(TAG," build.txt file not found");

		return buildDate;
	}
	
	
    /**
     * sendClientRecord is called whenever an sqm connect event happens or whenever the client id changes
     * Sends the client record if it has changed from the last written record.
     * 
     */
    public synchronized void sendClientRecord()
    {
    	// While an upload is pending, new triggers are dropped, not queued.
    	if(mAtomicState.get() == SEND_CLIENT_RECORD_STATE){
    		Log.i(TAG, "already processing a record");
    		return;
    	}
    	
        prepareClientRecord(mContext);
        mSqmClientRecord.setRecType("client");
    	// When filters disable client records, nothing is formatted, compared or sent.
    	if (SQMFilters.getInstance(mContext).isRecordingDisabled(mSqmClientRecord))
    	{
    		Log.i(TAG, "SQMFilters has turned off recording of " +
    				mSqmClientRecord.getRecType());
    		return;
    	}
    	// skip while no client id has been assigned yet
        if (!ApplicationPrefs.getInstance(mContext).getClientID().equals("00000"))
        {
        	// The filter runs before formatting, so both the comparison and the upload use the
        	// filtered record.
        	SQMFilters.getInstance(mContext).applyFilter(mSqmClientRecord);
           	mSqmClientRecordStr = getClientRecord(mContext);
            SQMDataCollector sqmDataCollector = SQMDataCollector.getInstance(mContext);
            String lastWrittenSqm = "";
			// With no file on disk the baseline stays "", so the first record always counts as
			// new.
			boolean fileExists = sqmDataCollector.fileExistInDisk(mSqmClientRecord);

            if (fileExists){
				lastWrittenSqm = sqmDataCollector.readFromDisk(mSqmClientRecord);
            }
            if (!mSqmClientRecordStr.equals(lastWrittenSqm))
            {
                Log.i(TAG, "Creating new client record");
                
                // reset the client ID timestamp only when a previous record exists
				if(fileExists)	{
					UserPref.getInstance(mContext).resetClientIDTimestamp();
				}
               	// Formatted again after the timestamp reset, so the uploaded string, which the
               	// handler later writes to disk, carries the new timestamp rather than the one just
               	// compared.
               	mSqmClientRecordStr = getClientRecord(mContext);

                // send client record only if new

                String sqmClientUrl = Config.getInstance(mContext).getSqmClientUrl();
                // The state is raised only when a request is actually posted; with a null URL it
                // stays idle and the next trigger tries again.
                if (sqmClientUrl != null){
                    mAtomicState.getAndIncrement();
                    OMHttpClientHelper httpClientHelper = new OMHttpClientHelper("iPassSQM");
                    httpClientHelper.getHttpClient().setContentType("text/xml");
                    httpClientHelper.sendHttpRequest(sqmClientUrl, UserRequest.HTTP_POST, mSqmClientRecordStr);
                }else{
                	Log.e(TAG, "SQM client URL is null");
                }
                 
                String mSqmClientRecordLog = Util.addEncDelimiter(mSqmClientRecordStr); 
    			Log.i(1, TAG,new Object[]{mSqmClientRecordLog});
                
            }else{
                Log.i(TAG, "Client record unchanged");
            }
        }
    }
    
    /**
     * Builds one networkDirectory element per configured directory, with id and version inserted
     * as returned; an empty list gives "".
     */
    private String getNetworkDirectoryDetails(){
    	StringBuilder netDir = new StringBuilder(500);
    	List<DirectoryXml> directorList = Config.getInstance(mContext).getDirectoryXmlList(); 
    	
    	String strNetDir;
    	for (DirectoryXml directoryXml:directorList){
			strNetDir = "<networkDirectory>"+
					"<id>"+ directoryXml.getId()+"</id>"+
					"<version>"+ directoryXml.getVersion()+"</version>"+
					"</networkDirectory>";
    		netDir.append(strNetDir);
    	}
    	
		return netDir.toString();
    }
    
    /**
     * The product id comes from the entity_name string resource, and lastUpdated is the build
     * date, not the profile date.
     */
    private String getProductInfo(String productVersion, String productBuildDate){
    	return String.format("<id>%s</id>" +
				"<version>%s</version>" +
				"<lastUpdated>%s</lastUpdated>",
				mContext.getString(R.string.entity_name), productVersion, productBuildDate);
    }
    
    /**
     * Same values as getProductInfo, placed in a single component whose id is the entity name plus
     * ".apk".
     */
    private String getProductComponents(String productVersion, String productBuildDate){
    	final String productSqmComponentsFormat = "<components>"+
				"<component>"+
				"<id>"+mContext.getString(R.string.entity_name)+".apk"+"</id>"+
				"<version>%s</version>" +
				"<lastUpdated>%s</lastUpdated>"+
				"</component>"+
				"</components>";
    	
    	return String.format(productSqmComponentsFormat, productVersion, productBuildDate);
    }

    private String getClientIDTimestamp() {
        return UserPref.getInstance(mContext).getClientIDTimestamp();
    }

    private String getCurrentSystemLocale() {
        return Locale.getDefault().toString();
    }

    private String getOSName() {
      return "Android";
    }

    private String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    private String getDeviceInfo() {
        return DeviceInfo.getDescription();
    }

    /**
     * The id element is left out when id is null or empty, but version and lastUpdated are always
     * written; for example ("d", "", "3") gives
     * "<profile><version>3</version><lastUpdated>d</lastUpdated></profile>".
     */
    String getAllProfiles(String lastUpdated, String id, String version) {
    	final String xmlProf = "<profile>";
    	final String xmlProfEnd = "</profile>";
    	final String xmlId = "<id>";
    	final String xmlIdEnd = "</id>";
    	final String xmlVersion = "<version>";
    	final String xmlVersionEnd = "</version>";
    	final String xmlLastUpdateStart = "<lastUpdated>";
    	final String xmlLastUpdateEnd = "</lastUpdated>";
    	StringBuilder builder = new StringBuilder(200);
    	builder.append(xmlProf);
    	if (!StringUtil.isNullOrEmpty(id)) {
    		builder.append(xmlId);
    		builder.append(id);
    		builder.append(xmlIdEnd);
    	}
    	builder.append(xmlVersion);
    	builder.append(version);
    	builder.append(xmlVersionEnd);
    	builder.append(xmlLastUpdateStart);
    	builder.append(lastUpdated);
    	builder.append(xmlLastUpdateEnd);
    	builder.append(xmlProfEnd);

    	return builder.toString();
    }
    
    private String getCompanyID() {
    	return Config.getInstance(mContext).getCompanyID();
    }
    
    private String getInstallId(){
    	return DeviceInfo.getSecuredDeviceId(mContext);
    }
    
    private ConnectivityEventListener mConnectivityEventListener;
    
    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent> {
        /**
         * {@inheritDoc}
         */
        public void onEvent(OMConnectionProgressEvent event) {
            handleConnectionEvent(event);
        }
    }
    
    /**
     * Only CONNECTED starts a send; other progress statuses are ignored.
     */
    private void handleConnectionEvent(OMConnectionProgressEvent OMCpEvent) {
    	if (OMCpEvent.getStatus() == EnumConnectionStatus.CONNECTED) {
    		sendClientRecord();
    	}
    }
    
    /**
     * Receives the client-record upload result and hands success to the handler; it retries a
     * failure once before clearing the pending state.
     */
    private class OMHttpClientHelper implements HttpCallBack
    {
		OMHttpClient mHttpClient = null;

		public OMHttpClientHelper(String httpClientName)
		{
			mHttpClient = new OMHttpClient(this, httpClientName);
		}

		public OMHttpClient getHttpClient() {
			return mHttpClient;
		}

		public void sendHttpRequest (String url, int requestType, String message)
		{
			mHttpClient.sendHttpRequest(url, requestType, message);
		}


	public void httpInterfaceCallback(UserRequest request)
	{
		synchronized (this) {
			// Callbacks arriving when no upload is marked pending are ignored.
			if (!(SQMClientHelper.this.mAtomicState.get() == SEND_CLIENT_RECORD_STATE))
				return;
			if (mHttpClient.getStatusCode() == 200) {
				// Success is not written here; the message makes the handler write the record and
				// reset the state on its own thread.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(WRITEREC, WRITE);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else {
				Log.e(TAG, String.format("Failed to upload SQM client record: HTTP status=%d",
							mHttpClient.getStatusCode()));
				String resp = mHttpClient.getResponseData();
				if (resp != null)
				 Log.e(TAG, resp);
				// Resends the same request object while its retry count is below RETRY_COUNT and
				// keeps the state pending, so other triggers stay blocked until that resend
				// answers.
				if(request.getRetryCount() < RETRY_COUNT){
				 Log.i(TAG, "Retrying...");
				 request.incrementRetryCount();
				 mHttpClient.sendHttpRequest(request);
				}
				else{
					// Once retries are used up the state returns to idle; since the disk copy did
					// not change, the next trigger finds a difference and sends again.
					SQMClientHelper.this.mAtomicState.getAndDecrement();
				}
			}
        }
    }
}
}
