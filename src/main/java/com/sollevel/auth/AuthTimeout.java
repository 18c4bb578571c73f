/*
 * Runs a one-shot timer that calls the callback's onAuthTimeout after the set number of seconds,
 * unless stop cancels it first.
 */
package com.sollevel.auth;

import com.sollevel.jsonlog.connection.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AuthTimeout {
	private final static String TAG = "OM.AuthTimeout";

	private Timer mTimer;
	private AuthTimeoutCallback mTimeoutCallback = null;
	private int mTimeOut = 0;
	
	public AuthTimeout(AuthTimeoutCallback timeoutCallback, int timeOut) {
		mTimeoutCallback = timeoutCallback;
        mTimeOut = timeOut;
	}
	
	/**
	 * Set authentication timeout period in seconds
	 * @param timeOut
	 */
	public void setTimeout(int timeOut) {
        // Affects only the next start; a task already scheduled keeps its original delay.
        mTimeOut = timeOut;
	}
	
	public void start() {
		mTimer = new Timer();
		// The delay is seconds times 1000 in milliseconds, so 30 becomes 30000. The task runs on
		// the Timer's own thread, not the caller's.
		mTimer.schedule(new TimerTask() {
							public void run() {
								Log.e(TAG,
										"<Auth timeout signalled!!!>");
								mTimeoutCallback.onAuthTimeout();
							}
						}, mTimeOut * 1000);
		Log.i(TAG, "<Authentication timeout started>");
	}

	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			Log.i(TAG, "<Authentication timeout stopped>");
		}
		else Log.i(TAG, "<Authentication timeout stop ignored -timer not set>");
	}

}
