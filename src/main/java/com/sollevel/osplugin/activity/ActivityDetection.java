/*
 * Runs Google Play activity recognition through one shared instance. startDetection builds a
 * GoogleApiClient and starts connecting it. Once onConnected fires, activity updates are requested
 * at a fixed interval and delivered to the nested IntentService through a PendingIntent. The
 * service converts each recognition result into OM activity objects and broadcasts them through
 * the EventCenter. A started flag pairs startDetection with stopDetection, and updates are
 * requested only after onConnected runs.
 */
package com.sollevel.osplugin.activity;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.sollevel.R;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMActivityUpdateEvent;
import com.sollevel.util.Log;
import com.sollevel.util.OMDetectedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains methods to start and stop listening to activity recognition updates
 *
 */
public class ActivityDetection implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private final static String TAG = "OM.ActivityDetection";
    private final Context mContext;
    /**
     * Static, so the client built by the latest startDetection call is the one stopDetection later
     * disconnects; it is null until the first start.
     */
    private static GoogleApiClient mGoogleApiClient;
    private static ActivityDetection mInstance;
    /**
     * Created in onConnected and kept so stopDetection can remove the same update request it
     * registered.
     */
    private PendingIntent mActivityDetectionIntent;
    /**
     * Stops a second client being built while one is active, and makes stopDetection return false
     * before any start.
     */
    private boolean mActivityDetectionStarted;
    /**
     * Milliseconds derived from a resource value in seconds; for example, a resource value of 30
     * gives 30000.
     */
    private final int mActivityDetectionInterval;

    /**
     * Creates the instance on the first call. Later calls return it and ignore their context, so
     * the first caller's context is kept.
     */
    public static ActivityDetection getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ActivityDetection(context);
        }
        return mInstance;
    }

    private ActivityDetection(Context context) {
        mContext = context;
        mActivityDetectionInterval = mContext.getResources().getInteger(R.integer.activity_detection_interval) * 1000;
    }

    public synchronized boolean startDetection() {
        // Starts only once, and only when the stored activation state equals 2; otherwise it
        // returns false without touching the client.
        if (!mActivityDetectionStarted && ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 2) {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(ActivityRecognition.API)
                        .build();
                // connect is asynchronous and updates are requested later in onConnected, so true
                // means a connection was started, not that updates are arriving.
                mGoogleApiClient.connect();
                Log.i(TAG, "Starting ActivityDetection!");
                mActivityDetectionStarted = true;
                return true;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }
    
    public synchronized boolean stopDetection() {
        if (mActivityDetectionStarted) {
            try {
                // Updates are removed only when the client is connected and onConnected has
                // created the PendingIntent; the client is disconnected in either case.
                if (isConnected() && mActivityDetectionIntent != null) {
                    ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient,
                            mActivityDetectionIntent);
                }
                mGoogleApiClient.disconnect();
                Log.i(TAG, "Stopping ActivityDetection");
                mActivityDetectionStarted = false;
                return true;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    	Log.i(TAG, "Connected!!");
        try {
			if (isConnected()) {
			    Intent intent = new Intent(mContext, ActivityDetectionService.class);
			    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the service
			    // across reconnects and replaces its extras.
			    mActivityDetectionIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			    ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient,
			            mActivityDetectionInterval, mActivityDetectionIntent);
			}
		} catch (Exception e) {
		    Log.e(TAG, e.getMessage());
		}
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
    
    /**
     * Returns false instead of throwing, for example while the client has not yet been built.
     */
    private boolean isConnected() {
        try {
			return mGoogleApiClient.isConnected();
		} catch (Exception e) {
		    Log.e(TAG, e.getMessage());
		    return false;
		}
    }
    
    /**
     * Handles the PendingIntent deliveries one intent at a time on a worker thread, as
     * IntentService does.
     */
    public static class ActivityDetectionService extends IntentService {
        private final static String TAG = "OM.ActivityDetectionService";
        public ActivityDetectionService() {
            super(TAG);
        }

        @Override
		protected void onHandleIntent(Intent intent) {
			try {
				// Intents that carry no recognition result are ignored.
				if (ActivityRecognitionResult.hasResult(intent)) {
					ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
					DetectedActivity mostProbableActivity = result.getMostProbableActivity();
					List<DetectedActivity> detectedActivities = result.getProbableActivities();
					Log.i(TAG, result.toString());

					OMDetectedActivity mMostProbableActivity = new OMDetectedActivity(mostProbableActivity.getType(),
							mostProbableActivity.getConfidence());

					List<OMDetectedActivity> mDetectedActivities = new ArrayList<OMDetectedActivity>();
					// Copies the type and confidence of each probable activity into the OM list,
					// keeping the result's order.
					for (int i = 0; i < detectedActivities.size(); ++i) {
						DetectedActivity activity = detectedActivities.get(i);
						OMDetectedActivity mActivity = new OMDetectedActivity(activity.getType(), activity.getConfidence());
						mDetectedActivities.add(mActivity);
					}

					long currentTimeMillis = System.currentTimeMillis();
					long systemUpTime = SystemClock.elapsedRealtime();
					long receivedTimeInSystemUpTime = result.getElapsedRealtimeMillis();

					// Converts the result's elapsed-realtime stamp to wall-clock time by
					// subtracting its age from now; for example, now 1,000,000 ms, uptime 50,000
					// and stamp 48,000 give 1,000,000 - 2,000 = 998,000.
					long startUpTimeInEpoch = currentTimeMillis - (systemUpTime - receivedTimeInSystemUpTime);

					OMActivityUpdateEvent event = new OMActivityUpdateEvent(mMostProbableActivity, mDetectedActivities,
							result.getTime(), startUpTimeInEpoch);
					EventCenter.getInstance().broadcast(event);
				}
			} catch (Exception e) {
			    Log.e(TAG, e.getMessage());
			}
		}
    }
}
