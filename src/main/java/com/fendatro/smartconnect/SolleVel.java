package com.fendatro.smartconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.reporting.ISMCReporting;
import com.fendatro.smartconnect.credential.ISMCCredentialManager;
import com.sollevel.R;
import com.sollevel.aca.AcaController;
import com.sollevel.aca.AcaRegistrationManager;
import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.CoreTrackerService;
import com.sollevel.auth.ISEELAccessHelper;
import com.sollevel.conn.database.LoginHistoryDbCreator;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.SMCDataMigration;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.log.LogHelper;
import com.sollevel.log.Logger;
import com.sollevel.permissions.ISMCPermissionRequestCallback;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.service.KeepAliveService;
import com.sollevel.themis.ThemisEcdhKeyExchanger;
import com.sollevel.uicallbacks.IBaseCallback;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.update.AuthorizationManager;
import com.sollevel.update.ClientInitializer;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.AppParams;
import com.sollevel.util.BatteryUtil;
import com.sollevel.util.EncryptionUtil;
import com.sollevel.util.Log;
import com.sollevel.util.OMConfigMigrator;
import com.sollevel.util.Util;
import com.sollevel.util.ZipUtil;
import com.sollevel.util.iPassFile;

import java.io.File;

/**
 *  Entry point class to the Smart Client SDK on Android.  Initialize it before using
 *  other SDK APIs.
 *
 */

public class SolleVel {
    private static final String TAG = "SolleVel";

    private static ApplicationPrefs sApplicationPref;
    private static Context sContext;
    private static ClientTracker mClientTracker;
    private static SMCReporting sSMCReporting;
    private static SMCConnectionManager sSMCConnectionManager;
    private static SMCDeviceStatusCheckManager sSMCDeviceStatusCheckManager;
    private static SMCUsageTracker sSMCUsageTracker;
    private static ProvisionManager sProvisionManager;
    private static boolean mIsInitialized;

    /**
     * Initialize the client SDK.  Use the other API to check the client activation state and use it to
     * call the provision API.
     *
     * @param sdkKey           SDK key assigned through the Partner Web.
     * @param context          Android Application context.
     * @throws SMCException on error.
     */
    public synchronized static void initialize(String sdkKey, Context context) throws SMCException {
        initialize(sdkKey, context, null, true);
    }

    /**
     * Initialize the client SDK.
     * Use the other API to check the client activation state and use it to call the provision API.
     *
     * @param sdkKey       SDK key assigned through the Partner Web.
     * @param context      Android Application context.
     * @param baseCallback The callback to be initialzed by client
     * @param isSdkUpgdrade To determine whether SDK or client app is upgrade
     * @throws SMCException on error.
     */

