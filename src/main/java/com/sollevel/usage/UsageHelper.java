package com.sollevel.usage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.R;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.UserPref;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.database.UsageByAppHelper;
import com.sollevel.database.UsageByNetworkTypeHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.OMShutdownEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.UsageData;
import com.sollevel.util.iPassThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This class contains logic to process traffic counters that are periodically read from TrafficStats.
 * It updates 3 usage types in the sqlite database:
 *      - UsageByAppHelper - traffic by app for MDS and WiFi (where available) over small fixed intervals.
 *      - UsageByNetworkTypeHelper - Traffic by network type (MDS, WiFi) over small fixed intervals.
 *      - UsageCap - Usage tracking for MDS.
 *
 */
public class UsageHelper 
{
	private static final String TAG = "OM.UsageHelper";
    private final Context mContext;
    private static UsageHelper mInstance;
    private final UsageByAppHelper mUsageByApp;
	private final UsageByNetworkTypeHelper mUsageByNetworkType;
	private final RecentConnectionHelper mRecentConnectionHelper;
	private UsageCap mUsageCap;
	private ScaleHelper mScaleHelper;
	
	private final String UNDEFINED = "undefined";
    private String mLastRecordedDate = UNDEFINED;   // format: yyyy-MM-dd
    private String mLastRecordedDateHour = UNDEFINED;   // format: yyyy-MM-dd_hh
    private String mLastStartBillingDate = UNDEFINED;   // format: yyyy-MM-dd
    
	private UsageData mData;
    private DataUsage mCounter;
    private ConnectivityChangeReceiver mConnectivityReceiver;
    private ScreenEventReceiver mScreenEventReceiver;
    private ShutDownReceiver mShutdownReceiver;
    private iPassThread mRefreshDataThread;
    private static final int INTERVAL_ONE_MINUTE_MILLIS = 60000;	
    private static final String ONES_FORMAT = "%.2f%s";
    private static final String TENS_FORMAT = "%.1f%s";
    private static final String HUNDREDS_FORMAT = "%03d%s";
    private static final String INT_TEN_FORMAT = "%02d%s";
    private static final String ZERO_FORMAT = "%01d%s";
    
    private boolean mIsWiFiConnected = false;
    private boolean mIsMdsConnected = false;
    private String mLastConnectedNetworkType;
    
    private static String biteUnit;
    private static String kilobyteUnit;
    private static String megabyteUnit;
    private static String gigabyteUnit;
    private static String terabyteUnit;
    private static String petabyteUnit;
    private static String exabyteUnit;
    private static String zetabyteUnit;
    
    private String mDsProcessName;
    private long mRefreshDataTs;
    private ArrayList<ByApp> mLastAppList; 

    private static final int HMSG_POLLING_TRAFFIC_STATS = 1;

    public static String ACTION_USAGE_DATA_REFRESHED = "com.iPass.OpenMobile.ACTION_USAGE_DATA_REFRESHED";
    
	
	/**
	 * The singleton method to get an instance of Usagehelper
	 * @param context
	 * @return an instance of {@link UsageHelper}
	 */
	public static UsageHelper getInstance(Context context)
	{
		// This is not synchronized. Concurrent first calls could build two instances, each
		// subscribing its own receivers and its own poll.
		if (mInstance == null)
			mInstance = new UsageHelper(context);
		
		return mInstance;
	}
	
