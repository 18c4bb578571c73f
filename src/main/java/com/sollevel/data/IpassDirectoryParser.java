/*
 * Reads one hotspot directory XML document per readXML call and writes one database row per
 * WifiEntryPoint element through WifiNetworkHelper. processXml receives each parser event: a start
 * tag clears per-entry fields or captures attributes, and an end tag goes to collectRecData, which
 * stores the element's text in the field matching the current path. Closing an AuthProcedure packs
 * the EAP fields gathered so far into an EapConfig cached by the procedure's Name. Closing a
 * WifiEntryPoint looks that cache up by the entry's AuthenticationMethod text, merges the result
 * and inserts the row. The pass runs forward once, so an entry only finds procedures that closed
 * before it.
 */
package com.sollevel.data;

import com.sollevel.cert.CertKey;
import com.sollevel.cert.CertificateManager;
import com.sollevel.data.eap.CertificateUtil;
import com.sollevel.data.eap.CredentialType;
import com.sollevel.data.eap.InnerTunnelFormat;
import com.sollevel.data.eap.OuterTunnelFormat;
import com.sollevel.database.WifiNetworkHelper;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser logic for the Hotspot Directory file
 * 
 */
public class IpassDirectoryParser extends XmlConfig
{
	private static final String TAG = "OM.DirectoryParser";
	// hotspot directory node constants
	private final String NETWORK_DIRECTORY = "NetworkDirectory";
	private final String WIFI_ENTRY_POINT = "WifiEntryPoint";
	private final String BROADCAST = "Broadcast";
	private final String SECURITY = "Security";
	private final String KEYVALUE = "KeyValue";
	private final String PREFIX = "Prefix";
	private final String SUFFIX = "Suffix";
	private final String AUTHENTICATION_METHOD = "AuthenticationMethod";
	private final String LOCAL_CONTENT_URL = "LocalContentURL";
	private final String POST_CONNECT_URL = "PostConnectURL";
	private final String USE_GATEWAY_RETURNED_URL = "UseGatewayReturnedURL";
	private final String AUTH_PROCEDURE_LIST = "AuthProcedureList";
	private final String AUTH_PROCEDURE = "AuthProcedure";
	private final String SSID = "ssid";
	private final String NAME = "Name";
	private final String PROTOCOL = "Protocol";
	private final String AUTH_MODE = "AuthMode";
	private final String USER = "User";
	private final String CREDENTIAL_SOURCE = "CredentialSource";
	private final String ACCOUNT = "Account";
	private final String OUTER_TUNNEL = "OuterTunnel";
	private final String INNER_TUNNEL = "InnerTunnel";
	private final String DEFINED_CREDENTIAL_SOURCE = "DefinedCredentialSource";
	private final String FORMAT = "Format";
	private final String SERVER_CERTIFICATE = "ServerCertificate";
	private final String VALIDATE_CERTIFICATE = "ValidateCertificate";
	private final String TRUSTED_CA_LIST = "TrustedCAList";
	private final String SERVER_NAME_LIST = "ServerNameList";
	private final String TRUE = "true";
	private final String CA = "CA";
	private final String INPR = "INPR";
	private final String SUPPORTED_PREFIX_LIST = "SupportedPrefixList";
	private final String SUPPORTED_PREFIX = "SupportedPrefix";
	private final String SUPPORTED_SUFFIX_LIST = "SupportedSuffixList";
	private final String SUPPORTED_SUFFIX = "SupportedSuffix";
	private final String COMMON_RATE_SELECTOR  = "CommonRateSelector";
	private final String ISEEL_ENABLED = "ISEELEnabled";
	private final String SSID_MATCH_REGEX = "SSIDMatchRegExp";
	private final String WILDCARD_PATTERN = "WildCardPattern";
	private final String USER_SPECIFIED = "UserSpecified";

