/*
 * Probes a network for a captive portal and decides how to log in to it. On entry it reads the
 * SSID and BSSID from a LookupPayload and loads stored portal data for that SSID. It then sends
 * GET requests starting from the lookup URL, following 302 Location headers and meta refresh tags,
 * until a 200 page with no refresh is reached or the shared redirect cap is passed. That final
 * page goes to processFhisLogin, which either posts an AuthenticateEvt for an HTTP action or opens
 * FHISWebViewActivity. While active, the state listens on EventCenter for web view status events,
 * which become TestAmIOnReqEvt posts, and for request/response events, which are recorded as an
 * actions queue in the accumulator; every failure goes through notifyLookupFailure.
 */
package com.sollevel.auth.fhis.states;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.fhis.FHISWebViewActivity;
import com.sollevel.auth.fhis.data.BaseFHISData;
import com.sollevel.auth.fhis.data.FHISDBHelper;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.events.AuthenticateEvt;
import com.sollevel.auth.fhis.events.LookupFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.payload.LookupPayload;
import com.sollevel.auth.fhis.util.FHISUtil;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFhisWebViewReqRespEvent;
import com.sollevel.events.OMFhisWebViewStatusEvent;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class FHISLookupState extends FHISState
{
    /**
     * Passed to the web view as errorCode when a JS action matched with a non-empty action id,
     * meaning no error.
     */
    private static final int DEFAULT_ERROR_CODE = -1;

    /**
     * Set in onEnter when stored FHIS data exists for the SSID; processFhisLogin tries regex
     * matching only when it is true.
     */
    private boolean mSsidMatchedInDatabase = false;

    private Context mContext;

    // Variables for accumulators
    private OMAccumulator mFhisAccumulator;
    /**
     * Child accumulator for request/response strings; set to null on each entry and created by the
     * first OMFhisWebViewReqRespEvent after that.
     */
    private OMAccumulator mFhisActionsQueueAccumulator;
    /**
     * Leaf numbering for the actions queue, combined with the prefix below: it starts at 1 when
     * the queue is created, so leaves are named fhisActionsQueueIndex1, fhisActionsQueueIndex2 and
     * so on.
     */
    private int           mFhisActionsQueueIndex;
    private String        FHIS_ACTIONS_QUEUE_INDEX = "fhisActionsQueueIndex";

    /**
     * Counts 302 redirects and meta refreshes together against Constants.MAX_FHIS_REDIRECT_COUNT;
     * reset to 0 on each entry.
     */
    private int mCurrentRedirectCount;

    private String mSsid;
    private String mBssid;
    /**
     * URL of the page being fetched and the base against which relative redirect targets are
     * resolved; launchFHISv1Activity passes it on as lastUrl.
     */
    private String mLastURL;

    // Variable for generic FHIS v1
    private BaseFHISData mFhisData; // JS or HTTP

    /**
     * Both listeners are subscribed at the end of onEnter and unsubscribed in onTimeout and
     * onExit.
     */
    private OMFhisWebViewStatusEventListener    mOMFhisWebViewStatusEventListener    =
            new OMFhisWebViewStatusEventListener();
    private OMFhisWebViewReqRespEventListener mOMFhisWebViewReqRespEventListener =
            new OMFhisWebViewReqRespEventListener();

    public FHISLookupState(Context context, StateMachine parent)
    {
        super("FHISLookupState: ", parent);
        mContext = context;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // Reset on each entry so a re-entered state starts a new redirect chain from the base
        // lookup URL.
        mCurrentRedirectCount = 0;
        mLastURL = super.getLookUpUrl();
        mFhisAccumulator = super.getFhisAccumulator();

        // Dropping the old queue makes the first request/response event of this lookup build a new
        // one, numbered from 1 again.
        mFhisActionsQueueAccumulator = null;

        // Get the SSID from the payload
        if (getPayload() instanceof LookupPayload)
        {
            LookupPayload payload = (LookupPayload) getPayload();
            mSsid = payload.getSsid();
            mBssid = payload.getBssid();
        }

        // Check if SSID exists in the database
        mFhisData = FHISDBHelper.getInstance(mAppContext).getFhisData(mSsid);
        mSsidMatchedInDatabase = false;
        // A null result means no stored data for this SSID, which later sends processFhisLogin
        // down the submit-first-form path; otherwise the raw config is recorded under fhisconfig.
        if (mFhisData != null)
        {
            mSsidMatchedInDatabase = true;
            mFhisAccumulator.addLeafAccumulator(new OMLeafAccumulator("fhisconfig", ((FhisData) mFhisData).getRawData()));
        }
        // A payload that is not a LookupPayload casts to null and ends in failure code
        // FHIS_PROTOCOL_ERROR.
        startFHISv1Lookup((LookupPayload) getPayload());

        EventCenter.getInstance().subscribe(OMFhisWebViewStatusEvent.class, mOMFhisWebViewStatusEventListener);
        EventCenter.getInstance().subscribe(OMFhisWebViewReqRespEvent.class, mOMFhisWebViewReqRespEventListener);
    }

    @Override
    public void onTimeout()
    {
        super.onTimeout();
        Log.i(TAG, CLASS_NAME, "Timeout during lookup state");

        // The listeners are removed before the failure is posted, so web view events that come
        // after the timeout are no longer forwarded.
        EventCenter.getInstance().unsubscribe(mOMFhisWebViewStatusEventListener);
        EventCenter.getInstance().unsubscribe(mOMFhisWebViewReqRespEventListener);
        notifyLookupFailure(ErrorCode.FHIS_LOOKUP_TIMEROUT);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        EventCenter.getInstance().unsubscribe(mOMFhisWebViewStatusEventListener);
        EventCenter.getInstance().unsubscribe(mOMFhisWebViewReqRespEventListener);

    }

    private void startFHISv1Lookup(LookupPayload payload)
    {
        // A null payload ends the lookup at once with FHIS_PROTOCOL_ERROR, and no request is sent.
        if (payload == null)
        {
            Log.e(TAG, CLASS_NAME, "No sniff URL configured");
            notifyLookupFailure(ErrorCode.FHIS_PROTOCOL_ERROR);
            return;
        }
        Log.i(TAG, CLASS_NAME, "startLookup: ssid = ", mSsid, " , bssid = ", mBssid);
        // The SSID and BSSID are recorded before the first request, so every later success or
        // failure event carries them in the accumulator.
        mFhisAccumulator.addLeafAccumulator(new OMLeafAccumulator("ssid", mSsid));
        mFhisAccumulator.addLeafAccumulator(new OMLeafAccumulator("bssid", mBssid));

        // The chain starts from the base lookup URL that onEnter stored in mLastURL.
        continueLookup(mLastURL);
    }

    /**
     * This will recursively discover what is the last URL and does it have a refresh header
     * 
     * @param url
     */
    private void continueLookup(final String url)
    {
        Log.i(TAG, CLASS_NAME, "continueLookup url = ", url);

        HttpFactory httpFactory = new HttpFactory();

        // Each call sends one asynchronous GET with the configured user agent, and the next hop
        // starts from inside the callback, so the chain ends only in processFhisLogin or a
        // notifyLookupFailure call.
        httpFactory.getApacheInstance(Constants.USER_AGENT).sendHttpRequest(url, UserRequest.HTTP_GET, null, new AsyncHttpHandler()
        {
            public void onSuccess(HttpResponse response)
            {
                int statusCode = response.getResponseCode();
                Log.d(TAG, CLASS_NAME, "statusCode=", statusCode);
                switch (statusCode)
                {
                    case HttpsURLConnection.HTTP_OK: // 200 OK
                        String captivePageSource = getPageSource(response);

                        if (captivePageSource == null)
                        {
                            Log.e(TAG, CLASS_NAME, "no captive page source exists");
                            notifyLookupFailure(ErrorCode.FHIS_NO_CAPTIVE_PAGE_SOURCE_EXISTS);
                            return;
                        }

                        // Check for meta refresh in the captive page source
                        String metaRefreshUrl = getMetaRefreshUrl(captivePageSource);
                        if (metaRefreshUrl != null) // found the meta refresh
                        {
                            // For example, a page holding a meta tag with content "0; url=/portal"
                            // sets mLastURL to /portal resolved against the current URL, and that
                            // URL is fetched next if the cap is not passed.
                            processMetaRefresh(metaRefreshUrl);
                            // Meta refreshes count toward the same cap of 6 as redirects.
                            if (++mCurrentRedirectCount > Constants.MAX_FHIS_REDIRECT_COUNT)
                            {
                                Log.i(TAG, CLASS_NAME, "FHIS failure, redirect count exceeded!!!");
                                notifyLookupFailure(ErrorCode.FHIS_MAX_REDIRECT_EXCEEDED);
                                return;
                            }
                            continueLookup(mLastURL);
                        }
                        else
                        // no meta refresh, proceed to login with captive page source
                        {
                            // A 200 page with no meta refresh is taken as the captive page: its
                            // URL and source are recorded, then matched against the stored data.
                            Log.i(TAG, CLASS_NAME, "captive page url :  ", url);
                            mFhisAccumulator.addLeafAccumulator(new OMLeafAccumulator("probeURL", url));
                            Log.d(TAG, CLASS_NAME, "captive page source :  ", captivePageSource);
                            mFhisAccumulator.addLeafAccumulator(new OMLeafAccumulator("captivePageSource",
                                    captivePageSource));
                            processFhisLogin(captivePageSource);
                        }

                        break;

                    // Only 302 is followed here; when processRedirect returns false it has already
                    // posted the failure, so this branch does nothing more.
                    case HttpsURLConnection.HTTP_MOVED_TEMP: // 302
                        if (processRedirect(response))
                        {
                            continueLookup(mLastURL);
                        }

                        break;

                    // Any other status, including 301 and 307, ends the lookup with
                    // FHIS_REDIRECT_URL_ERROR after the code and body are added to the error
                    // trace.
                    default:
                        int httpCode = response.getResponseCode();
                        Log.e(TAG, CLASS_NAME, "FHIS failure: HTTP code = ", httpCode);
                        addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
                        notifyLookupFailure(ErrorCode.FHIS_REDIRECT_URL_ERROR);
                        break;
                }
            }

            public void onError(HttpResponse response)
            {
                // Transport errors record the status and the throwable's message in the error
                // trace before the failure is posted.
                int statusCode = response.getResponseCode();
                Log.e(TAG, CLASS_NAME, "Http error. statusCode=", statusCode);
                addErrorTrace(String.valueOf(response.getResponseCode()), response.getThrowable().getMessage());
                // HTTPINTERFACE_SSL_ERROR maps to its own failure code, SSL_ERROR; every other
                // error maps to FHIS_REDIRECT_URL_ERROR.
                if (statusCode != OMHttpClient.HTTPINTERFACE_SSL_ERROR)
                {
                    notifyLookupFailure(ErrorCode.FHIS_REDIRECT_URL_ERROR);
                }
                else
                {
                    notifyLookupFailure(ErrorCode.SSL_ERROR);
                }
            }
        });
    }

    /**
     * return the last URL
     * @param response
     * @return
     */
    private String getPageUrl(HttpResponse response) {
        return (response != null) ? response.getTargetUri() : "";
    }

    /**
     * return the last URL's page source if any exist
     * @param response
     * @return
     */
    private String getPageSource(HttpResponse response) {
        return (response != null) ? response.getResponseBody() : null;
    }

    /**
     * process FHIS login
     * @param pageSource
     */
    private void processFhisLogin(String pageSource)
    {
        Log.d(TAG, CLASS_NAME, "get to the landing page, processFhisLogin");
        // Three outcomes: a regex match leads to a JS or HTTP login, no match or an unknown SSID
        // leads to submitting the first form, and the error code tells them apart
        // (FHIS_REGEX_DOES_NOT_EXISTS, FHIS_SSID_DOES_NOT_EXISTS).
        if (mSsidMatchedInDatabase)
        {
            // The stored data is checked against the page source; a non-null pair gives the regex
            // that matched and the action id it maps to.
            FHISUtil.RegexActionPair regexActionMatch = new FHISUtil().getRegexActionMatch(
                    (FhisData) mFhisData, pageSource);
            if (regexActionMatch != null)
            {
                String regex = regexActionMatch.getRegex();
                String actionId = regexActionMatch.getActionId();
                mFhisAccumulator.addLeafAccumulator(new OMLeafAccumulator("regexMatch", Boolean.toString(true)));
                mFhisAccumulator.addLeafAccumulator(new OMLeafAccumulator("regex", regex));

                Log.i(TAG, CLASS_NAME, regex, "matches regex in fhisdatabase, blobId is ", actionId);

                Log.i(TAG, CLASS_NAME, String.format("FHISData : %s", mFhisData.toString()));

                // The action id selects a stored action, and its type, compared ignoring case,
                // picks the login route.
                String actionType = ((FhisData) mFhisData).getFhisAction(actionId).getActionType();

                if (actionType.equalsIgnoreCase("js"))
                {
                    // An empty action id is passed as FHIS_ACTION_ID_DOES_NOT_EXISTS; otherwise
                    // DEFAULT_ERROR_CODE means no error.
                    launchFHISv1Activity(false, regex, actionId, StringUtil.isNullOrEmpty(actionId) ?
                            ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS : DEFAULT_ERROR_CODE);
                }
                else if (actionType.equalsIgnoreCase("http"))
                {
                    // For an HTTP action the login stays in the state machine: the event carries
                    // the action id, the stored data and the accumulator.
                    AuthenticateEvt evt = new AuthenticateEvt(actionId, mFhisData);
                    evt.setAccumulator(mFhisAccumulator);
                    super.postEvent(evt);
                }
                else
                {
                    // Any other action type is only logged; no event is posted and no activity is
                    // started.
                    Log.e(TAG, CLASS_NAME, String.format("Invalid actionType = %s", actionType));
                }
            }
            else
            {
                Log.i(TAG, CLASS_NAME, "regex not found, submit the first form");
                launchFHISv1Activity(true, null, null, ErrorCode.FHIS_REGEX_DOES_NOT_EXISTS);
            }
        }
        else
        {
            Log.i(TAG, CLASS_NAME, mSsid, " does not exist in fhis database, submit the first form");
            launchFHISv1Activity(true, null, null, ErrorCode.FHIS_SSID_DOES_NOT_EXISTS);
        }
    }

    private void launchFHISv1Activity(boolean submitFirstForm, String regex, String regexActionId, int errorCode)
    {
        Log.d(TAG, CLASS_NAME, "launch FHISWebViewActivity");
        // The web view gets the current URL, SSID, mode and error code; the regex, action id and
        // serialized FhisData are added only in JS mode, because submit-first-form mode has no
        // match to act on.
        Intent intent = new Intent(mContext, FHISWebViewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("lastUrl", mLastURL);
        bundle.putString("ssid", mSsid);
        bundle.putBoolean("submitFirstForm", submitFirstForm);
        bundle.putInt("errorCode", errorCode);
        if (!submitFirstForm)
        {
            bundle.putString("regex", regex);
            bundle.putString("regexActionId", regexActionId);
            bundle.putSerializable("jsFhisData", (FhisData) mFhisData);
        }
        intent.putExtras(bundle);
        // NEW_TASK lets startActivity work from a Context that is not an Activity; CLEAR_TOP
        // closes activities above an existing FHISWebViewActivity in its task, so that instance is
        // reused rather than another being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    private void updateFhisActionsQueueAccumulator(String reqResp)
    {
        // The caller must have created the queue first, since the field stays null until the first
        // request/response event; each call adds one leaf and raises the index by one.
        mFhisActionsQueueAccumulator.addLeafAccumulator(new OMLeafAccumulator(FHIS_ACTIONS_QUEUE_INDEX
                + mFhisActionsQueueIndex, reqResp));
        ++mFhisActionsQueueIndex;
    }

    /**
     * Returns the URL of the first meta refresh element in the page source, or null if there is none.
     */
    public String getMetaRefreshUrl(String pageSource)
    {
        if (pageSource != null)
        {
            // Elements are tried in page order and the first one that yields a URL wins; a null
            // source returns null without searching.
            ArrayList<String> elements = getMetaElements(pageSource);
            for (String e : elements)
            {
                String url = getUrl(e);

                if (url != null)
                    return url;
            }
        }

        return null;
    }

    ArrayList<String> getMetaElements(String pageSource)
    {
        ArrayList<String> elements = new ArrayList<String>();

        // Make the source all lowercase so that we don't need to perform case-insensitive string searches
        String pageSourceLC = pageSource.toLowerCase();

        // Find all "<meta" elements in the pageSource
        int startIndex = 0;
        while ((startIndex = pageSourceLC.indexOf("<meta", startIndex)) != -1)
        {
            int endIndex = pageSourceLC.indexOf(">", startIndex);
            if (endIndex != -1)
            {
                // Each element runs from "<meta" to the next ">" and is cut from the original-case
                // source, so the URL keeps its case.
                String element = pageSource.substring(startIndex, endIndex + 1);
                Log.i(TAG, CLASS_NAME, "element: " + element);
                elements.add(element);
            }
            // Advancing by one makes the next search start just past this "<meta", so each tag is
            // collected once; a "<meta" with no later ">" is skipped.
            startIndex++;
        }

        return elements;
    }

    public String getUrl(String pageSource)
    {
        String url = null;

        // Make the source all lowercase so that we don't need to perform case-insensitive string searches
        String pageSourceLC = pageSource.toLowerCase();

        // Make sure the "http-equiv=" url=" exist...
        int startIndex;
        // All three words must appear somewhere in the element before "url=" is searched for; the
        // lowercase copy makes the checks case-insensitive.
        if (pageSourceLC.contains("http-equiv") && pageSourceLC.contains("refresh") && pageSourceLC.contains("content"))
        {
            if ((startIndex = pageSourceLC.indexOf("url=")) != -1)
            {
                // found the url=
                int endIndex = pageSourceLC.indexOf("\"", startIndex);
                // The URL ends at the first double quote after "url=", or at ">" when there is
                // none, and the four characters of "url=" are dropped; for <meta
                // http-equiv="refresh" content="0; url=/login"> this gives /login.
                if (endIndex == -1)
                    endIndex = pageSourceLC.indexOf(">", startIndex);
                if (endIndex != -1)
                {
                    // found the end
                    url = pageSource.substring(startIndex + 4, endIndex);
                }
            }
        }

        return url;
    }

    /**
     * Follows a redirect; returns false if the lookup has failed and must not continue.
     */
    private boolean processRedirect(HttpResponse httpResponse)
    {
        // The seventh redirect fails with code FHIS_MAX_REDIRECT_EXCEEDED.
        int maxRedirects = Constants.MAX_FHIS_REDIRECT_COUNT;
        mCurrentRedirectCount++;
        if (mCurrentRedirectCount > maxRedirects)
        {
            Log.i(TAG, CLASS_NAME, "FHIS failure, redirect count exceeded!!!");
            notifyLookupFailure(ErrorCode.FHIS_MAX_REDIRECT_EXCEEDED);
            return false;
        }

        // retrieve 'Location:' from header
        String location = new FHISUtil().getHeaderORMetaRefreshURL(httpResponse);
        // The count has already been raised at this point, so a 302 with no usable target still
        // uses up one hop before failing with FHIS_NO_REDIRECT_PAGE.
        if (StringUtil.isNullOrEmpty(location))
        {
            // && no refresh metatag
            Log.i(TAG, CLASS_NAME, "Error: 302 Location header not found");
            notifyLookupFailure(ErrorCode.FHIS_NO_REDIRECT_PAGE);
            return false;
        }

        Log.i(TAG, CLASS_NAME, "Found redirect URL:", location);
        // The target may be relative, so it is resolved against the URL that returned the 302
        // before it becomes the next hop.
        mLastURL = getAbsoluteUrl(location);
        return true;
    }

    private void processMetaRefresh(String metaRefreshUrl)
    {
        Log.i(TAG, CLASS_NAME, "Found MetaRefresh URL:", metaRefreshUrl);
        mLastURL = getAbsoluteUrl(metaRefreshUrl);
    }

    private String getAbsoluteUrl(String relativeUrl)
    {
        String absoluteUrl = null;
        try
        {
            // Against a base path /portal/index.html, a target of login resolves to /portal/login,
            // /login replaces the whole path, and an absolute target is kept as is; on any
            // exception this logs and returns null.
            absoluteUrl = new URI(mLastURL).resolve(relativeUrl).toString();
            Log.i(TAG, CLASS_NAME, "mLastURL: " + absoluteUrl);
        }
        catch (URISyntaxException ex)
        {
            Log.e(TAG, CLASS_NAME, "URISyntaxException in getAbsoluteUrl:", ex.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME, "Exception in getAbsoluteUrl:", e.getMessage());
        }

        return absoluteUrl;
    }

    private void notifyLookupFailure(int errorCode)
    {
        // The failure is first recorded as an authentication result; the event then carries the
        // accumulator with everything recorded in it so far.
        addAuthenticationResult(errorCode, "0");
        LookupFailedEvt evt = new LookupFailedEvt(errorCode);
        evt.setAccumulator(mFhisAccumulator);
        super.postEvent(evt);
    }

    private void postTestAmIOnReqEvt(int errorCode)
    {
        TestAmIOnReqEvt evt = new TestAmIOnReqEvt(errorCode);
        evt.setAccumulator(mFhisAccumulator);
        super.postEvent(evt);
    }

    private class OMFhisWebViewStatusEventListener extends OMEventReceiver<OMFhisWebViewStatusEvent>
    {
        @Override
        public void onEvent(OMFhisWebViewStatusEvent event)
        {
            Log.i(TAG, CLASS_NAME, "receive OMFhisWebViewStatusEvent");
            // The web view's error code is passed on unchanged in a TestAmIOnReqEvt, together with
            // the accumulator.
            int errorCode = event.getErrorCode();
            postTestAmIOnReqEvt(errorCode);
        }
    }

    private class OMFhisWebViewReqRespEventListener extends OMEventReceiver<OMFhisWebViewReqRespEvent>
    {
        @Override
        public void onEvent(OMFhisWebViewReqRespEvent event)
        {
            Log.i(TAG, CLASS_NAME, "receive OMFhisWebViewReqRespEvent");
            String reqResp = event.getReqResp();
            // The queue is created on the first event after entry, numbered from 1 and attached to
            // the main accumulator once; later events only append to it.
            if (mFhisActionsQueueAccumulator == null)
            {
                mFhisActionsQueueAccumulator = new OMAccumulator("fhisActionsQueue");
                mFhisActionsQueueIndex = 1;
                mFhisAccumulator.addAccumulator(mFhisActionsQueueAccumulator);
            }
            updateFhisActionsQueueAccumulator(reqResp);
        }
    }
}
