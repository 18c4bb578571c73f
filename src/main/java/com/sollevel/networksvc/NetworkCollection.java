package com.sollevel.networksvc;

import android.os.Build;

import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NetworkCollection {

	private static final String TAG = "OM.NetworkCollection";

    // Protects adding items to shared collection.
    private static final Object mCollectionLock = new Object();

    private ArrayList<WiFiNetwork> mUniqueNetworks;
    private ActiveNetworkInfo mActiveNetworkInfo;
    private MdsNetwork        mMdsNetwork;

    NetworkCollection () {
        mUniqueNetworks = new ArrayList<WiFiNetwork>();
    }

    @Override
    public NetworkCollection clone() {
        NetworkCollection tmp = null;
        synchronized ( mCollectionLock )	{
            tmp = new NetworkCollection();
            // Shallow copy: both collections share the same WiFiNetwork instances.
            tmp.mUniqueNetworks.addAll(mUniqueNetworks);
            // note: ActiveNetworkInfo holds a reference to a WiFiNetwork instance
            // present in the collection.
            tmp.mActiveNetworkInfo = mActiveNetworkInfo;
            tmp.mMdsNetwork        = mMdsNetwork;
        }
        return tmp;
    }
    
    NetworkCollection cloneWithoutBssidInfo() {
    	NetworkCollection collection = null;
    	synchronized (mCollectionLock) {
    		collection = new NetworkCollection();
    		// clearAccessPoints runs on the shared instances, so this also strips access point
    		// data from the source collection.
    		for(WiFiNetwork mWiFiNetwork : mUniqueNetworks) {
    			mWiFiNetwork.clearAccessPoints();
    			collection.mUniqueNetworks.add(mWiFiNetwork);
    		}
    		collection.mActiveNetworkInfo = mActiveNetworkInfo;
            collection.mMdsNetwork        = mMdsNetwork;
    	}
    	return collection;
    }

    int getNetworkCount() {
        synchronized (mCollectionLock) {
            return mUniqueNetworks.size();
        }
    }

    /**
     * Get network with given <b>ssid</b> string.
     * @param ssid  To be searched network SSID.
     * @return WiFiNetwork instance associated with the network
     */
    public WiFiNetwork getNetwork(String ssid) {
    	synchronized (mCollectionLock) {
            Iterator<WiFiNetwork> it = mUniqueNetworks.iterator();
            while(it.hasNext()){
                WiFiNetwork network = it.next();
                // First exact, case-sensitive SSID match wins; if several entries share an SSID,
                // later ones are never returned.
                if (ssid.compareTo(network.mSsid) == 0){
                    return network;
                }
            }
        }
        return null;
    }
    
    /**
     * Get the network with given <b>ssid</b> string in a case insensitive manner.
     * @param ssid	To be searched network SSID
     * @return WiFiNetwork instance associated with the network
     */
    public WiFiNetwork getNetworkCaseInsensitive(String ssid) {
    	synchronized (mCollectionLock) {
    		Iterator<WiFiNetwork> it = mUniqueNetworks.iterator();
    		while(it.hasNext()) {
    			WiFiNetwork network = it.next();
    			if (ssid.equalsIgnoreCase(network.mSsid)) {
    				return network;
    			}
    		}
    	}
    	return null;
    }

    /**
     * Search for network whose <b>ssid</b> and <b>auth</b> strings exactly matches.
     * @param ssid Network SSID string to search for
     * @param auth Network Authentication flag string to search for
     * @return WiFiNetwork instance exactly matching the given <b>ssid</b> and <b>auth</b> strings
     */
    public WiFiNetwork getNetwork(String ssid, String auth ) {
        synchronized (mCollectionLock) {
            Iterator<WiFiNetwork> it = mUniqueNetworks.iterator();
            while(it.hasNext()){
                WiFiNetwork network = it.next();
                // Exclusive networks are skipped here, so this can return null even when the SSID
                // and auth both match.
                if (ssid.compareTo(network.mSsid) == 0 && auth.compareTo(network.mSecurity) == 0 && !network.isExclusive()){
                    return network;
                }
            }
        }
        return null;
    }

    public WiFiNetwork findNetwork(String bssid) {
        synchronized (mCollectionLock) {
            Iterator<WiFiNetwork> it = mUniqueNetworks.iterator();
            while(it.hasNext()){
                WiFiNetwork network = it.next();
                // Compares against the stripped BSSID ignoring case, so the argument must be in
                // the same stripped form.
                if (bssid.compareToIgnoreCase(network.mStrippedBssid) == 0){
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * Update active network in Network Collection
     *
     * @param connMode  Connection mode
     * @param network   WiFiNetwork instance
     * @param connStatus    Connection status
     * @param statusCode    Status code
     * @param extras        extras
     */
    void updateActiveNetwork(EnumConnectionMode connMode, WiFiNetwork network,
			         EnumConnectionStatus connStatus, int statusCode,
			         Object extras) {
        if (network == null) {
            return;
        }

        // Below API 28 an unresolved network with no SSID is ignored; from 28 on it is accepted
        // with an empty or null SSID.
        if (Build.VERSION.SDK_INT < 28 && StringUtil.isNullOrEmpty(network.mSsid)) {
        	// The network is not yet resolved/identified
            // so we do not associate active network with the collection
            Log.e(TAG, "SSID null/empty not setting Active network");
			return;
		}

    	WiFiNetwork activeNetwork = null;

		// Only the first update looks up the collection instance; later updates keep copying into
		// whichever network is already active, even when the SSID differs.
		if (mActiveNetworkInfo == null){
			mActiveNetworkInfo = new ActiveNetworkInfo();

			// new connection, try to get network instance stored
	    	// in collection. If present, use it for Active Network.
	    	activeNetwork = getNetwork(network.mSsid);

		} else {
			activeNetwork = mActiveNetworkInfo.getNetwork();
		}

        mActiveNetworkInfo.update(connMode, activeNetwork, network, connStatus, statusCode, extras );
        Log.d(TAG, "set Active network success");
    }

    void removeActiveNetworkInfo() {
        mActiveNetworkInfo = null;
        Log.d(TAG, "removed ActiveNetworkInfo");
    }

    void removeMdsNetwork() {
        if (mMdsNetwork != null) {
            mMdsNetwork = null;
        }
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
    void clearExcept (WiFiNetwork activeNetwork) {
        WiFiNetwork network = null;
        if(activeNetwork != null){
            // Matches by SSID alone, unlike the filtered collection, which also matches security.
            network = getNetwork(activeNetwork.getSSID());
        }

        synchronized (mCollectionLock) {
            mUniqueNetworks.clear();
            if(network != null){
                mUniqueNetworks.add(network);
            }
        }
    }

    void updateRssiForActiveNetwork (int rssi) {
        if (mActiveNetworkInfo != null) {
            // Throws if the active info holds no network, which happens when its first update had
            // a null network.
            mActiveNetworkInfo.getNetwork().mSignalLevel = rssi;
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

    void add (MdsNetwork network) {
        mMdsNetwork = network;
    }
    
    /**
     * Returns the ActiveNetworkInfo structure.
     * @return ActiveNetworkInfo instance
     */
    public ActiveNetworkInfo getActiveNetworkInfo(){
        return mActiveNetworkInfo;
    }

    /**
     * Get all networks that have <b>not</b> been associated as the active network in the collection.
     * @return List of all inactive networks.
     */
    public  ArrayList<WiFiNetwork> getColdNetworks() {
        synchronized (mCollectionLock) {
            ArrayList<WiFiNetwork> list = new ArrayList<WiFiNetwork>();
            list.addAll(mUniqueNetworks);

            // Removing the active network.
            if(mActiveNetworkInfo != null){
                // The index is taken from the collection list, and it stays valid in the copy
                // because the copy holds the same order.
                int index = mUniqueNetworks.indexOf(mActiveNetworkInfo.getNetwork());
                if(index != -1){
                    list.remove(index);
                }
            }
            return list;
        }
    }

    /**
     * Gets all networks in the collection, including active network.
     * @return List of all networks in the collection.
     */
    public  ArrayList<WiFiNetwork> getAllNetworks() {
        synchronized (mCollectionLock) {
        	ArrayList<WiFiNetwork> list = new ArrayList<WiFiNetwork>();
            list.addAll(mUniqueNetworks);
            return list;
        }
    }

    /**
     * Get all networks in the collection that support <b>authentication</b> mechanism.
     * @return List of all authentication networks in the collection
     */
    public List<WiFiNetwork> getAuthNetworks() {
        synchronized (mCollectionLock) {
            List<WiFiNetwork> list = new ArrayList<WiFiNetwork>();
            for (int i = 0; i < mUniqueNetworks.size(); ++i)
            {
                WiFiNetwork wifiNetwork = mUniqueNetworks.get(i);
                if (wifiNetwork != null && wifiNetwork.supportsAuthentication()) {
                    list.add(wifiNetwork);
                }
            }
            return list;
        }
    }

    /**
     * Get all networks in the collection that does <b>not</b> support <b>authentication</b> mechanism.
     * @return List of all non-authentication networks in the collection
     */
    public List<WiFiNetwork> getPersonalNetworks(){
        synchronized (mCollectionLock) {
            List<WiFiNetwork> list = new ArrayList<WiFiNetwork>();
            for (int i = 0; i < mUniqueNetworks.size(); ++i)
            {
                WiFiNetwork wifiNetwork = mUniqueNetworks.get(i);
                if (wifiNetwork != null && !wifiNetwork.supportsAuthentication()) {
                    list.add(wifiNetwork);
                }
            }
            return list;
        }
    }

    public List<WiFiNetwork> getPreferredNetworks() {
        synchronized (mCollectionLock) {
            List<WiFiNetwork> list = new ArrayList<WiFiNetwork>();
            for (int i = 0; i < mUniqueNetworks.size(); ++i)
            {
                WiFiNetwork wifiNetwork = mUniqueNetworks.get(i);
                if (wifiNetwork != null && wifiNetwork.isPreferred()) {
                    list.add(wifiNetwork);
                }
            }
            return list;
        }
    }

    public MdsNetwork getMdsNetwork() {
        return mMdsNetwork;
    }
    
    @Override
    public String toString() {
    	StringBuffer string = new StringBuffer();
    	string.append("Networks=").append(getNetworkCount());
    	
    	if(mActiveNetworkInfo != null) {
            // getNetworkInfo dereferences its argument, so a null active network throws here.
            string.append("`Hot=[").append(getNetworkInfo(mActiveNetworkInfo.getNetwork())).append("] ");    		
    	}
    	
        string.append(" `Cold=[");
        if (mMdsNetwork != null) {
            string.append(getMdsNetworkInfo(mMdsNetwork)).append(" ");
        }
        ArrayList<WiFiNetwork> list = getColdNetworks();
    	for(WiFiNetwork network : list) {
    		string.append(getNetworkInfo(network)).append(" ");
    	}
    	
        string.append("]");
    	return string.toString();
    }
    
    private String getNetworkInfo(WiFiNetwork network) {
    	StringBuilder networkInfo = new StringBuilder();
    	
    	boolean security = network.supportsAuthentication();
    	networkInfo.append(String.format("%s<%s", network.mSsid, network.mBssid));
    	
    	if(security) {
    		networkInfo.append(String.format("-i(acc=%s, ocn=%d)>", network.getAccessType(), network.getThemisDerivedConfidence()));
    	} else {
    		networkInfo.append("-o>");
    	}
    	
    	if(network.getConnectionStatus() != EnumConnectionStatus.DISCONNECTED) {
    		networkInfo.append(String.format("(%s)", network.getConnectionStatus()));	
    	}
    	
    	return networkInfo.toString();
    }

    String getMdsNetworkInfo(MdsNetwork network) {
        StringBuilder mds = new StringBuilder();
        mds.append(String.format("MDS<%s:%s>", network.getSimOperatorName(), (network.isRoaming()?"(ROAMING)":"(CONNECTED)")));
        return mds.toString();
    }
    
    /**
     * Update {@link WiFiNetwork} corresponding to the given network.
     * @param network The {@link WiFiNetwork} to update 
     */
    public void updateNetwork(final WiFiNetwork network) {
    	synchronized (mCollectionLock) {
    		final String ssid = network.getSSID(); 
    		// getNetwork takes the same static lock again; this is fine because Java locks are
    		// reentrant.
    		WiFiNetwork mutableNetwork = getNetwork(ssid);
    		if(mutableNetwork != null) {
    			mutableNetwork.copy(network);
    		} else {
    			if(mActiveNetworkInfo != null) {
    				WiFiNetwork activeNetwork = mActiveNetworkInfo.getNetwork();
    				if(activeNetwork != null && (ssid.compareTo(activeNetwork.mSsid) == 0)) {
    					activeNetwork.copy(network);
    				}
    			}
    		}
    	}
    }
}
