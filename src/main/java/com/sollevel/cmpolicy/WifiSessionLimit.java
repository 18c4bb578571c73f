/*
 * Singleton that enforces a Wi-Fi session time limit. The limit and the warning lead time are
 * "H:M:S" strings set by callers, which are converted to milliseconds. startControl() then
 * schedules two wakeup alarms on the elapsed-realtime clock, one for the warning and one for the
 * timeout, and both broadcast the same session-control action. The absolute timeout instant is
 * stored in ApplicationPrefs, so a later start that does not come from the search screen reuses it
 * instead of restarting the clock. cancelAlert() removes both alarms and any tracked notification.
 * handleDisconnect() marks the session ended and disconnects through the connection state machine.
 * The setters must run before startControl(), because it reads their values.
 */
package com.sollevel.cmpolicy;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.util.Log;

public class WifiSessionLimit implements CMPolicyInterface {
	public static final String ACTION_SESSION_CONTROL = "com.iPass.OpenMobile.util.Warning";
	public static final String ACTION_SESSION_ENDED = "com.iPass.OpenMobile.intent.Session";
	public static final String EXTRA_SESSION = "session";
	private static final String TAG = "OM.WIFISessionLimit";

	/**
	 * Built with the first context passed to getInstance; contexts passed on later calls are
	 * ignored.
	 */
	private static WifiSessionLimit sInstance;

	private String mSessionTimeout;
	private String mWarnBefore;
	private boolean mWarnToExtend;
	private boolean mTimeoutEnabled;
	private int mAlarmType;
	private String mUserValue;

	private Context mContext;

	/**
	 * Built from the same intent but with request codes 1 and 2, so they are distinct
	 * PendingIntents and each alarm can be cancelled on its own.
	 */
	private PendingIntent mAlertPendingIntent;
	private PendingIntent mTimeOutPendingIntent;
	private SessionNotification mSessionNotification;

	private boolean mIsSessionControlRunning;
	private String mWarningMessageId;
	private boolean mIsSessionEnded = false;

