/*
 * Reads SSL error policy entries from a CMPolicy XML stream and hands each one to the ISslError
 * callback given at construction. At each SslError start tag processXml stores the ssid, error and
 * ignore attributes. At the matching end tag it converts them into an error type and an ignore
 * flag and reports them, so the callback runs once per SslError element.
 */
package com.sollevel.data;

import com.sollevel.cmpolicy.SslErrorPolicy;
import com.sollevel.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <CMPolicy> <SslErrorPolicy> <SslError ssid="" error="" ignore=""/> 
 * </SslErrorPolicy> </CMPolicy>
 */

public class SslErrorPolicyXml extends XmlConfig {

    private static final String SSLERROR = "SslError";

    private static final String SSLERRORPOLICY = "SslErrorPolicy";

    private final String IGNORE = "ignore";

    private final String ERROR = "error";

    private final String SSID = "ssid";

    private String mSsid;

    private String mError;

    protected final String CMPOLICY = "CMPolicy";

    private final String[] SSLERROR_PATH = { CMPOLICY, SSLERRORPOLICY, SSLERROR };

    private String mIgnore;

    private ISslError mCallback;

    /**
     * Receives parsed entries in document order.
     */
    public interface ISslError {
        public void addSslError(SslErrorPolicy.Type sslErrorType, String ssid, boolean ignore);
    }

    public SslErrorPolicyXml(ISslError cb) {
        if (cb != null) {
            mCallback = cb;
        }
    }

    @Override
    public boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {

        switch (parser.getEventType()) {

        case XmlPullParser.START_TAG:
            // Attributes are held in fields until the end tag; missing ones are null.
            if (isCurrentPath(SSLERROR_PATH)) {
                mSsid = parser.getAttributeValue(null, SSID);
                mError = parser.getAttributeValue(null, ERROR);
                mIgnore = parser.getAttributeValue(null, IGNORE);

            }
            break;
        case XmlPullParser.END_TAG:
            if (isCurrentPath(SSLERROR_PATH)) {
                boolean ignore = false;
                // Only "Yes", in any case, sets ignore; a missing, empty or other value leaves it
                // false.
                if (!StringUtil.isNullOrEmpty(mIgnore)) {
                    ignore = (mIgnore.equalsIgnoreCase("Yes")) ? true : false;
                }
                SslErrorPolicy.Type type = getType(mError);

                mCallback.addSslError(type, mSsid, ignore);
            }
            break;
        }
        return true;
    }

    /**
     * Maps "untrusted", "expired" and "invalid", case-insensitively, to their types, and null or
     * any other text to NONE; for example "Expired" gives EXPIRED and "revoked" gives NONE.
     */
    private SslErrorPolicy.Type getType(String type) {

        SslErrorPolicy.Type etype = SslErrorPolicy.Type.NONE;
        if (type != null) {
            if (type.equalsIgnoreCase("untrusted")) {
                etype = SslErrorPolicy.Type.UNTRUSTED;
            } else if (type.equalsIgnoreCase("expired")) {
                etype = SslErrorPolicy.Type.EXPIRED;
            } else if (type.equalsIgnoreCase("invalid")) {
                etype = SslErrorPolicy.Type.INVALID;
            }
        }
        return etype;
    }

}
