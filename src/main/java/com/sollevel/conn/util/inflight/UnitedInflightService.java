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
import com.sollevel.net.http.AsyncHttpCallback;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpHeaders;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import javax.net.SocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflight service check for the airline's inflight portal
 */
class UnitedInflightService extends InflightServiceCheck {
    private static final String TAG = "OM.UnitedInflightService";

    private static final String X_UNITED_KEY = "X-IPASS-APPLICATION-ID";
    private static final String X_UNITED_KEY_VAL = "YOUR_APPLICATION_ID";

    private static final int DEFAULT_PERIODIC_SERVICE_CHECK_INTERVAL = 5000;

    private static final int INTERNET_CHECK_ID = 10;
    private static final int HEALTH_CHECK_ID = 20;
    private static final int FLIGHT_INFO_CHECK = 30;
    private static final int FALSE_POSITIVE_CHECK = 40;

    private final Context mContext;
    private final AuthService.Api mPortalCheckUrl;
    private final AuthService.Api mAircraftConnCheckUrl;
    private final AuthService.Api mFlightInfoApi;
    private final AuthService.Api mFalsePositiveApi;
    private final String mAuthMethod;

    private int mRetryAfterSeconds;

    UnitedInflightService(AuthService authService, Context context) {
        mAuthMethod = authService.authMethod;
        mPortalCheckUrl = authService.getApi(EnumServiceCategory.PortalStatus);
        mAircraftConnCheckUrl = authService.getApi(EnumServiceCategory.ServiceStatus);
        mFlightInfoApi = authService.getApi(EnumServiceCategory.FlightInformation);
        mFalsePositiveApi = authService.getApi(EnumServiceCategory.FalsePositiveStatus);
        mContext = context;
    }

    @Override
    public void checkInflightStatus() {
        // The chain starts with the portal health check; the internet check runs only after the
        // portal reports available.
        performHealthCheck();
    }

    /**
     * Check if the inflight portal endpoint is alive
     */
    private void performHealthCheck() {
        String address = mPortalCheckUrl.url;
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader(X_UNITED_KEY, X_UNITED_KEY_VAL);
        new OMHttpClientHelper().sendInflightRequest(address, headers, HEALTH_CHECK_ID);
    }

    /**
     * Get inflight details based on the inflight portal
     */
    @Override
    public void getFlightInformation()
    {
        String address = mFlightInfoApi.url;
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader(X_UNITED_KEY, X_UNITED_KEY_VAL);
        new OMHttpClientHelper().sendInflightRequest(address, headers, FLIGHT_INFO_CHECK);
    }

    /**
     * Wrapper to get the Network socket factory from NetworkTransportHelper
     * @return the socket factory for the transport network; returns null if transport network is unknown
     */
    private SocketFactory getSocketFactory()
    {
        // Requests are bound to the transport network when it is known, so they do not go out over
        // another interface.
        Network network = NetworkTransportHelper.getInstance(mContext).getTransportNetwork();
        return network != null ? network.getSocketFactory() : null;
    }

    /**
     * Process the response returned from the FlightInfo api call, and broadcast an event.
     * @param response the HTTP response
     */
    private void processFlightInfo(HttpResponse response)
    {
        // A missing response or body broadcasts nothing; a body that fails to parse is logged and
        // also broadcasts nothing.
        if (response == null || response.getResponseBody() == null)
        {
            Log.i(TAG, "Cannot process inflight info");
            return;
        }

        UnitedFlightInfo reponseUnitedFlightInfo = null;
        try {
            Gson gson = new Gson();
            reponseUnitedFlightInfo = gson.fromJson(response.getResponseBody(), UnitedFlightInfo.class);
        }catch (JsonSyntaxException e)
        {
            Log.e(TAG, e.getMessage());
        }

        if (reponseUnitedFlightInfo != null) {
            com.sollevel.conn.util.inflight.UnitedFlightInfo flightInfo =
                    new com.sollevel.conn.util.inflight.UnitedFlightInfo.UnitedFlightInfoBuilder(mAuthMethod)
                    .setFlightGUID(reponseUnitedFlightInfo.flightGUID)
                    .setFlightNumber(reponseUnitedFlightInfo.flightNumber)
                    .setNoseNumber(reponseUnitedFlightInfo.noseNumber)
                    .setArrivalIATA(reponseUnitedFlightInfo.arrivalIATA)
                    .setOriginIATA(reponseUnitedFlightInfo.originIATA)
                    .setDepartureTime(reponseUnitedFlightInfo.departureTime)
                    .setSynthetic(reponseUnitedFlightInfo.synthetic)
                    .createUnitedFlightInfo();

            Log.i(1, TAG, "FlightInfo = ", flightInfo.toString());
            EventCenter.getInstance().broadcast(new FlightInfoAvailableEvent(flightInfo));
        }
    }

