/*
 * Tracks when the next server call may be made after failures. A 5XX failure backs off
 * exponentially and other failures by a fixed five minutes, each plus up to 29 random seconds,
 * counted from the time given to setLastCallTime. A listener subscribed in the constructor clears
 * the pending wait and threshold count when the device connects after a non-5XX back-off.
 * uninitialize removes that subscription.
 */
package com.sollevel.themis;

import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;

import java.security.SecureRandom;

public class ThemisBackoff {

	public static final String TAG = "OM.ThemisBackoff";
	
	public static final int DNS_KEY_EXCHANGES_THRESHOLD = 5;
	public static final int HTTP_EXCEPTION_THRESHOLD = 5;
	
	private final int ONE_MIN_IN_MILLISECOND = 1000*60;
	private final int BACK_OFF_INTERVAL_5XX_SERIES_IN_MINUTES = 8;
	private final int BACK_OFF_INTERVAL_DEFAULT_IN_MINUTES = 5;
	
	// Exponential backoff (5XX errors), next call time and threshold counting
	private double mLastExponentialBackOffMin = 0;
	private int mExponentialRetryCount = 0;
	private long mNextCallTimeMs = 0;
	private int mThresholdCount = 0;
	
	// Time of the last call and whether it failed with a 5XX response
	private long mLastCallTimeMs;
	private boolean mIs5XXError;
	
	private final int RANDOM_RANGE_IN_SECONDS = 30;
	private SecureRandom mRandom = new SecureRandom();
	
	private boolean mIsBackOffStarted;
	
	private ConnectivityEventListener mConnectivityEventListener;
	
	public ThemisBackoff() {
		mConnectivityEventListener = new ConnectivityEventListener();
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityEventListener);
	}

	public void uninitialize() {
		EventCenter.getInstance().unsubscribe(mConnectivityEventListener);
	}
	
	/**
	 * For 5XX errors the wait grows 1, 2, 4 and 8 minutes, then stays at 8, because the exponent
	 * stops advancing once the last value reaches 8. Other errors use 5 minutes and leave the
	 * exponential state untouched.
	 */
	public void backOffThemisCall(boolean is5XXErrorException) {
		mIsBackOffStarted = true;
		double backOffTime = 0.0;
		
		if (is5XXErrorException) {
			if (mLastExponentialBackOffMin < BACK_OFF_INTERVAL_5XX_SERIES_IN_MINUTES) {
				mLastExponentialBackOffMin = Math.pow(2, mExponentialRetryCount);
				mExponentialRetryCount++;
			}
			backOffTime = mLastExponentialBackOffMin;
		} else {
			backOffTime = BACK_OFF_INTERVAL_DEFAULT_IN_MINUTES;
		}
		
		// Counted from mLastCallTimeMs, not from the current time. If that was never set, the
		// result lies in the past and isBackOffActive returns false at once.
		mNextCallTimeMs = mLastCallTimeMs + (long)(backOffTime)*ONE_MIN_IN_MILLISECOND + mRandom.nextInt(RANDOM_RANGE_IN_SECONDS)*1000;
		
		Log.i(TAG, "Retrying after = ", (mNextCallTimeMs - System.currentTimeMillis())/(ONE_MIN_IN_MILLISECOND*1.0) 
				+ " minutes");
	}
	
	/**
	 * One counter serves every threshold. With threshold 5, the first five calls count up and
	 * return false; the sixth and later calls return true until a reset.
	 */
	public boolean isThresholdReached(int threshold) {
		if (mThresholdCount < threshold) {
			mThresholdCount++;
			return false;
		}else {
			return true;
		}
	}
	
	public boolean isBackOffActive() {
		return mNextCallTimeMs >= System.currentTimeMillis();
	}
	
	public boolean isBackoffStarted() {
	    return mIsBackOffStarted;
	}
	
	public void set5XXError(boolean is5XXError) {
		mIs5XXError = is5XXError;
	}
	
	public void setLastCallTime(long lastCallTime) {
		mLastCallTimeMs = lastCallTime;
	}
	
	/**
	 * Leaves mLastCallTimeMs and mIs5XXError unchanged.
	 */
	public void resetBackOff() {
		mNextCallTimeMs = 0;
		mExponentialRetryCount = 0;
		mThresholdCount = 0;
		mLastExponentialBackOffMin = 0;
		mIsBackOffStarted = false;
	}

	private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent> {

        @Override
        public void onEvent(OMConnectionProgressEvent event) {
            if (event != null
                    && event.getStatus() == EnumConnectionStatus.CONNECTED) {
                // Keeps the exponential state and the started flag, so a later 5XX back-off
                // continues its sequence.
                if (!mIs5XXError && mIsBackOffStarted) {
                    Log.i(TAG, "Network is switched. Resetting general back off");
                    mNextCallTimeMs = 0;
                    mThresholdCount = 0;
                }
            }
        }
	    
	}
	
}
