/*
 * Turns activity-recognition updates into a single moving flag held in static state. init
 * subscribes a receiver to activity update events; each event stores the detected activity,
 * decides whether the device is moving from it and the next probable activity, and broadcasts a
 * DeviceMovingEvent with the result. startDetection and stopDetection drive the platform detector
 * and clear the flag. uninitialize stops detection and unsubscribes, relying on the context saved
 * by init.
 */
package com.sollevel.util;

import android.content.Context;

import com.sollevel.constants.EnumActivityType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.DeviceMovingEvent;
import com.sollevel.events.OMActivityUpdateEvent;
import com.sollevel.osplugin.activity.ActivityDetection;
import com.sollevel.receiver.OMEventReceiver;

import java.util.List;

/**
 * Utility to help with Activity Detection
 * 
 */
public class ActivityDetectionUtil {
	private static final String TAG = "OM.ActivityDetectionUtil";

	// Confidence level threshold should be atleast 50% for current Activity
	private static int PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD = 50;
	// Confidence level threshold should be at least 40 % for any probable
	// activity to be regarded as Moving
	private static int NEXT_PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD = 40;

	private static OMDetectedActivity mCurrentDetectedActivity;
	private static ActivityReceiver mActivityReceiver;
	private static boolean mIsMoving = false;
	/**
	 * Kept only so uninitialize can stop detection, so init must run before uninitialize.
	 */
	private static Context mContext;
	
	// Set device should be considered moving in following modes only.
	// By default config is set on RUNNING
	private final static int FLAG_WALKING = 0;
	private final static int FLAG_RUNNING = 1;
	private final static int FLAG_ON_BICYCLE = 2;
	private final static int FLAG_VEHICLE =3;
	/**
	 * The flags form a scale: a lower value also counts every type with a higher flag as moving.
	 * The default RUNNING counts running, cycling and vehicle but not walking, while WALKING
	 * counts all four.
	 */
	private static int mMovingConfigFlag = FLAG_RUNNING;

	public static void init(Context context) {
		mContext = context;
		mActivityReceiver = new ActivityReceiver();

		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.subscribe(OMActivityUpdateEvent.class, mActivityReceiver);
	}

	public static void setMovingConfigFlag(int flag) {
		mMovingConfigFlag = flag;
	}

	public static OMDetectedActivity getLastDetectedActivity() {
		return mCurrentDetectedActivity;
	}

	public static boolean isMoving() {
		return mIsMoving;
	}

	public static void startDetection(Context context)
	{
		ActivityDetection detectionMgr = ActivityDetection.getInstance(context);
		
		// The flag is cleared only when the detector reports that the start succeeded; on failure
		// the previous value stays.
		if (detectionMgr.startDetection()) {
			mIsMoving = false;
		}
	}

	public static void stopDetection(Context context) {
		ActivityDetection detectionMgr = ActivityDetection.getInstance(context);
		
		if (detectionMgr.stopDetection()) {
			mIsMoving = false;
		}
	}

	/**
	 * The current activity counts as moving at a confidence of 50 or more; failing that, the entry
	 * at index 1 of the probable list can still make the result moving at 40 or more. Example with
	 * the default flag: a current WALKING at 80 is not a moving type, and a second entry
	 * IN_VEHICLE at 45 passes 40, so the result is true.
	 */
	private static boolean isMoving(OMDetectedActivity currentActivity,	List<OMDetectedActivity> detectedActivities) {
		if (currentActivity == null) {
			Log.e(TAG, "activity not available");
			return false;
		}

		boolean isMovingActivity = false;

		EnumActivityType filterCurrentActivity = currentActivity.getActivityType();
		int filterCurrentActivityConfidence = currentActivity.getConfidence();

		if ((isMovingActivityType(filterCurrentActivity) && 
				matchesConfidenceThreshold(filterCurrentActivityConfidence, 
						PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD))) {
			isMovingActivity = true;
		}

		// Index 1 is read only when the list has at least two entries; a null or single-entry list
		// leaves the first decision unchanged.
		if (detectedActivities != null && detectedActivities.size() > 1) {
			OMDetectedActivity probableDetectedActivity = detectedActivities.get(1);
			Log.d(TAG, "second activity", probableDetectedActivity.getActivityType());

			// If current activity is not moving, check if next probable activity is moving
			if (!isMovingActivity &&
					(isMovingActivityType(probableDetectedActivity.getActivityType()) &&
							matchesConfidenceThreshold(probableDetectedActivity.getConfidence(), 
									NEXT_PROBABLE_ACTIVITY_CONFIDENCE_THRESHOLD))) {
				isMovingActivity = true;
			}
		}

		return isMovingActivity;
	}

	/**
	 * Can this activity be considered as moving activity?.
	 */
	private static boolean isMovingActivityType(EnumActivityType actType) {
		boolean ret = false;
		
		// A null type, or any type outside these four cases, is never moving.
		if (actType != null) {
			switch (actType) {
			case IN_VEHICLE:
				if (mMovingConfigFlag <= FLAG_VEHICLE) {
					ret = true;
				}
				break;
			case ON_BICYCLE:
				if (mMovingConfigFlag <= FLAG_ON_BICYCLE) {
					ret = true;
				}
				break;
			case RUNNING:
				if (mMovingConfigFlag <= FLAG_RUNNING) {
					ret = true;
				}
				break;
			case WALKING:
				if (mMovingConfigFlag == FLAG_WALKING) {
					ret = true;
				}
				break;
			}
		}
		
		return ret;
	}

	public static void uninitialize() {
		mIsMoving = false;
		stopDetection(mContext);
		
		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.unsubscribe(mActivityReceiver);
	}

	/**
	 * Does this activity confidence level matches the given threshold?
	 */
	private static boolean matchesConfidenceThreshold(int confidence, int threshold ) { 
        // The comparison is inclusive, so a confidence exactly at the threshold passes.
        return ((confidence >= threshold) ? true : false);
    }

	private static class ActivityReceiver extends OMEventReceiver<OMActivityUpdateEvent> {

		@Override
		public void onEvent(OMActivityUpdateEvent event) {
			
			// Stored before the decision, so getLastDetectedActivity returns this value even when
			// it is null.
			mCurrentDetectedActivity = event.getDetectedActivity();
			
			List<OMDetectedActivity> detectedActivities = event.getProbableActivities();
			// If the detected activity is null, it is logged as "null" and isMoving handles
			// the null.
			Log.d(TAG, "Activity received!", String.valueOf(event.getDetectedActivity()));
			
			mIsMoving = isMoving(mCurrentDetectedActivity, detectedActivities);
			Log.i(TAG, "moving:", mIsMoving);
			// Broadcast on every update, whether or not the flag changed.
			EventCenter.getInstance().broadcast(new DeviceMovingEvent(mIsMoving));
		}
	}
}
