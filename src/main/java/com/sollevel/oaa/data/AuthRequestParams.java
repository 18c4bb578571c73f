/*
 * Holds the fields of one authentication request, including the password, and Gson turns them into
 * JSON under the lower-case keys given by the annotations. OAAJsonParser changes the username
 * through setUsername to its hex form before it stores the object, and changes it back to text
 * after it loads one.
 */
package com.sollevel.oaa.data;

import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;

public class AuthRequestParams implements NonObfuscateable {

    @SerializedName("sessionid")
    private String mSessionId;
    @SerializedName("ssid")
    private String mSsid;
    @SerializedName("bssid")
    private String mBssid;
    @SerializedName("authtype")
    private String mAuthType;
    @SerializedName("localtime")
    private String mLocalTime;
    @SerializedName("username")
    private String mUsername;

    /**
     * Returns the username in whatever form it currently has, which is hex while a stored record
     * is being built.
     */
    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    @SerializedName("password")
    private String mPassword;

    /**
     * Every argument is stored as given, with no check for null.
     */
    public AuthRequestParams(String sessionId, String ssid, String bssid, String authType, String localTime, String username, String password) {
        this.mSessionId = sessionId;
        this.mSsid = ssid;
        this.mBssid = bssid;
        this.mAuthType = authType;
        this.mLocalTime = localTime;
        this.mUsername = username;
        this.mPassword = password;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * Prints every field as it is, except the username and password, which appear only as "Empty"
     * or "Not empty".
     */
    public String getLogString()
    {
        // mUsername and mPassword must not be null here, because isEmpty is called on both.
        String usernameStatus = mUsername.isEmpty() ? "Empty" : "Not empty";
        String pwdStatus = mPassword.isEmpty() ? "Empty" : "Not empty";
        return  "AuthRequestParams{" +
                "mSessionId='" + mSessionId + '\'' +
                ", mSsid='" + mSsid + '\'' +
                ", mBssid='" + mBssid + '\'' +
                ", mAuthType='" + mAuthType + '\'' +
                ", mLocalTime='" + mLocalTime + '\'' +
                ", mUsername='" + usernameStatus + '\'' +
                ", mPassword='" + pwdStatus + '\'' +
                '}';
    }
}
