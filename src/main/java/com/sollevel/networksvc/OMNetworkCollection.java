/*
 * Keeps a list of OMNetwork groups and answers SSID and BSSID queries by walking it under
 * mCollectionLock. Each query goes through getOMNetwork and then OMNetwork.getWifiNetworks, which
 * returns a fresh list, so the Themis, BSSID and frequency helpers iterate a copy while reading or
 * changing the shared WiFiNetwork objects. Groups are created only through add(OMNetwork);
 * addWiFiNetworks only extends existing ones. Java monitors are re-entrant, so methods that call
 * getOMNetwork inside their own synchronized block take the lock twice without blocking.
 */
package com.sollevel.networksvc;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/*
 * Holds networks grouped by SSID; each OMNetwork keeps the
 * WiFiNetwork instances of its BSSIDs.
 */
public class OMNetworkCollection {

    // Protects adding items to shared collection.
    private final Object mCollectionLock;

    private ArrayList<OMNetwork> mAllOMNetworks;

    OMNetworkCollection() {
        mCollectionLock = new Object();
        mAllOMNetworks = new ArrayList<OMNetwork>();
    }

    /**
     * Linear scan returning the first case-sensitive SSID match; if two groups share an SSID, the
     * later one is never returned here.
     */
    public OMNetwork getOMNetwork(String ssid) {
        synchronized (mCollectionLock) {
            Iterator<OMNetwork> it = mAllOMNetworks.iterator();
            while (it.hasNext()) {
                OMNetwork omNetwork = it.next();
                if (ssid.compareTo(omNetwork.mSsid) == 0) {
                    return omNetwork;
                }
            }
        }
        return null;

    }

    /**
     * Returns null, not an empty list, when no group has this SSID; callers below test for that.
     */
    public List<WiFiNetwork> getWifiNetworks(String ssid) {
        synchronized (mCollectionLock) {
            OMNetwork omNetwork = getOMNetwork(ssid);
            if (omNetwork != null) {
                return omNetwork.getWifiNetworks();
            }
        }
        return null;
    }

    /**
     * Sets the status on every BSSID entry of the SSID; an unknown SSID changes nothing.
     */
    public void setThemisRankingStatus(String ssid, int themisStatus) {
        List<WiFiNetwork> list = getWifiNetworks(ssid);
        if (list != null) {
            ListIterator<WiFiNetwork> listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                WiFiNetwork network = listIterator.next();
                network.setThemisRankingStatus(themisStatus);
            }
        }

    }

    /**
     * True as soon as one BSSID entry reports a known status; false for an unknown SSID or an
     * empty group.
     */
    public boolean isThemisRankingStatusKnown(String ssid) {
        List<WiFiNetwork> list = getWifiNetworks(ssid);
        if (list != null) {
            ListIterator<WiFiNetwork> listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                WiFiNetwork network = listIterator.next();
                if (network.isThemisStatusKnown()) return true;
            }
        }
        return false;
    }
    
    /**
     * Matches the BSSID with case-sensitive equals and skips entries whose BSSID is null, so a
     * null bssid argument finds nothing.
     */
    public WiFiNetwork getWiFiNetwork(String ssid, String bssid) {
    	synchronized (mCollectionLock) {
    		List<WiFiNetwork> wifiNetworks = getWifiNetworks(ssid);
    		
    		if (wifiNetworks != null) {
    			Iterator<WiFiNetwork> networkIterator = wifiNetworks.iterator();
    			
    			WiFiNetwork network;
    			while(networkIterator.hasNext()) {
    				network = networkIterator.next();
    				
    				if (network.getBSSID()!= null && network.getBSSID().equals(bssid)) {
    					return network;
    				}
    			}
    		}	
        }
    	return null;
    }

    /**
     * Clear all networks from the collection.
     */
    void clear() {
        synchronized (mCollectionLock) {
            mAllOMNetworks.clear();
        }
    }

    /**
     * Clears all networks from the collection. </b> Does not delete <b>active</b>
     * network.
     *
     * @param activeNetwork <b>Active</b> network that will not be deleted.
     */
    void clearExcept(WiFiNetwork activeNetwork) {
        // The group for the active SSID is kept as the same OMNetwork object, so all of its BSSID
        // entries survive the clear.
        OMNetwork network = null;
        if (activeNetwork != null) {
            network = getOMNetwork(activeNetwork.getSSID());
        }

        synchronized (mCollectionLock) {
            mAllOMNetworks.clear();
            if (network != null) {
                mAllOMNetworks.add(network);
            }
        }
    }

    /**
     * Add a list of networks to the collection.
     *
     * @param networks The list of networks ot add.
     */
    void add(ArrayList<OMNetwork> networks) {
        synchronized (mCollectionLock) {
            mAllOMNetworks.addAll(networks);
        }
    }

    /**
     * Each network joins the first group with an exactly matching SSID; a network with no such
     * group is dropped, because no new group is created here.
     */
    void addWiFiNetworks(List<WiFiNetwork> wifiNetworks) {
        synchronized (mCollectionLock) {
            for (WiFiNetwork wifiNetwork : wifiNetworks) {
				for (OMNetwork network : mAllOMNetworks) {
					if (network.mSsid.compareTo(wifiNetwork.mSsid) == 0) {
						network.addWifiNetwork(wifiNetwork);
						break;
					}
				}
            }
        }
    }
    /**
     * Add a network to the collection.
     *
     * @param network The network to add.
     */
    void add(OMNetwork network) {
        synchronized (mCollectionLock) {
            mAllOMNetworks.add(network);
        }
    }

    /**
     * Gets all networks in the collection, including active network.
     *
     * @return List of all networks in the collection.
     */
    public  ArrayList<OMNetwork> getAllOMNetworks() {
        synchronized (mCollectionLock) {
            ArrayList<OMNetwork> list = new ArrayList<OMNetwork>();
            list.addAll(mAllOMNetworks);
            return list;
        }
    }

    /**
     * Returns an empty list, not null, for an unknown SSID; the values are the mBssid map keys of
     * the group.
     */
    public List<String> getAssociatedBSSIDs(String ssid){
        List<String> associatedbBSSIDs = new ArrayList<String>();
        List<WiFiNetwork> list = getWifiNetworks(ssid);
        if (list != null) {
            ListIterator<WiFiNetwork> listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                WiFiNetwork network = listIterator.next();
                associatedbBSSIDs.add(network.mBssid);
            }
        }
        return associatedbBSSIDs;
    }
    
    /**
     * Same BSSID matching as getWiFiNetwork, but without taking the lock here; getFrequency's
     * value is widened to double.
     */
    public double getFrequencyValue(final String ssid, final String bssid) {
    	List<WiFiNetwork> wifiNetworks = getWifiNetworks(ssid);

        if (wifiNetworks != null) {
            Iterator<WiFiNetwork> networkIterator = wifiNetworks.iterator();

            WiFiNetwork network;
            while (networkIterator.hasNext()) {
                network = networkIterator.next();

                if (network.getBSSID() != null && network.getBSSID().equals(bssid)) {
                    return network.getFrequency();
                }
            }
        }
        
        // -1 means either the SSID has no group or no entry has this BSSID.
        return -1;
    }
}
