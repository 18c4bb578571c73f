/*
 * Orders WiFiNetwork lists in place so that networks reporting isIpassIdentifiedNetwork come
 * first, ranked by higher getBestThemisPredictedSuccess and then by stronger mSignalLevel, while
 * all other networks are ranked by signal alone. sortNetworks always uses the default comparator
 * held in mSortComparator.
 */
package com.sollevel.networksvc;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts lists of Networks.
 */
class NetworkSorter {

	private static final String TAG = "SMC.NetworkSorter";
	private Comparator<WiFiNetwork> mSortComparator = new DefaultComparator();

	class NetworkNameComparator implements Comparator<WiFiNetwork> {
		 @Override
	     public int compare(WiFiNetwork n1, WiFiNetwork n2) {
	         return (n1.mSsid.compareToIgnoreCase(n2.mSsid));
	     }
	}
	
	private class DefaultComparator implements Comparator<WiFiNetwork> {
		 @Override
	     public int compare(WiFiNetwork n1, WiFiNetwork n2) {
			 // A negative result puts n1 first, so identified networks run in descending predicted
			 // success: 80 against 60 returns -1 and n1 leads; a tie falls through to the signal
			 // comparison.
			 if(n1.isIpassIdentifiedNetwork() && n2.isIpassIdentifiedNetwork()) {
				 if(n1.getBestThemisPredictedSuccess() < n2.getBestThemisPredictedSuccess()) {
					 return 1;
				 } else if(n1.getBestThemisPredictedSuccess() > n2.getBestThemisPredictedSuccess()) {
					 return -1;
				 } else {
					 return compareSiglvl(n1, n2);
				 }
			 } else if(n1.isIpassIdentifiedNetwork() && !n2.isIpassIdentifiedNetwork()) {
				 return -1;
			 } else if (!n1.isIpassIdentifiedNetwork() && n2.isIpassIdentifiedNetwork()){
				 return 1;
			 } 
				 
			 return compareSiglvl(n1,n2);
		 }
	}
	
	/**
	 * Descending signal order: -50 against -70 returns -1, so the -50 network sorts first; equal
	 * levels return 0, and the stable sort keeps their input order.
	 */
	private int compareSiglvl(WiFiNetwork n1, WiFiNetwork n2) {
		if (n1.mSignalLevel < n2.mSignalLevel) {
             return 1;
        } else if ((n1.mSignalLevel == n2.mSignalLevel)) {
             return 0;
        }

        return -1;
	}

	/**
     * Sort list of Networks in place.
     * @param networks A list of networks to sort.
     */
	void sortNetworks (ArrayList<WiFiNetwork> networks){
		try {
		    // Collections.sort throws if the comparator is not a consistent ordering
		    Collections.sort(networks, mSortComparator);
		} catch (IllegalArgumentException e) {
		    // The failure is only logged, so the caller gets no signal that the list may not be
		    // fully ordered.
		    Log.e(TAG, e.getMessage());
		}
	} 

}
