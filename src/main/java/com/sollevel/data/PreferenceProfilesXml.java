/*
 * Parses a preference-profiles XML document into PreferenceProfile objects and hands them to a
 * callback. processXml handles one parser event per call. On a start tag it reads attributes: the
 * root's default id, allow-modify flag and version; a profile's identity; and the enable flags and
 * media types of nested sections. On an end tag it reads the element's text through getText() and
 * stores it as an integer on the profile being built. QoE and active-interface-monitoring values
 * are first collected into shared fields and only combined into SMCQoEParams or SMCAIMParams when
 * their enclosing element closes. When a profile closes, a copy goes to the callback; when the
 * root closes, the default id and allow-modify flag are reported.
 */
package com.sollevel.data;

import com.fendatro.smartconnect.SMCAIMParams;
import com.fendatro.smartconnect.SMCQoEParams;
import com.sollevel.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceProfilesXml extends XmlConfig
{


	private final String TAG = "PreferenceProfilesXml";

	/**
	 * Set when the QoE Latency leaf closes and consumed when the enclosing QoE element closes. It
	 * is shared by the WiFi and cellular QoE blocks, so an omitted leaf keeps the value from the
	 * previous block, or 0 before any block.
	 */
	private int latency;

	private int packetLoss;

	private int downloadSpeed;

	private int uploadSpeed;

	/**
	 * Out and in byte thresholds are shared by the WiFi and cellular monitoring blocks and by all
	 * profiles; each is overwritten when its leaf closes.
	 */
	private int aimOutBytesThreshold;

	private int aimInBytesThreshold;

	/**
	 * Taken from the enabled attribute when a WiFi or Cellular monitoring element opens, and used
	 * when that same element closes.
	 */
	private boolean isAIMEnabled;

	/**
	 * Receives each finished profile, then the default profile id and the allow-modify flag once
	 * the root element closes.
	 */
	private PreferenceProfilesCallBack mCallBack;

	/**
	 * The media attribute of the QoE element that is currently open; it decides at the QoE end tag
	 * whether the collected values become WiFi or cellular parameters.
	 */
	private String mediaType;

	/**
	 * The root's default attribute; it is null if absent and is passed to the callback unchanged.
	 */
	private String mDefaultProfile;

	/**
	 * False when the root's allowModify attribute is missing or is not "true".
	 */
	private boolean mIsAllowModify;

	/**
	 * The root's version attribute, copied into every profile built afterwards, because the root
	 * start tag always comes before its profiles.
	 */
	private String mVersion;

	/**
	 * Element names; they are combined below into paths that start at the document root.
	 */
	private final String PREFERENCE_PROFILES="PreferenceProfiles";

	private final String PREFERENCE_PROFILE="PreferenceProfile";

	private final String BLACK_LIST_PERIOD ="BlacklistPeriod";

	private final String BLACK_LIST_QOE_TOO_LOW_PERIOD = "BlacklistQoETooLowPeriod";

	private final String DEFAULT_CONNECT_LAG_TIME = "DefaultConnectLagTime";

	private final String DEFAULT_CONNECT_RSSI_THRESHOLD = "DefaultConnectRSSIThreshold";

	private final String DEFAULT_QOE_THRESHOLD = "DefaultQoEThreshold";

	private final String QOE = "QoE";

	private final String LATENCY = "Latency";

	private final String PACKET_LOSS = "PacketLoss";

	private final String DOWNLOAD_SPEED = "DownloadSpeed";

	private final String UPLOAD_SPEED = "UploadSpeed";

	private final String DEFAULT_DISCONNECT_RSSI_THRESHOLD = "DefaultDisconnectRSSIThreshold";

	private final String DEFAULT_DISCONNECT_LAG_TIME = "DefaultRSSIDisconnectLagTime";

	private final String MAX_UPDATE_INTERVAL = "MaxUpdateInterval";

	private final String QOE_CHECK_INTERVAL = "QoECheckInterval";

	private final String WIFI_INTERVAL = "WiFiInterval";

	private final String CELLULAR_INTERVAL = "CellularInterval";

	private final String WIFI = "WiFi";

	private final String CELLULAR = "Cellular";

	private final String RECONNECTION_TIMEOUT = "ReconnectionTimeout";

	private final String UPDATE_INTERVAL = "UpdateInterval";

	private final String MOTION_TRACKING = "MotionTracking";

	private final String WIFI_POI = "WiFiPOI";

	private final String GEO_FENCE_RADIUS = "GeoFenceRadius";

	private final String MAX_GEO_FENCES = "MaxGeoFences";

	private final String ACTIVE_INTERFACE_MONITORING = "ActiveInterfaceMonitoring";

	private final String OUT_BYTES_THRESHOLD = "OutBytesThreshold";

	private final String IN_BYTES_THRESHOLD = "InBytesThreshold";

	private final String MIN_CONNECT_RANKING = "MinConnectRanking";

	/***** Attributes  **************/
	private final String ID = "id";

	private final String NAME = "name";

	private final String VERSION ="version";

	private final String DESCRIPTION = "description";

	private final String ENABLE="enabled";

	private final String MEDIA="media";

	private final String TYPE = "type";

	private final String FREQUENCY = "frequency";

	private final String DEFAULT="default";

	/**
	 * Expected values of a QoE element's media attribute; any other value, including null, leaves
	 * the QoE values unused.
	 */
	private final String SMALL_WIFI = "wifi" ;

	private final String SMALL_CELLULAR = "cellular" ;

	private final String CACHE = "cache";

	/**
	 * Attribute of the cellular QoE check element, read as an integer.
	 */
	private final String CELlUAR_LATENCY_PERCENTAGE = "CellularLatencyPercentage";

	private final String PERFORM_ON_BEARER_CHANGE = "performOnBearerChange";

	private final String ALLOW_MODIFY = "allowModify";

	private final String FLAG = "flag";


	/***** Attributes  **************/

	/***** Paths  **************/
	private final String[] PREFERENCE_PROFILES_PATH = {PREFERENCE_PROFILES};

	/**
	 * Each path lists element names from the root down and is matched against the current position
	 * with isCurrentPath. For example, QOE_LATENCY_PATH matches
	 * PreferenceProfiles/PreferenceProfile/DefaultQoEThreshold/QoE/Latency.
	 */
	private final String[] PREFERENCE_PROFILE_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE};

	private final String[] BLACK_LIST_PERIOD_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, BLACK_LIST_PERIOD};

	private final String[] BLACK_LIST_QOE_TOO_LOW_PERIOD_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, BLACK_LIST_QOE_TOO_LOW_PERIOD};

	private final String[] DEFAULT_CONNECT_LAG_TIME_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_CONNECT_LAG_TIME};

	private final String[] DEFAULT_CONNECT_RSSI_THRESHOLD_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_CONNECT_RSSI_THRESHOLD};

	private final String[] MIN_CONNECT_RANKING_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, MIN_CONNECT_RANKING};

	/**
	 * The QoE element sits under DefaultQoEThreshold; its four children are matched by the four
	 * paths that follow.
	 */
	private final String[] QOE_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_QOE_THRESHOLD, QOE};

	private final String[] QOE_LATENCY_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_QOE_THRESHOLD, QOE, LATENCY};

	private final String[] QOE_PACKET_LOSS_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_QOE_THRESHOLD, QOE, PACKET_LOSS};

	private final String[] QOE_DOWNLOAD_SPEED_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_QOE_THRESHOLD, QOE, DOWNLOAD_SPEED};

	private final String[] QOE_UPLOAD_SPEED_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_QOE_THRESHOLD, QOE, UPLOAD_SPEED};

	private final String[] DEFAULT_DISCONNECT_RSSI_THRESHOLD_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_DISCONNECT_RSSI_THRESHOLD};

	private final String[] DEFAULT_DISCONNECT_LAG_TIME_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, DEFAULT_DISCONNECT_LAG_TIME};

	private final String[] MAX_UPDATE_INTERVAL_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, MAX_UPDATE_INTERVAL};

	private final String[] QOE_CHECK_INTERVAL_WIFI_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, QOE_CHECK_INTERVAL, WIFI_INTERVAL};

	private final String[] QOE_CHECK_INTERVAL_CELLULAR_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, QOE_CHECK_INTERVAL, CELLULAR_INTERVAL};

	private final String[] RECONNECTION_TIMEOUT_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, RECONNECTION_TIMEOUT};

	private final String[] UPDATE_INTERVAL_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, UPDATE_INTERVAL};

	private final String[] MOTION_TRACKING_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, MOTION_TRACKING};

	private final String[] WIFI_POI_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, WIFI_POI};

	private final String[] WIFI_POI_GEO_FENCE_RADIUS_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, WIFI_POI, GEO_FENCE_RADIUS};

	private final String[] WIFI_POI_MAX_GEO_FENCES_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, WIFI_POI, MAX_GEO_FENCES};

	private final String[] AIM_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, ACTIVE_INTERFACE_MONITORING};

	private final String[] AIM_WIFI_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, ACTIVE_INTERFACE_MONITORING, WIFI};

	private final String[] AIM_OUT_BYTES_THRESHOLD_WIFI_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, ACTIVE_INTERFACE_MONITORING, WIFI, OUT_BYTES_THRESHOLD};

	private final String[] AIM_IN_BYTES_THRESHOLD_WIFI_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, ACTIVE_INTERFACE_MONITORING, WIFI, IN_BYTES_THRESHOLD};

	private final String[] AIM_CELLULAR_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, ACTIVE_INTERFACE_MONITORING, CELLULAR};

	private final String[] AIM_OUT_BYTES_THRESHOLD_CELLULAR_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, ACTIVE_INTERFACE_MONITORING, CELLULAR, OUT_BYTES_THRESHOLD};

	/**
	 * The cellular in-bytes leaf, counterpart of AIM_IN_BYTES_THRESHOLD_WIFI_PATH.
	 */
	private final String[] AIM_BYTES_THRESHOLD_CELLULAR_PATH = {PREFERENCE_PROFILES, PREFERENCE_PROFILE, ACTIVE_INTERFACE_MONITORING, CELLULAR, IN_BYTES_THRESHOLD};

	/***** Paths  **************/

	public interface PreferenceProfilesCallBack
	{
		/**
		 * The boolean result is not read by processXml.
		 */
		public boolean setDefaultPreferenceProfile(String id);

		/**
		 * Is given a new PreferenceProfile made by the copy constructor, because the working
		 * instance is cleared right after the call.
		 */
		public void addPreferenceProfile(PreferenceProfile preferenceProfile);

		public void setAllowModifyFlag(boolean flag);
	}


	/**
	 * The callback is used on end tags, so it must be non-null before parsing reaches a profile or
	 * root end tag.
	 */
	public PreferenceProfilesXml(PreferenceProfilesCallBack callBack)
	{
		mCallBack = callBack;
	}


	/**
	 * The profile being filled in. It is null outside a PreferenceProfile element and for a
	 * profile that lacked a basic attribute, so that profile's child values are skipped and it is
	 * never reported.
	 */
	PreferenceProfile preferenceProfile = null;

	/**
	 * Reads the current event once, then dispatches on the current path. Attributes are only
	 * available on start tags and element text only on end tags, which is why the two branches
	 * handle different elements.
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int eventType = parser.getEventType();

		switch (eventType)
		{
		case XmlPullParser.START_TAG:

			if (isCurrentPath(this.PREFERENCE_PROFILES_PATH))
			{
				mDefaultProfile= parser.getAttributeValue(null, DEFAULT);
				// The tag array is passed only so that a warning can name the element whose
				// attribute is missing.
				mIsAllowModify = getAttributeBooleanValue(parser.getAttributeValue(null, ALLOW_MODIFY), PREFERENCE_PROFILES_PATH);
				mVersion = parser.getAttributeValue(null, VERSION);
			}
			else if (isCurrentPath(this.PREFERENCE_PROFILE_PATH))
			{

				// A profile is created only when id, name, description and type are all present.
				// Otherwise an error is logged and preferenceProfile stays null, which is its
				// value after the previous profile was reported.
				String id = parser.getAttributeValue(null, ID);
				String name = parser.getAttributeValue(null, NAME);
				String description = parser.getAttributeValue(null, DESCRIPTION);
				String type = parser.getAttributeValue(null, TYPE);

				if(id != null && name!=null && description !=null && type !=null )
				{
					preferenceProfile = new PreferenceProfile(id,mVersion,name,description, type);
				}
				else
				{
					Log.e(TAG, String.format("Preference Profile has invalid one of basic values for id :: %s , name :: %s , description :: %s, type :: %s", id, name, description, type));
				}


			}
			else if (isCurrentPath(QOE_CHECK_INTERVAL_WIFI_PATH))
			{
				if(preferenceProfile != null)
				{
					preferenceProfile.setIsQoECheckWiFiEnabled(getAttributeBooleanValue(parser.getAttributeValue(null, ENABLE), QOE_CHECK_INTERVAL_WIFI_PATH));
					// The type and frequency attributes are read only when the enabled flag just
					// stored is true. A disabled WiFi check therefore leaves them at the profile's
					// own defaults.
					if(preferenceProfile.getIsQoECheckWiFi())
					{
						preferenceProfile.setSpeedTestModeOnWiFi(parser.getAttributeValue("", TYPE));
						preferenceProfile.setQoECheckIntervalWiFi(getAttributeIntegerValue(parser.getAttributeValue(null, FREQUENCY), QOE_CHECK_INTERVAL_WIFI_PATH));
					}
				}

			}

			else if (isCurrentPath(QOE_CHECK_INTERVAL_CELLULAR_PATH))
			{
				if(preferenceProfile != null)
				{
					// Here the enabled flag is not stored on the profile; it only gates whether
					// the four cellular attributes are read.
					if (getAttributeBooleanValue(parser.getAttributeValue(null, ENABLE), QOE_CHECK_INTERVAL_CELLULAR_PATH))
					{
						preferenceProfile.setPerformSpeedTestOnBearerChangeFlag(getAttributeBooleanValue(parser.getAttributeValue(null, PERFORM_ON_BEARER_CHANGE), QOE_CHECK_INTERVAL_CELLULAR_PATH));
						preferenceProfile.setSpeedTestModeOnCellular(parser.getAttributeValue("", TYPE));
						preferenceProfile.setQoECacheIntervalCellular(getAttributeIntegerValue(parser.getAttributeValue(null, CACHE), QOE_CHECK_INTERVAL_CELLULAR_PATH));
						preferenceProfile.setCellularLatencyPercentage(getAttributeIntegerValue(parser.getAttributeValue(null, CELlUAR_LATENCY_PERCENTAGE), QOE_CHECK_INTERVAL_CELLULAR_PATH));
					}
				}
			}

			else if (isCurrentPath(MOTION_TRACKING_PATH))
			{
				if(preferenceProfile != null)
				{
					preferenceProfile.setIsMotionTrackingEnabled(getAttributeBooleanValue(parser.getAttributeValue(null, ENABLE), MOTION_TRACKING_PATH));

					// The flag attribute is parsed as an integer only for enabled motion tracking,
					// and parse failures become 0.
					if(preferenceProfile.getIsMotionTrackingEnabled())
					{
						preferenceProfile.setMotionTrackingFlag(getAttributeIntegerValue(parser.getAttributeValue(null, FLAG), MOTION_TRACKING_PATH));
					}
				}

			}

			else if (isCurrentPath(WIFI_POI_PATH))
			{
				if (preferenceProfile != null)
				{
					preferenceProfile.setIsWiFiPOIEnable(getAttributeBooleanValue(parser.getAttributeValue(null, ENABLE), WIFI_POI_PATH));
				}
			}

			else if (isCurrentPath(AIM_PATH))
			{
				if (preferenceProfile != null)
				{
					preferenceProfile.setIsActiveInterfaceMonitoring(getAttributeBooleanValue(parser.getAttributeValue(null, ENABLE), AIM_PATH));
				}
			}

			else if (isCurrentPath(AIM_WIFI_PATH))
			{
				if (preferenceProfile != null)
				{
					// Stored in a shared field rather than on the profile, because the
					// SMCAIMParams object is built only when this element closes, after its
					// threshold leaves have been read.
					isAIMEnabled = getAttributeBooleanValue(parser.getAttributeValue(null, ENABLE), AIM_WIFI_PATH);
				}
			}

			else if (isCurrentPath(AIM_CELLULAR_PATH))
			{
				if (preferenceProfile != null)
				{
					isAIMEnabled = getAttributeBooleanValue(parser.getAttributeValue(null, ENABLE), AIM_CELLULAR_PATH);
				}
			}

			else if (isCurrentPath(UPDATE_INTERVAL_PATH))
			{
				if(preferenceProfile != null)
				{
					// Only the media attribute is read here; the interval number is the element's
					// text and is read at its end tag.
					preferenceProfile.setUpdateMedia(parser.getAttributeValue("", MEDIA));
				}
			}
			else if(isCurrentPath(QOE_PATH))
			{
				if(preferenceProfile != null)
				{
					// Recorded so that the QoE end tag knows which medium the four collected
					// values belong to.
					mediaType = parser.getAttributeValue(null, MEDIA);
				}
			}

			break;

		// The leaf elements hold numbers as text, read with getText() when they close; a missing
		// or non-numeric text yields 0.
		case XmlPullParser.END_TAG:
			if (isCurrentPath(this.BLACK_LIST_PERIOD_PATH))
			{
				if(preferenceProfile != null)
				{
					// The blacklist period and the other profile leaves are skipped when there is
					// no valid profile, so their values are lost.
					preferenceProfile.setBlackListPeriod(getAttributeIntegerValue(getText(), BLACK_LIST_PERIOD_PATH));

				}
			}
			else if (isCurrentPath(this.BLACK_LIST_QOE_TOO_LOW_PERIOD_PATH))
			{
				if(preferenceProfile != null)
				{
					preferenceProfile.setBlacklistQoETooLowPeriod(getAttributeIntegerValue(getText(), BLACK_LIST_QOE_TOO_LOW_PERIOD_PATH));
				}
			}
			else if (isCurrentPath(this.DEFAULT_CONNECT_LAG_TIME_PATH))
			{
				if(preferenceProfile != null)
				{
					preferenceProfile.setDefaultConnectLagTime(getAttributeIntegerValue(getText(), DEFAULT_CONNECT_LAG_TIME_PATH));
				}
			}
			else if (isCurrentPath(this.DEFAULT_CONNECT_RSSI_THRESHOLD_PATH))
			{
				if(preferenceProfile != null)
				{
					preferenceProfile.setDefaultConnectRSSIThreshold(getAttributeIntegerValue(getText(), DEFAULT_CONNECT_RSSI_THRESHOLD_PATH));
				}

			}
			else if (isCurrentPath(this.MIN_CONNECT_RANKING_PATH))
			{
				if(preferenceProfile != null)
				{
					preferenceProfile.setMinConnectRanking(getAttributeIntegerValue(getText(), MIN_CONNECT_RANKING_PATH));
				}

			}

			else if (isCurrentPath(QOE_LATENCY_PATH))
			{
				// The four QoE leaves are stored even without a valid profile; they only take
				// effect when their QoE element closes inside a valid one.
				latency = getAttributeIntegerValue(getText(), QOE_LATENCY_PATH);
			}
			else if (isCurrentPath(QOE_PACKET_LOSS_PATH))
			{
				packetLoss = getAttributeIntegerValue(getText(), QOE_PACKET_LOSS_PATH);
			}
			else if (isCurrentPath(QOE_DOWNLOAD_SPEED_PATH))
			{
				downloadSpeed = getAttributeIntegerValue(getText(), QOE_DOWNLOAD_SPEED_PATH);
			}

			else if(isCurrentPath(QOE_UPLOAD_SPEED_PATH))
			{
				uploadSpeed = getAttributeIntegerValue(getText(), QOE_UPLOAD_SPEED_PATH);
			}

			else if(isCurrentPath(QOE_PATH) && preferenceProfile != null)
			{
				// The comparison is exact and case-sensitive. media="wifi" sends the four values
				// to setQoEWiFiParam, media="cellular" sends them to setQoECellularParam, and
				// media="WiFi" only logs a warning.
				if (mediaType != null && mediaType.equals(SMALL_WIFI))
				{
					SMCQoEParams qoeParams = new SMCQoEParams(latency, packetLoss, downloadSpeed, uploadSpeed);
					Log.i(TAG,"SMCQoEParams for WiFi ",qoeParams.toString());
					preferenceProfile.setQoEWiFiParam(qoeParams);
				}
				else if (mediaType != null && mediaType.equals(SMALL_CELLULAR))
				{
					SMCQoEParams qoeParams = new SMCQoEParams(latency, packetLoss, downloadSpeed, uploadSpeed);
					Log.i(TAG,"SMCQoEParams for Cellular ",qoeParams.toString());
					preferenceProfile.setQoECellularParam(qoeParams);
				}
				else
				{
					Log.w(TAG,"Wrong media type set for QoE ",mediaType);
				}
			}
			else if(isCurrentPath(DEFAULT_DISCONNECT_RSSI_THRESHOLD_PATH) && preferenceProfile != null)
			{
				// From this branch onward the null check is part of the condition. With no profile
				// the event falls through to the remaining branches, none of which match this
				// path.
				preferenceProfile.setDefaultDisconnectRSSIThreshold(getAttributeIntegerValue(getText(), DEFAULT_DISCONNECT_RSSI_THRESHOLD_PATH));
			}

			else if(isCurrentPath(DEFAULT_DISCONNECT_LAG_TIME_PATH) && preferenceProfile != null)
			{

				preferenceProfile.setDefaultRSSIDisconnectLagTime(getAttributeIntegerValue(getText(), DEFAULT_DISCONNECT_LAG_TIME_PATH));
			}

			else if(isCurrentPath(MAX_UPDATE_INTERVAL_PATH) && preferenceProfile != null)
			{
				preferenceProfile.setMaxUpdateInterval(getAttributeIntegerValue(getText(), MAX_UPDATE_INTERVAL_PATH));
			}

			else if(isCurrentPath(this.RECONNECTION_TIMEOUT_PATH) && preferenceProfile != null)
			{
				preferenceProfile.setReconnectionTimeout(getAttributeIntegerValue(getText(), RECONNECTION_TIMEOUT_PATH));
			}

			else if(isCurrentPath(this.UPDATE_INTERVAL_PATH) && preferenceProfile != null)
			{
				// Pairs with the start-tag branch that stored the media attribute for this same
				// element.
				preferenceProfile.setUpdateInterval(getAttributeIntegerValue(getText(), UPDATE_INTERVAL_PATH));
			}

			else if(isCurrentPath(this.WIFI_POI_GEO_FENCE_RADIUS_PATH) && preferenceProfile != null)
			{
				preferenceProfile.setPOIGeoFenceRadius(getAttributeIntegerValue(getText(), WIFI_POI_GEO_FENCE_RADIUS_PATH));
			}

			else if(isCurrentPath(this.WIFI_POI_MAX_GEO_FENCES_PATH) && preferenceProfile != null)
			{
				preferenceProfile.setPOIMaxGeoFences(getAttributeIntegerValue(getText(), WIFI_POI_MAX_GEO_FENCES_PATH));
			}

			else if(isCurrentPath(AIM_OUT_BYTES_THRESHOLD_WIFI_PATH))
			{
				// The WiFi and cellular out-byte leaves write the same field; only the enclosing
				// WiFi or Cellular end tag decides which medium the value is applied to.
				aimOutBytesThreshold = getAttributeIntegerValue(getText(),AIM_OUT_BYTES_THRESHOLD_WIFI_PATH);
			}
			else if(isCurrentPath(AIM_IN_BYTES_THRESHOLD_WIFI_PATH))
			{
				aimInBytesThreshold = getAttributeIntegerValue(getText(),AIM_IN_BYTES_THRESHOLD_WIFI_PATH);
			}
			else if(isCurrentPath(AIM_OUT_BYTES_THRESHOLD_CELLULAR_PATH))
			{
				aimOutBytesThreshold = getAttributeIntegerValue(getText(),AIM_OUT_BYTES_THRESHOLD_CELLULAR_PATH);
			}
			else if(isCurrentPath(AIM_BYTES_THRESHOLD_CELLULAR_PATH))
			{
				aimInBytesThreshold = getAttributeIntegerValue(getText(),AIM_BYTES_THRESHOLD_CELLULAR_PATH);
			}
			else if(isCurrentPath(AIM_WIFI_PATH) && preferenceProfile != null)
			{
				// Thresholds come from the leaves of this medium; one missing there keeps the
				// last value read.
				preferenceProfile.setAIMForWiFi(new SMCAIMParams(isAIMEnabled, aimOutBytesThreshold, aimInBytesThreshold));
			}
			else if(isCurrentPath(AIM_CELLULAR_PATH) && preferenceProfile != null)
			{
				// Built from the same three shared fields as the WiFi parameters, so a cellular
				// block without its own leaves carries over the WiFi thresholds.
				preferenceProfile.setAIMForCellular(new SMCAIMParams(isAIMEnabled, aimOutBytesThreshold, aimInBytesThreshold));
			}
			else if (isCurrentPath(this.PREFERENCE_PROFILE_PATH) && preferenceProfile != null)
			{
				// Reports a copy, then clears the working profile. The next PreferenceProfile
				// start tag then builds a fresh one, and stray child elements before it are
				// ignored.
				Log.i(TAG, "adding preference profile id ", preferenceProfile.getID());
				mCallBack.addPreferenceProfile(new PreferenceProfile(preferenceProfile));
				preferenceProfile = null;
			}

			else if(isCurrentPath(this.PREFERENCE_PROFILES_PATH))
			{
				Log.i(TAG,"Set the default preference profile id = ",mDefaultProfile);
				// Runs after every profile has been reported, because the root end tag is the last
				// event of the document.
				mCallBack.setDefaultPreferenceProfile(mDefaultProfile);
				mCallBack.setAllowModifyFlag(mIsAllowModify);
			}
			break;
		}

		// Always reports success; malformed values are logged and replaced with 0 or false instead
		// of stopping the parse.
		return true;
	}

	/**
	 * Turns element text or an attribute into an int, falling back to 0. For example, "30" gives
	 * 30 and "-70" gives -70. Null or "" gives 0 with a warning naming the last element in tag,
	 * and "3.5" or "abc" gives 0 after NumberFormatException is caught.
	 */
	private int getAttributeIntegerValue(final String value, String[] tag)
	{
		int intValue = 0;
		try
		{
			if(value == null || value.equals(""))
				Log.w(TAG,"Attribute for ",tag[tag.length - 1]," is null");
			else
				intValue = Integer.parseInt(value);
		}
		catch(NumberFormatException e)
		{
			Log.w(TAG,"Exception: ",e.toString());
		}
		return intValue;
	}

	/**
	 * Returns false for null or "" with a warning. Otherwise it returns Boolean.parseBoolean,
	 * which is true only for "true" in any letter case, so "yes" or "1" yields false.
	 */
	private boolean getAttributeBooleanValue(final String value, String[] tag)
	{
		boolean boolVal = false;
		try
		{
			if(value == null || value.equals(""))
				Log.w(TAG,"Attribute for ",tag[tag.length - 1]," is null");
			else
				boolVal = Boolean.parseBoolean(value);
		}
		catch (NumberFormatException e)
		{
			Log.w(TAG,"Exception: ",e.toString());
		}
		return boolVal;
	}
}
