/*
 * Maps an integer record type from RecordType to a new, empty builder for the matching record
 * class, so callers can build or deserialize records by type code. Each call returns a fresh
 * builder. Callers such as the fromJson methods cast the result to the concrete Builder they
 * expect, chain its add methods and then call build(). An unknown code is logged and yields null,
 * so a caller that casts and uses the result without checking it would get a NullPointerException.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

/**
 * Factory class to create records
 *
 */
public class RecordFactory {
	private static final String TAG = "OM.RecordFactory"; 
	
	/**
	 * Every constant declared in RecordType has a case here; for example,
	 * createBuilder(RecordType.SCAN) returns a new ScanRecord.Builder. The return type is the raw
	 * Record.Builder, so the caller's cast is not checked at compile time. A wrong cast, such as
	 * casting the SCAN_LIST result to ScanRecord.Builder, throws ClassCastException at run time.
	 */
	public static Record.Builder createBuilder(int recordType)
	{
		// Stays null when no case matches, and that null is what is returned for an unknown code.
		Record.Builder builder = null;
		
		switch(recordType)
		{
		
		case RecordType.DEVICE:
			builder = new DeviceRecord.Builder();
			break;
			
		case RecordType.GEOPOINT:
			builder = new GeoRecord.Builder();
			break;
				
		case RecordType.ACTIVE:
			builder = new ActiveRecord.Builder();
			break;		
		
		case RecordType.AMION:
			builder = new AmIOnRecord.Builder();
			break;			
			
		case RecordType.AMION_ATTEMPTS:
			builder = new AmIOnAttemptsRecord.Builder();
			break;	

		case RecordType.ASSOCIATION:
			builder = new AssociationRecord.Builder();
			break;
		
		case RecordType.IPSTACK:
			builder = new IPStackRecord.Builder();
			break;		
			
		case RecordType.NETWORK:
			builder = new NetworkRecord.Builder();
			break;			
			
		case RecordType.PAGESOURCE:
			builder = new PageSourceRecord.Builder();
			break;
		
		case RecordType.AUTH:
			builder = new AuthRecord.Builder();
			break;
		
		case RecordType.AUTH_ATTEMPTS:
			builder = new AuthAttemptRecord.Builder();
			break;
			
		case RecordType.ACTIVE_START:
			builder = new ActiveStartRecord.Builder();
			break;
			
		case RecordType.SCAN:
			builder = new ScanRecord.Builder();
			break;
			
		case RecordType.SCAN_LIST:
			builder = new ScanListRecord.Builder();
			break;
			
		case RecordType.INACTIVE:
			builder = new InActiveRecord.Builder();
			break;
			
		case RecordType.GSMIDENTITY:
			builder = new GSMIdentityRecord.Builder();
			break;

		case RecordType.GSMSIGNAL:
			builder = new GSMSignalRecord.Builder();
			break;
			
		case RecordType.CDMAIDENTITY:
			builder = new CdmaIdentityRecord.Builder();
			break;

		case RecordType.CDMASIGNAL:
			builder = new CDMASignalRecord.Builder();
			break;
			
		case RecordType.LTEIDENTITY:
			builder = new LteIdentityRecord.Builder();
			break;

		case RecordType.LTESIGNAL:
			builder = new LteSignalRecord.Builder();
			break;

		case RecordType.WCDMAIDENTITY:
			builder = new WcdmaIdentityRecord.Builder();
			break;

		case RecordType.WCDMASIGNAL:
			builder = new WcdmaSignalRecord.Builder();
			break;
			
		case RecordType.CDMA:
			builder = new CDMARecord.Builder();
			break;
					
		case RecordType.GSM:
			builder = new GSMRecord.Builder();
			break;		
		
		case RecordType.LTE:
			builder = new LteRecord.Builder();
			break;	
			
		case RecordType.WCDMA:
			builder = new WcdmaRecord.Builder();
			break;	
			 
		case RecordType.MOBILE:
			builder = new MobileRecord.Builder();
			break;	
		 		
			
		case RecordType.KRONOS:
			builder = new KronosResponseRecord.Builder();
			break;	

		case RecordType.SPEED_TEST:
			builder = new SpeedRecord.Builder();
			break;		
		case RecordType.SESSION:
			builder = new SessionRecord.Builder();
			break;			
		
		case RecordType.USAGE_RECORD:
			builder = new UsageRecord.Builder();
			break;		
			
	    case RecordType.CELL_USAGE_RECORD:
			builder = new CellUsageRecord.Builder();
			break;		
		
		case RecordType.WIFI_USAGE_RECORD:
			builder = new WiFiUsageRecord.Builder();
			break;
		
		case RecordType.VPN_RECORD:
            builder = new VpnRecord.Builder();
            break;
            
		case RecordType.FLIGHT_INFO_RECORD:
            builder = new FlightInfoRecord.Builder();
            break;	
        case RecordType.GOGO_FLIGHT_RECORD:
            builder = new GogoFlightInfoRecord.Builder();
            break;
		case RecordType.HEARTBEAT_RECORD:
			builder = new HeartBeatRecord.Builder();
			break;
        // Reached for any code outside the declared constants, such as a negative value or 38;
        // nothing is thrown, only the error is logged.
        default:
			Log.e(TAG, "Unknown record type");
		}
		
		return builder;
	}
}
