package com.sollevel.data;

import java.io.Serializable;

/**
 * This class will contain the SSID name, connection result, connection timestamp and connection
 * duration.
 * 
 */

public class HistoryRecord implements Serializable {
  /**
   * Fixed so records saved by HistoryList can still be read after this class is rebuilt; changing
   * it makes older saved files unreadable.
   */
  private static final long serialVersionUID = 3114916800158169202L;
  private String mSSID = "";
  private String mConnResult = "";
  /**
   * -1 marks a time that was never set; the constructor always overwrites it.
   */
  private long mConnectedtime = -1;
  private long mConnDuration = -1;

  /**
   * Creates the History Record object from the passed parameters
   */
  public HistoryRecord(final String SSID, final String msg, final long conn_time,
      final long conn_duration) {
    mSSID = SSID;
    mConnResult = msg;
    mConnectedtime = conn_time;
    mConnDuration = conn_duration;
  }

  /**
   * Returns the SSID name of this HistoryRecord
   */
  public String getSSIDName() {
    return (mSSID);
  }

  /**
   * Sets the passed SSID name for this HistoryRecord
   */
  public void setSSIDName(final String SSID) {
    mSSID = SSID;
  }

  /**
   * Returns the message of this HistoryRecord
   */
  public String getMsg() {
    return (mConnResult);
  }

  /**
   * Returns the connection record time of this HistoryRecord
   */
  public long getConnectTime() {
    return mConnectedtime;
  }

  /**
   * Sets the connection record time to the passed time for this HistoryRecord
   */
  public void setSaveTime(final long conn_time) {
    // Despite its name, this sets the same field that getConnectTime returns.
    mConnectedtime = conn_time;
  }

  /**
   * Returns the connection duration of this HistoryRecord
   */
  public long getConnectionDuration() {
    return mConnDuration;
  }

  /**
   * Sets the connection duration to the passed time for this HistoryRecord
   */
  public void setConnectionDuration(final long conn_duration) {
    mConnDuration = conn_duration;
  }

  /**
   * Returns the concatenated form of a HisoryRecord object containing a SSID name, a result
   * message, connection time and connection duration
   */
  @Override
  public String toString() {
    // Uses fixed spacing of three, two and one spaces; the result is for display and logging, not
    // for parsing back.
    return mSSID + "   " + mConnResult + "  " + String.valueOf(mConnectedtime) + " "
        + String.valueOf(mConnDuration);
  }
}
