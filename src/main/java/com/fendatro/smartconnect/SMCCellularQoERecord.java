package com.fendatro.smartconnect;

import com.fendatro.smartconnect.connection.speedtest.SMCLatencyTestStats;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;

/**
 * Represents a Cellular quality of Experience record
 *
 */
public class SMCCellularQoERecord{

  /**
   * Declared as the base type so one field can hold either kind of stats; the speed-test
   * constructor stores a SMCSpeedTestStats here.
   */
  private final SMCLatencyTestStats mTestStats;
  private final long mTimeStamp;

  /**
   * construct for speed test cellular QoE record
   * @param stats
   * @param timeStamp
   */
  public SMCCellularQoERecord(SMCSpeedTestStats stats, long timeStamp){
    mTestStats = stats;
    mTimeStamp = timeStamp;
  }

  /**
   * construct for latency test cellular QoE record
   * @param stats
   * @param timeStamp
   */
  public SMCCellularQoERecord(SMCLatencyTestStats stats, long timeStamp){
    mTestStats = stats;
    mTimeStamp = timeStamp;
  }

  /**
   * Callers may need an instanceof check before casting this to SMCSpeedTestStats.
   */
  public SMCLatencyTestStats getTestStats() {
    return mTestStats;
  }

  /**
   *
   * @return latency
   */
  public float getLatency(){
    // Works for both record kinds; a null stats argument makes this throw a NullPointerException.
    return mTestStats.getLatency();
  }

  /**
   * @return download rate
   */
  public double getDownloadRate(){
    // Latency-only records carry no throughput data, so they report 0, which cannot be told apart
    // from a measured rate of 0.
    if (mTestStats instanceof SMCSpeedTestStats){
      return ((SMCSpeedTestStats) mTestStats).getAverageDownloadRate();
    }
    else{
      return 0;
    }
  }

  /**
   *
   * @return upload rate
   */
  public double getUploadRate(){
    if (mTestStats instanceof SMCSpeedTestStats){
      return ((SMCSpeedTestStats) mTestStats).getAverageUploadRate();
    }
    else{
      return 0;
    }
  }

  /**
   * The timestamp is stored as passed; its unit and clock are set by the caller.
   */
  public long getTimeStamp() {
    return mTimeStamp;
  }
}