    public synchronized static void initialize(String sdkKey, Context context, IBaseCallback baseCallback, boolean isSdkUpgdrade)
                                        throws SMCException {
        // Initialization is guarded by mIsInitialized, so a second call only updates the stored
        // SDK key and logs a warning. The context null check comes before the key check, so
        // sContext is set even when the key is rejected.
        ICoreCallback coreCallback;
        if (context == null) {
            throw new SMCException("Provide context object is not of Application Context");
        }
        // Setting sContext is what checkSdkInitialization tests, so the getters pass after this
        // point even if initialize later throws.
        sContext = context;
        if (sApplicationPref == null) {
            sApplicationPref = ApplicationPrefs.getInstance(context);
        }
        if (sdkKey == null || sdkKey.isEmpty()) {
            throw new SMCException("Provided SDK key is null or empty");
        }
        sApplicationPref.setSDKKey(sdkKey);
        if (!mIsInitialized) {
            Logger.init(sContext);
            Log.createInstance(sContext, true);
            Log.i(TAG, "initialize entered, is already initialized " + mIsInitialized);
            Log.i(TAG, "SDK version:", Util.getSDKVersion());
            EventCenter.getInstance().initialize(sContext);

            AppParams.setcontext(sContext);
            EncryptionUtil.init();

            // A callback that is not an ICoreCallback is dropped and replaced by the default
            // CoreCallback, just as a null one is.
            if (baseCallback == null) {
                coreCallback = new CoreCallback(context);
            } else {
                if (!(baseCallback instanceof ICoreCallback)) {
                    coreCallback = new CoreCallback(context);
                } else {
                    coreCallback = (ICoreCallback) baseCallback;
                }
            }


            // Initialize config storage locations before the app data migration below.
            Config.getInstance(sContext);

            // If the app version changes, extract new configs and do clean up work.
            int oldVersion = sApplicationPref.getStoredAppVersionCode();
            // getVersionCode calls checkSdkInitialization, which passes here only because sContext
            // was set above. It returns 0 when the package lookup fails, and that counts as a
            // version change.
            int currentVersion = getVersionCode();

            if (oldVersion != currentVersion) {
                Log.i(TAG, String.format("App version changed from = %d to %d", oldVersion,
                        currentVersion));

                // Bundled configs are re-extracted only when the stored app version differs from
                // the running one. A fresh install has a different stored value, so it extracts
                // too.
                extractBundledConfigResources(coreCallback);

                // Resetting the last update time to 0 makes the next update check treat the
                // configs as never updated.
                sApplicationPref.setLastUpdate(0);

                // The new version is stored only after extraction, so a crash mid-extraction
                // repeats the work on the next start.
                sApplicationPref.storeCurrentAppVersionCode();
            }

            sSMCConnectionManager = SMCConnectionManager.getInstance(sContext);
            SMCUtil.init(context, sSMCConnectionManager);
            sSMCDeviceStatusCheckManager = SMCDeviceStatusCheckManager.getInstance(sContext);
            sProvisionManager = ProvisionManager.getInstance(sContext);
            sProvisionManager.setProvisionManagerCallback(coreCallback);

            ClientInitializer.getInstance(sContext, coreCallback);
            AuthorizationManager.getInstance(context, coreCallback);
            sSMCReporting = new SMCReporting(sContext);
            ISEELAccessHelper.getInstance(context).initialize(context);

            // Analytics may be disabled for this package
            if (!Util.isAnalyticsDisabled(sContext)) {
                mClientTracker = new ClientTracker(sContext, false);
                CoreTrackerService.getInstance().initialize(sContext, mClientTracker);
            } else {
                Log.i(TAG, "Analyitcs is disabled for this package");
            }



            //initialize ACA registration
            AcaRegistrationManager.getInstance(sContext).registerCallback(coreCallback);

            //initialize ACA state service
            AcaController.getInstance(sContext);

            BatteryUtil.init();

            ThemisEcdhKeyExchanger.getInstance(sContext);

            //init login history database
            LoginHistoryDbCreator.getInstance(sContext);

            setLogLevel();

            // The flag is set before the activation-state handling and the data migration, so an
            // exception after this point still leaves the core marked initialized and later calls
            // will not retry.
            mIsInitialized = true;

            // Activated state 3 is suspended and 2 is activated, as read by isActivated and
            // suspend. A suspended app starts with its config directories cleared, and an
            // activated one reloads its manager data.
            if (sApplicationPref.getAppActivatedState() == 3){
                Config.clearDirectories();
            } else if (sApplicationPref.getAppActivatedState() == 2) {
                sProvisionManager.loadSMCManagerData();
            }

            // handleUpgrade runs on every first initialization, not only when the version changed;
            // the flag is passed through.
            SMCDataMigration.getInstance(sContext).handleUpgrade(isSdkUpgdrade);

            if (isSdkUpgdrade) {
                sendProvisionEvent(true);
                AcaRegistrationManager.getInstance(sContext).setSelectiveDelete(true);

            }

            // The keep-alive service is started only on pre-O devices with a pre-O target SDK and
            // when stop_notification is false. On newer platforms background service starts are
            // restricted.
            if (allowBackgroundService())
            {
                Log.i(TAG, "Starting Notification Service");
                Intent serviceIntent = new Intent(context, KeepAliveService.class);
                context.startService(serviceIntent);
            }
        } else {
            Log.w(TAG, "Core was already initialized");
        }
        Log.i(TAG, "initialize exit");
    }