    /**
     * Process the response returned from the health check REST call. If the response is not available,
     * check with the False-Positive service to make a final decision.
     * @param response The http response
     */
    private void processHealthCheck(HttpResponse response) {

        if (response != null) {
            String responseBody = response.getResponseBody();
            if (!StringUtil.isNullOrEmpty(responseBody)) {
                try {
                    JSONObject serviceResponse = new JSONObject(responseBody);
                    String status = serviceResponse.getString("PortalStatus");

                    // Only the exact string "available" counts as up. Any other value reports
                    // HEALTH_CHECK_ERROR without consulting the false-positive service.
                    if (status != null && status.equals("available")) {
                        Log.i(TAG, "Health check success! Performing internet check..");

                        // Check for internet connection status
                        performInternetCheck();

                    } else {
                        Log.e(TAG, "Not available");
                        // flight portal not available
                        reportServiceStatus(InflightCheckResult.FAILURE, HEALTH_CHECK_ERROR);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException : ", e.getMessage());
                    // A malformed portal body is reported as a parse exception and still goes on
                    // to the false-positive check rather than being treated as a plain failure.
                    reportParseException();
                    checkFalsePositive();
                }
            } else {
                // An empty body or a missing response cannot be judged, so the false-positive
                // service decides the outcome instead of reporting failure directly.
                checkFalsePositive();
            }
        } else {
            checkFalsePositive();
        }
    }

    /**
     * Check if the aircraft Internet connection is alive
     */
    private void performInternetCheck() {
        // Check for internet connection status
        String address = mAircraftConnCheckUrl.url;
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader(X_UNITED_KEY, X_UNITED_KEY_VAL);
        new OMHttpClientHelper().sendInflightRequest(address, headers, INTERNET_CHECK_ID);
    }

    /**
     * Report parse failure
     */
    private void reportParseException() {
        if (mInflightStatusCallback != null) {
            mInflightStatusCallback.onParseException();
        }
    }

    /**
     * Check for false positive condition
     */
    private void checkFalsePositive() {
        // Without a false-positive endpoint the check ends as failure HEALTH_CHECK_ERROR, the
        // same result as a negative false-positive answer.
        if (mFalsePositiveApi != null) {
            Log.i(TAG, "Checking false positive API");
            // The false-positive request is sent without the application-id header that the other
            // three requests carry.
            new OMHttpClientHelper().sendInflightRequest(mFalsePositiveApi.url, null, FALSE_POSITIVE_CHECK);
        } else {
            reportServiceStatus(InflightCheckResult.FAILURE, HEALTH_CHECK_ERROR);
        }
    }

    /**
     * Process the response returned from the Internet connection check REST call.
     * @param response The http response
     */
    private void processInternetCheck(HttpResponse response) {
        if (response != null) {
            String responseBody = response.getResponseBody();
            if (responseBody != null) {
                try {
                    JSONObject serviceResponse = new JSONObject(responseBody);
                    String status = serviceResponse.getString("ConnectionState");
                    // RetryAfterSeconds is optional; when it is missing it is treated as zero so
                    // the configured interval applies.
                    mRetryAfterSeconds = serviceResponse.has("RetryAfterSeconds")
                            ? NumberUtil.getInteger(serviceResponse.getString("RetryAfterSeconds")) : 0;

                    if (status != null && status.equals("available")) {
                        reportServiceStatus(InflightCheckResult.SUCCESS, -1);
                    } else {
                        // aircraft not connected
                        reportServiceStatus(InflightCheckResult.FAILURE, INTERNET_CHECK_ERROR);
                    }
                    // Return here so that a parsed response reports exactly once; every other
                    // path, including a null body or a parse error, falls through to failure
                    // INTERNET_CHECK_ERROR.
                    return;
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException : ", e.getMessage());
                    reportParseException();
                }
            }
        }

        reportServiceStatus(InflightCheckResult.FAILURE, INTERNET_CHECK_ERROR);
    }

    /**
     * report the false positive check status.
     * @param isFalsePositive A boolean indicating the false positive status
     */
    private void reportFalsePositiveStatus(boolean isFalsePositive) {
        Log.i(TAG, "isFalsePositive = ", isFalsePositive);

        // A reachable false-positive endpoint turns the portal failure into UNKNOWN, keeping
        // HEALTH_CHECK_ERROR as the error code.
        if (isFalsePositive) {
            reportServiceStatus(InflightCheckResult.UNKNOWN, HEALTH_CHECK_ERROR);
        } else {
            reportServiceStatus(InflightCheckResult.FAILURE, HEALTH_CHECK_ERROR);
        }
    }

    /**
     * Report the success/failure of the health check REST call.
     * @param status The health check service status
     * @param errorCode The error code
     */
    private void reportServiceStatus(InflightCheckResult status, int errorCode) {
        // Every outcome passes the current retry interval, so mRetryAfterSeconds from an earlier
        // internet check also affects later health-check results.
        if (mInflightStatusCallback != null) {
            mInflightStatusCallback.onServiceStatus(status, errorCode, getRetryInterval());
        }
    }

    /**
     * Returns the larger of the health check and internet check retry intervals, or the default
     * interval if neither is set.
     * @return Retry interval value
     */
    @Override
    int getRetryInterval() {
        int healthCheckInterval = mPortalCheckUrl.retryInterval;
        // A positive RetryAfterSeconds from the last internet check overrides the configured
        // internet-check interval; zero or a missing value falls back to the configured one.
        int internetCheckInterval = mRetryAfterSeconds > 0 ? mRetryAfterSeconds : mAircraftConnCheckUrl.retryInterval;

        int retryInterval;

        // The larger of the two intervals wins. The default applies only when both are equal and
        // not positive, e.g. 0 and 0 gives 5000, while 0 and 30 gives 30.
        if (healthCheckInterval > internetCheckInterval) {
            retryInterval = healthCheckInterval;
        } else if (healthCheckInterval < internetCheckInterval) {
            retryInterval = internetCheckInterval;
        } else {
            retryInterval = (healthCheckInterval <= 0) ? DEFAULT_PERIODIC_SERVICE_CHECK_INTERVAL :
                    healthCheckInterval;
        }

        return retryInterval;
    }

    /**
     * POJO for the flight info entities of the REST response.
     *
     * A @SerializedName must be used to map the response entity name to the entity name in this POJO.
     */
    static class UnitedFlightInfo implements NonObfuscateable{
        @SerializedName("FlightGUID")
        private String flightGUID;
        @SerializedName("FlightNumber")
        private String flightNumber;
        @SerializedName("NoseNumber")
        private String noseNumber;
        @SerializedName("ArrivalIATA")
        private String arrivalIATA;
        @SerializedName("OriginIATA")
        private String originIATA;
        @SerializedName("ScheduledDepartureTimeLocal")
        private String departureTime;
        @SerializedName("IsSynthetic")
        private boolean synthetic;
    }

    private class OMHttpClientHelper implements AsyncHttpCallback {
        /**
         * Responses come back asynchronously, so the service is held weakly and results are
         * dropped if it has been collected.
         */
        private final WeakReference<UnitedInflightService> mServiceWeakReference;

        private OMHttpClientHelper() {
            mServiceWeakReference = new WeakReference<>(UnitedInflightService.this);
        }

        void sendInflightRequest(String url, HttpHeaders headers, int requestId) {
            // The socket factory may be null when no transport network is known.
            HttpFactory.getIpassHttpClientBuilder()
                    .setConnectionTimeout(CONNECT_TIMEOUT)
                    .setReadTimeout(READ_TIMEOUT)
                    .setFollowRedirects(true)
                    .setSocketFactory(getSocketFactory())
                    .createIpassHttpClient()
                    .getAsync(requestId, url, null, headers, this);
        }

        @Override
        public void onResponse(HttpResponse response) {
            // Non-success responses go to onFailure, which reports a null response so the process
            // methods take their failure paths.
            if (response.isSuccess()) {
                onSuccess(response);
            } else {
                onFailure(response);
            }
        }

        private void onSuccess(HttpResponse response) {
            switch (response.getRequestId()) {
                case FALSE_POSITIVE_CHECK:
                    // just to check that FP endpoint is available
                    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        reportFalsePositiveCheck(true);
                    } else {
                        reportFalsePositiveCheck(false);
                    }

                    break;
                case HEALTH_CHECK_ID:
                    reportPortalHealth(response);
                    break;
                case FLIGHT_INFO_CHECK:
                    reportFlightInfo(response);
                    break;
                case INTERNET_CHECK_ID:
                    reportInternetStatus(response);
                    break;
            }
        }

        private void reportFalsePositiveCheck(boolean isFalsePositive) {
            if (mServiceWeakReference.get() != null) {
                mServiceWeakReference.get().reportFalsePositiveStatus(isFalsePositive);
            }
        }

        private void onFailure(HttpResponse response) {
            switch (response.getRequestId()) {
                case FALSE_POSITIVE_CHECK:
                    Log.i(TAG, String.format("False positive check failed! - %s", response.getThrowable()));
                    reportFalsePositiveCheck(false);

                    break;
                case HEALTH_CHECK_ID:
                    Log.i(TAG, String.format("Health check failed! - %s", response.getThrowable()));
                    reportPortalHealth(null);
                    break;
                // A flight-info failure is only logged; no event is broadcast and no status is
                // reported.
                case FLIGHT_INFO_CHECK:
                    Log.i(TAG, String.format("Flight info failed! - %s", response.getThrowable()));
                    break;
                case INTERNET_CHECK_ID:
                    Log.i(TAG, String.format("Internet check failed! - %s", response.getThrowable()));
                    reportInternetStatus(null);
                    break;
            }
        }

        private void reportFlightInfo(HttpResponse response) {
            // hand the flight info response to the service
            if (mServiceWeakReference.get() != null)
            {
                mServiceWeakReference.get().processFlightInfo(response);
            }
        }

        private void reportPortalHealth(HttpResponse response) {
            if (mServiceWeakReference.get() != null) {
                mServiceWeakReference.get().processHealthCheck(response);
            }
        }

        private void reportInternetStatus(HttpResponse response) {
            if (mServiceWeakReference.get() != null) {
                mServiceWeakReference.get().processInternetCheck(response);
            }
        }
    }
}
