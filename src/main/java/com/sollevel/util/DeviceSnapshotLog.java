/*
 * Writes a JSON snapshot of device, platform and application state to deviceSnapshotLog.json in
 * the app's private "LOG" directory. createSnapshot assembles the top-level object from
 * deviceInfo, platformInfo, appInfo and, when requested, privateInfo. Each of these builders
 * catches its own exceptions and returns whatever fields it managed to set before a failure. The
 * file is overwritten on every call, and synchronization keeps concurrent snapshots from
 * interleaving. Small getters wrap Build fields with null2Empty, and setValue writes JSON null for
 * null or empty strings.
 */
package com.sollevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sollevel.R;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.DsPref;
import com.sollevel.data.UserPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSnapshotLog
{
    private static final String TAG = "OM.DeviceSnapshotLog";

    private static final String PRIVATE_INFORMATION = "privateinfo";
    private static final String ACTIVATION_EMAIL = "activationemail";
    private static final String EMAIL = "email";
    private static final String USERNAME = "username";
    private static final String PREFIX = "prefix";
    private static final String DOMAIN = "domain";

    private static final String DEVICE_INFORMATION = "deviceinfo";
    private static final String DEVICE_MODEL = "model";
    private static final String DEVICE_VENDOR = "vendor";
    private static final String DEVICE_LOCALE = "locale";
    private static final String TIMEZONE = "timezone";
    private static final String OS_VERSION = "osversion";
    private static final String HARDWARE_VENDOR = "hardwarevendor";
    private static final String ARCHITECTURE = "architecture";
    private static final String SUPPORTED_ABI = "supportedabi";
    private static final String BOARD = "board";
    private static final String PRODUCT = "product";
    private static final String DISPLAY = "display";
    private static final String INDUSTRIAL_DESIGN_NAME = "industrialdesignname";
    private static final String TOTAL_INTERNAL_MEMORY = "totalinternalmemory";
    private static final String TOTAL_AVAILABLE_MEMORY = "totalavailablememory";

    private static final String PLATFORM_INFORMATION = "platform";
    private static final String ANDROID_SDK = "androidsdk";
    private static final String ANDROID_ID = "androidid";
    private static final String BOOTLOADER = "bootloader";

    private static final String APPLICATION_INFORMATION = "appinfo";
    /**
     * This has the same text as PLATFORM_INFORMATION but is used as a key inside the deviceinfo
     * object, so the two keys never share an object.
     */
    private static final String PLATFORM = "platform";
    private static final String PACKAGE_NAME = "packagename";
    private static final String BRAND_NAME = "brandname";
    private static final String DEVICE_ID = "deviceid";
    private static final String ACTIVATION_STATUS = "activationstatus";
    private static final String INSTALLATION_DATE = "installationdate";
    private static final String PROFILE_UPDATED_DATE = "profileupdateddate";
    private static final String IPASS_INTERNAL_VERSION = "ipassinternalversion";
    private static final String IPASS_CONFIGURATION_VERSION = "ipassconfigurationversion";
    private static final String COMPANY_ID = "companyid";
    private static final String PROFILE_ID = "profileid";
    private static final String PROFILE_VERSION = "profileversion";
    private static final String CLIENT_ID = "clientId";
    private static final String PRODUCT_NAME = "productname";
    private static final String PRODUCT_VERSION = "productversion";
    private static final String SDK_VERSION = "sdkversion";
    private static final String IXVIRIO_UUID = "duuid";

    private static final String SNAPSHOT_FILE_NAME = "deviceSnapshotLog.json";

    /**
     * SimpleDateFormat is not thread-safe; this shared instance is used only by appInfo, which
     * runs only under createSnapshot's class lock. "Z" appends a numeric offset such as +0530.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ",
            Locale.US);

    public synchronized static void createSnapshot(Context context, boolean isPrivateInfo)
    {
        // getDir creates the directory if it is missing, naming it with the platform's "app_"
        // prefix, so the file lands in app_LOG.
        File dataDir = context.getDir("LOG", Context.MODE_PRIVATE);
        File snapshotFile = new File(dataDir + File.separator + SNAPSHOT_FILE_NAME);

        PrintWriter out = null;
        try
        {
            // false means truncate, so the file only ever holds the latest snapshot.
            out = new PrintWriter(new FileWriter(snapshotFile, false));

            JSONObject snapshot = new JSONObject();
            snapshot.put(DEVICE_INFORMATION, deviceInfo(context));
            snapshot.put(PLATFORM_INFORMATION, platformInfo(context));
            snapshot.put(APPLICATION_INFORMATION, appInfo(context));

            if (isPrivateInfo)
            {
                snapshot.put(PRIVATE_INFORMATION, privateInfo(context));
            }

            out.write(snapshot.toString());
            out.flush();
        }
        catch (Exception e)
        {
            // If building the JSON throws after the writer opened, the file is left empty because
            // opening it already truncated it.
            Log.e(TAG, e.getMessage());
        }
        finally
        {
            // out stays null when the FileWriter could not be created, for example when the
            // directory is not writable.
            if (out != null)
            {
                out.close();
            }
        }
    }

    private static JSONObject privateInfo (Context context){
        UserPref userPref = UserPref.getInstance(context);
        // This flag selects how missing values appear. In the else branch, org.json's put with a
        // null value removes the key, so nulls are omitted and empty strings appear as "". In the
        // auto-assigned branch, both cases become JSON null.
        boolean isAutoAssignedCredentials = userPref.isAutoAssignedCredentials();
        String activationEmail = userPref.getActivationEmail();
        String email = userPref.getEmail();
        String username = userPref.getUserName();
        String prefix = userPref.getPrefix();
        String domain = userPref.getDomain();
        JSONObject jsonObject = new JSONObject();
        try {
            // If auto assigned credentials, empty values are stored as JSON null
            if (isAutoAssignedCredentials) {
                jsonObject = setValue(jsonObject, ACTIVATION_EMAIL, activationEmail);
                jsonObject = setValue(jsonObject, EMAIL, email);
                jsonObject = setValue(jsonObject, USERNAME, username);
                jsonObject = setValue(jsonObject, PREFIX, prefix);
                jsonObject = setValue(jsonObject, DOMAIN, domain);
            } else {
                jsonObject.put(ACTIVATION_EMAIL, activationEmail);
                jsonObject.put(EMAIL, email);
                jsonObject.put(USERNAME, username);
                jsonObject.put(PREFIX, prefix);
                jsonObject.put(DOMAIN, domain);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return jsonObject;
    }

    private static JSONObject deviceInfo(Context context)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // A null or empty configured platform is reported as "Android".
            String platform = Config.getInstance(context).getPlatform();
            if (StringUtil.isNullOrEmpty(platform))
                platform = "Android";

            // true requests the daylight-saving variant of the short English zone name, whatever
            // the current date is.
            String tz = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT, Locale.ENGLISH);
            long availableMem = Util.getFreeInternalMemoryInMB();
            long totalMem = Util.totalInternalMemoryInMB();

            jsonObject.put(PLATFORM, platform);
            jsonObject.put(OS_VERSION, DeviceInfo.getAndroidRelease());
            jsonObject.put(DEVICE_VENDOR, getManufacturer());
            jsonObject.put(DEVICE_MODEL, getModel());
            // The Locale object is stored as is and serialized through its toString, for example
            // "en_US".
            jsonObject.put(DEVICE_LOCALE, Locale.getDefault());
            jsonObject.put(HARDWARE_VENDOR, getHardware());
            jsonObject.put(ARCHITECTURE, getArchitecture());
            JSONArray jsonArray = new JSONArray();
            // Before Lollipop this array always has exactly two entries, taken from the legacy
            // CPU_ABI fields.
            for (String abi : getSupportedABIs())
            {
                jsonArray.put(abi);
            }
            jsonObject.put(SUPPORTED_ABI, jsonArray);
            jsonObject.put(BOARD, getBoard());
            jsonObject.put(PRODUCT, getProduct());
            jsonObject.put(DISPLAY, getDisplay());

            jsonObject.put(INDUSTRIAL_DESIGN_NAME, getDevice());
            jsonObject.put(TIMEZONE, tz);

            // Both memory values are in megabytes, as returned by Util.
            jsonObject.put(TOTAL_INTERNAL_MEMORY, totalMem);
            jsonObject.put(TOTAL_AVAILABLE_MEMORY, availableMem);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return jsonObject;
    }

    private static JSONObject platformInfo(Context context)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put(ANDROID_SDK, DeviceInfo.getAndroidSdkVersion());
            // getAndroidID can produce a fresh random value on each call when the system ID is
            // unusable, so androidid may differ between snapshots, while deviceid in appinfo stays
            // fixed.
            jsonObject.put(ANDROID_ID, DeviceInfo.getAndroidID(context));
            jsonObject.put(BOOTLOADER, getBootloader());
        }
        catch (JSONException e)
        {
            // Only JSONException is caught here, and it is printed to stderr rather than logged
            // through Log.
            e.printStackTrace();
        }

        return jsonObject;
    }

    private static JSONObject appInfo(Context context)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            Config config = Config.getInstance(context);
            ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(context);

            // On first use this may generate the ID and save it to preferences as a side effect.
            String deviceId = DeviceInfo.getSecuredDeviceId(context);
            String iPassInternalVersion = context.getString(R.string.ipass_internal_version_number);
            String iPassConfigurationVersion = context.getString(R.string.ipass_configuration_version);
            String companyId = StringUtil.null2Empty(config.getCompanyID());
            String profileId = StringUtil.null2Empty(config.getProfileID());
            // A missing profile version becomes the literal text "null", whereas missing company
            // and profile IDs become empty strings.
            String profileVersion = config.getProfileVersion() != null ?
                    config.getProfileVersion() : "null";

            String installDate = null;
            try
            {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                // firstInstallTime is milliseconds since the epoch, formatted here with the local
                // offset; on failure installDate stays null and is written as "".
                installDate = mDateFormat.format(packageInfo.firstInstallTime);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e(TAG, e.getMessage());
            }

            String clientId = StringUtil.null2Empty(ApplicationPrefs.getInstance(context).getClientID());
            String ixviRioUuid = DsPref.getInstance(context).getUuid();

            int prefsActivationState = appPrefs.getAppActivatedState();

            String activationStatus = "";
            // Codes 0 to 3 map to Unactivated, Default, Activated and Suspended; any other code
            // leaves the status as an empty string.
            switch (prefsActivationState)
            {
                case 2:
                    activationStatus = "Activated";
                    break;
                case 3:
                    activationStatus = "Suspended";
                    break;
                case 1:
                    activationStatus = "Default";
                    break;
                case 0:
                    activationStatus = "Unactivated";
                    break;
                default:
                    break;
            }

            jsonObject.put(BRAND_NAME, context.getString(R.string.entity_name));
            jsonObject.put(PACKAGE_NAME, context.getPackageName());
            jsonObject.put(ACTIVATION_STATUS, activationStatus);
            jsonObject.put(DEVICE_ID, deviceId);
            jsonObject.put(INSTALLATION_DATE, StringUtil.null2Empty(installDate));
            // setValue makes a missing profile update date appear as JSON null instead of "" or
            // being left out.
            jsonObject = setValue(jsonObject, PROFILE_UPDATED_DATE,
                    appPrefs.getProfileUpdate());
            jsonObject.put(IPASS_INTERNAL_VERSION, iPassInternalVersion);
            jsonObject.put(IPASS_CONFIGURATION_VERSION, iPassConfigurationVersion);
            jsonObject.put(SDK_VERSION, Util.getSDKVersion());
            jsonObject.put(PRODUCT_NAME, Util.getProductName(context));
            jsonObject.put(PRODUCT_VERSION, Util.getProductVersion(context));
            jsonObject.put(COMPANY_ID, companyId);
            jsonObject.put(PROFILE_ID, profileId);
            jsonObject.put(PROFILE_VERSION, profileVersion);
            jsonObject.put(CLIENT_ID, clientId);
            // The UUID follows the same rule: null or empty becomes JSON null.
            jsonObject = setValue(jsonObject, IXVIRIO_UUID, ixviRioUuid);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Returns an empty string when /proc/cpuinfo cannot be opened or read, since arch is set only
     * after a successful readLine.
     */
    static String getArchitecture()
    {
        String arch = "";
        String cpuInfo = "";
        BufferedReader cpuReader = null;
        try
        {

            cpuReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try
            {
                // From Lollipop any reported 64-bit ABI gives "64-bit"; otherwise only the first
                // line of cpuinfo is checked: "aarch64" there gives "64-bit", anything else "32-bit".
                cpuInfo = cpuReader.readLine();
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && Build.SUPPORTED_64_BIT_ABIS.length > 0) || cpuInfo.contains("aarch64"))
                {
                    arch = "64-bit";
                }
                else
                    arch = "32-bit";

            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, e.getMessage());
        }
        finally
        {
            // The reader is closed in finally even after a read error, and a failure to close is
            // only logged.
            if (cpuReader != null)
            {
                try
                {
                    cpuReader.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return arch;
    }

    public static String getManufacturer()
    {
        return StringUtil.null2Empty(Build.MANUFACTURER);
    }

    public static String getModel()
    {
        return StringUtil.null2Empty(Build.MODEL);
    }

    static String getHardware()
    {
        return StringUtil.null2Empty(Build.HARDWARE);
    }

    static String getBootloader()
    {
        return StringUtil.null2Empty(Build.BOOTLOADER);
    }

    static String getBoard()
    {
        return StringUtil.null2Empty(Build.BOARD);
    }

    @SuppressWarnings("deprecation")
    static String[] getSupportedABIs()
    {
        // API 21 and later provide the full list of supported ABIs through SUPPORTED_ABIS; earlier
        // releases expose only the two legacy fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return Build.SUPPORTED_ABIS;
        }
        else
        {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
    }

    static String getProduct()
    {
        return StringUtil.null2Empty(Build.PRODUCT);
    }

    static String getDisplay()
    {
        return StringUtil.null2Empty(Build.DISPLAY);
    }

    public static String getDevice()
    {
        return StringUtil.null2Empty(Build.DEVICE);
    }

    /**
     * Returns the same object it was given, so callers that reassign the result just keep their
     * reference. A JSONException is logged and leaves the object without that key.
     */
    public static JSONObject setValue(JSONObject obj, String objectKey, String objectVal)
    {
        try
        {
            if (!StringUtil.isNullOrEmpty(objectVal))
                obj.put(objectKey, objectVal);
            else
                obj.put(objectKey, JSONObject.NULL);
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
        return obj;
    }
}
