/*
 * Samples the device-wide received and transmitted byte counters over a fixed window to decide
 * whether the active interface carries traffic, and does so only while the screen is on. Screen
 * events from the event center start one background task when the screen turns on and cancel it
 * when the screen turns off. The task loops, writing its verdict into the outer field that
 * isActiveInterfaceInUse reads.
 */
package com.sollevel.util;

import android.net.TrafficStats;
import android.os.AsyncTask;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.receiver.OMEventReceiver;

/**
 *  This class looks at TrafficStats(Total RX and TX bytes) to determine if there is any traffic on the current active interface
 *
 *  When screen is turned off it stops looking. Every time the screen turns on it
 *  checks how much data has recently been received or sent
 */

public class ActiveInterfaceMonitorUtil {
    private static final String TAG = "ActiveInterfaceMonitorUtil";

    private final long mRxBytesCutOff;
    private final long mTxBytesCutOff;
    private final long mTimeInMills;
    /**
     * Written by the background task and reset to false on screen-off; it stays false until the
     * first full sampling window completes.
     */
    private boolean mIsActiveInterfaceInUse = false;
    /**
     * Non-null only while a task is running; its presence stops a repeated screen-on event from
     * starting a second task.
     */
    private MonitorActiveInterfaceTask mTask;

    public ActiveInterfaceMonitorUtil(long rxBytesCutOff, long txBytesCutOff, long timeIntervalInMills) {
        mRxBytesCutOff = rxBytesCutOff;
        mTxBytesCutOff = txBytesCutOff;
        mTimeInMills = timeIntervalInMills;

        EventCenter eventCenter = EventCenter.getInstance();
        // Subscribing in the constructor means each instance listens from creation; the listener
        // is an inner class, so it shares this instance's task and flag.
        eventCenter.subscribe(OMScreenEvent.class, new ScreenEventListener());
    }

    public boolean isActiveInterfaceInUse() {
        return mIsActiveInterfaceInUse;
    }

    private class ScreenEventListener extends OMEventReceiver<OMScreenEvent> {
        @Override
        public void onEvent(OMScreenEvent event) {
            if (event == null) {
                return;
            }
            if (event.isScreenOn()) {
                if (mTask == null) {
                    mTask = new MonitorActiveInterfaceTask(mRxBytesCutOff, mTxBytesCutOff, mTimeInMills);
                    mTask.execute();
                }
                else {
                    Log.i(TAG, "MonitorActiveInterfaceTask is alredy running");
                }
            }
            else {
                // cancel(true) interrupts the worker and wakes it from wait; the interruption is
                // caught and logged, and the loop then sees isCancelled and exits.
                if (mTask != null) {
                    mTask.cancel(true);
                    mTask = null;
                }
                mIsActiveInterfaceInUse = false;

            }
        }
    }

    class MonitorActiveInterfaceTask extends AsyncTask<Object, Object, Boolean> {

        private long mStartRX = 0;
        private long mStartTX = 0;
        private final long mRxBytesCutOff;
        private final long mTxBytesCutOff;
        private final long mTimeInMills;

        MonitorActiveInterfaceTask(long rxBytesCutOff, long txBytesCutOff, long timeIntervalInMills) {
            mRxBytesCutOff = rxBytesCutOff;
            mTxBytesCutOff= txBytesCutOff;
            mTimeInMills = timeIntervalInMills;
        }

        @Override
        protected Boolean doInBackground(Object[] arg0) {
            long rxBytes ;
            long txBytes ;
            // Each pass takes fresh baselines, so each verdict covers only the last window, not
            // totals since the task started.
            while (true && !isCancelled()) {
                mStartRX = TrafficStats.getTotalRxBytes();
                mStartTX = TrafficStats.getTotalTxBytes();

                synchronized (this) {
                    try {
                        // Waiting on the task's own monitor with nothing to notify makes this a
                        // timed sleep of mTimeInMills that cancel can interrupt.
                        wait(mTimeInMills);
                        rxBytes = TrafficStats.getTotalRxBytes() - mStartRX;
                        txBytes = TrafficStats.getTotalTxBytes() - mStartTX;

                        // Both directions must stay under their cutoffs to count as idle. Example:
                        // with cutoffs of 1000 rx and 500 tx, a window with 800 received and 600
                        // sent counts as in use because tx reached 500.
                        if ((rxBytes < mRxBytesCutOff) &&
                            (txBytes < mTxBytesCutOff) ) {
                            Log.d (TAG, "current interface rxBytes =", Long.toString(rxBytes), " txBytes =",Long.toString(txBytes));
                            mIsActiveInterfaceInUse = false;
                        } else {
                            mIsActiveInterfaceInUse = true;
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, "MonitorActiveInterfaceTask wait interrupted ");
                    }
                }
            }

            return mIsActiveInterfaceInUse;
        }
    }
}
