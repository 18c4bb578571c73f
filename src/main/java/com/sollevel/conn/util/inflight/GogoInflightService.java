/*
 * Runs the inflight check for one AuthService in two asynchronous stages and reports results
 * through the callback inherited from InflightServiceCheck. checkInflightStatus sends the
 * service-status request. Its reply is routed back by request ID through OMHttpClientHelper and
 * parsed by processServiceCheckResponse and processGogoResponse. A positive status starts the
 * architecture request, and processArchitectureCheckResponse turns that reply into NEW or OLD,
 * resending after a 503 text up to a cap. getFlightInformation is a separate request whose parsed
 * reply is broadcast as a FlightInfoAvailableEvent instead of going to the callback. Results are
 * dropped while the callback is null.
 */
package com.sollevel.conn.util.inflight;

import android.content.Context;
import android.net.Network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.data.inflightv2.EnumServiceCategory;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.FlightInfoAvailableEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpCallback;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

import java.lang.ref.WeakReference;

import javax.net.SocketFactory;

import okhttp3.HttpUrl;

class GogoInflightService extends InflightServiceCheck {

    private static final String TAG = "SMC.GogoInflightService";

    /**
     * Fallback retry interval in seconds, used by getRetryInterval when the service-status API is
     * missing or has no positive interval.
     */
    private static final int DEFAULT_PERIODIC_SERVICE_CHECK_INTERVAL = 300; // 300 seconds
    /**
     * Each request ID is passed with its async request and read back from the HttpResponse, where
     * onSuccess and onError switch on it to route the reply, so the three IDs must stay distinct.
     */
    private static final int SERVICE_CHECK_REQUEST_ID = 10;
    private static final int ARCHITECTURE_CHECK_REQUEST_ID = 11;
    private static final int FLIGHT_INFO_REQUEST_ID = 12;
    /**
     * Caps architecture requests counted by m503RetryCount. doArchCheck sends while the count is
     * at most 2, and the first send counts too, so counts 0, 1 and 2 send and count 3 reports OLD:
     * at most three architecture requests go out.
     */
    private static final int MAX_503_RETRY = 2;
    /**
     * Each API comes from the AuthService and is checked for null before use, so every category is
     * optional.
     */
    private final AuthService.Api mFlightInfoApi;

    private final AuthService.Api mServiceCheckApi;
    private final AuthService.Api mArchCheckApi;
    private final String mAuthMethod;

    private final Context mContext;
    /**
     * Counts architecture requests sent by this instance, including the first one; doArchCheck is
     * the only place that changes it.
     */
    private int m503RetryCount = 0;

    /**
     * Gson shape for the service-status reply, for example
     * {"Response":{"statusCode":200,"serviceStatus":{"serviceStatus":true}}}. ResponseParent is
     * the outer wrapper, and GogoResponse may also be parsed bare.
     */
    private static class ResponseParent implements NonObfuscateable {
        @SerializedName("Response")
        private GogoResponse mGogoResponse;
    }

    private static class GogoResponse implements NonObfuscateable {
        @SerializedName("statusCode")
        private int mStatusCode;
        @SerializedName("serviceStatus")
        private ServiceStatus mServiceStatus;
    }

    /**
     * When the key is absent, Gson leaves this boolean false, which processGogoResponse treats as
     * a failed service.
     */
    private static class ServiceStatus implements NonObfuscateable {
        @SerializedName("serviceStatus")
        private boolean mServiceStatus;
    }

    /**
     * Architecture reply. Only statusMsg "success" in any letter case, together with statusCode
     * 200, counts as the NEW architecture.
     */
    private static class GogoArchitecture implements NonObfuscateable {
        @SerializedName("statusCode")
        private int mResponseCode;
        @SerializedName("statusMsg")
        private String mStatus;
    }

    /**
     * Flight-information reply shape: Response.flightInfo holds the flight fields and
     * Response.serviceInfo holds the optional service name.
     */
    private static class StatusTrayResponseParent implements NonObfuscateable {
        @SerializedName("Response")
        private FlightInfoParent mFlightInfoParent;

    }

