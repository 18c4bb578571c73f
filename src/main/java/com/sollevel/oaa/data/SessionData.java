/*
 * OAAJsonParser builds one of these per session id the first time that session's auth or stop
 * params are added, then saves it with Gson inside one JSON object keyed by session id. A record
 * lives while it still holds either params object. Removing the last of the two deletes the whole
 * session entry. When the map grows past 50 entries, the entry with the smallest "timecreatedinms"
 * is evicted first.
 */
package com.sollevel.oaa.data;

import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;

/**
 * This class holds the stored request params of an OAA session.
 */
public class SessionData implements NonObfuscateable {

  @SerializedName("sessionid")
  private String               sessionId;
  /**
   * Both dialer values are copied straight from the caller when the record is first created. They
   * are not updated when the second params object is added later.
   */
  @SerializedName("dialercounter")
  private String               dialerCounter;
  @SerializedName("dialerid")
  private String               dialerId;
  /**
   * Set only once, to System.currentTimeMillis() at creation. No getter exists, so eviction reads
   * the raw JSON key "timecreatedinms" instead.
   */
  @SerializedName("timecreatedinms")
  private long                timeCreatedInMs;

  /**
   * OAAJsonParser checks for the literal keys "authrequestparams" and "sessionstoprequestparams"
   * when it adds or removes params, so renaming either annotation would break those checks.
   */
  @SerializedName("authrequestparams")
  private AuthRequestParams        authRequestParams;

  @SerializedName("sessionstoprequestparams")
  private SessionStopRequestParams sessionStopRequestParams;


  /**
   * @return the sessionId
   */
  public String getSessionId() {
    return sessionId;
  }

  /**
   * @param sessionId
   *          the sessionId to set
   */
  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * @return the authRequestParams
   */
  public AuthRequestParams getAuthRequestParams() {
    return authRequestParams;
  }

  /**
   * @param authRequestParams
   *          the authRequestParams to set
   */
  public void setAuthRequestParams(AuthRequestParams authRequestParams) {
    this.authRequestParams = authRequestParams;
  }

  /**
   * @return the sessionStopRequestParams
   */
  public SessionStopRequestParams getSessionStopRequestParams() {
    return sessionStopRequestParams;
  }

  /**
   * @param sessionStopRequestParams
   *          the sessionStopRequestParams to set
   */
  public void setSessionStopRequestParams(SessionStopRequestParams sessionStopRequestParams) {
    this.sessionStopRequestParams = sessionStopRequestParams;
  }

  public void setTimeCreatedInMs(long timeInMs) {
    this.timeCreatedInMs = timeInMs;
  }

  public String getDialerId() {
    return dialerId;
  }

  public void setDialerId(String dialerId) {
    this.dialerId = dialerId;
  }

  public String getDialerCounter() {
    return dialerCounter;
  }

  public void setDialerCounter(String dialerCounter) {
    this.dialerCounter = dialerCounter;
  }
}
