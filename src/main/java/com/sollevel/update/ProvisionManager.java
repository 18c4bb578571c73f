/*
 * Drives profile activation and periodic profile updates for the client. It sends HTTP requests to
 * the activation and update endpoints, downloads the listed resources into a staging directory on
 * a worker thread, validates and loads them, then swaps the staged config in on its Handler. A
 * small state machine (OFFLINE, IDLE, UPDATE_PENDING, UPDATE_ACTIVE, PROVISION_ACTIVE) gates the
 * entry points, which answer STATUS_BUSY, STATUS_UPDATE_IN_PROGRESS or STATUS_NOT_POSSIBLE when
 * the state does not allow the request. mNextProvisionOperation holds the HTTP step expected next,
 * and each 200 reply is routed through operationStateTransition with it. Outcomes go out as
 * OMProvisionEvent and OMActivationEvent through EventCenter. A five-minute handler tick,
 * connectivity, screen-on and clock-change events retry pending or daily updates.
 */
package com.sollevel.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fendatro.smartconnect.SolleVel;
import com.sollevel.R;
import com.sollevel.aca.AcaMigrationDiagPayload;
import com.sollevel.aca.OMAcaStateChangeEvent;
import com.sollevel.auth.fhis.data.FHIS2DBHelper;
import com.sollevel.auth.fhis.data.FHISDBHelper;
import com.sollevel.cert.CertificateManager;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.ActivationMode;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumCredentialType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.Config.EnumLocation;
import com.sollevel.data.Config.EnumSubStore;
import com.sollevel.data.DsPref;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.ManualLogin.ManualLoginNetworkHelper;
import com.sollevel.data.ResourceXml;
import com.sollevel.data.UpdateResponseXml;
import com.sollevel.data.UserOptionPref;
import com.sollevel.data.UserPref;
import com.sollevel.data.WebActivationXml;
import com.sollevel.database.WifiNetworkHelper;
import com.sollevel.demeter.DemeterManager;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMActivationEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.oaa.util.OAAPref;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.sqm.ActivationConfirmRecord;
import com.sollevel.sqm.connection.SQMConnectionHelper;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.util.Constants;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.DozeUtil;
import com.sollevel.util.NaiString;
import com.sollevel.util.OMConfigMigrator;
import com.sollevel.util.StringUtil;
import com.sollevel.util.ZipUtil;
import com.sollevel.util.iPassFile;
import com.sollevel.util.iPassThread;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This manager is used for Automatic job update Management. This includes
 * checking for update periodically from the server and taking resources for
 * download update.
 *
 */
public class ProvisionManager implements DownloadCallback
{
	private static final String TAG = "SMC.ProvisionManager";
	private static final String X_OM_ACA_KEY = "X-OM-ACA-Key";
	/**
	 * Header value sent with X-OM-ACA-Key on activation login, profile finder and authorized
	 * profile requests; it is read from a string resource in the constructor and fixed for the
	 * life of the instance.
	 */
	private final String X_OM_ACA_KEY_VAL;
	private static final String ACTIVATED = "Activated";
	private static final String NOT_ACTIVATED = "NotActivated";
	/**
	 * Profile version reported in NotActivated confirmation records, which are sent before any
	 * profile has been loaded.
	 */
	private static final String DEFAULT_VERSION = "0.000";
	private static final long FIVE_MINUTES_IN_MILLISECOND = 300000L;
	private static final String PLATFORM_ANDROID = "Android";
	/**
	 * Singleton created lazily by either getInstance overload while holding the class lock.
	 */
	private static ProvisionManager mInstance;
	/**
	 * Static so that getProfileUpdateDir and the FHIS extractors can reach it; it is set only by
	 * the constructor, so those static helpers must run after the first getInstance.
	 */
	private static Context sContext;
	/**
	 * Shared by every use in this class and replaced by the two-argument getInstance or
	 * setProvisionManagerCallback; it may be null, and the handler tasks check it before calling.
	 */
	private static ICoreCallback mProvisionMangerCallback = null;
	/**
	 * What-code of the periodic tick on mUpdateHandler; the constructor, the clock-change receiver
	 * and the handler itself all post this same code.
	 */
	private static final int HMSG_PERIODIC_UPDATE_MSG = 2;
	private LocationEventReceiver mLocationEventReceiver = new LocationEventReceiver();
	private ProvisionStateMachine mProvisionStateMachine;
	private SMCCredentialManager mSMCCredentialManager;
	private SMCPreferenceProfileManager mSMCPreferenceProfileManager;
	private Handler mStatusHandler;
	private Configuration mConfig;
	private boolean mRestart;
	/**
	 * True while the current operation is a background update rather than a first activation; it
	 * selects the update URL in REQUEST_AUTHORIZED, suppresses activation confirmations and log
	 * collection, and keeps the PIN from being stored.
	 */
	private boolean mIsUpdating;
	private boolean mIsRegistrationInProgress;
	/**
	 * Set by activate to its bForce flag; when a job lists no resources, a forced (PIN-authorized)
	 * activation reports INVALID_PROFILE_MODE instead of retrying with authorization.
	 */
	private boolean mIsAuthRequest;
	private ApplicationPrefs appPrefs;
	private UpdateHandler mUpdateHandler = new UpdateHandler();
	/**
	 * Serializes download runs so that two workers never rebuild or fill the Profile_update
	 * directory at the same time.
	 */
	private static final Object resourceDownloaderSyncLock = new Object();
	/**
	 * Static and changed by setDailyUpdateTimeInterval; shouldUpdate compares the time since the
	 * last recorded update against it, one day by default.
	 */
	private static long DAILY_UPDATE_INTERVAL = AlarmManager.INTERVAL_DAY;
	/**
	 * HTTP step expected next; sendProvisionIntent also writes it, so getLastProvisionStatus can
	 * report how far a provision has come.
	 */
	private ProvisionOperationState mNextProvisionOperation = ProvisionOperationState.NONE;
	private ProvisionResult mProvisionResult = ProvisionResult.NONE;
	/**
	 * One hour in milliseconds; used for the retry backoff and to print hour counts in log
	 * messages, e.g. the default interval gives 24.
	 */
	private static final int ONE_HOUR_IN_MILLISECOND = 3600000;
	private ProvisionHandler mProvisionHandler = new ProvisionHandler();
	/**
	 * Worker body started by downloadJobResources. It rebuilds Profile_update, seeds it with the
	 * live profile when the update carries none, downloads each resource, unzips a compressed
	 * Profile and reports through onDownloadStatusNotify. An interrupt from
	 * abortDownloadIfInProgress only resets the provision step and result and reports no status.
	 */
	private Runnable downloadResourcesRunnable = new Runnable()
	{
		@Override
		public void run() {
			synchronized (resourceDownloaderSyncLock) {
				iPassFile updateDir = new iPassFile(sContext.getDir("Profile_update", Context.MODE_PRIVATE).toString());
				boolean hasCompressedProfile = false;
				// The scan runs before any download because the choice to copy the live profile
				// has to be made while the staging directory is still empty.
				for (ResourceXml resource : mUpdateXml.getResourceList()) {
					if (resource.getName().equals("Profile") && resource.isCompressed()) {
						hasCompressedProfile = true;
						break;
					}
				}

				try {
					// Deleting and recreating the directory keeps files from an earlier run out of
					// this one; failure here ends the run as DOWNLOAD_INTERNAL_ERROR.
					Log.i(TAG, "Cleaning Profile_update directory");
					updateDir.delete();
					updateDir.mkdirs();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					onDownloadStatusNotify(DownloadCallback.DownloadResult.DOWNLOAD_INTERNAL_ERROR);
					return;
				}

				if (hasCompressedProfile) {
					Log.i(TAG, "Update contains profile");
				} else {
					// keep the current profile when the update does not carry one
					Log.i(TAG, "Update does not contain profile, copying Profile to Profile_update");
					iPassFile profileDir = new iPassFile(sContext.getDir("Profile", Context.MODE_PRIVATE).toString());
					try {
						// Seeding with the live profile lets the downloaded resources overlay the
						// existing profile files instead of replacing them with a partial set.
						updateDir.copyDir(profileDir);
					} catch (Exception e) {
						onDownloadStatusNotify(DownloadCallback.DownloadResult.DOWNLOAD_INTERNAL_ERROR);
						Log.e(TAG, e.getMessage());
						return;
					}
				}

				try {
					for (ResourceXml resource : mUpdateXml.getResourceList()) {
						// Resources are downloaded in list order; the first failure stops the loop
						// and reports DOWNLOAD_FAILED, and the partial files stay until the next
						// run wipes the directory.
						if (!resource.downloadToInternalMemory(sContext, "Profile_update")) {
							Log.e(TAG, String.format("download failed %s", resource.getUrl()));
							onDownloadStatusNotify(DownloadCallback.DownloadResult.DOWNLOAD_FAILED);
							return;
						}
						// Only a resource named Profile that is flagged compressed is unzipped,
						// and it is extracted into the same staging directory it was downloaded
						// to.
						if (resource.getName().equals("Profile") && resource.isCompressed()
								&& !ZipUtil.extractZipFile(sContext, "Profile_update",
								resource.getFilename(), "Profile_update")) {
							Log.e(TAG, "Error while extracting the zip file");
							onDownloadStatusNotify(DownloadCallback.DownloadResult.DOWNLOAD_FAILED);
							return;
						}
						// Thread.interrupted clears the flag while testing it, and it is tested
						// only after each resource, so an abort takes effect once the current
						// download finishes.
						if (Thread.interrupted()) {
							throw new InterruptedException();
						}
					}
					// Sent once, after every listed resource has been downloaded and, where
					// needed, extracted.
					onDownloadStatusNotify(DownloadCallback.DownloadResult.DOWNLOAD_SUCCESSFUL);
				} catch (InterruptedException e) {
					Log.e(TAG, "download interrupted");
					resetProvisionState();
				}
			}
		}
	};
	private iPassThread mDownloadThread = null;
	/**
	 * Backoff multiplier in hours: reset to 1 when an update starts from IDLE, doubled on each
	 * failed persistent update and capped at 8, giving waits of 2, 4, 8, 8 hours.
	 */
	private int mRetryHourCount = 1;
	private boolean mIsRegistered = false;
	/**
	 * Zero means no failed retry has been recorded, in which case processPendingUpdate retries at
	 * once instead of waiting on the backoff.
	 */
	private long mLastRetryTimeMs = 0; // 12AM Jan 1, 1970.
	private boolean mIsTest = false;
	/**
	 * Parsed job of the current operation; the download worker and onDownloadStatusNotify read its
	 * resource list and its has-directory, has-policy and has-profile flags, so it must be set
	 * before downloadJobResources runs.
	 */
	private UpdateResponseXml mUpdateXml = null;
	private ActivationMode mActivationMode = ActivationMode.NONE;
	private BundleState mBundleState = BundleState.NONE;
	private ActivationConfirmRecord.ActivationMethod mActivationMethod;
	/**
	 * Web wizard data held from loadActivationData until ActivateEvent writes it out through
	 * saveReceivedData and clears it.
	 */
	private WebActivationXml mWebActivationXml;
	/**
	 * PIN of the current activation; a non-empty value lets a 403 reply retry through activate,
	 * and it is stored in UserPref after a non-bundle, non-update activation.
	 */
	private String mPin = "";
	private String mEmail = "";
	private String mProfileId;
	/**
	 * Latitude and longitude from the last location event, reported in activation confirmation
	 * records; both stay empty until an event arrives.
	 */
	private String mLatitude = "";
	private String mLongitude = "";
	/**
	 * Token passed to loadActivationData; ActivateEvent stores it as the last successful token and
	 * then clears it.
	 */
	private String mActivationToken = "";

