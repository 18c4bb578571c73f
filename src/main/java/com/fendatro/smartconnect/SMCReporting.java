/*
 * Links the reporting interface to the app. The Wi-Fi IP flag is stored in ApplicationPrefs, while
 * each VPN session start, interim update and end is broadcast as an OMVpnActionEvent through
 * EventCenter.
 */
package com.fendatro.smartconnect;

import android.content.Context;

import com.fendatro.smartconnect.connection.reporting.ISMCReporting;
import com.fendatro.smartconnect.connection.reporting.SMCVpnInfo;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMVpnActionEvent;

class SMCReporting implements ISMCReporting {

	private final Context	mContext;
	
	SMCReporting(Context context) {
		mContext = context;
	}
	@Override
	public void reportWiFiIP(boolean reportWifiIP) {
		
		// store whether the Wi-Fi IP should be reported
		ApplicationPrefs.getInstance(mContext).setWifiIpReporting(reportWifiIP);
	}

	@Override
	public void reportVPNSessionStart(
			SMCVpnInfo vpnInfo, boolean isManual, String err)
	{
		EventCenter.getInstance().broadcast(
				new OMVpnActionEvent(vpnInfo, isManual, err));
	}

	@Override
	public void reportVPNSessionEnd(double txKbytes, double rxKbytes, double ttlKbytes)
	{
		// End reports and interim updates carry the same kilobyte totals and differ only in the
		// end-of-session flag, so receivers must read that flag to tell a final report from a
		// running one.
		EventCenter.getInstance().broadcast(
				new OMVpnActionEvent(txKbytes, rxKbytes, ttlKbytes, /*isEOS */true));
	}

	@Override
	public void updateVPNSessionData(double txKbytes, double rxKbytes, double ttlKbytes)
	{
		EventCenter.getInstance().broadcast(
				new OMVpnActionEvent(txKbytes, rxKbytes, ttlKbytes, /*isEOS */false));
	}
}
