/*
 * Loads the in-flight network policy from a GlobalCMPolicy XML config file and answers lookups by
 * network name. initialize() empties all four maps, then checks the AppProfile and
 * AppBundle_OmClientConfig locations and keeps the one whose file declares the highest non-zero
 * store id. It parses that single file twice: once to fill the network-to-refId lists and failover
 * lists, and once to fill the refId-to-AuthService map. getAuthServices joins these by walking a
 * network's refIds and looking each one up in the auth service map. Parse errors are logged, and
 * anything already collected stays in the maps.
 */
package com.sollevel.data.inflightv2;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.data.PolicyStoreParser;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InflightPolicy {
	
	private static final String TAG = "SMC.InflightPolicy";
	
	//Keeps list of auth services
	private final HashMap<String, AuthService> mAuthServiceStore;
	
	//Keeps list of policy failovers
	private final HashMap<String, List<PolicyFailover>> mPolicyFailoverStore;
	
	//Keeps list of network names
	private final HashMap<String, List<String>> mNetworkStore;
	
	//Keeps store id to GlobalCMPolicy.xml file location mapping
	private Map<Integer, Config.EnumFileLocation> mPolicyStores;
	
	/**
	 * The store-id scan and the policy read both use this one name, so the file whose store id
	 * wins is the same file that is later parsed.
	 */
	private static final OMFilename GLOBAL_CMPOLICY_XML_FILENAME = new OMFilename("GlobalCMPolicy", "XML");
	
	public InflightPolicy() {
		mAuthServiceStore = new LinkedHashMap<String, AuthService>();
		mPolicyFailoverStore = new LinkedHashMap<String, List<PolicyFailover>>();
		mNetworkStore = new LinkedHashMap<String, List<String>>();
		mPolicyStores = new LinkedHashMap<Integer, Config.EnumFileLocation>();
	}

	//Return all authservices for a given network
	public List <AuthService> getAuthServices(String networkName) {
		// A new list is built on every call, and it is empty when the network is unknown or has no
		// refIds.
		List <AuthService> authServices = new LinkedList<AuthService>();
		List<String> refIds = mNetworkStore.get(networkName);
		
		if (refIds != null && refIds.size() > 0) {
			for (String refId : refIds) {
				// The order follows the refIds as updateNetworkInfo appended them, and each
				// element comes from clone() on the stored AuthService.
				authServices.add(mAuthServiceStore.get(refId).clone());
			}
		}
		
		return authServices;
	}
	
	
	//Return failovers available on failure of authservice for given network name
	public List<PolicyFailover> getFailovers(String networkName) {
		// Returns the stored list itself rather than a copy, or null when no failover was read for
		// the network.
		return mPolicyFailoverStore.get(networkName);
	}
	
	public void initialize(Context ctx) {
		// Clearing first matters because the parser callbacks append to existing lists, so a
		// second initialize without it would duplicate every refId and failover.
		clear();
		load(ctx);
	}
	
	private void clear() {
		mNetworkStore.clear();
		mAuthServiceStore.clear();
		mPolicyFailoverStore.clear();
		mPolicyStores.clear();
	}
	
	private void load(Context ctx) {
		// This is null when neither location has a file with a non-zero store id, and then all
		// maps stay empty.
		Config.EnumFileLocation location = getLocationFromStores(ctx);
		
		if (location != null ) {
			File file = Config.getInstance(ctx).findConfigFile(
					new Config.EnumFileLocation[]{location}, GLOBAL_CMPOLICY_XML_FILENAME);
			
			if (file != null && file.exists()) {
				// readInflightPolicy fills the network and failover maps, and
				// readAuthServicePolicy fills the auth service map; getAuthServices needs both.
				readInflightPolicy(file);
				readAuthServicePolicy(file);
			}
		}
	}

	
	//Returns the config file location which has the highest store id
	private Config.EnumFileLocation getLocationFromStores(Context ctx) {
		// AppProfile is scanned first, so when both files declare the same store id, the later put
		// for AppBundle_OmClientConfig replaces it. For example, id 5 in both gives {5:
		// AppBundle_OmClientConfig}.
		final Config.EnumFileLocation[] locations = {Config.EnumFileLocation.AppProfile, Config.EnumFileLocation.AppBundle_OmClientConfig};
		
		for (int i=0; i < locations.length; i++) {
			// Each non-zero store id a file reports is mapped to that file's location, so one file
			// can contribute several keys.
			loadStore(locations[i], ctx);
		}
		
		//No store id found in any location
		if (mPolicyStores.isEmpty()) {
			return null;
		}
		
		Comparator<Integer> comp = new Comparator<Integer>() {
			@Override
			public int compare(Integer storeIdOne, Integer storeIdTwo) {
				
				// This is ascending numeric order. equals is used for the tie because == on
				// Integer objects compares identity outside the cached range.
				return (storeIdOne < storeIdTwo ? -1 : (storeIdOne.equals(storeIdTwo) ? 0 : 1));
			}
		};
		
		//Location of the file with the highest store id number
		Config.EnumFileLocation highestStoreLocation;
		
		//Finds the highest store id number
		int maxStoreKey = Collections.max(mPolicyStores.keySet(), comp);
		
		//Get the location of the file with the highest store id number
		highestStoreLocation = mPolicyStores.get(maxStoreKey);
		
		return highestStoreLocation;
	}
	
	//Reads the GlobalCMPolicy.xml file to put the storeId and file location in a map
	private void loadStore(final Config.EnumFileLocation fileLocation, Context ctx ) {
		FileInputStream fis = null;
		File file = Config.getInstance(ctx).findConfigFile(
				new Config.EnumFileLocation[]{fileLocation}, GLOBAL_CMPOLICY_XML_FILENAME);
		
		if (file != null && file.exists()) {
			try {
				fis = new FileInputStream(file);
				// The parser reports store entries through addStoreInfo, which closes over this
				// call's fileLocation.
				new PolicyStoreParser(new PolicyStoreParser.ICMPolicyStore() {
					
					@Override
					public void addStoreInfo(String name, String description,
							String creationDate, String id) {
						
						//Map the store id to the file location
						int storeId = NumberUtil.getInteger(id);
						// A store id of 0 is skipped, so such a file never becomes a candidate
						// location.
						if (storeId != 0) {
							mPolicyStores.put(storeId, fileLocation);
						}
					}
				}, GLOBAL_CMPOLICY_XML_FILENAME.getFullFilename()).readXML(fis);
			} catch (Exception e) {
				// The exception is logged and this location is dropped, but any ids added before
				// the failure stay in mPolicyStores.
				Log.e(TAG, "Exception:", e.getMessage());
			} finally {
				// The stream is closed in finally, so it is released on both success and failure.
				close(fis);
			}
		}
	}

	/**
	 * Close failures are only logged, so callers never see an IOException from here.
	 */
	private void close(FileInputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException:", e.getMessage());
			}
		}		
	}

	private void readInflightPolicy(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			new InflightNetworkPolicy(new InflightNetworkPolicy.IInflightNetworkReceiver() {
				
				@Override
				public void updateNetworkInfo(String networkName, String refID) {
					
					// The first refId seen for a network creates its list. Later refIds are
					// appended in arrival order, and duplicates are kept.
					if (mNetworkStore.containsKey(networkName) ) {
						mNetworkStore.get(networkName).add(refID);
					} else {
						List <String> refIds = new LinkedList<String>();
						refIds.add(refID);
						mNetworkStore.put(networkName, refIds);
					}
				}

				@Override
				public void updateFailOver(String networkName,
						PolicyFailover policyFailOver) {
					
					// Failovers are grouped per network in the same create-then-append way as the
					// refIds.
					if (mPolicyFailoverStore.containsKey(networkName)) {
						mPolicyFailoverStore.get(networkName).add(policyFailOver);
					} else {
						List <PolicyFailover> failOvers = new LinkedList<PolicyFailover>();
						failOvers.add(policyFailOver);
						mPolicyFailoverStore.put(networkName, failOvers);
					}
				}
				
			}).readXML(fis);
			
		} catch (FileNotFoundException e) {
			// Parse failures are logged, and networks and failovers added before the error remain.
			Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close(fis);
		}
		
	}

	private void readAuthServicePolicy(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			new AuthServicePolicy(new AuthServicePolicy.IAuthServiceReceiver() {

				@Override
				public void updateAuthService(String refId,
						AuthService authService) {
					// put replaces any earlier entry, so a repeated refId keeps the last
					// AuthService parsed.
					mAuthServiceStore.put(refId, authService);					
				}
				
			}).readXML(fis);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			close(fis);
		}
	}

}
