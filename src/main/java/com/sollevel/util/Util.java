package com.sollevel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;

import com.sollevel.R;
import com.sollevel.data.UserPref;
import com.sollevel.themis.Crypto;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util
{
    private static final String TAG = "OM.Core.Util";

    /**
     * Lazy quantifier, so "!!!a!!! and !!!b!!!" gives two matches, "!!!a!!!" and "!!!b!!!", rather
     * than one span from the first to the last boundary.
     */
    private static final String FILTER_REGEX = "!!!.*?!!!";
    public static final String ENCRYPT_BOUNDARY = "!!!";

    /**
     * Compared case-insensitively in isValidBssid.
     */
    private static final String INVALID_BSSIDS[] = { "00:00:00:00:00:00" };

    /**
     * Filled by the first getAppId call and reused for every later call.
     */
    private static String mAppId = null;

    // Returns the sub directory inside the app directory, creating it if needed.
    // Returns null when no sub directory name is given.
    public static File getSubDirectory(Context context, String dir, String subDir)
    {
        File file = null;
        try
        {
            // getDir creates the directory if needed and runs before the subDir check, so the
            // parent exists even when the method then returns null.
            file = context.getDir(dir, Context.MODE_PRIVATE);

            if (StringUtil.isNullOrEmpty(subDir))
                return null;

            file = new File(file, subDir);

            try
            {
                // A failed mkdirs is ignored and the File is still returned, so callers must check
                // exists() themselves.
                if (!file.exists())
                    file.mkdirs();
            }
            catch (Exception ex)
            {
            }
        }
        catch (Exception e)
        {
            file = null;
        }

        return file;
    }

    public static boolean isValidBssid(String bssid)
    {
        try
        {
            // Null or empty is invalid, as is any entry of INVALID_BSSIDS in any letter case;
            // everything else counts as valid.
            if (StringUtil.isNullOrEmpty(bssid))
                return false;

            for (String invalid_bssid : INVALID_BSSIDS)
            {
                if(bssid.equalsIgnoreCase(invalid_bssid))
                    return false;
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return true;
    }

    public static boolean isIpassIconPresentInDirectory(Context context)
    {
        // getDir creates the Profile directory if missing, so the check reduces to whether the
        // fixed png file sits inside it.
        File dir = context.getDir("Profile", Context.MODE_PRIVATE);
        File fileIpass; //iPass icon file path
        if (dir != null)
        {
            fileIpass = new File (dir+"/ipassdirectory.png");
            if(fileIpass.exists())
                return true;
        }
        return false;
    }

    public static boolean isBranded(Context ctx)
    {        
        String packageName =  ctx.getPackageName();

        boolean isBranded = false;
        try
        {
            // Branded means the package name is absent from the resource list; if the resource
            // lookup throws, the result stays false.
            List<String> ipassPackages = Arrays.asList(ctx.getResources().getStringArray(R.array.packages_ipass));
            if (!ipassPackages.contains(packageName))
                isBranded = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return isBranded;
    }
    
    public static boolean isAnalyticsDisabled(Context ctx)
    {        
        String packageName =  ctx.getPackageName();

        boolean isAnalyticsDisabled = false;
        try
        {
            // Analytics count as disabled only when the package name appears in the resource list;
            // a failing lookup leaves false.
            List<String> analOffPackages = Arrays.asList(ctx.getResources().getStringArray(R.array.packages_analytic_off));
            if (analOffPackages.contains(packageName))
                isAnalyticsDisabled = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return isAnalyticsDisabled;
    }    
    

    public static String addEncDelimiter(String str)
    {
        // Null becomes empty first, so null yields "!!!!!!".
        str = ENCRYPT_BOUNDARY + StringUtil.null2Empty(str) + ENCRYPT_BOUNDARY;
        return str;
    }

    public static String getLogFilteredString(String str, int logEnc)
    {
        try
        {
            // Null and empty input both return "", never null.
            if (StringUtil.isNullOrEmpty(str))
                return "";
            
            // Uses find, so a single delimited span anywhere in the text selects the span-by-span
            // path.
            if(checkContains(FILTER_REGEX,str))
            {
                String newVal = "";
                
                Pattern pattern = Pattern.compile(FILTER_REGEX);
                Matcher matcher = pattern.matcher(str);
                while (matcher.find())
                {    
                    // The matcher runs over the original text, so rewriting str below does not
                    // disturb the remaining matches.
                    String origVal = matcher.group();
                    // "!" has no regex meaning, so this strips the literal boundaries, leaving
                    // "bob" from "!!!bob!!!".
                    String eachVal = origVal.replaceAll(ENCRYPT_BOUNDARY, "");
                    switch(logEnc)
                    {
                        case 1:
                            newVal = EncryptionUtil.encryptLogUsingAESWithPasswordIV(eachVal);
                            break;
                        case 2:
                            newVal = Base64.encodeToString(Crypto.getInstance().getSha256Digest( eachVal.getBytes()), Base64.NO_WRAP);
                            break;
                        default:
                            newVal = eachVal;
                    }
                    // replace swaps every copy of the span at once; with mode 2, "id !!!bob!!! and
                    // !!!bob!!!" gets both copies turned into "!!!<digest>!!!", and the later
                    // match of the same span then changes nothing.
                    str = str.replace(origVal, ENCRYPT_BOUNDARY+ newVal + ENCRYPT_BOUNDARY);
                }
            }
            else
            {
                // Without delimiters the whole string is transformed for modes 1 and 2; any other
                // mode falls through and returns it unchanged.
                switch(logEnc)
                {
                    case 1:
                        return EncryptionUtil.encryptLogUsingAESWithPasswordIV(str);
                    case 2:
                        return Base64.encodeToString(Crypto.getInstance().getSha256Digest( str.getBytes()), Base64.NO_WRAP);
                }
            }
            
        }
        catch(Exception ex)
        {
            // On an exception, str is returned with the replacements made so far.
            Log.e(TAG, ex.getMessage());
        }
        return str;
    }
    
    public static String obfuscateUsername(String str, int logEnc, boolean toAddDelimiter, Context ctx)
    {
        String mUserName = UserPref.getInstance(ctx).getUserName();
        return obfuscateParam(str, mUserName, logEnc, toAddDelimiter);
    }

    public static String obfuscateParam(String orgVal, String subVal, int logEnc, boolean toAddDelimiter)
    {
        try
        {
            // Nothing to replace, so the original comes back, with null turned into "".
            if (StringUtil.isNullOrEmpty(orgVal) || StringUtil.isNullOrEmpty(subVal))
                return StringUtil.null2Empty(orgVal);

            // Any logEnc other than 1 or 2 keeps the value itself, so mode 0 with toAddDelimiter
            // just marks it for later filtering.
            String newVal = subVal;
            switch(logEnc)
            {
                case 1:
                    newVal = EncryptionUtil.encryptLogUsingAESWithPasswordIV(subVal);
                    break;
                case 2:
                    newVal = Base64.encodeToString(Crypto.getInstance().getSha256Digest( subVal.getBytes()), Base64.NO_WRAP);
                    break;
            }
            if(toAddDelimiter)
                newVal = ENCRYPT_BOUNDARY + newVal + ENCRYPT_BOUNDARY;
            
            // quote makes subVal literal and quoteReplacement stops "$" or "\" in newVal being
            // read as group syntax; "login alice ok" with subVal "alice", mode 0 and delimiters
            // becomes "login !!!alice!!! ok".
            orgVal = orgVal.replaceAll(Pattern.quote(subVal), Matcher.quoteReplacement(newVal));
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return orgVal;
    }

    private static boolean checkContains(String stringFilter, String stringSrc)
    {
        // find succeeds on a match anywhere in the text, not only on the whole string.
        Pattern pattern = Pattern.compile(stringFilter);
        Matcher matcher = pattern.matcher(stringSrc);

        return matcher.find();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static long getFreeInternalMemoryInKB()
    {
        // The value is a byte count of space available on the data partition.
        long freeMemory;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            freeMemory = stat.getAvailableBytes();
        }
        else
        {
            // Before API 18 the byte count is block count times block size, with both held as long
            // so the product does not overflow int.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            freeMemory = availableBlocks * blockSize;
        }

        Log.i(TAG, "free memory of internal storage : ", freeMemory);
        return freeMemory;
    }

    public static long getFreeInternalMemoryInMB()
    {
        long freeMemory = getFreeInternalMemoryInKB();

        // Divides a byte count by 1,048,576; for example 3,221,225,472 becomes 3072, with any
        // remainder dropped.
        freeMemory = freeMemory / (1024 * 1024);
        
        Log.i(TAG, "free memory of internal storage in MB's: ", freeMemory);

        return freeMemory;
    }

    @SuppressLint("NewApi")
    public static long totalInternalMemoryInMB()
    {
        // Stays 0 below API 18, where getTotalBytes is not used.
        long totalMemory = 0;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            totalMemory = stat.getTotalBytes();
            totalMemory = (totalMemory / (1024 * 1024));
        }
        return totalMemory;
    }

    public static boolean isDebugBuild(Context ctx)
    {
        boolean isDebug = false;
        if (ctx != null)
        {
            // Debug means the production_build resource is false; a null context gives false.
            isDebug = !ctx.getResources().getBoolean(R.bool.production_build);
        }
        return isDebug;
    }

    public static int getTargetVersion(Context ctx)
    {
        int targetVersion = 0;
        try
        {
            // Reads targetSdkVersion from the app's own package info, returning 0 if the lookup
            // fails.
            targetVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, e.getMessage());
        }
        return targetVersion;
    }

    public static String getProductVersion(Context context)
    {
        // Returned as is when the package lookup fails.
        String version = "not found";
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "NameNotFoundException", e.getMessage());
        }
        return version;
    }
    
    public static String getProductName(Context context)
    {
        String productName = "not found";
        try
        {
            String packgeName = context.getPackageName();
            ApplicationInfo applicationInformation = context.getPackageManager().getApplicationInfo(packgeName, 0);
            // Only reached after a successful lookup, so "not found" marks a failed lookup and
            // "unknown" a null ApplicationInfo.
            productName = "unknown"; 
            if(applicationInformation != null)
                productName = (String)context.getPackageManager().getApplicationLabel(applicationInformation);
            
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "NameNotFoundException", e.getMessage());
        }
        return productName;
    }

    public static String getAppId(Context context)
    {
        // The first context's package name is kept; later calls ignore their context argument.
        if (StringUtil.isNullOrEmpty(mAppId))
        {
            mAppId = context.getPackageName();
        }

        return mAppId;
    }

    public static String invalidCharacterCheck(String str)
    {
        try
        {
            if (str != null)
            {
                // Matches when any of ? / < > | * : " { \ } occurs anywhere in the text.
                Pattern pattern = Pattern.compile(".*[?/<>|*:\"{\\\\}].*");
                Matcher matcher = pattern.matcher(str);
                if (matcher.matches())
                {
                    // Only text containing one of those characters is converted; other text is
                    // returned unchanged and null becomes "".
                    str = StringUtil.asciiToHex(str);
                }
            }
            else
            {
                str = "";
            }
        }
        catch (NullPointerException e)
        {
            Log.e(e.getMessage());
        }
        return str;
    }

    @SuppressLint("NewApi")
    public static boolean isDebuggable(Context context)
    {
        // Below KITKAT the flag is not checked and the method always reports false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            // This flag can be set by app authors in the AndroidManifest.xml, via the 'debuggable
            // attribute
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                return true;

        }

        return false;
    }

    public static String getSDKVersion()
    {
        // A fixed constant, unlike getProductVersion, which reads the installed package.
        return "1.12.1.813";
    }

    public static int getSignalPercent(int rssi)
    {
        // convert a RSSi to a percentage, -100 and below count as no signal
        int percent = 0;

        // -100 and below give 0; each dBm above that adds 2 percent, so -70 gives 60 and -40 would
        // give 120, capped to 100.
        if (rssi > -100)
        {
            percent = (rssi + 100) * 2;
            if (percent > 100)
                percent = 100;
        }
        return percent;
    }
}
