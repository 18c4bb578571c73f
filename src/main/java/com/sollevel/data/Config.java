/*
 * Loads a set of XML and JSON configuration files from the app's private profile directory, its
 * Custom subfolder and a bundled directory, parses each into its own object, and exposes their
 * values through getters for the rest of the app. There are two lazily built singletons: the main
 * instance reads the "Profile" directory, and the update instance reads "Profile_update" so that a
 * downloaded profile can be parsed before swapInstances promotes it. loadConfig runs the loaders
 * in a fixed order, because later steps read objects that earlier steps fill, and it sets the
 * valid flag only when every step succeeds. Files are located by findConfigFile, which maps
 * location enums to directories through makeConfigPath and returns the first match. A
 * locale-change event reloads only the localized parts.
 */
package com.sollevel.data;

import android.content.Context;
import android.content.res.Resources;

import com.sollevel.R;
import com.sollevel.auth.AuthNetworkRecordBuilder;
import com.sollevel.auth.fhis.data.FHIS2DBHelper;
import com.sollevel.auth.fhis.data.FHISDBHelper;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.CustomCMPolicy;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumCredentialType;
import com.sollevel.database.WifiNetworkHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocaleEvent;
import com.sollevel.preauth.data.PreAuthCondition;
import com.sollevel.preauth.data.PreAuthNetwork;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisUtil;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AppParams;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;
import com.sollevel.util.ZipUtil;
import com.sollevel.util.iPassFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Each instance keeps its own parsed objects and its own mConfigPath. mContext, the two directory
 * handles and the Themis record map are static, so both instances share them.
 */
public class Config {
    /**
     * Asset name used by loadFeaturesConfig when the Custom folder has no features file.
     */
    private static final String FEATURES_CONFIG_FILENAME = "features.json";
    private static final String TAG = "OM.Config";
    /**
     * Instance rooted at "Profile". getInstance creates it lazily, swapInstances replaces it and
     * uninitialize clears it.
     */
    private static Config mInstance;
    /**
     * Set only when getInstance first builds mInstance. The loaders of every instance, including
     * the update instance, read this shared field.
     */
    private static Context mContext;
    private AccountsXml mAccountsXml;
    private ProfileXml mProfileXml;
    private ProfileBuilder mProfileBuilder;
    private ServerConfig mCustomServerConfig;
    private ServiceInterfaceXml mServiceInterfaceXml;
    private EngineXml mEngineXml;
    /**
     * Set to false at the start of loadConfig and back to true only after the last loader in that
     * method has returned without an exception.
     */
    private boolean mValid;
    private LocalizerXML mLocalizerXML;
    private SignalThresholdConfig mSignalThresholdCfg;
    private ContactInfoConfig mContactInfoConfig;
    private SQMFiltersParser mSQMFiletrParser;
    private CMPolicyXml mCmPolicyXml;
    /**
     * Replaced with a new list on each loadConfig, then filled either from directory files or from
     * the network database. getUpdateUrl reads it to report phonebook ids and versions.
     */
    private ArrayList<DirectoryXml> mDirectoryXmlList;
    private PreAuthXml mPreAuthXml;
    private VpnConfig mVpnConfig;

    /**
     * Static and filled lazily by createThemisDirectoryNetworkRecord. It is shared by both
     * instances and outlives uninitialize.
     */
    private static HashMap<String, IpassDirectoryRecord> mThemisRecordMap =

    new HashMap<String, IpassDirectoryRecord>();

    private ConnectionsProfilerXml mConnectionProfiler;
    /**
     * Read from resources on the first isBetaCustomer call and reused after that.
     */
    private String[] mBetaCustomers = null;
    /**
     * Flag that lasts only for the session and is never persisted. When it is set, isAutoConnect
     * returns false whatever the other settings say.
     */
    private boolean mSessionACDisabled;
    private UIConfigXml mUiconfigXml;
    /**
     * Cached result of getFHISDirectory. It may be null, and it stays valid until loadConfig
     * resets mIsFHISDirectoryRead.
     */
    private IpassDirectoryRecord mFhisDirectory;
    /**
     * Marks the cache as filled, so a null result is also cached and not searched for again.
     */
    private boolean mIsFHISDirectoryRead;
    private CustomCMPolicy mCustomCMPolicy;
    private FeaturesConfig mFeaturesConfig;

    /**
     * Created on first use and then reused. swapInstances also points the promoted instance at
     * this directory.
     */
    static File mProfileDirHndl;
    /**
     * Handle for the staging directory that getUpdateInstance reads from.
     */
    static File mUpdateDirHndl;
    /**
     * Directory path with a trailing slash. makeConfigPath appends file and folder names directly
     * to it for the Profile and Custom locations.
     */
    private String mConfigPath;
    private static Config mUpdateInstance;

    /**
     * Chooses the root of a path in makeConfigPath. Custom is mConfigPath plus "Custom/", Profile
     * is mConfigPath itself with the sub-store ignored, and Bundle is the app's private "bundle"
     * directory.
     */
    public enum EnumLocation
    {
        Custom,
        Profile,
        Bundle
    }

    /**
     * Subfolder that makeConfigPath appends under the Custom or Bundle root. None appends the file
     * name directly.
     */
    public enum EnumSubStore
    {
        None,
        OmClientConfig,
        OmConfig,
        PartnerConfig
    }

    /**
     * Places where findBundledResource looks for a file packaged with the APK.
     */
    public enum EnumResLocation
    {
        Res_Raw,
        Res_Xml,
        Assets
    }

    /**
     * findConfigFile turns each value into one location and sub-store pair. The order of values in
     * the caller's array is the search order.
     */
    public enum EnumFileLocation
    {
        // Profile
        AppProfile_PartnerConfig,
        AppProfile_OmConfig,
        AppProfile_Custom,
        AppProfile,
        // Bundle
        AppBundle_PartnerConfig,
        AppBundle_OmConfig,
        AppBundle_OmClientConfig,
    }

    /**
     * Reloads only the parts that depend on the locale: the localizer, the contact information and
     * the VPN config. Every other parsed file stays as it was.
     */
    private class LocaleChangeReceiver extends OMEventReceiver<OMLocaleEvent> {

        @Override
        public void onEvent(OMLocaleEvent event) {
            Log.i(TAG, "received local change");
            loadLocalizeResource();
            loadContactInfoConfig();
            loadVpnConfig();
        }
    }

    /**
     * Every constructed instance, the update instance included, registers its own locale receiver
     * with the event center.
     */
    private Config() {
        EventCenter.getInstance().subscribe(OMLocaleEvent.class, new LocaleChangeReceiver());
    }

    /**
     * Synchronized so that only one main instance is built. The first call stores the context,
     * fixes the config path and loads from files without unzipping. Later calls ignore their
     * context argument.
     */
    public synchronized static Config getInstance(Context context) {
        if (mInstance == null) {
            mContext = context;
            mInstance = new Config();

            if (mProfileDirHndl == null)
            {
                // Context.getDir creates the directory if it does not exist, so the handle always
                // names a real folder.
                mProfileDirHndl = context.getDir("Profile", Context.MODE_PRIVATE);
            }
            // The trailing slash is needed because makeConfigPath concatenates names to this path
            // without adding a separator.
            mInstance.mConfigPath = mProfileDirHndl.toString() + "/";
            // Initialize from profile folder
            mInstance.loadConfig(true, false);
        }
        return mInstance;
    }

    /**
     * Drops both instances so that the next getInstance or getUpdateInstance parses everything
     * again from disk. mContext, the directory handles and the Themis map are kept.
     */
    public synchronized static void uninitialize() {
        mInstance =  null;
        mUpdateInstance = null;
    }

    /**
     * Builds and parses a second instance from "Profile_update", using the same loader order as
     * the main instance.
     */
    public synchronized static Config getUpdateInstance(Context context) {
        if (mUpdateInstance == null) {
            mUpdateInstance = new Config();

            if (mUpdateDirHndl == null)
            {
                mUpdateDirHndl = context.getDir("Profile_update", Context.MODE_PRIVATE);
            }

            mUpdateInstance.mConfigPath = mUpdateDirHndl.toString() + "/";
            mUpdateInstance.loadConfig(true, false);
            Log.i(TAG, "PATH: " + mUpdateDirHndl.toString());
        }

        return mUpdateInstance;
    }

