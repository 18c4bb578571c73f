/*
 * Watches the active WiFi connection and grades its quality with speed or latency tests. When the
 * results or the signal strength fall below the active preference profile's thresholds, it
 * disconnects or switches networks. Receivers for connection progress, RSSI, profile changes and,
 * below SDK 24, screen state feed one background Handler. That Handler gates each test through
 * canProceedForSpeedTest and starts it on the shared SMCSpeedTest. The test callbacks grade the
 * stats and then either disconnect or schedule the next test after the profile's interval.
 * Scheduled test codes are tracked in a static list so suspend and disconnect can cancel them, and
 * one deferred code is held for replay after a connectivity check passes.
 */
package com.fendatro.smartconnect.controller;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.ISMCPreferenceProfileManager;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.SMCQoEParams;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.fendatro.smartconnect.connection.speedtest.SMCLatencyTestStats;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.aid.AidRecordManager;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMPreferenceProfileChangeEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.ActiveInterfaceMonitorUtil;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Single instance created by getInstance; the handler, the pending list and the handler thread
 * live in static fields that the inner classes share.
 */
public class SMCController
{
	private static final String TAG = "SMCController";
	/**
	 * Message codes for sQoECheckHandler. The same value is stored in sPendingMessage and
	 * sLastPendingMessage and resent as is, so each code must stay distinct.
	 */
	private static final int START_FULL_SPEED_TEST = 1;
	private static final int START_MINI_SPEED_TEST = 2;
	private static final int START_LATENCY_SPEED_TEST = 3;
	private static final int START_CHECK_RSSI_LEVEL = 10;
	/**
	 * Delay before a test that was deferred by a busy interface or a pending RSSI recheck is
	 * resent to the handler.
	 */
	private static final int RETRY_SPEED_TEST_TIME_ON_FAIL = 60000;	//	1 minute
	/**
	 * A connectivity-gated test message runs testConnectivity instead of a test when more than
	 * this long has passed since mLastConnectivityCheck.
	 */
	private static final int TEST_CONNECTIVITY_CHECK = 300000;		//	5 minute
	/**
	 * Shorter window used when the screen turns on: waking more than 2 minutes after the last
	 * check forces a connectivity test.
	 */
	private static final int TEST_CONNECTIVITY_CHECK_SCREEN_ON = 120000;	//	2
	// minute
	private static final double BIT_TO_KBITS = 0.000976562;

	/**
	 * Lock held for every read and write of sPendingMessage in addPendingMessage and
	 * removePendingMessages.
	 */
	private static final Object syncObj = new Object();
	private static SMCController sSMCController;
	private static SMCControllerHandler sQoECheckHandler;
	private static ArrayList<Integer> sPendingMessage;	//	scheduled QoE check
	// messages, removed on suspend or disconnect
	private static HandlerThread sHandlerThread;
	/**
	 * Set when canProceedForSpeedTest defers a test because the screen is off or a connectivity
	 * test is needed. The CONNECTIVITY_CHECK_PASSED event resends it and clears it. Test callbacks
	 * and disconnect reset it to 0, which means nothing is pending.
	 */
	private static int sLastPendingMessage;		//	this variable will have only
	// single message either latency or full
	// or mini speed test


	private final Context mContext;
	private final SMCConnectionManager mSMCConnectionManager;
	private final SMCSpeedTest mSMCSpeedTest;
	private ISMCPreferenceProfile mPreferenceProfile;
	/**
	 * True from the moment startSpeedTest or startLatencySpeedTest begins until a callback reports
	 * completion or failure, or a disconnect cancels the test. It blocks a second concurrent test.
	 */
	private boolean mIsSpeedTestGoingOn = false;
	/**
	 * True while a delayed START_CHECK_RSSI_LEVEL message is queued; speed tests are deferred
	 * during this time.
	 */
	private boolean mIsRSSICheckGoingOn = false;
	/**
	 * Starts true and changes only through screen events, which are subscribed only below SDK 24.
	 */
	private boolean mIsScreenON = true;
	/**
	 * Latest RSSI, read again by checkForRSSIThreshold once the lag time has passed.
	 */
	private int mCurrentRSSI = 0;
	/**
	 * Zero at start, so the first connectivity-gated test always triggers testConnectivity first.
	 */
	private long mLastConnectivityCheck = 0;
	/**
	 * Network under test. It is set on connect, by triggerQoECheck and from the active network in
	 * test callbacks, and cleared on disconnect. Tests and RSSI disconnects need it non-null.
	 */
	private SMCWiFiNetwork mSMCWiFiNetwork;
	/**
	 * Null when active interface monitoring is off for WiFi; rebuilt from the profile on resume
	 * and on profile change.
	 */
	private ActiveInterfaceMonitorUtil mAIMWiFi;
	/**
	 * Starts as USER_CONN, for which isPerformQoECheck returns false, until a connected event
	 * supplies that event's own mode.
	 */
	private EnumConnectionMode mConnectionMode;
	private ScreenEventListener mScreenEventListener;
	private ConnectivityProgressEventListener mConnectivityProgressEventListener;
	private RssiChangedReceiver mRssiChangedReceiver;
	private PreferenceProfileChangeReceiver mPreferenceProfileChangeReceiver;

