/*
 * Sends HTTP GET and POST requests through OkHttp, either blocking and returning an HttpResponse
 * or queued with the result delivered to an AsyncHttpCallback. Every public request method goes
 * through createIpassHttpRequest, which sets the URL, an optional integer tag and the headers on a
 * Request.Builder; the method then adds GET or POST and passes the request to executeRequest or
 * enqueueRequest. Both of those build a fresh OkHttpClient from the one builder configured in the
 * constructor, and can evict idle pooled connections first. OkHttp responses and failures become
 * HttpResponse objects in createHttpResponse, which reads the tag back as the request id.
 * Instances come only from the nested IpassHttpClientBuilder.
 */
package com.sollevel.net.http;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An implementation of {@link BaseClient} that uses OkHttp library to fetch data.
 */
public class IpassHttpClient implements BaseClient {

    /**
     * Marks a request with no id. Such requests get no tag, and getId reports this same value when
     * a call carries no Integer tag.
     */
    private static final int DEFAULT_REQUEST_ID = -1;
    /**
     * Default connect and read timeout, in seconds, because the constructor applies it with
     * TimeUnit.SECONDS.
     */
    private static final int DEFAULT_TIMEOUT = 20;
    private static final String TAG = "SMC.iPassHttpClient";
    /**
     * Set by every async call that passes a non-null callback, so it holds the most recent one.
     * HttpCallBack copies it when a request is enqueued, and createIpassHttpRequest reports URL or
     * header errors to it.
     */
    private AsyncHttpCallback mCallback;

    /**
     * Rebuilt from mBuilder before each request is sent, so evictAll always works on the client
     * for the request being sent.
     */
    private OkHttpClient mOkHttpClient;

    // OkHttpClient builder used to build OkHttpClient
    private final OkHttpClient.Builder mBuilder;

    private final boolean mFollowRedirects;
    private final boolean mUseSecureClient;
    private final String[] mProtocols;
    private final int mReadTimeout;
    private final int mConnectionTimeout;
    private final SocketFactory mSocketFactory;
    private final boolean mLogRequest;
    private final boolean mLogResponse;
    /**
     * When true, every request evicts idle connections from the client's pool just before it is
     * sent.
     */
    private final boolean mIsCloseConnectionPool;

