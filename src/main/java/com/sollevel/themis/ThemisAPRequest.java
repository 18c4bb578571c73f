/*
 * Holds an SSID, whether it is open and the set of BSSIDs seen for it, and formats lists of such
 * entries for logging.
 */
package com.sollevel.themis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ThemisAPRequest is used to send probe requests to the ThemisAP service
 *
 */
public class ThemisAPRequest {

    /**
     * LinkedHashSet drops duplicate BSSIDs and keeps insertion order, which is the order
     * getLogString prints them in.
     */
    public Set<String> mBSSIDList = new LinkedHashSet<String>();
    public String mSsid;
    public boolean mIsOpen = false;

    public ThemisAPRequest() {
    }

    @Override
    public String toString() {
        return mSsid;
    }

    /**
     * Two requests, the second with no BSSIDs, give something like [Home(aa,bb),Cafe()]. A null
     * list gives "null", and a null SSID prints as null.
     */
    public static synchronized String getLogString(ArrayList<ThemisAPRequest> apRequests) {
        if (apRequests == null) {
            return "null";
        }

        // Format: [name1(bssid11,bssid22),name2(bssid32,bssid42)]
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (Iterator<ThemisAPRequest> it = apRequests.iterator(); it.hasNext();) {
            ThemisAPRequest tSSIDProbeRequest = it.next();
            sb.append(tSSIDProbeRequest.toString());
            sb.append('(');
            for (Iterator<String> bssidIterator = tSSIDProbeRequest.mBSSIDList.iterator(); bssidIterator
                    .hasNext();) {
                String BSSID = bssidIterator.next();
                sb.append(BSSID);
                if (bssidIterator.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(')');
            if (it.hasNext()) {
                sb.append(',');
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
	 * Copy the contents of this request for the caller. The BSSID set is shared.
	 */
	@Override
	public ThemisAPRequest clone() {
		ThemisAPRequest newThemisAPRequest = new ThemisAPRequest();
		// Because both objects hold the same set, adding a BSSID through either one changes both.
		newThemisAPRequest.mBSSIDList = this.mBSSIDList;
		newThemisAPRequest.mSsid = this.mSsid;
		newThemisAPRequest.mIsOpen = this.mIsOpen;
		return newThemisAPRequest;
	}
}