	//	Active interface monitor time window of 3 sec
	private static final long AI_TIME_MONITOR = 3 * 1000;

	/**
	 * Job ID shared by scheduleConnectivityCheckJob and cancelConnectivityCheckJob; scheduling
	 * again with the same ID replaces the existing job.
	 */
	private static final int CONNECTIVITY_CHECK_JOB_ID = 101;
	/**
	 * Together with the flex interval, the job may run in the last 3 minutes of each 7-minute
	 * period.
	 */
	private static final long CONNECTIVITY_CHECK_INTERVAL = 420000;	//	7 m
	private static final long CONNECTIVITY_CHECK_FLEX_INTERVAL = 180000; //	3 m



	/**
	 * Order matters here. The handler thread and handler are created before any event
	 * subscription, so receivers never see a null handler. The profile is read before
	 * startAIMWiFi, which depends on it.
	 */
	private SMCController(Context context, SMCConnectionManager smcConnectionManager)
	{
		mContext = context;
		mSMCSpeedTest = new SMCSpeedTest(context, false);
		mSMCConnectionManager = smcConnectionManager;
		mConnectionMode = EnumConnectionMode.USER_CONN;
		mScreenEventListener = new ScreenEventListener();
		mConnectivityProgressEventListener = new ConnectivityProgressEventListener();
		mRssiChangedReceiver = new RssiChangedReceiver();
		mPreferenceProfileChangeReceiver = new PreferenceProfileChangeReceiver();
		// These statics are created again here, so they belong to the single instance that
		// getInstance builds.
		sPendingMessage = new ArrayList<Integer>();
		sHandlerThread = new HandlerThread("SMCController_handler");
		sHandlerThread.start();
		sQoECheckHandler = new SMCControllerHandler(sHandlerThread.getLooper());

		try
		{
			// If reading the profile fails, mPreferenceProfile stays null. RSSI and QoE grading
			// are then skipped until a profile-change event supplies a profile.
			ISMCPreferenceProfileManager mgr = SolleVel.getSMCPreferenceProfileManager();
			if (mgr != null)
			{
				mPreferenceProfile = mgr.getActive();
			}
		}
		catch (SMCException e)
		{
			e.printStackTrace();
		}
		mAIMWiFi = startAIMWiFi();

		//init AidRecordManager
		AidRecordManager.getInstance().initialize(mContext);

		EventCenter.getInstance().subscribe(OMPreferenceProfileChangeEvent.class, mPreferenceProfileChangeReceiver);
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityProgressEventListener);
		// From SDK 24 onward, screen events are not subscribed and the periodic job is scheduled
		// instead.
		if (DeviceInfo.getAndroidSdkVersion() < 24)
			EventCenter.getInstance().subscribe(OMScreenEvent.class, mScreenEventListener);

		EventCenter.getInstance().subscribe(OMWiFiRssiEvent.class, mRssiChangedReceiver);