    // Constructor requires a builder since there are multiple parameters.
    private IpassHttpClient(SocketFactory socketFactory,
                            boolean followRedirects,
                            String[] protocols,
                            boolean useSecureClient,
                            int connectionTimeout,
                            int readTimeout,
                            boolean logRequest,
                            boolean logResponse,
                            boolean isCloseConnectionPool) {
        mSocketFactory = socketFactory;
        mFollowRedirects = followRedirects;
        mProtocols = protocols;
        mUseSecureClient = useSecureClient;
        mConnectionTimeout = connectionTimeout;
        mReadTimeout = readTimeout;
        mLogRequest = logRequest;
        mLogResponse = logResponse;
        mIsCloseConnectionPool = isCloseConnectionPool;

        // The secure branch passes only the socket factory to getOkHttpClient. The other branch
        // also passes the protocols to getUnsafeOkHttpClientBuilder, so mProtocols matters only
        // there.
        if (useSecureClient) {
            mBuilder = OkHttpUtil.getInstance().getOkHttpClient(socketFactory);
        } else {
            mBuilder = OkHttpUtil.getInstance().getUnsafeOkHttpClientBuilder(null, socketFactory,
                    protocols);
        }
        // need to set timeouts
        mBuilder.connectTimeout(connectionTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .followRedirects(followRedirects);
        // add more builder parameters here as needed
    }

    @Override
    public void getAsync(int id, String url, String userAgent,
        AsyncHttpCallback callback) {
        // Delegates with null headers. The four-argument overload then adds DEFAULT_REQUEST_ID, so
        // every async GET ends in the five-argument version.
        getAsync(id, url, userAgent, null, callback);
    }

    @Override
    public void getAsync(String url, String userAgent,
        AsyncHttpCallback callback) {
        getAsync(url, userAgent, null, callback);
    }

    @Override
    public void getAsync(String url, String userAgent, HttpHeaders headers,
        AsyncHttpCallback callback) {
        getAsync(DEFAULT_REQUEST_ID, url, userAgent, headers, callback);
    }

    @Override
    public void getAsync(int id, String url, String userAgent,
        HttpHeaders headers, AsyncHttpCallback callback) {

        // check the callback as it is required for an async request
        if (callback == null) {
            // Without a callback the result could not be delivered, so the request is dropped
            // after logging and nothing is sent.
            Log.e(TAG, "Callback cannot be null for async requests");
            return;
        }
        // Stored before the request is built, because createIpassHttpRequest reports a bad URL or
        // header through mCallback and HttpCallBack reads it in enqueueRequest.
        mCallback = callback;
        Request.Builder requestBuilder = new Request.Builder();
        IpassHttpRequest ipassHttpRequest = createIpassHttpRequest(id, url,
                userAgent, headers, requestBuilder);
        // If creation failed, the callback has already received the error response, so nothing is
        // enqueued.
        if (ipassHttpRequest.mRequestCreated) {
            requestBuilder.get();
            try {
                enqueueRequest(requestBuilder.build());
            } catch (Exception e) {
                // Runtime failures while building or enqueueing are only logged here, and the
                // callback is not notified.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public HttpResponse getSync(String url) {
        return getSync(DEFAULT_REQUEST_ID, url);
    }

    @Override
    public HttpResponse getSync(int id, String url) {
        // Sends a GET with no user agent or headers. Only the URL and the optional id tag are set.
        return getSync(id, url, null, null);
    }

    @Override
    public HttpResponse getSync(int id, String url, String userAgent,
        HttpHeaders headers) {
        Request.Builder requestBuilder = new Request.Builder();
        IpassHttpRequest ipassHttpRequest = createIpassHttpRequest(id, url,
                userAgent, headers, requestBuilder);
        if (ipassHttpRequest.mRequestCreated) {
            requestBuilder.get();
            try {
                return executeRequest(requestBuilder.build());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // Runtime exceptions from building or executing are turned into an error
                // HttpResponse. IOExceptions are already handled inside executeRequest, so callers
                // get a response object rather than an exception.
                return createHttpResponse(url, e);
            }
        }
        // Reached only when creation failed. It returns the error response built from the URL or
        // header exception, with no request id set.
        return ipassHttpRequest.mHttpResponse;
    }

    @Override
    public void postAsync(int id, String url, String postParam,
        String mediaType, String userAgent, HttpHeaders headers,
        AsyncHttpCallback callback) {
        // check the callback as it is required for an async request
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null for async requests");
            return;
        }
        mCallback = callback;
        Request.Builder requestBuilder = new Request.Builder();
        IpassHttpRequest ipassHttpRequest = createIpassHttpRequest(id, url,
                userAgent, headers, requestBuilder);
        if (ipassHttpRequest.mRequestCreated) {
            // The body is postParam as text under the parsed media type. MediaType.parse returns
            // null for a string it cannot parse.
            requestBuilder.post(RequestBody.create( MediaType.parse(mediaType),
                    postParam));
            try {
                enqueueRequest(requestBuilder.build());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public HttpResponse postSync(int id, String url, String postParam,
        String mediaType, String userAgent, HttpHeaders headers) {
        Request.Builder requestBuilder = new Request.Builder();
        IpassHttpRequest ipassHttpRequest = createIpassHttpRequest(id, url,
                userAgent, headers, requestBuilder);
        // Follows the same flow as getSync apart from the POST body. An invalid URL returns the
        // creation error, and other runtime failures return an error response built from the
        // exception.
        if (ipassHttpRequest.mRequestCreated) {
            requestBuilder.post(RequestBody.create( MediaType.parse(mediaType),
                    postParam));
            try {
                return executeRequest(requestBuilder.build());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return createHttpResponse(url, e);
            }
        }
        return ipassHttpRequest.mHttpResponse;
    }

    /**
     * Create an IpassHttpRequest containing a okHttp3 request builder. The okHttp3 request
     * builder will contain the request URL, tag (if not -1) and headers. If there is an
     * exception creating the request builder, a HttpResponse is created that will contain
     * an error message and this is also part of the IpassHttpRequest.
     *
     * @param id int value used as tag
     * @param url url in string format
     * @param userAgent string representing user agent
     * @param headers http headers
     * @param requestBuilder request builder to be partly built
     * @return IpassHttpRequest containing okHttp3 request builder and http response
     */
    private IpassHttpRequest createIpassHttpRequest(int id, String url, String userAgent,
        HttpHeaders headers, Request.Builder requestBuilder) {
        // Starts as created. Only the IllegalArgumentException path clears it and supplies
        // httpResponse.
        boolean requestCreated = true;
        HttpResponse httpResponse = null;
        try {
            // OkHttp throws IllegalArgumentException here for a URL it cannot parse. The catch
            // below turns that into an error response.
            requestBuilder.url(url);
            // Only explicit ids are tagged, so getId later maps an untagged call back to -1. For
            // example, id 7 becomes tag 7 and appears as request id 7 in the response.
            if (id != -1) {
                // Use a tag so something can be associated with a request.
                // In this case, the id (a simple int) is associated with the request.
                requestBuilder.tag(id);
            }
            Headers.Builder headerBuilder = new Headers.Builder();
            if (!StringUtil.isNullOrEmpty(userAgent)) {
                // Added first. A User-Agent entry in headers is appended as a second value rather
                // than replacing this one, because Headers.Builder.add keeps duplicates.
                headerBuilder.add("User-Agent", userAgent);
            }
            if (headers != null) {
                Map<String, List<String>> headerMap = headers.getHeaders();
                for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                    List<String> values = entry.getValue();
                    // Each value becomes its own header line. For example, a key with values a and
                    // b yields two headers with that name.
                    for (String v : values) {
                        headerBuilder.add(entry.getKey(), v);
                    }
                }
            }
            // Replaces any headers already on the request builder with this complete set.
            requestBuilder.headers(headerBuilder.build());
        } catch (IllegalArgumentException e) { // Thrown if unexpected url
            // create error HttpResponse. No request is made
            httpResponse = createHttpResponse(url, e);
            // Invalid URLs and invalid header names or values end up here. For async calls the
            // error reaches the callback at once, and the null check covers sync calls made before
            // any callback was stored.
            if (mCallback != null) {
                mCallback.onResponse(httpResponse);
            }
            Log.e(TAG, e.getMessage());
            requestCreated = false;
        }
        // The request builder is returned even on failure, so callers must check mRequestCreated
        // before building from it.
        return new IpassHttpRequest(requestBuilder, httpResponse, requestCreated);
    }

    /**
     * Create a HttpResponse containing an exception and error message and used when
     * request has not be executed due to an exception thrown when creating a request.
     *
     * @param url url of request as a String value
     * @param e exception thrown when creating request
     * @return HttpResponse containing an exception and error message
     */
    private HttpResponse createHttpResponse(String url, Exception e) {
        // Only the message is copied into a new Throwable, so the original exception type and
        // stack trace are lost. No response code or request id is set.
        HttpResponse response = new HttpResponse(url);
        response.setThrowable(new Throwable(e.getMessage()));
        return response;
    }

    // Executes a request asynchronously. The Call.enqueue()
    // method provides a HttpCallBack object to receive callbacks containing information from the server.
    private void enqueueRequest(Request request) {
        logRequest(request);
        // Clients built from the same OkHttp builder share its connection pool, so evicting here
        // also closes idle connections left by earlier requests.
        mOkHttpClient = mBuilder.build();
        // evict all - this will force all idle connections to be closed
        if (mIsCloseConnectionPool)evictAll();
        // HttpCallBack captures mCallback now, so a later async call that replaces mCallback does
        // not redirect this request's result.
        mOkHttpClient.newCall(request).enqueue(new HttpCallBack(this));
    }

    private void logRequest(Request request) {
        if (mLogRequest) {
            Log.i(TAG, String.format("Request : %s", request.toString()));
        }
    }

    // Execute request synchronously and get a HttpResponse
    private HttpResponse executeRequest(Request request) {
        mOkHttpClient = mBuilder.build();
        // evict all - this will force all idle connections to be closed
        if (mIsCloseConnectionPool) evictAll();

        Response response = null;
        IOException exception = null;
        Call call = null;
        try {
            // Logging happens inside the try here, whereas enqueueRequest logs before building the
            // client.
            logRequest(request);
            // Creates a new Call from the request. Object is then used to get response.
            call = mOkHttpClient.newCall(request);
            // Blocks the calling thread until a response arrives or the connect or read timeout
            // expires. Timeouts and connection errors surface as IOException.
            response = call.execute();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            exception = e;
        }
        // On IOException the response is null, so the result carries only the URL, the request id
        // and the throwable.
        return createHttpResponse(request.url().toString(), call, response, exception);
    }

    // get the connection pool and evict all of its connections
    private void evictAll() {
        try {
            // Failures while evicting are only logged, so the request still proceeds.
            ConnectionPool pool = mOkHttpClient.connectionPool();
            if (pool != null) {
                Log.i(TAG, "connection count:", pool.connectionCount());
                pool.evictAll();
                Log.i(TAG, "after evict, connection count:", pool.connectionCount());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:", e.getMessage());
        }
    }

    // create HttpResponse from OKHttp response
    private HttpResponse createHttpResponse(String url, Call call, Response response, Exception e) {
        HttpResponse httpResponse = new HttpResponse(url);
        // Both callers pass the Call that produced the result, so the id is read from the tag of
        // the request as it was actually sent.
        httpResponse.setRequestId(getId(call));
        if (response != null) {
            httpResponse.setResponseCode(response.code());
            Headers headers = response.headers();
            if (headers != null) {
                httpResponse.setHeaderFields(headers.toMultimap());
            }
            // Reads the whole body into a string. A missing or unreadable body leaves it null
            // while the code and headers are still set.
            String body = getResponse(response);
            httpResponse.setResponseBody(body);
        }
        // Callers pass either a response or an exception, never both: the failure comes from
        // onFailure or execute, the response from onResponse or execute.
        if (e != null) {
            httpResponse.setThrowable(new Throwable(e.getMessage()));
        }
        logResponse(httpResponse);
        return httpResponse;
    }

    // create and return an int id from OKHttp response. determine if an integer tag was used and
    // return that value. otherwise a default message of -1 is returned
    private int getId(Call call) {
        int id = -1;
        Object tag = call.request().tag();
        // A tag of any other type, or no tag, falls back to -1. For example, tag 7 gives 7, while
        // an untagged getSync(url) gives -1.
        if (tag != null && tag instanceof Integer) {
            id = (Integer) tag;
        }
        return id;
    }

    // get response body from OKHttp response if available
    private String getResponse(Response response) {
        ResponseBody body = response.body();
        if (body != null) {
            try {
                // note this method can only be called once on the body
                return body.string();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    private void logResponse(HttpResponse response) {
        // The one-line success or failure summary is always logged. The full response is logged
        // only when mLogResponse is set.
        Log.i(TAG, String.format("%s received response for %s"
                , response.isSuccess() ? "Successful" : "Failure"
                , response.getURL()));

        if (mLogResponse) {
            Log.i(TAG, String.format("Response : %s", response.toString()));
        }
    }

    /**
     * The okHttp3 request builder and optional HttpResponse is wrapped in this object, which
     * is returned by createIpassHttpRequest.
     */
    private static class IpassHttpRequest {
        Request.Builder mRequestBuilder;
        HttpResponse mHttpResponse;
        /**
         * False only when the URL or header setup threw, in which case mHttpResponse holds the
         * error response.
         */
        boolean mRequestCreated;

        private IpassHttpRequest(Request.Builder requestBuilder, HttpResponse httpResponse,
                                 boolean requestCreated) {
            mRequestBuilder = requestBuilder;
            mHttpResponse = httpResponse;
            mRequestCreated = requestCreated;
        }
    }

    /**
     * A class that implements okHttp3 callback and passes responses. This is used for asynchronous
     * requests.
     */
    private static class HttpCallBack implements Callback {
        private IpassHttpClient mIpassHttpClient;
        private AsyncHttpCallback mAsyncHttpCallback;

        public HttpCallBack(IpassHttpClient client) {
            mIpassHttpClient = client;
            // The callback is read once here, at enqueue time, and stays fixed for this call.
            mAsyncHttpCallback = client != null ? client.mCallback : null;
        }

        // When unable of Receiving Response: Used for asynchronous requests.
        // If the request could not be executed an exception is passed via a callback OkHttp to onFailure().
        // A HttpResponse is created with a message containing the exception.
        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp runs this on its dispatcher thread. Timeouts, cancellation and connection
            // errors arrive with no Response, so only the throwable is set.
            if (mIpassHttpClient != null && mAsyncHttpCallback != null) {
                HttpResponse httpResponse = mIpassHttpClient.createHttpResponse(
                        call.request().url().toString(), call, null, e);
                //send http response
                mAsyncHttpCallback.onResponse(httpResponse);
            }
        }

        // onResponse is called when a request to the server has been succesfully sent and a response
        // has been received. Note: If the request could not be executed due to cancellation, a connectivity problem
        // or timeout, the callback calls onFailure() and onResponse() is not called.
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Called for any HTTP status, including error codes. The body is read inside
            // createHttpResponse on OkHttp's callback thread before the callback runs.
            if (mIpassHttpClient != null && mAsyncHttpCallback != null) {
                HttpResponse httpResponse = mIpassHttpClient.createHttpResponse(
                        call.request().url().toString(), call, response, null);
                //send http response
                mAsyncHttpCallback.onResponse(httpResponse);
            }
        }
    }

    public AsyncHttpCallback getCallback() {
        // Returns the callback from the most recent async call that passed a non-null one, or null
        // if there has been none.
        return mCallback;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public String[] getProtocols() {
        return mProtocols;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public SocketFactory getSocketFactory() {
        return mSocketFactory;
    }

    public boolean isFollowingRedirects() {
        return mFollowRedirects;
    }

    public boolean isUsingSecureClient() {
        return mUseSecureClient;
    }

    /**
     * The Builder class is used to configure and returns an IpassHttpClient instance.
     */
    public static class IpassHttpClientBuilder {

        /**
         * Defaults are redirects off, 20-second timeouts, request and response logging on, and
         * pooled connections kept.
         */
        private boolean mFollowRedirects = false;
        /**
         * Stays null unless set, and is passed only to getUnsafeOkHttpClientBuilder.
         */
        private String[] mProtocols;
        private int mReadTimeout = DEFAULT_TIMEOUT;
        private int mConnectionTimeout = DEFAULT_TIMEOUT;
        private SocketFactory mSocketFactory = null;
        private boolean mLogRequest = true;
        private boolean mLogResponse = true;
        private boolean mShouldClosePool = false;

        public IpassHttpClientBuilder setSocketFactory(SocketFactory socketFactory) {
            mSocketFactory = socketFactory;
            return this;
        }

        public IpassHttpClientBuilder setFollowRedirects(boolean followRedirects) {
            mFollowRedirects = followRedirects;
            return this;
        }

        public IpassHttpClientBuilder setProtocols(String[] protocols) {
            mProtocols = protocols;
            return this;
        }

        /**
         * The value is in seconds, because the constructor applies it with TimeUnit.SECONDS.
         */
        public IpassHttpClientBuilder setConnectionTimeout(int timeout) {
            mConnectionTimeout = timeout;
            return this;
        }

        public IpassHttpClientBuilder setLogRequest(boolean logRequest) {
            mLogRequest = logRequest;
            return this;
        }

        public IpassHttpClientBuilder setLogResponse(boolean logResponse) {
            mLogResponse = logResponse;
            return this;
        }

        public IpassHttpClientBuilder setReadTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        /**
         * When true, each request evicts idle connections before it is sent, so connections are
         * not reused between requests.
         */
        public IpassHttpClientBuilder setCloseConnectionPool(boolean shouldClosePool) {
            mShouldClosePool = shouldClosePool;
            return this;
        }


        public IpassHttpClient createIpassHttpClient() {
            // Passes true for useSecureClient, so the constructor takes its builder from
            // getOkHttpClient and ignores the protocols.
            return new IpassHttpClient(mSocketFactory, mFollowRedirects, mProtocols, true,
                    mConnectionTimeout, mReadTimeout, mLogRequest, mLogResponse, mShouldClosePool);
        }

        public IpassHttpClient createUnsafeIpassHttpClient() {
            // Uses the same settings but passes false, so the constructor takes its builder from
            // getUnsafeOkHttpClientBuilder along with the protocols.
            return new IpassHttpClient(mSocketFactory, mFollowRedirects, mProtocols, false,
                    mConnectionTimeout, mReadTimeout, mLogRequest, mLogResponse, mShouldClosePool);
        }
    }
}