    /**
     * Promotes the update instance to main. Its config path is pointed at "Profile", the old
     * Profile directory is deleted and Profile_update is renamed onto it, so later reads by the
     * promoted instance find the same files under the main path. Call this only after
     * getUpdateInstance has built the update instance and getInstance has set mProfileDirHndl.
     * Exceptions are logged and not rethrown.
     */
    public synchronized static void swapInstances(Context context) {
        // swap profiles. Remove current, load new
        Log.i(TAG, "Swapping instances");
        try {
            mInstance = mUpdateInstance;
            mInstance.mConfigPath = mProfileDirHndl.toString() + "/";
            File tempDir = context.getDir("Profile_update", Context.MODE_PRIVATE);
            iPassFile profileDir = new iPassFile(context.getDir("Profile", Context.MODE_PRIVATE).toString());
            // The current profile directory is removed first so that the rename below has a free
            // target name.
            profileDir.delete();
            tempDir.renameTo(profileDir);
            mUpdateInstance = null;

            // Rebuilds the Themis records, and re-reads the custom server config because the
            // promoted instance's path, and so its Custom folder, has just changed.
            createThemisDirectoryNetworkRecord();
            mInstance.loadCustomServerConfig(context);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

    }

    /*
     * Requires mProfileBuilder to be instantiated.
     */
    private void loadCustomServerConfig(Context context) {
        // Relies on mProfileBuilder already existing. When Custom holds a ServerConfig.XML, it is
        // parsed and handed to the builder. When the file is absent, the builder gets null, so no
        // override from an earlier read remains.
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile_Custom },
                    new OMFilename("ServerConfig", "XML"));
            if (file != null) {
                fis = new FileInputStream(file);
                mCustomServerConfig = new ServerConfig();
                mCustomServerConfig.readXML(fis);
                mProfileBuilder.setCustomServerConfig(mCustomServerConfig);
            } else {
                mProfileBuilder.setCustomServerConfig(null);
            }
        } catch (Exception e) {
            // A parse or I/O error is only logged, and the builder keeps whatever custom config it
            // had before.
            Log.e(TAG, "Exception: ", e.getMessage());
        } finally {
            close(fis);
        }
    }

    /**
     * Replaces mLocalizerXML with an empty object before searching, so a missing resource name or
     * a failed load leaves callers with an empty localizer rather than the one from an earlier
     * load. It reads mAccountsXml, so loadAccounts must have run first.
     */
    public void loadLocalizeResource() {
        FileInputStream fis = null;
        mLocalizerXML = new LocalizerXML();
        try {
            if (StringUtil.isNullOrEmpty(mAccountsXml.getResourceFilename())) {
                Log.i(TAG, "loadLocalizeResource: Resource file is Not specified");
                return;
            }

            Locale locale = Locale.getDefault();
            // Locale.toString uses underscores, for example "de_AT". The files are named with
            // hyphens, as in "<resource>-de-AT.xml", hence the replace.
            String localeStr = locale.toString();
            localeStr = localeStr.replace("_","-");

            /**
             * If there is no resource for the device locale, fall back to
             * 1. language + "-" + language.toUpperCase(Locale.ENGLISH) (en and ja get a region suffix).
             * 2. If not found, finally English (en-US) is used.
             */
            String usFilename = mAccountsXml.getResourceFilename() + "-" + localeStr;
            OMFilename fUS = new OMFilename(usFilename, "XML");
            // First choice is the exact device locale in mConfigPath. Trace for de_AT:
            // "<resource>-de-AT" is tried first, and if it is missing the else branch below yields
            // "<resource>-de-DE".
            if (fUS.searchIgnoringExtnCase(mConfigPath) == null) {
                Log.i(TAG, fUS + " Not present");
                String language = Locale.getDefault().getLanguage();
                // English and Japanese get a fixed region appended to the full locale string. A
                // language-only locale "en" becomes "en-US" and "ja" becomes "ja-JP".
                if (language.equalsIgnoreCase("en")) {
                    localeStr = locale.toString() + "-US";
                } else if (language.equalsIgnoreCase("ja")) {
                    localeStr = locale.toString() + "-JP";
                } else {
                    localeStr = language + "-" + language.toUpperCase(Locale.ENGLISH);
                }
                usFilename = mAccountsXml.getResourceFilename() + "-" + localeStr;
            }

            Log.i(TAG, fUS);

            OMFilename fInner = new OMFilename(usFilename, "XML");
            // If the language-region fallback is also absent, the final choice is the en-US file.
            if (fInner.searchIgnoringExtnCase(mConfigPath) == null) {
                usFilename = mAccountsXml.getResourceFilename() + "-en-US";
            }


            OMFilename fQual = new OMFilename(usFilename, "XML");
            File inFile = fQual.searchIgnoringExtnCase(mConfigPath);



            // When even the en-US file is missing, inFile is null and the FileInputStream
            // constructor throws. The catch below logs it, and the localizer stays empty.
            fis = new FileInputStream(inFile);
            mLocalizerXML.readXML(fis);
        } catch (Exception e) {
            Log.e(TAG, "failed to load XML configuration files: " + e.getMessage());
        } finally {
            close(fis);
        }
    }

    /**
     * Tries three names in turn and stops at the first one loaded. For a fr_CA device these are
     * "ContactInformation-fr-CA", then "ContactInformation-en-US", then plain
     * "ContactInformation".
     */
    private void loadContactInfoConfig() {
        Log.i(TAG, "Loading ContactInformation file for current locale");
        if (loadContactInfoConfig(Locale.getDefault())) {
            Log.i(TAG, "ContactInformation file successfully loaded for " + Locale.getDefault().toString());
            return;
        }
        Log.i(TAG, "Loading ContactInformation file for default locale");
        if (loadContactInfoConfig(Locale.US)) {
            Log.i(TAG, "Default ContactInformation file successfully loaded");
            return;
        }
        Log.i(TAG, "Loading old ContactInformation file");
        if (loadContactInfoConfig(null)) {
            Log.i(TAG, "Old ContactInformation file successfully loaded");
            return;
        }
        Log.i(TAG, "ContactInformation file not loaded");
        // Each attempt creates a new ContactInfoConfig, so this flag is set on the object left by
        // the last failed attempt.
        mContactInfoConfig.setContactInfoAvailable(false);
    }

    /**
     * Returns true only when a file was found and parsed without an exception. A missing file
     * returns false without touching the availability flag.
     */
    private boolean loadContactInfoConfig(Locale locale) {
        boolean success = false;
        FileInputStream fis = null;
        mContactInfoConfig = new ContactInfoConfig();

        try {
            OMFilename file = getLocalizedXMLFile("ContactInformation", locale);

            // Unlike most loaders here, Profile is searched before Custom, and the bundled
            // omclientconfig folder comes last.
            File inFile = findConfigFile(
                    new EnumFileLocation[] { EnumFileLocation.AppProfile,
                            EnumFileLocation.AppProfile_Custom, EnumFileLocation.AppBundle_OmClientConfig }, file);

            if (inFile != null) {
                Log.i(TAG, "Loading from path = " + inFile.getPath());
                loadContactInfo(inFile, fis);
                success = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load ContactInfoConfig " + e.getMessage());
            mContactInfoConfig.setContactInfoAvailable(false);
        } finally {
            close(fis);
        }
        return success;
    }

    /**
     * Opens and closes its own stream. Availability is set to true only after readXML has returned
     * without throwing.
     */
    private void loadContactInfo(File inFile, FileInputStream fis) throws Exception {
        fis = new FileInputStream(inFile);
        try {
            mContactInfoConfig.readXML(fis);
            mContactInfoConfig.setContactInfoAvailable(true);
        } finally {
            close(fis);
        }
    }

    /**
     * A null locale gives the bare name with no suffix. Locale.US gives
     * "ContactInformation-en-US", since "en_US" becomes "en-US".
     */
    private OMFilename getLocalizedXMLFile(String filename, Locale locale) {
        String finalFilename = filename;
        if (locale != null) {
            String localeStr = locale.toString();
            localeStr = localeStr.replace("_", "-");
            finalFilename = filename + "-" + localeStr;
        }
        return new OMFilename(finalFilename, "XML");
    }

    /**
     * Starts from a new object, so a missing file leaves the defaults of SignalThresholdConfig.
     * The search order is Custom, then Profile, then the bundled omclientconfig folder.
     */
    private void loadSignalThresholdConfig() {
        FileInputStream fis = null;
        mSignalThresholdCfg = new SignalThresholdConfig();
        try {
            File file = findConfigFile(new EnumFileLocation[]{EnumFileLocation.AppProfile_Custom, EnumFileLocation.AppProfile, EnumFileLocation.AppBundle_OmClientConfig}, SignalThresholdConfig.FILENAME);

            if (file != null) {
                Log.i(TAG, "Loading from path = " + file.getPath());
                fis = new FileInputStream(file);
            } else {
                Log.i(TAG, "File not found, fileName = " + SignalThresholdConfig.FILENAME);
                return;
            }
            mSignalThresholdCfg.readXML(fis);
        } catch (Exception e) {
            Log.e(TAG, "failed to load XML configuration files: " + e.getMessage());
        } finally {
            close(fis);
        }
    }

    /**
     * Parses into the object created in loadBasicConfig. When no file is found, that object keeps
     * its constructed defaults.
     */
    private void loadConnectionsProfilerConfig() {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[]{EnumFileLocation.AppProfile_Custom, EnumFileLocation.AppProfile, EnumFileLocation.AppBundle_OmClientConfig}, ConnectionsProfilerXml.FILENAME);

            if (file != null) {
                Log.i(TAG, "Loading from path = " + file.getPath());
                fis = new FileInputStream(file);
            } else {
                Log.i(TAG, "File not found, fileName = " + ConnectionsProfilerXml.FILENAME);
                return;
            }
            // A parse failure here is logged and not rethrown, so loadBasicConfig continues with
            // loadFeaturesConfig.
            mConnectionProfiler.readXML(fis);
        } catch (Exception e) {
            Log.e(TAG, "failed to load connections profiler: ", e.getMessage());
        } finally {
            close(fis);
        }
    }

    /**
     * Searches only the Custom folder. Both a missing file and a parse failure clear the filter
     * records, so no partially read filters remain.
     */
    private void loadSQMFilterConfig() {
        FileInputStream fis = null;
        mSQMFiletrParser = new SQMFiltersParser();
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile_Custom },
                    SQMFiltersParser.FILENAME);

            if (file != null) {
                fis = new FileInputStream(file);
                mSQMFiletrParser.readXML(fis);
            } else {
                Log.i(TAG,  "File not found, fileName = " + SQMFiltersParser.FILENAME);
                mSQMFiletrParser.clearFilterRecord();
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to load XML SQMFilters " + e.getMessage());
            mSQMFiletrParser.clearFilterRecord();
        } finally {
            close(fis);
        }
    }

    /**
     * Reloads only profile.xml and the custom server config, into a new ProfileXml and a new
     * ProfileBuilder. The other parsed files are left untouched.
     */
    public void loadProfileFile() {
        mProfileXml = new ProfileXml();
        mProfileBuilder = new ProfileBuilder(mContext);

        loadCustomServerConfig(mContext);
        try {
            loadProfile();
        } catch (FileNotFoundException fnf) {
            Log.e(TAG, "File not found: " + fnf.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "failed to load XML configuration files: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Every object is created before the try, so getters on them work even if a loader throws. The
     * order matters: loadCustomServerConfig needs the builder, loadProfile and
     * loadServerInterfaceConfig write ids and URLs into it, and loadAccounts needs mAccountsXml.
     * An exception from any step skips all the steps after it.
     */
    private void loadBasicConfig() {
        mEngineXml = new EngineXml();
        mProfileXml = new ProfileXml();
        mAccountsXml = new AccountsXml();
        mProfileBuilder = new ProfileBuilder(mContext);
        loadCustomServerConfig(mContext);
        mConnectionProfiler = new ConnectionsProfilerXml();
        mServiceInterfaceXml = new ServiceInterfaceXml();
        mFeaturesConfig = new FeaturesConfig();
        try {
            loadProfile();
            loadEngineConfig();
            loadServerInterfaceConfig();
            loadAccounts();
            loadConnectionsProfilerConfig();
            loadFeaturesConfig();
        } catch (FileNotFoundException fnf) {
            Log.e(TAG, "File not found: " + fnf.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "failed to load XML configuration files: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The Custom folder wins. Otherwise the copy bundled in assets is used.
     */
    private void loadFeaturesConfig() {
        InputStream is = null;

        try {
            // First try to read in from custom folder, otherwise from the bundled assets.
            File file = findConfigFile(new EnumFileLocation[] {EnumFileLocation.AppProfile_Custom},
                    FeaturesConfig.FILENAME);

            if (file != null) {
                is = new FileInputStream(file);
            } else {
                Log.i(TAG, "File not found in Custom Attachment = " + FeaturesConfig.FILENAME);
                is = mContext.getResources().getAssets().open(FEATURES_CONFIG_FILENAME, Context.MODE_PRIVATE);
            }

            // If the asset is missing, open throws before this point, the warning below is logged
            // and mFeaturesConfig keeps its defaults.
            if (is != null) {
                mFeaturesConfig.readFeaturesConfig(is);
            }

        } catch (Exception e) {
            Log.w(TAG, String.format("%s not found", FeaturesConfig.FILENAME));
        } finally {
            close(is);
        }
    }

    public String getMasterAccount() {
        return mAccountsXml.getAccountName();
    }

    /**
     * Main loading entry. With fromFiles set, directory XMLs are read from mConfigPath, first
     * extracting their zips when unzip is true. Otherwise they come from the WifiNetworkHelper
     * database. If the directory step fails, the method returns early with mValid false, and
     * pre-auth, AuthNetworkRecordBuilder and the VPN config are not loaded.
     */
    public void loadConfig(boolean fromFiles, boolean unzip) {
        // Logs the calling stack so each reload can be traced back to whatever triggered it.
        Log.d(TAG, "loadConfig: "+ Arrays.toString(Thread.currentThread().getStackTrace()));
        mValid = false;
        mFhisDirectory = null;
        mIsFHISDirectoryRead = false;
        // New objects are created before any loader runs, so a reload never mixes data from the
        // previous load with the current one.
        mUiconfigXml = new UIConfigXml();
        mCmPolicyXml = new CMPolicyXml(mContext);
        mDirectoryXmlList = new ArrayList<DirectoryXml>();
        mPreAuthXml = new PreAuthXml();
        mCustomCMPolicy = new CustomCMPolicy();

        try {
            // Must run first: loadLocalizeResource reads mAccountsXml, and loadDirectories reads
            // the engine directory list.
            loadBasicConfig();
            loadLocalizeResource();
            loadSignalThresholdConfig();
            loadContactInfoConfig();
            loadSQMFilterConfig();
            loadCMPolicy();
            loadUIConfig();
            loadCustomCMPolicy();

            /*
             * Directory XMLs are read from the files, or otherwise taken from the network database.
             */
            if (fromFiles) {
                if (!loadDirectories(unzip)) {
                    return;
                }
            }
            else {
                mDirectoryXmlList.addAll(WifiNetworkHelper.getInstance(mContext).getDirectoryXmlList());
            }
            loadPreAuthConfig();
            // Initialized with this instance's own path, so the auth records follow whichever
            // profile directory this instance reads.
            AuthNetworkRecordBuilder.init(mConfigPath);
            loadVpnConfig();
            mValid = true;
        } catch (Exception e) {
            Log.e(TAG, "failed to load XML configuration files: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Null-tolerant, and an IOException is logged rather than thrown, so a close in a finally
     * block never replaces the exception that caused it.
     */
    public static void close(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: ", e.getMessage());
        }
    }

    /**
     * Always works in "Profile_update", whatever this instance's mConfigPath is. Returns false
     * only when "<name>.zip" exists and extraction fails. A missing zip counts as success. The zip
     * is deleted after every extraction attempt, whether it succeeded or failed.
     */
    private boolean extractZipedDirectory(Context ctx, String filename) {
        boolean result = true;

        String zipFilename = filename + ".zip";
        File f = new File(ctx.getDir("Profile_update", Context.MODE_PRIVATE), zipFilename);
        if (f.exists()) {
            Log.d(TAG, String.format("%s file found", zipFilename));
            Log.d(TAG, String.format("extracting file %s", zipFilename));
            // extract to the update directory!
            if (!ZipUtil.extractZipFile(ctx, "Profile_update", zipFilename, "Profile_update")) {
                Log.i(TAG, String.format("failed to unzip %s", zipFilename));
                result = false;
            } else {
                Log.i(TAG, String.format("successfully unzipped %s", zipFilename));
            }
            f.delete();
        } else {
            Log.i(TAG, String.format("%s not found", zipFilename));
        }
        return result;
    }

    public boolean isValid() {
        return mValid;
    }

    public String getTitle() {
        return mUiconfigXml.getTitle();
    }

    public String getNetworkAlertMessage() {
        return mUiconfigXml.getNetworkAvailableMessage();
    }

    public String getSqmConnectionUrl() {
        return mProfileBuilder.getSQMConnectionUrl();
    }

    public String getSqmFalsePositiveUrl() {
        return mProfileBuilder.getSQMFalsePositiveURL();
    }

    public String getSqmFhisUrl() {
        return mProfileBuilder.getSQMFhisUrl();
    }

    public String getSqmClientUrl() {
        return mProfileBuilder.getSQMClientURL();
    }

    public String getProfileFinderURL() {
        return mProfileBuilder.getProfileFinderURL();
    }

    public String getLoginURL() { return mProfileBuilder.getLoginURL();}

    public String getActivationLoginURL() { return mProfileBuilder.getActivationLoginURL();}

    public String getUpdateURL() { return mProfileBuilder.getProfilePinURL();}

    public String getActivationConfirmURL() { return mProfileBuilder.getActivationRecordPostURL();}


    public String getAuthorizationUrl() {
        return mProfileBuilder.getAuthorizationURL();
    }

    /**
     * An unknown directory id returns false.
     */
    public boolean isDirUsidEnabled(String dirId) {
        IpassDirectoryRecord directory = mEngineXml.getDirInfo(dirId);
        if (directory != null) {
            return directory.isUsidEnabled();
        }
        return false;
    }

    public String getAidFeedUrl() {
        return mProfileBuilder.getAidFeedUrl();
    }

    /**
     * A non-empty auth format on the directory record wins. Otherwise the accounts-wide format is
     * returned.
     */
    public String getAuthFormat(String dirId) {
        IpassDirectoryRecord directory = mEngineXml.getDirInfo(dirId);
        if (directory != null && directory.getAuthFormat() != null && directory.getAuthFormat().length() > 0) {
            return directory.getAuthFormat();
        }
        return mAccountsXml.getAuthFormat();
    }

    public boolean isACAEnaledInAccounts() {
        return mAccountsXml.getIsAcaEnabled();
    }

    /**
     * Themis directory ids are answered from the static map and never from engine.xml. Null or
     * empty ids skip the Themis check and go straight to getDirInfo.
     */
    public IpassDirectoryRecord getDirectoryRecord(String dirId) {
        if (!StringUtil.isNullOrEmpty(dirId)) {
            if (ThemisUtil.isThemisAuthDirectoryId(dirId))
                return getThemisDirectoryNetworkRecord(dirId);
        }
        IpassDirectoryRecord directory = mEngineXml.getDirInfo(dirId);
        return directory;
    }

    private IpassDirectoryRecord getThemisDirectoryNetworkRecord(String dirId) {
        // The map is built on the first request that finds it empty.
        if (mThemisRecordMap.size() == 0)
            createThemisDirectoryNetworkRecord();
        return mThemisRecordMap.get(dirId);
    }

    /**
     * Builds three placeholder records that differ only in their ids, each with auto-connect
     * enabled. put replaces the value under an existing key, so repeated calls still leave exactly
     * these three entries.
     */
    private static void createThemisDirectoryNetworkRecord() {
        IpassDirectoryRecord newDirRecord = null;
        newDirRecord = new IpassDirectoryRecord("-108", "", "", "", "themis_unknown_icon", true, "",
                false, EngineXml.DirectoryACValues.DIR_AC_ENABLED);
        mThemisRecordMap.put("-108", newDirRecord);
        newDirRecord = new IpassDirectoryRecord("-109", "", "", "", "themis_unknown_icon", true, "",
                false, EngineXml.DirectoryACValues.DIR_AC_ENABLED);
        mThemisRecordMap.put("-109", newDirRecord);
        newDirRecord = new IpassDirectoryRecord("-111", "", "", "", "themis_unknown_icon", true, "",
                false, EngineXml.DirectoryACValues.DIR_AC_ENABLED);
        mThemisRecordMap.put("-111", newDirRecord);
    }

    public String getDialerIdUrl() {
        return mProfileBuilder.getDialerIdURL();
    }

    public String getDSRegistrationUrl() {
        return mProfileBuilder.getDSRegistrationURL();
    }

    public boolean isReplaceProfileEnabled() {
        return mProfileXml.isReplaceProfileEnabled();
    }

    public String getEmailSendTo() {
        return mEngineXml.getEmailSendTo();
    }

    public boolean isAllowDefaultEmailText(){
        return mEngineXml.isAllowDefaultEmailText();
    }

    public String getEmailTextResourceId() {
        return mEngineXml.getEmailTextResourceId();
    }

    public String getEmailText() {
        return mEngineXml.getEmailText();
    }

    public String getProfileID() {
        return mProfileBuilder.getProfileID();
    }

    public String getProfileVersion() {
        return mProfileXml.getVersion();
    }

    public String getCompanyID() {

        return mProfileBuilder.getCompanyID();
    }

    public String getActivationServerURL() {
        return mProfileBuilder.getActivationServerURL();
    }

    public String getSdkVoucherActivationURL() {
        return mProfileBuilder.getSdkVoucherActivationUrl();
    }

    public String getSdkActivationServerURL() {
        return mProfileBuilder.getSdkActivationServerUrl();
    }

    public String getCredentialsCheckURL()
    {
        return mProfileBuilder.getCredentialsCheckURL();
    }

    public String getDynamicCodeValidationURL()
    {
        return mProfileBuilder.getDynamicCodeActivationURL();
    }

    public String getCfcRegistrationCheckURL()
    {
        return mProfileBuilder.getCfcRegistrationCheckURL();
    }

    public String getACAMigrationURL()
    {
        return mProfileBuilder.getACAMigrationURL();
    }

    public String getAcaReissueURL()
    {
        return mProfileBuilder.getACACredReissueURL();
    }

    public String getGcmRegistrationURL() {
        return mProfileBuilder.getGcmRegistrationPostURL();
    }

    public String getGcmAcknowledgmentURL() {
        return mProfileBuilder.getGcmAcknowledgmentPostURL();
    }

    public String getBlackListURL() {return mProfileBuilder.getBlackListURL();}

    public String getWhiteListURL() {return mProfileBuilder.getwhiteListURL();}

    public ArrayList<IpassDirectoryRecord> getDirectoryList() {
        return mEngineXml.getDirectoryList();
    }

    public ArrayList<DirectoryXml> getDirectoryXmlList() {
        return mDirectoryXmlList;
    }

    /**
     * Synchronized because it fills a cache. Each engine directory's file name is checked for a
     * substring from the fhis_directories resource array. The loops never break, so when several
     * records match, the last one in engine order is kept.
     */
    public synchronized IpassDirectoryRecord getFHISDirectory() {
        if (mIsFHISDirectoryRead) {
            return mFhisDirectory;
        }

        mFhisDirectory = null;
        String fhisDirectoryName[] = mContext.getResources().getStringArray(R.array.fhis_directories);
        for (IpassDirectoryRecord directoryRecord : mEngineXml.getDirectoryList()) {
            for (String directoryName : fhisDirectoryName) {
                if (directoryRecord.getDirFileName().contains(directoryName)) {
                    mFhisDirectory = directoryRecord;
                }
            }
        }

        if (mFhisDirectory == null) {
            Log.e(TAG, "FHIS directory not present. Will not read FHIS2 DB");
        }
        mIsFHISDirectoryRead = true;

        return mFhisDirectory;
    }

    /**
     * Appends several version sections to the base update URL. For two directories with ids 12 and
     * 40 and versions 3 and 7, the phonebook section is "&phonebookid=12.V3&phonebookid=40.V7".
     * The remaining sections are appended exactly as their helpers return them. Because url is
     * assigned only in the final statement, any exception yields "".
     */
    public String getUpdateUrl(String requestID, ICoreCallback coreCallback) {
        String url = "";
        try {
            String phonebookSection = "";
	    StringBuilder phoneBookSbHdr=new StringBuilder();

            if (mDirectoryXmlList != null) {
                for (DirectoryXml dir : mDirectoryXmlList) {
                    // Generate phonebookid section
		    phoneBookSbHdr.append("&phonebookid=" + dir.getId() + ".V"
                            + dir.getVersion());
		     
                }
		phonebookSection=phoneBookSbHdr.toString();
            } else {
                Log.e(TAG, "mDirectoryXmlList is null");
            }

            // Generate policyid section
            String policyIdSection = CMPolicyManager.getInstance().getPolicyIds();
            String contractId = AuthNetworkRecordBuilder.getInstance().getContractId();
            // A null callback contributes an empty notifications section.
            String notificationId = coreCallback != null ?
                    coreCallback.getNotificationsVersion() : "";
            String preAuthId = PreAuthXml.getVersion(mContext, EnumFileLocation.AppProfile);
            String fhis2DbVersion = FHIS2DBHelper.getInstance(mContext).getVersion();
            Log.i(TAG, "FHIS2 DB version = ", fhis2DbVersion);
            String fhisDbVersion = FHISDBHelper.getInstance(mContext).getVersion();
            Log.i(TAG, "FHIS DB version = ", fhisDbVersion);

            url = mServiceInterfaceXml.getUpdateUrl(requestID,mProfileXml.getProfileId(),
                    mProfileXml.getVersion(),mProfileXml.isTestProfile())
                    + phonebookSection + policyIdSection + contractId + notificationId + preAuthId +
                    fhisDbVersion + fhis2DbVersion;
        } catch (Exception e) {
            Log.e(TAG, "Exception occured in getUpdateUrl " + e);
        }

        return url;
    }

    public boolean isTestProfile() {
        return mProfileXml.isTestProfile();
    }

    public String getCustomerAuthPrefix() {
        return mAccountsXml.getPrefix();
    }

    public boolean getIsPreAuthValidationEnabled() {
        return mAccountsXml.getIsPreAuthValidationEnabled();
    }

    public String getSplashScreen() {
        return mUiconfigXml.getSplashScreen();
    }

    public String getAppName() {
        return mUiconfigXml.getTitle();
    }
    public String getLogoImage() {
        return (mUiconfigXml != null) ? mUiconfigXml.getLogoImage() : "";
    }

    /**
     * Falls back to a single entry built from AppParams when EngineXml returns null or an empty
     * list. In the empty case, that entry is added to the list returned by EngineXml.
     */
    public ArrayList<AmIOnEntry> getAmIOnList() {
        ArrayList<AmIOnEntry> amIOnList = mEngineXml.getAmIOnList();
        if (amIOnList != null) {
            if (amIOnList.size() == 0) {
                AmIOnEntry entry = getAmIOnFromAppParams();
                amIOnList.add(entry);
            }
        } else {
            amIOnList = new ArrayList<AmIOnEntry>();
            AmIOnEntry entry = getAmIOnFromAppParams();
            amIOnList.add(entry);
        }

        return amIOnList;
    }

    /**
     * Builds the entry from the app-level URL and expected response, with the constant user agent.
     */
    private AmIOnEntry getAmIOnFromAppParams() {
        String url = AppParams.getAmIOnUrl();
        String response = AppParams.getAmIOnResponse();
        AmIOnEntry entry = new AmIOnEntry(url, response, Constants.USER_AGENT);
        return entry;
    }

    public String getHotspotFinderUrl() {
        return mEngineXml.getHotspotFinderUrl();
    }

    public AccountsXml getAccounts() {
        return mAccountsXml;
    }

    /**
     * This method returns currentliyloaded localizer.xml object
     * @return instance of LocalizerXML
     */
    public LocalizerXML getLocalize() {
        return mLocalizerXML;
    }

    /**
     * This method returns currentliyloaded SignalThresholdConfig.xml object
     * @return instance of SignalThresholdConfig
     */
    public SignalThresholdConfig getSignalThresholdConfig() {
        return mSignalThresholdCfg;
    }

    /**
     * This method returns currentliyloaded ContactInformation.xml object
     * @return instance of ContactInfoConfig
     */
    public ContactInfoConfig getContactInfoConfig() {
        return mContactInfoConfig;
    }

    /**
     * This method returns the loaded SQM filters
     *
     * @return instance of SQMFiltersParser
     */
    public SQMFiltersParser getSQMFilterConfig() {
        return mSQMFiletrParser;
    }

    public CMPolicyXml.CMPolicy getCMPolicy(String policyId) {
        return mCmPolicyXml.getCMPolicy(policyId);
    }

    /**
     * Takes effect only when no accounts object exists yet. Once accounts are loaded, the call is
     * ignored.
     */
    public void setAccounts(AccountsXml accounts) {
        if (mAccountsXml == null) {
            mAccountsXml = new AccountsXml();
            mAccountsXml = accounts;
        }
    }

    public String getPlatform() {
        return mProfileXml.getPlatform();
    }

    public String getPlatformVersion() { return mProfileXml.getPlatformVersion(); }

    public boolean hasForceAutoConnectDir() {
        return mEngineXml.hasForceAutoConnectDirectory();
    }

    public boolean isMobileSQMEnabled() {
        return mEngineXml.getMobileSQMEnabled();
    }

    public String getKronosEcdhKeyExchangeUrl() {
        return mProfileBuilder.getKronosKeyExchangeUrl();
    }

    public String getKronosRestAPQueryApi()
    {
        return mProfileBuilder.getKronosRestAPQueryApi();
    }

    public String getDefaultHotspotHostname() {
        return mProfileBuilder.getDefaultHSFHostname();
    }

    public String getHotspotHostname() {
        return mEngineXml.getHotspotHostname();
    }

    public String getHotspotWebBasedUrl() {
        return mEngineXml.getHotspotWebBasedUrl();
    }

    public boolean getProfileUSIDEnabled() {
        return mEngineXml.getProfileUSIDEnabled();
    }

    public boolean getProfileISEELSupported() {
        return mEngineXml.getProfileISEELSupported();
    }

    public void setProfileISEELSupported(boolean bSet){
        mEngineXml.setProfileISEELSupported(bSet);
    }

    public String getISEELKeyVersion() {
        return mEngineXml.getISEELKeyVersion();
    }

    public String getISEELPublicKey() {
        return mEngineXml.getISEELPublicKey();
    }

    public String getISEELAlgorithm() {
        return mEngineXml.getISEELAlgorithm();
    }

    public String getISEELVerificationURL() {
        return mProfileBuilder.getISEELVerificationURL();
    }

    public String getTokenValidationURL() {
        return mProfileBuilder.getTokenValidationURL();
    }

    public ConnectionsProfilerXml getConnectionProfiler() {
        return mConnectionProfiler;
    }

    public String getSqmConnectionQualityUrl() {
        return mProfileBuilder.getSQMConnectionQualityURL();
    }

    /**
     * Matches the profile's account id exactly against the beta_customer resource array. An empty
     * account id is never a beta customer.
     */
    public boolean isBetaCustomer() {
        String accountId = mProfileXml.getAccountId();
        if (mBetaCustomers == null) {
            mBetaCustomers = mContext.getResources().getStringArray(R.array.beta_customer);
        }
        if (!StringUtil.isNullOrEmpty(accountId) && mBetaCustomers != null) {
            for (String customerId : mBetaCustomers) {
                if (customerId.equals(accountId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The checks run in this order. A session disable returns false at once. When auto-connect is
     * admin-controlled, the engine's Wi-Fi flag is the starting value. If the toggle is hidden,
     * the user's stored preference is deleted and the admin value stands; otherwise a stored user
     * choice overrides it. Example: admin enabled, toggle shown, user saved false, result false.
     * Without admin control, the user preference alone decides.
     */
    public boolean isAutoConnect() {
        UserPref userPref = UserPref.getInstance(mContext);
        if (isSessionAutoConnectDisabled())
            return false;
        boolean isAutoConnectEnabled = true;
        if (mEngineXml.isAutoConnectAdminCotrolled()) {
            isAutoConnectEnabled = mEngineXml.isWifiAutoConnectEnabled();
            if (!mEngineXml.showAutoConnectForWiFi()) {
                userPref.removeAutoconnectPref();
            } else if (userPref.autoConnectPrefExists()) {
                isAutoConnectEnabled = userPref.isAutoconnect();
            }
        } else {
            isAutoConnectEnabled = userPref.isAutoconnect();
        }
        return isAutoConnectEnabled;
    }

    public boolean showAutoConnect() {
        // Both the resource flag and engine.xml must allow the control to be shown.
        return mContext.getResources().getBoolean(R.bool.show_auto_connect_control) && mEngineXml.showAutoConnectForWiFi();
    }

    public boolean getRememberPassword() {
        AccountsXml acc = getAccounts();
        // Defaults to true when no accounts object has been loaded yet.
        return acc != null ? acc.allowEditCache() : true; //In case accounts.xml has not been loaded hence setting to true
    }

    public boolean isManualQualityTestAllowed(){
        return mConnectionProfiler.isManualTestEnabled();
    }

    public static String getProfilePath() {
        // Static, and returns null until getInstance or swapInstances has set the profile
        // directory handle.
        return mProfileDirHndl != null ? mProfileDirHndl.toString() : null;
    }

    public boolean isDirAutoConnectEnabled() {
        return mEngineXml.isWifiAutoConnectEnabled();
    }

    public boolean isAdminControlledAutoConnect() {
        return mEngineXml.isAutoConnectAdminCotrolled();
    }

    public boolean isDirAutoConnectDefined(WiFiNetwork wifiNetwork) {
        boolean dirAutoConnect = false;
        // Looks the record up through the main instance rather than through this one, so a call on
        // the update instance still reads the main profile.
        IpassDirectoryRecord dirRecord = Config.getInstance(mContext).getDirectoryRecord(wifiNetwork.getDirID());
        if (dirRecord != null) {
            Log.i(TAG, "Directory auto connect type is " + dirRecord.getDirAutoConnect());
            // Any value other than DIR_NO_AUTOCONNECT counts as defined. Themis records carry
            // DIR_AC_ENABLED, so Themis ids return true.
            if (!dirRecord.getDirAutoConnect().equals(EngineXml.DirectoryACValues.DIR_NO_AUTOCONNECT)) {
                dirAutoConnect = true;
            }
        }
        return dirAutoConnect;
    }

    public boolean isAutoConnectEnabledinDir(String DirId) {
        IpassDirectoryRecord dirRecord = Config.getInstance(mContext).getDirectoryRecord(DirId);
        // Only DIR_AC_ENABLED counts here. Other values that are not "no auto-connect" return true
        // from isDirAutoConnectDefined but false from this method.
        return dirRecord != null ? dirRecord.getDirAutoConnect().equals(EngineXml.DirectoryACValues.DIR_AC_ENABLED) : false;
    }

    @Override
    public String toString() {
        // An invalid config prints only the header and does not call getters on objects that may
        // be empty.
        if (!mValid) {
            return "### Config (not valid)\n";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("### Config\n");
        sb.append("getCompanyID=").append(StringUtil.isNullOrEmpty(getCompanyID()) ? "" : getCompanyID().toString()).append("\n");
        sb.append("getAmIOnList=").append(getAmIOnList().toString()).append("\n");
        sb.append("getAppName=").append(getAppName()).append("\n");
        sb.append("getCustomerAuthPrefix=").append(getCustomerAuthPrefix()).append("\n");
        sb.append("getDialerIdUrl=").append(getDialerIdUrl()).append("\n");
        sb.append("getDSRegistrationUrl=").append(getDSRegistrationUrl()).append("\n");
        sb.append("getHotspotFinderUrl=").append(getHotspotFinderUrl()).append("\n");
        sb.append("getiPassNetworkIcon=").append(getiPassNetworkIcon()).append("\n");
        sb.append("getSplashScreen=").append(getSplashScreen()).append("\n");
        sb.append("getSqmClientUrl=").append(getSqmClientUrl()).append("\n");
        sb.append("getSqmConnectionUrl=").append(getSqmConnectionUrl()).append("\n");
        sb.append("getTitle=").append(getTitle()).append("\n");
        sb.append("isTestProfie=").append(isTestProfile() ? "true" : "false").append("\n");
        sb.append("isValid=").append(!isValid() ? "false" : "true").append("\n");
        return sb.toString();

    }

    public List<String> getPolicyFilesList() {
        return mEngineXml.getPolicyFilesList();
    }

    public void disableSessionAutoConnect(boolean disabled) {
        mSessionACDisabled = disabled;
    }

    public boolean isSessionAutoConnectDisabled() {
        return mSessionACDisabled;
    }

    /**
     * Returns a path name, not file content. The argument is a full path prefix such as one from
     * makeConfigPath. Only the exact-locale name is checked for existence, and the fallback name
     * is returned without any check. Null or empty input, or an exception, returns null.
     */
    public String getLocalizedResource( String filename) {
        try {
            if (!StringUtil.isNullOrEmpty(filename)) {
                Locale locale = Locale.getDefault();
                String localeStr = locale.toString();
                localeStr = localeStr.replace("_", "-");
                String usFilename = filename + "-" + localeStr + ".xml";
                // The name is built from an absolute prefix, so this existence check does not
                // depend on the working directory.
                File fUS = new File(usFilename);

                /**
                 * If there is no file for the device locale, fall back to a language-region name
                 * (en and ja get a region suffix, zh is mapped to CN or TW, others use
                 * language + "-" + language.toUpperCase(Locale.ENGLISH)).
                 */
                if (!fUS.exists()) {
                    Log.i(TAG, fUS + " Not present");
                    String language = Locale.getDefault().getLanguage();
                    if (language.equalsIgnoreCase("en")) {
                        localeStr = locale.toString() + "-US";
                    } else if (language.equalsIgnoreCase("ja")) {
                        localeStr = locale.toString() + "-JP";
                    } else if (language.equalsIgnoreCase("zh")) {
                        // Chinese picks its region from script or region markers. "zh_HK_#Hant"
                        // becomes "zh-HK-#Hant", which contains "Hant", so it maps to "zh-TW".
                        // "zh_SG" matches neither marker and stays "zh-SG".
                        if (localeStr.contains("Hans") || localeStr.contains("CN"))
                            localeStr = language + "-CN";
                        else if (localeStr.contains("Hant") || localeStr.contains("TW"))
                            localeStr = language + "-TW";
                    } else {
                        // Other languages double the language as the region. For example, "de"
                        // gives "de-DE".
                        localeStr = language + "-" + language.toUpperCase(Locale.ENGLISH);
                    }
                    usFilename = filename + "-" + localeStr + ".xml";
                }
                return usFilename;

            } else {
                Log.i(TAG, "loadLocalizeResource: Resource file is Not specified");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to find device's localdata: " + e.getMessage());
        }
        return null;
    }

    public List<FAQ> getParsedHelpContent(Context context) {
        return getParsedHelpContent(context, false);
    }

    /**
     * Two groups of locations are searched, and each group parses only its first existing file
     * into the same HelpXml, with FAQs added after each group. When neither group finds a file,
     * the method calls itself once with loadDefaultFile set, using the en-US names. On that pass
     * fileNotParsed turns false at the first path, so the recursion never goes deeper.
     */
    private List<FAQ> getParsedHelpContent(Context context, boolean loadDefaultFile) {
        HelpXml helpXml = new HelpXml();
        List<FAQ> faqList = new ArrayList<FAQ>();
        String filename = null;
        boolean fileNotParsed = true;

        ArrayList<String> paths = new ArrayList<String>();

        // Custom help is listed before Profile help so that it takes precedence.
        paths.add(makeConfigPath(EnumLocation.Custom, EnumSubStore.None, "Help"));
        paths.add(makeConfigPath(EnumLocation.Profile, EnumSubStore.None, "Help"));

        for(String path : paths) {
            /**
             * Use the default (en-US) file when retrying, otherwise the localized one.
             */

            if(loadDefaultFile) {
                filename = loadDefaultHelpResource(path);
                fileNotParsed = false;
            } else {
                filename = getLocalizedResource(path);
            }

            if(!(filename != null && (new File(filename)).exists())) {
                continue;
            }

            parseFile(filename, helpXml);
            fileNotParsed = false;
            break;
        }

        addHelpToQueue(faqList, helpXml);

        paths.clear();

        paths.add(makeConfigPath(EnumLocation.Custom, EnumSubStore.PartnerConfig, "PartnerHelp"));
        paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.PartnerConfig, "PartnerHelp"));

        // Unbranded builds also search the omconfig partner help and the global help files. A
        // branded core build adds only the bundled omclientconfig global help. Other branded
        // builds use partner help alone.
        if (!Util.isBranded(context)) {

            paths.add(makeConfigPath(EnumLocation.Custom, EnumSubStore.OmConfig, "PartnerHelp"));
            paths.add(makeConfigPath(EnumLocation.Custom, EnumSubStore.OmConfig, "GlobalHelp"));
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmConfig, "GlobalHelp"));
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "GlobalHelp"));

        } else if (mContext.getResources().getBoolean(R.bool.iscore_brand)) {

            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "GlobalHelp"));
        }

        for (String path : paths) {

            /**
             * Use the default (en-US) file when retrying, otherwise the localized one.
             */

            if (loadDefaultFile) {
                filename = loadDefaultHelpResource(path);
                fileNotParsed = false;
            } else {
                filename = getLocalizedResource(path);
            }

            if (new File(filename).exists()) {
                parseFile(filename, helpXml);
                fileNotParsed = false;
                break;
            }
        }

        if (fileNotParsed) {
            // The argument is true here, so the retry looks only for en-US file names.
            return getParsedHelpContent(context, fileNotParsed);
        }

        addHelpToQueue(faqList, helpXml);

        return faqList;
    }

    /**
     * Example with mConfigPath "<profile>/": (Custom, OmConfig, "GlobalHelp") gives
     * "<profile>/Custom/omconfig/GlobalHelp". (Bundle, PartnerConfig, "PartnerHelp") gives
     * "<bundle dir>/partnerconfig/PartnerHelp". An empty fileName gives a directory path ending in
     * a separator, which is how findConfigFile uses it.
     */
    public String makeConfigPath(EnumLocation eLoc, EnumSubStore eStr, String fileName) {
        String path = "";

        switch (eLoc) {
        case Bundle:
            path = mContext.getDir("bundle", Context.MODE_PRIVATE).getPath()
                    + File.separatorChar;
            break;
        case Profile:
            // Profile returns early, so the sub-store is ignored. (Profile, anything, "Help")
            // gives "<profile>/Help".
            path = mConfigPath + fileName;
            return path;
        case Custom:
            path = mConfigPath + "Custom"
                    + File.separatorChar;
            break;
        default:
            break;
        }

        switch (eStr) {
        case OmClientConfig:
            path = path + "omclientconfig" + File.separatorChar + fileName;
            break;

        case OmConfig:
            path = path + "omconfig" + File.separatorChar + fileName;
            break;

        case PartnerConfig:
            path = path + "partnerconfig" + File.separatorChar + fileName;
            break;
        case None:
            path = path + fileName;
            break;
        default:
            break;
        }

        return path;
    }

    /**
     * Builds the directory list in the caller's order and then asks OMFilename to find its name in
     * each directory in turn. Returns the first hit, or null. For example, {AppProfile_Custom,
     * AppProfile} searches "<profile>/Custom/" and then "<profile>/".
     */
    public File findConfigFile(EnumFileLocation[] fileLoc, OMFilename fileName) {
        String dirPath = "";

        LinkedList<String> searchList = new LinkedList<String>();

        for (EnumFileLocation loc : fileLoc) {
            dirPath = "";
            switch (loc) {

            case AppProfile:
                dirPath = makeConfigPath(EnumLocation.Profile, EnumSubStore.None, "");
                break;

            case AppProfile_Custom:
                dirPath = makeConfigPath(EnumLocation.Custom, EnumSubStore.None, "");
                break;

            case AppProfile_OmConfig:
                dirPath = makeConfigPath(EnumLocation.Custom, EnumSubStore.OmConfig, "");
                break;

            case AppProfile_PartnerConfig:
                dirPath = makeConfigPath(EnumLocation.Custom, EnumSubStore.PartnerConfig, "");
                break;

            case AppBundle_OmClientConfig:
                dirPath = makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "");
                break;

            case AppBundle_OmConfig:
                dirPath = makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmConfig, "");
                break;
            case AppBundle_PartnerConfig:
                dirPath = makeConfigPath(EnumLocation.Bundle, EnumSubStore.PartnerConfig, "");
                break;
            default:
                break;
            }

            searchList.add(dirPath);
        }

        File file = null;

        for (String path : searchList) {

            file = fileName.searchIgnoringExtnCase(path);
            if (file != null) {
                Log.i(TAG, "File found: " + fileName + " at: " + file.getPath());
                break;
            }
        }

        return file;
    }

    /**
     * Records the file name on the HelpXml before parsing. Parse errors are logged, and helpXml
     * keeps whatever it had read up to that point.
     */
    private void parseFile(String fileNameWithpath, HelpXml helpXml) {
        FileInputStream fis = null;
        try {

            if (fileNameWithpath != null) {

                fis = new FileInputStream(fileNameWithpath);

                if (helpXml != null) {
                    helpXml.setFileName(fileNameWithpath);
                    helpXml.readXML(fis);
                } else {
                    Log.e(TAG, helpXml + "file not defined");
                }
            } else {
                Log.e(TAG, "file not defined: " + fileNameWithpath);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to load: " + fileNameWithpath + e.getMessage());

        } finally {
            close(fis);
        }
    }

    /**
     * Checks the localized names first, then the en-US names through isDefaultHelpExists. Its list
     * of locations is not the same as getParsedHelpContent's: it leaves out the Custom
     * partnerconfig and Custom omconfig PartnerHelp locations.
     */
    public boolean helpFileExists() {
        boolean fileExist;
        ArrayList<String> paths = new ArrayList<String>();
        String filename;

        paths.add(makeConfigPath(EnumLocation.Custom, EnumSubStore.None, "Help"));
        paths.add(makeConfigPath(EnumLocation.Profile, EnumSubStore.None, "Help"));
        paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.PartnerConfig, "PartnerHelp"));

        if (!Util.isBranded(mContext)) {
            paths.add(makeConfigPath(EnumLocation.Custom, EnumSubStore.OmConfig, "GlobalHelp"));
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmConfig, "GlobalHelp"));
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "GlobalHelp"));
        } else if (mContext.getResources().getBoolean(R.bool.iscore_brand)) {
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "GlobalHelp"));
        }

        for (String path : paths) {
            filename = getLocalizedResource(path);
            if ((new File(filename)).exists()) {
                fileExist = true;
                return fileExist;
            }
        }

        fileExist = false;

        // fileExist is always false at this point, so the result is isDefaultHelpExists.
        return !fileExist ? isDefaultHelpExists(mContext) : fileExist;
    }

    /**
     * Items are taken two at a time, the question first and then the answer. With an odd count,
     * the last remove throws NoSuchElementException, which is caught. For example, five strings
     * give two FAQs and the fifth is dropped.
     */
    private void addHelpToQueue(List<FAQ> arr, HelpXml helpXml) {
        if (helpXml != null && arr != null) {
            Queue<String> queue = new LinkedList<String>();
            queue = helpXml.getQueAnsQueue();
            try {
                while (!queue.isEmpty()) {
                    FAQ faq = new FAQ(queue.remove(), queue.remove());
                    arr.add(faq);
                }
            } catch (NoSuchElementException nsee) {
                Log.e(TAG, "No such element found in queue : " + nsee.getMessage());
            }
        } else {
            Log.e(TAG, "Could not find file : " + helpXml);
        }
    }

    /**
     * Searches only the Profile folder. A missing file is logged without throwing, but a parse
     * error is rethrown so that loadBasicConfig skips the loaders that follow it.
     */
    private void loadEngineConfig() throws Exception {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile }, EngineXml.FILENAME);

            if (file != null) {
                fis = new FileInputStream(file);
                mEngineXml.readXML(fis);
            } else {
                Log.e(TAG, "File not found, fileName = " + EngineXml.FILENAME);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            close(fis);
        }
    }

    /**
     * After parsing, the profile id and account id are pushed into the builder, which must already
     * exist. Parse errors are rethrown to the caller.
     */
    private void loadProfile() throws Exception {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile }, ProfileXml.FILENAME);

            if (file != null) {
                fis = new FileInputStream(file);
                mProfileXml.readXML(fis);
                mProfileBuilder.setProfileId(mProfileXml.getProfileId());
                mProfileBuilder.setCompanyId(mProfileXml.getAccountId());

            } else {
                Log.e(TAG, "File not found, fileName = " + ProfileXml.FILENAME);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            close(fis);
        }
    }

    /**
     * The URLs are copied into the builder even when the file is missing, in which case they are
     * whatever an unparsed ServiceInterfaceXml returns. setAidFeedUrl is called after the other
     * setters.
     */
    private void loadServerInterfaceConfig() throws Exception {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile}, ServiceInterfaceXml.FILENAME);

            if (file != null) {
                fis = new FileInputStream(file);
                mServiceInterfaceXml.readXML(fis);
            } else {
                Log.e(TAG, "File not found, fileName = " + ServiceInterfaceXml.FILENAME);
            }

            Log.i(TAG, "useDogFoodUrl is disabled");
            String sqmClientUrl = null;
            sqmClientUrl =  mServiceInterfaceXml.getSqmClientUrl();
            mProfileBuilder.setSQMClientURL(sqmClientUrl);

            String sqmConnQuaUrl = null;
            sqmConnQuaUrl = mServiceInterfaceXml.getSqmConnectionQualityUrl();
            mProfileBuilder.setSQMConnectionQualityURL(sqmConnQuaUrl);

            String sqmUrl = null;
            sqmUrl = mServiceInterfaceXml.getSqmUrl();
            mProfileBuilder.setSQMFalsePositiveURL(sqmUrl);


            String sqmConnUrl = null;
            sqmConnUrl = mServiceInterfaceXml.getSqmConnectionUrl();
            mProfileBuilder.setSQMConnectionUrl(sqmConnUrl);

            String sqmFhisUrl = null;
            sqmFhisUrl = mServiceInterfaceXml.getSqmFhisUrl();
            mProfileBuilder.setSQMFhisUrl(sqmFhisUrl);


            String ISEELVefUrl = null;
            ISEELVefUrl = mServiceInterfaceXml.getISEELVerificationURL();
            mProfileBuilder.setISEELVerificationURL(ISEELVefUrl);

            mProfileBuilder.setAidFeedUrl();
        } catch (Exception e) {
            throw e;
        } finally {
            close(fis);
        }
    }

    /**
     * Always parses the file into a temporary object. With auto-assigned credentials, only
     * selected settings are copied into the existing mAccountsXml, which must already be non-null.
     * In that case the rest of the parsed file is not kept. Otherwise the parsed object replaces
     * mAccountsXml entirely.
     */
    private void loadAccounts() throws Exception {

        AccountsXml accounts = readAccountsXml();

        // With auto assigned credentials only the relevant settings are taken from accounts.xml.
        if (UserPref.getInstance(mContext).isAutoAssignedCredentials()) {
            Log.i(TAG, "AutoAssigned credentials, skipping reading of accounts xml");

            UserPref userPref = UserPref.getInstance(mContext);

            String prefix = accounts.getPrefix();

            boolean shouldRememberPrefix = !StringUtil.isNullOrEmpty(prefix);

            // The domain is remembered only when the saved domain is non-blank after trimming.
            boolean shouldRememberDomain = !StringUtil.isNullOrEmpty(userPref.getSavedDomain().trim());

            // The ACA flag from the file is honoured only for ACA_MIGRATED credentials. For any
            // other type it is forced to false.
            boolean isAcaEnabled = UserPref.getInstance(mContext).getCredType()
                    == EnumCredentialType.ACA_MIGRATED ? accounts.getIsAcaEnabled() : false;

            boolean isPreAuthValidationEnabled = accounts.getIsPreAuthValidationEnabled();

            String authFormat = accounts.getAuthFormat();

            String resourceFilename = accounts.getResourceFilename();

            mAccountsXml.setUpAutoAssignedAccounts(shouldRememberPrefix,
                    prefix,
                    shouldRememberDomain,
                    isAcaEnabled,
                    isPreAuthValidationEnabled, authFormat, resourceFilename);

        } else {
            mAccountsXml = accounts;
        }
    }

    /**
     * Never throws. A missing or unreadable file yields an empty AccountsXml.
     */
    private AccountsXml readAccountsXml() {
        FileInputStream fis = null;
        AccountsXml accountsXml = new AccountsXml();
        try {
            File file = findConfigFile(new EnumFileLocation[]{EnumFileLocation.AppProfile}, AccountsXml.FILENAME);

            if (file != null) {
                fis = new FileInputStream(file);
                accountsXml.readXML(fis);
            } else {
                Log.e(TAG, "File not found, fileName = " + AccountsXml.FILENAME);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            close(fis);
        }
        return accountsXml;
    }

    /**
     * Profile folder only. A missing file resets the policy object. A parse error is logged as a
     * warning, and the object keeps whatever was read before the error.
     */
    private void loadCMPolicy() {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile },
                    CMPolicyXml.FILENAME);
            if (file != null) {
                fis = new FileInputStream(file);
            } else {
                Log.i(TAG, "File not found, fileName = " + CMPolicyXml.FILENAME);
                mCmPolicyXml.reset();
                return;
            }
            mCmPolicyXml.readXML(fis);
        } catch (Exception e) {
            Log.w(TAG, String.format("%s not included in profile", CMPolicyXml.FILENAME));
        } finally {
            close(fis);
        }
    }

    /**
     * Custom folder only. A missing file resets the object, so allowedInSecureLogin answers from
     * an empty policy.
     */
    private void loadCustomCMPolicy() {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] {EnumFileLocation.AppProfile_Custom},
                    CustomCMPolicy.FILENAME);
            if (file != null) {
                fis = new FileInputStream(file);
            } else {
                Log.i(TAG, "File not found, fileName = " + CustomCMPolicy.FILENAME);
                mCustomCMPolicy.reset();
                return;
            }
            mCustomCMPolicy.readXML(fis);
        } catch (Exception e) {
            Log.w(TAG, String.format("%s not included in profile", CustomCMPolicy.FILENAME));
        } finally {
            close(fis);
        }
    }

    /**
     * A missing or failing file leaves the new UIConfigXml created in loadConfig.
     */
    private void loadUIConfig() {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile }, UIConfigXml.FILENAME);

            if (file != null) {
                fis = new FileInputStream(file);
            } else {
                Log.i(TAG, "File not found, fileName = " + UIConfigXml.FILENAME);
                return;
            }

            mUiconfigXml.readXML(fis);
        } catch (Exception e) {
            Log.w(TAG, String.format("%s does not exist", UIConfigXml.FILENAME));
        } finally {
            close(fis);
        }
    }

    /**
     * An engine.xml with no directories counts as success with no directory XMLs loaded. Any
     * exception returns false, and loadConfig then stops without setting mValid.
     */
    private boolean loadDirectories(boolean unzip) {
        boolean result;
        try {
            result = true;
            if (mEngineXml.getDirectoryList().size() != 0) {
                result = loadDirectoryXMLs(unzip);
            }
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return result;
    }

    /**
     * Processes the directories in engine order. An invalid entry is skipped, but a failed unzip,
     * a missing file or a parse exception returns false at once, leaving the list only partly
     * filled. Unzipping writes into "Profile_update", so unzip=true lines up with the update
     * instance's mConfigPath.
     */
    private boolean loadDirectoryXMLs(boolean unzip) {

        boolean result = false;
        FileInputStream fis = null;

        try {
            Log.i(TAG, "Creating DirectoryXmlList...");
            for (IpassDirectoryRecord dRecord : mEngineXml.getDirectoryList()) {
                String filename = dRecord.getDirFileName();
                DirectoryXml directoryXml = new DirectoryXml(filename);
                String inFile = mConfigPath + directoryXml.getFileName();
                Log.i(TAG, "Creating List directory id =" + dRecord.getDirectoryId() + ", filename = " + directoryXml.getFileName());
                fis = null;

                // The zip for a directory is extracted before that directory's XML is opened, so
                // the extracted file is the one that gets read.
                if (unzip && !extractZipedDirectory(mContext, filename)) {
                    Log.e(TAG, "Invalid directory file : ", filename);
                    return result;
                }

                try {
                    fis = new FileInputStream(inFile);

                    directoryXml.readXML(fis);
                    if (directoryXml.isValid()) {
                        mDirectoryXmlList.add(directoryXml);
                    } else {
                        Log.e(TAG, "Invalid directory entry : ", directoryXml.getFileName());
                    }
                } catch (FileNotFoundException fe) {
                    Log.e(TAG, "File not found: ", directoryXml.getFileName(), fe.getMessage());
                    return result;
                } catch (Exception e) {
                    Log.e(TAG, "Exception for file: ", directoryXml.getFileName(), e.getMessage());
                    return result;
                } finally {
                    close(fis);
                }
            }
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the region of the first directory with a matching id, or "" when none matches.
     */
    public String getGeoregion(String phoneBookID) {

        for (DirectoryXml dirXml : mDirectoryXmlList) {
            if (phoneBookID.equals(dirXml.getId()))
                return dirXml.getGeoRegion();
        }
        return "";
    }

    /**
     * Example: "<profile>/Help" becomes "<profile>/Help-en-US.xml". Null or empty input returns
     * "".
     */
    private String loadDefaultHelpResource( String filename) {
        if (!StringUtil.isNullOrEmpty(filename)) {
            String usFilename = filename + "-en-US.xml";
            return usFilename;
        } else {
            Log.i(TAG, "loadLocalizeResource: Resource file is Not specified");
            return "";
        }
    }

    /**
     * Checks the en-US names, using the same location list and branding rules as helpFileExists.
     */
    private boolean isDefaultHelpExists(Context context) {
        boolean fileExist;
        ArrayList<String> paths = new ArrayList<String>();
        String filename;

        paths.add(makeConfigPath(EnumLocation.Custom, EnumSubStore.None, "Help"));
        paths.add(makeConfigPath(EnumLocation.Profile, EnumSubStore.None, "Help"));
        paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.PartnerConfig, "PartnerHelp"));

        if (!Util.isBranded(mContext)) {
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmConfig, "GlobalHelp"));
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "GlobalHelp"));

        } else if (mContext.getResources().getBoolean(R.bool.iscore_brand)) {
            paths.add(makeConfigPath(EnumLocation.Bundle, EnumSubStore.OmClientConfig, "GlobalHelp"));
        }

        for (String path : paths) {
            filename = loadDefaultHelpResource(path);
            if ((new File(filename)).exists()) {
                fileExist = true;
                return fileExist;
            }
        }

        fileExist = false;

        return fileExist;
    }

    /**
     * Custom is searched before Profile. A missing file or a parse failure leaves the PreAuthXml
     * created in loadConfig.
     */
    private void loadPreAuthConfig() {
        FileInputStream fis = null;
        try {
            File file = findConfigFile(new EnumFileLocation[] { EnumFileLocation.AppProfile_Custom ,
                            EnumFileLocation.AppProfile},
                    PreAuthXml.PREAUTH_CONFIG_FILENAME);
            if (file != null) {
                Log.i(TAG, "Loading...", PreAuthXml.PREAUTH_CONFIG_FILENAME);
                fis = new FileInputStream(file);
            } else {
                Log.i(TAG, "File not found, fileName = ", PreAuthXml.PREAUTH_CONFIG_FILENAME);
                return;
            }
            mPreAuthXml.readXML(fis);
        } catch (Exception e) {
            Log.e(TAG, "Error while Pre auth XML");
        } finally {
            close(fis);
        }
    }

    public PreAuthNetwork getPreAuthNetwork(String brand) {
        return mPreAuthXml.getPreAuthNetwork(brand);
    }

    public PreAuthCondition getPreAuthCondition(String name) {
        return mPreAuthXml.getPreAuthCondition(name);
    }

    /**
     * Rebuilds the accounts from disk outside a full reload. The new object is needed because the
     * auto-assigned branch of loadAccounts writes into the existing mAccountsXml.
     */
    public void createAccounts() {
        try {
            mAccountsXml = new AccountsXml();
            loadAccounts();
        } catch (Exception e) {
            Log.e(TAG, "createAccounts: exception while creating accounts", e.getMessage());
        }
    }

    /**
     * Accepts only the platform "Android", compared case-insensitively. A missing profile or an
     * empty platform fails.
     */
    public boolean isValidPlatform() {
        String mPlatform = mProfileXml != null ? mProfileXml.getPlatform() : null;
        if (!StringUtil.isNullOrEmpty(mPlatform) && mPlatform.equalsIgnoreCase("Android")) {
            return true;
        }
        else {
            Log.e(TAG, mPlatform + " profile request is invalid");
            return false;
        }
    }

    /**
     * Static, and reads the context stored by getInstance. Locations are tried in the caller's
     * order, each with the name variants from OMFilename, and the first stream opened is returned,
     * or null if none opens. The caller must close the stream.
     */
    public static InputStream findBundledResource(EnumResLocation[] fileLocs, OMFilename fileName) {
        InputStream is = null;

        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();

        for (EnumResLocation loc : fileLocs) {
            switch (loc) {
            case Assets:
                is = findInAssets(resources, fileName);
                break;

            case Res_Raw:
                is = findResource(resources, String.format("%s:raw/", packageName), fileName);
                break;

            case Res_Xml:
                is = findResource(resources, String.format("%s:xml/", packageName), fileName);
                break;

            default:
                break;
            }

            if (is != null)
                break;
        }
        return is;
    }

    private static InputStream findInAssets(Resources resources, OMFilename fileName) {
        InputStream is = null;

        if (resources != null) {
            List<String> fileNameList = fileName.getFileNamesWithVariedExtn();
            for (String file : fileNameList) {
                try {
                    is = resources.getAssets().open(file);
                    break;
                } catch (IOException e) {
                    // try the next name variant
                }
            }
        }
        return is;
    }

    private static InputStream findResource(Resources resources, String prefix, OMFilename fileName) {
        InputStream is = null;
        int resId = 0;
        List<String> fileNameList = fileName.getFileNamesWithVariedExtn();
        for (String file : fileNameList) {
            // getIdentifier returns 0 for a name that does not exist, which moves the search on to
            // the next variant.
            resId = resources.getIdentifier(prefix + file, null, null);
            if (resId != 0) {
                is = resources.openRawResource(resId);
                break;
            }
        }
        return is;
    }

    public boolean isCheckCredEnabled() {
        boolean credentialsCheckFlag = mEngineXml.getCredentialsCheck();
        boolean accountCacheEdit = getAccounts().allowEditCache();
        // Credential checking requires both the engine.xml flag and an editable account cache.
        return (accountCacheEdit && credentialsCheckFlag);
    }

    /**
     * Creates the VPN configuration for this profile.
     */

    public void loadVpnConfig() {
        // Builds the VPN config from this instance. It runs after the other loaders in loadConfig,
        // and again on a locale change.
        Log.i(TAG, "loadVpnConfig");
        mVpnConfig = new VpnConfig(mContext, this);
    }


    public VpnConfig getVpnConfig() {
        return mVpnConfig;
    }
    public String getKronosDnsHostNameSuffix()
    {
        return mProfileBuilder.getKronosDnsHostNameSuffix();
    }

    public boolean isRebranded() {
        return mUiconfigXml.isRebranded();
    }

    public String getAmIOnUrl() {
        return AppParams.getAmIOnUrl();
    }

    /**
     * Method to clear the directories list read from engine.xml
     */
    public synchronized static void clearDirectories() {
        // Static, and acts only on the main instance's engine data.
        mInstance.mEngineXml.clearDirectories();
    }

    /**
     * Reloads engine.xml into a new EngineXml; directory XMLs are not loaded.
     */
    public synchronized static void loadDirectories() {
        // Static overload that re-reads only engine.xml for the main instance, into a new
        // EngineXml. The directory XML list and the FHIS cache are not touched.
        try {
            mInstance.mEngineXml = new EngineXml();
            mInstance.loadEngineConfig();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    public String getLogServiceUrl() {
        return mProfileBuilder.getLogServiceUrl();
    }

    public String getAmiPassValidateURL() {
        return mProfileBuilder.getAmiPassValidateURL();
    }

    public boolean allowedInSecureLogin(String userName) {
        return mCustomCMPolicy.allowedInSecureLogin (userName);
    }

    public boolean ismAmiPassEnabled() {
        return mFeaturesConfig.ismAmiPassEnabled();
    }

    public String getmAmiPassEnabledAction()
    {
        return mFeaturesConfig.getmAmiPassEnabledAction();
    }

    public String getOaaAuthRequestURL() {
        return mProfileBuilder.getOaaAuthRequestUrl();
    }

    public String getOaaSessionStopURL() {
        return mProfileBuilder.getOaaSessionStopUrl();
    }

    public String getiPassNetworkIcon() {
        // A fixed file name that is not read from any configuration file.
        return "ipass.png";
    }
}
