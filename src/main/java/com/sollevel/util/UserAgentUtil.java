/*
 * Builds an HTTP user-agent string: getUserAgent prefers the http.agent system property, then a
 * string assembled from VM properties and android.os.Build fields, then DEFAULT_USER_AGENT, so it
 * never returns null or empty.
 */
package com.sollevel.util;

import android.os.Build;

public class UserAgentUtil
{
    private static final String TAG = "SMC.UserAgentUtil";

    private static final String JAVA_VM_NAME = "java.vm.name";
    private static final String JAVA_VM_VERSION = "java.vm.version";
    private static final String OS_NAME = "os.name";
    private static final String HTTP_AGENT = "http.agent";
    private static final String DEFAULT_USER_AGENT = "Dalvik (Linux; U; Android)";

    public static String getUserAgent()
    {
        String ua = "";
        try
        {
            ua = System.getProperty(HTTP_AGENT);
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        finally
        {
            // Runs in finally so the fallback applies both when the property is missing and when
            // reading it threw.
            if((StringUtil.isNullOrEmpty(ua)))
            {
                ua = getDefaultUserAgent();
                if(StringUtil.isNullOrEmpty(ua))
                    ua = DEFAULT_USER_AGENT;
            }
        }
        return ua;
    }

    private static String getDefaultUserAgent()
    {
        String userAgent = "";
        try
        {
            // Shape is vmName/vmVersion (osName;U;Android release;model;Build/id); missing
            // properties become empty text, so the result is empty only when formatting throws.
            userAgent = String.format("%s/%s (%s;U;Android %s;%s;Build/%s)",
                                      System.getProperty(JAVA_VM_NAME,""),
                                      System.getProperty(JAVA_VM_VERSION,""),
                                      System.getProperty(OS_NAME,""),
                                      Build.VERSION.RELEASE,Build.MODEL,Build.ID);
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return userAgent;
    }

}
