/*
 * Static entry point for the hotspot HTTP calls: it lazily creates one shared IHotspotHttp on
 * first use and forwards every GET, POST and alive-check header call to it after logging the
 * request. It also installs a process-wide cookie store and pulls numeric query fields out of
 * alive-check URLs with regular expressions.
 */
package com.ixvirio.hotspot.core;

import android.os.Build;
import android.util.Log;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotspotHttp {

    private final static String TAG = "HotspotHttp";
    /**
     * Created once by getHttpManager and then reused, so alive-check headers added through it stay
     * in place for later transactions.
     */
    private static IHotspotHttp httpManager;

    private static IHotspotHttp getHttpManager() {
        if (httpManager == null) {
            // API level 19 and up gets the AutoCloseable subclass; older devices get the base URL
            // connection version.
            if (Build.VERSION.SDK_INT >= 19) {
              httpManager = new HotspotHttpAutoCloseableUrl();
            } else {
              httpManager = new HotspotHttpUrl();
            }
        }
        return httpManager;
    }

    // Used to send an HTTP GET or POST to the specified URL
    public static String[] httpPostForm(String url, String body,
	    boolean isFormBased, boolean ignoreCerts, String[] names,
	    String[] values) {
	String[] resArray = null;

	try {
	    Hotspot.hotspotLog(TAG, Log.INFO, "httpPostForm url: " + url);
	    Hotspot.hotspotLog(TAG, Log.INFO, "httpPostForm data: " + body);
	    Hotspot.hotspotLog(TAG, Log.INFO, "httpPostForm redir: "
		    + isFormBased);
	    Hotspot.hotspotLog(TAG, Log.INFO, "httpPostForm ignore: "
		    + ignoreCerts);
	    int i = 0;
	    // names must not be null and values must be at least as long; otherwise the exception is
	    // caught below and the method returns null.
	    for (String name : names) {
		Hotspot.hotspotLog(TAG, Log.INFO, "httpPostForm " + names[i]
			+ "=" + values[i]);
		i++;
	    }
	    // isAliveCheck is always true here, and the non-null body makes the manager take its POST
	    // path.
	    resArray = getHttpManager().httpTransaction(url, isFormBased, true, ignoreCerts, names, values, body);

	} catch (Exception e) {
	    Hotspot.hotspotLog(TAG, "httpPostForm failed: " + e);
	    Hotspot.hotspotLogStackTrace(TAG, e);
	}

	return resArray;
    }

    public static void addAliveCheckHeader(String name, String value) {
      Hotspot.hotspotLog(TAG, "addAliveCheckHeader name= " + name + " value=" + value);
      getHttpManager().addAliveCheckHeader(name, value);
    }

	public static void clearAliveCheckHeaders() {
		getHttpManager().clearAliveCheckHeaders();
	}

	public static String[] httpFetchUrl(String url, boolean isFormBased,
	        boolean isAliveCheck, boolean ignoreCerts, String[] names, String[] values) {
        try {
           Hotspot.hotspotLog(TAG, Log.INFO, "httpFetchUrl url: " + url);
           Hotspot.hotspotLog(TAG, Log.INFO, "httpFetchUrl redir: "
                   + isFormBased);
           Hotspot.hotspotLog(TAG, Log.INFO, "httpFetchUrl ignore: "
                   + ignoreCerts);
           int i = 0;
           for (String name : names) {
               Hotspot.hotspotLog(TAG, Log.INFO, "httpFetchUrl " + names[i]
                       + "=" + values[i]);
               i++;
           }

           // A null body selects the GET path in the manager.
           return getHttpManager().httpTransaction(url, isFormBased, isAliveCheck, ignoreCerts, names, values, null);
       } catch (Exception e) {
           Hotspot.hotspotLog(TAG, "httpFetchUrl failed: " + e);
           Hotspot.hotspotLogStackTrace(TAG, e);
       }

       return null;
   }

   public static void httpInitCookies() {
      Hotspot.hotspotLog(TAG, Log.INFO, "Setting up cookie support");
      CookieManager cookieManager = new CookieManager();
      // Installed as the default handler, so every HttpURLConnection in the process keeps cookies,
      // accepting only those from the server that set them.
      cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
      CookieHandler.setDefault(cookieManager);
   }

    public static String getAliveSsid(String url) {
        // find matches the first "s=" followed by digits anywhere in the URL, so
        // "?s=12&b=34&unique=1700&a=2" yields "12"; with no match the result is null.
        Pattern pattern = Pattern.compile("s=(\\d+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find())
            return matcher.group(1);
        else
            return null;
    }

    public static String getAliveBssid(String url) {
        Pattern pattern = Pattern.compile("b=(\\d+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find())
            return matcher.group(1);
        else
            return null;
     }

     public static long getAliveTimestamp(String url) {
     // The same example URL yields 1700; a missing field gives -1, and a number too large for a
     // long makes parseLong throw.
     Pattern pattern = Pattern.compile("unique=(\\d+)");
     Matcher matcher = pattern.matcher(url);
     if (matcher.find())
        return Long.parseLong(matcher.group(1));
      else
        return -1;
      }

      public static long getAliveAttempt(String url) {
      Pattern pattern = Pattern.compile("a=(\\d+)");
      Matcher matcher = pattern.matcher(url);
      if (matcher.find())
        return Long.parseLong(matcher.group(1));
      else
        return -1;
       }
  }
