/*
 * Collects the status, error message and error code from a registration response as the parser
 * walks it, storing each in a string field that the getters return afterwards.
 */
package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// This class is responsible to parse Registration Response xml
public class DSRegResponseXML extends XmlConfig {

    private final String DSREG_RESPONSE = "dsRegisterResponse";
    private final String DSREG_RESPONSE_STATUS = "status";
    private final String DSREG_RESPONSE_ERR_MESSAGE = "errMsg";
    private final String DSREG_RESPONSE_ERR_CODE = "errCode";

    /**
     * Each path names the root element and then one child, so only a status, errMsg or errCode
     * element directly under dsRegisterResponse is matched.
     */
    private final String DSREG_RESPONSE_STATUS_PATH[] = { DSREG_RESPONSE, DSREG_RESPONSE_STATUS };
    private final String DSREG_RESPONSE_ERR_MESSAGE_PATH[] = { DSREG_RESPONSE, DSREG_RESPONSE_ERR_MESSAGE };
    private final String DSREG_RESPONSE_ERR_CODE_PATH[] = { DSREG_RESPONSE, DSREG_RESPONSE_ERR_CODE };

    /**
     * The fields start empty, so a getter returns an empty string when its element is absent from
     * the response.
     */
    private String mResponseStatus = "";
    private String mResponseErrMsg = "";
    private String mResponseErrCode = "";

    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Only end-tag events are handled, and if an element repeats, the last occurrence wins.
        if (parser.getEventType() == parser.END_TAG) {

            if(isCurrentPath(DSREG_RESPONSE_STATUS_PATH))
                mResponseStatus = getText();
            else
            if(isCurrentPath(DSREG_RESPONSE_ERR_MESSAGE_PATH))
                mResponseErrMsg = getText();
            else
            if(isCurrentPath(DSREG_RESPONSE_ERR_CODE_PATH))
                mResponseErrCode = getText();
        }

        //read complete xml
        return true;
    }

    public String getResponseStatus() {
        return mResponseStatus;
    }

    public String getResponseErrMsg() {
        return mResponseErrMsg;
    }

    public String getResponseErrCode() {
        return mResponseErrCode;
    }

}
