/*
 * Holds the fields of one session-stop request, with traffic counts and session length as longs,
 * and Gson turns them into JSON. Unlike the auth request it carries no password. Its username goes
 * through the same hex conversion in OAAJsonParser as the auth params when it is stored and
 * loaded.
 */
package com.sollevel.oaa.data;

import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;

/**
 * This class holds the session stop request params of an OAA session.
 */
public class SessionStopRequestParams implements NonObfuscateable {

  @SerializedName("sessionid")
  private String mSessionId;
  @SerializedName("ssid")
  private String mSsid;
  @SerializedName("bssid")
  private String mBssid;
  /**
   * These two keys keep camel case, while every other key here is lower case. Stored JSON depends
   * on these exact spellings.
   */
  @SerializedName("bytesRx")
  private long   mBytesRx;
  @SerializedName("bytesTx")
  private long   mBytesTx;
  @SerializedName("sessionlength")
  private long   mSessionlength;
  @SerializedName("authtype")
  private String mAuthType;
  @SerializedName("localtime")
  private String mLocaltime;
  @SerializedName("username")
  private String mUsername;

  public String getUsername() {
    return mUsername;
  }

  public void setUsername(String username) {
    this.mUsername = username;
  }

  /**
   * The numbers are stored unchecked, so zero or negative values reach the JSON as given.
   */
  public SessionStopRequestParams(String sessionId, String ssid, String bssid, long bytesRx, long bytesTx, long sessionlength,
                                  String authType, String localTime, String username) {
    this.mSessionId = sessionId;
    this.mSsid = ssid;
    this.mBssid = bssid;
    this.mBytesRx = bytesRx;
    this.mBytesTx = bytesTx;
    this.mSessionlength = sessionlength;
    this.mAuthType = authType;
    this.mLocaltime = localTime;
    this.mUsername = username;
  }

  /**
   * The username is printed only as "Empty" or "Not empty", and it must not be null, because
   * isEmpty is called on it.
   */
  public String getLogString()
  {
    String usernameStatus = mUsername.isEmpty() ? "Empty" : "Not empty";
    return "SessionStopRequestParams{" +
            "mSessionId='" + mSessionId + '\'' +
            ", mSsid='" + mSsid + '\'' +
            ", mBssid='" + mBssid + '\'' +
            ", mBytesRx=" + mBytesRx +
            ", mBytesTx=" + mBytesTx +
            ", mSessionlength=" + mSessionlength +
            ", mAuthType='" + mAuthType + '\'' +
            ", mLocaltime='" + mLocaltime + '\'' +
            ", mUsername='" + usernameStatus + '\'' +
            '}';
  }
}
