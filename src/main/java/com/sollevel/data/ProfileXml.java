/*
 * Reads a profile XML document through the inherited XmlConfig parsing and keeps the values it
 * finds in fields that the getters expose. processXml looks only at the parser's current event. On
 * a start tag it takes just the id attribute of the root Profile element. Every other value is
 * taken from element text when that element's end tag is reached. Until parsing has passed an
 * element, its getter returns the field's initial value: null for strings, false for mTestProfile
 * and true for mReplaceProfile.
 */
package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileXml extends XmlConfig
{
	public static final OMFilename FILENAME = new OMFilename("Profile", "XML");

	private final String PROFILE = "Profile";
	private final String ID = "id";
	private final String ACCOUNTID = "AccountID";
	private final String NAME = "Name";
	private final String VERSION = "Version";
	private final String STATUS = "Status";
	private final String PLATFORM = "Platform";
	private final String TARGETBUNDLE = "TargetBundle";
	private final String REPLACEPROFILE = "ReplaceProfile";


	/**
	 * Element paths from the root, matched with the inherited isCurrentPath.
	 */
	private final String[] PROFILE_PATH = new String[]{PROFILE};
	private final String[] ACCOUNTID_PATH = new String[]{PROFILE, ACCOUNTID};
	private final String[] NAME_PATH = new String[]{PROFILE, NAME};
	private final String[] VERSION_PATH = new String[]{PROFILE, VERSION};
	private final String[] STATUS_PATH = new String[]{PROFILE, STATUS};
	private final String[] REPLACEPROFILE_PATH = new String[]{PROFILE, REPLACEPROFILE};
	
	/**
	 * TargetBundle adds a third level, so its Version (PLATFORM_VERSION) is kept apart from the
	 * profile's own Version at VERSION_PATH.
	 */
	private final String[] PLATFORM_PATH = new String[]{PROFILE, TARGETBUNDLE, PLATFORM};
	private final String[] PLATFORM_VERSION = new String[]{PROFILE, TARGETBUNDLE, VERSION};
	

	private String mProfileId;
	private String mAccountId;
	private String mProfileName;
	private String mVersion;
	private String mPlatform;
	private String mPlatformVersion;
	private boolean mTestProfile;
	/**
	 * Starts true, so a profile without a ReplaceProfile element still counts as replaceable. Only
	 * text other than "yes" in any case turns it off.
	 */
	private boolean mReplaceProfile=true;


	
	public String getProfileId()
	{
		return mProfileId;
	}

	public String getAccountId()
	{
		return mAccountId;
	}

	public String getProfileName()
	{
		return mProfileName;
	}

	public String getVersion()
	{
		return mVersion;
	}

	public String getPlatform()
	{
		return mPlatform;
	}
	
	public String getPlatformVersion()
	{
		return mPlatformVersion;
	}
	
	public boolean isReplaceProfileEnabled()
	{
		return mReplaceProfile;
	}

	public boolean isTestProfile()
	{
		return mTestProfile;
	}

	@Override
	protected boolean processXml(XmlPullParser pullParser) throws IOException, XmlPullParserException
	{
		switch (pullParser.getEventType())
		{
			case XmlPullParser.START_TAG:
				if (isCurrentPath(PROFILE_PATH))
					mProfileId = pullParser.getAttributeValue(null, ID);
				break;

			case XmlPullParser.END_TAG:
				// Text is read at end tags, after the element's content has been parsed. Status
				// "TEST" or "test" sets mTestProfile true, and any other status such as "Live"
				// sets it false.
				if (isCurrentPath(ACCOUNTID_PATH))
					mAccountId = getText();
				else if (isCurrentPath(NAME_PATH))
					mProfileName = getText();
				else if (isCurrentPath(VERSION_PATH))
					mVersion = getText();
				else if (isCurrentPath(STATUS_PATH))
					mTestProfile = getText().equalsIgnoreCase("test");
				else if (isCurrentPath(PLATFORM_PATH))
					mPlatform = getText();
				else if(isCurrentPath(PLATFORM_VERSION))
					mPlatformVersion = getText();
				else if (isCurrentPath(REPLACEPROFILE_PATH))
					mReplaceProfile = getText().equalsIgnoreCase("Yes");				
				break;
		}

		// Returns true for every event, whichever branch ran.
		return true;
	}
}
