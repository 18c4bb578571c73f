/*
 * Turns connectivity broadcasts into callbacks for listeners registered on the ShareGApplication.
 * Each broadcast checks internet access through ConnectionUtils and passes a connected or
 * notconnected flag to notifyUser. notifyUser fires onStateChanged on every listener only when the
 * state differs from the last one seen. That last state lives in a static field shared by all
 * receiver instances, and its initial value "first" means the first broadcast always notifies.
 */
package co.quadano.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.quadano.sdk.ShareGApplication;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0, NETWORK_STAUS_WIFI = 1, NETWORK_STATUS_MOBILE = 2;
    public int TYPE_WIFI = 1, TYPE_MOBILE = 2, TYPE_NOT_CONNECTED = 0;
    private static String preStatus="first";
    private ShareGApplication shareGApplication;
     @Override
    public void onReceive(Context context, Intent intent) {

         try {
             // Fetched once per receiver instance; the cast assumes the application class is
             // ShareGApplication, and a failed cast is caught below.
             if(shareGApplication==null){
                 shareGApplication=(ShareGApplication)context.getApplicationContext();
             }

             if (ConnectionUtils.isConnectedToInternet(context)) {
                 notifyUser(true,"connected");
             } else {
                 notifyUser(false,"notconnected");
             }
             getConnectivityStatusString(context);
         }catch (Exception e){
             e.printStackTrace();
         }


    }
    public void notifyUser(Boolean flag,String strStatus){
        if(!preStatus.equals(strStatus)){
            // A null or empty listener list skips the calls, but preStatus still advances.
            if(shareGApplication.getOnNetworkStateChange()!=null && shareGApplication.getOnNetworkStateChange().size() >0){
                for(int counter=0;counter< shareGApplication.getOnNetworkStateChange().size();counter++){
                    shareGApplication.getOnNetworkStateChange().get(counter).onStateChanged(flag);
                }

            }
            preStatus=strStatus;
        }else{
            preStatus=strStatus;
        }
    }

    /**
     * No active network, or any type other than WiFi and mobile, yields TYPE_NOT_CONNECTED (0).
     */
    public int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Maps the TYPE_ code to the matching NETWORK_STATUS_ code; both sets use 0, 1 and 2, so WiFi
     * gives conn 1 and status 1.
     */
    public int getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        int status = NETWORK_STATUS_NOT_CONNECTED;
        if (conn == TYPE_WIFI) {
            status = NETWORK_STAUS_WIFI;
        } else if (conn == TYPE_MOBILE) {
            status = NETWORK_STATUS_MOBILE;
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = NETWORK_STATUS_NOT_CONNECTED;
        }
        return status;
    }
}
