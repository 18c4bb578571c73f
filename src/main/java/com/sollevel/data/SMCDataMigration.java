/*
 * Applies one-time data upgrades when the SDK base version stored in ApplicationPrefs is behind
 * the current version, 3. handleUpgrade runs each step whose threshold the stored version is at or
 * below, so older installs run every later step in order. It then stores 3 so the steps do not
 * repeat. Exceptions are logged and swallowed, and one thrown before the version is stored leaves
 * the steps to run again on the next call.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.database.WifiNetworkHelper;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.iPassFile;

import java.io.File;
import java.io.FileFilter;

public class SMCDataMigration
{
    private static final String TAG = "SMCDataMigration";

    private static final int BASE_VERSION_NOT_EXISTS = 0;
    private static final int BASE_VERSION_ONE = 1;
    private static final int BASE_VERSION_TWO = 2;
    private static final int BASE_VERSION_THREE = 3;

    private static final int SDK_CURRENT_VERSION = BASE_VERSION_THREE;
    
    private final Context mContext;

    private static SMCDataMigration mInstance = null;

    /**
     * Synchronized lazy singleton. The Context from the first call is kept for all later calls.
     */
    public static synchronized SMCDataMigration getInstance(Context context)
    {
        if(mInstance == null)
            mInstance = new SMCDataMigration(context);
        return mInstance;
    }

    private SMCDataMigration(Context context)
    {
        mContext = context;
    }

    public void handleUpgrade(boolean passPointInstalled)
    {
        try
        {
            int sdkBaseVersion = ApplicationPrefs.getInstance(mContext).getSDKBaseVersion();

            Log.i(TAG, new Object[] { String.format("SDK base version : %s, Current version : %s", sdkBaseVersion, SDK_CURRENT_VERSION) });
            if (sdkBaseVersion == BASE_VERSION_NOT_EXISTS)
            {
                // Only the activated-state value 2 leads to DS registration.
                boolean isActivated = ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 2;
                if (isActivated)
                {
                    Log.i(TAG, new Object[] { "register DS" });
                    DsPref.getInstance(mContext).setDsRegistered(false); // forcing DS registration
                    ConnectionManagerSM.getInstance(mContext).registerDS();
                }
            }
            
            // For example, stored version 1 runs INR removal and then FHIS2DB extraction, version
            // 0 also handles DS registration, and version 3 runs none of them.
            if(sdkBaseVersion <= BASE_VERSION_ONE)
                removeINRFiles();
           
            if(sdkBaseVersion <= BASE_VERSION_TWO)
            {
            	 Log.i(TAG, new Object[]{"Extracting FHIS2DB"});
        		ProvisionManager.extractFHIS2DB(mContext, Config.getInstance(mContext));
            }
            
            // Stored before the background work starts, so its outcome does not affect the
            // recorded version.
            ApplicationPrefs.getInstance(mContext).setSDKBaseVersion(SDK_CURRENT_VERSION);
            
            // The database check and cache clear run on a new thread, so handleUpgrade does not
            // wait for them. They run on every call with passPointInstalled true, even when no
            // version step applied.
            if(passPointInstalled)
            	new Thread(new Runnable()
            	{
					
					@Override
					public void run() 
					{
		        		WifiNetworkHelper.getInstance(mContext).checkDbUpgrade();
						IpassNwListStore.getInstance(mContext).clearCache();
					}
				}).start();           
            Log.i(TAG, new Object[] { "Exit SDK handleUpgrade " });

        }
        catch(Exception e)
        {
            Log.e(TAG, new Object[]{e.getMessage()});
        }
    }
    

    private void removeINRFiles()
    {
        try
        {
           // INR files are looked for in the parent directory of the omclientconfig path.
           String  path = Config.getInstance(mContext).makeConfigPath(Config.EnumLocation.Bundle, Config.EnumSubStore.OmClientConfig, "omclientconfig");
           iPassFile inrDirectory = new iPassFile(new File(path).getParent());
            File list[] = inrDirectory.listFiles(new FileFilter()
            {
                @Override
                public boolean accept( File pathname )
                {
                    // Matches names that start with "INR" and end with ".xml", both checked
                    // case-sensitively.
                    return pathname.getName().startsWith("INR") && pathname.getName().endsWith(".xml");
                }
            });
            
            // Files that fail to delete are neither logged nor retried.
            for(File file : list)
                if(file.delete())
                    Log.i(TAG, new Object[]{"deleted", file.getName()}); 
                
        } catch(Exception e)
        {
            Log.e(TAG, new Object[]{"Exception:", e.getMessage()});
        }
    }

}