	// path array to get to the WifiEntryPoint node
	private final String[] WIFI_ENTRY_POINT_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT };

	private final String[] BROADCAST_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, BROADCAST };

	private final String[] SECURITY_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, SECURITY };

	private final String[] AUTHENTICATION_METHOD_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, AUTHENTICATION_METHOD };

	private final String[] PREFIX_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, PREFIX };

	private final String[] SUFFIX_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, SUFFIX };

	private final String[] KEY_VALUE_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, KEYVALUE };

	private final String[] INPR_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, INPR };

	// needed specifically to differentiate with sibling
	private final String[] USE_GATEWAY_RETURNED_URL_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, POST_CONNECT_URL, USE_GATEWAY_RETURNED_URL };

	private final String[] LOCAL_CONTENT_URL_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, POST_CONNECT_URL, LOCAL_CONTENT_URL };

	private final String[] SSID_MATCH_REGEX_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, SSID_MATCH_REGEX };

	private final String[] WILDCARD_PATTERN_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, SSID_MATCH_REGEX, WILDCARD_PATTERN };
	
	private final String[] AUTH_PROCEDURE_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE };

	/**
	 * The null entry sits at the level of the element nested inside Protocol; collectRecData
	 * stores that element's tag name as the protocol, and every longer EAP path below shares this
	 * slot.
	 */
	private final String[] PROTOCOL_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null };

	private final String[] ACCOUNT_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null, AUTH_MODE, USER, CREDENTIAL_SOURCE, ACCOUNT };

	private final String[] OUTER_TUNNEL_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null, AUTH_MODE, USER, OUTER_TUNNEL, DEFINED_CREDENTIAL_SOURCE, FORMAT};
	
	private final String[] OUTER_TUNNEL_PATH_USER_SPECIFIED = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null, AUTH_MODE, USER, OUTER_TUNNEL, USER_SPECIFIED};

	private final String[] INNER_TUNNEL_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null, AUTH_MODE, USER, INNER_TUNNEL, DEFINED_CREDENTIAL_SOURCE, FORMAT};

	private final String[] SERVER_CERTIFICATE_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null, SERVER_CERTIFICATE };

	private final String[] CA_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null, SERVER_CERTIFICATE, TRUSTED_CA_LIST, CA };

	private final String[] SERVERNAME_LIST_PATH = { NETWORK_DIRECTORY, AUTH_PROCEDURE_LIST, AUTH_PROCEDURE, PROTOCOL, null, SERVER_CERTIFICATE, SERVER_NAME_LIST, NAME };

	private final String[] SUPPORTED_PREFIX_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, SUPPORTED_PREFIX_LIST, SUPPORTED_PREFIX };

	private final String[] SUPPORTED_SUFFIX_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, SUPPORTED_SUFFIX_LIST, SUPPORTED_SUFFIX };

	private final String[] COMMON_RATE_SELECTOR_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, COMMON_RATE_SELECTOR};
	
	private final String[] ISEEL_ENABLED_PATH = { NETWORK_DIRECTORY, WIFI_ENTRY_POINT, ISEEL_ENABLED};

	/**
	 * Per-entry values: processXml clears them at each WifiEntryPoint start tag, and
	 * collectRecData fills them as child elements close.
	 */
	private String mPrefix = null;
	private String mSuffix = null;
	private String mSSID = null;
	private String mKeyValue = null;
	private String mSecMode = null;
	private String mAuthMethod = null;
	private String mUseGatewayReturnedURL = null;
	private String mLocalContentURL = null;
	private String mBroadcast = TRUE;
	private String mTrustedCAs = null;
	private String mINPR = null;
	private boolean mIsWildCard = false;
	/**
	 * Raised once per readXML call and never reset, so all rows from one document share a value
	 * and each later document gets a higher one.
	 */
	private int mPriority = 0;
	private int mRecCount = 0;
	private String mDirectoryId = null;
	private String mCertificatePath = null;
	/**
	 * Keyed by the AuthProcedure Name attribute and never cleared, so procedures from an earlier
	 * readXML call on this instance stay visible to entries in later documents.
	 */
	private HashMap<String, IpassNwRecord.EapConfig> mEapCache = new HashMap<String, IpassNwRecord.EapConfig>();

	/**
	 * Built as comma-joined values with a leading comma, which trimStart removes when the entry
	 * closes; reset to empty rather than null at each entry start.
	 */
	private String mSupportedPrefixList = "";
	private String mSupportedSuffixList = "";
	private String mCommonRateSelector = null;
	private String mISEELEnabled = null;
	private List<String> mWildCardPattern = null;
	private WifiNetworkHelper mWifiNetworkHelper;


	/**
	 * EAP values filled while inside an AuthProcedure, cleared once it is cached, then refilled
	 * from the cache when a WifiEntryPoint closes.
	 */
	private String mProtocol;
	private InnerTunnelFormat mInnerTunnelFormat;
	private OuterTunnelFormat mOuterTunnelFormat;
	private String mAuthProcedure;
	private String mValidateServerCert;
	private String mAccount;
	private String mCaFilename;
	private String mServerNames = null;
	/**
	 * Separator used when several trusted CA names or server names are joined into one string.
	 */
	private char CHAR_PIPE_DELIM = '|';

	public IpassDirectoryParser(WifiNetworkHelper mWifiNetworkHelper)
	{
		super();
		this.mWifiNetworkHelper = mWifiNetworkHelper;
	}

	/**
	 * Stored unchanged on every row inserted afterwards.
	 */
	public void setDirectoryID(String id)
	{
		mDirectoryId = id;
	}

	/**
	 * Each CA name and CA file is looked up as this directory plus "/" plus the name while
	 * parsing, so it is read during readXML.
	 */
	public void setCertificatePath(String certDir)
	{
		mCertificatePath = certDir;
	}

	/**
	 * This function is where the work of loading the xml starts. This function also increases
	 * a global priority variable used to store into the database
	 * 
	 * @param input
	 *            - InputStream of th xml file
	 * @throws IOException
	 *             if reading the xml fails with an IOException.
	 */
	@Override
	public void readXML(InputStream input) throws IOException
	{
		// Bumped before parsing so every row of this document carries the new value; the record
		// count restarts for the closing log line.
		mPriority++;
		mRecCount = 0;
		try
		{
			super.readXML(input);
		}
		catch (IOException ie)
		{
			Log.e(TAG, ie.getMessage());
			throw ie;
		}
		catch (Exception e)
		{
			// Any other failure is logged and swallowed: rows already inserted stay, and the
			// method returns normally.
			Log.e(TAG, e.getMessage());
		}
		Log.i(TAG, String.format("loaded %d records", mRecCount));
	}

	/**
	 * This method is called to collect the xml data and store in the DB
	 * @param parser
	 * @throws java.io.IOException
	 * Now that all the required data is collected, the profile is saved to database.
	 * IOException would be thrown when the necessary iPass service certificates are missing.
	 */
	private void collectRecData(XmlPullParser parser) throws IOException
	{
		if (parser.getName() == null)
		{
			return;
		}

		// End of an AuthProcedure: the EAP values collected under it become one cached config.
		if (isCurrentPath(AUTH_PROCEDURE_PATH))
		{
			boolean validateServerCert = false;
			// Only a ValidateCertificate attribute equal to "true" in any letter case turns
			// validation on; an absent or different value leaves it off.
			if (mValidateServerCert != null && mValidateServerCert.equalsIgnoreCase(TRUE))
				validateServerCert = true;

			// cache across EAP records
			IpassNwRecord.EapConfig eap = new IpassNwRecord.EapConfig(mAccount, mProtocol, mAuthProcedure, mInnerTunnelFormat, mOuterTunnelFormat, mServerNames, mTrustedCAs, mCaFilename, validateServerCert);
			// When validation is requested, it stays on only if CertificateUtil reports the
			// trusted CA list present.
			if (validateServerCert)
				eap.setValidateServerCertificate(CertificateUtil.isCertExist(eap.getTrustedCAList()));
			// A later procedure with the same Name replaces the earlier cached config.
			mEapCache.put(mAuthProcedure, eap);

			// Cleared so the next procedure starts empty; mAuthProcedure is left alone because the
			// next AuthProcedure start tag overwrites it.
			mProtocol = null;
			mInnerTunnelFormat = null;
			mOuterTunnelFormat = null;
			mCaFilename = null;
			mServerNames = null;
			mTrustedCAs = null;
			mValidateServerCert = null;
			mAccount = null;
		}
		else if (isCurrentPath(OUTER_TUNNEL_PATH))
		{
			// OuterTunnel comes either from a defined-source Format or from a UserSpecified
			// element; whichever closes last wins.
			mOuterTunnelFormat = new OuterTunnelFormat(CredentialType.DEFINED_SOURCE, getText());
		}
		else if (isCurrentPath(OUTER_TUNNEL_PATH_USER_SPECIFIED))
		{
			mOuterTunnelFormat = new OuterTunnelFormat(CredentialType.USER_SPECIFIED, getText());
		}
		else if (isCurrentPath(INNER_TUNNEL_PATH))
		{
			mInnerTunnelFormat = new InnerTunnelFormat(getText());
		}
		else if (isCurrentPath(CA_PATH))
		{
			// A name that exists as a file under the certificate path becomes the CA file; any
			// other name is pipe-joined into mTrustedCAs, so "a" then "b" gives "a|b".
			String certFile = getText();
			File f = new File(mCertificatePath + "/" + certFile);
			if (f.exists())
				//only one ca file supported.  If more than one, ending will just keep overwriting. 
				mCaFilename = certFile;
			else 
				if (mTrustedCAs == null)
					mTrustedCAs = certFile;
				else
					mTrustedCAs = (new StringBuffer(mTrustedCAs)).append(CHAR_PIPE_DELIM).append(certFile).toString();
		}
		else if (isCurrentPath(ACCOUNT_PATH))
		{
			mAccount = getText();
		}
		else if (isCurrentPath(PROTOCOL_PATH))
		{
			// The tag name itself, not its text, is the protocol.
			mProtocol = parser.getName();
		}
		else if (isCurrentPath(PREFIX_PATH))
		{
			mPrefix = getText();
		}
		else if (isCurrentPath(SUFFIX_PATH))
		{
			mSuffix = getText();
		}
		else if (isCurrentPath(KEY_VALUE_PATH))
		{
			mKeyValue = getText();
		}
		else if (isCurrentPath(SECURITY_PATH))
		{

			mSecMode = getText();
		}
		else if (isCurrentPath(AUTHENTICATION_METHOD_PATH))
		{

			mAuthMethod = getText();
		}
		else if (isCurrentPath(LOCAL_CONTENT_URL_PATH))
		{
			mLocalContentURL = getText();
		}
		else if (isCurrentPath(USE_GATEWAY_RETURNED_URL_PATH))
		{
			mUseGatewayReturnedURL = getText();
		}
		else if (isCurrentPath(INPR_PATH))
		{
			mINPR = getText();
		}
		else if (isCurrentPath(SUPPORTED_PREFIX_PATH))
		{

			// Example: SupportedPrefix values "x" and "y" build ",x,y", which becomes "x,y" when
			// the entry closes.
			mSupportedPrefixList += "," + getText();

		}
		else if (isCurrentPath(SUPPORTED_SUFFIX_PATH))
		{

			mSupportedSuffixList += "," +  getText();

		}
		else if (isCurrentPath(COMMON_RATE_SELECTOR_PATH))
		{
			mCommonRateSelector = getText();
		}
		else if (isCurrentPath(WILDCARD_PATTERN_PATH))
		{
			// Empty patterns are skipped; the list is created when the enclosing SSIDMatchRegExp
			// start tag is seen.
			String wildCardPattern = getText();
			if(!StringUtil.isNullOrEmpty(wildCardPattern)){
				mWildCardPattern.add(wildCardPattern.trim());
			}
		}
		else if (isCurrentPath(ISEEL_ENABLED_PATH))
		{
			mISEELEnabled = getText();
			mISEELEnabled = mISEELEnabled.trim();
		}
		else if (isCurrentPath(SERVERNAME_LIST_PATH))
		{
			// Joined with the pipe like trusted CAs: "s1" then "s2" gives "s1|s2".
			String serverName = getText();
			if (mServerNames == null)
				mServerNames = serverName;
			else
				mServerNames = (new StringBuffer(mServerNames)).append(CHAR_PIPE_DELIM).append(serverName).toString();
		}
		else if (isCurrentPath(BROADCAST_PATH))
		{
			mBroadcast = getText();
		}
		else if (isCurrentPath(WIFI_ENTRY_POINT_PATH))
		{
			// Defaults used when a cached EAP config is found; without one, validateServerCert
			// becomes null, certKey stays empty and account stays null.
			String validateServerCert = TRUE;
			String certKey = "";
			String account = null;

			// get cached eap data for any record after the 1st EAP record
			IpassNwRecord.EapConfig eap = mEapCache.get(mAuthMethod);
			if (eap != null)
			{
				// Cached values replace whatever the entry itself collected for these fields.
				mAuthMethod = eap.getAuthenticationMethod();
				mProtocol = eap.getProtocol();
				mInnerTunnelFormat = eap.getInnerTunnelFormat();
				mOuterTunnelFormat = eap.getOuterTunnelFormat();
				mTrustedCAs = eap.getConcatenatedTrustedCAs();
				mServerNames = eap.getConcatenatedServerNames();
				if (!eap.getIsValidateServerCertificate())
					validateServerCert = "false";
				account = eap.getAccount();
				if (eap.getIsValidateServerCertificate())
				{
					String fileName = eap.getCaFileName();

					// A certificate key is read only when validation is on and a CA file name was
					// recorded for the procedure.
					if (!StringUtil.isNullOrEmpty(fileName))
					{
						boolean keyReadFailed = false;
						CertKey key;
						try
						{
							File f = new File(mCertificatePath + "/" + fileName);
							key = CertificateManager.getKey(f);
						}
						catch (IOException e)
						{
							Log.i(TAG, "IOException found: " + e.getMessage());
							keyReadFailed = true;
							key = null;
						}
						// a failed read is only logged; a missing key aborts the load
						if (!keyReadFailed)
						{
							if (key == null)
							{
								throw new IOException("certificate " + fileName + " not found");
							}
							// The key's canonical string is what gets stored in the row.
							certKey = key.toCanonicalString();
						}
					}
				}
			}
			else
			{
				validateServerCert = null;
			}

			//used to trim starting comma if any
			mSupportedPrefixList = trimStart(mSupportedPrefixList, ',');
			mSupportedSuffixList = trimStart(mSupportedSuffixList, ',');

			// Tunnel formats are stored as plain strings, and the outer credential type as its
			// toString form.
			String mXmlInnerTunnel = (mInnerTunnelFormat != null) ? mInnerTunnelFormat.getValue() : null;
			
			String mXmlOuterTunnel = null;
			String mOuterTunnelCredType = null;
			if (mOuterTunnelFormat != null)
			{
				mXmlOuterTunnel = mOuterTunnelFormat.getValue();
				mOuterTunnelCredType = mOuterTunnelFormat.getCredentialType().toString();

			}

			// One row per WifiEntryPoint, combining the entry's own values with the merged EAP
			// values.
			mWifiNetworkHelper.insert(mPriority, mSSID, mPrefix, mSuffix, mAuthMethod, mSecMode, mKeyValue, mDirectoryId, mProtocol, mXmlInnerTunnel, mXmlOuterTunnel,
					mOuterTunnelCredType, certKey, validateServerCert, mUseGatewayReturnedURL, mLocalContentURL, mINPR, 
					mSupportedPrefixList, mSupportedSuffixList, mCommonRateSelector, mISEELEnabled, mIsWildCard, mWildCardPattern, mBroadcast, mServerNames, mTrustedCAs, account);
			mRecCount++;
		}
	}	

	/**
	 * Strips every leading c, e.g. ",,a,b" returns "a,b"; an empty or all-comma string returns "".
	 * The length check stops the scan at the end of the string.
	 */
	private String trimStart(String str, char c){

		StringBuilder sb = new StringBuilder(str);
		int i=0;
		//Loop through each character of string to trim starting comma 
		while( sb.length()>i && sb.charAt(i)==c ) i++;//must check max lenght
		return sb.substring( i, sb.length() );
	}

	/**
	 * This method is called when there is a change in the xml path
	 *
	 * @param parser - xml parser handling the xml data
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int eventType = parser.getEventType();
		switch (eventType)
		{
		case XmlPullParser.START_TAG:
			// Matched by tag name alone, so any WifiEntryPoint element resets the state whatever
			// its path.
			if (parser.getName().equals(WIFI_ENTRY_POINT))
			{
				// Clears the previous entry's values so nothing carries over; when their elements
				// are absent, CommonRateSelector stays "*" and Broadcast stays true.
				mPrefix = null;
				mSuffix = null;
				mKeyValue = null;
				mSecMode = null;
				mAuthMethod = null;
				mProtocol = null;
				mInnerTunnelFormat = null;
				mOuterTunnelFormat = null;
				mTrustedCAs = null;
				mServerNames = null;
				mCaFilename = null;
				mValidateServerCert = null;
				mUseGatewayReturnedURL = null;
				mLocalContentURL = null;
				mINPR = null;
				mSupportedPrefixList = "";
				mSupportedSuffixList = "";
				mCommonRateSelector = "*";
				mISEELEnabled = null;
				mIsWildCard = false;
				mWildCardPattern = null;
				mBroadcast = TRUE; //Default is true
				mAccount = null;

				if (parser.getAttributeCount() >= 0)
				{
					// XmlPullParser returns null when the ssid attribute is absent, so the
					// previous entry's SSID is never kept.
					mSSID = parser.getAttributeValue(null, SSID);
				}
			}
			else if (isCurrentPath(AUTH_PROCEDURE_PATH))
			{
				// This Name becomes the cache key when the procedure closes.
				mAuthProcedure = parser.getAttributeValue(null, NAME);
			}

			else if (isCurrentPath(SERVER_CERTIFICATE_PATH))
			{
				mValidateServerCert = parser.getAttributeValue(null, VALIDATE_CERTIFICATE);
			}
			else if (isCurrentPath(SSID_MATCH_REGEX_PATH)){
				// Marks the entry as wildcard and starts a fresh list for the WildCardPattern
				// children that follow.
				mIsWildCard = true;	
				mWildCardPattern = new ArrayList<String>();
			}

			break;

		case  XmlPullParser.END_TAG:
			// All collection happens on end tags, once an element's content is complete.
			collectRecData(parser);
			break;
		}
		return true;
	}
}