    private static class FlightInfoParent implements NonObfuscateable {
        @SerializedName("flightInfo")
        private FlightInfo mFlightInfo;
        @SerializedName("serviceInfo")
        private ServiceInfo mServiceInfo;
    }

    /**
     * Inside this file the name FlightInfo means this nested Gson class, not the package's
     * abstract FlightInfo; the data reaches listeners as a GogoFlightInfo.
     */
    private static class FlightInfo implements NonObfuscateable {
        @SerializedName("abpVersion")
        private String mAbpVersion;
        @SerializedName("airlineName")
        private String mAirlineName;
        @SerializedName("airlineCode")
        private String mAirlineCode;
        @SerializedName("airlineCodeIata")
        private String mAirlineCodeIata;
        @SerializedName("tailNumber")
        private String mTailNumber;
        @SerializedName("flightNumberInfo")
        private String mFlightNumberInfo;
    }

    private static class ServiceInfo implements NonObfuscateable {
        @SerializedName("service")
        private String mService;
    }

    /**
     * Reads the auth method and the three category APIs once. The context is kept so
     * getSocketFactory can look up the transport network each time a request is built.
     */
    GogoInflightService(AuthService service, Context context) {
        mAuthMethod = service.authMethod;
        mServiceCheckApi = service.getApi(EnumServiceCategory.ServiceStatus);
        mFlightInfoApi = service.getApi(EnumServiceCategory.FlightInformation);
        mArchCheckApi = service.getApi(EnumServiceCategory.ArchCheckURL);
        mContext = context;
    }

    /**
     * The process of checking inflight status requires the following steps:
     * <p/>
     * <pre>
     * 1. Check the inflight service status via mServiceCheckApi.
     *
     * 2. If step 1 was successful:
     *      - check the architecture using mArchCheckApi
     *      - If the architecture check succeeded, then report InflightArchitecture.NEW
     *      - else report InflightArchitecture.OLD.
     *      - If there is no architecture check API, report InflightCheckResult.SUCCESS.
     *
     * 3. If step 1 failed:
     *      - report InflightCheckResult.FAILURE.
     * </pre>
     */
    @Override
    public void checkInflightStatus() {
        // Sends the status request only if that API exists and its URL is non-empty and parses;
        // otherwise FAILURE is reported at once. After a send, the outcome arrives later through
        // OMHttpClientHelper.
        boolean hasMadeServiceHttpRequest =
                mServiceCheckApi != null ?
                        performHttpRequest(mServiceCheckApi.url, mServiceCheckApi.userAgent, SERVICE_CHECK_REQUEST_ID)
                        : false;
        if (!hasMadeServiceHttpRequest) {
            reportServiceStatus(InflightCheckResult.FAILURE);
        }
    }

