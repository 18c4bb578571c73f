/*
 * Builds a table of signal-level ranges from a pull-parsed signal threshold XML stream, keyed by
 * connection phase (PreConnect or PostConnectFail), then answers which range a given signal
 * reading falls in. processXml runs once per parser event and keeps shared cursor state: mLevels
 * is the list for the current SignalNotification and sl is the last Level started. Because of that
 * state, Notification attributes and Error texts attach to the Level that encloses them. The two
 * lookup methods scan the finished lists in document order and return the first range whose bounds
 * contain the reading, or null.
 */
package com.sollevel.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * <SignalThreashold>
 * 	  	<WiFi>
 *          <SignalNotifications>
                <SignalNotification Type="PreConnect">
                    <SignalLevels>
                        <Level Min="1" Max="10">
                            <Notification Id="1" MessageId="MSG_000062">
                            	<IncludeErrors>
                            		<Error></Error>
                            	</IncludeErrors>
                            </Notification>
                        </Level>
              			...
                    </SignalLevels>
                </SignalNotification>
            </SignalNotifications>
        </WiFi>
 *  </SignalThreashold>
 * 
 */
public class SignalThresholdConfig extends XmlConfig {
	public static final OMFilename FILENAME = new OMFilename("SignalThreshold", "XML");

	private final String SIGNAL_THRESHOLD = "SignalThreashold";
    private final String WIFI = "WiFi";
    private final String SIGNAL_NOTIFICATIONS = "SignalNotifications";
    private final String SIGNAL_NOTIFICATION = "SignalNotification";
    private final String SIGNAL_LEVELS = "SignalLevels";
    private final String LEVEL = "Level";
    private final String PRECONNECT = "PreConnect";
	private final String ID = "Id";
    private final String POSTCONNECTFAIL = "PostConnectFail";
    private final String INCLUDE_ERRORS = "IncludeErrors";
    private final String ERROR = "Error";
    private final String MIN = "Min";
    private final String MAX = "Max";
    private final String TYPE = "Type";
    private final String NOTIFICATION = "Notification";
    private final String MESSAGE_ID = "MessageId";
    
    private final String[] WIFI_SIGNAL_NOTIFICATIONPATH_PATH = {SIGNAL_THRESHOLD, WIFI, SIGNAL_NOTIFICATIONS, SIGNAL_NOTIFICATION};            
    private final String[] WIFI_SIGNAL_LEVEL_PATH = {SIGNAL_THRESHOLD, WIFI, SIGNAL_NOTIFICATIONS, SIGNAL_NOTIFICATION, SIGNAL_LEVELS, LEVEL};
    private final String[] WIFI_SIGNAL_LEVEL_NOTIFICATION_PATH = 
    		{SIGNAL_THRESHOLD, WIFI, SIGNAL_NOTIFICATIONS, SIGNAL_NOTIFICATION, SIGNAL_LEVELS, LEVEL, NOTIFICATION};
    private final String[] WIFI_SIGNAL_LEVEL_EX_ERRS_ERR_PATH = 
    		{SIGNAL_THRESHOLD, WIFI, SIGNAL_NOTIFICATIONS, 
    	    SIGNAL_NOTIFICATION, SIGNAL_LEVELS, LEVEL, NOTIFICATION, INCLUDE_ERRORS, ERROR};
	
    /**
     * Keys are always the constants PRECONNECT or POSTCONNECTFAIL, whatever case the Type
     * attribute used; each list holds its Levels in document order.
     */
    Map<String, ArrayList<SignalLevel>> mMapConTypeSignalLevels;
    private ArrayList<SignalLevel> mLevels;
    /**
     * Level currently being filled: set at each Level start tag and read by the Notification and
     * Error handlers nested inside it.
     */
    SignalLevel sl;
    String tmpValue;
	
