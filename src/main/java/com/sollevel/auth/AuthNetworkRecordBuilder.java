package com.sollevel.auth;

import android.content.Context;

import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.Config;
import com.sollevel.data.ContractXml;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.IpassNwRecordList;
import com.sollevel.data.RateMapXml;
import com.sollevel.data.eap.InnerTunnelFormat;
import com.sollevel.data.eap.OuterTunnelFormat;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to build a AuthRecordList from IpssNwRecordList
 */
public class AuthNetworkRecordBuilder implements ContractXml.IContractXmlMgr,
		RateMapXml.IRateMapXmlMgr {
	private static final String TAG = "OM.AuthRecordBuilder";

	/**
	 * Shared by every caller; init() reuses it, so a second init() reloads the maps into the same
	 * object instead of replacing it.
	 */
	private static AuthNetworkRecordBuilder mInstance = null;
	private Map<Constants.EnumAccessRateType, RoutingInfo> mRateMap = new HashMap<Constants.EnumAccessRateType, RoutingInfo>();

    private boolean mIsPreferredRatePresent;
	private Constants.EnumAccessRateType mPreferredRateType = Constants.EnumAccessRateType.Time;

	private RoutingInfo mPreferredRate;

	private String mContractId = null;

	private static final String HTTP_PARAM_CONTRACTID = "&contractid=";
	private static final String DEFAULT_CONTRACT_ID_VERSION = "0.V0";

	@Override
	public void addRateMap(Constants.EnumAccessRateType type, String prefix, String suffix) {
		mRateMap.put(type, new RoutingInfo(prefix, suffix));
	}

	@Override
	public void setPreferedRateSelectionType(Constants.EnumAccessRateType ratetype) {
		Log.i(TAG, "Preferred rate type = " + ratetype.name());
		mPreferredRateType = ratetype;
	}

	private AuthNetworkRecordBuilder() {
		mContractId = DEFAULT_CONTRACT_ID_VERSION;
	}

	/**
	 * Initialize the AuthNetworkRecordBuilder. Call this method to load the rate map
	 * xml file and contract.xml.
	 */
	public static synchronized void init(String profilePath) {
		// Reloading clears the rate map and resets the contract defaults first, so values from an
		// earlier profile do not carry over.
		if (mInstance == null) {
			mInstance = new AuthNetworkRecordBuilder();
		}
		mInstance.loadRateMap(profilePath);
		mInstance.loadPreferredRate(profilePath);
		// Must run after both loads: it reads the rate map and the preferred rate type that the
		// contract load may have changed.
		mInstance.initializePreferredRate();
	}

	private void initializePreferredRate() {
		// mIsPreferredRatePresent is set here on every reload, so a later profile without a
		// matching rate clears it.
		if (mRateMap.containsKey(mPreferredRateType)) {
			mPreferredRate = mRateMap.get(mPreferredRateType);
            mIsPreferredRatePresent = true;
		} else {
			mPreferredRate = null;
			mIsPreferredRatePresent = false;
		}
	}

	/*
	 * Load the rate map xml.
	 */
	private void loadRateMap(String profilePath) {
		mInstance.mRateMap.clear();
		RateMapXml rateXml = new RateMapXml(profilePath, this);
		rateXml.load();
	}

	/*
	 * Load the contract xml.
	 */
	private void loadPreferredRate(String profilePath) {
		// Reset to defaults before loading, so a contract file that calls neither setter leaves
		// "0.V0" and Time in place.
		mContractId = DEFAULT_CONTRACT_ID_VERSION;
		mInstance.mPreferredRateType = Constants.EnumAccessRateType.Time;
		ContractXml contractXml = new ContractXml(profilePath, this);
		contractXml.load();
	}

	/**
	 * Returns the AuthNetworkRecordBuilder instance. If not instantiated it is
	 * initialized from the profile path, which loads the rate map and sets the
	 * preferred rate.
	 */
	public static AuthNetworkRecordBuilder getInstance() {
		if (mInstance == null) {
			init(Config.getProfilePath());
		}
		return mInstance;
	}

	/**
	 * Builds a authenticate networks record list for the passed network records
	 * using the rate map and the contract xml. The network records that require an
	 * NAI are expanded to multiple records based on the rate map and contract xml.
	 * Other network records are added as they are. The expanded authenticate network
	 * records are ordered by priority and duplicates are dropped.
	 */
	public AuthRecordList buildAuthRecords(Context context,
			IpassNwRecordList nwRecordList) {

		List<AuthNetworkRecord> authRecords = new LinkedList<AuthNetworkRecord>();
		List<NWPersonality> personalities = new ArrayList<NWPersonality>();
		AuthNetworkRecord authRecord = null;

		for (IpassNwRecord nwRecord : nwRecordList) {
			String authMethod = nwRecord.getAuthMethod();
			// NAI records are collected rather than added at once, so a run of consecutive NAI
			// records is expanded and ordered together by priority.
			if (isNAIReqd(authMethod)) {
				personalities.addAll(generatePersonalities(nwRecord));
				continue;
			}
			/** Create the pending NAI records before adding the next record **/
			if (!personalities.isEmpty()) {
				authRecords.addAll(createAuthRecords(context, personalities));
				personalities.clear();
			}
			authRecord = new AuthNetworkRecord(nwRecord);
			authRecords.add(authRecord);
		}
		if (!personalities.isEmpty()) {
			authRecords.addAll(createAuthRecords(context, personalities));
		}
		return new AuthRecordList(authRecords, nwRecordList.isExclusive());
	}
	private List<NWPersonality> generatePersonalities(IpassNwRecord nwRecord) {
		List<NWPersonality> personalities = new ArrayList<NWPersonality>();
		NWPersonality personality = new NWPersonality(nwRecord);

		// Without a preferred rate, or with no supported prefixes and suffixes, the record yields
		// one High priority personality using its own prefix and suffix.
		if (!mIsPreferredRatePresent
				|| ((nwRecord.getSupportedPrefixList() == null || nwRecord
						.getSupportedPrefixList().length == 0) && (nwRecord
						.getSupportedSuffixList() == null || nwRecord
						.getSupportedSuffixList().length == 0))) {

			personality.mPriority = EnumPriority.High;
			personality.mPrefix = nwRecord.getPrefix();
			personality.mSuffix = nwRecord.getSuffix();
			personalities.add(personality);
			return personalities;
		}

		ArrayList<String> prefixlist = convertToList(nwRecord
				.getSupportedPrefixList());
		ArrayList<String> suffixlist = convertToList(nwRecord
				.getSupportedSuffixList());

		boolean isPreferedPresent;

		// Each pass consumes the chosen prefix and suffix, so the loop ends when both lists are
		// empty or areMorePersonalitiesReqd says stop.
		while (!prefixlist.isEmpty() || !suffixlist.isEmpty()) {
			isPreferedPresent = setPersonalityAttrs(personality,
					mPreferredRate, prefixlist, suffixlist);
			personalities.add(personality);
			if (!areMorePersonalitiesReqd(nwRecord, isPreferedPresent)) {
				break;
			}
			// Removing the used entries lets the next pass pick the next preferred match or the
			// next first entry.
			if (personality.mPrefix != null && prefixlist.size() > 0)
				prefixlist.remove(personality.mPrefix);
			if (personality.mSuffix != null && suffixlist.size() > 0)
				suffixlist.remove(personality.mSuffix);
			
			personality = new NWPersonality(nwRecord);
		}
		return personalities;
	}

	/**
	 * No further network personalities are required for an IpassNwRecord when
	 * <li> the common rate selector is '*', or
	 * <li> the preferred rate was found and the common rate selector matches the
	 *      preferred rate type ('T' for time, 'V' for volume).
	 */
	private boolean areMorePersonalitiesReqd(IpassNwRecord nwRecord, boolean isPreferedPresent) {
		// commonRate is dereferenced below when it is not "*" and a preferred match was found, so
		// it must not be null then.
		String commonRate = nwRecord.getCommonRateSelector();
		boolean useMultiPersonalities = true;
		if ("*".equals(commonRate)) {
			useMultiPersonalities = false;
		} else if (isPreferedPresent) {
			switch (mPreferredRateType) {
           	 	case Time:
           	 		if (commonRate.equals("T")) {
           	 			useMultiPersonalities = false;
           	 		}
           	 		break;
           	 	case Volume:
           	 		if (commonRate.equals("V")) {
           	 			useMultiPersonalities = false;
           	 		}
           	 		break;
           	 	default:
           	 										//use multiple personalities
			}
		}
		return useMultiPersonalities;
	}

	private String containsCaseInsensitive(String pkgName, List<String> list) {
		Iterator<String> iterator = list.iterator();
		String entry;

		while (iterator.hasNext()) {
			entry = iterator.next();
			if (entry.equalsIgnoreCase(pkgName)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * This method sets the prefix and the suffix of the network personality 
	 * <li> if the preferred rate is present then that is set as the prefix and the suffix
	 * <li> if the preferred rate is not present then first network personality is chosen 
	 *      as the prefix and the suffix.
	 */
	private boolean setPersonalityAttrs(NWPersonality personality,
			RoutingInfo preferredRate, ArrayList<String> prefixlist,
			ArrayList<String> suffixlist) {

		String nwRecordPrefix;
		String nwRecordSuffix;
		boolean isPreferedPresent = false;
		 
		// A case-insensitive match returns the list's own spelling, which is the value stored and
		// later removed from the list.
		if ((nwRecordPrefix = containsCaseInsensitive(
				preferredRate.getPrefix(), prefixlist)) != null) {
			personality.mPrefix = nwRecordPrefix;
			personality.mPriority = EnumPriority.Normal;
			isPreferedPresent = true;
		}
		
		if ((nwRecordSuffix = containsCaseInsensitive(
				preferredRate.getSuffix(), suffixlist)) != null) {
			personality.mSuffix = nwRecordSuffix;
			personality.mPriority = EnumPriority.Normal;
			isPreferedPresent = true;
		}
		
		// Neither preferred value matched, so the first remaining entries are used at Low
		// priority; e.g. prefixes [A, B] give A now and B on the next pass.
		if (personality.mPrefix == null && personality.mSuffix == null) {
			if (prefixlist.size() > 0)
			personality.mPrefix = prefixlist.get(0);
			if (suffixlist.size() > 0)
			personality.mSuffix = suffixlist.get(0);
			personality.mPriority = EnumPriority.Low;
		}
		return isPreferedPresent;
	}

	private <T> ArrayList<T> convertToList(T[] ar) {
		if (ar == null)
			return new ArrayList<T>();

		ArrayList<T> vec = new ArrayList<T>(ar.length);
		for (T element : ar) {
			vec.add(element);
		}
		return vec;
	}

	/**
	 * Generates the Authenticate records for the given network personalities,
	 * ordered by priority with duplicate records dropped.
	 */
	private List<AuthNetworkRecord> createAuthRecords(Context context,
			List<NWPersonality> personalities) {

		Config config = Config.getInstance(context);
		// Records are grouped by priority, High before Normal before Low, and within a group keep
		// their input order.
		PriorityQueue pQueue = new PriorityQueue();
		AuthNetworkRecord authRecord;
		for (NWPersonality personality : personalities) {
			IpassNwRecord nwRecord = personality.mNWRecord;
			String dirId = nwRecord.getDirectoryId();
			String userName = config.getAuthFormat(dirId);
			boolean addUniqueSessionId = config.isDirUsidEnabled(dirId);

			if (nwRecord.is8021X()) {
				authRecord = create8021xRecord(nwRecord, userName, personality, addUniqueSessionId);
				if (authRecord != null)
					pQueue.add(personality.mPriority, authRecord);
			} else {
				authRecord = new AuthNetworkRecord(nwRecord, userName, personality.mPrefix, 
												   personality.mSuffix, addUniqueSessionId, false, false);
				pQueue.add(personality.mPriority, authRecord);
			}
		}

		// Duplicates are decided by toString(context), so the first copy at the highest priority
		// wins.
		return pQueue.getMergedList(context);
	}

	private AuthNetworkRecord create8021xRecord(IpassNwRecord nwRecord, String userName,
			NWPersonality personality, boolean addUniqueSessionId) {
		Log.i(TAG, "create8021xRecord");

		IpassNwRecord.EapConfig eapConfig = nwRecord.getEapConfig();
		// Defaults used when the record has no EAP config: empty account and null tunnel formats.
		String account = "";
		InnerTunnelFormat inner = null;
		OuterTunnelFormat outer = null;

		if (eapConfig != null) {
			inner = eapConfig.getInnerTunnelFormat();
			outer = eapConfig.getOuterTunnelFormat();
			account = eapConfig.getAccount();
		}
		AuthNetworkRecord authRecord = new AuthNetworkRecord(nwRecord, userName, 
				account, inner, outer, personality.mPrefix, personality.mSuffix, addUniqueSessionId);
		return authRecord;
	}
	
	/*
	 * Check if NAI is required at all
	 */
	private boolean isNAIReqd(String authMethod) {
		boolean isNAIReqd = false;
		EnumAuthenticationMethod encAuthMethod = NetworkUtil.getAccessType(authMethod);
		
		switch(encAuthMethod) {
		case GIS:
		case CG:
		case GC:
		case PRP1:
		case X8021:
		case FLT2:
		case FLT1:
		case DS:
		case FHIS: //fall-through
		case FHIS2:
			isNAIReqd = true;
			break;
		default:
			break;
		}
		return isNAIReqd;
	}

	private class RoutingInfo {
		private String mPrefix;
		private String mSuffix;

		RoutingInfo(String prefix, String suffix) {
			mPrefix = prefix;
			mSuffix = suffix;
		}

		String getPrefix() {
			return mPrefix;
		}

		String getSuffix() {
			return mSuffix;
		}
	}

	private enum EnumPriority {
		High, Normal, Low
	}

	private class NWPersonality {
		EnumPriority mPriority  = EnumPriority.Normal;
		IpassNwRecord mNWRecord;
		String mPrefix = null;
		String mSuffix = null;

		NWPersonality(IpassNwRecord nwRecord) {
			mNWRecord = nwRecord;
		}
	}

	private class PriorityQueue {
		Map<EnumPriority, ArrayList<AuthNetworkRecord>> mPQ = new HashMap<EnumPriority, ArrayList<AuthNetworkRecord>>();

		void add(EnumPriority priority, AuthNetworkRecord authRecord) {
			ArrayList<AuthNetworkRecord> list = mPQ.get(priority);
			if (list == null) {
				list = new ArrayList<AuthNetworkRecord>();
				mPQ.put(priority, list);
			}
			list.add(authRecord);
		}

		List<AuthNetworkRecord> getMergedList(Context context) {
			List<AuthNetworkRecord> mergedList = new ArrayList<AuthNetworkRecord>();
			String authRecordAsString;
			Set<String> uniqRecords = new HashSet<String>();
			ArrayList<AuthNetworkRecord> tempList;
			
			// values() follows declaration order, which is what places High first and Low last.
			for (EnumPriority priority : EnumPriority.values()) {
				tempList = mPQ.get(priority);
				if (tempList != null) {
					for (AuthNetworkRecord authRecord : tempList) {
						authRecordAsString = authRecord.toString(context);
						if (!uniqRecords.contains(authRecordAsString)) {
							mergedList.add(authRecord);
							uniqRecords.add(authRecordAsString);
						}
					}
				}
			}
			return mergedList;
		}
	}
	 
	public String getContractId() {
		// Returns a query fragment, e.g. "&contractid=0.V0" with the default id.
		return HTTP_PARAM_CONTRACTID + mContractId;
	}

	@Override
	public void setContractId(String contractId) {
		mContractId = contractId;
	}
}
