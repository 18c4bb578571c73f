/*
 * Collects SslError entries from the custom CM policy XML and answers whether a given SSID may log
 * in despite an untrusted certificate. XmlConfig drives the parsing and hands each parser event to
 * processXml, which fills a map keyed by SSID; allowedInSecureLogin reads that map and reset
 * empties it.
 */
package com.sollevel.cmpolicy;

import com.sollevel.data.OMFilename;
import com.sollevel.data.XmlConfig;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents custom CM policies.
 */
public class CustomCMPolicy extends XmlConfig {

	public static final OMFilename FILENAME = new OMFilename("CustomCMPolicy", "XML");
	
	private final String SSL_ERROR = "SslError";

	private class SSLErrorEntry {
		private final String mSsid;
		private final String mError;
		private final String mIgnore;

		SSLErrorEntry(String ssid, String error, String ignore) {
			mSsid = ssid;
			mError = error;
			mIgnore = ignore;
		}
	}

	private HashMap<String, SSLErrorEntry> mSslErrorMap = new HashMap<String, SSLErrorEntry>();

	public CustomCMPolicy() {

	}
	@Override
	protected boolean processXml(XmlPullParser in) throws IOException,
	XmlPullParserException {
		String tag = in.getName();
		if (in.getEventType() == XmlPullParser.START_TAG) {
			// Only start tags named SslError are used. Missing attributes become empty strings,
			// and a later entry for the same SSID replaces the earlier one.
			if (tag.equals(SSL_ERROR)) {
				String error = StringUtil.null2Empty(in.getAttributeValue("", "error"));
				String ignore = StringUtil.null2Empty(in.getAttributeValue("", "ignore"));
				String ssid = StringUtil.null2Empty(in.getAttributeValue("", "ssid"));
				SSLErrorEntry sslEntry = new SSLErrorEntry(ssid, error, ignore);
				mSslErrorMap.put(ssid, sslEntry);
			}
		}
		return true;
	}

	public boolean allowedInSecureLogin(String ssid) {
		boolean yesInSecure = false;
		SSLErrorEntry sslEntry = mSslErrorMap.get(ssid);
		if (sslEntry != null) {
			// Both comparisons ignore case: ignore="YES" with error="Untrusted" gives true, while
			// any other pair, or an SSID with no entry, gives false.
			if (sslEntry.mIgnore.equalsIgnoreCase("yes") && sslEntry.mError.equalsIgnoreCase("untrusted")) {
				yesInSecure  = true;
			}
		}
		return yesInSecure;
	}

	public void reset() {
		mSslErrorMap.clear();
	}
}
