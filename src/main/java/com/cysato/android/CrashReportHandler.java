/*
 * Captures crashes as JSON reports, keeps each one in a private file and posts it to a crash
 * endpoint. On an uncaught exception, submit builds a report from the throwable, writes it to the
 * file named TAG and starts a background thread that posts it; the thread deletes the file only
 * when the server answers result "ok". run() resends a file left behind by an earlier crash. The
 * constructor gathers device and app details into userData, and these details are sent with every
 * report.
 */
package com.cysato.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler, Runnable {
  private static final int MIN_VERSION = 1;
  /**
   * Appended to the crash endpoint path, for example ".../report/crash/1".
   */
  private static final int MAX_VERSION = 1;

  /**
   * Used both as the log tag and as the name of the saved report file.
   */
  private static final String TAG = "com.cysato.android.CrashReportHandler";

  private Context mApp = null;
  /**
   * Captured when the object is built, so it is whatever handler was installed before this one.
   * uncaughtException passes crashes on to it.
   */
  private Thread.UncaughtExceptionHandler mDefaultUEH =
    Thread.getDefaultUncaughtExceptionHandler();
  private String appId;
  private String deviceId;
  private JSONObject userData;
  private JSONObject debugReport;

  /**
   * Device id loading is outside any try, so DbAdapter errors propagate from the constructor. An
   * exception while filling userData only stops the remaining keys from being added.
   */
  public CrashReportHandler(Context app, String appid, String did, String userEmail) {
    super();
    mApp = app;
    appId = appid;
    // get the device ID
    DbAdapter dbhelper = new DbAdapter(mApp, appId);
    dbhelper.open();
    loadDeviceInfo(dbhelper);
    dbhelper.close();
    dbhelper = null;

    userData = new JSONObject();
    try {
      userData.put("com.cysato.locale", mApp.getResources().getConfiguration().locale.getCountry());
      userData.put("com.cysato.model", Build.MODEL);
      userData.put("com.cysato.version", System.getProperty("os.version"));
      userData.put("com.cysato.version.incremental", String.valueOf(Build.VERSION.INCREMENTAL));
      userData.put("com.cysato.api", Build.VERSION.SDK_INT);
      userData.put("com.cysato.devicename", Build.DEVICE);
      userData.put("com.cysato.product", Build.PRODUCT);
      if (did != null) {
        userData.put("com.cysato.deviceid", did);
      }
      if (userEmail != null) {
        userData.put("com.cysato.email", userEmail);
      }
      String pname = mApp.getPackageName();
      PackageManager pm = mApp.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(pname, PackageManager.GET_META_DATA);
      userData.put("com.cysato.versionName", pi.versionName);
      userData.put("com.cysato.versionCode", pi.versionCode);
      pname = null;
      pm = null;
      pi = null;
    } catch (Exception e) {
    }
  }

  /**
   * Drops the last report reference. The saved file is not touched.
   */
  public void done() {
    debugReport = null;
  }

  @Override
  protected void finalize() throws Throwable {
    // Restores the earlier default handler, but only while this object is still the installed one.
    if (Thread.getDefaultUncaughtExceptionHandler().equals(this)) {
      Thread.setDefaultUncaughtExceptionHandler(mDefaultUEH);
    }
    super.finalize();
  }

  /**
   * A null message is recorded as "{null}". Stack frames become strings, and only the first cause
   * is included. A failure stops filling but still returns the partial object.
   */
  public JSONObject getDebugReport(Throwable th) {
    DecimalFormat mDf = new DecimalFormat("#0.");
    JSONObject mitems = new JSONObject();
    try {
      mitems.put("packageName", mApp.getPackageName());
      mitems.put("exception", th.toString());
      mitems.put("exceptionname", th.getClass().getName());
      String emsg = th.getMessage();
      if (emsg == null) {
        emsg = "{null}";
      }
      mitems.put("exceptionmessage", emsg);
      emsg = null;
      StackTraceElement[] stack = th.getStackTrace();
      JSONArray sa = new JSONArray();
      if (stack.length > 0) {
        for (int i = 0; i < stack.length; i++) {
          sa.put(stack[i].toString());
        }
      }
      mitems.put("exceptiontrace", sa);
      sa = null;
      stack = null;
      Throwable cause = th.getCause();
      if (cause != null) {
        sa = new JSONArray();
        mitems.put("cause", cause.toString());
        mitems.put("causename", cause.getClass().getName());
        emsg = cause.getMessage();
        if (emsg == null) {
          emsg = "{null}";
        }
        mitems.put("causemessage", emsg);
        emsg = null;
        stack = cause.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
          sa.put(stack[i].toString());
        }
        mitems.put("causetrace", sa);
        sa = null;
        stack = null;
      }
      th = null;

      final Date mCurDate = new Date();
      // The date carries the time zone name, and "timestamp" is epoch milliseconds from the same
      // Date.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz");
      mitems.put("date", sdf.format(mCurDate));
      mitems.put("timestamp", mCurDate.getTime());

      mitems.put("device", android.os.Build.FINGERPRINT);
      // read the manufacturer reflectively
      try {
        // Read by reflection, so if the field is missing only "make" is left out.
        mitems.put("make", android.os.Build.class.getField("MANUFACTURER").get(null));
      } catch (SecurityException ignore) {
      } catch (NoSuchFieldException ignore) {
      } catch (IllegalArgumentException ignore) {
      } catch (IllegalAccessException ignore) {
      }

      mitems.put("model", android.os.Build.MODEL);
      mitems.put("product", android.os.Build.PRODUCT);
    } catch (Exception e) {
    }
    return mitems;
  }

  /**
   * Resends a report saved by an earlier crash. If the file cannot be read or parsed it stays on
   * disk.
   */
  public void loadDebugReport() {
    // is there a crash report file?
    File crashFile = mApp.getFileStreamPath(TAG);
    // if not, return
    if (!crashFile.exists()) {
      crashFile = null;
      return;
    }
    StringBuilder crashData = new StringBuilder(2048);
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(crashFile)));
      String line = "";
      // Lines are joined without separators, which matches the single-line JSON that
      // saveDebugReport writes.
      while ((line = reader.readLine()) != null) {
        crashData.append(line);
      }

      reader.close();
      reader = null;
      Log.v(TAG, "-->[" + crashData + "]");
      // convert into a jsonobject
      JSONTokener tokener = new JSONTokener(crashData.toString());
      debugReport = (JSONObject) tokener.nextValue();
      send(debugReport, crashFile);
      crashFile = null;
    } catch (JSONException e) {
      crashFile = null;
    } catch (IOException e) {
      crashFile = null;
    }
  }

  /**
   * Creates and stores a random UUID the first time, so later calls return the same id.
   */
  void loadDeviceInfo(DbAdapter dbhelper) {
    // get the "deviceid"
    deviceId = dbhelper.getProperty("com.cysato.android.KEY_DEVICEID");
    if (deviceId == null) {
      deviceId = UUID.randomUUID().toString();
      dbhelper.saveProperty("com.cysato.android.KEY_DEVICEID", deviceId);
    }
  }

  @Override
  public void run() {
    // Running this on a background thread resends a leftover report without blocking the caller.
    loadDebugReport();
  }

  //save our crash report
  protected void saveDebugReport(JSONObject crashReportFields) {
    //write the file
    FileOutputStream trace;
    try {
      // MODE_PRIVATE overwrites any earlier report, so at most one report is held at a time.
      trace = mApp.openFileOutput(TAG, android.content.Context.MODE_PRIVATE);
      trace.write(crashReportFields.toString().getBytes());
      trace.close();
      if (trace != null) {
        //then send it
        send(crashReportFields, mApp.getFileStreamPath(TAG));
      }

    } catch (IOException ioe) {}
  }

  /**
   * Posts a form-encoded body of app id, device id, platform, API level, userData and the report
   * on a new thread. A failure is only logged, and the file stays for a later loadDebugReport.
   */
  public void send(final JSONObject crashReportFields, final File toDelete) {
    // send this!
    new Thread(new Runnable() {
      public void run() {
        try {
          StringBuilder data = new StringBuilder(2048);
          data.append("appid=").append(URLEncoder.encode(appId));
          // get the device ID
          data.append("&deviceid=").append(URLEncoder.encode(deviceId));
          data.append("&platform=").append(URLEncoder.encode("android"));
          data.append("&version=").append(URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT)));
          data.append("&userdata=").append(URLEncoder.encode(userData.toString()));
          data.append("&crashdata=").append(URLEncoder.encode(crashReportFields.toString()));
          StringBuilder ua = new StringBuilder(1024);
          ua.append("Android Cysato 1.0; ");
          ua.append("OS Version: ").append(System.getProperty("os.version"));
          ua.append("(").append(Build.VERSION.INCREMENTAL).append(");");
          ua.append("OS API Level: ").append(Build.VERSION.SDK_INT);
          ua.append(";");
          ua.append("Device: ").append(Build.DEVICE).append("; ");
          ua.append("Model: ").append(Build.MODEL);
          ua.append(" (").append(Build.PRODUCT).append(")");
          URLClient client = new URLClient(ua.toString());
          String result = client.executePost("https://connect.cysato.com/report/crash/" + MAX_VERSION, data.toString());
          if (result != null) {
            JSONTokener tokener = new JSONTokener(result);
            JSONObject response = (JSONObject) tokener.nextValue();
            // Only a JSON reply whose "result" is exactly "ok" removes the saved copy.
            if (response.has("result") && "ok".equals(response.getString("result"))) {
              // the report was accepted, remove the saved copy
              toDelete.delete();
            }
          }
        } catch (Exception e) {
          Log.v(TAG, "Exception submitting report:" + e.getMessage(), e);
        }
      }
    }).start();
  }

  public void submit(Throwable ex) {
    // The report is stored on the field as well, so done() can release it later.
    debugReport = getDebugReport(ex);
    saveDebugReport(debugReport);
  }

  /**
   * The report is written to disk synchronously before the earlier handler runs. If the process
   * ends before the send thread finishes, the file can still be resent later.
   */
  public void uncaughtException(Thread t, Throwable ex) {
    //get our error
    submit(ex);
    // check to see if there is an existing UncaughtExceptionHandler
    if (mDefaultUEH != null) {
      // let it handle the exception
      mDefaultUEH.uncaughtException(t, ex);
    }
  }
}
