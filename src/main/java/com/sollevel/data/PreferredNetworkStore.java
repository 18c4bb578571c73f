/*
 * Keeps one process-wide list of preferred network SSIDs. The list is loaded from ApplicationPrefs
 * when the single instance is created. It is then replaced whenever EventCenter delivers an
 * OMPreferredNetworksEvent, so isNetworkPreferred always answers from the latest list.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMPreferredNetworksEvent;
import com.sollevel.receiver.OMEventReceiver;

import java.util.List;

public class PreferredNetworkStore {

   private static PreferredNetworkStore mInstance;
   private List<String> mSsidList;

   /**
    * The Context is used only on the first call, to read the stored list; later calls ignore it.
    */
   public static synchronized PreferredNetworkStore getInstance(Context ctx) {
      if (mInstance == null) {
         mInstance = new PreferredNetworkStore(ctx);
      }
      return mInstance;
   }

   private PreferredNetworkStore(Context ctx){
       mSsidList = ApplicationPrefs.getInstance(ctx).getPreferredNetworks();
       EventCenter.getInstance().subscribe(OMPreferredNetworksEvent.class, new PreferredWifiNetworksChangeReceiver());
   }

    public boolean isNetworkPreferred(String ssid) {
        // A null list makes every SSID non-preferred.
        return ((mSsidList != null) && (mSsidList.contains(ssid)));
    }

    private class PreferredWifiNetworksChangeReceiver extends OMEventReceiver<OMPreferredNetworksEvent>{
        @Override
        public void onEvent(OMPreferredNetworksEvent event) {
            if ( event != null ) {
                // A null event leaves the current list in place; otherwise the event's list
                // replaces it wholesale rather than being merged.
                mSsidList = event.getPreferredList();
            }
        }
    }

}
