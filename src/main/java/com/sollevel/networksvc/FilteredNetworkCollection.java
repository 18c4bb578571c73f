package com.sollevel.networksvc;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Network(s) that are strictly filtered from the {@link com.sollevel.networksvc.NetworkCollection} object.
 */
public final class FilteredNetworkCollection {

	 // Protects adding items to shared collection.
    private final Object mCollectionLock = new Object();
      
    /**
     * Access goes through mCollectionLock; getAllFilteredNetwork hands out a copy of this
     * list.
     */
    private ArrayList<WiFiNetwork> mUniqueNetworks;
    
    
    /** 
     * Create {link FilteredNetworkCollection} object.
     *   
     */
    FilteredNetworkCollection () {
        mUniqueNetworks = new ArrayList<WiFiNetwork>();
    }
    
    /** 
     * Get the network exactly matching the given <b>ssid</b>, <b>auth</b> strings.
     * @param ssid Network SSID to search for.
     * @param auth Network Authentication Flag String to search for. (i.e) - [WPA-PSK]
     * @return Returns the matching WiFiNetwork instance
     */
    public WiFiNetwork getNetwork(String ssid, String auth ) {
        synchronized (mCollectionLock) {
            Iterator<WiFiNetwork> it = mUniqueNetworks.iterator();
            while(it.hasNext()){
                WiFiNetwork network = it.next();
                // Exact, case-sensitive match on both fields; a null ssid or auth argument throws.
                if (ssid.compareTo(network.mSsid) == 0 && auth.compareTo(network.mSecurity) == 0){
                    return network;
                }
            }
        }
        return null;

    }

    /**
     * Clear all networks from the collection.
     */
    void clear () {
        synchronized (mCollectionLock) {
            mUniqueNetworks.clear();
        }
    }

    /**
     * Clears <b>all</b> networks from the collection but <b>DOES</b> not delete <b>active</b> network. 
     * @param activeNetwork <b>Active</b> network that will not be deleted.
     */
    public void clearExcept(WiFiNetwork activeNetwork) {
        WiFiNetwork network = null;
        if(activeNetwork != null){
            // The lookup runs before the lock is taken below, so a network added between the two
            // steps is dropped by the clear.
            network = getNetwork(activeNetwork.getSSID(), activeNetwork.mSecurity);
        }

        synchronized (mCollectionLock) {
            mUniqueNetworks.clear();
            if(network != null){
                mUniqueNetworks.add(network);
            }
        }
    }

    /**
     * Add a list of networks to the collection.
     * @param networks The list of networks ot add.
     */
    void add (ArrayList<WiFiNetwork> networks) {
        synchronized (mCollectionLock) {
            mUniqueNetworks.addAll(networks);
        }
    }

    /**
     * Add a network to the collection.
     * @param network The network to add.
     */
    void add (WiFiNetwork network) {
        synchronized (mCollectionLock) {
            mUniqueNetworks.add(network);
        }
    }

    /**
     * Get a list of all networks stored in the collection.
     * @return List of networks stored in the collection.
     */
    public ArrayList<WiFiNetwork> getAllFilteredNetwork() {
        // Returns a copy taken under the lock, so callers may iterate it freely.
        synchronized (mCollectionLock) {
            return new ArrayList<WiFiNetwork>(mUniqueNetworks);
        }
    }
}