    /**
     * Returns true only when a request was handed to the async client. An empty URL returns false
     * silently, while a URL that okhttp's HttpUrl.parse rejects is logged and returns false. The
     * parsed HttpUrl serves only as validation; the raw string is what gets sent.
     */
    private boolean performHttpRequest(String url, String userAgent, int requestID) {
        boolean madeHttpRequest = false;
        if (!StringUtil.isNullOrEmpty(url)) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null) {
                new OMHttpClientHelper(this).sendInflightRequest(url, userAgent, requestID);
                madeHttpRequest = true;
            } else {
                Log.e(TAG, String.format("Malformed URL! URL = %s", url));
            }
        }
        return madeHttpRequest;
    }

    /**
     * Every service result goes out with detail -1 and the current retry interval, which the
     * callback can use to schedule the next check.
     */
    private void reportServiceStatus(InflightCheckResult result) {
        if (mInflightStatusCallback != null) {
            mInflightStatusCallback.onServiceStatus(result, -1, getRetryInterval());
        }
    }

    @Override
    int getRetryInterval() {
        // Example: a retryInterval of 120 gives 120, while 0, a negative value or a missing API
        // gives 300.
        int interval = mServiceCheckApi != null ? mServiceCheckApi.retryInterval : 0;
        return interval > 0 ? interval : DEFAULT_PERIODIC_SERVICE_CHECK_INTERVAL;
    }

    /**
     * Binds requests to the network chosen by NetworkTransportHelper; when there is no such
     * network, null is handed to the HTTP builder.
     */
    private SocketFactory getSocketFactory() {
        Network transportNetwork = NetworkTransportHelper.getInstance(mContext).getTransportNetwork();
        return transportNetwork != null ? transportNetwork.getSocketFactory() : null;
    }

    /**
     * Empty or null bodies mean OLD at once; null comes from non-200 codes and request errors. A
     * reply that parses with status "success" and code 200 means NEW. Anything else falls through,
     * including a parse failure, which also fires onParseException. Then a body containing "error
     * 503" in any case waits 4 seconds and goes back through doArchCheck, and every other body
     * means OLD.
     */
    private void processArchitectureCheckResponse(String responseBody) {

        if (StringUtil.isNullOrEmpty(responseBody)) {
            reportArchitectureStatus(InflightArchitecture.OLD);
            return;
        }

        GogoArchitecture result = null;

        try {
            result = new Gson().fromJson(responseBody, GogoArchitecture.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getMessage());
        }


        if (result != null && result.mStatus != null) {
            if (result.mStatus.equalsIgnoreCase("success") && result.mResponseCode == 200) {
                reportArchitectureStatus(InflightArchitecture.NEW);
                return;
            }
        } else {
            reportParserException();
        }

        // Both sides are lowercased, so "ERROR 503" and "Error 503" both match.
        if (responseBody.toLowerCase().contains("Error 503".toLowerCase())) {
            Log.e(TAG, "Error 503 found");
            // The wait runs on the thread that delivered the HTTP callback, holding it for 4
            // seconds before the resend.
            sleep(4);
            doArchCheck();
        } else {
            reportArchitectureStatus(InflightArchitecture.OLD);
        }
    }

    private void reportParserException() {
        if (mInflightStatusCallback != null) {
            mInflightStatusCallback.onParseException();
        }
    }

    /**
     * Blocks the calling thread for the given number of seconds, so 4 becomes 4000 ms; zero or a
     * negative value returns at once. An interrupt ends the wait early and is only logged.
     */
    private void sleep(int seconds) {
        try {
            if (seconds > 0) {
                Log.i(TAG, "Sleeping for ", seconds, "s");
                Thread.sleep(seconds * 1000);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sends the architecture request while m503RetryCount is at most MAX_503_RETRY, counting each
     * send, and reports OLD past the cap. Without an architecture API this stage is skipped and
     * the service check is reported as SUCCESS.
     */
    private void doArchCheck() {

        if (mArchCheckApi != null) {
            if (m503RetryCount <= MAX_503_RETRY) {
                m503RetryCount++;
                new OMHttpClientHelper(this).sendInflightRequest(mArchCheckApi.url, mArchCheckApi.userAgent,
                        ARCHITECTURE_CHECK_REQUEST_ID);
            } else {
                Log.e(TAG, "Max 503 retry attempts exceeded");
                reportArchitectureStatus(InflightArchitecture.OLD);
            }

        } else {
            reportServiceStatus(InflightCheckResult.SUCCESS);
        }
    }

    private void reportArchitectureStatus(InflightArchitecture architecture) {
        if (mInflightStatusCallback != null) {
            mInflightStatusCallback.onArchitectureStatus(architecture);
        }
    }

    /**
     * Here a reply that cannot be read as a status is reported as SUCCESS, whether it is empty,
     * unparsable or missing fields; the unparsable cases also fire onParseException. Only code 200
     * with an explicit false status yields FAILURE.
     */
    void processServiceCheckResponse(String responseBody) {
        if (StringUtil.isNullOrEmpty(responseBody)) {
            reportServiceStatus(InflightCheckResult.SUCCESS);
            return;
        }

        ResponseParent result = null;
        try {
            result = new Gson().fromJson(responseBody, ResponseParent.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getMessage());
        }

        if (result == null) {
            reportParserException();
            reportServiceStatus(InflightCheckResult.SUCCESS);
        } else if (result.mGogoResponse != null) {
            processGogoResponse(result.mGogoResponse);
        } else {
            // Fall back to a response without the "Response" wrapper
            GogoResponse gogoResponse = null;
            try {
                // A JSON object without "Response" or "statusCode" parses here with statusCode 0,
                // which processGogoResponse reports as SUCCESS.
                gogoResponse = new Gson().fromJson(responseBody, GogoResponse.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, e.getMessage());
            }

            if (gogoResponse == null) {
                reportParserException();
                reportServiceStatus(InflightCheckResult.SUCCESS);
            } else {
                processGogoResponse(gogoResponse);
            }
        }
    }

    @Override
    public void getFlightInformation() {
        if (mFlightInfoApi != null) {
            // Uses the shared Constants.USER_AGENT instead of the API's own user agent; the reply
            // is handled under FLIGHT_INFO_REQUEST_ID in onSuccess.
            new OMHttpClientHelper(this).sendInflightRequest(mFlightInfoApi.url, Constants.USER_AGENT, FLIGHT_INFO_REQUEST_ID);
        }
    }

    /**
     * Worked cases: statusCode 200 with serviceStatus true starts doArchCheck. 200 with false
     * reports FAILURE. 200 with no serviceStatus object fires onParseException and reports
     * SUCCESS. Any other code, such as 0 or 503, reports SUCCESS.
     */
    private void processGogoResponse(GogoResponse gogoResponse) {
        int statusCode = gogoResponse.mStatusCode;
        if (statusCode == 200) {
            ServiceStatus serviceStatus = gogoResponse.mServiceStatus;
            if (serviceStatus != null) {
                boolean serviceStatusValue = serviceStatus.mServiceStatus;
                if (serviceStatusValue) {
                    Log.i(TAG, "Service check successful! Checking Arch");
                    doArchCheck();
                } else {
                    Log.i(TAG, String.format("Service check failed because statusCode = %d and serviceStatus = %s",
                            statusCode, serviceStatusValue));
                    reportServiceStatus(InflightCheckResult.FAILURE);
                }
            } else {
                reportParserException();
                reportServiceStatus(InflightCheckResult.SUCCESS);
            }
        } else {
            reportServiceStatus(InflightCheckResult.SUCCESS);
        }
    }

    /**
     * Each send creates a new helper, which receives the async reply and routes it by request ID
     * back to the service through a weak reference. Results are dropped once that reference is
     * cleared.
     */
    private class OMHttpClientHelper implements AsyncHttpCallback {

        private final WeakReference<GogoInflightService> mServiceWeakReference;

        OMHttpClientHelper(GogoInflightService service) {
            mServiceWeakReference = new WeakReference<>(service);
        }

        private void sendInflightRequest(String url, String userAgent, int requestId) {
            // Builds a fresh client per request with the base class's connect and read timeouts,
            // redirects followed and sockets from getSocketFactory. The request ID given to
            // getAsync is the one onSuccess and onError read back.
            HttpFactory.getIpassHttpClientBuilder()
                    .setConnectionTimeout(CONNECT_TIMEOUT)
                    .setReadTimeout(READ_TIMEOUT)
                    .setFollowRedirects(true)
                    .setSocketFactory(getSocketFactory())
                    .createIpassHttpClient()
                    .getAsync(requestId, url, userAgent, null, this);
        }

        @Override
        public void onResponse(HttpResponse response) {
            // Even on the success path, onSuccess still checks for code 200 on the status and
            // architecture requests.
            if (response.isSuccess()) {
                onSuccess(response);
            } else {
                onError(response);
            }
        }

        private void onSuccess(HttpResponse response) {

            // Stays null when the flight reply has no serviceInfo block and is passed to
            // GogoFlightInfo as is.
            String serviceName = null;

            switch (response.getRequestId()) {

                case SERVICE_CHECK_REQUEST_ID:
                    // A non-200 HTTP code on the status request counts as FAILURE, unlike a
                    // non-200 statusCode inside the JSON body, which counts as SUCCESS.
                    if (response.getResponseCode() == 200) {
                        reportServiceCheckSuccess(response.getResponseBody());
                    } else {
                        reportServiceCheckFailed();
                    }
                    break;
                case FLIGHT_INFO_REQUEST_ID:
                    Log.i(TAG, "Flight info received!");
                    try {
                        StatusTrayResponseParent trayResponseParent =
                                new Gson()
                                .fromJson(response.getResponseBody(), StatusTrayResponseParent.class);

                        // Nothing is broadcast unless the wrapper, Response and flightInfo are all
                        // present; individual flight fields may still be null.
                        if (trayResponseParent != null
                                && trayResponseParent.mFlightInfoParent != null
                                && trayResponseParent.mFlightInfoParent.mFlightInfo != null) {

                            String abpVersion = trayResponseParent.mFlightInfoParent.mFlightInfo.mAbpVersion;
                            String airlineName = trayResponseParent.mFlightInfoParent.mFlightInfo.mAirlineName;
                            String airlineCode = trayResponseParent.mFlightInfoParent.mFlightInfo.mAirlineCode;
                            String airlineCodeIata = trayResponseParent.mFlightInfoParent.mFlightInfo.mAirlineCodeIata;
                            String tailNumber = trayResponseParent.mFlightInfoParent.mFlightInfo.mTailNumber;
                            String flightInfo = trayResponseParent.mFlightInfoParent.mFlightInfo.mFlightNumberInfo;

                            Log.i(1, TAG, "abpVersion:", abpVersion,
                                    "airlineName:", airlineName,
                                    "airlineCode:", airlineCode,
                                    "airlineCodeIata:", airlineCodeIata,
                                    "tailNumber:", tailNumber,
                                    "flightNumberInfo:", flightInfo);

                            if (trayResponseParent.mFlightInfoParent.mServiceInfo != null) {
                                serviceName = trayResponseParent.mFlightInfoParent.mServiceInfo.mService;
                                Log.i(TAG, "service:", serviceName);
                            }

                            GogoFlightInfo gogoInfo =
                                    new GogoFlightInfo(mAuthMethod, airlineName, airlineCode, airlineCodeIata,
                                            tailNumber, abpVersion, flightInfo, serviceName);

                            // Flight details go to EventCenter listeners, not to the status
                            // callback.
                            EventCenter.getInstance().broadcast(new FlightInfoAvailableEvent(gogoInfo));

                        }
                    } catch (JsonSyntaxException e) {
                        // A malformed flight reply is only logged and no event is sent.
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case ARCHITECTURE_CHECK_REQUEST_ID:
                    // A non-200 code is passed on as a null body, which
                    // processArchitectureCheckResponse reports as OLD.
                    if (response.getResponseCode() == 200) {
                        reportArchitectureCheck(response.getResponseBody());
                    } else {
                        reportArchitectureCheck(null);
                    }
                    break;
                default:
            }
        }

        /**
         * On transport failure, the status request reports FAILURE and the architecture request
         * ends as OLD through a null body; a failed flight request is only logged.
         */
        private void onError(HttpResponse response) {
            if (response.getThrowable() != null) {
                Log.e(TAG, response.getThrowable().getMessage());
            }
            switch (response.getRequestId()) {
                case SERVICE_CHECK_REQUEST_ID:
                    Log.e(TAG, "InflightTest test failed");
                    reportServiceCheckFailed();
                    break;
                case FLIGHT_INFO_REQUEST_ID:
                    Log.e(TAG, "Flight info request failed");
                    break;
                case ARCHITECTURE_CHECK_REQUEST_ID:
                    Log.e(TAG, "InflightTest test failed");
                    reportArchitectureCheck(null);
            }

        }

        /**
         * The three report helpers call into the service only while the weak reference still
         * resolves.
         */
        private void reportServiceCheckFailed() {
            if (mServiceWeakReference.get() != null) {
                mServiceWeakReference.get().reportServiceStatus(InflightCheckResult.FAILURE);
            }
        }

        private void reportArchitectureCheck(String architectureResponse) {
            if (mServiceWeakReference.get() != null) {
                mServiceWeakReference.get().processArchitectureCheckResponse(architectureResponse);
            }
        }

        private void reportServiceCheckSuccess(String serviceCheckResponse) {
            if (mServiceWeakReference.get() != null) {
                mServiceWeakReference.get().processServiceCheckResponse(serviceCheckResponse);
            }
        }
    }
}
