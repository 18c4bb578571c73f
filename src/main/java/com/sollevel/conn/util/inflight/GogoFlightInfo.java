/*
 * Carries the flight details from a flight-information reply, plus the authentication method kept
 * by the base class. Fields are set only in the package-private constructor and are read back
 * through getters.
 */
package com.sollevel.conn.util.inflight;

public class GogoFlightInfo extends FlightInfo{

  private String mAirlineCode;
  private String mAirlineCodeIata;
  private String mAirlineName;
  private String mAbpVersion;
  private String mTailNumber;
  private String mFlightNumberInfo;
  private String mServiceInfo;

  /**
   * Parameter order differs from field order: tailNumber comes before abpVersion, so callers
   * passing positional strings must follow this list.
   */
  GogoFlightInfo(String authenticationMethod, String airlineName, String airlineCode, String airlineCodeIata, String tailNumber,
                 String abpVersion, String flightNumberInfo, String serviceInfo) {
    super(authenticationMethod);
    mAirlineName = airlineName;
    mAirlineCode = airlineCode;
    mAirlineCodeIata = airlineCodeIata;
    mTailNumber = tailNumber;
    mAbpVersion = abpVersion;
    mFlightNumberInfo = flightNumberInfo;
    mServiceInfo = serviceInfo;
  }

  public String getAbpVersion() {
    return mAbpVersion;
  }

  public String getAirlineCode() {
    return mAirlineCode;
  }

  public String getAirlineCodeIata() {
    return mAirlineCodeIata;
  }

  public String getAirlineName() {
    return mAirlineName;
  }

  public String getFlightNumber() {
    return mFlightNumberInfo;
  }

  /**
   * Returns the service name passed as serviceInfo, which is null when the reply had no
   * serviceInfo block.
   */
  public String getServiceStatus() {
    return mServiceInfo;
  }

  public String getTailNumber() {
    return mTailNumber;
  }

}
