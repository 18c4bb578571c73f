/*
 * Collects branding strings from a UIConfig XML stream into fields exposed by getters. processXml
 * takes the ReBrand id attribute at its start tag. It takes the text of the TitleText,
 * SplashScreenImage, NetworkAlertMsg or LogoImage element under ReBrand when that element ends.
 * Fields whose element is absent keep their initial values.
 */
package com.sollevel.data;

import com.sollevel.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the rebranding settings (title, splash screen, network alert message,
 * logo image) from the UIConfig XML stream.
 */

public class UIConfigXml extends XmlConfig {

	public static final OMFilename FILENAME = new OMFilename("UIConfig", "XML");

	private static final String UICONFIG = "UIConfig";

	private static final String REBRAND = "ReBrand";

	private static final String[] REBRAND_PATH = { UICONFIG, REBRAND };

	private static final String TITLETEXT = "TitleText";

	private static final String[] TITLETEXT_PATH = { UICONFIG, REBRAND, TITLETEXT };

	private static final String SPLASHSCREENIMAGE = "SplashScreenImage";

	private static final String[] SPLASHSCREENIMAGE_PATH = { UICONFIG, REBRAND,
			SPLASHSCREENIMAGE };
	
	private static final String NETWORKALERTMESG = "NetworkAlertMsg";
	
	private static final String[] NETWORKALERTMESG_PATH ={UICONFIG, REBRAND, 
		NETWORKALERTMESG};
	
	private static final String LOGOIMAGE = "LogoImage";
	
	private static final String[] LOGOIMAGE_PATH = {UICONFIG, REBRAND, 
		LOGOIMAGE};

	/**
	 * Kept when no TitleText element is present; the other text fields default to empty strings.
	 */
	private String mTitle = "Open Mobile";

	private String mSplashScreen = "";
	
	private String mNetworkAlertMessage = "";
	
	private String mLogoImage = "";
	
	private String mId = "";

	public UIConfigXml() {
		super();
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Returns the NetworkAlertMsg text.
	 */
	public String getNetworkAvailableMessage() {
		return mNetworkAlertMessage;
	}

	public String getSplashScreen() {
		return mSplashScreen;
	}

	public String getLogoImage() {
		return mLogoImage;
	}

	@Override
	protected boolean processXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		switch (parser.getEventType()) {
		case XmlPullParser.START_TAG:
			if (isCurrentPath(REBRAND_PATH)) {
				// A missing id attribute sets mId to null, which isRebranded treats like an empty
				// id.
				mId = parser.getAttributeValue(null, "id");
			}
			break;
		case XmlPullParser.END_TAG:
			// Text is read at end tags, once the element's content is complete; a later duplicate
			// element overwrites an earlier one.
			if (isCurrentPath(TITLETEXT_PATH)) {
				mTitle = getText();
			} else if (isCurrentPath(SPLASHSCREENIMAGE_PATH)) {
				mSplashScreen = getText();
			} else if (isCurrentPath(NETWORKALERTMESG_PATH)) {
				mNetworkAlertMessage = getText();
			} else if (isCurrentPath(LOGOIMAGE_PATH)) {
				mLogoImage = getText();
			}
			break;
		}
		return true;
	}

	/**
	 * True only when ReBrand carried a non-empty id; the parsed text values do not affect it.
	 */
	boolean isRebranded() {
		return !StringUtil.isNullOrEmpty(mId);
	}

}