    private static boolean allowBackgroundService() {
        // All three conditions must hold; any one failing disables the service.
        boolean stopNotification = sContext.getResources().getBoolean(R.bool.stop_notification);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                Util.getTargetVersion(sContext) < Build.VERSION_CODES.O
                && !stopNotification) {
            Log.i(TAG, "Background service allowed");
            return true;
        } else {
            Log.i(TAG, "Background Service not allowed");
            return false;
        }
    }

    private static void setLogLevel() {
        // The resource is named production_build, and true means a production build. That selects
        // INFO; otherwise DEBUG is used, so non-production builds log at the more verbose level.
        boolean debugMode = sContext.getResources().getBoolean(R.bool.production_build);
        Log.i(TAG, "debug build=", (debugMode ? "OFF" : "ON"));
        //Add to the logs that on which LogLevel it was initially set.
        // If the value is set to false, using the else part will ensure that
        // the log level is set to DEBUG for the em client.
        int logLevelToBeSet;
        if (debugMode) {
            logLevelToBeSet = android.util.Log.INFO;
        } else {
            logLevelToBeSet = android.util.Log.DEBUG;
        }
        Log.i(TAG, "LogLevel to bet set=", Integer.toString(logLevelToBeSet));
        Log.setLogLevel(logLevelToBeSet);
    }

    /**
     * Send provision intent.
     *
     * @param sendAll send events to both internal and external subscribers
     */
    static void sendProvisionEvent(boolean sendAll) {
        sProvisionManager.sendProvisionIntent(ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS,
                sendAll);
    }

    /**
     * Get activation status.
     *
     * @return activation status value - 4 means activated and 0 means not activated.
     * @throws SMCException on error.
     */
    public static int getActivationStatus() throws SMCException {
        checkSdkInitialization();
        int status = sApplicationPref.getAppActivatedState();
        // 2 = activated, 3 = suspended
        if (status == 2
                || status == 3) {
            return 4;
        }

        return 0;
    }

    /**
     * Is activated
     *
     * @return true if activated.
     * @throws SMCException on error.
     */
    public static boolean isActivated() throws SMCException {
        checkSdkInitialization();
        int status = sApplicationPref.getAppActivatedState();
        return (status == 2
                || status == 3);
    }

    /**
     * Is suspended
     *
     * @return true if suspended.
     * @throws SMCException on error.
     */
    public static boolean isSuspended() throws SMCException {
        checkSdkInitialization();
        return (sApplicationPref.getAppActivatedState() == 3);

    }

    /**
     * The client config is extracted in place. The om and partner configs go to temp directories
     * and are handed to the migrator together with the callback.
     */
    private static void extractBundledConfigResources(ICoreCallback coreCallback) {
        Config conf = Config.getInstance(sContext);
        extractClientConfig(conf);

        // Extracted files will go in temp directories; these zips are for migration.
        iPassFile omConfig = extractOmConfigToTemp(sContext);
        iPassFile partnerConfig = extractPartnerConfigToTemp(sContext);
        OMConfigMigrator.migrateFiles(sContext, conf, omConfig, partnerConfig, coreCallback);
    }

    private static void extractClientConfig(Config conf) {
        // The path is built under the bundle location. Its parent directory is checked only to
        // choose the log message, and extraction happens either way.
        String config = conf.makeConfigPath(Config.EnumLocation.Bundle, Config.EnumSubStore.OmClientConfig, "omclientconfig");
        iPassFile dir = new iPassFile(new File(config).getParent());
        if (dir.exists()) {
            Log.d(TAG, "replacing omclientconfig.zip contents.");
        } else {
            Log.d(TAG, "extracting fresh omclientconfig.zip.");
        }
        ZipUtil.extractZipResource(sContext, R.raw.omclientconfig, config);
    }

    // Extract bundled partnerconfig zip to temp directory.
    private static iPassFile extractPartnerConfigToTemp(Context context) {
        // The zip is written inside the temp directory, and the directory is returned for
        // migration.
        iPassFile partnerConfigDir = new iPassFile(context.getDir("temp_partnerconfig", Context.MODE_PRIVATE).getPath());
        ZipUtil.extractZipResource(sContext, R.raw.partnerconfig, partnerConfigDir.getPath() + File.separator + "partnerconfig.zip");
        return partnerConfigDir;
    }

    // Extract bundled omconfig zip to temp directory.
    private static iPassFile extractOmConfigToTemp(Context context) {
        iPassFile extractiPassFile = new iPassFile(context.getDir("temp_omconfig", Context.MODE_PRIVATE).getPath());
        ZipUtil.extractZipResource(sContext, R.raw.omconfig, extractiPassFile.getPath() + File.separator + "omconfig.zip");
        return extractiPassFile;
    }

    /**
     * Get application context.
     *
     * @return context
     * @throws SMCException on error.
     */
    public static Context getApplicationContext() throws SMCException {
        checkSdkInitialization();
        return sContext;
    }

    /**
     * Used to know the version of the application
     *
     * @return application version
     */
    public static int getVersionCode() throws SMCException {
        checkSdkInitialization();
        // Any lookup failure is logged and returns 0 instead of throwing.
        int versionCode = 0;
        try {
            versionCode = sContext.getPackageManager().getPackageInfo(sContext.getApplicationInfo().packageName, 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        Log.i(TAG, "Application Data Version:" + versionCode);
        return versionCode;
    }

    /**
     * Get log file.
     *
     * @throws SMCException on error.
     */
    @Deprecated
    public static void extractLogs() throws SMCException {
        checkSdkInitialization();
        LogHelper.extractLogs(sContext, null);
    }

    public static void extractLogs(ISMCLoggerCallback logger) throws SMCException {
        checkSdkInitialization();
        LogHelper.extractLogs(sContext, logger);
    }

    /**
     * Get connection manager object.
     *
     * @return connection manager object
     * @throws SMCException on error.
     */
    public static ISMCConnectionManager getConnectionManager() throws SMCException {
        checkSdkInitialization();
        return sSMCConnectionManager;
    }

    /**
     * Get SMCDeviceStatusCheckManager object
     *
     * @return object that will be used to register device status listener
     * @throws SMCException on error
     */
    public static ISMCDeviceStatusCheckManager getDeviceCheckManager() throws SMCException {
        checkSdkInitialization();
        return sSMCDeviceStatusCheckManager;
    }

    private static void checkSdkInitialization() throws SMCException {
        // Initialization is judged only by sContext being non-null, not by mIsInitialized, so
        // setsContext alone also satisfies this check.
        if (sContext == null) {
            throw new SMCException("SolleVel is not initialized!");
        }
    }

    /**
     * Set the UI component which is going to subscribe to the permission result
     *
     * @param callback used to get the result of permission grant after permission request dialog was displayed
     * @throws SMCException on error
     */
    public static void setPermissionCallback(ISMCPermissionRequestCallback callback) throws SMCException {
        checkSdkInitialization();
        RuntimePermissionHelper.getInstance(sContext).setPermissionRequestCallback(callback);
    }

    public static void removePermissionsCallback() throws SMCException {
        checkSdkInitialization();
        RuntimePermissionHelper.getInstance(sContext).removeRequestCallback();
    }

    /**
     * Method will be called when Activity.onRequestPermissionsResult() is invoked.
     * Implementers need to call this method.
     *
     * @param requestCode  int:          request code of the permission request
     * @param permissions  String[]:     requested permissions
     * @param grantResults int[]:        results for the corresponding permissions the value PERMISSION_GRANTED indicates granted, PERMISSION_DENIED indicates denied
     * @throws SMCException on error
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            throws SMCException {
        checkSdkInitialization();
        RuntimePermissionHelper.getInstance(sContext).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Suspends the SDK; For example, used by client application when EM client would be disabled
     * for example to use another VPN client.
     *
     * @throws SMCException on error.
     */
    public synchronized static void suspend() throws SMCException {
        checkSdkInitialization();
        // Suspend applies only from the activated state (2). Calling it when already suspended or
        // never activated does nothing.
        if (sApplicationPref.getAppActivatedState() == 3) {
            return;
        }
        if (sApplicationPref.getAppActivatedState() != 2) {
            return;
        }
        Log.i(TAG, "Enter suspend state of SDK");
        // The directories are cleared before the state changes. The prior state is saved before
        // switching to 3, so resume(false) can restore it.
        Config.clearDirectories();
        sSMCConnectionManager.onSuspendState();

        IpassNwListStore.getInstance(sContext).clearCache();
        // An exception from ClientInitializer is logged and does not stop the suspend.
        try {
            ClientInitializer.getInstance().onSuspendState();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        sApplicationPref.savePreSuspensionState();
        sApplicationPref.setActivatedState(3);
        sendProvisionEvent(false);
        Log.i(TAG, "***Suspended Service****");
    }

    /**
     * Resume the SDK.  Client application uses it when the EM client becomes enabled again.
     *
     * @throws SMCException on error.
     */
    public synchronized static void resume() throws SMCException {
        checkSdkInitialization();
        // Resume does nothing unless the app is suspended, and also does nothing when the device
        // status is 3.
        if (sApplicationPref.getAppActivatedState() != 3
                || sApplicationPref.getDeviceStatus() == 3) {
            return;
        }
        boolean reactivate = false;
        forceResume(reactivate);

    }

    /**
     * Resume the SDK.  Client application uses it when the client
     * becomes enabled again.
     */
    public static synchronized void resume(boolean reactivate) {
        forceResume(reactivate);
    }

    private static void forceResume(boolean reactivate) {
        Log.i(TAG, "Enter resume state of SDK");
        //reload the config directories
        Config.loadDirectories();
        sSMCConnectionManager.onResumeState();
        sProvisionManager.loadSMCManagerData();
        IpassNwListStore.getInstance(sContext).clearCache();

        // With reactivate set, the device status and ACA suspend index are cleared and the app is
        // forced to state 2. Without it, whatever state was saved at suspend is restored.
        if (reactivate) {
            sApplicationPref.setDeviceStatus(0);
            sApplicationPref.resetAcaSuspendIndex();
            sApplicationPref.setActivatedState(2);
        } else {
            sApplicationPref.restorePreSuspensionState();
        }
        sApplicationPref.setLastDemeterUploadTime(0); //force upload on next dmtr cycle.

        // start services if still activated
        if (sApplicationPref.getAppActivatedState() == 2) {

            try {
                ClientInitializer.getInstance().onResumeState();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        sendProvisionEvent(false);
        Log.i(TAG, "***Resumed Service****");
    }

    /**
     * Deactivates the app
     *
     * @throws SMCException on error.
     */
    public synchronized static void deactivate() throws SMCException {
        // There is no initialization check here, so calling deactivate before initialize
        // dereferences a null sProvisionManager.
        Log.i(TAG, "Deactivate entry");
        sProvisionManager.deactivate(true);
        Log.i(TAG, "Deactivate exit");
    }

    static void setsApplicationPref(ApplicationPrefs sApplicationPref) {
        SolleVel.sApplicationPref = sApplicationPref;
    }

    static void setsContext(Context sContext) {
        SolleVel.sContext = sContext;
    }

    /**
     * Get objects to perform Credential operations
     *
     * @return object by which Credential operations are performed
     * @throws SMCException on error
     */
    public static ISMCCredentialManager getSMCCredentialManager() throws SMCException {
        checkSdkInitialization();
        // Returns null when the app is not activated. Suspended apps count as activated here.
        if (isActivated()) {
            return sProvisionManager.getSMCCredentialManager();
        }
        return null;
    }

    /**
     * Get objects to perform Preference Profile operations
     *
     * @return object by which Preference Profile operations are performed
     * @throws SMCException on error
     */
    public static ISMCPreferenceProfileManager getSMCPreferenceProfileManager() throws SMCException {
        checkSdkInitialization();
        if (isActivated()) {
            return sProvisionManager.getSMCPreferenceProfileManager();
        }
        return null;
    }

    /**
     * Get objects to perform Ratings operations
     *
     * @return object by which Rating operations are performed
     * @throws SMCException on error
     */
    public static ISMCRating getSMCRatingManager() throws SMCException {
        checkSdkInitialization();
        if (isActivated()) {
            return sSMCConnectionManager.getSMCRatingManager();
        }
        return null;
    }

    /**
     * Get objects to perform Usage Tracker operations
     *
     * @return object to track the usage
     */
    public static SMCUsageTracker getUsageTracker() {
        // The tracker is created lazily without synchronization or an initialization check.
        if (sSMCUsageTracker == null) {
            sSMCUsageTracker = new SMCUsageTracker();
        }
        return sSMCUsageTracker;
    }

    /**
     * Get objects to perform reporting operations
     *
     * @return object by which Reporting operations are performed
     * @throws SMCException on error
     */
    public static ISMCReporting getSMCReporting() throws SMCException {
        checkSdkInitialization();
        return sSMCReporting;
    }
}
