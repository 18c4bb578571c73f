/*
 * Parses timeout policy from a CMPolicy XML stream and reports it through the ITimeout callback.
 * Each Timeout start tag sets a type and a default timeout. Retry elements under the Timeout's own
 * RetryAttempts collect into a default retry list, while each Network element carries its own
 * ssid, timeout and retry list. Network entries are reported as each Network ends, tagged with the
 * enclosing Timeout's type; the default entry is reported when the Timeout ends, after which the
 * per-Timeout state is cleared.
 */
package com.sollevel.data;

import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.util.NumberUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <CMPolicy>
 *   <TimeoutPolicy>
 *     <Timeout type="" default="">
 *	     <RetryAttempts>
 *         <Retry timeout="" />
 *       </RetryAttempts>  
 *       <Network ssid="" timeout="">
 *	        <RetryAttempts>
 *		      <Retry timeout=""/>
 *   	    </RetryAttempts>
 *       </Network>
 *     </Timeout>
 *   </TimeoutPolicy>
 * </CMPolicy>
 */

public class TimeoutPolicyXml extends XmlConfig {

	private static final String TIMEOUT_ATTR = "timeout";
	
	private static final String NETWORK = "Network";
	
	private static final String RETRYATTEMPTS = "RetryAttempts";
	
	private static final String RETRY = "Retry";
	
	private static final String TIMEOUT_ELEM = "Timeout";
	
	private final String DEFAULT = "default";
	
	private final String TYPE = "type";
	
	private static final String TIMEOUT_POLICY = "TimeoutPolicy";
	
	private final String SSID = "ssid";
	
	protected final String CMPOLICY = "CMPolicy";
	
	private final String[] TIMEOUT_PATH = {CMPOLICY,TIMEOUT_POLICY,TIMEOUT_ELEM};
	
	private final String[] DEFAULT_RETRY_PATH = {CMPOLICY, TIMEOUT_POLICY,
			TIMEOUT_ELEM, RETRYATTEMPTS, RETRY};

	private final String[] NETWORK_TIMEOUT_PATH = {CMPOLICY, TIMEOUT_POLICY,
			TIMEOUT_ELEM, NETWORK};
	
	private final String[] NETWORK_RETRY_PATH = {CMPOLICY, TIMEOUT_POLICY,
			TIMEOUT_ELEM, NETWORK, RETRYATTEMPTS, RETRY};
	
	private int mDefaultTimeout;
	
	/**
	 * Set only at a Timeout start tag and not cleared by reset, so it keeps the last Timeout's
	 * type until the next one begins.
	 */
	private TimeoutPolicy.Type mType;
	
	private int mNetworkTimeout;
	
	private String mSsid;
	
	/**
	 * Both retry lists are passed to the callback by reference and then replaced with new lists
	 * rather than cleared, so a list the callback kept is not altered by later parsing.
	 */
	private ArrayList<Integer> mDefaultRetryTimeouts = new ArrayList<Integer>();
	
	private ArrayList<Integer> mNetworkRetryTimeouts = new ArrayList<Integer>();
	
	private ITimeout mCallback;
	
	/**
	 * Callers receive timeouts as parsed integers and retry timeouts in document order.
	 */
	public interface ITimeout {
		public void
			addDefaultTimeout(int timeout, TimeoutPolicy.Type type, ArrayList<Integer> retryTimeouts);
		public void
			addNetworkTimeout(String ssid, int timeout, TimeoutPolicy.Type type, ArrayList<Integer> retryTimeouts);
	}
	
	public TimeoutPolicyXml(ITimeout cb) {
		if (cb != null) {
			mCallback = cb;
		}
	}
	
	@Override
	protected boolean processXml(XmlPullParser parser) 
		throws IOException, XmlPullParserException {
		
		switch (parser.getEventType()) {
		
			case XmlPullParser.START_TAG:
				if (isCurrentPath(TIMEOUT_PATH)) {
					mType = getType(parser.getAttributeValue(null,TYPE));
					// Retry timeouts are routed by ancestry: those under Timeout/RetryAttempts go
					// to the default list, those under Timeout/Network/RetryAttempts go to the
					// network list.
					mDefaultTimeout = getInt(parser, DEFAULT);
				} else if (isCurrentPath(DEFAULT_RETRY_PATH)) {
					int i = getInt(parser, TIMEOUT_ATTR);
					mDefaultRetryTimeouts.add(Integer.valueOf(i));
				} else if (isCurrentPath(NETWORK_RETRY_PATH)) {
					int i = getInt(parser, TIMEOUT_ATTR);
					mNetworkRetryTimeouts.add(Integer.valueOf(i));
				} else if (isCurrentPath(NETWORK_TIMEOUT_PATH)) {
					mSsid = parser.getAttributeValue(null, SSID);
					mNetworkTimeout = getInt(parser, TIMEOUT_ATTR);
				}
				break;
				
			case XmlPullParser.END_TAG:
				if (isCurrentPath(NETWORK_TIMEOUT_PATH)) { // a Network element ends before its enclosing Timeout
					// Network retry timeouts start a fresh list after each Network element, so each
					// Network in the same Timeout gets only its own retries.
					mCallback.addNetworkTimeout(mSsid,mNetworkTimeout,mType,mNetworkRetryTimeouts);
					mNetworkRetryTimeouts = new ArrayList<Integer>();
				}
				// Reported only after every nested Network has been reported; reset then zeroes
				// both timeouts, blanks the ssid and swaps in fresh lists for the next Timeout.
				if (isCurrentPath(TIMEOUT_PATH)) {
					mCallback.addDefaultTimeout(mDefaultTimeout,mType,mDefaultRetryTimeouts);
					reset();
				}
				break;
		}
		return true;
	}
	
	private void reset() {
		mSsid = "";
		mDefaultTimeout = 0;
		mNetworkTimeout = 0;
		mDefaultRetryTimeouts = new ArrayList<Integer>();
		mNetworkRetryTimeouts = new ArrayList<Integer>();
	}

	/**
	 * Reads the attribute by name and converts it with NumberUtil.getInteger.
	 */
	private int getInt(XmlPullParser parser, String attName) {
		return NumberUtil.getInteger(parser.getAttributeValue(null,attName));
	}
	
	/**
	 * compareToIgnoreCase returns 0 for strings equal apart from case, so "AM-I-ON" maps to
	 * AM_I_ON and "auth-post-cred" to AUTH_POST_CRED; null or any other value gives NONE.
	 */
	private TimeoutPolicy.Type getType(String type) {
		TimeoutPolicy.Type ttype = TimeoutPolicy.Type.NONE;
		if (type != null) {
		    if (type.compareToIgnoreCase("am-i-on") == 0) {
		        ttype = TimeoutPolicy.Type.AM_I_ON;
		    } else if (type.compareToIgnoreCase("auth-post-cred") == 0) {
		        ttype = TimeoutPolicy.Type.AUTH_POST_CRED;
		    }		
		}
		return ttype;
	}
	
}
