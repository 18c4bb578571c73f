/*
 * Turns connectivity broadcasts into connectivity events and an app opt-out event. onReceive keeps
 * only CONNECTIVITY_ACTION, applies the first replayed sticky broadcast and ignores later ones,
 * then onConnectivityChange reads the active network through the injected ConnectivityManager or
 * the Initializer's shared one. With no active network it reports DISCONNECTED with the last known
 * type; otherwise OSUtil derives state and type, the opt-out event is sent through EventCenter and
 * the connectivity event goes out on the main thread.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAppOptOutEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.util.Log;

/**
 * This is the Connection Receiver implementation for monitoring connectivity changes.
 *
 */
class OSConnectionReceiver extends OSEventReceiver {

	private static String TAG = "OM.OSConnectionReceiver";
	
	private ConnectivityManager mConnectivityManager = null;
	/**
	 * Last network type seen, kept across broadcasts so a disconnection reports the type that was
	 * active; it stays "unknown" until a network is seen.
	 */
	private String mNetworkType = "unknown";
	
	/*
	 * whether we've received any sticky connection intent
	 */
	private static boolean mIsStickyConnectionIntent = false;
	
	/**
	 * Creates a new Connection Receiver.
	 */
	public OSConnectionReceiver() {
		// The flag is static, so constructing any receiver resets it for every instance and lets
		// the next sticky broadcast through again.
		mIsStickyConnectionIntent = false;
	}

	/**
	 * On receive connection broadcasts. 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent == null) return;
		String action = intent.getAction();
		if (action == null) return;
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
        {
        	// Live broadcasts are applied every time; isInitialStickyBroadcast is true only for
        	// the replay delivered at registration.
        	if (isInitialStickyBroadcast() == false)
        		onConnectivityChange(context);
        	else if (mIsStickyConnectionIntent == false)
        	{
        		//only the first sticky intent is applied
        		mIsStickyConnectionIntent = true;
        		onConnectivityChange(context);
        	}
        	else
        	{
        		Log.i(TAG,"ignoring sticky connection intent");
        	}
        }
	}
	
	private void onConnectivityChange(Context context)
	{
		if (context == null)
		{
			Log.e(TAG,"invalid context");
			return;
		}
		
		// A manager supplied through setConnMgr takes precedence over the Initializer lookup.
		ConnectivityManager connectivityManager = mConnectivityManager;
		if (connectivityManager == null)
		{
			connectivityManager = 
				Initializer.getInstance(context).getConnectivityManagerInstance(context);
		}

		if(connectivityManager == null)
			return;
		
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
   		if (activeNetworkInfo == null) 
   		{ 
			Log.i(TAG, "no default network available");
        	broadcastConnectionEvent(EnumConnectionState.DISCONNECTED, mNetworkType);
		}
		else 
		{
	        Log.i(TAG, "NetworkInfo:", activeNetworkInfo);
				
    		EnumConnectionState connectionState = OSUtil.isNetworkConnected(activeNetworkInfo);
    		mNetworkType = OSUtil.getNetworkType(activeNetworkInfo.getType());
    		
    		// The opt-out event is sent only when an active network exists, not on the no-network
    		// path above.
    		setAppOptOut(connectionState, mNetworkType);
    		broadcastConnectionEvent(connectionState, mNetworkType);
		}

	}
	protected void setAppOptOut(EnumConnectionState connectionState, String networkType) {
    	// True only for CONNECTED or ONLINE on a mobile, non-Wi-Fi type; for example CONNECTED on
    	// mobile gives true, while CONNECTED on Wi-Fi or DISCONNECTED on mobile gives false.
    	boolean appOptOut = (( (connectionState == EnumConnectionState.CONNECTED || connectionState == EnumConnectionState.ONLINE) && (!NetworkUtil.isWiFiType(networkType)) ) 
     			&& (NetworkUtil.isMobileType(networkType))) ? true : false;
    	OMAppOptOutEvent omAppOptOutEvent = new OMAppOptOutEvent(appOptOut);
    	EventCenter.getInstance().broadcast(omAppOptOutEvent);
	}
	private void broadcastConnectionEvent(EnumConnectionState connState, String networkType) {
		OMConnectivityEvent omConnectivityEvent = 
			new OMConnectivityEvent(connState, networkType, OMConnectivityEvent.EventSource.OS);
		// Delivered on the main thread through the base class, unlike the opt-out event, which
		// uses a plain broadcast.
		broadcastEvent(omConnectivityEvent);
	}

	void setConnMgr(ConnectivityManager connMgr)
	{
		mConnectivityManager = connMgr;
	}
}
