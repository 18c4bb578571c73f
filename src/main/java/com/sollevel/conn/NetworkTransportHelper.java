package com.sollevel.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.DeviceInfo;

public class NetworkTransportHelper {
	
    private static String TAG = "OM.NetworkTransportHelper";
    private  INetworkTransportManager mNetworkInterface;
    /**
     * Lazily created singleton; the first caller's context decides which manager implementation is
     * used.
     */
    private  static NetworkTransportHelper mNetworkInterfaceHelper;
    
    /**
     * Enumerates network transport status codes 
     */
    public enum NetworkTransportStatusCode {
        // failed to request network
    	NOT_REQUESTED,                      
        // requested network
        REQUESTED,
        // active transport available
        AVAILABLE
    };
    
    interface INetworkTransportManager {
    	
    	 /** Requests a specific transport network.
         * @param network The transport type to be requested.
         */
    	public NetworkTransportStatusCode requestNetwork(EnumTransportNetwork network);

         /**
          * Release Network
          */

        public boolean releaseNetwork();
        
        /**
         * Evaluate Network
         * @param unvalidated
         */
        public boolean evaluate(boolean unvalidated);
        
        /**
         * Try to bind the process to the network so all sockets are routed to the
         * transport network.
         */
        public boolean bindProcessToNetwork();
        
        /**
         * Try to get network capabilities for processInterface.
         */
        public NetworkCapabilities getNetworkCapabilities();
        
        public Network getTransportNetwork();
    }
    
    /**
     * M (API 23) is checked before LOLLIPOP because both conditions hold on newer devices.
     */
    private NetworkTransportHelper(Context context) {
    	
    	if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M) {
			Log.d(TAG, "creating NetworkTransportManager for API 23 and above");
    		mNetworkInterface = new NetworkTransportManager_API23(getConnectivityManager(context));
		} else if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
			Log.d(TAG, "creating NetworkTransportManager for API 21 to 22");
			mNetworkInterface = new NetworkTransportManager_API21(getConnectivityManager(context));
		} else {
			Log.d(TAG, "creating NetworkTransportManager for API lower than 21");
			mNetworkInterface = new NetworkTransportManager(getConnectivityManager(context));
		}
    }
    
    private ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
         
    /**
     * Get a NetworkTransportManager instance based on the android version.
     * <p/>
     * There should be only one static instance of NetworkTransportManager.
     * Right now, we only support transport network selection for android 
     * 5.0 or above.
     *
     * @param context The application context
     */
     public static NetworkTransportHelper getInstance(Context context) {
        // The null check and assignment are unsynchronized, so two threads racing here could each
        // construct a helper.
        if (mNetworkInterfaceHelper == null) {
        	mNetworkInterfaceHelper = new NetworkTransportHelper(context);
        }
        return  mNetworkInterfaceHelper;
    }
     
     /**
      * @return the current transport network, or null if there is none
      */
     public Network getTransportNetwork() {
         return mNetworkInterface != null ? mNetworkInterface.getTransportNetwork() : null;
     }
     
    /**
     * request a transport network
     */
     public NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transport) {
    	 // Unlike getTransportNetwork, these delegates do not check mNetworkInterface for null.
    	 return mNetworkInterface.requestNetwork(transport);
     }
     
    /**
     * release the network
     */
     public boolean releaseNetwork() {
    	 return mNetworkInterface.releaseNetwork();
     }
     
     /**
      * evaluate the requested network
      * @param unvalidated
      */
     public boolean evaluate(boolean unvalidated) {
    	 return mNetworkInterface.evaluate(unvalidated);
     }
     
     /**
      * try to bind the process to requested network
      */
     public boolean bindProcessToNetwork() {
         boolean bindToNetwork = mNetworkInterface.bindProcessToNetwork();
         Log.i(TAG, "bindProcessToNetwork = ", bindToNetwork);
    	 return bindToNetwork;
     }
     
     public NetworkCapabilities getNetworkCapabilities() {
    	 return mNetworkInterface.getNetworkCapabilities();
     }
     
}
