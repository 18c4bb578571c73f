/*
 * Reads values for Demeter records out of a connection's accumulator tree, and maps connection,
 * activity and authentication enums to the short codes the records carry. Most getters read a
 * named value from the top-level accumulator. Some also walk the children of its Authentication
 * accumulator, where the last child that supplies a value wins. A null accumulator yields 0, null
 * or the current time, depending on the getter, and the enum mappers fall back to a default code
 * for unlisted values.
 */
package com.sollevel.demeter;

import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumActivityType;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import java.util.List;

/**
 * Utility class for Demeter stores some common utility functions used in Demeter client event processing
 * 
 * @see OMAccumulator
 * 
 * */

class DemeterUtil 
{
	private static String TAG = "OM.DemeterUtil";
	
	public static String getAuthMethod(OMAccumulator oAccum)
	{
		if(oAccum != null)
		{
			return oAccum.getValue("accessProcedure");
		}
		
		return null;
	}
	
	public static int getLoginResult(OMAccumulator oAccum)
	{
		// Each Authentication child overwrites the result, so the value comes from the last child.
		// With no children it stays 0.
		int loginResult = 0;
		if(oAccum != null)
		{
			OMAccumulator authAccum = oAccum.getAccumulator("Authentication");
			if(authAccum != null)
			{
				List<AbstractAccumulator> authList = authAccum.getList();
				if (authList != null && !authList.isEmpty())
				{
					for (int authCount = 0; authCount < authList.size(); authCount++)
					{
						OMAccumulator authChild = (OMAccumulator) authList.get(authCount);
						String strVal = authChild.getValue("connectionStatus");
						loginResult = NumberUtil.getInteger(strVal);
					}
				}
			}
		}
    	
    	return loginResult;
	}
	
	public static int getConnectionStatusCode(OMAccumulator oAccum)
	{
		// As in getLoginResult, the connectionStatusCode of the last Authentication child wins,
		// and the result is 0 when there are no children.
		int connStatusCode = 0;
		if(oAccum != null)
		{
			OMAccumulator authAccum = oAccum.getAccumulator("Authentication");
			if(authAccum != null)
			{
				List<AbstractAccumulator> authList = authAccum.getList();
				if (authList != null && !authList.isEmpty())
				{
					for (int authCount = 0; authCount < authList.size(); authCount++)
					{
						OMAccumulator authChild = (OMAccumulator) authList.get(authCount);
						String strVal = authChild.getValue("connectionStatusCode");
						connStatusCode = NumberUtil.getInteger(strVal);
					}
				}
			}
		}
		
		return connStatusCode;
	}
	
	/**
	 * 
	 * @param oAccum
	 * @return the baseSessionId, or null if the accumulator is null
	 */
	public static String getBaseSessionId(OMAccumulator oAccum) 
	{
		if(oAccum != null)
		{
			return oAccum.getValue("baseSessionId");			
		}
		
		return null;
	}

	/**
	 * 
	 * @param oAccum
	 * @return the sessionId of the last authentication entry if there is one,
	 * 			otherwise the baseSessionId; null if the accumulator is null
	 */
	public static String getSessionId(OMAccumulator oAccum) 
	{
		String sessionId = null;
		if(oAccum != null)
		{
			//set the default value is baseSessionId
			sessionId = oAccum.getValue("baseSessionId");
			
			OMAccumulator authAccum = oAccum.getAccumulator("Authentication");
			if(authAccum != null && authAccum.getList() != null && !authAccum.getList().isEmpty())
			{
				List<?> authList = authAccum.getList();
				// set the sessionId to the one from the last authAccum
				AbstractAccumulator lastAuthAcc = authAccum.getList().get(authList.size()-1);
				if (lastAuthAcc != null && lastAuthAcc instanceof OMAccumulator)
				{
					sessionId = ((OMAccumulator) lastAuthAcc).getValue("sessionId");
				}
				else
				{
					Log.e(TAG, "invalid data inside AuthAccumulator");
				}
				
			}
		}
				
		return sessionId;
	}
	
	/**
	 * curWiFiNetwork must be non-null, since isCurationProbe dereferences it. A curation probe
	 * takes precedence over a user probe, so a network with both reports the connection mode
	 * rather than probe.
	 */
	static String getConnectionSource(EnumConnectionMode connMode, WiFiNetwork curWiFiNetwork)
	{
		if (isCurationProbe(curWiFiNetwork))
		{
			return getSourceFromConnectionMode(connMode);
		}
		if (curWiFiNetwork.isUserProbeEnabled())
			return "probe";
		return getSourceFromConnectionMode(connMode);
	}
	
	private static String getSourceFromConnectionMode(EnumConnectionMode connMode)
	{
		// Switching on a null connMode throws NullPointerException. Any mode other than automatic
		// or user maps to os.
		switch (connMode)
		{
			case AUTO_CONN:
    	    	return "auto";
    	    case USER_CONN:
    	    	return "user";
    	    default:
    	    	return "os";
		}
	}

    private static boolean isCurationProbe(WiFiNetwork curWiFiNetwork)
    {
    	
        List<ThemisNetworksResponse> curationProbeList = curWiFiNetwork.getThemisNetworksResponse();
        if (curationProbeList != null)
        {
	        for (ThemisNetworksResponse probe : curationProbeList)
	        {
	       		// Returns true as soon as one response has the FHIS2 access type, a positive
	       		// predicted success and a probe flag of 1. A null list gives false.
	       		if (NetworkUtil.getAccessType(probe.mType).equals(EnumAuthenticationMethod.FHIS2) && 
	       				probe.mPredictedSuccess > 0 && probe.mProbe == 1)
	       		{
	       			return true;
	       		}
	        }
        }
        return false;
    }