	/**
	 * Registers for system clock changes; each change sends an immediate periodic-update message,
	 * so a clock jump re-checks the daily update without waiting for the next five-minute tick.
	 */
	private class TimeUtility {
		BroadcastReceiver mTimeChangedBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Locks the manager, as the update handler does, before touching the state
				// machine.
				synchronized (ProvisionManager.this) {
					String strAction = intent.getAction();
					Log.i(TAG, "Received intent: " + strAction);
					if (strAction.equals(Intent.ACTION_TIME_CHANGED)) {
						Log.i(TAG, "Update State: " + mProvisionStateMachine.toString());
						Message updateMsg = Message
								.obtain(mUpdateHandler, HMSG_PERIODIC_UPDATE_MSG, 0);
						mUpdateHandler.sendMessage(updateMsg);
					}
					return;
				}
			}
		};

		public TimeUtility(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			context.registerReceiver(mTimeChangedBroadcastReceiver, filter);
		}
	}

	private ProvisionManager(Context ctx) {
		sContext = ctx;
		appPrefs = ApplicationPrefs.getInstance(sContext);
		mProvisionStateMachine = new ProvisionStateMachine();
		// The state machine starts OFFLINE; seeding it with the current link state lets updates
		// run before the first connectivity event arrives.
		boolean connected = MdsUtil.isMdsConnected(sContext) || WifiUtil.getsInstance(sContext).isConnected();
		mProvisionStateMachine.onConnectivityStateChange(connected);
		// Seeded from the live config so that an update whose request gets a 403 has a profile id
		// to re-activate with, even if doProvision was never called.
		mProfileId = Config.getInstance(ctx).getProfileID();

		registerListeners();
		// The first periodic check runs five minutes after creation; UpdateHandler then
		// reschedules itself after each tick.
		mUpdateHandler.sendEmptyMessageDelayed(HMSG_PERIODIC_UPDATE_MSG, FIVE_MINUTES_IN_MILLISECOND);
		// The TimeUtility object is not kept; its receiver stays registered with the context.
		new TimeUtility(sContext);
		registerLocationListener();

		X_OM_ACA_KEY_VAL = sContext.getResources().getString(R.string.aca_key_value);
	}

	/**
	 * Perform auto restart of the application
	 *
	 * @param intent
	 * @param delay
	 */
	public void doRestart(Intent intent, long delay) {
		try {
			if (sContext == null) {
				Log.i(TAG, "doRestart:Was not able to restart application, Context null");
				return;
			}
			Log.i(TAG, "doing Restart");
			if (sContext != null) {
				if (intent != null) {
					// The launch intent is scheduled with AlarmManager on the RTC clock at now
					// plus delay milliseconds, e.g. Deactivate passes 100, so the app is
					// relaunched about a tenth of a second after the exit below.
					PendingIntent intentRestart = PendingIntent.getActivity(sContext, 0, intent,
							PendingIntent.FLAG_IMMUTABLE);
					AlarmManager mgr = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intentRestart);
				}
				// The process exits whenever a context exists, whether or not an intent was
				// scheduled; a null intent therefore just ends the app.
				System.exit(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "Was not able to restart application");
		}
	}

	private void saveReceivedData() {
		// Writes out the web wizard data and drops the reference; called by ActivateEvent for
		// non-bundle activations only.
		ActivationDataWriter writer = new ActivationDataWriter(sContext);
		writer.save(mWebActivationXml);
		mWebActivationXml = null;
	}

	synchronized public static ProvisionManager getInstance(Context context) {
		// The context passed on the very first call is the one kept for the whole process; later
		// contexts are ignored.
		if (mInstance == null) {
			Log.i(TAG, "new instance");
			mInstance = new ProvisionManager(context);
		}
		return mInstance;
	}
	
	synchronized public static ProvisionManager getInstance(Context context, ICoreCallback cb) {
		// The callback is replaced on every call, even when the singleton already exists.
		mProvisionMangerCallback = cb;
		if(mInstance == null) {
			Log.i(TAG, "new instance");
			mInstance = new ProvisionManager(context);
		}
		return mInstance;
	}
	
	public void setProvisionManagerCallback(ICoreCallback cb)
	{
		mProvisionMangerCallback = cb;
	}

	// register for location updates
	public void registerLocationRequest() {
		// Broadcasts a location request so that the location receiver can fill latitude and
		// longitude before an activation confirmation record is built.
		EventCenter.getInstance().broadcast(
				new OMLocationRequestEvent(0, 0, true));
	}

	// register for location events
	public void registerLocationListener() {
		EventCenter.getInstance().subscribe(OMLocationEvent.class, mLocationEventReceiver);
	}

	public void unRegisterLocationListener() {
		EventCenter.getInstance().unsubscribe(mLocationEventReceiver);
	}
	public BundleState getBundleState() {
		return mBundleState;
	}

	/**
	 * This is running a separate thread for downloading the job resources from CMS server
	 */
	private synchronized void downloadJobResources() {
		// A new thread starts only when none is alive, so a download request made while one is
		// running is dropped, not queued.
		if(mDownloadThread == null || !mDownloadThread.isAlive()) {
			mDownloadThread = new iPassThread(downloadResourcesRunnable, "OM.ProvisionMgr.downloadThread");
			mDownloadThread.start();
		}
	}

	/**
	 * Method used to abort the in progress download.
	 * Provision can use this method to abort ongoing download when provision has to be
	 * termininated for some reason.
	 */
	public void abortDownloadIfInProgress()
	{
		if(mDownloadThread != null && mDownloadThread.isAlive()) {
			Log.i(TAG, "abortDownloadIfInProgress: download is in progress aborting download");
			// The worker notices the interrupt only between resources, so this returns before the
			// download actually stops.
			mDownloadThread.interrupt();
		} else {
			Log.i(TAG, "abortDownloadIfInProgress: download is not in progress not doing anything");
		}
	}

	//API to get the last status of the provision.
	public ProvisionStatus getLastProvisionStatus() {
		// Live states win over the stored result: an active update or provision is reported from
		// the state machine and the expected step, e.g. PROVISION_ACTIVE with step
		// DOWNLOADED_RESOURCES gives STATUS_CONFIGURATION_IN_PROGRESS; only IDLE and
		// UPDATE_PENDING fall to the last ProvisionResult.
		if (mProvisionStateMachine.getState() == ProvisionState.UPDATE_ACTIVE)
			return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;

		if (mProvisionStateMachine.getState() == ProvisionState.PROVISION_ACTIVE) {
			if (mNextProvisionOperation == ProvisionOperationState.DOWNLOADED_RESOURCES) {
				return ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS;
			} else if (mNextProvisionOperation == ProvisionOperationState.PROVISION_COMPLETED) {
				return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
			}
			return ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
		}

		if (mProvisionStateMachine.getState() == ProvisionState.OFFLINE) {
			return ProvisionStatus.STATUS_NOT_POSSIBLE;
		}

		// Results with no case here, such as INCOMPATIBLE_USERNAME, INCOMPATIBLE_PASSWORD or
		// INCOMPATIBLE_AUTO_CONNECT, end as NONE below.
		switch (mProvisionResult) {
			case NONE:
				return ProvisionStatus.NONE;

			case SUCCESS:
				return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;

			case ACTIVATION_ERROR:
				return ProvisionStatus.STATUS_ACTIVATION_ERROR;

			case FAILED:
				return ProvisionStatus.STATUS_PROVISION_FAILED;

			case INTERNAL_ERROR:
				return ProvisionStatus.STATUS_INTERNAL_ERROR;

			case INVALID_PIN:
				return ProvisionStatus.STATUS_INVALID_PIN;

			case INVALID_PROFILEID:
				return ProvisionStatus.STATUS_INVALID_PROFILE;

			case INVALID_PROFILE_MODE:
				return ProvisionStatus.STATUS_INVALID_PROFILE_MODE;

			case SERVER_ERROR:
				return ProvisionStatus.STATUS_SERVER_ERROR;

			case NO_INTERNET_CONNECTION:
				return ProvisionStatus.STATUS_NOT_POSSIBLE;

			case INCOMPATIBLE_DOMAIN:
				return ProvisionStatus.STATUS_INCOMPATIBLE_DOMAIN;

			case PROFILE_UP_TO_DATE:
				return ProvisionStatus.STATUS_NO_UPDATES;

			case INCOMPATIBLE_PREFIX:
				return ProvisionStatus.STATUS_INCOMPATIBLE_PREFIX;
		}
		return ProvisionStatus.NONE;
	}

	private boolean isUpdateResourceAvailable(String response) {
		// Parses the job into mUpdateXml and returns true only when at least one resource is
		// listed. An invalid job during a persistent update moves to UPDATE_PENDING with backoff
		// and reports FAILED; otherwise an invalid job falls through to the resource count check.
		mUpdateXml = new UpdateResponseXml("", response);
		if (!mUpdateXml.isValid()) {
			Log.e(TAG, "DOWNLOAD_FAILED");
			if (mProvisionStateMachine.isPersistentUpdatePending()) {
				mProvisionStateMachine.setState(ProvisionState.UPDATE_PENDING);
				setRetryUpdateHour();
				sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.FAILED);
				return false;
			}
		}

		if (mUpdateXml.getResourceList().size() == 0) {
			// no resources found
			ApplicationPrefs.getInstance(sContext).setLastUpdate(System.currentTimeMillis());
			mProvisionStateMachine.setState(ProvisionState.IDLE);
			// With no resources the outcome depends on the operation: an update is up to date, an
			// unforced activation retries with authorization, and a forced activation reports
			// INVALID_PROFILE_MODE.
			if (mIsUpdating) {
				Log.i(TAG, "PROFILE_UP_TO_DATE");
				Log.i(TAG, "The next update is scheduled to run after  " + (DAILY_UPDATE_INTERVAL / ONE_HOUR_IN_MILLISECOND) + " hours");
				sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.PROFILE_UP_TO_DATE);
			} else if (!mIsAuthRequest) {
				Log.i(TAG, "NO_RESOURCES");
				// The IDLE state set just above is needed here, since activate refuses any state
				// other than IDLE or UPDATE_PENDING.
				activate(mProfileId, mPin, true);
			} else {
				Log.i(TAG, "INVALID_MODE");
				sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.INVALID_PROFILE_MODE);
			}
			return false;
		}
		return true;
	}

	private void operationStateTransition(OMHttpClient client, ProvisionOperationState requestOperation) {
		// Only a reply for the step the chain expects is processed; any other is logged and
		// dropped.
		if (mNextProvisionOperation != requestOperation) {
			// State mismatch, ignore this state.
			Log.e(TAG, "State mismatch! Discarding state: " + requestOperation.toString());
			return;
		}
		String responseData = client.getResponseData();

		// REQUEST_AUTHORIZED means the login succeeded, so the job is requested next;
		// JOB_REQUEST_SUCCESS means the job arrived, so its resources are downloaded.
		switch (requestOperation) {
			case REQUEST_AUTHORIZED:
				String profileUrl ="";
				final Config config = Config.getInstance(sContext);
				final ApplicationPrefs prefs = ApplicationPrefs.getInstance(sContext);
				final String sdkVersion = sContext.getString(R.string.ipass_configuration_version);

				// Updates use the config-built update URL; activations build it from the client
				// id, the profile id with a ".V0" suffix and the test flag, e.g. profile ACME
				// gives profileid=ACME.V0.
				if(mIsUpdating){
					profileUrl = config.getUpdateUrl(prefs.getClientID(), mProvisionMangerCallback);
					profileUrl = profileUrl + "&acceptszip=true&cv=" + sdkVersion;
				} else {
					// send request to download the profile json file
					profileUrl = config.getUpdateURL() + "?id=" + URLEncoder.encode(prefs.getClientID());
					profileUrl = profileUrl + "&profileid=" + URLEncoder.encode(mProfileId + ".V0");
					profileUrl = profileUrl + "&test=" + (mIsTest ? "true" : "false");
					profileUrl = profileUrl + "&acceptszip=true&cv=" + sdkVersion;
				}

				// The Set-Cookie header of the login reply is stored in the WebView cookie store
				// for the profile URL; any failure ends the activation in IDLE as INVALID_PIN.
				try {
					CookieSyncManager.createInstance(sContext).sync();
					CookieManager.getInstance().setCookie(profileUrl, client.getResponseHeader("Set-Cookie"));
				} catch (Exception e) {
					Log.e(TAG, "Exception occured :" + e.getMessage());
					mProvisionStateMachine.setState(ProvisionState.IDLE);
					sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
					return;
				}

				Log.i(TAG, "sendHttpRequest to download profile");
				// The same client object sends the follow-up request, so its reply comes back
				// through the same OMHttpClientHelper callback.
				client.setHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
				client.sendHttpRequest(profileUrl, 0, null);

				// The reply to the request just sent has to find JOB_REQUEST_SUCCESS here to be
				// processed.
				setNextOperationState(ProvisionOperationState.JOB_REQUEST_SUCCESS);
				break;

			case JOB_REQUEST_SUCCESS:
				if (isUpdateResourceAvailable(responseData)) {
					Log.i(TAG, "Resources found");
					// When no resources are listed, isUpdateResourceAvailable has already chosen
					// and started the follow-up.
					downloadJobResources();
				}
				break;

			default:
				Log.e(TAG, String.format("unknown detailed state %s", requestOperation.toString()));
				mProvisionStateMachine.setState(ProvisionState.IDLE);
				sendProvisionIntent(mNextProvisionOperation, mProvisionResult);
				break;
		}

	}

	public void sendStatus(ProvisionOperationState operationState, ProvisionResult result) {
		int status = 6;
		if (mStatusHandler != null) {
			mStatusHandler.sendEmptyMessage(status);
		}
	}

	/**
	 * Send provision intent
	 *
	 * @param operationState
	 * @param result
	 */

	public void sendProvisionIntent(ProvisionOperationState operationState, ProvisionResult result) {
		// Step and result are stored before the broadcast, so a listener that calls
		// getLastProvisionStatus from the event sees the new values; this form marks the event as
		// not coming from a bundle.
		mNextProvisionOperation = operationState;
		mProvisionResult = result;

		boolean hasForceAutoConnectDir = Config.getInstance(sContext).hasForceAutoConnectDir();
		OMProvisionEvent provisionEvent = new OMProvisionEvent(operationState, result, hasForceAutoConnectDir , false);
		EventCenter.getInstance().broadcast(provisionEvent);
	}

	/**
	 * Send provision intent
	 *
	 * @param operationState
	 * @param result
	 * @param isBundle
	 */
	public void sendProvisionIntent(ProvisionOperationState operationState, ProvisionResult result, boolean isBundle) {
		// Same as the two-argument form, except that the bundle flag is passed into the event.
		mNextProvisionOperation = operationState;
		mProvisionResult = result;

		boolean hasForceAutoConnectDir = Config.getInstance(sContext).hasForceAutoConnectDir();
		OMProvisionEvent provisionEvent = new OMProvisionEvent(operationState, result, hasForceAutoConnectDir, isBundle);
		EventCenter.getInstance().broadcast(provisionEvent);
	}

	public ProvisionStatus doUpdate() {
		synchronized (this) {
			// A persistent update: clearing the retry time makes a pending retry run now, and a
			// failure later leaves UPDATE_PENDING so backoff retries follow.
			mLastRetryTimeMs = 0;

			return checkForUpdate(true);
		}
	}

	public ProvisionStatus doUpdateImmediate() {
		synchronized (this) {
			// A one-shot update: not persistent, so a failure returns to IDLE without retries and
			// offline it only reports STATUS_NOT_POSSIBLE.
			return checkForUpdate(false);
		}
	}

	private String getUpdateResources(String resourcesData) throws IllegalStateException
	{
	    // Returns the first UpdateResponse element with both tags, e.g.
	    // "x<UpdateResponse>a</UpdateResponse>y" gives "<UpdateResponse>a</UpdateResponse>"; empty
	    // input or a missing tag throws IllegalStateException.
	    if (StringUtil.isNullOrEmpty(resourcesData)) {
	    	throw new IllegalStateException("resources cannot be empty");
	    }

	    int jobBegin = resourcesData.indexOf("<UpdateResponse>");
	    int jobEnd = resourcesData.indexOf("</UpdateResponse>");
	    if (jobBegin == -1 || jobEnd == -1) {
	    	throw new IllegalStateException("resource data corrupt");
	    }

	    // The end index adds the closing tag's length so that the closing tag is kept in the
	    // result.
	    String resources =  resourcesData.substring(jobBegin, jobEnd+"</UpdateResponse>".length());
	    if (StringUtil.isNullOrEmpty(resources)) {
	    	throw new IllegalStateException("no resource found");
	    }

	    return resources;
	}

	public ProvisionStatus loadActivationData(InputStream inStream, String activationToken) throws Exception
	{
		// Activation from web wizard data: in IDLE or UPDATE_PENDING it reads the stream, takes
		// the PIN and job, and starts the download directly, skipping the login and job requests;
		// read or parse errors propagate to the caller.
		synchronized(this) {
			ProvisionStatus retVal = ProvisionStatus.NONE;
			registerLocationRequest();

			mActivationMethod = ActivationConfirmRecord.ActivationMethod.Wizard;
			// Reset first so that a token from an earlier call is not saved if this one is
			// rejected.
			mActivationToken = ""; // initialize to empty

			switch(mProvisionStateMachine.getState()) {
			default:
				Log.e(TAG, "no internet connection");
				retVal = ProvisionStatus.STATUS_NOT_POSSIBLE;
				break;

			case UPDATE_ACTIVE:
			case PROVISION_ACTIVE:
				Log.e(TAG, "provision/update in progress");
				retVal = ProvisionStatus.STATUS_BUSY;
				break;

			case IDLE:
			case UPDATE_PENDING:
				mWebActivationXml = new WebActivationXml();
				mWebActivationXml.readXML(inStream);
				mPin = mWebActivationXml.getPin();
				mActivationToken = activationToken;

				String jobdata = getUpdateResources(mWebActivationXml.getJobData());
				// isUpdateResourceAvailable parses the same data again and replaces this object.
				mUpdateXml = new UpdateResponseXml("", jobdata);

				if (isUpdateResourceAvailable(jobdata)) {
					mProvisionStateMachine.setState(ProvisionState.PROVISION_ACTIVE);
					downloadJobResources();
					retVal = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
				} else {
					Log.e(TAG, "no resources found");
					retVal = ProvisionStatus.STATUS_INTERNAL_ERROR;
				}

				// Mode and profile id are recorded whether or not resources were found.
				mActivationMode = ActivationMode.WEB_WIZARD;
				String profileId = mWebActivationXml.getProfileId();

				//Update preference
				UserPref userPref = UserPref.getInstance(sContext);
				userPref.setProfileID(profileId);
				break;
			}

			return retVal;
		}
	}
	/**
	 * Any value other than NONE makes onProvisionFailed mark its activation event as a bundle one.
	 */
	public enum BundleState {
		NONE, //completely have no idea
		PROCESSING,//we right now do not have a config and have started to process a bundle
		SUCEEDED, //either using an existing config set by the bundle, or updating it from the bundle
		FAILED //something is terribly wrong : we couldn't process the bundle and have no config, most probably SDK cannot be enabled now. BE WARNED
	}

	public ProvisionStatus doProvision(String profileId, String pin, String email, boolean isTest, Configuration config, boolean restart, ActivationMode mode)
	{
		Log.incrementCounter();
		// Entry point for activation by profile id and PIN and for applying a Configuration. In
		// IDLE or UPDATE_PENDING a non-empty profile id starts activate; with no profile id, an
		// enabled SDK (2) applies the Configuration locally and restarts the process on success.
		// OFFLINE allows only the local apply path, and the active states answer STATUS_BUSY.
		synchronized(this) {
			Log.i(TAG, String.format("doProvision: profileId=%s pin=%s test=%s config[%s] restart=%s", profileId,
					(pin != null ? "*" : "null"),
					isTest,
					(config == null ? "" : config.toString()),
					restart
			));

			int activeState = ApplicationPrefs.getInstance(sContext).getAppActivatedState();
			ProvisionStatus retVal = ProvisionStatus.NONE;
			mActivationMode = mode;
			switch (mProvisionStateMachine.getState()) {
				case OFFLINE:

					mConfig = config;
					mRestart = restart;
					mIsUpdating = false;

					if (profileId == null) {
						// Offline, only an already enabled SDK (2) may take a Configuration; a
						// profile id is refused because activation needs the network.
						if (ApplicationPrefs.getInstance(sContext).getAppActivatedState() == 2) {
							if (mConfig != null && mConfig.isConfigured()) {
								ProvisionResult result = mConfig.apply(Config.getInstance(sContext),
										UserPref.getInstance(sContext));
								sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, result);
								retVal = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
								if (result == ProvisionResult.SUCCESS) {
									// A successful apply ends in a process kill posted to the
									// provision handler.
									mProvisionHandler.restart();
								}
							} else {
								Log.e(TAG, "No provision parameters supplied");
								retVal = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
							}
						} else {
							Log.e(TAG, "Cannot provision credentials to unactivated client");
							collectLogs("FAIL");
							retVal = ProvisionStatus.STATUS_INVALID_PROFILE;
						}
					} else {
						Log.e(TAG, "Cannot provision profile in OFFLINE state");
						collectLogs("FAIL");
						retVal = ProvisionStatus.STATUS_NOT_POSSIBLE;
					}
					break;
				default:
					retVal = ProvisionStatus.STATUS_NOT_POSSIBLE;
					break;

				case UPDATE_ACTIVE:
				case PROVISION_ACTIVE:
					retVal = ProvisionStatus.STATUS_BUSY;
					break;

				case IDLE:
				case UPDATE_PENDING:
					mConfig = config;
					mRestart = restart;
					mIsUpdating = false;
					mEmail = email;
					// update has special case when profile
					// and pin are null
					if (!StringUtil.isNullOrEmpty(profileId)) {
						mProfileId = profileId;
						mPin = pin;
						mIsTest = isTest;

						mActivationMethod = ActivationConfirmRecord.ActivationMethod.Code;
						// isTest is passed as the bForce flag: true logs in with the PIN first,
						// false asks the profile finder URL directly.
						retVal = activate(profileId, pin, isTest);
					} else if (mConfig != null) {
						switch (activeState) {
							case 2: { // SDK enabled
								if (mConfig.isConfigured()) {
									mActivationMethod = ActivationConfirmRecord.ActivationMethod.API;

									// application of config
									// values,
									// does the validation also
									ProvisionResult result = mConfig.apply(Config.getInstance(sContext),
											UserPref.getInstance(sContext));
									sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, result);
									retVal = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;

									if (result == ProvisionResult.SUCCESS)
										mProvisionHandler.restart();
								} else {
									Log.e(TAG, "No provision parameters supplied");
									// This early return skips the closing state log below.
									return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
								}
							}
							break;
							case 3: // SDK suspended
								// Suspended SDK: nothing is applied and the status stays NONE.
								Log.i(TAG, "SDK is in suspended state, not performing update");
								break;
							default: {
								if (mConfig != null && mConfig.isConfigured())
									Log.e(TAG, "Cannot provision credentials to unactivated client");
								else {
									Log.e(TAG, "Invalid profile id");
									collectLogs("INVALID_PROFILE_ID");
								}
								retVal = ProvisionStatus.STATUS_INVALID_PROFILE;
							}
							break;
						}
						break;
					}
			}
			Log.i(TAG, String.format("doProvision: state_machine=%s status=%s", mProvisionStateMachine.getState().toString(), retVal.toString()));
			return retVal;
		}
	}

	// Collects the logs for the given outcome, except during updates
	private void collectLogs(String profile_id){
		// The label is passed to Log.collectLog; update runs never collect, and any exception is
		// only logged.
		try{
			if(!mIsUpdating){
				Log.collectLog(profile_id);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}

	private void setNextOperationState(ProvisionOperationState nextState) {
		mNextProvisionOperation = nextState;
	}

	private ProvisionStatus checkForUpdate(boolean persistent) {
		// Runs only with the SDK enabled (2). In IDLE or UPDATE_PENDING it enters UPDATE_ACTIVE
		// and requests the update URL directly, expecting the job reply (JOB_REQUEST_SUCCESS); a
		// 403 reply with a stored PIN re-enters activate. In UPDATE_ACTIVE it only merges the
		// persistent flag so a later failure still schedules retries.
		synchronized(this) {
			ProvisionStatus retVal = ProvisionStatus.NONE;
			Config config;

			int activeState = ApplicationPrefs.getInstance(sContext).getAppActivatedState(); 
			if(activeState != 2) {
				Log.v(TAG, "Updates not allowed in default mode");
				return retVal;
			}

			// Drops any Configuration left by doProvision so processDownloadedData does not apply
			// it during an update.
			mConfig = null;

			Log.i(TAG, "checkForUpdate: entering with state: " + mProvisionStateMachine.getState());

			switch (mProvisionStateMachine.getState()) {
			default:
				retVal = ProvisionStatus.STATUS_NOT_POSSIBLE;
				break;

			case PROVISION_ACTIVE:
				/*
				 * update during a provision operation, don't do anything.
				 */
				retVal = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
				break;

			case UPDATE_ACTIVE:
				Log.i(TAG, "An update is already in progress");
				mProvisionStateMachine.setPersistentUpdatePending(persistent
						|| mProvisionStateMachine.isPersistentUpdatePending());
				retVal = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
				break;

			case OFFLINE:
				if(!persistent) {
					retVal = ProvisionStatus.STATUS_NOT_POSSIBLE;
				} else {
					mProvisionStateMachine.setPersistentUpdatePending(true);
					if (mProvisionStateMachine.getState() == ProvisionState.IDLE) {
						resetRetryUpdateHour();
						mProvisionStateMachine.setState(ProvisionState.UPDATE_PENDING);
					}
					retVal = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
				}
				break;

			case IDLE:
			case UPDATE_PENDING:
				// An update never restarts the process after its swap.
				mRestart = false;

				mIsUpdating = true;

				// From IDLE backoff resets and this call's flag is taken; from UPDATE_PENDING the
				// flag is OR-ed, so a pending persistent retry started by doUpdateImmediate stays
				// persistent.
				if (mProvisionStateMachine.getState() == ProvisionState.IDLE) {
					resetRetryUpdateHour();
					mProvisionStateMachine.setPersistentUpdatePending(persistent);
				} else {
					mProvisionStateMachine.setPersistentUpdatePending(persistent
							|| mProvisionStateMachine.isPersistentUpdatePending());
				}
				mProvisionStateMachine.setState(ProvisionState.UPDATE_ACTIVE);

				config = Config.getInstance(sContext);
				final ApplicationPrefs prefs = ApplicationPrefs.getInstance(sContext);
				OMHttpClientHelper httpClient = new OMHttpClientHelper(Constants.USER_AGENT);
				// The update request starts with no cookies and no ACA header, unlike the
				// activation requests.
				httpClient.getHttpClient().clearCookies();

				final String sdkVersion = sContext.getString(R.string.ipass_configuration_version);
                String updateURL = config.getUpdateUrl(prefs.getClientID(), mProvisionMangerCallback);
                updateURL = updateURL + "&acceptszip=true&cv=" + sdkVersion;
                Log.i(TAG, "sendHttpRequest to download profile");
                httpClient.sendHttpRequest(updateURL, 0, null);

				// The reply carries the job, so the chain skips the login step.
				setNextOperationState(ProvisionOperationState.JOB_REQUEST_SUCCESS);
				retVal = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
				break;
			}
			return retVal;
		}
	}

	private static String getPostData(String profileid, String versionSuffix,
			String pin) {
		StringBuffer sb = new StringBuffer();

		if (StringUtil.isNullOrEmpty(profileid)) {
			Log.e(TAG, "profile ID is empty!!");
		} else {
			String encProfileId = URLEncoder
					.encode(profileid.trim() + versionSuffix);
			String encPin = URLEncoder.encode(pin);
			sb.append("profileid=" + encProfileId);
			sb.append("&pin=" + encPin);
		}
		return sb.toString();
	}

	private ProvisionStatus activate(String profileId, String pin, boolean bForce) {
		// With bForce it posts profile id and PIN to the activation login URL and expects
		// REQUEST_AUTHORIZED next; without it, it gets the profile finder URL with platform,
		// target class and profile id and expects the job directly. Both enter PROVISION_ACTIVE;
		// other states give STATUS_NOT_POSSIBLE.
		synchronized(this) {
			Log.i(TAG, "activate: entering with state: " + mProvisionStateMachine.getState());
			// Requested before the login so that location is more likely to be known when the
			// confirmation record is sent.
			registerLocationRequest();
			ProvisionStatus retVal = ProvisionStatus.NONE;
			switch (mProvisionStateMachine.getState()) {
			default:
				retVal = ProvisionStatus.STATUS_NOT_POSSIBLE;
				break;

			case IDLE:
			case UPDATE_PENDING:

				mIsAuthRequest = bForce;

				if (bForce) {
					String data = getPostData(profileId, ".V0", pin);
					String URL = Config.getInstance(sContext).getActivationLoginURL();

					mProvisionStateMachine.setState(ProvisionState.PROVISION_ACTIVE);
					mNextProvisionOperation = ProvisionOperationState.REQUEST_AUTHORIZED;

					OMHttpClientHelper httpClient = new OMHttpClientHelper(
							Constants.USER_AGENT);
					httpClient.getHttpClient().setHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
					// Cookies are cleared so that the session cookie copied in REQUEST_AUTHORIZED
					// comes from this login reply.
					httpClient.getHttpClient().clearCookies();
					httpClient.sendHttpRequest(URL, 1, data);
				} else {
					final String sdkVersion = sContext.getString(R.string.ipass_configuration_version);
					String profileResolveURL = Config.getInstance(sContext).getProfileFinderURL();
					profileResolveURL = profileResolveURL + "?targetplatform=" + PLATFORM_ANDROID;
					profileResolveURL = profileResolveURL + "&targetclass=" + sContext.getString(R.string.target_class);
					profileResolveURL = profileResolveURL + "&profileid=" + URLEncoder.encode(profileId.trim());
					profileResolveURL = profileResolveURL + "&acceptszip=true&cv=" + sdkVersion;
					mProvisionStateMachine.setState(ProvisionState.PROVISION_ACTIVE);
					mNextProvisionOperation = ProvisionOperationState.JOB_REQUEST_SUCCESS;

					OMHttpClientHelper httpClient = new OMHttpClientHelper(
							Constants.USER_AGENT);

					httpClient.getHttpClient().setHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
					httpClient.sendHttpRequest(profileResolveURL, 0, null);
				}

				retVal = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
				break;
			}

			return retVal;
		}
	}

	private void processPendingUpdate() {
		// Retries only after the backoff has passed, e.g. a failure at time T with mRetryHourCount
		// 4 retries at the first tick or event from T plus four hours; with no recorded failure it
		// retries at once.
		if (mLastRetryTimeMs != 0) {
			// try updating sometime
			long nextRetryMS = mLastRetryTimeMs + (mRetryHourCount * (long) ONE_HOUR_IN_MILLISECOND);
			if(System.currentTimeMillis() >= nextRetryMS) {
				Log.i(TAG, "Initiating pending retry updates ..");
				checkForUpdate(true);
			}
		} else {
			Log.i(TAG, "Initiating pending updates ..");
			checkForUpdate(true);
		}
	}

	private void resetRetryUpdateHour()	{
		mRetryHourCount = 1;
	}

	private void setRetryUpdateHour() {
		// Called after each failed persistent update; doubling starts from the current count, so
		// the first failure after a reset waits two hours: 1 to 2, 4, 8, then stays 8.
		mLastRetryTimeMs = System.currentTimeMillis();
		mRetryHourCount*=2;

		// retry interval is capped at 8 hours
		mRetryHourCount = (mRetryHourCount >= 8) ? 8 : mRetryHourCount;
		Log.i(TAG, "The next update retry will run after " + mRetryHourCount + " hours");
	}

	private boolean registerListeners() {
		Log.i(TAG, "register BCR");
		// The flag keeps the connectivity and screen subscriptions from being made twice on one
		// instance.
		if (mIsRegistered == true)
			return mIsRegistered;

		// register for connectivity events
		EventCenter.getInstance().subscribe(OMConnectivityEvent.class , new ConnectivityEventListener());
		// Register BroadcastReceiver for Screen on/off/
		EventCenter.getInstance().subscribe(OMScreenEvent.class , new ScreenEventListener());

		mIsRegistered = true;
		return mIsRegistered;
	}

	private boolean shouldUpdate() {
		// No automatic update while the device dozes; otherwise true once the interval has passed,
		// e.g. with the daily default a last update 25 hours ago gives true and 23 hours ago gives
		// false.
		if (DozeUtil.isDozing(sContext)) {
			return false;
		}

		boolean bRetVal = false;
		ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
		bRetVal = (System.currentTimeMillis() - appPrefs.getLastUpdate() >= DAILY_UPDATE_INTERVAL);
		return bRetVal;
	}

	@Override
	public void onDownloadStatusNotify(DownloadResult status) {
		// Runs on the download thread under the downloader lock, not the manager lock. Failure
		// statuses send a NotActivated confirmation and report the failure, with
		// NO_INTERNET_CONNECTION when offline; success loads the staged config, checks it and
		// hands it to processDownloadedData, which posts the swap.
		Log.i(TAG, "Download Status: " + status.toString());
		ProvisionResult result = ProvisionResult.INTERNAL_ERROR;

		switch (status) {
		case DOWNLOAD_FAILED:
			// Falls through to the shared failure handling after choosing the result.
			if (mProvisionStateMachine.getState() == ProvisionState.OFFLINE)
				result = ProvisionResult.NO_INTERNET_CONNECTION;
			// fallthrough

		default:
			Log.e(TAG, "Failed to download");
			collectLogs("FAIL");
			sendActivationConfirmation(mProfileId, DEFAULT_VERSION, mPin, mEmail,
					NOT_ACTIVATED);
			break;

		case DOWNLOAD_SUCCESSFUL:
			// The staged config; custom files are unzipped into its location before loadConfig so
			// they are read with it.
			Config config = Config.getUpdateInstance(sContext);
			updateCustomConfig(config);
			config.loadConfig(true, true);

			// An invalid config keeps the INTERNAL_ERROR result.
			if (!config.isValid()) {
				Log.e(TAG, "invalid configuration found!!");
			} else if (!config.isValidPlatform()) {
				result = ProvisionResult.INVALID_PROFILEID;
				collectLogs("INVALID_PROFILE_ID");
			} else {

				/*
				 * update profile id on user prefs provision result will know if
				 * we succeeded / failed
				 */

				result = processDownloadedData(
						mUpdateXml.hasDirectory(),
						mUpdateXml.hasPolicy(),
						mUpdateXml.hasProfile(), false, null, true ,null);
			}
		}

		if (result == ProvisionResult.SUCCESS) {
			Log.i(TAG, "provisioned successfully");
			Log.i(TAG, "The next update will run after  " + (DAILY_UPDATE_INTERVAL / ONE_HOUR_IN_MILLISECOND) + " hours");
			// The activation event is posted after the SwapDbConfig task that
			// processDownloadedData already posted, so the handler runs the swap first.
			setActivatedState(false, false);

			mProvisionStateMachine.setState(ProvisionState.IDLE);
		} else {
			// Persistent updates wait in UPDATE_PENDING with backoff; other operations return to
			// IDLE.
			if (mProvisionStateMachine.isPersistentUpdatePending()) {
				mProvisionStateMachine.setState(ProvisionState.UPDATE_PENDING);
				setRetryUpdateHour();
			} else {
				mProvisionStateMachine.setState(ProvisionState.IDLE);
			}
			sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, result);
		}
	}

	/**
	 * function when called on profile download/update finds custom dir in the downloaded profile and extracts all config files from there
	 * After extracting creates an OMConfig from these extracted configs.
	 *
	 */
	private void updateCustomConfig(Config config) {
		// Only an update that carries a profile touches the custom configs: it unzips them and
		// prunes bundled config files missing from the update; exceptions are only logged.
		try {
			// If update has no profile, we don't have to care about anything custom
			if (mUpdateXml.hasProfile()) {
				File customDirFromUpdate = getCustomDirFromUpdate();
				extractCustomConfigFiles(config, customDirFromUpdate.getPath());
				syncBundledCustomConfigs(config);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " , e.getMessage());
		}
	}

	private void sendActivationConfirmation(String profileId,
			String profileVersion, String pin, String email,
			String activationStatus) {
		// Updates send no record. The NAI field is the user name, replaced by an NAI built from
		// the auth format, prefix and domain when both domain and user name are non-empty.
		if (!mIsUpdating) {
			// send an ActivationConfirmRecord unless this is an update
			String bundleClass = sContext.getString(R.string.target_class);
			String name = sContext.getString(R.string.entity_name);
			String version = sContext
					.getString(R.string.ipass_internal_version_number);
			String guid = DeviceInfo.getSecuredDeviceId(sContext);
			String companyId = Config.getInstance(sContext).getCompanyID();

			String authFormat = Config.getInstance(sContext).getAccounts()
					.getAuthFormat();
			UserPref userPref = UserPref.getInstance(sContext);
			NaiString naiString = new NaiString();
			naiString.setAuthFormat(authFormat);
			naiString.setUserName(userPref.getUserName());
			naiString.setCustomerPrefix(userPref.getPrefix());
			String locationId = userPref.getUserName();
			String domain = userPref.getDomain();

			if (!StringUtil.isNullOrEmpty(domain)
					&& !StringUtil.isNullOrEmpty(locationId)) {
				naiString.setDomain(userPref.getDomain());
				locationId = naiString.naiString(Config.getInstance(sContext));
			}
			ActivationConfirmRecord activationConfirmRecord = new ActivationConfirmRecord();
			activationConfirmRecord.setAttribute("bundleClass", bundleClass);
			activationConfirmRecord.setAttribute("name", name);
			activationConfirmRecord
					.setAttribute("platform", PLATFORM_ANDROID);
			activationConfirmRecord.setAttribute("version", version);
			activationConfirmRecord.setAttribute("profileId", profileId);
			activationConfirmRecord.setAttribute("profileVersion",
					profileVersion);
			activationConfirmRecord.setAttribute("pin", pin);
			activationConfirmRecord.setAttribute("companyId", companyId);
			activationConfirmRecord.setAttribute("email", email);
			activationConfirmRecord.setAttribute("guid", guid);
			activationConfirmRecord.setAttribute("nai", locationId);
			activationConfirmRecord.setAttribute("status", activationStatus);
			activationConfirmRecord.setAttribute("lat", mLatitude);
			activationConfirmRecord.setAttribute("lng", mLongitude);
			activationConfirmRecord.sendActivationConfirmRecord(sContext, mActivationMethod);
		}
	}

	private void onActivationSuccess(boolean isBundle) {
		try {
			// Broadcasts activation success; an auto-assigned credential also gets an ACA success
			// event carrying device id, profile id and company id.
			Log.i(TAG, "onActivationSuccess");
			OMActivationEvent activatedEvent = new OMActivationEvent(
					mActivationMode, true, isBundle);
			EventCenter.getInstance().broadcast(activatedEvent);
			// send ACA profile migration event if this was an ACA client
			if (UserPref.getInstance(sContext).getCredType() == EnumCredentialType.AUTO_ASSIGNED) {
				AcaMigrationDiagPayload payload = new AcaMigrationDiagPayload();
				payload.mRequestParams
						.setGuid(DeviceInfo.getSecuredDeviceId(sContext));
				Config config = Config.getInstance(sContext);
				payload.mRequestParams.setProfileid(config.getProfileID());
				payload.mRequestParams.setCustomerid(config.getCompanyID());
				OMAcaStateChangeEvent acaStateChangeEvent = new OMAcaStateChangeEvent(
						OMAcaStateChangeEvent.AcaStateType.aca_success,
						payload, EnumCredentialType.AUTO_ASSIGNED);
				EventCenter.getInstance().broadcast(acaStateChangeEvent);
			}
		} catch (Exception e) {
			Log.e(TAG, "onActivationEvent failed to send event " + e);
		}
	}

	private void onProvisionFailed() {
		try {
			Log.i(TAG, "onProvisionFailed");
			collectLogs("FAIL");
			// Any bundle state other than NONE marks the failure as coming from a bundle.
			boolean bBundle = getBundleState() != BundleState.NONE;
			int sdkState = ApplicationPrefs.getInstance(sContext).getAppActivatedState();
			// the failure event is only sent while the SDK is not yet activated
			switch (sdkState) {
			case 0:
			case 1:
				OMActivationEvent activatedEvent = new OMActivationEvent(
						mActivationMode, false, bBundle);
				EventCenter.getInstance().broadcast(activatedEvent);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			Log.e(TAG, "onActivationEvent failed to send event " + e);
		}
	}

	public static File getProfileUpdateDir() {
		// Static, so it depends on sContext having been set by the constructor.
		return sContext.getDir("Profile_update", Context.MODE_PRIVATE);
	}

	public File getProfileDir() {
		return sContext.getDir("Profile", Context.MODE_PRIVATE);
	}

	private File getCustomDirFromUpdate() {
		// Custom subdirectory inside the staging directory, where omconfig, partnerconfig and
		// certificates of an update are found.
		String custConfigPath = ProvisionManager.getProfileUpdateDir().getAbsolutePath().concat("/").concat("Custom");
		return new File(custConfigPath);
	}

	private void logNetworkRecordStat(boolean before)
	{
		// Logs config validity and record count around an upgrade, before and after the
		// transaction.
		int count = WifiNetworkHelper.getInstance(sContext).getRecordCount();
		boolean isConfigValid = Config.getInstance(sContext).isValid();
		Log.i(TAG, "Valid config " + (before ? "before" : "after") + " upgrade: " +
				Boolean.toString(isConfigValid) + ", record count = ", count);
	}

	public void loadSMCManagerData() {
		// Both managers are rebuilt after each swap, so the getters return null until this first
		// runs.
		mSMCPreferenceProfileManager = new SMCPreferenceProfileManager(sContext);
		mSMCCredentialManager = new SMCCredentialManager(sContext);
	}

	public SMCCredentialManager getSMCCredentialManager() {
		return mSMCCredentialManager;
	}

	public SMCPreferenceProfileManager getSMCPreferenceProfileManager() {
		return mSMCPreferenceProfileManager;
	}

	/**
	 * @param hasDirectory
	 * @param swapBlackListDb
	 * @param hasProfile
	 * @param isBundle
	 * @param statusHandler
	 * @param shouldResumeSdk
	 * @param downloadResult
	 * @return
	 */

	public ProvisionResult processDownloadedData(boolean hasDirectory,
			boolean swapBlackListDb, boolean hasProfile, boolean isBundle,
			Handler statusHandler, boolean shouldResumeSdk ,IProcessDownloadResourceResult downloadResult) {

		// Shared by update downloads and bundle loading. Inside one network database transaction
		// it applies any pending Configuration, loads directory records and optional blacklist
		// records, registers custom certificates, unzips global notifications and FHIS databases,
		// then posts SwapDbConfig; the transaction is committed only on SUCCESS.
		mStatusHandler = statusHandler;
		// Broadcast first so status queries report configuration in progress while the load runs.
		this.sendProvisionIntent(ProvisionOperationState.DOWNLOADED_RESOURCES ,
				ProvisionResult.SUCCESS);

		ProvisionResult result = ProvisionResult.SUCCESS;
		boolean dbOK = false;
		WifiNetworkHelper networkHelper = WifiNetworkHelper.getInstance(sContext);

		try {
			Config config = Config.getUpdateInstance(sContext);
			UserPref userPref = UserPref.getInstance(sContext);
			logNetworkRecordStat(true);
			networkHelper.beginTransaction();
			if (mConfig != null) {
				mActivationMethod = ActivationConfirmRecord.ActivationMethod.API;
				result = mConfig.apply(config, userPref);
				if (result != ProvisionResult.SUCCESS) {
					Log.e(TAG, "Failed to apply the configuration");
					if (downloadResult != null)
						downloadResult.onDownloadFail();
					// The early return still runs the finally block, which ends the transaction
					// without marking it successful.
					return result;
				}
			}

			Log.i(TAG, "Loading directory data");
			dbOK = networkHelper.loadRecords();

			if (!dbOK) {
				result = ProvisionResult.INTERNAL_ERROR;
				if (downloadResult != null)
					downloadResult.onDownloadFail();
				return result;
			}

			// Blacklist profile can init only after success of network records
			if (swapBlackListDb && !ManualLoginNetworkHelper
					.loadBlacklistNetworkRecords(sContext)) {
				Log.w(TAG, "Failed to load black list records");
				// A failed blacklist load only turns off the blacklist swap; the update goes on.
				swapBlackListDb = false;
			}
			File custConfigDir = getCustomDirFromUpdate();
			// Add all cert found in Custom->certs sub directory
			CertificateManager certMgr = new CertificateManager(sContext);
			certMgr.registerCertDirForInstall(custConfigDir);

			extractCompressedConfigFiles(config);
			extractFhisDBs(sContext, config);
			// Posted, not run: a SUCCESS return means the swap is queued, not yet done.
			mProvisionHandler.swapDbConfig(hasDirectory, swapBlackListDb, isBundle, shouldResumeSdk, downloadResult);
		} finally {
			// Only a successful load commits the records and returns to IDLE.
			if (result == ProvisionResult.SUCCESS) {
				Log.i(TAG, "Successfully loaded directory data");
				Log.i(TAG, "The next update will run after  " + (DAILY_UPDATE_INTERVAL / ONE_HOUR_IN_MILLISECOND) + " hours");
				mProvisionStateMachine.setState(ProvisionState.IDLE);
				networkHelper.setTransactionSuccessful();
			}

			networkHelper.endTransaction();
			logNetworkRecordStat(false);
		}

		if ((downloadResult != null) && (result != ProvisionResult.SUCCESS)) {
			downloadResult.onDownloadFail();
		}
		return result;
	}

	private void setActivatedState(boolean isBundle, boolean synchronous) {
		// Runs ActivateEvent now or posts it, stores the PIN only for non-bundle activations
		// outside updates, and announces pending certificate installs.
		mProvisionHandler.recordActivationEvent(isBundle, synchronous);

		if (!isBundle && !mIsUpdating) {
			UserPref.getInstance(sContext).setPin(mPin);
		}

		if (CertificateManager.needToInstallCerts()) {
			sendProvisionIntent(ProvisionOperationState.CERTIFICATE_INSTALL_PENDING , ProvisionResult.SUCCESS);
			Log.i(TAG, "certificates are pending to be installed");
		}
	}

	private static void extractFhisDBs(Context context, Config config) {
		// An exception in the FHIS2 step skips the FHIS step; both are only logged.
		try {
			extractFHIS2DB(context, config);
			extractFHISDB(sContext, config);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// Copies the fhis file to the database location
	private static void extractFHISDB(Context context, Config config) {
		// Looks for fhis.sqlite.zip in Custom, Profile and bundled config in that order; only the
		// first found is copied to the app databases folder, replaces the old database by
		// unzipping and is then deleted. The helper is closed first, under its lock, so the file
		// is not open while replaced.
		final String fhisdbFilename = "fhis.sqlite";
		final String fhisdbZipFilename = fhisdbFilename + ".zip";
		final String databaseDir = "/databases/";
		final String[] fhisDbLocations = {
				config.makeConfigPath(EnumLocation.Custom, EnumSubStore.None, ""),
				config.makeConfigPath(EnumLocation.Profile, EnumSubStore.None, ""),
				config.makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "")
		};

		synchronized(FHISDBHelper.mSyncObj) {
			FHISDBHelper.getInstance(sContext).close();

			for(String configFolder: fhisDbLocations) {
				iPassFile fhisFileZipSrc = new iPassFile(configFolder + fhisdbZipFilename);
				if(fhisFileZipSrc.exists()) {
					Log.i(TAG, fhisFileZipSrc, " exists");
					String databaseFolder = new String(context.getApplicationInfo().dataDir + databaseDir);
					iPassFile fhisFileZipDst = new iPassFile(databaseFolder + fhisdbZipFilename);
					if (fhisFileZipDst.exists()) {
						fhisFileZipDst.delete();
					}
					try {
						fhisFileZipDst.copyFile(fhisFileZipSrc);
					} catch (Exception e) {
						Log.e(TAG, "Exception", e.getMessage());
						// A failed copy ends the extraction and leaves the existing database in
						// place.
						return;
					}

					File dbFile = new File(databaseFolder, fhisdbFilename);
					if(dbFile.exists()) {
						dbFile.delete();
					}
					ZipUtil.unzip(fhisFileZipDst.toString(), databaseFolder);
					if(fhisFileZipDst.exists()) {
						fhisFileZipDst.delete();
					}
					Log.d(TAG, "Done loadFHISDBConfig()");
					break;
				}
			}
		}
	}

	// Copies the fhis21 file to the database location
	public static void extractFHIS2DB(Context context, Config config) {
		// Same steps as extractFHISDB for fhis21.sqlite.zip, searched only in Profile and bundled
		// config.
		final String fhis21dbFilename = "fhis21.sqlite";
		final String fhis21dbZipFilename = fhis21dbFilename + ".zip";
		final String databaseDir = "/databases/";
		final String[] fhis21DbLocations = {
				config.makeConfigPath(EnumLocation.Profile, EnumSubStore.None, ""),
				config.makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "")
		};

		synchronized(FHIS2DBHelper.mSyncObj) {
			FHIS2DBHelper.getInstance(sContext).close();

			for(String configFolder: fhis21DbLocations) {
				iPassFile fhis21FileZipSrc = new iPassFile(configFolder + fhis21dbZipFilename);
				if(fhis21FileZipSrc.exists()) {
					Log.i(TAG, "FHIS2 file ", fhis21FileZipSrc, " exists");
					String databaseFolder = new String(context.getApplicationInfo().dataDir + databaseDir);
					iPassFile fhis21FileZipDst = new iPassFile(databaseFolder + fhis21dbZipFilename);
					if (fhis21FileZipDst.exists()) {
						fhis21FileZipDst.delete();
					}
					try {
						fhis21FileZipDst.copyFile(fhis21FileZipSrc);
					} catch (Exception e) {
						Log.e(TAG, "Exception", e.getMessage());
						return;
					}

					File dbFile = new File(databaseFolder, fhis21dbFilename);
					if(dbFile.exists()) {
						dbFile.delete();
					}

					ZipUtil.unzip(fhis21FileZipDst.toString(), databaseFolder);
					if(fhis21FileZipDst.exists()) {
						fhis21FileZipDst.delete();
					}
					Log.d(TAG, "Done loadFHIS2DBConfig()");
					break;
				}
			}
		}
	}

	public void loadFromBundle() {
		// Loads the profile packaged with the app. If the bundle's profile id and version equal
		// the last extracted bundle, the existing config is reused; otherwise the whole bundle
		// config is loaded and processed like a download. The finally block reports failure and
		// sets the bundle state.
		Log.i(TAG, "loadFromBundle entered");
		mProvisionStateMachine.setState(ProvisionState.PROVISION_ACTIVE);
		mBundleState = BundleState.PROCESSING;
		ProvisionResult result = ProvisionResult.INTERNAL_ERROR;
		File updatePath = getProfileUpdateDir();
		try
		{
			WifiNetworkHelper.getInstance(sContext).logDbFileState(sContext);
			if (ProvisionUtil.isNonEmptyProfilePresent(sContext)) {
				(new iPassFile(updatePath.getAbsolutePath())).delete();
				if (ProvisionUtil.createProfileZip(sContext)) {
					if (ProvisionUtil.extractProfileZip(sContext)) {
						final Config updateConfig = Config.getUpdateInstance(sContext);
						final Config currentConfig = Config.getInstance(sContext);
						final String lastExtractedBundleName = appPrefs.getLastBundleExtracted();
						updateConfig.loadProfileFile();
						Log.i(TAG, String.format("installed: %s %s bundle: %s %s lastBundleExtracted: %s",
								currentConfig.getProfileID(), currentConfig.getProfileVersion(),
								updateConfig.getProfileID(), updateConfig.getProfileVersion(),
								lastExtractedBundleName));

						// Bundle identity is "profileId-version", e.g. ACME with version 2.1 gives
						// "ACME-2.1"; a match means this bundle was already loaded.
						if (lastExtractedBundleName.equals(makeBundleInfo(updateConfig.getProfileID(), updateConfig.getProfileVersion()))) {
							// SMC is supposed to be activated from the bundle config itself
							Log.i(TAG, "using existing app data");
							currentConfig.loadConfig(false, false);
							result = ProvisionResult.SUCCESS;
							mProvisionStateMachine.setState(ProvisionState.IDLE);
							sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, result, true);
						} else {
							// we need to do a full load of config from bundle
							Log.i(TAG, "Loading  complete config from bundle update");
							updateConfig.loadConfig(true, false);
							if (updateConfig.isValid()) {
								if (!updateConfig.isValidPlatform()) {
									result = ProvisionResult.INVALID_PROFILEID;
								} else {
									// A bundle always swaps directory and blacklist data, and its
									// SwapDbConfig sets the activation state synchronously.
									result = processDownloadedData(true, true, true, true, null, true , null);
								}
								if (result == ProvisionResult.SUCCESS) {
									Log.i(TAG, "using data from bundle");
									appPrefs.setLastBundleExtracted(makeBundleInfo(updateConfig.getProfileID(),
											updateConfig.getProfileVersion()));
								}
							} else {
								Log.i(TAG, "invalid bundle profile");
								// Returning inside try still runs the finally block, which reports
								// INTERNAL_ERROR and marks the bundle FAILED.
								return;
							}
						}
					}
				} else {
					Log.e(TAG, "Bundle profile not found");
					return;
				}
			} else {
				Log.e(TAG, "Failed to unzip");
			}
		}
		finally {
			// Failures return to IDLE and broadcast PROVISION_COMPLETED; success was already
			// announced by the reuse path or will be by the posted swap.
			if(result != ProvisionResult.SUCCESS) {
				mProvisionStateMachine.setState(ProvisionState.IDLE);
				sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, result);
			}

			if (result == ProvisionResult.SUCCESS) {
				mBundleState = BundleState.SUCEEDED;
			} else {
				Log.e(TAG, "failed to load bundle");
				mBundleState = BundleState.FAILED;
			}
		}
		Log.i(TAG, "loadFromBundle returned: " + result.toString());
	}

	private String makeBundleInfo(String profileId, String profileVersion) {
		// Key compared with, and stored as, the last extracted bundle.
		return profileId + "-" + profileVersion;
	}

	/**
	 * Perform activation and deactivation based on SDK resume/suspend mode
	 *
	 * @param connectivityEvent
	 *            - handle connectivity
	 */
	private void handleConnectionEvent(OMConnectivityEvent connectivityEvent) {
		// Only ONLINE and DISCONNECTED move the state machine; any other connection state only
		// triggers the update check below.
		if (connectivityEvent != null) {
			EnumConnectionState connectionState = connectivityEvent
					.getConnectionState();
			switch (connectionState) {
			case ONLINE:
				mProvisionStateMachine.onConnectivityStateChange(true);
				break;

			case DISCONNECTED:
				mProvisionStateMachine.onConnectivityStateChange(false);
				break;

			default:
				break;
			}
		}

		Log.i(TAG, "Status:", connectivityEvent.getConnectionState(),
				", Network Type:", connectivityEvent.getNetworkType(), ", State: ", mProvisionStateMachine.getState());

		processUpdates();
	}

	private void processUpdates() {
		// Same decision as the periodic tick, run on connectivity and screen-on events: daily
		// update from IDLE, backoff retry from UPDATE_PENDING, nothing while busy or offline.
		int activeState = ApplicationPrefs.getInstance(sContext).getAppActivatedState(); 
		if(activeState != 2) {
			Log.v(TAG, "Updates not allowed in default mode");
			return;
		}

		switch (mProvisionStateMachine.getState()) {
			case OFFLINE:
			default:
				// handled for all other cases
				break;

			case IDLE:
				if (shouldUpdate()) {
					Log.i(TAG, "Initiating auto-update");
					getInstance(sContext).doUpdate();
				}
				break;

			case UPDATE_PENDING:
				processPendingUpdate();
				break;

			case UPDATE_ACTIVE:
				Log.i(TAG, "Active Update is in progress");
				break;

			case PROVISION_ACTIVE:
				/*
				 * Update and Provisioning are mutually exclusive operations
				 */
				break;
		}
	}

	private class ScreenEventListener extends OMEventReceiver<OMScreenEvent> {
		/**
		 * Only screen-on events trigger an update check.
		 */
		@Override
		public void onEvent(OMScreenEvent screenEvent) {
				if(screenEvent != null && screenEvent.isScreenOn()) {
					processUpdates();
				}
		}
	}

	private class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			synchronized(ProvisionManager.this) {
			super.handleMessage(msg);
				if (msg.what == HMSG_PERIODIC_UPDATE_MSG) {
				int activeState = ApplicationPrefs.getInstance(sContext).getAppActivatedState();
				ProvisionState currState = mProvisionStateMachine.getState();
				Log.i(TAG, "Received PERIODIC_UPDATE_MSG. Current state = ", currState );

				// periodic updates stop while the SDK is not enabled
				if (activeState != 2) {
					Log.v(TAG, "Updates not allowed in default mode");
					// Returning here also skips the reschedule below, so ticking resumes only when
					// another tick is sent, such as by the clock-change receiver.
					return;
				}

				switch (currState) {
				case OFFLINE:
				default:
					// handled for all other cases
					break;

				case IDLE:
					if (shouldUpdate()) {
						Log.i(TAG, "Initiating daily updates ..");
						getInstance(sContext).doUpdate();
					}
					break;

				case UPDATE_PENDING:
					processPendingUpdate();
					break;

				case UPDATE_ACTIVE:

					// updating in progress, no problem
					Log.i(TAG, "Active Update is in progress");
					break;

				case PROVISION_ACTIVE:
					/*
					 * Update and Provisioning are mutually exclusive operations
					 */
					break;
				}

				// Rescheduling only when none is queued keeps a single pending tick, even after
				// the clock-change receiver has sent an extra one.
				if(!hasMessages(HMSG_PERIODIC_UPDATE_MSG))
				{
					sendEmptyMessageDelayed(HMSG_PERIODIC_UPDATE_MSG, FIVE_MINUTES_IN_MILLISECOND);
				}
			}
		}
		}
	}

	private class ConnectivityEventListener extends
			OMEventReceiver<OMConnectivityEvent> {
		@Override
		public void onEvent(OMConnectivityEvent connectivityEvent) {
			if (connectivityEvent != null)
				handleConnectionEvent(connectivityEvent);
		}
	}

	public void deactivate(boolean keepLocalDB) {
		// Both forms post the wipe to the provision handler; see ProvisionHandler.deactivate for
		// when it is skipped.
		mProvisionHandler.deactivate(keepLocalDB);
	}

	public void deactivate(boolean keepLocalDB, boolean isAutoLogin, Intent intent) {
		mProvisionHandler.deactivate(keepLocalDB, isAutoLogin, intent);
	}

	private void extractCustomConfigFiles(Config config, String customDirPath)
	{
		// Extract Config file from Custom dir and create a OMConfig file.
		String omConfigName = "omconfig.zip";
		String partnerconfigName = "partnerconfig.zip";
		String omConfigZip = customDirPath + File.separator + omConfigName;
		String partnerconfigZip = customDirPath + File.separator
				+ partnerconfigName;
		String partnerconfigDirName = "partnerconfig";
		String omconfigDirName = "omconfig";
		// Maps each zip path to the directory it is unzipped into.
		Map<String, String> map = new HashMap<String, String>();
		map.put(partnerconfigZip,
				customDirPath + File.separator + partnerconfigDirName);
		map.put(omConfigZip, customDirPath + File.separator + omconfigDirName);
		for (String configZip : new String[] { omConfigZip, partnerconfigZip }) {
			if (!new iPassFile(configZip).exists()) {
				continue;
			}

			ZipUtil.unzip(configZip, map.get(configZip));
			if (configZip.equals(omConfigZip)) {

				OMConfigMigrator.migratePartnerFiles(config,
						EnumLocation.Custom, mProvisionMangerCallback);
			}
		}
	}

	private void syncBundledCustomConfigs(Config config)
	{
		for(EnumSubStore substore:new EnumSubStore[]{EnumSubStore.OmConfig, EnumSubStore.PartnerConfig}) {
			final String pathBundleConfig = Config.getInstance(sContext).makeConfigPath(EnumLocation.Bundle, substore, "");
			File bundlePathFile = new iPassFile(pathBundleConfig);
			final String pathCustomConfig = config.makeConfigPath(EnumLocation.Custom, substore, "");
			File customPathFile = new iPassFile(pathCustomConfig);

			if(customPathFile.exists()) {
				removeMissingFiles(bundlePathFile,customPathFile);
				Log.i(TAG, "Synchronize files src=", customPathFile, ", Dest=", bundlePathFile);
			} else {
				if (bundlePathFile.exists()) {
					bundlePathFile.delete();
					Log.i(TAG, "Deleting " + bundlePathFile);
				}
			}
		}
	}

	// dirUpdated: contains files from the latest update.
	// dirUsed: contains files from the existing installation; files not present in dirUpdated are deleted from it.
	private void removeMissingFiles(final File dirUsed, final File dirUpdated) {
		// File.list returns null when dirUsed is not a readable directory, which the null check
		// below covers.
		String[] filesToDel = dirUsed.list(new FilenameFilter() {
			@Override
			public boolean accept(File dirUsedCopy, String filenameUsed) {
				// Selects files on destination which are not present on source
				return (! new File(dirUpdated, filenameUsed).exists());
			}
		});
		if (filesToDel != null) {
			for (String filename : filesToDel) {
				File f = new File(dirUsed, filename);
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	private void extractCompressedConfigFiles(Config config)
	{
		String globalConfigZipFullPath = config.makeConfigPath(EnumLocation.Profile, EnumSubStore.None, "") + "GlobalNotifications.zip";

		if (new File(globalConfigZipFullPath).exists()) {
			Log.i(TAG, "Unzipping " + globalConfigZipFullPath);
			ZipUtil.unzip(globalConfigZipFullPath, config.makeConfigPath(EnumLocation.Profile, EnumSubStore.None, ""));
		}
	}

	private void resetProvisionState() {
		// Clears step and result so getLastProvisionStatus reports NONE once idle; run after an
		// aborted download and after deactivation.
		mNextProvisionOperation = ProvisionOperationState.NONE;
		mProvisionResult = ProvisionResult.NONE;
	}

	private class ProvisionHandler extends Handler
	{
		/**
		 * Wipes activation data in order: stop the download, clear network stores and the hotspot
		 * database, delete app directories, clear preferences and cached data, shut down SQM,
		 * reset provision state, then optionally relaunch.
		 */
		private class Deactivate implements Runnable {
			
			private boolean mClearSelectiveSdkPreferences;
			private boolean mShowNotifyAppDeactivated;
			private boolean mRestartOnDeactivate;
			private Intent mIntentToLaunch;

			Deactivate(boolean showNotifyAppDeactivated) {
				if(showNotifyAppDeactivated) {
					mClearSelectiveSdkPreferences = true;
				} else {
					mShowNotifyAppDeactivated = true;
				}
			}
			Deactivate(boolean showNotifyAppDeactivated, boolean restartOnDeactivate, Intent intentToLaunch) {
				mShowNotifyAppDeactivated = showNotifyAppDeactivated;
				mRestartOnDeactivate = restartOnDeactivate;
				mIntentToLaunch = intentToLaunch;
			}
			
			@Override
			public void run() {
				Log.i(TAG, "deactivation - start");

				// The download is stopped first so it does not keep running while the data it
				// belongs to is wiped; the interrupt only lands between resources.
				abortDownloadIfInProgress();

				// Cleanup network records
				clearNetworkStores();
				
				if(mProvisionMangerCallback != null)
					mProvisionMangerCallback.deleteHotspotDb(sContext);

				deleteAppDirectories();

				clearPreferences(mClearSelectiveSdkPreferences);

				NetworkService.getInstance(sContext).deleteAllCachedData();
				handleClientDeactivation();

				// reset the provision state once the operation is complete
				resetProvisionState();

				// doRestart exits the process, so on this path the handleDeactivated callback
				// below is not reached.
				if(mRestartOnDeactivate)
					doRestart(mIntentToLaunch, 100);

				if(mProvisionMangerCallback != null && mClearSelectiveSdkPreferences)
					mProvisionMangerCallback.handleDeactivated();

				Log.i(TAG, "deactivation - end");
			}

			private void handleClientDeactivation() {
				// Clean SQM cache stats
				SQMConnectionHelper.getInstance(sContext).uninitialize();
				if(mShowNotifyAppDeactivated && mProvisionMangerCallback != null)
					mProvisionMangerCallback.handleProvisionDeactivated();
			}

			private void clearNetworkStores()
			{
				try {
					Log.i(TAG, "clearing network records/cache");
					WifiNetworkHelper.getInstance(sContext).handleDeactivation();
					// Also clear anywhere else network records get stored like in an in-memory
					// cache like the IpassNwListStore
					IpassNwListStore.getInstance(sContext).clearCache();
				} catch (Exception e) {
					Log.e(TAG, "clearNetworkStores: " + e.getMessage());
				}
			}

			private void clearPreferences(boolean clearSdkPreferences) {
				// True clears only SDK preferences; false clears all app and user preferences.
				// Both paths then clear the network, option, DS and OAA stores, set activated
				// state 0 and refresh the device record.
				Log.i(TAG, "clearing preferences");
				if(clearSdkPreferences){
					// clear only the SDK preferences
					appPrefs.clearSdkPrefs();
				}else{
					// this is a complete wipeout to defaults
					appPrefs.clearPrefs();
					UserPref.getInstance(sContext).clearPrefs();
				}
				
				appPrefs.cleanExclusiveNetwork();
				appPrefs.cleanReferrerToken();
				appPrefs.cleanExclusiveNetworkEx();
				appPrefs.clearPreferredNetworksPref();
				appPrefs.clearJsonLogPrefStore();
				UserOptionPref.getInstance(sContext).clearPrefs();
				DsPref.getInstance(sContext).clearDsPref();
				OAAPref.clearOAAPrefs(sContext);
				appPrefs.setActivatedState(0);
				DemeterManager.getInstance(sContext).updateDeviceRecord();
			}
			
			private void deleteAppDirectories() {
				// Profile directory needs to be wiped out so that it does not contain
				// any leftover custom, global config files, etc.
				String profile = "Profile";
				String databases = "databases";
				String sharedPref = "shared_prefs";

				// Each directory is tried on its own; a failure or exception is logged and the
				// loop goes on.
				for (String name : new String[] { profile, databases, sharedPref }) {

					try {
						iPassFile file = new iPassFile(sContext.getDir(name,
								Context.MODE_PRIVATE).toString());
						if (!file.delete()) {
							Log.e(TAG,
									String.format(
											"failed to delete directory - %s",
											name));
						} else {
							Log.i(TAG,
									String.format(
											"deleted directory - %s",
											name));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG,String.format("Error deleting directory - %s",
												name));
					}
				}
			}
		}
		private class SwapDbConfig implements Runnable {
			/**
			 * Runs on the provision handler after processDownloadedData has committed: swaps the
			 * blacklist and Config instances so the staged config becomes live, clears caches,
			 * reinitializes policy, records the update time and sends an Activated confirmation
			 * with the new profile id and version.
			 */
			private boolean mSwapDb;
			private boolean mSwapBlackListDb;
			private boolean mIsBundle;
			private boolean mShouldResumeSdk;
			private IProcessDownloadResourceResult mResourceResultCallback;

			SwapDbConfig(boolean swapDb, boolean swapBlackListDb, boolean isBundle, boolean shouldResumeSdk, IProcessDownloadResourceResult downloadResult)
			{
				mSwapDb = swapDb;
				mSwapBlackListDb = swapBlackListDb;
				mIsBundle = isBundle;
				mShouldResumeSdk = shouldResumeSdk;
				mResourceResultCallback = downloadResult;
			}

			@Override
			public void run() {
				try {
					Log.i(TAG, String.format("swapDbConfig: swapDb=%s", mSwapDb));
					if (mSwapBlackListDb) {
						Log.i(TAG, "Swap BlacklistNetwork DB");
						ManualLoginNetworkHelper
								.swapInstances(sContext);
					}

					// After this call Config.getInstance returns the swapped-in config, which the
					// confirmation below reads.
					Config.swapInstances(sContext);
					IpassNwListStore.getInstance(sContext).clearCache();
					// The callback is skipped when none is registered.
					if (mProvisionMangerCallback != null)
						mProvisionMangerCallback.handleUpdate();
					CMPolicyManager.getInstance().reinit();

					// mark this as a successful update
					appPrefs.setLastUpdate(System.currentTimeMillis());

					//after updating config successful this attribute must be non/empty
					Config config = Config.getInstance(sContext);
					String profileId = config.getProfileID();
					String profileVersion = config.getProfileVersion();

					sendActivationConfirmation(profileId, profileVersion, mPin, mEmail, ACTIVATED);
				} catch(Exception e){
					Log.e(TAG, e.getMessage());
				}
				finally
				{
					// Runs whether the swap block completed or threw; an exception there is only
					// logged.
					if (mIsBundle) {
						// fix for sometimes SDK state is updating after the end of the
						// update.
						setActivatedState(true, true);
						mProvisionStateMachine.setState(ProvisionState.IDLE);
					}

					// State 3 is the suspended state; resume happens only when the caller asked
					// for it.
					boolean isSuspended = ApplicationPrefs.getInstance(sContext).getAppActivatedState() == 3;

					if (isSuspended && mShouldResumeSdk)
						SolleVel.resume(true);

					loadSMCManagerData();
					if (mResourceResultCallback != null) {
						mResourceResultCallback.onDownloadSucess();
					}
					sendStatus(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.SUCCESS);
					sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.SUCCESS);
					// operation is completed, we may restart from this point.
					if (mRestart) {
						mProvisionHandler.restart();
					}
				}

			}
		}

		private class Restart implements Runnable
		{
			@Override
			public void run() {
				Log.i(TAG, "RESTARTING...");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		private class ActivateEvent implements Runnable
		{
			private boolean mIsBundle;
			ActivateEvent(boolean isBundle) {
				mIsBundle = isBundle;
			}

			private void setState() {
				int sdkState = appPrefs.getAppActivatedState();

				switch (sdkState) {
					case 2:
					case 3:
						// Don't change the state.This is an update.
						break;
					default:
						// This can be due to login or bundle
						if (mIsBundle) {
							if (appPrefs.isDefaultBundle()) {
								appPrefs.setActivatedState(1);
								Log.i(TAG, "activated default profile");
								return;
							} else {
								onActivationSuccess(mIsBundle);
								appPrefs.setActivatedState(2);
								// The state was set to 2 just above, which checkForUpdate requires
								// before it will update.
								doUpdate();
							}
						} else {
							onActivationSuccess(mIsBundle);
							appPrefs.setActivatedState(2);
							collectLogs("SUCCESS");
							Log.i(TAG, "activated successfully");
						}
						break;
				}

				//If activating with different profile id other than the last successfully activated profile id
				//then it is a generic method. Regardless of entry mode preference(code vs generic)
				//Code: when client has activated with one profile id and tries to activate with
				//the same profile id.
				try {
					// Outside updates, the method is marked Generic when the live profile id
					// differs from the one last saved in UserPref.
					if (!mIsUpdating) {
						UserPref userPref = UserPref.getInstance(sContext);
						String lastProfileId = userPref.getProfileID();
						if (lastProfileId != null
								&& !Config.getInstance(sContext).getProfileID()
								.equals(lastProfileId)) {
							mActivationMethod = ActivationConfirmRecord.ActivationMethod.Generic;
						}
					}

				} catch(Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}

			@Override
			public void run() {
				Log.i(TAG, "running ActivateEvent");
				// Bundle activations have no wizard data or token to save.
				if (!mIsBundle) {
					saveReceivedData();
					saveActivationToken();
				}
				setState();
			}

			public void saveActivationToken() {
				// An empty token is not stored, but the field is cleared either way.
				if (!StringUtil.isNullOrEmpty(mActivationToken)) {
					ApplicationPrefs
							.getInstance(sContext)
							.setLastSuccessfulActivationToken(
									mActivationToken);
				}
				mActivationToken = ""; // clear it once pushed to preference.
			}
		}

		public void restart() {
			post(new Restart());
		}

		public void deactivate(boolean showNotifyAppDeactivated) {
			int activeState = appPrefs.getAppActivatedState();

			// The one-flag form also posts in state 0 when the flag is true; the three-argument
			// form posts only when the state is not 0.
			if (activeState != 0
					|| showNotifyAppDeactivated) {
				post(new Deactivate(showNotifyAppDeactivated));
			}
		}

		public void deactivate(boolean showNotifyAppDeactivated,
								boolean restartOnDeactivate, Intent intentToLaunch) {
			int activeState = appPrefs.getAppActivatedState();

			if (activeState != 0) {
				post(new Deactivate(showNotifyAppDeactivated,
						restartOnDeactivate, intentToLaunch));
			}
		}

		public void swapDbConfig(boolean swapDb, boolean swapBlackListDb, boolean isBundle, boolean shouldResumeSdk, IProcessDownloadResourceResult downloadResult) {
			post(new SwapDbConfig(swapDb, swapBlackListDb, isBundle, shouldResumeSdk, downloadResult));
		}

		public void recordActivationEvent(boolean isBundle, boolean synchronous) {
			// Synchronous runs execute on the caller's thread; otherwise the event queues behind
			// any task already posted.
			if (synchronous) {
				Log.i(TAG, "calling ActivateEvent synchronously..");
				new ActivateEvent(isBundle).run();
			} else {
				Log.i(TAG, "calling ActivateEvent asynchronously..");
				post(new ActivateEvent(isBundle));
			}
		}
	}

	private class LocationEventReceiver extends OMEventReceiver<OMLocationEvent> {

		@Override
		public void onEvent(OMLocationEvent event) {
			// Null events are ignored, leaving the last known coordinates.
			if(event != null) {
				mLatitude = event.getLat();
				mLongitude = event.getLong();
			}

		}
	}
	private class OMHttpClientHelper implements HttpCallBack
	{
		OMHttpClient mHttpClient = null;

		public OMHttpClientHelper(String userAgent)
		{
			mHttpClient = new OMHttpClient(this, userAgent);
		}
		public OMHttpClient getHttpClient()
		{
			return mHttpClient;
		}

		public void sendHttpRequest(String url, int method, String dataToPost)
		{
			mHttpClient.sendHttpRequest(url, method, dataToPost);
		}

		@Override
		public void httpInterfaceCallback(final UserRequest rObj) {
			// Locks the helper, not the manager, so it does not serialize with the manager's
			// synchronized methods.
			synchronized(this) {
				int status = mHttpClient.getStatusCode();
				switch (status) {
				case 200:
					// OK, so lets do the next request
					ProvisionManager.this.operationStateTransition(mHttpClient, mNextProvisionOperation);
					break;

				case 403:

					// On 403 with a PIN the state drops to IDLE so activate accepts the call, and
					// the request is repeated as a PIN login, e.g. an update refused for lack of
					// authorization becomes an authorized request.
					if(!StringUtil.isNullOrEmpty(mPin)) {
						Log.i(TAG, "Authorizing the request");
						mProvisionStateMachine.setState(ProvisionState.IDLE); 
						// authorization is required to perform the operation
						ProvisionManager.this.activate(mProfileId, mPin, true);
					} else {
						Log.i(TAG, "no pin");
						// Without a PIN the attempt is recorded as an update time, so the daily
						// check does not repeat it right away.
						ApplicationPrefs.getInstance(sContext)
						.setLastUpdate(System.currentTimeMillis());					
						mProvisionStateMachine.setState(ProvisionState.IDLE);
						ProvisionManager.this.sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
						sendActivationConfirmation(mProfileId, DEFAULT_VERSION , mPin, mEmail , NOT_ACTIVATED);
						onProvisionFailed();
					}
					break;

				case 404:
					// invalid profile id
					// reset the session
					Log.i(TAG, "not found");	
					// 404 and 401 both end in IDLE as INVALID_PIN, with a NotActivated
					// confirmation and a failure event.
					mProvisionStateMachine.setState(ProvisionState.IDLE); 
					ProvisionManager.this.sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
					sendActivationConfirmation(mProfileId, DEFAULT_VERSION , mPin, mEmail , NOT_ACTIVATED);
					onProvisionFailed();
					break;

				case 401:
					// invalid username;
					Log.i(TAG, "pin mismatch");	
					mProvisionStateMachine.setState(ProvisionState.IDLE); 
					ProvisionManager.this.sendProvisionIntent(ProvisionOperationState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
					sendActivationConfirmation(mProfileId, DEFAULT_VERSION, mPin, mEmail,NOT_ACTIVATED);
					onProvisionFailed();
					break;

				default:
				{
					ProvisionResult result = ProvisionResult.ACTIVATION_ERROR;
					onProvisionFailed();
					// A negative status marks a connection-level failure and yields SERVER_ERROR;
					// any other unhandled HTTP status yields ACTIVATION_ERROR.
					if (status < 0) {
						result = ProvisionResult.SERVER_ERROR;
						Log.e(TAG, "socket exception: " + mHttpClient.getExceptionMessage());
					} else {
						Log.e(TAG, "server error: " + mHttpClient.getStatusCode());
					}
					// As with download failures, persistent updates wait for a backoff retry and
					// everything else returns to IDLE.
					if (mProvisionStateMachine.isPersistentUpdatePending()) {
						mProvisionStateMachine.setState(ProvisionState.UPDATE_PENDING);
						setRetryUpdateHour();
					} else {
						mProvisionStateMachine.setState(ProvisionState.IDLE);
					}
					ProvisionManager.this.sendProvisionIntent(
							ProvisionOperationState.PROVISION_COMPLETED,
							result);
					break;
				}
				}
			}
		}
	}

	/**
	 *	Interface to handle the behavior on processDownloadedData
	 */
	public interface IProcessDownloadResourceResult {
		void onDownloadFail();
		void onDownloadSucess();
	}

	public void setDailyUpdateTimeInterval(long timeInterval) {
		// Changes the static interval for every instance; it takes effect at the next shouldUpdate
		// check.
		DAILY_UPDATE_INTERVAL = timeInterval;
	}

	private class ProvisionStateMachine
	{
		private ProvisionState mState;
		private boolean mIsPersistentUpdatePending;

		ProvisionStateMachine() {
			mState = ProvisionState.OFFLINE;
			mIsPersistentUpdatePending = false;
		}

		void setState(ProvisionState state) {
			if (mState != ProvisionState.OFFLINE) {
				mState = state;

				// Returning to IDLE drops any pending persistent update.
				if (mState == ProvisionState.IDLE) {
					setPersistentUpdatePending(false);
				}
			}
		}

		ProvisionState getState() {
			return mState;
		}

		void setPersistentUpdatePending(boolean val) {
			mIsPersistentUpdatePending = val;
		}

		boolean isPersistentUpdatePending() {
			return mIsPersistentUpdatePending;
		}

		public void onConnectivityStateChange(boolean connected) {
			// Reconnection picks UPDATE_PENDING when a persistent update was waiting, so the next
			// tick or event retries it; an active operation keeps its state.
			if (connected) {
				if (mState == ProvisionState.OFFLINE) {
					if (mIsPersistentUpdatePending) {
						mState = ProvisionState.UPDATE_PENDING;
					} else {
						mState = ProvisionState.IDLE;
					}
				}
				/* else there is some update or provisioning in progress, keep the state intact */
			} else {
				/* always transition to offline if there is no connectivity */
				setState(ProvisionState.OFFLINE);
			}
		}
	}

	private enum ProvisionState
	{
		IDLE,
		UPDATE_PENDING,
		UPDATE_ACTIVE,
		PROVISION_ACTIVE,
		OFFLINE
	}

	public enum ProvisionStatus
	{
		NONE,

		STATUS_UPDATE_IN_PROGRESS,
		STATUS_PROVISION_IN_PROGRESS,
		STATUS_CONFIGURATION_IN_PROGRESS,

		STATUS_BUSY,
		STATUS_PROVISION_SUCCESSFUL,
		STATUS_PROVISION_FAILED,
		STATUS_NO_UPDATES,
		STATUS_UPDATE_INTERNAL_ERROR,

		STATUS_NOT_POSSIBLE,
		STATUS_INTERNAL_ERROR,
		STATUS_INVALID_PROFILE,

		STATUS_INCOMPATIBLE_DOMAIN,
		STATUS_INCOMPATIBLE_PREFIX,

		STATUS_SERVER_ERROR,
		STATUS_ACTIVATION_ERROR,
		STATUS_INVALID_PIN,
		STATUS_INVALID_PROFILE_MODE
	}

	public enum ProvisionResult
	{
		NONE,
		SUCCESS,
		FAILED,
		INTERNAL_ERROR,
		INVALID_PROFILEID,

		INCOMPATIBLE_USERNAME,
		INCOMPATIBLE_DOMAIN,
		INCOMPATIBLE_PASSWORD,
		INCOMPATIBLE_PREFIX,
		INCOMPATIBLE_AUTO_CONNECT,

		SERVER_ERROR,
		ACTIVATION_ERROR,

		NO_INTERNET_CONNECTION,
		INVALID_PIN,
		INVALID_PROFILE_MODE,
		PROFILE_UP_TO_DATE
	}

	public enum ProvisionOperationState
	{
		NONE,
		REQUEST_AUTHORIZED,
		JOB_REQUEST_SUCCESS,
		DOWNLOADED_RESOURCES,
		CERTIFICATE_INSTALL_PENDING,
		PROVISION_COMPLETED
	}
}