	public static WifiSessionLimit getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WifiSessionLimit(context);
		}

		return sInstance;
	}

	private WifiSessionLimit(Context context) {
		mContext = context;
	}

	public boolean isTimeoutEnabled() {
		return mTimeoutEnabled;
	}

	public boolean warnSessionTimeout() {
		return mWarnToExtend;
	}

	public String getSessionTimeout() {
		return mSessionTimeout;
	}

	/**
	 * getTimeoutTime() - getAlertTime() equals the warn-before span, so this compares the clock
	 * with the warning moment. For example, a stored deadline of 10,000,000 with a 0:05:00 warning
	 * gives 9,700,000, and the method returns true once elapsedRealtime passes that value. A
	 * stored deadline at or below the warning span gives false.
	 */
	public boolean isSessionLimitExceed() {

		long actualTimeoutTime = ApplicationPrefs.getInstance(mContext)
				.getSessionLimitTimeout() - (getTimeoutTime() - getAlertTime());
		Log.i(TAG,
				String.format("timeout at = %d,  passed time = %d ",
						actualTimeoutTime, SystemClock.elapsedRealtime()));
		return (actualTimeoutTime > 0)
				&& (actualTimeoutTime < SystemClock.elapsedRealtime());
	}

	public String getWarnbefore() {
		return mWarnBefore;
	}

	public void setTimeoutEnabled(boolean enabled) {
		mTimeoutEnabled = enabled;
	}

	public void setSessionTimeout(String timeout) {
		mSessionTimeout = timeout;
	}

	public void setWarnbefore(String warn) {
		mWarnBefore = warn;
	}

	public void setWarntimeout(boolean warnToExtend) {
		mWarnToExtend = warnToExtend;
	}

	/**
	 * Parses "H:M:S" into milliseconds, so "1:30:00" gives 3,600,000 + 1,800,000 = 5,400,000. A
	 * null or non-numeric value gives 0.
	 */
	public long getTimeoutTime() {
		if (getSessionTimeout() == null) {

			return 0;
		}
		long timeout = 0L;
		String[] digits = getSessionTimeout().split(":");
		try {
			timeout = (long) (Integer.valueOf(digits[0]) * 60 * 60 * 1000)
					+ Integer.valueOf(digits[1]) * 60 * 1000
					+ Integer.valueOf(digits[2]) * 1000;
		} catch (NumberFormatException ex) {
			Log.i(TAG, "not a valid number formate");
		}

		return timeout;
	}

	/**
	 * Gives the offset from session start at which the warning fires: the timeout minus the
	 * warn-before span. "1:30:00" with "0:10:00" gives 5,400,000 - 600,000 = 4,800,000. A null
	 * warn-before, or one equal to the timeout, gives 0.
	 */
	public long getAlertTime() {
		if (getWarnbefore() == null) {

			return 0;
		}
		long alerttime = 0L;
		String[] digits = getWarnbefore().split(":");
		try {
			alerttime = getTimeoutTime()
					- ((long) (Integer.valueOf(digits[0]) * 60 * 60 * 1000)
							+ (long) (Integer.valueOf(digits[1]) * 60 * 1000) + (long) (Integer
							.valueOf(digits[2]) * 1000));
		} catch (NumberFormatException ex) {
			Log.i(TAG, "not a valid number formate");
		}

		return alerttime;
	}

	public void startControl(Class BroadcastReceiverClass, boolean fromSearchScreen) {
		Log.i(TAG, "Wifi session started");
		mIsSessionEnded = false;
		// Clears earlier alarms and the running flag before new ones are scheduled, so a restart
		// never leaves two pairs of alarms pending.
		cancelAlert();
		// This value is only stored for getAlarmType(); setAlarm() picks its own clock type.
		setAlarmType(AlarmManager.RTC);

		Intent m_resultsIntent = new Intent();

		if (BroadcastReceiverClass != null) {
			m_resultsIntent.setComponent(new ComponentName(mContext, BroadcastReceiverClass));
		}
		m_resultsIntent.setAction(ACTION_SESSION_CONTROL);

		mTimeOutPendingIntent = PendingIntent.getBroadcast(mContext, 2,
				m_resultsIntent, 0);
		mAlertPendingIntent = PendingIntent.getBroadcast(mContext, 1,
				m_resultsIntent, 0);

		long timeoutTime = getTimeoutTime();
		long alertTime = getAlertTime();

		// A zero from either value schedules nothing, and the running flag stays false from
		// cancelAlert().
		if ((timeoutTime == 0) || (alertTime == 0)) {
			return;
		}
		long sessionTimeoutAt = 0L;
		long sessionAlertAt = 0L;
		// From the search screen a new session starts now and its deadline is saved. Otherwise the
		// saved deadline is resumed, with the alert placed one warn-before span before it.
		if (fromSearchScreen) {
			sessionTimeoutAt = timeoutTime + SystemClock.elapsedRealtime();
			sessionAlertAt = alertTime + SystemClock.elapsedRealtime();
			ApplicationPrefs.getInstance(mContext).setSessionLimitTimeout(
					sessionTimeoutAt);

		} else {
			sessionTimeoutAt = ApplicationPrefs.getInstance(mContext).getSessionLimitTimeout();
			sessionAlertAt = sessionTimeoutAt
					- (getTimeoutTime() - getAlertTime());
		}

		Log.i(TAG,
				String.format(
						"Session time out time = %d , Session alert time = %d , Current time = %d",
						sessionTimeoutAt, sessionAlertAt,
						SystemClock.elapsedRealtime()));
		setAlarm(sessionTimeoutAt, mTimeOutPendingIntent);
		setAlarm(sessionAlertAt, mAlertPendingIntent);
		mIsSessionControlRunning = true;
	}

	public boolean isSessionControlRunning() {
		return mIsSessionControlRunning;
	}

	/**
	 * timeToTriggerIn is an absolute elapsedRealtime instant, not a delay. Cancelling first
	 * replaces any pending alarm for the same intent. On API 23 and up the alarm fires exactly and
	 * also during idle.
	 */
	public void setAlarm(long timeToTriggerIn, PendingIntent intent) {
		Log.i(TAG, "WIFISEssionController setting an alarm and alarm type");

		AlarmManager AlarmMgr = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		if (AlarmMgr != null) {
			AlarmMgr.cancel(intent);
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				AlarmMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						timeToTriggerIn, intent);
			} else {
				AlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToTriggerIn, intent);
			}
		}
	}

	public void cancelAlert() {
		Log.d(TAG, "scheduled alert canceled");
		mIsSessionControlRunning = false;
		AlarmManager AlarmMgr = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		if (AlarmMgr != null) {
			if (mAlertPendingIntent != null) {
				AlarmMgr.cancel(mAlertPendingIntent);
			}
			if (mTimeOutPendingIntent != null) {
				AlarmMgr.cancel(mTimeOutPendingIntent);
			}
		}

		// Cancels the notification by the id given to trackNotification(). The two getters below
		// need trackNotification() to have been called first.
		if (mSessionNotification != null) {
			NotificationManager sessionNotification = getSessionLimitNotification();
			sessionNotification.cancel(getSessionLimitNotificationID());
		}

	}

	public int getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(int type) {
		mAlarmType = type;
	}

	public void setUserValue(String notify) {
		mUserValue = notify;
	}

	public String getUserValue() {
		return mUserValue;
	}

	public void trackNotification(NotificationManager notification, int id) {
		mSessionNotification = new SessionNotification(notification, id);
	}

	public NotificationManager getSessionLimitNotification() {
		return mSessionNotification.getSessionNotification();
	}

	public int getSessionLimitNotificationID() {
		return mSessionNotification.getSessionNotificationID();
	}

	private class SessionNotification {

		private NotificationManager mNotification;
		private int mNotificationId;

		public SessionNotification(NotificationManager notification, int id) {
			mNotification = notification;
			mNotificationId = id;
		}

		public NotificationManager getSessionNotification() {
			return mNotification;
		}

		public int getSessionNotificationID() {
			return mNotificationId;
		}
	}

	public boolean isSessionEnded() {
		return mIsSessionEnded;
	}

	public void setWarningMessageId(String messageId) {
		mWarningMessageId = messageId;
	}

	public String getWarningMessageId() {
		return mWarningMessageId;
	}

	/**
	 * Turns off session auto-connect in the config before asking the state machine to disconnect
	 * with the DISABLE action.
	 */
	public void handleDisconnect() {
		mIsSessionControlRunning = false;
		mIsSessionEnded = true;
		Config.getInstance(mContext).disableSessionAutoConnect(true);
		ConnectionManagerSM.getInstance(mContext).disconnect(
				ConnectionManagerSM.Action.DISABLE, true, null);
	}

}
