/*
 * Builds the VPN gateway settings from up to two hotspot-protection XML files and keeps the user's
 * chosen VPN host consistent with them. The constructor loads GlobalHotspotProtection from
 * AppProfile or the bundled client config, then HotspotProtection from AppProfile or
 * AppProfile_Custom. HotspotProtectionXml reports what it reads through the anonymous IVpnConfig
 * callbacks, which write the shared fields. The second file can clear the gateways gathered from
 * the first, and after each load the host stored in UserPref is replaced when it is empty or
 * absent from the list.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VpnConfig
{
    private static VpnConfig mInstance;
    private Config mConfig;
    private Context mContext;
    /**
     * Gateways in the order the callbacks add them; the list is never reassigned and
     * getGatewayList hands out this same instance, so callers see later changes and their edits
     * alter this state.
     */
    private List<Gateway> mGatewayList = new ArrayList<Gateway>();
    /**
     * Last gateway added with isDefault() true, or null when none was seen or after an override
     * clears the list.
     */
    private Gateway mDefaultGateway;
    private boolean mIsEnabled;
    private boolean mAllowModify;
    private int mDefaultLevel;
    private static final String HOTSPOTPROTECTION = "HotspotProtection";
    private static final String GLOBALHOTSPOTPROTECTION = "GlobalHotspotProtection";
    private static final String TAG = "OM.VpnConfig";

    // contained class
    private HotspotProtectionXml protectionXml = new HotspotProtectionXml (new HotspotProtectionXml.IVpnConfig() {
        
        @Override
        public void onHotspotProtection(boolean isEnabled)
        {
            mIsEnabled = isEnabled;
        }

        @Override
        public void onOverrideGatewayList(boolean override)
        {
            Log.i(TAG, "override=", override);
            if (override) {
                // Override drops every gateway gathered so far, and the default with it, so only
                // gateways added afterwards remain.
                mGatewayList.clear(); // clear the list
                mDefaultGateway = null;
            }
            
        }

        @Override
        public void addGateway(Gateway gateway)
        {
            // A null gateway is only logged; a gateway without resource data is still added to the
            // list but gets no display text here.
            if (gateway != null) {
                mGatewayList.add(gateway);
                if (gateway.isDefault()) {
                    mDefaultGateway = gateway;
                    Log.i(TAG, "Default gateway is:", gateway.getHostName());
                }
                ResourceData resource = gateway.getResource();
                if (resource != null) {
                // If no localized file is found the path is empty, opening it throws, and the
                // catch below leaves the stream null.
                String resourceFilePath = getLocaleResourceFilePath(resource.getResourceFileName(),
                        resource.getResourceId());
                LocalizerXML localizerXML = new LocalizerXML();
                FileInputStream fisResourceFile = null;
                try
                {
                    fisResourceFile = new FileInputStream(resourceFilePath);
                    localizerXML.readXML(fisResourceFile);
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Exception:", e.getMessage());
                }
                finally
                {
                    // Display text is set whenever the stream opened, even if readXML threw
                    // partway, so it takes whatever getResourceValue returns after a partial read.
                    if(fisResourceFile != null)
                    {
                        gateway.setDisplayText(localizerXML.getResourceValue(resource.getResourceId()));
                        try
                        {
                            fisResourceFile.close();
                        }
                        catch(IOException e)
                        {
                            Log.e(TAG, "IOException:", e.getMessage());
                        }
                    }                                
                }
                } else {
                    Log.e(TAG, "resource cannot be null!");
                }
            } else {
                Log.e(TAG, "gateway cannot be null!");
            }
        }

        @Override
        public void onDefaultConnectLevel(int level, boolean allowModify)
        {
            // A later file that reports a level replaces the values from an earlier one.
            mDefaultLevel = level;
            mAllowModify = allowModify;
        }
    });
    
    /**
     * Class constructor
     */
    public VpnConfig(Context context, Config config)
    {
        mConfig = config;
        mContext = context;
        // Field initializers, including protectionXml and the list its callbacks fill, run before
        // this body, and mConfig must be set before load; the global file goes first so the
        // profile file can extend or override its gateways.
        load(new Config.EnumFileLocation[] {
                Config.EnumFileLocation.AppProfile, Config.EnumFileLocation.AppBundle_OmClientConfig } , GLOBALHOTSPOTPROTECTION);
        load(new Config.EnumFileLocation[] {
                Config.EnumFileLocation.AppProfile, Config.EnumFileLocation.AppProfile_Custom }, HOTSPOTPROTECTION);
    }
    
    private void load(Config.EnumFileLocation[] configFolders, String name) {
        File configFile = mConfig.findConfigFile(configFolders, new OMFilename(name, "XML"));
        boolean isDefaultSet = true;
        if (configFile != null && configFile.exists()) {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(configFile);
                protectionXml.readXML(fis);
            }
            catch(Exception e)
            {
                Log.e(TAG, "Exception:", e.getMessage());
            }
            finally
            {
                try
                {
                    if(fis != null)
                        fis.close();
                }
                catch(IOException e)
                {
                    Log.e(TAG, "IOException:", e.getMessage());
                }                                
            }
        }

        // Runs even when no file was found, so the stored host is checked against the gateways
        // gathered so far across both loads.
        UserPref userPref = UserPref.getInstance(mContext);
        String host = userPref.getVpnHostName(); // gets host stored from user prefs
        if (StringUtil.isNullOrEmpty(host) || !isHostNameFound(host)) {
            isDefaultSet = false;
        }
        // Stored host is not valid, make default gateway's host the user selected host
        if (!isDefaultSet) {
            // With no default gateway the stored host becomes an empty string rather than the
            // first gateway, unlike getDefaultHostName.
            String defaultHost = (mDefaultGateway!= null ? mDefaultGateway.getHostName() : "");
            userPref.setVpnHostName(defaultHost);
        }
    }

    private String getLocaleResourceFilePath(String resourceFileName, String resourceId)
    {
        String filePath = "";
        if(resourceFileName == null || resourceId == null)
            return filePath;
        Locale locale = Locale.getDefault();
        Config.EnumFileLocation[] hotspotLocalizerLocations = new Config.EnumFileLocation[] {
                Config.EnumFileLocation.AppProfile, Config.EnumFileLocation.AppProfile_Custom,
                Config.EnumFileLocation.AppBundle_OmClientConfig };
        resourceFileName = getResourcesStoreFileName(locale, resourceFileName);
       
        File resourceFile = mConfig.findConfigFile(hotspotLocalizerLocations, new OMFilename(resourceFileName, "XML"));   
        if (resourceFile != null) {
            Log.i(TAG, resourceFile.toString(), "found");
            filePath = resourceFile.toString();
        }
        return filePath;
    }
    
    /* getResourcesStoreFileName() returns the locale file name.
     */
    private String getResourcesStoreFileName(Locale locale, String fileName)
    {
        // Example: for file name Foo and locale fr_FR the result is Foo-fr-FR; any English default
        // gives Foo-en-US and any Spanish one Foo-es-ES, so en_GB and es_MX share those files.
        String localeName = locale.toString().replace("_", "-");
        String systemLang = Locale.getDefault().getLanguage();
        if(systemLang.equals("en"))
            localeName = systemLang + "-US";
        else if(systemLang.equals("es"))
            localeName = systemLang + "-ES";
        return (fileName + "-" + localeName);
    }

    /**
    * Check the hostname's existencce
    * @param hostName host name to look for
    * @return true if found; false if not
    */
    private boolean isHostNameFound(String hostName)
    {
        boolean isFound = false;
        // Comparison is exact and case-sensitive; the first match ends the scan.
        for (Gateway gateway : mGatewayList) {
            if (gateway.getHostName().equals(hostName))
            {
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    public String getDefaultHostName() {
        String host = (mDefaultGateway != null ? mDefaultGateway.getHostName() : "");
        // Example: with no default gateway and gateways a then b, the result is a's host name;
        // with an empty list it stays an empty string.
        if (StringUtil.isNullOrEmpty(host) && mGatewayList.size() > 0) { //if still null then set it to the first host name
            Gateway gateway = mGatewayList.get(0);
            if (gateway != null)
                host = gateway.getHostName();
        }
        return host;
    }
    
    public int getDefaultLevel() 
    {
        return mDefaultLevel;
    }

    public boolean allowConnectLevelModify()
    {
        return mAllowModify;
    }

    public boolean isFeatureEnabled()
    {
        return mIsEnabled;
    }
    
    public List<Gateway> getGatewayList() {
        return mGatewayList;
    }
}
