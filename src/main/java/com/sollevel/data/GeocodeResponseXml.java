/*
 * Pulls latitude, longitude and a status flag out of a geocoding XML response, reading each value
 * from its tag's text when that tag closes.
 */
package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class for geocoding XML response data which implements business logic
 * for response management
 */
public class GeocodeResponseXml extends XmlConfig
{
	private final String GEOCODE_RESPONSE = "GeocodeResponse";
	private final String RESULT = "result";
	private final String GEOMETRY = "geometry";
	private final String LOCATION = "location";
	private final String LAT = "lat";
	private final String LNG = "lng";
	private final String STATUS = "status";

	// tag paths
	private final String[] LAT_PATH = { GEOCODE_RESPONSE, RESULT, GEOMETRY,
			LOCATION, LAT };
	private final String[] LNG_PATH = { GEOCODE_RESPONSE, RESULT, GEOMETRY,
			LOCATION, LNG };
	private final String[] STATUS_PATH =
	{ GEOCODE_RESPONSE, STATUS };

	// parsed values

	// location latitude
	private float mLat = 0;
	
	// location longitude
	private float mLng = 0;
	
	/**
	 * Becomes true only when the status text is exactly "OK", matched case-sensitively.
	 */
	private boolean mOk = false;

	public float getLat()
	{
		return mLat;
	}

	public float getLng()
	{
		return mLng;
	}

	/**
	 * Scales degrees to whole micro-degrees and truncates toward zero, so 12.5 gives 12500000;
	 * float precision can change the last digits.
	 */
	public int getLatE6()
	{
		return (int) (mLat * 1E6F);
	}
	
	public int getLngE6()
	{
		return (int) (mLng * 1E6F);
	}
	
	public boolean isOk()
	{
		return mOk;
	}

	/**
	 * @see com.sollevel.data.XmlConfig#processXml(org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	protected boolean processXml(XmlPullParser pullParser) throws IOException,
			XmlPullParserException
	{
		switch (pullParser.getEventType())
		{
			case XmlPullParser.END_TAG:
				// Each matching end tag overwrites the value, so with several results the last one
				// counts; non-numeric text makes Float.parseFloat throw NumberFormatException out
				// of processXml.
				if (isCurrentPath(LAT_PATH))
				{
					mLat = Float.parseFloat(getText());
				}
				else if (isCurrentPath(LNG_PATH))
				{
					mLng = Float.parseFloat(getText());
				}
				else if (isCurrentPath(STATUS_PATH))
				{
					mOk = getText().equals("OK");
				}
				break;
		}
		return true;
	}
}
