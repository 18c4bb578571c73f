package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is a properties class to read the non-portal curation policy from XML
 */
public class NonPortalCurationPolicyXML extends XmlConfig {
	private static final String CURATION_POLICY = "NonPortalCurationPolicy";
	private static final String VICINITY_DISTANCE = "VicinityDistance";
	private static final String CMPOLICY = "CMPolicy";

	private static final String []VICINITY_DISTANCE_PATH =
			new String[] {CMPOLICY, CURATION_POLICY, VICINITY_DISTANCE};

	/**
	 * Default value
	 */
	private double mVicinityDistance = -1;

	double getVicinityDistance() {
		return mVicinityDistance;
	}

	/**
	 * called when a END_TAG is encountered.
	 * @param parser XmlPullParser
	 * @return false if parsing was abort due to some errors.
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		switch(parser.getEventType()) {
			case XmlPullParser.END_TAG:
				if (isCurrentPath(VICINITY_DISTANCE_PATH)) {
					// Non-numeric text throws NumberFormatException, which propagates to the
					// caller. Empty or absent text does not reset the default.
					mVicinityDistance = Double.parseDouble(getText());
				}
		}
		return true;
	}
}
