package com.sollevel.oaa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sollevel.data.UserPref;

public class OAAPref {

  private static final String TAG = "SMC.OAAPref";

  private static final String OAA_PREF = "oaa_pref";

  // OAA session records with credentials
  private static final String OAA_RECORD = "oaa_record";

  // OAA session start times
  private static final String OAA_SESSION_START = "oaa_session_start";

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(OAA_PREF, Context.MODE_PRIVATE);
  }

  /**
   * Saves OAA session record
   *
   * @param context
   * @param record
   * @return true if success, false otherwise
   */
  public static boolean setRecord(Context context, String record) {

    // Check whether the password is cached/persisted
    // records with credentials will be stored only in the below scenarios.
    UserPref userPref = UserPref.getInstance(context);
    // Records carry credentials, so they are saved only for auto-assigned credentials or when
    // remembering the password is on. Otherwise the previous record stays and false is returned.
    if (!userPref.isAutoAssignedCredentials() && !userPref.getRememberpwd()) {
      Log.e(TAG, "Session saving failed since the password caching is disabled");
      return false;
    }

    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putString(OAA_RECORD, record);
    // apply writes to disk asynchronously, though the new value is readable at once.
    editor.apply();
    return true;
  }

  public static String getRecord(Context context) {
    return getPrefs(context).getString(OAA_RECORD, "");
  }

  public static void setSessionStartData(Context context, String data) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putString(OAA_SESSION_START, data);
    editor.apply();
  }

  public static String getSessionStartData(Context context) {
    // Defaults to an empty object because the start-time methods parse this string directly and
    // would fail on an empty string.
    return getPrefs(context).getString(OAA_SESSION_START, "{}");
  }

  public static void clearOAAPrefs(Context context) {
    SharedPreferences pref = getPrefs(context);
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();
      editor.clear();
      // commit writes synchronously, so the clear is on disk when this returns.
      editor.commit();
    }
  }
}
