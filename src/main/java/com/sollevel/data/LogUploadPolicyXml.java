/*
 * Collects integer error codes from the Skip section of a log upload policy XML. processXml acts
 * only on end tags: when the current path is an Error element under AllPlatforms or Android, its
 * text is parsed as an int and appended to one shared list, so codes from both sections mix in
 * document order.
 */
package com.sollevel.data;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogUploadPolicyXml extends XmlConfig {

    private final String TAG = "OM.LogUploadPolicyXml";

    private static final String CMPOLICY = "CMPolicy";
    private static final String LOG_UPLOAD_POLICY = "LogUploadPolicy";
    private static final String SKIP = "Skip";
    private static final String ALL_PLATFORMS = "AllPlatforms";
    private static final String ANDROID = "Android";
    private static final String ERROR = "Error";

    private final String[] LUP_ALL_PLATFORMS_ERROR_PATH =
            new String[]{CMPOLICY, LOG_UPLOAD_POLICY, SKIP, ALL_PLATFORMS, ERROR};
    private final String[] LUP_ANDROID_ERROR_PATH =
            new String[]{CMPOLICY, LOG_UPLOAD_POLICY, SKIP, ANDROID, ERROR};

    /**
     * Created once in the constructor and never cleared, so repeated parses on one instance
     * accumulate codes.
     */
    private List<Integer> tempErrorsList;

    public LogUploadPolicyXml() {
        tempErrorsList = new ArrayList<Integer>();
    }

    @Override
    protected boolean processXml(XmlPullParser parser) {

        boolean bOk = true;
        try {
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                if (isCurrentPath(LUP_ALL_PLATFORMS_ERROR_PATH)) {
                    String error = getText();
                    // Empty or missing text adds nothing to the list.
                    if (!StringUtil.isNullOrEmpty(error))
                        tempErrorsList.add(Integer.parseInt(error));
                } else if (isCurrentPath(LUP_ANDROID_ERROR_PATH)) {
                    String error = getText();
                    if (!StringUtil.isNullOrEmpty(error))
                        tempErrorsList.add(Integer.parseInt(error));
                }
            }
        } catch (XmlPullParserException ex) {
            // Reports failure when reading the event type throws.
            bOk = false;
            Log.e(TAG, "Error while processing the Xml", ex.getMessage());
        }
        return bOk;
    }

    public List<Integer> getTempErrorsList() {
        // Returns the live list itself, not a copy.
        return tempErrorsList;
    }

}
