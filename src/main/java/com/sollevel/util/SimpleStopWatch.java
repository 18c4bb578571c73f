package com.sollevel.util;

import java.util.concurrent.TimeUnit;

public class SimpleStopWatch  {
	private long mStartTime, mStopTime, mElapsedTime;
	private boolean mIsRunning = false;

	/**
	 * Start the simple stopwatch
	 * 
	 */
	public synchronized void start() {
		mStartTime = System.nanoTime();
		mIsRunning = true;
	}

	/**
	 * Get the elapsed time since the start of the stopwatch upto now. If the stop
	 * function from this object has been invoked, it returns the elapsed time
	 * between when the stopwatch had started upto when it was stopped.
	 * 
	 * @return the elapsed time in seconds
	 */
	public long getElapsedTimeSecs() {
		// Before any start both times are 0, so the result is 0. While running it measures up to
		// now.
		if(mIsRunning) {
			mElapsedTime = System.nanoTime() - mStartTime;
		} else {
			mElapsedTime = mStopTime - mStartTime;
		}
		// toSeconds truncates, so 1.9 s reports 1.
		return TimeUnit.NANOSECONDS.toSeconds(mElapsedTime);
	}

	/**
	 * Stop the stopwatch, the stopwatch should have been invoked by the start
	 * method of this object
	 * 
	 */
	public synchronized void stop() {
		mStopTime = System.nanoTime();
		mIsRunning = false;
	}

	
}
