/*
 * Reads the AuthServices section of InflightPolicyV2 inside CMPolicy XML and reports each Service
 * element to a receiver as an AuthService. processXml is called once per parser event and acts
 * only when the current element path equals one of the path arrays. A start tag creates the
 * current service, API or portal from its attributes, and a nested UrlEntry fills in the url and
 * user agent of the open API or portal. An end tag commits the finished API or portal into the
 * current service. The closing Service tag hands a clone to updateAuthService and clears state for
 * the next service. This relies on UrlEntry sitting inside API or Portal, and both sitting inside
 * Service.
 */
package com.sollevel.data.inflightv2;

import com.sollevel.data.XmlConfig;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AuthServicePolicy extends XmlConfig {
    private static final String TAG = "SMC.AuthServicePolicy";

    // xml tags and attributes
    private static final String CMPOLICY = "CMPolicy";
    private static final String INFLIGHT_POLICY= "InflightPolicyV2";
    private static final String AUTH_SERVICES = "AuthServices";
    private static final String SERVICE = "Service";
    private static final String AUTH_METHOD = "authMethod";
    private static final String API = "API";
    private static final String RETRY_INTERVAL = "retryInterval";
    private static final String CATEGORY = "category";
    private static final String URL = "url";
    private static final String USER_AGENT = "useragent";
    private static final String PORTAL = "Portal";
    private static final String REFERRAL_ID = "referalID";
    private static final String AIRLINE_CODE = "airlineCode";
    private static final String USER_VISIBLE = "visibleToUser";
    private static final String URL_ENTRY = "UrlEntry";

    /**
     * Element paths from the document root used to recognize each level of the AuthServices tree.
     */
    private static final String[] API_PATH = {CMPOLICY, INFLIGHT_POLICY, AUTH_SERVICES, SERVICE, API};
    private static final String[] PORTAL_PATH = {CMPOLICY, INFLIGHT_POLICY, AUTH_SERVICES, SERVICE, PORTAL};
    private static final String[] PORTAL_URL_PATH = {CMPOLICY, INFLIGHT_POLICY, AUTH_SERVICES, SERVICE, PORTAL, URL_ENTRY};
    private static final String[] SERVICE_URL_PATH = {CMPOLICY, INFLIGHT_POLICY,  AUTH_SERVICES, SERVICE, API, URL_ENTRY};
    private static final String[] SERVICE_PATH = {CMPOLICY, INFLIGHT_POLICY, AUTH_SERVICES, SERVICE};

    /**
     * These fields carry parse state between calls to processXml, one element at a time.
     */
    private IAuthServiceReceiver mCallback;
    private EnumServiceCategory mEnumServiceCategory;
    private AuthService mAuthService;
    private AuthService.Api mApi;
    private AuthService.Portal mPortal;
    private String mReferralID;
    private String mAuthMethod;

    public interface IAuthServiceReceiver {
        void updateAuthService(String authMethod, AuthService service);
    }

    AuthServicePolicy(IAuthServiceReceiver callback) {
        this.mCallback = callback;
    }

    @Override
    protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException {
        switch (xpp.getEventType()) {
            case XmlPullParser.END_TAG:
                // An API whose category attribute was missing, empty or unknown has a null
                // mEnumServiceCategory here, so it is logged and not stored. The next API start
                // tag then replaces mApi.
                if (isCurrentPath(API_PATH)) { // A closing api tag
                    if (mEnumServiceCategory != null) {
                        mAuthService.services.put(mEnumServiceCategory, mApi.clone());
                        mEnumServiceCategory = null;
                        mApi = null;
                    } else {
                        Log.i(TAG, "Unable to read this type of category");
                    }
                } else if (isCurrentPath(SERVICE_PATH)) {
                    // The receiver gets a clone. The fields are then cleared so the next Service
                    // starts from a new AuthService.
                    mCallback.updateAuthService(mAuthMethod, mAuthService.clone());
                    mAuthService = null;
                    mAuthMethod = null;
                } else if (isCurrentPath(PORTAL_PATH)) {
                    // Portals are keyed by the referalID attribute; a later portal with the same
                    // id replaces the earlier one.
                    mAuthService.portals.put(mReferralID, mPortal.clone());
                    mReferralID = null;
                    mPortal = null;
                }
                break;
            case XmlPullParser.START_TAG:
                if (isCurrentPath(SERVICE_PATH)) {
                    mAuthMethod = xpp.getAttributeValue(null, AUTH_METHOD);
                    mAuthService = new AuthService(mAuthMethod);
                } else if (isCurrentPath(API_PATH)) {
                    mApi = new AuthService.Api();
                    String category = xpp.getAttributeValue(null, CATEGORY);
                    if (!StringUtil.isNullOrEmpty(category)) {
                        // The lookup ignores case, so "flightinformation" gives FlightInformation,
                        // and a name with no matching constant gives null.
                        mEnumServiceCategory = EnumServiceCategory.searchEnum(category);
                    }
                    // NumberUtil converts the retryInterval attribute text, which may be absent,
                    // to the stored int.
                    mApi.retryInterval = NumberUtil.getInteger(xpp.getAttributeValue(null, RETRY_INTERVAL));
                } else if (isCurrentPath(SERVICE_URL_PATH)) {
                    mApi.url = xpp.getAttributeValue(null, URL);
                    mApi.userAgent = xpp.getAttributeValue(null, USER_AGENT);
                } else if (isCurrentPath(PORTAL_PATH)) {
                    mReferralID = xpp.getAttributeValue(null, REFERRAL_ID);
                    mPortal = new AuthService.Portal();
                    mPortal.airlineCode = xpp.getAttributeValue(null, AIRLINE_CODE);
                    mPortal.userVisible = xpp.getAttributeValue(null, USER_VISIBLE);
                } else if (isCurrentPath(PORTAL_URL_PATH)) {
                    mPortal.url = xpp.getAttributeValue(null, URL);
                    mPortal.userAgent = xpp.getAttributeValue(null, USER_AGENT);
                }
                break;
        }
        return true;
    }
}
