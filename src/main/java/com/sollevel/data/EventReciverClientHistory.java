/*
 * Records Wi-Fi connection outcomes as recent-connection history. The singleton subscribes a
 * receiver to connection result events when it is first created. The receiver passes Wi-Fi
 * successes and failures to a background thread for each event. That thread builds a
 * RecentConnectionRecord from the network, the credential-check state and the event extras. It
 * writes the record for the connected access point and for each other associated BSSID of the same
 * SSID, then broadcasts a history event carrying the record.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionResultEvent;
import com.sollevel.events.OMRecentConnectionHistoryEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.CredCheckStatus;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassThread;

import java.util.Date;
import java.util.List;

public class EventReciverClientHistory
{
    private static final String TAG = "EventReciverClientHistory";

    /**
     * Created by the first getInstance call, which keeps the Context passed then; later calls
     * ignore their argument.
     */
    private static EventReciverClientHistory mInstance;
    
    private Context mContext;
    
    public static EventReciverClientHistory getInstance(Context ctx)
    {
        if (mInstance == null)
            mInstance = new EventReciverClientHistory(ctx);
        return mInstance;
    }

    private EventReciverClientHistory(Context ctx)
    {
        mContext = ctx;
        // Subscribing here ties event delivery to singleton creation, so nothing is recorded until
        // getInstance has been called once.
        EventCenter.getInstance().subscribe(
                OMConnectionResultEvent.class,
                new ConnectionStatusReceiver());
    }

    
    /**
     * status is 1 for a connected result and 0 for a failed one, as passed by the receiver. Any
     * exception, such as a non-Wi-Fi network failing the cast, is logged and ends the remaining
     * steps.
     */
    private void recordClientHistory(OMConnectionResultEvent event, int status)
    {
        try
        {
            WiFiNetwork wifi = (WiFiNetwork) event.getNetwork();
            String ssid = wifi.getSSID();
            // The directory ID is left empty when user probing is enabled on the network.
            String dirId =
                    wifi.isUserProbeEnabled() ? "" : wifi.getDirID();

            if (StringUtil.isNullOrEmpty(ssid))
            {
                Log.i(TAG, "SSID is null or empty, not writing ClientHistory");
                return;
            }

            EnumConnectionMode mode = event.getConnectionMode();
            int rtn = event.getStatusCode();
            // The status stays unknown without authentication and for any other check result.
            int cStatus =CredCheckStatus.STATUS_CODE.CRED_CHECK_UNKNOWN_CODE;
            int rtnStatus = 0;
            int requreAuth =0;
            
            // requreAuth marks networks that support authentication; only for these are the
            // credential status and extras worked out.
            if (wifi.supportsAuthentication())
            {
                requreAuth=1;
                if (Config.getInstance(mContext).isCheckCredEnabled())
                {
                    String checkResult = UserPref.getInstance(mContext).getAuthCheckResult();
                    // When credential checking is enabled, the stored authentication check result
                    // is mapped to a credential status code.
                    if(checkResult.equals("AUTHENTICATED"))
                        cStatus = CredCheckStatus.STATUS_CODE.CRED_VERIFIED_WORKING;
                    else if(checkResult.equals("REJECTED"))
                        cStatus = CredCheckStatus.STATUS_CODE.CRED_VERIFIED_NOT_WORKING;
                    else if(checkResult.equals("UNRESOLVED"))
                        cStatus = CredCheckStatus.STATUS_CODE.CRED_NOT_VERIFIED;
                }
                else
                {
                    cStatus = CredCheckStatus.STATUS_CODE.CRED_VERIFY_DISABLED;
                }
                // A String extra is parsed as the return status, so "401" gives rtnStatus 401,
                // while an empty or non-numeric string leaves it at 0.
                Object obj = event.getExtras();
                if (obj != null && (obj instanceof String)) {
                    try
                    {
                        String str = (String) obj;
                        
                        if (!StringUtil.isNullOrEmpty(str))
                            rtnStatus =Integer.parseInt(str);
                        
                    }
                    catch (NumberFormatException e)
                    {
                        Log.e(TAG, "rtnStatus: ",e.getMessage());
                    }
                }
            }
        else
        {
            cStatus = CredCheckStatus.STATUS_CODE.CRED_CHECK_UNKNOWN_CODE;
            rtnStatus=0;
            requreAuth=0;
        }

            RecentConnectionHelper helper =
                    RecentConnectionHelper.getInstance(mContext);

            RecentConnectionRecord record = new RecentConnectionRecord();
                       
            record.setSsid(ssid);
            record.setBssid(wifi.mBssid);

            // A null BSSID becomes an empty string so the comparison in the loop below still
            // works.
            String sBssid = (wifi.mBssid==null)?"":wifi.mBssid;

            // setting record for connected scenario
            record.setConnectionStatus(status);
            record.setConnectionStatusCode(rtn);
            try
            {
                // The mode is saved as its ordinal, so reordering the EnumConnectionMode constants
                // changes what saved records mean.
                record.setConnect_mode(mode.ordinal());
            }
            catch (EnumConstantNotPresentException ex)
            {
                Log.e(TAG, ex.getMessage());
            }
            record.setDirId(dirId);
            record.setRtnStatus(rtnStatus);
            record.setCredStatus(cStatus);
            record.setRequreAuth(requreAuth);
            record.setExclusive(wifi.isExclusive());
            // Both a formatted date-time string and the raw epoch milliseconds are stored.
            record.setTimeStamp(StringUtil.getDateTimeString(new Date(), mContext));
            record.setSysTime(System.currentTimeMillis());

            // The connected access point is written with flag 1, and the other access points below
            // reuse the same record object with flag 0.
            helper.recordRecentConnection(record, 1);

            // setting record for multiAP scenario
            if (ssid != null)
            {
                List<String> aBssids = NetworkService.getInstance(mContext).getAssociatedBSSIDs(ssid);
                if ((aBssids != null))
                {
                    for (String aBssid : aBssids)
                    {
                        // Null entries and the BSSID written above are skipped, so each other
                        // associated BSSID gets one extra row that differs only in BSSID and time.
                        if (aBssid == null || aBssid.equals(sBssid))
                        {
                            continue;
                        }
                        
                        record.setBssid(aBssid);
                        record.setSysTime(System.currentTimeMillis());
                        helper.recordRecentConnection(record,0);
                    }
                }
            }
            
            // Listeners are notified only after every write above has been issued.
            EventCenter.getInstance().broadcast(new OMRecentConnectionHistoryEvent(record));

        }
        catch (NumberFormatException e)
        {
            Log.e(TAG, e.getMessage());
        }
        catch (Exception e) 
        {
           Log.e(TAG, e.getMessage());
        }
    }
    
    private void recordHistory(final OMConnectionResultEvent event, final int result)
    {
        try
        {
            // A new thread for each event keeps the database writes and the BSSID lookup off the
            // thread that delivers events.
            iPassThread WriteConShistroyThread =
                    new iPassThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            recordClientHistory(event, result);
                        }
                    }, "OM.recordHistory");
            WriteConShistroyThread.start();
        }
        catch (Exception e)
        {
           Log.e(TAG, e.getMessage());
        }

    }
    
    private class ConnectionStatusReceiver extends OMEventReceiver<OMConnectionResultEvent>
    {
        @Override
        public void onEvent(final OMConnectionResultEvent e)
        {    
            EnumConnectionStatus status = e.getStatus();
            // Only Wi-Fi results with CONNECTED or CONNECTION_FAILED are recorded; other statuses
            // match no case and are ignored.
            if (e.getNetworkType().equals(EnumOMNetworkType.WIFI))
            {
                switch (status)
                {
                case CONNECTED:
                    recordHistory(e, 1);
                    break;
                case CONNECTION_FAILED:
                    recordHistory(e, 0);
                }
            }
        } 
    } 

}
