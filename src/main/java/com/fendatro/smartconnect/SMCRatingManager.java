/*
 * Turns a user's hotspot rating into a UserRatingEvent broadcast through EventCenter, tagged with
 * the kind of network that is active. The connection manager given at construction is asked for
 * the active network on each submit, so a rating applies to whatever network is active at that
 * moment.
 */
package com.fendatro.smartconnect;

import android.content.Context;

import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.UserRatingEvent;
import com.sollevel.util.Log;

public class SMCRatingManager implements ISMCRating {

    private static final String TAG = "SMCRatingManager";
	
	private Context						mContext;
	private final SMCConnectionManager 	mConnectionManager;
	
	public SMCRatingManager(Context context, SMCConnectionManager connectionManager) {
		mContext = context;
		mConnectionManager = connectionManager;
	}

	@Override
	public void submit(EnumHotspotRating rating) {
		
		SMCNetwork network = mConnectionManager.getActiveNetwork();
		
		// With no active network nothing is broadcast, and the rating is dropped after a log line.
		if (network == null) {
			Log.i(TAG, "no active connection");
			return;
		}
		
		if (network instanceof SMCWiFiNetwork) {
			
			SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork)network;
			
			Log.i(TAG, "wifi network:", ((SMCWiFiNetwork) network).getSsid(),
					" bssid:", ((SMCWiFiNetwork) network).getBssid(), " rating:", rating);

			// The rating travels as its enum ordinal, so reordering the EnumHotspotRating
			// constants changes the numbers receivers get; for example, the third constant is sent
			// as 2.
			EventCenter.getInstance().broadcast(
					new UserRatingEvent(wifiNetwork.getSsid(), wifiNetwork.getBssid(), rating.ordinal(),
							EnumOMNetworkType.WIFI));

		} else if (network instanceof SMCMobileNetwork) {
			Log.i(TAG, "MDS network rating:", rating);
			// A mobile network has no SSID or BSSID, so empty strings fill those slots. A network
			// that is neither Wi-Fi nor mobile falls through both branches and broadcasts nothing.
			EventCenter.getInstance().broadcast(
					new UserRatingEvent("", "", rating.ordinal(),
							EnumOMNetworkType.MDS));
		}
	}
}
