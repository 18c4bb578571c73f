/*
 * Keeps one shared Google Analytics Tracker behind a lazily created singleton and sends event and
 * screen-view hits through it. The first getInstance call runs the constructor, which stores the
 * context and builds the tracker with exception reporting and automatic activity tracking enabled.
 * Later calls ignore their context argument.
 */
package co.quadano.sdk.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class NetClientTracker {
	
	private static NetClientTracker mInstance;
	private static Tracker mTracker;
	private static Context mContext;
	
	
	private NetClientTracker(Context context) {
		this.mContext = context;
		mTracker = getDefaultTracker(context);
	}
	
	public static NetClientTracker getInstance(Context context) {
		if(mInstance == null){
		  mInstance = new NetClientTracker(context);
		}
		return mInstance;
	}
	
	/**
	 * Send a Event. eg IMPRESSION, CLICK, PLAY, FINISH etc...
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public void sendEvent(String category, String action, String label, long value){
		// Any exception from building or sending the hit propagates to the caller, unlike
		// sendScreenView below.
		mTracker.send(new HitBuilders.EventBuilder()
   		.setCategory(category)
   		.setAction(action)
   		.setLabel(label)
   		.setValue(value)
   		.build());
	}
	
	/**
	 * Send a screen view. eg About screen, Home screen
	 * @param screenName
	 */
	public void sendScreenView(String screenName){
		try {
			mTracker.setScreenName(screenName);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			// Errors are logged under the class tag rather than thrown.
			com.sollevel.util.Log.e("NetClientTracker", e.getMessage());
		}
	}

	private static synchronized Tracker getDefaultTracker(Context context) {
	  // A new tracker is created on each call, but only the constructor calls this, so there is
	  // one per singleton instance.
	  Tracker defaultTracker  = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
	  defaultTracker.enableExceptionReporting(true);
	  defaultTracker.enableAutoActivityTracking(true);
	  return defaultTracker;
	}
	
 }