    /**
     * Both bounds are inclusive and are parsed from the stored strings on every call, so Min and
     * Max must be decimal integers or parseInt throws. With ranges 1–10 and 11–20, a reading of 10
     * returns the first and 11 the second; where ranges overlap, the earlier Level wins. Returns
     * null when no PreConnect notification was parsed or no range matches. The lookup also
     * reassigns mLevels, the field processXml appends to.
     */
    public SignalLevel getPreSignalLevel(int preConndBm) {
		mLevels = mMapConTypeSignalLevels.get(PRECONNECT);
		if (mLevels == null) {
			return null;
		}
		int iMin;
		int iMax;
		
		for (int i=0; i<mLevels.size(); i++) {
			SignalLevel signalLevel = mLevels.get(i);
			iMin = Integer.parseInt(signalLevel.getMin());
			iMax = Integer.parseInt(signalLevel.getMax());
			
			if (preConndBm >= iMin && preConndBm <= iMax) {
				return signalLevel;
			}
		}
		return null;
    }
    
    /**
     * Same inclusive first-match scan as getPreSignalLevel, over the PostConnectFail levels.
     */
    public SignalLevel getPostSignalLevel(int postConndBm) {
		mLevels = mMapConTypeSignalLevels.get(POSTCONNECTFAIL);
		if (mLevels == null) {
			return null;
		}
		int iMin;
		int iMax;
		for (int i=0; i<mLevels.size(); i++) {
			SignalLevel signalLevel = mLevels.get(i);
			iMin = Integer.parseInt(signalLevel.getMin());
			iMax = Integer.parseInt(signalLevel.getMax());
			
			if (postConndBm >= iMin && postConndBm <= iMax) {
				return signalLevel;
			}
		}
		return null;
    }
    
    public SignalThresholdConfig() {
    	
    	mMapConTypeSignalLevels = new HashMap<String, ArrayList<SignalLevel>>();   
    }
	
	@Override
	protected boolean processXml (XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean bRet = true;
		switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (isCurrentPath(WIFI_SIGNAL_NOTIFICATIONPATH_PATH)) {
					tmpValue = getAttributeValue(parser, TYPE);
					
					// A new list replaces any earlier one for the same type, so a repeated
					// SignalNotification of one type keeps only its later levels. Any other Type
					// creates no list and leaves mLevels as it was.
					if (tmpValue.equalsIgnoreCase(PRECONNECT)) {
						mLevels = new ArrayList<SignalLevel>();
						mMapConTypeSignalLevels.put(PRECONNECT, mLevels);
					} else if (tmpValue.equalsIgnoreCase( POSTCONNECTFAIL)) {
						mLevels = new ArrayList<SignalLevel>();
						mMapConTypeSignalLevels.put(POSTCONNECTFAIL, mLevels);
					}
				}
				
				if (isCurrentPath(WIFI_SIGNAL_LEVEL_PATH)) {
					// The Level is added to the list before its attributes are set; Min and Max
					// are kept as raw strings, null if absent, and parsed only at lookup time.
					sl = new SignalLevel();
					mLevels.add(sl);
					tmpValue = getAttributeValue(parser, MIN); 
					sl.setMin(tmpValue);
					tmpValue = getAttributeValue(parser, MAX); 
					sl.setMax(tmpValue);		
				} else if (isCurrentPath(WIFI_SIGNAL_LEVEL_NOTIFICATION_PATH)) {
					tmpValue = getAttributeValue(parser, ID); 
					sl.setNotificationId(tmpValue);
					tmpValue = getAttributeValue(parser, MESSAGE_ID); 
					sl.setMessageId(tmpValue);
				} 
	            break;
	        case XmlPullParser.END_TAG:
	        	// Error text is read at the end tag, once its content has been collected, and
	        	// appended to the list on the enclosing Level.
	        	if (isCurrentPath(WIFI_SIGNAL_LEVEL_EX_ERRS_ERR_PATH)) {
	        		tmpValue = getText();
					sl.mPostErrorExcludeList.add(tmpValue);
	        	} 
	            break;
		}
		return bRet;
	} 
	
	/**
	 * Passing null as the namespace makes XmlPullParser match the attribute by name alone; it
	 * returns null when the attribute is absent.
	 */
	private String getAttributeValue(XmlPullParser parser, String attName) {
		return parser.getAttributeValue(null, attName);
	}
	
}