	public static String getFrequency(Double freq)
	{
		StringBuilder freqSb = new StringBuilder(32);
		freqSb.append("F:");
		// freq is unboxed here, so a null Double throws NullPointerException. An input of 2412.0
		// gives F:2412.0:MHz.
		freqSb.append(Double.toString(freq));
		freqSb.append(":MHz");
		return freqSb.toString();
	}
	
	public static long getConnectionStartTime(OMAccumulator oAccum)
	{
		if (oAccum != null)
			return NumberUtil.getLong(oAccum.getValue("ConnectionStartMillis"));
		return 0;
	}
	
	public static long getConnectionEndTime(OMAccumulator oAccum)
	{
		// Starts at the current time, and is replaced by the top-level ConnectionEndTimeMillis
		// when present. It is then replaced by each Authentication child's non-empty value, so the
		// last such child decides. Each child is cast to OMAccumulator.
		long ret = System.currentTimeMillis();
		if (oAccum != null)
		{
			String endTime = oAccum.getValue("ConnectionEndTimeMillis");
			if(!StringUtil.isNullOrEmpty(endTime))
				ret = NumberUtil.getLong(endTime);
		}
		
		// now let's check the ending time for authentication,
		// if it is there, override the one above
		OMAccumulator authAccum = oAccum != null ? oAccum.getAccumulator("Authentication") : null;
		if(authAccum != null)
		{
			List<AbstractAccumulator> authList = authAccum.getList();
			if (authList != null && !authList.isEmpty())
			{
				for (AbstractAccumulator authAcc : authList)
				{
					OMAccumulator authChild = (OMAccumulator) authAcc;
					String strVal = authChild.getValue("ConnectionEndTimeMillis");
					if(!StringUtil.isNullOrEmpty(strVal))
						ret = NumberUtil.getLong(strVal);
				}
			}
			
		}
		
		return ret;
	}
	
	public static long getDisconnectEndTime(OMAccumulator oAccum)
	{
		// Defaults to the current time when the accumulator is null or lacks
		// DisconnectEndTimeMillis.
		long disconnTime = System.currentTimeMillis();
		if (oAccum != null)
		{
			String disconnTimeStr = oAccum.getValue("DisconnectEndTimeMillis");
			if(!StringUtil.isNullOrEmpty(disconnTimeStr))
				disconnTime = NumberUtil.getLong(disconnTimeStr);
		}
		return disconnTime;
	}

	/**
	 * Like getConnectionStartTime, reads dhcpAcquiredMillis directly with no current-time
	 * fallback, and returns 0 only for a null accumulator.
	 */
	public static long getDhcpAcquiredTime(OMAccumulator oAccum)
	{
		if (oAccum != null)
			return NumberUtil.getLong(oAccum.getValue("dhcpAcquiredMillis"));
		return 0;
	}

	public static long getAmIOnTime(OMAccumulator oAccum, boolean isStartTime)
	{
		// isStartTime chooses between the AmIOnStartMillis and AmIOnEndMillis values, and a null
		// accumulator gives 0.
		if (oAccum != null)
		{
			if (isStartTime)
				return NumberUtil.getLong(oAccum.getValue("AmIOnStartMillis"));
			else
				return NumberUtil.getLong(oAccum.getValue("AmIOnEndMillis"));
		}
		return 0;
	}
	
	public static int getDetectedActivity(EnumActivityType enumActivity)
	{
		if (enumActivity != null)
		{
			// STILL maps to 0 and the moving activities to 1 through 6. A null or unlisted
			// activity gives -1.
			switch (enumActivity)
			{
				case TILTING:
					return 1;
				case ON_FOOT:
					return 2;
				case WALKING:
					return 3;
				case STILL:
					return 0;
				case RUNNING:
					return 4;
				case ON_BICYCLE:
					return 5;
				case IN_VEHICLE:
					return 6;
				default:
					break;
			}
		}
		return -1;
	}
	
	/**
	 * According to Demeter Activity range for different activity levels
	 * 
	 * Low Activity (LOW)       : 0 -40
	 * Medium Activity (MEDIUM) : 41 -70
	 * High Activity (HIGH)     : anything else
	 * 
	 * @param activityLevel
	 * @return the activity rank
	 */
	public static int getActivityRank(int activityLevel)
	{
		int activityRank = DemeterConstants.ActivityConfidenceRank.LOW;
		// Negative levels fall into the HIGH rank, not the LOW rank.
		if (activityLevel >= 0 && activityLevel <= 40)
			activityRank = DemeterConstants.ActivityConfidenceRank.LOW;
		else if (activityLevel >= 41 && activityLevel <= 70)
			activityRank = DemeterConstants.ActivityConfidenceRank.MEDIUM;
		else
			activityRank = DemeterConstants.ActivityConfidenceRank.HIGH;
		return activityRank;
    }

    //Get the auth type sent to Demeter.
	static String getAuthType(String type)
	{
		// The type string is first mapped to an EnumAuthenticationMethod, and that enum then to
		// the code sent in the record, for example FHIS2 to FH.2. Unlisted methods become Other.
		return getAuthTypeFromEnum(NetworkUtil.getAccessType(type));
	}

	private static String getAuthTypeFromEnum(EnumAuthenticationMethod authType)
	{
		switch (authType)
		{
			case DS:
				return "DS.1";
			case FHIS:
				return "FH.1";
			case FHIS2:
				return "FH.2";
			case FLT1:
				return "FLT.1";
			case FLT2:
				return "FLT.2";
			case GC:
				return "GC.1";
			case CG:
				return "CG.1";
			case GIS:
				return "GI";
			case PRP1:
				return "PRP.1";
			case X8021:
				return "8021x";
			default:
				return "Other";
		}
	}
}