    private UsageHelper(Context context)
    {
        // This context is kept for the singleton's lifetime.
        mContext = context;
        mScaleHelper = new ScaleHelper(context);
        mUsageByApp = UsageByAppHelper.getInstance(context);
        mUsageByNetworkType = UsageByNetworkTypeHelper.getInstance(context);
        mRecentConnectionHelper = RecentConnectionHelper.getInstance(context);
        mUsageCap = new UsageCap(context);
        
    	// used to format usage values
    	biteUnit = mContext.getResources().getString(R.string.bite);
    	kilobyteUnit = mContext.getResources().getString(R.string.kilobyte);
    	megabyteUnit = mContext.getResources().getString(R.string.megabyte);
    	gigabyteUnit= mContext.getResources().getString(R.string.gigabyte);
    	terabyteUnit= mContext.getResources().getString(R.string.terabyte);
    	petabyteUnit= mContext.getResources().getString(R.string.petabyte);
    	exabyteUnit= mContext.getResources().getString(R.string.exabyte);
    	zetabyteUnit= mContext.getResources().getString(R.string.zetabyte);
        
        mData = new UsageData();
        mLastConnectedNetworkType = "";
        try
        {
            boolean isWiFiConnected = WifiUtil.getsInstance(mContext).isConnected();
            boolean isMdsConnected = MdsUtil.isMdsConnected(mContext);
            if (isWiFiConnected)
            {
            	mLastConnectedNetworkType = "wifi";
            	setConnectionState(mLastConnectedNetworkType, EnumConnectionState.ONLINE);
            }
            else if (isMdsConnected)
            {
            	mLastConnectedNetworkType = "mobile";
            	setConnectionState(mLastConnectedNetworkType, EnumConnectionState.ONLINE);
            }
        }
        catch (Exception e)
        {
        	Log.e(TAG, e.getMessage());
        }

        // The app's own ":remote" process is excluded from per-app usage in getCurrentAppUsage.
        mDsProcessName = mContext.getPackageName() + ":remote";
        mCounter = new DataUsage();
    	// A first read seeds the counter before any event handler or poll uses it.
    	mCounter.updateFromOs();
        mConnectivityReceiver = new ConnectivityChangeReceiver();
        mScreenEventReceiver = new ScreenEventReceiver();
        mShutdownReceiver = new ShutDownReceiver();
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, mConnectivityReceiver);
        EventCenter.getInstance().subscribe(OMScreenEvent.class, mScreenEventReceiver);
        EventCenter.getInstance().subscribe(OMShutdownEvent.class, mShutdownReceiver);
		setMdsLimitParams(context);
        enqueueNextTrafficStatsPoll();
    }
    
    private class ShutDownReceiver extends OMEventReceiver<OMShutdownEvent>
    {
        @Override
        public void onEvent (OMShutdownEvent e)
        {
        	Log.i(TAG, "write counters");
        	writeCounters();
        }
    	
    }

    private class ScreenEventReceiver extends OMEventReceiver<OMScreenEvent>
    {
        @Override
        public void onEvent (OMScreenEvent event)
        {
            if (event != null)
            {
                boolean isScreenOn = event.isScreenOn();                
                // Polling stops while the screen is off. Traffic from that time is picked up by
                // the catch-up update on the next screen-on.
                if(isScreenOn)
                {
                    updateTrafficStats();
                    enqueueNextTrafficStatsPoll();
                }
                else
                    dequeueNextTrafficStatsPoll();                
            }
        }
    }
    
    private void setMdsLimitParams(Context context) 
    {
    	UserPref userPref = UserPref.getInstance(context);
    	boolean enabled = userPref.isMdsUsageWarningEnabled();
    	long limitBytes = userPref.getMdsUsageLimitBytes();
    	int startDate = userPref.getMdsUsageStartDate();
    	setMdsCapParams(enabled, limitBytes, startDate, false);
	}

	private void enqueueNextTrafficStatsPoll()
    {
 		Log.i(TAG, "polling - Traffic stats");
    	// The hasMessages check keeps at most one pending poll, so screen-on events and the
    	// handler's own re-enqueue never stack extra timers.
    	if (mHandler != null && !mHandler.hasMessages(HMSG_POLLING_TRAFFIC_STATS))
        {
            mHandler.sendEmptyMessageDelayed(HMSG_POLLING_TRAFFIC_STATS, INTERVAL_ONE_MINUTE_MILLIS);
        }        
    }

    private void dequeueNextTrafficStatsPoll()
    {
 		if (mHandler != null && mHandler.hasMessages(HMSG_POLLING_TRAFFIC_STATS))
        {
			Log.i(TAG, "stop poll - Traffic stats");
			mHandler.removeMessages(HMSG_POLLING_TRAFFIC_STATS);
        }
    }  
    
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so getInstance must
	 * first be called on a thread with a looper.
	 */
	Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HMSG_POLLING_TRAFFIC_STATS:
                    Log.v(TAG, "POLLING_TRAFFIC_STATS"); 
                    updateTrafficStats();
                    enqueueNextTrafficStatsPoll();                    
                    break;
            }
        }
    };
    
    private class ConnectivityChangeReceiver extends OMEventReceiver<OMConnectivityEvent>
    {
        @Override
        public void onEvent (OMConnectivityEvent event)
        {
            if (event != null)
            { 
            	EnumConnectionState connState = event.getConnectionState();
            	String nwType = event.getNetworkType();
            	setConnectionState(nwType, connState);
            	
            	boolean isWiFiConnected = isWiFiConnected(nwType, connState);
            	boolean isMdsConnected = isMdsConnected(nwType, connState);         	
                
                if (isWiFiConnected || isMdsConnected)
                {
                	// Order matters: credit the old network, then record the new type, then save
                	// the baseline counters for the new network's next delta.
                	updateLastTrafficCounters(mContext);
                    setLastConnectedNetworkType(nwType);
                    updateLastCounters();
                }
            }
        }
    }
    
    private boolean isWiFiConnected(String nwType, EnumConnectionState connState)
    {
    	// used by usage helper to decide which counter to read
    	boolean isWiFiNw = NetworkUtil.isWiFiType(nwType);
    	// WiFi counts at CONNECTED or ONLINE, but mobile counts only at ONLINE, matching
    	// setConnectionState's WiFi rule only.
    	return isWiFiNw && (connState == EnumConnectionState.CONNECTED || 
    								connState == EnumConnectionState.ONLINE);
    }
    
    private boolean isMdsConnected(String nwType, EnumConnectionState connState)
    {
    	// used by usage helper to decide whether to read counters
    	boolean isMobileNw = NetworkUtil.isMobileType(nwType);
    	return isMobileNw && connState == EnumConnectionState.ONLINE;
    }

    private void setConnectionState(String nwType, EnumConnectionState connState)
    {
    	// Any state other than CONNECTED or ONLINE clears both flags. A connected event for a type
    	// that is neither WiFi nor mobile leaves the flags unchanged.
    	if (connState == EnumConnectionState.CONNECTED || 
    		connState == EnumConnectionState.ONLINE)
    	{
    		if (NetworkUtil.isWiFiType(nwType))
    		{
    			mIsWiFiConnected = true;
    			mIsMdsConnected = false;
    		}
    		else if (NetworkUtil.isMobileType(nwType))
    		{
    			mIsMdsConnected = true;
    			mIsWiFiConnected = false;
    		}
    	}
    	else
    	{
    		mIsMdsConnected = false;
    		mIsWiFiConnected = false;
    	}
    }
    
	private void updateLastTrafficCounters(Context context) 
	{
        // The counters are read and credited to the network that was active before the switch.
        // This happens before mLastConnectedNetworkType is updated, so the pre-switch traffic is
        // not assigned to the new network.
        mCounter.updateFromOs();
        if (NetworkUtil.isWiFiType(mLastConnectedNetworkType))
        	process(mCounter, null);
        else if (NetworkUtil.isMobileType(mLastConnectedNetworkType))
        	process(null, mCounter);    	
	}

    public void updateTrafficStats()
    {
    	mCounter.updateFromOs();
        if (mIsWiFiConnected)
        	process(mCounter, null);
        else if (mIsMdsConnected)
        	process(null, mCounter);
    }
    
    private void updateLastCounters()
    {
        // Stores the counter read at the switch as the new baseline, so the next poll's delta
        // starts from the switch point.
        if (NetworkUtil.isWiFiType(mLastConnectedNetworkType))
            setLastWifiCounters(mCounter);
        else if (NetworkUtil.isMobileType(mLastConnectedNetworkType))
            setLastMdsCounters(mCounter);
    }
    
    private void setLastConnectedNetworkType(String nwType)
    {
    	mLastConnectedNetworkType = nwType; 
    }
    
    /**
     * consolidates the given date's records into a single record, thereby reducing
     * the number of rows
     */
	public void consolidate(String currentDateString) 
	{
	    mUsageByApp.consolidate(currentDateString);
	    mUsageByNetworkType.consolidate(currentDateString);
	}

    /**
     * sets the MDS usage cap parameters (warning flag, limit in bytes, billing start day)
     */
    public void setMdsCapParams(boolean enabled, long limitBytes, int startDate, boolean clearDates)
    {
        Log.i(TAG, "setMdsCapParams");
    	String start = DateHelper.getStartBillingDateString(startDate);
    	String end = DateHelper.getCurrentDateString();
    	ByNetworkType usage = getNetworkUsage(start, end, "MDS");

        // When no usage is returned, the cap parameters are left unchanged and warnings are not
        // reset.
        if (usage != null)
        {
        	mUsageCap.setParameters(enabled, limitBytes, usage.getTotalBytes(), startDate);
        	if (clearDates)
        		mUsageCap.resetWarnings();
        }
    }

    /**
     * returns list of ByApps (MDS, WiFi) over the specified time period
     * @param startTime - start time of format yyyy-MM-dd_hh
     * @param endTime - end time of format yyyy-MM-dd_hh
     * @return - list of ByApp items
     */
    public ArrayList<ByApp> getAppUsage(String startTime, String endTime)
    {
    	ArrayList<ByApp> appUsage = mUsageByApp.getAppUsage(startTime, endTime);
    	
    	ByNetworkType mdsUsage = getNetworkUsage(startTime, endTime, "MDS");
    	ByNetworkType wifiUsage = getNetworkUsage(startTime, endTime, "WiFi");
    	
    	long netUsage=0, appUsageSum=0;
    	float scale = 0;
    	
    	netUsage += (mdsUsage != null) ? mdsUsage.getTotalBytes() : 0;
    	netUsage += (wifiUsage != null) ? wifiUsage.getTotalBytes() : 0;

    	for (ByApp app : appUsage)
    		appUsageSum += app.getTotalBytes();
	
    	if (appUsageSum > 0) 
    	{
    		// Scales per-app bytes so their sum matches the network-type totals for the same
    		// period. Example: network 2000, apps 1000 gives scale 2.0, and each app's Tx and Rx
    		// are doubled. When the app sum is 0 the list is returned unscaled, which avoids a
    		// division by zero.
    		scale = (float)netUsage / (float)appUsageSum;
    	
    		Log.i(TAG, String.format("type:app scale %f", scale));
    	
    		// reset the scale so the app usage is consistent with the other counters
    		for (ByApp app : appUsage)
    		{
    			// The (long) cast truncates, so the scaled sum can fall a few bytes short of
    			// netUsage.
    			app.setBytesTx((long) (app.getBytesTx() * scale));
    			app.setBytesRx((long) (app.getBytesRx() * scale));
    		}
    	}
    	
    	return appUsage;
    }

    /**
     * returns MDS, WiFi usage over the specified time period
     * @param startTime
     * @param endTime
     * @param type NT
     * @return
     */
    public ByNetworkType getNetworkUsage(String startTime, String endTime, String type)
    {
    	return mUsageByNetworkType.getNetworkUsage(startTime, endTime, type);
    }

    /**
     * returns the usage for a specified past period.
     * this version ensures that current period's counter updates are not added to the returned 
     * usage value when current date falls within the requested time period - ie: inclusive of end time 
     * only
     * @param startTime
     * @param endTime
     * @param type NT
     * @return
     */
    public ByNetworkType getNetworkUsageIncludeEndOnly(String startTime, String endTime, String type)
    {
    	return mUsageByNetworkType.getNetworkUsageIncludeEndOnly(startTime, endTime, type);    	
    }

    /**
     * returns the usage for a specified past period.
     * this version ensures that current period's counter updates are added to the returned 
     * usage value when current date falls within the requested time period - ie: inclusive of start time 
     * only
     * @param startTime
     * @param endTime
     * @param type NT
     * @return
     */
    public ByNetworkType getNetworkUsageIncludeStartOnly(String startTime, String endTime, String type)
    {
    	return mUsageByNetworkType.getNetworkUsageIncludeStartOnly(startTime, endTime, type);
    }
    
    public int[] importDb()
    {
    	int[] result = new int[2];
    	result[0] = mUsageByApp.importDb();
    	result[1] = mUsageByNetworkType.importDb();
    	return result;
    }
    
    public int[] dumpDb()
    {
        int[] result = new int[3];
        result[0] = mUsageByApp.dumpDb();
        result[1] = mUsageByNetworkType.dumpDb();
        result[2] = mRecentConnectionHelper.dumpDb();
        return result;
    }
    
    public void clearDb()
    {
    	mUsageByApp.delete();
    	mUsageByNetworkType.delete();
    }
    
    /**
     * processes counters for all networks
     * @param wifi
     * @param mds
     */
    public void process(DataUsage wifi, DataUsage mds)
    {    	
    	// The MDS cap is fed only on mobile polls, so WiFi traffic never counts toward the cap.
    	if (mds != null)
        	mUsageCap.process(mds);

    	// Kept in a field so writeCounters and the hour boundary can flush the last app snapshot
    	// without another poll.
    	mLastAppList = getCurrentAppUsage();
        mUsageByApp.updateCounters(mLastAppList);
        mUsageByNetworkType.updateCounters(wifi, mds);

        String currentDate = DateHelper.getCurrentDateString();         // format: YYYY-MM-DD
        String currentDateHour = DateHelper.getCurrentDateHourString(); // format: YYYY-MM-DD_hh
        
        // when the hour changes, write the records to db
        if (!mLastRecordedDateHour.equals(currentDateHour))
        {
        	Log.i(TAG, "writing usage records to DB");
            // The field starts as "undefined" and is then only set to date-hour strings. On the
            // first pass there is no recorded date yet, so nothing is written.
            if (!mLastRecordedDateHour.equals(UNDEFINED))
            {
                mUsageByApp.handleTimeBoundary(mLastRecordedDate, mLastAppList); 
                mUsageByNetworkType.handleTimeBoundary(mLastRecordedDate);
            }
            
        	mLastRecordedDate = currentDate;
        	mLastRecordedDateHour = currentDateHour;
            
            String startBillingDate = DateHelper.getStartBillingDateString(mUsageCap.getStartDate());
            if (!mLastStartBillingDate.equals(startBillingDate))
            {
            	// billing period start changed - reapply the cap parameters
            	setMdsCapParams(mUsageCap.getWarn(), mUsageCap.getCap(), 
            			mUsageCap.getStartDate(), mLastStartBillingDate.equals(UNDEFINED) ? false : true);
            	// Recomputed after setMdsCapParams so it reflects any start date that call may
            	// have changed.
            	mLastStartBillingDate = DateHelper.getStartBillingDateString(mUsageCap.getStartDate());
            }
            
            checkDbMaintenance();
        }
    }
    
	/**
	 * kicks off db maintenance thread if required
	 * db maintenance is purging old records and consolidating the current date's records.
	 */
	private void checkDbMaintenance()
	{
		final ApplicationPrefs prefs = ApplicationPrefs.getInstance(mContext);
		if (prefs.isDbMaintenanceRequired())
		{
			Runnable dbMaintenance = new Runnable()
	        {            
	            @Override
	            public void run()
	            {
	            	try
	                {
	        	        Log.i(TAG, "checkDbMaintenance: purging/consolidating db");
	        			// Row caps differ per table: 500 recent connections, 40 app rows and 200
	        			// network-type rows.
	        			int maxRows = 500;
	        			mRecentConnectionHelper.purge(maxRows);
	        			
	        			maxRows = 40;
	        			mUsageByApp.purge(maxRows);
	
	        			maxRows = 200;
	        			mUsageByNetworkType.purge(maxRows);

	        			String date = DateHelper.getCurrentDateString();
	    			    mUsageByApp.consolidate(date);
	    			    mUsageByNetworkType.consolidate(date);
	    			    
	    				// The maintenance timestamp is saved only when the purge and consolidation
	    				// finish without an SQLException.
	    				prefs.setLastDbMaintenanceTs();
	                }
	                catch (SQLException ex)
	                {
	                    Log.e(TAG, ex.getMessage());
	                }	            	
	            }
	        };
	        new iPassThread(dbMaintenance, "OM.UsageHelper.DbMaintenance").start();			
		}
	}
	
	/**
	 * writes the pending counters for the last recorded date
	 */
	public void writeCounters()
	{
		// Nothing is written before the first hour-boundary pass has set a real date.
		if (!mLastRecordedDate.equals(UNDEFINED))
		{
			mUsageByApp.handleTimeBoundary(mLastRecordedDate, mLastAppList);
			mUsageByNetworkType.handleTimeBoundary(mLastRecordedDate);
		}
	}
	
    /**
     * updates the saved WiFi counters for next poll
     * @param counter - counter that was read immediately following the switch
     */
    public void setLastWifiCounters(DataUsage counter)
    {    	
    	mUsageByNetworkType.setLastWifiCounters(counter);
    }

    /**
     * updates the saved MDS counters for next poll
     * @param counter - counter that was read immediately following the switch
     */
    public void setLastMdsCounters(DataUsage counter)
    {
    	mUsageByNetworkType.setLastMdsCounters(counter);
    	mUsageCap.setLastCounters(counter);
    }
    
    /**
     * returns the string of "units", based on the value that is passed in
     * @param bytes
     * @return bite, kilobyte, megabyte, etc...
     */
    public static String getUnitString(long bytes)
    {
    	String str = "";
    	
    	// The value is treated as a unit size rather than an amount; it accepts both 1024- and
    	// 1000-based sizes. Any other value yields "?".
    	if (bytes == 1)
    		str = biteUnit;
    	else if (bytes == 1024 || bytes == 1000)
    		str = kilobyteUnit;
    	else if (bytes == 1048576 || bytes == 1000000)
    		str = megabyteUnit;
    	else if (bytes == 1073741824 || bytes == 1000000000)
    		str = gigabyteUnit;
    	else if (bytes == -727379968 || bytes == 0)
    		str = terabyteUnit;
    	else
    		str = "?";
    	
    	return str;    	
    }
    
    public static int getBytes(long factor, String unit) 
    {
    	long factorBytes = 1;
    	
    	if (unit.equals(kilobyteUnit))
    		factorBytes = 1024;
    	else if (unit.equals(megabyteUnit))
    		factorBytes = 1048576;
    	else if (unit.equals(gigabyteUnit))
    		factorBytes = 1073741824;

    	// The integer division truncates, and the result is narrowed to int. Example: 1572864
    	// bytes with megabyteUnit gives 1. An unrecognized unit divides by 1.
    	return (int) (factor / factorBytes);
	}
    
    public static String getBytesString(double total, String units)
    {
	    String result = "";
	    
	    // Zero always prints with the byte unit, whatever units is passed.
	    if (total == 0)
	    	result = String.format(ZERO_FORMAT, 0, biteUnit);
	    else if (total >= 100)
	    	result = String.format(HUNDREDS_FORMAT, (int)total, units);
	    else if (total >= 10)
	    {
	    	if (total % 1 == 0)
	    		result = String.format(INT_TEN_FORMAT, (int)total, units);
	    	else
	    		result = String.format(TENS_FORMAT, total, units);
	    }
	    else
	    {
	    	if (total % 1 == 0)
	    		result = String.format(ZERO_FORMAT, (int)total, units);
	    	else if (total % 0.1 == 0)
	    		result = String.format(TENS_FORMAT, total, units);
	    	else
	    		result = String.format(ONES_FORMAT, total, units);
	    }
	    return result;
    }
    
    public static String getBytesString(long totalBytes)
    {
    	String units;
    	if (totalBytes == 0)
    		return String.format(ZERO_FORMAT, 0, biteUnit);
    	
    	String[] unitArray = {biteUnit, kilobyteUnit, megabyteUnit, gigabyteUnit, terabyteUnit, petabyteUnit, 
    			exabyteUnit, zetabyteUnit}; 
    	
    	float total = totalBytes;
    	int cnt = 0;
    	
    	// Divides by 1024 until the value is at most 1024, so exactly 1024 bytes stays "1024"
    	// bytes. Example: 1536 becomes 1.5 with the kilobyte unit.
    	while (total > 1024)
    	{
    		total = total / 1024;
    		cnt++;
    	}
    	units = unitArray[cnt];
    	
    	String result = "";
    	
    	// at 100 units use integer string
	    if (total >= 100)
	    	result = String.format(HUNDREDS_FORMAT, (int)total, units);
	    // at 10 units use tenth of a unit decimal
	    else if (total >= 10)
	    {
	    	if (total % 1 == 0)
	    		result = String.format(INT_TEN_FORMAT, (int)total, units);
	    	else
	    		result = String.format(TENS_FORMAT, total, units);
	    }
	    // less than 10, get down to a hundreth of a unit
	    else
	    {
	    	if (total % 1 == 0)
	    		result = String.format(ZERO_FORMAT, (int)total, units);
	    	else if (total % 0.1 == 0)
	    		result = String.format(TENS_FORMAT, total, units);
	    	else	    		
	    		result = String.format(ONES_FORMAT, total, units);
	    }
	    return result;
    }

    public static String getValueString(long value, long min)
    {
    	// Plain ratio shown to one decimal. Example: value 90, min 60 gives "1.5". A min of 0
    	// gives Infinity or NaN rather than an exception, since this is float division.
    	float minVal = (float) value / min;
    	return String.format("%.1f", minVal);
    }    
    
    /**
     * returns the list of running apps and their associated network usage
     * @return
     */
    private ArrayList<ByApp> getCurrentAppUsage()
    {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
		
        ArrayList<ByApp> appList = new ArrayList<ByApp>();
        String appName;
        long txBytes, rxBytes;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
        	if (procInfo != null)
        	{
        		for (ActivityManager.RunningAppProcessInfo app : procInfo)
        		{
        			// Null entries, unnamed processes and the ":remote" process are skipped. Only
        			// processes with non-zero Tx or Rx are listed.
        			if (app == null || 
        				StringUtil.isNullOrEmpty(app.processName) || 
        				app.processName.equals(mDsProcessName)) continue;
        			
					// Bytes are counted per uid, so several processes sharing a uid each report
					// the same totals.
					txBytes = TrafficStats.getUidTxBytes(app.uid);
        			rxBytes = TrafficStats.getUidRxBytes(app.uid);
	                if (txBytes > 0 || rxBytes > 0)
	                {
	                    appName = getAppName(app.processName);
	                    appList.add(new ByApp("now", appName, app.processName, app.pid, txBytes, rxBytes));
	                }
        	    }
        	}
        }
        return appList;
    }
    
    /**
     * gets the friendly app name - uses the application label when available,
     * otherwise derives a name from the process name
     * @param procName
     * @return Friendly app name
     */
    private String getAppName(String procName)
    {
    	ApplicationInfo appInfo = null;
    	
    	try 
    	{
			appInfo = mContext.getPackageManager().getApplicationInfo(procName, PackageManager.GET_META_DATA);
			// A label resource of 0 is treated as having no friendly label, so the name falls back
			// to one derived from the process name.
			if (appInfo.labelRes == 0) 
				appInfo = null;
		} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
			Log.v(TAG, "Exception: " + e.getMessage());
		}
    	
        if (appInfo == null)
        {
			// Takes the text between the last '.' and the last ':'. Example: "a.b.mail:sync" gives
			// "mail". If that range is empty or reversed, the full process name is returned.
			int first = procName.lastIndexOf('.');
			if (first == -1)
			    first = 0;
			else 
				first++;
			
			int last = procName.lastIndexOf(':');
			if (last == -1)
			    last = procName.length();
			
			if (last > first)
			    procName = procName.substring(first, last);

				return procName;
		}
        else
        {
        	return appInfo.loadLabel(mContext.getPackageManager()).toString();
        }
    }
    
    /**
     * gets the current month usage for "network type" (mds/wifi)
     * @param networkType
     * @return
     */
    public long getCurrentMonthUsage(String networkType)
    {
        String firstDayOfMonth = DateHelper.getFirstDayOfMonth();
        String lastDayOfMonth = DateHelper.getCurrentDateString();
        ByNetworkType usage = getNetworkUsage(firstDayOfMonth, lastDayOfMonth, networkType);
        return usage.getTotalBytes();
    }

    /**
     * gets the last month usage for "network type" (mds/wifi)
     * @param networkType
     * @return
     */
    public long getLastMonthUsage(String networkType)
    {
    	String firstDayOfLastMonth = DateHelper.getPreviousMonthFirstDay();
    	String lastDayOfLastMonth = DateHelper.getPreviousMonthLastDay();
    	ByNetworkType usage = getNetworkUsage(firstDayOfLastMonth, lastDayOfLastMonth, networkType);
    	return usage.getTotalBytes();    	
    }
    
    public void refreshData()
    {
        // Pending counters are flushed first so the queries below include the latest traffic.
        writeCounters();
        // Unit strings are reloaded, so a locale change is reflected in the formatted values.
        refreshUnits();
        
    	long wifi_month_usage = getLastMonthUsage("WiFi");
        long wifi_curr_month_usage = getCurrentMonthUsage("WiFi");
        
        double[] wifi_lastMonthUsage = getMonthUsage("WiFi");
        double[] mds_lastMonthUsage = getMonthUsage("MDS");

        double[] wifi_lastWeekUsage = getLastWeekUsage("WiFi");
        double[] mds_lastWeekUsage = getLastWeekUsage("MDS");
        
        double[] wifi_lastWeekPlusUsage = getWeeKUsage("WiFi");
        double[] mds_lastWeekPlusUsage = getWeeKUsage("MDS");
        
        double[][] lastWeek = {wifi_lastWeekUsage, mds_lastWeekUsage};
        double[][] lastWeekPlus = {wifi_lastWeekPlusUsage, mds_lastWeekPlusUsage};
        double[][] lastXMonths = {wifi_lastMonthUsage, mds_lastMonthUsage};
        
        String lastWeekScale = mScaleHelper.getScaleForData(lastWeek);
        String weekPlusScale = mScaleHelper.getScaleForData(lastWeekPlus);

        String monthScale = mScaleHelper.getScaleForData(lastXMonths);
        double[][] lastWeekUsage = mScaleHelper.doConversion(lastWeek, lastWeekScale);
        double[][] lastWeekPlusUsage = mScaleHelper.doConversion(lastWeekPlus, weekPlusScale);
        double[][] lastMonthUsage = mScaleHelper.doConversion(lastXMonths, monthScale);
        
        ArrayList recentConnList = new ArrayList<>();
        
        for (Object rc : mRecentConnectionHelper.getRecentConnections())
        	recentConnList.add(rc);
        
        UserPref userPref = UserPref.getInstance(mContext);
        int startDate = userPref.getMdsUsageStartDate();
        String start = DateHelper.getStartBillingDateString(startDate);
    	String end = DateHelper.getCurrentDateString();
        
    	ByNetworkType mdsUsage = getNetworkUsage(start, end, "MDS");
        ByNetworkType wifiUsage = getNetworkUsage(start, end, "WiFi");

        long netUsage = mdsUsage.getTotalBytes() + wifiUsage.getTotalBytes();
        
        // appList must be non-null
        ArrayList<ByApp> appList = getModifiedAppUsage(start, end, netUsage, mContext.getString(R.string.app_usage_other));
        ArrayList<AppUsage> appUsageList = new ArrayList<AppUsage>();
        
        try
        {
        	for (ByApp usage : appList)
        		appUsageList.add(new AppUsage(usage.getAppName(), usage.getTotalBytes()));
        }
        catch (Exception ex)
        {
        	Log.e(TAG, "Exception" + ex.getMessage());
        }
        
        // mData and its timestamp are replaced together under the same lock getData uses.
        synchronized (this)
        {
	        mData = new UsageData(wifi_month_usage, wifi_curr_month_usage, lastWeekUsage, lastWeekPlusUsage, lastMonthUsage, 
	        				lastWeekScale, weekPlusScale, monthScale, wifi_lastMonthUsage[5], mdsUsage, wifiUsage, appUsageList, recentConnList);
	        mRefreshDataTs = System.currentTimeMillis();
        }
        
        Intent intent = new Intent(ACTION_USAGE_DATA_REFRESHED);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    /**
     * Reloads the unit strings from the resources
     */
    private void refreshUnits() 
    {
    	biteUnit = mContext.getResources().getString(R.string.bite);
    	kilobyteUnit = mContext.getResources().getString(R.string.kilobyte);
    	megabyteUnit = mContext.getResources().getString(R.string.megabyte);
    	gigabyteUnit= mContext.getResources().getString(R.string.gigabyte);
    	terabyteUnit= mContext.getResources().getString(R.string.terabyte);
    	petabyteUnit= mContext.getResources().getString(R.string.petabyte);
    	exabyteUnit= mContext.getResources().getString(R.string.exabyte);
    	zetabyteUnit= mContext.getResources().getString(R.string.zetabyte);
	}

	public void cleaDataCache()
    {
        // Zeroing the timestamp forces the next getData call to start a refresh.
        mRefreshDataTs = 0;
    }
    
    public synchronized UsageData getData()
    {
    	Log.i(TAG, "getData");
    	// The cache is reused for 15 seconds. The refresh then runs on a background thread, so
    	// this call still returns the old data, and only one refresh thread runs at a time.
    	if (System.currentTimeMillis() - mRefreshDataTs > 15000 &&
    			(mRefreshDataThread == null || !mRefreshDataThread.isAlive()))
    	{
    		Log.i(TAG, "getData: calling refreshData()");
    		mRefreshDataThread = new iPassThread(new Runnable() {
    		    @Override public void run() {
    	    		refreshData();
    		    }
    		});
    		mRefreshDataThread.start();
    	}
    	else
    	{
    		Log.i(TAG, "getData: returning cache");
    	}
        return mData;
    }

    /**
     * returns the usage for the last 4 weeks in an array format
     * @param networkType
     * @return
     */
	private double[] getWeeKUsage(String networkType) 
	{
		double[] result = new double[4];
		Log.i(TAG, "last 4 weeks of " + networkType);

		Calendar cal = Calendar.getInstance();

		// Index counts down from 3, so result[3] is the most recent 7 days and result[0] is the
		// window ending three weeks ago.
		for (int i = 0, index = 4; i < result.length; i++) 
		{
			index--;
			String cur = DateHelper.getFormattedString(cal);
			long element = 0;
			cal.add(Calendar.DATE, -7);

			String prev = DateHelper.getFormattedString(cal);
			
			// Consecutive windows share their boundary date. End-only inclusion prevents a
			// boundary day from being counted in two weeks.
			ByNetworkType usage = getNetworkUsageIncludeEndOnly(prev, cur, networkType);
			element = usage.getTotalBytes();
			result[index] = element;
		}
		return result;
	}
	
	/**
	 *  returns the usage amount for the past 6 billing periods in an array format
	 * @param networkType -- identifies MDS or WiFI
	 * @return the usage amount for each of the periods
	 */
	private double[] getMonthUsage(String networkType)
	{
		Log.i(TAG, "last 6 billing periods of " + networkType);
		double[] result = new double[6];
		
        UserPref userPref = UserPref.getInstance(mContext);
		int startDate = userPref.getMdsUsageStartDate();
		String cur = DateHelper.getStartBillingDateString(startDate);
    	String today = DateHelper.getCurrentDateString();
		ByNetworkType usage = getNetworkUsage(cur, today, networkType);

		// The last slot holds the current billing period, from its start day through today.
		int index = result.length - 1;
		boolean includeStartOnly = false;
		// When the period starts today, the previous period must end yesterday, not today, or
		// today's traffic would appear twice.
		if (cur.equals(today))
			includeStartOnly = true;
		
		result[index] = usage.getTotalBytes();
		
		Date startDateOnly = new Date();
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startDateOnly = sdf.parse(cur);
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Exception" + ex.getMessage());
		}
		
		Calendar curDate = Calendar.getInstance();
		curDate.setTime(startDateOnly);
		
		for (int i = result.length-2 ; i >= 0; i--)
		{
			int monthVal = curDate.get(Calendar.MONTH);
			// roll changes only one field, so moving back from January also needs the year rolled
			// back by hand.
			if (monthVal == 0)
				curDate.roll(Calendar.YEAR, false);
			curDate.roll(Calendar.MONTH, false);
			// The start day of the month is taken from the preference as-is, and it is not clamped
			// to the month's length.
			String prev = String.format("%d-%02d-%02d", curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH)+1, startDate);
						
			if (i == result.length -2  && includeStartOnly) 
			{
				// today should be the inclusive day of the previous date range for value calculation
				Calendar todayCal = Calendar.getInstance();
				todayCal.setTime(startDateOnly);
				// Rolling DAY_OF_YEAR back from day 1 would wrap to the year's end within the same
				// year. That case is therefore handled by moving to the previous year's last day
				// instead.
				if(todayCal.get(Calendar.DAY_OF_YEAR) == todayCal.getActualMinimum(Calendar.DAY_OF_YEAR))
				{
					// if current billing start today is the first day of a year
					// get it to last day of previous year
					todayCal.roll(Calendar.YEAR, false);
					todayCal.set(Calendar.DAY_OF_YEAR, todayCal.getActualMaximum(Calendar.DAY_OF_YEAR));
				}
				else
					todayCal.roll(Calendar.DAY_OF_YEAR, false);
				cur = DateHelper.getFormattedString(todayCal); 
			}		
			usage = getNetworkUsageIncludeStartOnly(prev, cur, networkType);
			result[i] = usage.getTotalBytes();
			// Each period's start becomes the next-older period's end, and start-only inclusion
			// keeps the shared date in the newer period.
			cur = prev;
		}
		
		return result;
	}
	
	/**
	 * returns the usage for the last seven days in an array format
	 * @param networkType
	 * @return
	 */
	private double[] getLastWeekUsage(String networkType)
	{
		Log.i(TAG, "last 7 days of " + networkType);
		double[] result = new double[7];
		
		// Filled from index 6 down, so result[6] is getDateString(0) and result[0] is
		// getDateString(6).
		int index = 6;
		for(int i = 0; i < 7; i++)
		{			
			String cur = DateHelper.getDateString(i);
			String today = DateHelper.getDateString(i);
			
			ByNetworkType usage = getNetworkUsage(cur, today, networkType);
			result[index--] = usage.getTotalBytes();
		}
		return result;
	}
    
	/**
	 * this function read in all of the rows present for the ByApp type from begin date to end date
	 * only the top nine of the usage will be fed back in the result.
	 * For the apps that not included in the top nine rows, they becomes part of "other" category, which also
	 * receives the difference between the total network usage given by totalBytes and the sum of all
	 * app usage, when that difference is positive
	 * @param start
	 * @param end
	 * @param totalBytes
	 * @param lastString
	 * @return
	 */
    public ArrayList<ByApp> getModifiedAppUsage(String start, String end, long totalBytes, String lastString)
    {
    	ArrayList<ByApp> fullResult = getAppUsage(start, end);
    	long count = 0;
    	long diff = 0;
    	long ninthValue = 0;
    	
    	for (int i =0; i < fullResult.size(); i++)
    	{
    		count += fullResult.get(i).getTotalBytes();	
    	}
    	// with total usage subtracting out the count of all app usage, we should get all the rest of the usage
    	// difference is the share of the other category
    	for (int i = 9; i < fullResult.size(); i++)
    	{
			diff += fullResult.get(i).getTotalBytes();
    	}
    	// Only the nine largest apps are kept. The list comes back from getAppUsage, and this code
    	// does not sort it before trimming, so "largest" holds only if that list is already
    	// ordered by total bytes.
    	while(fullResult.size() > 9)
    	{
    		fullResult.remove(9);
    	}

    	// Network bytes not attributed to any app also go to the "other" row, but only when
    	// positive. Example: totalBytes 1000, app sum 900, trimmed tail 50 gives other = 50 + 100
    	// = 150. If the app sum exceeds totalBytes, nothing is added.
    	diff += (totalBytes - count) > 0 ? totalBytes - count : 0;    	
    	if (totalBytes - count > 0)
    		Log.i(TAG, String.format("added %d bytes to Other", totalBytes - count));
    		
    	// The "other" row is created only when it has bytes. All of its bytes are counted as Tx
    	// with Rx 0, so only its total is meaningful.
    	if (diff > 0)
    	{
		    ByApp byAppConsValue = new ByApp("", lastString, "",0, diff, 0);
		    fullResult.add(byAppConsValue);
    	}

    	// sort the result after we added the other category result
    	Collections.sort(fullResult, mUsageComparator);

    	return fullResult;
    }
    
    private Comparator<ByApp> mUsageComparator = new Comparator<ByApp>() 
	{
		@Override
		public int compare(ByApp item1, ByApp item2) 
		{
			// Sorts in descending order of total bytes.
			if (item1.getTotalBytes() > item2.getTotalBytes()) 
				return -1;
			else if (item1.getTotalBytes() < item2.getTotalBytes())
				return 1;
			else
				return 0;
		}
	};	
    
    private int getMinute(int minute)
    {
    	// Rounds an odd minute down to the even one. Example: 7 gives 6.
    	if (minute % 2 == 0)
    		return minute;
    	else
    		return minute - 1;
    }
    
    /**
     * clear all recent connection records
     */
    public void clearRecentConnectionRecords()
    {
    	mRecentConnectionHelper.clear();
    	mData.recentConnList.clear();
    }
    
    public boolean isRecentConnectionsEmpty()
    {
    	return (mRecentConnectionHelper.getRecentConnections().size() == 0);
    }
}
