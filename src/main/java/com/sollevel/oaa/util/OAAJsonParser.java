package com.sollevel.oaa.util;

import android.util.Log;

import com.google.gson.Gson;
import com.sollevel.oaa.data.AuthRequestParams;
import com.sollevel.oaa.data.SessionData;
import com.sollevel.oaa.data.SessionStopRequestParams;
import com.sollevel.util.StringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and rewrites the stored session record, one JSON object keyed by session id with a
 * serialized SessionData as each value. Methods take and return the whole string and do not
 * persist it. The start-time methods work on a separate object that maps a session id to a long.
 */
public class OAAJsonParser {

  private static OAAJsonParser       mInstance;
  private static final String        TAG               = "SMC.OAAJsonParser";
  /**
   * More than 50 sessions triggers eviction. Exactly 50 is kept as is.
   */
  private final int                  MAX_RECORD_LIMIT  = 50;

  /**
   * Lazily created singleton, synchronized so two threads cannot build separate instances.
   */
  public static synchronized OAAJsonParser getInstance() {
    if (mInstance == null) {
      mInstance = new OAAJsonParser();
    }
    return mInstance;
  }

  private OAAJsonParser() {

  }

  /**
   * Returns the stored data for given session id
   *
   * @param json - stored json for session data record
   * @param sessionId - session id
   * @return SessionData
   */
  public SessionData getSessionData(String json, String sessionId) {
    try {
      // A null or empty string yields an empty object, so an unknown session gives null rather
      // than an exception.
      JSONObject recordPrefs = getRecordJsonObject(json);

      if (recordPrefs.has(sessionId)) {
        JSONObject jsonObj = recordPrefs.getJSONObject(sessionId);
        SessionData sessionData = new Gson().fromJson(jsonObj.toString(), SessionData.class);

        // Usernames are stored through asciiToHex and converted back here. An entry holding only
        // one param object leaves the other null.
        if (sessionData.getAuthRequestParams() != null) {
          String username = StringUtil.hexToAscii(sessionData.getAuthRequestParams().getUsername());
          sessionData.getAuthRequestParams().setUsername(username);
        }

        if (sessionData.getSessionStopRequestParams() != null) {
          String username = StringUtil.hexToAscii(sessionData.getSessionStopRequestParams().getUsername());
          sessionData.getSessionStopRequestParams().setUsername(username);
        }

        return sessionData;
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed to get session data : " + e.getMessage());
    }

    return null;
  }

  /**
   * This method determines whether this session already has an authentication
   * record
   * @param json The json
   * @param sessionId The session ID
   * @return true if there is a session auth record, false otherwise
   */
  public boolean hasSessionAuthRecord(String json, String sessionId) {
    try {
      JSONObject recordPrefs = getRecordJsonObject(json);
      if (recordPrefs.has(sessionId)) {
        JSONObject jsonObj = recordPrefs.getJSONObject(sessionId);
        // True only when the auth part exists. An entry holding only stop params gives false.
        return jsonObj.has("authrequestparams");
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed check session record : " + e.getMessage());
    }
    return false;
  }

  /**
   * Add authRequestParams object to the session data record. If session-id already available in the json
   * file update, otherwise create a new session id record with authRequestParams
   *
   * @param json - session data record
   * @param sessionId - session id
   * @param authRequestParams - auth request params object
   * @return the updated json
   */
  public String addAuthRequestParams(String json, String sessionId, AuthRequestParams authRequestParams, String dialerId, String dialerCounter) {
    try {
      // Convert username to Hex
      String username = authRequestParams.getUsername();
      // This overwrites the username in the caller's object, so after the call it holds the
      // converted value. Passing the same object again would convert it a second time.
      username = StringUtil.asciiToHex(username);
      authRequestParams.setUsername(username);
      Gson gson = new Gson();

      JSONObject recordPrefs = getRecordJsonObject(json);

      // An existing entry keeps its dialer id, counter and creation time, and only its auth part
      // is replaced.
      if (recordPrefs.has(sessionId)) {
        // Session already recorded, e.g. with pending stop request params. Append
        JSONObject jsonObject = recordPrefs.getJSONObject(sessionId);
        JSONObject authParamsObject = new JSONObject(gson.toJson(authRequestParams));

        jsonObject.put("authrequestparams", authParamsObject);

      } else {
        SessionData sessionData = new SessionData();
        sessionData.setSessionId(sessionId);
        sessionData.setDialerId(dialerId);
        sessionData.setDialerCounter(dialerCounter);
        // The creation time decides eviction in checkRecordSizeAndUpdate.
        sessionData.setTimeCreatedInMs(System.currentTimeMillis());
        sessionData.setAuthRequestParams(authRequestParams);
        recordPrefs.put(sessionId, new JSONObject(gson.toJson(sessionData)));
      }

      // Null is returned on a JSON error.
      return recordPrefs.toString();

    } catch (JSONException e) {
      Log.e(TAG, "Failed to add Auth Request Params : " + e.getMessage());
    }

    return null;
  }

  /**
   * Add sessionStopRequestParams object to the session data record.If session-id already available in the json
   * file update, otherwise create a new session id record with sessionStopRequestParams
   *
   * @param json - session data record
   * @param sessionId - session id
   * @param sessionStopRequestParams - session stop request params object
   * @return the updated json
   */
  public String addSessionStopRequestParams(String json, String sessionId, SessionStopRequestParams sessionStopRequestParams,
                                            String dialerId, String dialerCounter) {
    try {
      // Convert username to Hex
      String username = sessionStopRequestParams.getUsername();
      // As in addAuthRequestParams, the caller's object is modified in place.
      username = StringUtil.asciiToHex(username);
      sessionStopRequestParams.setUsername(username);

      Gson gson = new Gson();
      JSONObject recordPrefs = getRecordJsonObject(json);

      if (recordPrefs.has(sessionId)) {
        // Session already recorded, e.g. with pending auth request params. Append
        JSONObject jsonObject = recordPrefs.getJSONObject(sessionId);
        JSONObject stopParamsObject = new JSONObject(gson.toJson(sessionStopRequestParams));
        jsonObject.put("sessionstoprequestparams", stopParamsObject);
      } else {
        SessionData sessionData = new SessionData();
        sessionData.setSessionId(sessionId);
        sessionData.setDialerId(dialerId);
        sessionData.setDialerCounter(dialerCounter);
        sessionData.setTimeCreatedInMs(System.currentTimeMillis());
        sessionData.setSessionStopRequestParams(sessionStopRequestParams);
        recordPrefs.put(sessionId, new JSONObject(gson.toJson(sessionData)));
      }
      return recordPrefs.toString();
    } catch (JSONException e) {
      Log.e(TAG, "Failed to add Session Stop Request Params : " + e.getMessage());
    }
    return null;
  }

  /**
   * Remove authRequestParams object from the json. If the session record has no sessionStopRequestParams
   * delete the session id record.
   *
   * @param json - session data record
   * @param sessionId - session id
   * @return the updated json
   */
  public String removeAuthRequestParams(String json, String sessionId) {
    try {
      JSONObject recordPrefs = getRecordJsonObject(json);
      if (recordPrefs.has(sessionId)) {
        JSONObject jsonObject = recordPrefs.getJSONObject(sessionId);
        if (jsonObject.has("sessionstoprequestparams")) {
          //-- we still have the SessionStopRequestParams so remove only the authRequestParams
          jsonObject.remove("authrequestparams");
        } else {
          //-- We dont have the SessionStopRequestParams so remove the session Id
          recordPrefs.remove(sessionId);
        }
        // Null is returned both when the session id is absent and on a JSON error.
        return recordPrefs.toString();
      }
    } catch (JSONException e) {
      Log.e(TAG, "Failed to remove Auth Request Params : " + e.getMessage());
    }
    return null;
  }

  /**
   * Remove sessionStopRequestParams object from the json. If the session record has no authRequestParams
   * delete the session id record.
   *
   * @param json - session data record
   * @param sessionId - session id
   * @return the updated json.
   */
  public String removeSessionStopRequestParams(String json, String sessionId) {
    try {
      JSONObject recordPrefs = getRecordJsonObject(json);
      if (recordPrefs.has(sessionId)) {
        JSONObject jsonObject = recordPrefs.getJSONObject(sessionId);
        if (jsonObject.has("authrequestparams")) {
          //-- we still have the AuthRequestParams so remove only the SessionStopRequestParams
          jsonObject.remove("sessionstoprequestparams");
        } else {
          //-- We dont have the AuthRequestParams so remove the session Id
          recordPrefs.remove(sessionId);
        }
        // As with auth removal, null means the id was absent or the JSON failed to parse.
        return recordPrefs.toString();
      }
    } catch (JSONException e) {
      Log.e(TAG, "Failed to remove Session Stop Request Params : " + e.getMessage());
    }
    return null;
  }

  /**
   * Returns the available session id's
   *
   * @param json
   * @return Iterator
   */
  public Iterator<String> getPendingSessionIds(String json) {
    try {
      JSONObject recordPrefs = getRecordJsonObject(json);
      // Null on parse failure. A null or empty string gives an empty iterator.
      return recordPrefs.keys();
    } catch (JSONException e) {
      Log.e(TAG, "Failed to get session ids : " + e.getMessage());
    }
    return null;
  }

  /**
   * Removes the oldest pending session from the json record if the record size exceeds the limit of 50
   *
   * @param json
   * @return the updated json.
   */
  public String checkRecordSizeAndUpdate(String json) {
    try {
      // This parses the string directly, unlike the record methods above, so an empty or null
      // string throws and ends in the null return.
      JSONObject recordPrefs = new JSONObject(json);
      // Only one entry is removed per call, so a record two or more over the limit stays over it.
      if (recordPrefs.length() > MAX_RECORD_LIMIT) {
        String removeKey = null;
        // Starting from now skips entries with no creation time or with one in the future.
        // Example: with 51 entries created at 100, 200 and later, the one at 100 is removed,
        // leaving 50.
        long prevTime = System.currentTimeMillis();
        Iterator<String> keys = recordPrefs.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          JSONObject jsonObject = recordPrefs.getJSONObject(key);
          if (jsonObject.has("timecreatedinms")) {
            long timeCreatedInMs = jsonObject.getLong("timecreatedinms");
            if (timeCreatedInMs < prevTime) {
              prevTime = timeCreatedInMs;
              removeKey = key;
            }
          }
        }
        if (removeKey != null) {
          recordPrefs.remove(removeKey);
          Log.i(TAG, "Removed old session from preference : " + removeKey);
          return recordPrefs.toString();
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed to remove old session from json : " + e.getMessage());
    }
    // Null means nothing was removed or the JSON failed, and callers keep the old record.
    return null;
  }

  /**
   * Add the start time for the given session
   *
   * @param json
   * @param sessionId
   * @param startTime
   * @return the updated json
   */
  public String addStartTime(String json, String sessionId, long startTime) {
    // Overwrites any earlier start time for the id. On failure the input is returned unchanged.
    try {
      JSONObject prefs = new JSONObject(json);
      prefs.put(sessionId, startTime);
      return prefs.toString();
    } catch (Exception e) {
      Log.e(TAG, "Failed to add start time : " + e.getMessage());
    }
    return json;
  }

  /**
   * Returns the start time for the given session id
   *
   * @param json
   * @param sessionId
   * @return startTime or -1
   */
  public long getStartTime(String json, String sessionId) {
    try {
      JSONObject prefs = new JSONObject(json);
      if (prefs.has(sessionId)) {
        // getLong throws if the stored value is not numeric, which also ends in -1.
        return prefs.getLong(sessionId);
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed to get start time : " + e.getMessage());
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * This function removes the sessionid and its start time
   * from the pref.
   * 
   * @param json
   * @param sessionId
   * @return String - Updated session start data
   */
  public String removeStartTime(String json, String sessionId) {
    try {
      JSONObject prefs = new JSONObject(json);
      if (prefs.has(sessionId)) {
        prefs.remove(sessionId);
      }
      // A missing id still returns the reparsed string, not null.
      return prefs.toString();
    } catch (Exception e) {
      Log.e(TAG, "Failed to get start time : " + e.getMessage());
    }
    return json;
  }

  /**
   * This method returns the record json object parsed from the given string, or an empty json object
   * if the string is null or empty
   *
   * @param json
   * @return JSONObject
   */
  private JSONObject getRecordJsonObject (String json) throws JSONException {
    JSONObject recordPrefs;

    // Covers the empty default returned by OAAPref.getRecord.
    if (json == null || json.isEmpty()) {
      recordPrefs = new JSONObject();
    } else {
      recordPrefs = new JSONObject(json);
    }

    return recordPrefs;
  }
}
