/*
 * Classifies network type strings and converts between free-form access type strings,
 * EnumAuthenticationMethod values and two string spellings of each method. getAccessType parses a
 * string into the enum, while getAccessProcedure and getAuthMethodStr turn the enum back into
 * text. convertToAuthMethodStr chains the parse and getAuthMethodStr so that any input comes out
 * in the getAuthMethodStr spelling.
 */
package com.sollevel.conn.util;

import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.StringUtil;

/**
 * Helpers for network type checks and authentication method strings.
 */
public class NetworkUtil 
{	
	private static String TAG = "OM.NetworkUtil";
	
	public static boolean isWiFiType(String networkType) {
		if (StringUtil.isNullOrEmpty(networkType)) {
			Log.e(TAG, "networkType is empty");
			return false;
		}
		
		return networkType.equals("wifi");		
	}
	
	public static boolean isWiMaxType(String networkType) {
		if (StringUtil.isNullOrEmpty(networkType)) {
			Log.e(TAG, "networkType is empty");
			return false;
		}
		
		return networkType.equals("wimax");		
	}

	public static boolean isMobileType(String networkType) {
		if (StringUtil.isNullOrEmpty(networkType)) {
			Log.e(TAG, "networkType is empty");
			return false;
		}
		
		// The comparisons are exact and case-sensitive, so "WiFi" or "Mobile" match nothing.
		// "wimax" makes both this method and isWiMaxType return true.
		boolean isMobile = networkType.equals("mobile");
		boolean isWiMax = networkType.equals("wimax");
		if (isMobile || isWiMax)
			return true;
		
		return false;
	}
	
	/*
	 * Utility method for getting the access type from a character string.
	 */
	public static EnumAuthenticationMethod getAccessType(String accessTypeString)
	{
		// A null input skips every branch below and keeps this Other value.
		EnumAuthenticationMethod authenticationMethod = EnumAuthenticationMethod.Other;

		// The checks are case-insensitive prefix tests, so "gis" maps to GIS and "FH.1" to FHIS.
		// Their order matters: "FH.2" and "FHIS2" are tested before the plain "FH" prefix, which
		// would otherwise claim them as FHIS. A string shorter than a prefix fails that test
		// rather than throwing.
		if (accessTypeString == null)
		{

		} 
		else if (accessTypeString.regionMatches(true, 0, "FH.2", 0, 4) || accessTypeString.regionMatches(true, 0, "FHIS2", 0, 5)) {
			authenticationMethod = EnumAuthenticationMethod.FHIS2;
		} 
		else if (accessTypeString.regionMatches(true, 0, "FH", 0, 2)) {
			authenticationMethod = EnumAuthenticationMethod.FHIS;
		} 
		else if (accessTypeString.regionMatches(true, 0, "GI", 0, 2)) {
			authenticationMethod = EnumAuthenticationMethod.GIS;
		} else if (accessTypeString.regionMatches(true, 0, "DS", 0, 2)) {
			authenticationMethod = EnumAuthenticationMethod.DS;
		} else if (accessTypeString.regionMatches(true, 0, "GC", 0, 2)) {
			authenticationMethod = EnumAuthenticationMethod.GC;
		} else if (accessTypeString.regionMatches(true, 0, "CG", 0, 2)) {
			authenticationMethod = EnumAuthenticationMethod.CG;
		} else if (accessTypeString.regionMatches(true, 0, "PRP1", 0, 4) || accessTypeString.regionMatches(true, 0, "PRP.1", 0, 5)) {
			authenticationMethod = EnumAuthenticationMethod.PRP1;
		} else if (accessTypeString.regionMatches(true, 0, "FLT.1", 0, 5) || accessTypeString.regionMatches(true, 0, "FLT1", 0, 4)) {
			authenticationMethod = EnumAuthenticationMethod.FLT1;
		} else if (accessTypeString.compareToIgnoreCase("CUSTOM") == 0) {
			authenticationMethod = EnumAuthenticationMethod.CUSTOM;
		}else if (accessTypeString.regionMatches(true, 0, "8021x", 0, 5)) {
			authenticationMethod = EnumAuthenticationMethod.X8021;
		} else if (accessTypeString.regionMatches(true, 0, "FLT.2", 0, 5)) {
			authenticationMethod = EnumAuthenticationMethod.FLT2;
		} else {
			authenticationMethod = EnumAuthenticationMethod.Other;
		}

		return authenticationMethod;
	}

	/*
	 * Utility method to return the access procedure for a given authentication
	 * type.
	 */
	public static String getAccessProcedure(EnumAuthenticationMethod authType) {

		String accessProcedure = "";
		// Switching on a null enum throws NullPointerException. CUSTOM has no case here, so it
		// returns the initial empty string.
		switch (authType) {
		case FHIS:
			accessProcedure = "FH";
			break;
		case FHIS2:
			accessProcedure = "FH.2";
			break;
		case DS:
			accessProcedure = "DS";
			break;
		case GC:
			accessProcedure = "GC";
			break;
		case CG:
			accessProcedure = "CG";
			break;
		case GIS:
			accessProcedure = "GI";
			break;
		case PRP1:
			accessProcedure = "PRP1";
			break;
		case FLT1:
			accessProcedure = "FLT1";
			break;
		case Other:
			accessProcedure = "";
			break;
		case X8021:
			accessProcedure = "8021x";
			break;
		case FLT2:
			accessProcedure = "FLT.2";
			break;
		}
		return accessProcedure;
	}
	
	public static String getAuthMethodStr(EnumAuthenticationMethod enumAuthMethod) {
		String authMethodStr = "";
		// Unlike getAccessProcedure, several values carry a ".1" suffix, e.g. DS gives "DS.1" here
		// but "DS" there. getAccessType reads both spellings back to the same enum.
		switch (enumAuthMethod) {
			case FHIS :
				authMethodStr = "FH.1";
				break;	
			case FHIS2 :
				authMethodStr = "FH.2";
				break;	
			case GIS :
				authMethodStr = "GI";
				break;	
			case DS:
				authMethodStr = "DS.1";
				break;	
			case GC:
				authMethodStr = "GC.1";
				break;	
			case PRP1:
				authMethodStr = "PRP.1";
				break;	
			case CG:
				authMethodStr = "CG.1";
				break;	
			case X8021:
				authMethodStr = "8021x";
				break;	
			case FLT1:
				authMethodStr = "FLT.1";
				break;	
			case FLT2:
				authMethodStr = "FLT.2";
				break;	
			case CUSTOM:
				authMethodStr = "Custom";
				break;	
			default:
				authMethodStr = "Other";
		}
		
		return authMethodStr;
	}
	
	public static String convertToAuthMethodStr(String accessTypeString) {
		// Every output of getAuthMethodStr parses back to the same enum, so applying this method
		// to its own result returns the same string. For example, "prp1" maps to PRP1 and then to
		// "PRP.1", and "PRP.1" maps to PRP1 and then to "PRP.1" again.
		return getAuthMethodStr(getAccessType(accessTypeString));
	}
}