		scheduleConnectivityCheckJob();
	}

	/**
	 * Returns a monitor only when the profile exists, active interface monitoring is on and WiFi
	 * monitoring is enabled; it watches in and out byte thresholds over a 3-second window. A null
	 * result means a busy interface never defers tests, and low RSSI always goes through the
	 * lag-time recheck.
	 */
	private ActiveInterfaceMonitorUtil startAIMWiFi()
	{
		//  No monitor when active interface monitoring is off OR AIM for WiFi is off
		if (mPreferenceProfile != null && mPreferenceProfile.getIsActiveInterfaceMonitoring()
				&& mPreferenceProfile.getAIMForWiFi().isEnabled())
		{
			return new ActiveInterfaceMonitorUtil(mPreferenceProfile.getAIMForWiFi().getInBytesThreshold(),
					mPreferenceProfile.getAIMForWiFi().getOutBytesThreshold(),
					AI_TIME_MONITOR);
		}
		return null;
	}

	/**
	 * Lazily creates the instance; later calls ignore their arguments and return the first
	 * instance.
	 */
	public static SMCController getInstance(Context context, SMCConnectionManager smcConnectionManager)
	{
		if (sSMCController == null)
		{
			sSMCController = new SMCController(context, smcConnectionManager);
		}
		return sSMCController;
	}

	/**
	 * Cancels tracked scheduled tests and stops profile and RSSI updates. The connection-progress
	 * listener stays subscribed, so connect and disconnect events are still handled. Dropping
	 * mAIMWiFi turns off interface-busy deferral until onResumeState runs.
	 */
	public void onSuspendState()
	{
		removePendingMessages();
		EventCenter.getInstance().unsubscribe(mPreferenceProfileChangeReceiver);
		EventCenter.getInstance().unsubscribe(mRssiChangedReceiver);
		mAIMWiFi = null;
	}

	/**
	 * Reverses onSuspendState and rebuilds the monitor from the current profile.
	 */
	public void onResumeState()
	{
		EventCenter.getInstance().subscribe(OMPreferenceProfileChangeEvent.class, mPreferenceProfileChangeReceiver);
		EventCenter.getInstance().subscribe(OMWiFiRssiEvent.class, mRssiChangedReceiver);
		mAIMWiFi = startAIMWiFi();
	}

	/**
	 * Does nothing below SDK 24, where no job was scheduled.
	 */
	public void cancelConnectivityCheckJob()
	{
		if (DeviceInfo.getAndroidSdkVersion() >= 24)
		{
			JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			jobScheduler.cancel(CONNECTIVITY_CHECK_JOB_ID);
		}
	}
	/**
	 * Schedules a persisted periodic job that runs ConnectivityCheckService. Below SDK 24 nothing
	 * is scheduled, and screen events drive connectivity tests instead.
	 */
	void scheduleConnectivityCheckJob()
	{
		if (DeviceInfo.getAndroidSdkVersion() >= 24)
		{
			final ComponentName component = new ComponentName(mContext, ConnectivityCheckService.class);
			JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(CONNECTIVITY_CHECK_JOB_ID, component);
			jobInfoBuilder.setPersisted(true);
			jobInfoBuilder.setRequiresCharging(false);
			if (DeviceInfo.getAndroidSdkVersion() >= 24)
				jobInfoBuilder.setPeriodic(CONNECTIVITY_CHECK_INTERVAL, CONNECTIVITY_CHECK_FLEX_INTERVAL);
			else
				jobInfoBuilder.setPeriodic(CONNECTIVITY_CHECK_INTERVAL);

			if (((JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfoBuilder.build()) ==
					JobScheduler.RESULT_SUCCESS)
			{
				Log.i(TAG, "Connectivity Check job scheduled!");
			} else
			{
				Log.e(TAG, "Fail to Schedule Connectivity Check job!");
			}
		}
	}
	/**
	 * Reloads the active profile and rebuilds the interface monitor. If WiFi QoE is enabled, the
	 * active network is WiFi and no test is running, it queues an immediate mini test. That
	 * message carries no obj, so it passes through the connectivity-test gate.
	 */
	private class PreferenceProfileChangeReceiver extends OMEventReceiver<OMPreferenceProfileChangeEvent>
	{
		@Override
		public void onEvent(OMPreferenceProfileChangeEvent configEvent)
		{
			try
			{
				Log.w(TAG, "Preference profile is changed");

				ISMCPreferenceProfileManager mgr = SolleVel.getSMCPreferenceProfileManager();
				if (mgr != null)
				{
					mPreferenceProfile = mgr.getActive();
					mAIMWiFi = startAIMWiFi();

					SMCNetwork network = mSMCConnectionManager.getActiveNetwork();
					if (mPreferenceProfile != null && mPreferenceProfile.getIsQoECheckWiFi() && !mIsSpeedTestGoingOn
							&& network != null && network instanceof SMCWiFiNetwork)
					{
						sQoECheckHandler.sendEmptyMessage(START_MINI_SPEED_TEST);
					}

				}
			}
			catch (SMCException e)
			{
				Log.e(TAG, "PreferenceProfileChangeReceiver exception ", e.toString());
			}
		}
	}

	/**
	 * Reacts only to WiFi progress events. CONNECTED starts QoE; the disconnected, re-login and
	 * walled states tear it down; a passed connectivity check replays the one test held in
	 * sLastPendingMessage.
	 */
	private class ConnectivityProgressEventListener extends OMEventReceiver<OMConnectionProgressEvent>
	{

		@Override
		public void onEvent(OMConnectionProgressEvent connectionProgressEvent)
		{
			Log.d(TAG, "OMConnectionProgressEvent " + connectionProgressEvent.getStatus().toString());
			if(connectionProgressEvent.getNetworkType() == EnumOMNetworkType.WIFI)
			{
				if (connectionProgressEvent.getStatus() == EnumConnectionStatus.CONNECTED)
				{
					onWiFiNetworkConnected(connectionProgressEvent);
				}
				else if (connectionProgressEvent.getStatus() == EnumConnectionStatus.DISCONNECTED || connectionProgressEvent.getStatus() == EnumConnectionStatus.RE_LOGIN || connectionProgressEvent.getStatus() == EnumConnectionStatus.CONNECTED_WALLED)
				{
					onWiFiNetworkDisconnected();
				}
				else if (connectionProgressEvent.getStatus() == EnumConnectionStatus.CONNECTIVITY_CHECK_PASSED)
				{
					// Zero means nothing is deferred. Clearing the value after sending keeps a
					// later check from replaying the same test twice.
					if (sLastPendingMessage != 0)
					{
						sQoECheckHandler.sendEmptyMessage(sLastPendingMessage);
						sLastPendingMessage = 0;
					}
				}
			}
		}
	}

	private class RssiChangedReceiver extends OMEventReceiver<OMWiFiRssiEvent>
	{
		@Override
		public void onEvent(OMWiFiRssiEvent omWiFiRssiEvent)
		{
			onRSSIChangeEvent(omWiFiRssiEvent.getRssi());
		}
	}

	/**
	 * Records the screen state. On screen on, it runs a connectivity test if more than 2 minutes
	 * have passed since the last one. For example, with the last check at t=0, screen on at t=150
	 * s triggers it, while t=90 s does not.
	 */
	private void onScreenEvent(boolean aScreenON)
	{
		mIsScreenON = aScreenON;
		if (mIsScreenON && System.currentTimeMillis() > mLastConnectivityCheck + TEST_CONNECTIVITY_CHECK_SCREEN_ON)
		{
			Log.i(TAG, "testConnectivity onScreenEvent when time elapsed");
			mSMCConnectionManager.testConnectivity();
			mLastConnectivityCheck = System.currentTimeMillis();
		}
	}

	/**
	 * Stores the latest RSSI. Below the profile threshold while connected, it either disconnects
	 * at once when the interface is busy or queues START_CHECK_RSSI_LEVEL after the lag time. At
	 * or above the threshold it cancels any queued recheck. Example: threshold -80, RSSI -85, an
	 * idle interface and a lag of 10 s queue a recheck in 10000 ms.
	 */
	private void onRSSIChangeEvent(int aCurrentRSSI)
	{
		mCurrentRSSI = aCurrentRSSI;
		if (mPreferenceProfile == null)
			return;
		if (mCurrentRSSI < mPreferenceProfile.getDefaultDisconnectRSSIThreshold() && mSMCWiFiNetwork != null)
		{
			try
			{
				//	Active interface busy: disconnect right away, otherwise
				// re-check the RSSI after the lag time
				if (mAIMWiFi == null || !mAIMWiFi.isActiveInterfaceInUse())
				{
					mIsRSSICheckGoingOn = true;
					sQoECheckHandler.sendEmptyMessageDelayed(START_CHECK_RSSI_LEVEL, TimeUnit.SECONDS.toMillis
							(mPreferenceProfile.getDefaultRSSIDisconnectLagTime()));
				}
				else
				{
					Log.w(TAG, String.format("Disconnecting from %s because RSSI is low", mSMCWiFiNetwork.getSsid()));
					mSMCConnectionManager.switchNetwork(ConnectionManagerSM.Action.NONE,
							new Integer(SMCStatusCode.QoEActionCode.RSSI_LESS_THAN_THRESHOLD_IMMIDIATE));
				}
			}
			catch (SMCException e)
			{
				Log.e(TAG, e.toString());
			}
		}
		else
		{
			if (mIsRSSICheckGoingOn)
			{
				mIsRSSICheckGoingOn = false;
				//	RSSI is hovering between good and worst, need to clear
				// old msg
				sQoECheckHandler.removeMessages(START_CHECK_RSSI_LEVEL);
			}
		}
	}

	/**
	 * Runs on the handler after the lag. It disconnects only if the RSSI last stored by
	 * onRSSIChangeEvent is still below the threshold and a network is tracked.
	 */
	private void checkForRSSIThreshold()
	{
		mIsRSSICheckGoingOn = false;
		if (mPreferenceProfile != null && mCurrentRSSI < mPreferenceProfile.getDefaultDisconnectRSSIThreshold())
		{
			try
			{
				if (mSMCWiFiNetwork != null)
				{
					Log.w(TAG, String.format("Disconnecting from %s because RSSI is low", mSMCWiFiNetwork.getSsid()));
					mSMCConnectionManager.switchNetwork(ConnectionManagerSM.Action.NONE,
							new Integer(SMCStatusCode.QoEActionCode.RSSI_LESS_THAN_THRESHOLD_AFTER_LAG));
				}
			}
			catch (SMCException e)
			{
				Log.e(TAG, e.toString());
			}
		}
		else
		{
			Log.i(TAG, new Object[]{String.format("RSSI is above than threshold currently = %d", mCurrentRSSI)});
		}
	}

	/**
	 * Tracks the new WiFi network and queues a mini test only when either flag checked below is
	 * set. Setting obj to false skips the connectivity-test gate. The connection mode is stored
	 * after the message is queued and is read only when results arrive.
	 */
	private void onWiFiNetworkConnected(OMConnectionProgressEvent connectionProgressEvent)
	{
		Log.i(TAG, "Received connected event");
		SMCNetwork smcNetwork = mSMCConnectionManager.getActiveNetwork();
		if (smcNetwork != null && smcNetwork instanceof SMCWiFiNetwork)
		{
			mSMCWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
			if (mSMCWiFiNetwork.isIpassNetwork() || mSMCWiFiNetwork.getManagedQoEFlag())
			{
				Message msg = new Message();
				msg.what = START_MINI_SPEED_TEST;
				// On WiFi connection, do not do Connectivity check
				msg.obj = false;
				sQoECheckHandler.sendMessage(msg);
			}
			else
			{
				Log.i(TAG, "Don't perform Speed test, current network is not managed network");
			}
			mConnectionMode = connectionProgressEvent.getConnectionMode();
		}
	}

	/**
	 * Cancels the queued RSSI recheck, all tracked tests and the deferred replay, forgets the
	 * network and cancels any running test, so no stale result acts on the next network.
	 */
	private void onWiFiNetworkDisconnected()
	{
		if (mIsRSSICheckGoingOn)
		{
			sQoECheckHandler.removeMessages(START_CHECK_RSSI_LEVEL);
		}
		removePendingMessages();
		sLastPendingMessage = 0;
		mSMCWiFiNetwork = null;
		if (mIsSpeedTestGoingOn)
		{
			mIsSpeedTestGoingOn = false;
			Log.i(TAG, "Received disconnect event in between Speed test");
			mSMCSpeedTest.cancel();
		}
	}

	/**
	 * Public entry point that forces a mini test on the given network. smcWifiNetwork must be
	 * non-null because its SSID is logged. The message has no obj, so the connectivity-test gate
	 * applies.
	 */
	public void triggerQoECheck(SMCWiFiNetwork smcWifiNetwork)
	{
		Log.i(TAG, "Trigger QoE check on the current network ", smcWifiNetwork.getSsid());
		mSMCWiFiNetwork = smcWifiNetwork;
		sQoECheckHandler.sendEmptyMessage(START_MINI_SPEED_TEST);
	}

	/**
	 * Removes all queued messages for each tracked code, including retries of a listed code, then
	 * empties the list. Codes never added to the list stay queued. A code listed twice is simply
	 * removed twice.
	 */
	private void removePendingMessages()
	{
		synchronized (syncObj)
		{
			for (Integer element : sPendingMessage)
			{
				sQoECheckHandler.removeMessages(element.intValue());
			}
			sPendingMessage.clear();
		}
	}

	/**
	 * Returns false, which skips QoE, for a non-null network that is neither auto-connectable nor
	 * managed, for any user-initiated connection, or for a preferred unmanaged network. A null
	 * network always passes. Example: mode USER_CONN returns false whatever the flags are.
	 */
	static boolean isPerformQoECheck(SMCWiFiNetwork smcWifiNetwork, EnumConnectionMode connectionMode)
	{
		boolean flag = true;
		if (smcWifiNetwork != null && ((!smcWifiNetwork.isAutoConnectable() && !smcWifiNetwork.getManagedQoEFlag()) ||
				connectionMode == EnumConnectionMode.USER_CONN ||
				(smcWifiNetwork.getPreferredFlag() && !smcWifiNetwork.getManagedQoEFlag())))
		{
			Log.i(TAG, new Object[]{String.format("Don't perform QoE check because current network is user initiated or preferred " +
					"network, having managed = %b", smcWifiNetwork.getManagedQoEFlag())});
			flag = false;
		}
		return flag;
	}

	/**
	 * Re-reads the active network and applies isPerformQoECheck, then grades the stats against the
	 * profile's WiFi QoE params. A failed run whose average RTT reaches the latency threshold
	 * disconnects. Otherwise, latency within the threshold plus a download or upload speed at or
	 * above its threshold is a pass and schedules the next test by the profile's mode. Anything
	 * else disconnects.
	 */
	private void onSpeedTestCompleted(SMCSpeedTestStats smcSpeedTestStats, boolean isTestCompleted)
	{
		SMCNetwork smcNetwork = mSMCConnectionManager.getActiveNetwork();
		if (smcNetwork != null && smcNetwork instanceof SMCWiFiNetwork)
		{
			mSMCWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
			if (!isPerformQoECheck(mSMCWiFiNetwork, mConnectionMode))
			{
				return;
			}
			try
			{
				Log.i(TAG, "Speed test stats ::", smcSpeedTestStats.toString());
				if (mPreferenceProfile != null)
				{
					SMCQoEParams smcQoEParams = mPreferenceProfile.getQoEWiFiParam();
					if (!mPreferenceProfile.getIsQoECheckWiFi() || smcQoEParams == null)
					{
						Log.i(TAG, "QoE check is not enabled for this preference profile or this network");
					}
					else
					{
						double downloadBandwidthKbps = BIT_TO_KBITS * smcSpeedTestStats.getAverageDownloadRate();
						double uploadBandwidthKbps = BIT_TO_KBITS * smcSpeedTestStats.getAverageUploadRate();
						// isTestCompleted is false only for a failed run that still measured
						// latency. Example: with threshold 200, an average RTT of 250 disconnects
						// here, while an RTT of 150 falls through to the latency and speed checks.
						if (!isTestCompleted && smcQoEParams.getLatencyThreshold() <= smcSpeedTestStats.getAverageRttTime())
						{
							Log.i(TAG, String.format("QoE failed on current network because required latency= %d is better " +
											"quality than actual average latency= %.01f disconnecting from network=%s",
									smcQoEParams.getLatencyThreshold(),
									smcSpeedTestStats.getAverageRttTime(),
									(mSMCWiFiNetwork != null) ? mSMCWiFiNetwork.getSsid() : ""));
							mSMCConnectionManager.disconnect(mSMCWiFiNetwork, true, new Integer(SMCStatusCode.QoEActionCode.QOE_LESS_THAN_THRESHOLD));
						}
						else if (smcQoEParams.getLatencyThreshold() >= smcSpeedTestStats.getLatency() &&
								(downloadBandwidthKbps >= smcQoEParams.getDownloadSpeedThreshold()
										|| uploadBandwidthKbps >= smcQoEParams.getUploadSpeedThreshold()))
						{

							Log.i(TAG, "Current network pass QoE threshold");
							// An interval of 0 or less stops periodic checks after a pass.
							// Otherwise the next test code is tracked before it is queued, so
							// suspend or disconnect can cancel it. Example: an interval of 300 s
							// queues the next test in 300000 ms.
							if (mPreferenceProfile.getQoECheckIntervalWiFi() > 0)
							{
								switch (mPreferenceProfile.getSpeedTestModeOnWiFi())
								{
									case LATENCY_ONLY:
										addPendingMessage(START_LATENCY_SPEED_TEST);
										sQoECheckHandler.sendEmptyMessageDelayed(START_LATENCY_SPEED_TEST,
												TimeUnit.SECONDS.toMillis(mPreferenceProfile.getQoECheckIntervalWiFi()));
										break;
									case MINI_TEST:
										addPendingMessage(START_MINI_SPEED_TEST);
										sQoECheckHandler.sendEmptyMessageDelayed(START_MINI_SPEED_TEST,
												TimeUnit.SECONDS.toMillis(mPreferenceProfile.getQoECheckIntervalWiFi()));
										break;
									case FULL_TEST:
										addPendingMessage(START_FULL_SPEED_TEST);
										sQoECheckHandler.sendEmptyMessageDelayed(START_FULL_SPEED_TEST,
												TimeUnit.SECONDS.toMillis(mPreferenceProfile.getQoECheckIntervalWiFi()));
										break;
									default:
										Log.w(TAG, "Unknown Speed test mode");
										break;
								}
							}
						}
						else
						{
							Log.i(TAG, String.format("QoE failed on current network because required latency= %d, " +
									"downloadRate=%d, uploadRate=%d  is better quality than actual latency= " +
									"%.01f, downloadRate=%.01f, uploadRate=%.01f disconnecting from network= %s", smcQoEParams.
									getLatencyThreshold(), smcQoEParams.getDownloadSpeedThreshold(), smcQoEParams.getUploadSpeedThreshold(),
									smcSpeedTestStats.getLatency(), downloadBandwidthKbps, uploadBandwidthKbps,
									(mSMCWiFiNetwork != null) ? mSMCWiFiNetwork.getSsid() : ""));
							mSMCConnectionManager.disconnect(mSMCWiFiNetwork, true, new Integer(SMCStatusCode.QoEActionCode.QOE_LESS_THAN_THRESHOLD));
						}
					}
				}
				else
				{
					Log.w(TAG, "Preference profile doesn't exist");
				}
			}
			catch (SMCException e)
			{
				Log.w(TAG, e.toString());
			}
		}
	}

	/**
	 * Follows the same flow as onSpeedTestCompleted for latency-only runs, but grades only
	 * latency, only while the screen is on, and always schedules a latency test next.
	 */
	private void onLatencySpeedTestCompleted(SMCLatencyTestStats smcLatencyTestStats)
	{
		SMCNetwork smcNetwork = mSMCConnectionManager.getActiveNetwork();
		if (smcNetwork != null && smcNetwork instanceof SMCWiFiNetwork)
		{
			mSMCWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
			if (!isPerformQoECheck(mSMCWiFiNetwork, mConnectionMode))
			{
				return;
			}
			try
			{
				Log.i(TAG, "Latency Speed test stats ::",
						Float.toString(smcLatencyTestStats.getLatency()));
				if (mPreferenceProfile != null)
				{
					SMCQoEParams smcQoEParams = mPreferenceProfile.getQoEWiFiParam();

					if (!mPreferenceProfile.getIsQoECheckWiFi() || smcQoEParams == null)
					{
						Log.i(TAG, "QoE check is not enabled for this preference profile");
					}
					else
					{
						// Only a latency strictly greater than the threshold fails. With the
						// screen off, the result counts as a pass and the test is rescheduled.
						if (mIsScreenON && mPreferenceProfile.getQoEWiFiParam().getLatencyThreshold() <
								smcLatencyTestStats.getLatency())
						{
							Log.i(TAG, String.format("QoE failed on current network because required latency= %d is better " +
											"quality than actual latency= %.01f disconnecting from network=%s",
									smcQoEParams.getLatencyThreshold(), smcLatencyTestStats.getLatency(),
									(mSMCWiFiNetwork != null) ? mSMCWiFiNetwork.getSsid() : ""));
							mSMCConnectionManager.disconnect(mSMCWiFiNetwork, true, new Integer(SMCStatusCode.QoEActionCode.QOE_LESS_THAN_THRESHOLD));
						}
						else
						{
							Log.i(TAG, "Current network pass QoE threshold or screen off");
							if (mPreferenceProfile.getQoECheckIntervalWiFi() > 0)
							{
								addPendingMessage(START_LATENCY_SPEED_TEST);
								sQoECheckHandler.sendEmptyMessageDelayed(START_LATENCY_SPEED_TEST,
										TimeUnit.SECONDS.toMillis(mPreferenceProfile.getQoECheckIntervalWiFi()));
							}
						}
					}
				}
				else
				{
					Log.w(TAG, "Preference profile doesn't exist");
				}
			}
			catch (SMCException e)
			{
				Log.w(TAG, e.toString());
			}
		}
	}

	/**
	 * Callback for latency runs. On completion or failure it clears the running flag; on failure
	 * it asks for a connectivity test instead of grading. The deferred replay is cleared on every
	 * notification, while any other state leaves the running flag set.
	 */
	private class ComputeLatencySpeedTestResult implements SMCSpeedTest.ISMCLatencyTestCallback
	{
		@Override
		public void onNotify(SMCLatencyTestStats aSMCLatencyTestStats)
		{
			sLastPendingMessage = 0;
			String speetTestState;
			speetTestState = aSMCLatencyTestStats.getState();
			if (speetTestState.equals("com.iPass.OpenMobile.LATENCY_TEST_COMPLETED"))
			{
				mIsSpeedTestGoingOn = false;
				Log.i(TAG, new Object[]{"latency Speed test completed"});
				onLatencySpeedTestCompleted(aSMCLatencyTestStats);
			}
			else if (speetTestState.equals("com.iPass.OpenMobile.CONNECTION_TEST_FAILED"))
			{
				mIsSpeedTestGoingOn = false;
				Log.i(TAG, new Object[]{"Speed test failed, check connectivity"});
				mSMCConnectionManager.testConnectivity();
			}
		}
	}

	/**
	 * Callback for full and mini runs; only the upload-completed state counts as a finished run.
	 * On failure, stats with latency above 0 are graded as an incomplete run, and all others are
	 * only logged.
	 */
	private class ComputeSpeedTestResult implements SMCSpeedTest.ISMCSpeedTestCallback
	{

		@Override
		public void onNotify(SMCSpeedTestStats aSMCSpeedTestStats)
		{
			String notifyType = aSMCSpeedTestStats.getState();
			sLastPendingMessage = 0;
			if (notifyType.equals("com.iPass.OpenMobile.UPLOAD_TEST_COMPLETED"))
			{
				mIsSpeedTestGoingOn = false;
				Log.i(TAG, new Object[]{"Speed test completed"});
				onSpeedTestCompleted(aSMCSpeedTestStats, true);
			}
			else if (notifyType.equals("com.iPass.OpenMobile.CONNECTION_TEST_FAILED"))
			{
				mIsSpeedTestGoingOn = false;
				//	a failed test with a measured latency is still evaluated
				if (aSMCSpeedTestStats.getLatency() > 0)
					onSpeedTestCompleted(aSMCSpeedTestStats, false);
				else
					Log.i(TAG, new Object[]{"Speed test failed"});
			}
		}
	}

	/**
	 * Allows one test at a time: the request is ignored while a test is running or when no network
	 * is tracked.
	 */
	private void startSpeedTest(ISMCPreferenceProfile.EnumSpeedTestMode speedTestMode)
	{
		if (!mIsSpeedTestGoingOn && mSMCWiFiNetwork != null)
		{
			mIsSpeedTestGoingOn = true;
			mSMCSpeedTest.startTest(new ComputeSpeedTestResult(), speedTestMode);
		}
	}

	/**
	 * Gate that runs on the handler before each test, checked in this order. If the screen is off,
	 * the code is stored for replay after the next passed connectivity check. If the connectivity
	 * check is stale, testConnectivity runs and the code is stored the same way. If the interface
	 * is busy or an RSSI recheck is pending, the message is resent after 60 s. Example: the first
	 * test after startup, with mLastConnectivityCheck at 0, always takes the connectivity branch.
	 */
	private boolean canProceedForSpeedTest(Message message, boolean isConnectivityTest)
	{
		if (!mIsScreenON)
		{
			sLastPendingMessage = message.what;
			return false;
		}

		if (isConnectivityTest && System.currentTimeMillis() > mLastConnectivityCheck + TEST_CONNECTIVITY_CHECK)
		{
			Log.i(TAG, "testConnectivity before running speed test");
			mSMCConnectionManager.testConnectivity();
			mLastConnectivityCheck = System.currentTimeMillis();
			sLastPendingMessage = message.what;
			return false;
		}

		// This retry is not added to sPendingMessage, so removePendingMessages cancels it only
		// when its code is already listed.
		if ((mAIMWiFi != null && mAIMWiFi.isActiveInterfaceInUse()) || mIsRSSICheckGoingOn)
		{
			sQoECheckHandler.sendEmptyMessageDelayed(message.what, RETRY_SPEED_TEST_TIME_ON_FAIL);
			Log.i(TAG, "Active interface is busy defer Speed Test for time being");
			return false;
		}
		return true;
	}

	/**
	 * Same one-at-a-time guard as startSpeedTest, for latency runs.
	 */
	private void startLatencySpeedTest()
	{
		if (!mIsSpeedTestGoingOn && mSMCWiFiNetwork != null)
		{
			mIsSpeedTestGoingOn = true;
			mSMCSpeedTest.startLatencyTest(new ComputeLatencySpeedTestResult());
		}
	}

	private void addPendingMessage(int what)
	{
		synchronized (syncObj)
		{
			sPendingMessage.add(what);
		}
	}

	/**
	 * Runs on sHandlerThread, so all gating and test starts happen on one thread in message order.
	 */
	class SMCControllerHandler extends Handler
	{
		SMCControllerHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case START_FULL_SPEED_TEST:
					if (canProceedForSpeedTest(msg, true))
					{
						Log.i(TAG, "Start full Speed Test");
						startSpeedTest(ISMCPreferenceProfile.EnumSpeedTestMode.FULL_TEST);
					}
					break;
				case START_LATENCY_SPEED_TEST:
					//	initiate latency speed test
					if (canProceedForSpeedTest(msg, true))
					{
						Log.i(TAG, "Start latency Speed Test");
						startLatencySpeedTest();
					}
					break;
				case START_MINI_SPEED_TEST:
					// Only a Boolean obj can turn the connectivity gate off.
					// onWiFiNetworkConnected sends false so a fresh connection is tested at once;
					// every other sender leaves the gate on.
					boolean isConnectivityTest = true;
					if (msg.obj != null && msg.obj instanceof Boolean)
					{
						isConnectivityTest = (Boolean) msg.obj;
					}
					if (canProceedForSpeedTest(msg, isConnectivityTest))
					{
						Log.i(TAG, "Start mini Speed Test");
						startSpeedTest(ISMCPreferenceProfile.EnumSpeedTestMode.MINI_TEST);
					}
					break;
				case START_CHECK_RSSI_LEVEL:
					Log.i(TAG, "checking for RSSI above than threshold or not");
					checkForRSSIThreshold();
				default:
					Log.e(TAG, "received:", msg.what);
					break;
			}
		}
	}

	/**
	 * Subscribed only below SDK 24; null events are ignored.
	 */
	private class ScreenEventListener extends OMEventReceiver<OMScreenEvent>
	{
		@Override
		public void onEvent(OMScreenEvent screenEvent)
		{
			if (screenEvent != null)
			{
				onScreenEvent(screenEvent.isScreenOn());
			}
		}
	}
}
