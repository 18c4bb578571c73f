/*
 * Sends one HTTP request at a time through an Apache DefaultHttpClient and keeps the outcome
 * (status code, body, headers, final target URI, last exception message) in instance fields that
 * callers read afterwards. A sendHttpRequest overload stores a UserRequest in mCurrentRequest,
 * then calls sendRequest directly for a synchronous request or runs it on a new thread through
 * run. sendRequest builds a GET, POST or PUT from that request plus the pending headers and
 * content type, executes it, and turns failures into negative status codes. For asynchronous
 * requests that were not aborted it then notifies the HttpCallBack and any AsyncHttpHandler
 * registered in the base class. Results are shared fields, so a second request started before the
 * first ends overwrites them.
 */
package com.sollevel.http;

import com.sollevel.net.http.AsyncHttpClient;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.BaseHttpClient;
import com.sollevel.net.http.HttpClientUtil;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpHeaders;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Implements Runnable so that a new iPassThread can run sendRequest for whatever request
 * mCurrentRequest holds when the thread starts.
 */
public class OMHttpClient extends BaseHttpClient implements Runnable
{
    /*
     * request states
     */
    public static final int REQUEST_IN_PROGRESS = 0;
    /**
     * Also the initial state, so closeConnection does nothing before the first request.
     */
    public static final int REQUEST_COMPLETE = 1;

    /*
     * Defines different Exceptions that can occur at HttpInterface level
     */
    public static final int HTTPINTERFACE_ABORTED = -2;
    /**
     * These negative values replace the HTTP status in mStatusCode, so they cannot be confused
     * with real HTTP codes, which are positive.
     */
    public static final int HTTPINTERFACE_CONNERROR = -1;
    public static final int HTTPINTERFACE_TIMEDOUT = -3;
    public static final int HTTPINTERFACE_SSL_ERROR = -4;

    private static String TAG = "OM.OMHttpClient";
    private HttpCallBack	mHttpCallback;  // request callback object
    private String mResponseData;
    private String mUserAgent = null;
    private int mStatusCode;
    private UserRequest mCurrentRequest = null;
    private String mExceptionMessage;
    private String[] mProtocols;
    private static String mThreadName = "OM.OMHttpClient";
    /**
     * Set to in progress at the start of sendRequest and back to complete in its finally block, so
     * it reads complete again whether the request succeeded, failed or was aborted.
     */
    private int mRequestState = REQUEST_COMPLETE;
    private String mTargetUri;
    
    /*
     * Http Methods
     */
    private static String[] requestMethods = {"GET", "POST", "HEAD", "PUT"};
    /**
     * The last built request, kept so that abort can cancel it from another thread and the
     * URLConnection fallback can copy its headers; the int request method indexes requestMethods,
     * and index 2 (HEAD) is sent as a GET because only POST and PUT have their own branches.
     */
    HttpUriRequest mHttpRequest;

    private HttpsAllowAllUtil mUtil;
    DefaultHttpClient mClient = null; /* will be set once when the HttpInterface is initialized */
    private boolean mIsAbortActive = false; // set to true on call to abort
    private boolean mTimedOut = false; // set to true if we timed out on the request
    private boolean mConnReset = false; // set to true if the connection was reset
    private boolean mSSLError = false; // set to true if there was an SSLException

    /**
     * The static FORM_URLENCODED is initialized with the class, so it already holds its value when
     * this instance field is assigned.
     */
    private String mContentType = FORM_URLENCODED;
    /**
     * Pending extra headers; sendRequest removes each entry once it is applied, so a setHeader
     * call affects only the next request.
     */
    private Map<String,String> mHeaders = new HashMap<String,String>();
    private String mEncodingType = null;
    private static String CONTENT_TYPE = "Content-Type";
    private static String FORM_URLENCODED = "application/x-www-form-urlencoded";
    private static String ACCEPT_ENCODING = "Accept-Encoding";
    private static String CONTENT_ENCODING = "Content-Encoding";
    private boolean mLogCookies = false;
    private boolean mLogUrl = true;  // by default log URLs
    private boolean mLogPostData = false;
    private boolean mLogResponseData = true; // by default log response data
    /**
     * When true, sendRequest executes with its own context so that the final target host after
     * redirects can be stored in mTargetUri.
     */
    private boolean mFollowHtmlRedirect = false;
    
    // add vars for ommithing stack traces when printing exceptions
    private boolean mPrintStackTrace = true;

    /**
     * Constructor
     *
     * @param httpCallback a callback interface
     */
    public OMHttpClient(HttpCallBack httpCallback, String userAgentString, boolean unused) {
        mHttpCallback = httpCallback;
        mUserAgent = userAgentString;
        mProtocols = null;
        // initialize reads mUserAgent and mProtocols, so both must be assigned before this call,
        // as every constructor does.
        initialize();
    }

    /**
     * Constructor
     * @param httpCallback a callback interface
     */
    public OMHttpClient(HttpCallBack httpCallback, String userAgentString) {
        mHttpCallback = httpCallback;
        mUserAgent = userAgentString;
        mProtocols = null;
        initialize();
    }


    /**
     * Constructor
     * @param httpCallback a callback interface
     * @param protocols allowed https versions
     */
    public OMHttpClient(HttpCallBack httpCallback, String userAgentString, String[] protocols) {
        mHttpCallback = httpCallback;
        mUserAgent = userAgentString;
        mProtocols = protocols;
        initialize();
    }


    private void initialize()
    {
        // Client-wide defaults; the per-request redirect and timeout settings are applied later in
        // sendRequest on each request's own params.
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(httpParams, mUserAgent);
        
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        
        // With the no-reuse strategy below, every request opens a new connection, so checking
        // pooled connections for staleness has nothing to check.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setSocketBufferSize(httpParams , 8192);
        // Turns off Expect: 100-continue so POST and PUT bodies are sent at once instead of
        // waiting for an interim reply.
        httpParams.setBooleanParameter("http.protocol.expect-continue", false);

        mClient = new DefaultHttpClient(httpParams);

        mClient.setReuseStrategy(new NoConnectionReuseStrategy());

        // SSL with the given protocols; certificates and host names are checked.
        mUtil = new HttpsAllowAllUtil();        
        // The handshake listener is handed over here so each completed TLS handshake logs the
        // protocol version.
        mUtil.httpClientAllowAllSSL(mClient,mProtocols,mHandshakeCompletedListener);

        // Retry at most 3 times; never retry SSL handshake failures or non-idempotent requests
        HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler()
        {
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
            {
                // executionCount counts attempts made so far, so a third failure stops the
                // retries.
                if (executionCount >= 3) {
                    return false;
                }

                if (exception instanceof NoHttpResponseException)
                {
                    // Retry if the server dropped connection on us
                    return true;
                }

                // No need to retry as it will fail again
                if (exception instanceof SSLHandshakeException) {
                    Log.e(TAG, exception.getMessage());
                    return false;
                }

                // Requests without a body (GET, HEAD) are retried; POST and PUT with an entity are
                // not. Example: a GET refused on its first attempt has executionCount 1, is
                // neither NoHttpResponse nor SSL handshake, and is not entity-enclosing, so it is
                // retried.
                HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                if (!(request instanceof HttpEntityEnclosingRequest))
                {
                    // Retry if the request is considered idempotent
                    return true;
                }
                return false;
            }
        };

        mClient.setHttpRequestRetryHandler(retryHandler);

    }


	public int getRequestState() {
		return mRequestState;
	}

	public void setLogCookies(boolean val) {
		mLogCookies = val;
	}

    /**
     *
     * @param val default is <code>true</code>
     */
    public void setLogUrl(boolean val) {
        mLogUrl = val;
    }

    public void setLogPostData(boolean val) {
        mLogPostData = val;
    }

    public void setLogResponseData(boolean val) {
        mLogResponseData = val;        
    }

    public boolean sendHttpRequest(String url,int requestMethod, String aPostData, boolean syncRequest, int timeOut)
    {
    	// timeOut is in seconds; 30 becomes 30000 ms for the connect timeout used in sendRequest.
    	setConnectTimeout(timeOut*1000);
        mCurrentRequest = new UserRequest(1, url, requestMethod, aPostData, 0, syncRequest);

    	// A synchronous request runs on the calling thread and sendRequest skips both callbacks
    	// for it, so the caller reads the getters after this returns.
    	if (syncRequest)
        {
            sendRequest();
        }
        else
        {
            /*
             * A new thread is created for the http request.
             */
            startRequestThread();
        }
        // Returns true in every case; the outcome is only visible through getStatusCode and the
        // other getters.
        return true;
    }

    /**
     * Same flow as the String overload, but sendRequest uses the File as the body only on the PUT
     * path.
     */
    public boolean sendHttpRequest(String url,int requestMethod, File file, boolean syncRequest, int timeOut)
    {
        setConnectTimeout(timeOut*1000);
        mCurrentRequest = new UserRequest(1, url, requestMethod, file, 0, syncRequest);

        if (syncRequest)
        {
            sendRequest();
        }
        else
        {
        /*
         * A new thread is created for the http request.
         */
            startRequestThread();
        }
        return true;
    }

	public void sendHttpRequest(String url, int requestMethod, String aPostData) {
		sendHttpRequest(url,requestMethod,aPostData,0);
	}

	public void sendHttpRequest(String url, int requestMethod, String aPostData, int timeOut)
	{
		Log.i(TAG, "HttpInterface::sendHttpInterface starting the thread...");
		// This overload passes timeOut into the UserRequest and does not call setConnectTimeout,
		// so the connect timeout last set stays in force.
		mCurrentRequest = new UserRequest(1, url, requestMethod, aPostData, timeOut, false);

		/*
		 * A new thread is created for the http request.
		 */
		startRequestThread();
	}

    private void startRequestThread()
    {
        //change the name of the thread to some sticky one
        iPassThread httpThreadInstance = new iPassThread(this, mThreadName);
        httpThreadInstance.start();
    }

    /**
     *
     * @param url
	 * @param requestMethod
	 * @param aPostData
	 * @param aHandler AsyncHttp-handler
	 */
	public void sendHttpRequest(String url,
								 int requestMethod,
								 String aPostData,
								 AsyncHttpHandler aHandler, boolean syncRequest, int timeOut) {
		// The handler is stored before sending so that the finally block of sendRequest sees it
		// and forwards the response.
		setHandler(aHandler);
        sendHttpRequest(url,requestMethod,aPostData,syncRequest,timeOut);
	}

	/**
     *
     * @param url
	 * @param requestMethod e.g. POST, GET, HEAD, or PUT
	 * @param aPostData POST data or null for GET/HEAD or PUT nd file
	 * @param aHandler AsyncHttp-handler
	 */
	public void sendHttpRequest(String url,
								 int requestMethod,
								 String aPostData,
								 AsyncHttpHandler aHandler) {
		setHandler(aHandler);
		sendHttpRequest(url,requestMethod,aPostData,0);
	}

	public void sendHttpRequest(UserRequest request)
    {
		// Always sent on a new thread; the request's own sync flag still decides in sendRequest
		// whether callbacks fire.
		mCurrentRequest = request;	
		startRequestThread();
	}

	private void sendRequest()
    {
        // getTS of the UserRequest serves as the start point, so this shows how long the request
        // waited before sending began.
        Log.i(TAG, "sendRequest started after " + (System.currentTimeMillis() - mCurrentRequest.getTS()) + " ms");

        // Cleared first so an abort of an earlier request cannot mark this one as aborted.
        mIsAbortActive = false;
        mRequestState = REQUEST_IN_PROGRESS;

        // The request method must be 0 to 3 to index requestMethods.
        String methodType = requestMethods[mCurrentRequest.getRequestMethod()];
        mExceptionMessage = "";
        mTargetUri="";

        URI uri = null;
        String url = null;
        boolean bExceptionHit = false;

        try
        {
            url = mCurrentRequest.getRequestUrl().trim();
            try {
                if (mLogUrl)
                    Log.i(TAG, "requestUrl:"+url);
                // A URL the URI parser rejects is encoded once and parsed again; if that second
                // parse also fails, the outer URISyntaxException handler records it as a
                // connection error.
                uri = new URI(url);
            } catch (URISyntaxException e)
            {
                Log.i(TAG, "requestUrl:"+e.getMessage());
                IPassURLEncoder encoder = new IPassURLEncoder();
                url = encoder.encodeUrl(url);
                Log.i(TAG, "encoded requestUrl:"+url);
                uri = new URI(url);
            }

            if (requestMethods[1].equals(methodType)) // POST
            {
                HttpPost postMethod = new HttpPost(uri);

                // Content-Type is set before the custom headers, so a Content-Type passed to
                // setHeader replaces it, since setHeader overwrites a header of the same name.
                postMethod.setHeader(CONTENT_TYPE, mContentType);
                for (Iterator<Map.Entry<String, String>> it = mHeaders.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<String, String> entry = it.next();
                    postMethod.setHeader(entry.getKey(), entry.getValue());
                    it.remove();
                }
               
                String aPostData = mCurrentRequest.getPostData();
                if (aPostData != null)
                {
                    // getBytes with no argument uses the platform default charset.
                    postMethod.setEntity(new ByteArrayEntity(aPostData.getBytes()));
                    if (mLogPostData)
                        Log.d(TAG, "POST data: " + aPostData);
                }
                mHttpRequest = postMethod;
            }
            else if(requestMethods[3].equals(methodType)) {
                HttpPut putMethod = new HttpPut(uri);

                putMethod.setHeader(CONTENT_TYPE, mContentType);

                for (Iterator<Map.Entry<String, String>> it = mHeaders.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<String, String> entry = it.next();
                    putMethod.setHeader(entry.getKey(), entry.getValue());
                    it.remove();
                }

                File uploadFile = mCurrentRequest.getFile();
                // The file is used only if it exists as a regular file; otherwise the PUT falls
                // back to the post-data string, and with neither it has no body.
                if (uploadFile != null && uploadFile.isFile())
                {
                    FileEntity fileEntity = new FileEntity(uploadFile, mContentType);
                    putMethod.setEntity(fileEntity);
                    if (mLogPostData)
                        Log.d(TAG, "File uploading using PUT. filename is "+uploadFile.getAbsolutePath());
                }
                else
                {
                    String aPostData = mCurrentRequest.getPostData();
                    if (aPostData != null)
                    {
                        putMethod.setEntity(new ByteArrayEntity(aPostData.getBytes()));
                        if (mLogPostData)
                            Log.d(TAG, "PUT data: " + aPostData);
                    }
                }
                mHttpRequest = putMethod;
            }
            else
            {
                // GET is the default
                HttpGet getMethod = new HttpGet(uri);

                // GET requests carry the Content-Type header too, with the same default.
                getMethod.setHeader(CONTENT_TYPE, mContentType);
                for (Iterator<Map.Entry<String, String>> it = mHeaders.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<String, String> entry = it.next();
                    getMethod.setHeader(entry.getKey(), entry.getValue());
                    it.remove();
                }
                // Accept-Encoding is added only on the GET path and only for exactly "gzip".
                if ((mEncodingType != null) && mEncodingType.equals("gzip"))
                    getMethod.setHeader(ACCEPT_ENCODING, mEncodingType);
                mHttpRequest = getMethod;
            }

            // getPort returns -1 when the URL has no port, which HttpHost treats as the scheme's
            // default port.
            HttpHost targetHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            if (mLogUrl)
                Log.i(TAG, "sendRequest user-agent:"+mClient.getParams().getParameter(CoreProtocolPNames.USER_AGENT)+" "+mHttpRequest.getMethod()+" " + uri);

            if (mLogCookies) {
                logCookies();
            }

            // Apply the redirect and timeout settings to this request.
            HttpClientParams.setRedirecting(mHttpRequest.getParams(), mIsFollowHttpRedirects);
            HttpConnectionParams.setConnectionTimeout(mHttpRequest.getParams(), mConnectTimeOut);
            HttpConnectionParams.setSoTimeout(mHttpRequest.getParams(), mReadTimeOut);

            HttpResponse response;
            if (!mFollowHtmlRedirect)
                response = mClient.execute(targetHost, mHttpRequest);
            else
            {
                Log.i(TAG,"FollowHtmlRedirect is",mFollowHtmlRedirect);
                HttpContext localContext = new BasicHttpContext();
                // The client fills localContext while executing, so the target host read from it
                // is the one reached after any redirects.
                response =  mClient.execute(targetHost, mHttpRequest, localContext);
                HttpHost target = (HttpHost) localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                // toURI gives only scheme, host and port, so mTargetUri never holds a path.
                String targetUri = target.toURI();
                if (!StringUtil.isNullOrEmpty(targetUri))
                {
                    mTargetUri=targetUri;
                }
            }

            if (response != null)
            {
                mResponseHeader = response.getAllHeaders();
                StatusLine status = response.getStatusLine();
                mStatusCode = status.getStatusCode();
            }
            else
            {
                Log.e("Response is null");
            }

            // The body is read for every status except 404.
            if (mStatusCode != HttpStatus.SC_NOT_FOUND)
            {
                HttpEntity entity = response.getEntity();
                // are we receiving a gzipped response?
                if (isContentEncodingGzip())
                {
                    InputStream is = entity.getContent();
                    GZIPInputStream gis = new GZIPInputStream(is);
                    mResponseData = HttpClientUtil.convertStreamToString(gis);
                }
                else
                {
                    mResponseData = EntityUtils.toString(entity, "UTF-8");
                }
                if (entity != null) {
                    // Consuming the rest of the entity releases the connection's stream after the
                    // body has been copied into mResponseData.
                    entity.consumeContent();
                }
            }
        } catch (URISyntaxException ex)
        {
            bExceptionHit = true;
            mExceptionMessage = ex.getMessage();
            Log.e(TAG, "URISyntaxException in SendRequest: " + ex.getMessage());
        } catch (ClientProtocolException cpe)
        {
            bExceptionHit = true;
            mExceptionMessage = cpe.getMessage();
            Log.e(TAG,"ClientProtocolException in SendRequest: "+cpe.getMessage());
            if (cpe.getCause() != null) {
                Log.e(TAG,"ClientProtocolException in SendRequest: "+cpe.getCause().getMessage());
            }
            // Only a failed GET is retried through URLConnection; on success bExceptionHit is
            // cleared so the finally block keeps the fallback's status code instead of a
            // connection error.
            if (requestMethods[0].equals(methodType))
            {
                Log.i(TAG,"Trying alternate connection using URLConnection");
                com.sollevel.net.http.HttpResponse httpResponse = getResponseUsingURLConnection(url);
                if (httpResponse != null)
                {
                    Log.i(TAG,"Received response using URLConnection");	
                    mResponseData = httpResponse.getResponseBody();
                    mStatusCode=httpResponse.getResponseCode();
                    mResponseHeader=httpResponse.getApacheHeaders();
                    bExceptionHit=false;
                }
                else
                {
                    Log.i(TAG,"Tried alternate connection using URLConnection, received null response");	
                }
            }
            else
            {
                Log.e(TAG,"Yet, No alternate API for HTTP post available");	
            }
        } catch(SSLException SSLe)
        {
            // SSLException is a subclass of IOException, so this handler must come before the
            // IOException one to be reached.
            mSSLError = true;
            logExceptionData(SSLe);
            bExceptionHit = true;
        } catch (IOException ioe)
        {
            bExceptionHit = true;
            mExceptionMessage = ioe.getMessage();          

            // Timeouts and resets are recognised only from the exception message text; a message
            // without "timed out" leaves mTimedOut false and the request ends as a connection
            // error.
            if (ioe.getMessage() != null && ioe.getMessage().contains("timed out"))
                mTimedOut = true;	
            
            if (ioe.getMessage() != null && (ioe.getMessage().contains("The connection was reset") ||
            ioe.getMessage().contains("Connection reset by peer") || 
            ioe.getMessage().toLowerCase().contains("connection reset")) )
                mConnReset = true;
            
            logExceptionData(ioe);
        } catch (Exception e)
        {
            bExceptionHit = true;
            mExceptionMessage = e.getMessage();
            logExceptionData(e);
        } finally
        {
            // Abort takes precedence over any exception: an aborted request gets
            // HTTPINTERFACE_ABORTED even though the abort made execute throw. Otherwise timeout
            // wins over SSL error, and any other failure is a connection error.
            mRequestState = REQUEST_COMPLETE;
            if (mIsAbortActive)
            {
                mIsAbortActive = false;
                mStatusCode = HTTPINTERFACE_ABORTED;
                Log.e(TAG, "Http request aborted ");
            }
            else if(bExceptionHit)
            {
                Log.e(TAG, "Encountered exception");
                if (mTimedOut)
                {
                    mTimedOut = false;
                    mStatusCode = HTTPINTERFACE_TIMEDOUT;
                }
                else if(mSSLError)
                {
                    mStatusCode = HTTPINTERFACE_SSL_ERROR;
                }
                else
                {
                    mStatusCode = HTTPINTERFACE_CONNERROR;
                }
            }
            // No need to call httpInterfaceCallback if the request was aborted.
            if (mStatusCode != HTTPINTERFACE_ABORTED && !mCurrentRequest.getSync())
            {
                if (mHttpCallback != null)
                    mHttpCallback.httpInterfaceCallback(mCurrentRequest);

                if (mAsyncHttpHandler != null)
                {
                    // means someone has registered Asynchandler so propagate it..
                    super.onResponsehandler(mCurrentRequest);                	
                }
            }
        }
        String msg=String.format("sendRequest end after %d ms", (System.currentTimeMillis() - mCurrentRequest.getTS()));
        if (mLogUrl)
        	msg=msg+" url="+uri;
        Log.i(TAG,msg);                        
    }


    /**
     * With mPrintStackTrace true the trace is appended to the error line; with it false only the
     * message is logged as an error and the trace goes to verbose level.
     */
    private void logExceptionData(Exception fopException) {
        Log.e(TAG, "SendRequest: " + fopException.getMessage()
                + (mPrintStackTrace ? "\n" + Log.getStackTraceString(fopException)
                : ""));
        if (!mPrintStackTrace) {
            Log.v(TAG, Log.getStackTraceString(fopException));
        }
    }


    /**
     * Builds a URLConnection-based client, copies every header of the failed request after an
     * explicit user-agent, and returns null on any exception so the caller keeps the error result.
     */
    private com.sollevel.net.http.HttpResponse getResponseUsingURLConnection(String url)
    {
        try
        {	
            HttpFactory httpFactory = new HttpFactory();
            AsyncHttpClient client = httpFactory.getURLConnectionInstance();  
            Header[] headers=mHttpRequest.getAllHeaders();
            HttpHeaders httpHeaders=new com.sollevel.net.http.HttpHeaders();
            httpHeaders.addHeader("user-agent", Constants.USER_AGENT);
            
            if (headers!=null)
            {		    	
            	for (Header header:headers)
            		httpHeaders.addHeader(header.getName(),header.getValue());
            }
            // Asks the client for Apache-style headers so getApacheHeaders on the result can fill
            // mResponseHeader directly.
            client.setConvertToApacheHeaders(true);
            return client.get(url,httpHeaders);
		    
        } catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            if (e.getCause() != null)
                Log.e(TAG, e.getCause());
        }		 
        return null;  
    }

    /**
     * Entry point of the thread started by startRequestThread; it sends whatever mCurrentRequest
     * holds at that moment.
     */
    public void run()
    {
        sendRequest();
    }

    /**
     * Aborts only while a request is in progress and reports whether it did; the state is set to
     * complete first so a second call returns false.
     */
    private boolean closeConnection()
    {
        boolean result = false;
        if (mRequestState == REQUEST_IN_PROGRESS)
        {
            mRequestState = REQUEST_COMPLETE;
            Log.i(TAG, "Closing request in progress");
            abort();
            result = true;
        }
        return result;
    }

    /**
     * Unlike closeConnection, this aborts whatever request was last built, whatever the current
     * state.
     */
    public void resetConnection() {
        mRequestState = REQUEST_COMPLETE;
        abort();
    }

    /**
     *
     * @return the last exception message
     */
    public String getExceptionMessage() {
        return mExceptionMessage;
    }

    /**
     *
     * @param aType default is <code>FORM_URLENCODED</code><br>
     */
    public void setContentType(String aType) {
        mContentType = aType;
    }

    /**
     *
     * @param aKey e.g. <code>Authentication: Basic</code>
     * @param aValue
     */
    public void setHeader(String aKey, String aValue) {
        mHeaders.put(aKey, aValue);
    }

	public void setEncodingType(String encodingType)
	{
	    mEncodingType = encodingType;
    }

    private boolean isContentEncodingGzip()
    {
        // check whether the response is gzip encoded
        String contentEncoding = getResponseHeader(CONTENT_ENCODING);
        return contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip");
    }

	/**
	 * The flag keeps a second call from aborting twice; the return value is true whenever an abort
	 * is pending, including one from an earlier call, and false when no request has been built
	 * yet.
	 */
	public boolean abort() {
		Log.i(TAG, "HttpInterface::abort starting");
		try {
			if(!mIsAbortActive && mHttpRequest != null)
			{
				mIsAbortActive = true;
				// Aborting makes the blocked execute call throw, and the finally block in
				// sendRequest then sees mIsAbortActive and reports the request as aborted.
				mHttpRequest.abort();
			}
		}catch(UnsupportedOperationException e)
		{
        	Log.e(TAG,e.getMessage());
		}
		return mIsAbortActive;
	}

    // for debugging
	private void logCookies()
	{
		// Reads the client's cookie store, which keeps cookies across requests on this instance
		// until clearCookies is called.
		List<Cookie> cookies =  mClient.getCookieStore().getCookies();
		if(cookies != null)
		{
			for (int i = 0; i<cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				Log.i(TAG,"cookie: "+cookie.toString());
			}
		}
	}
	public void clearCookies()
	{
		mClient.getCookieStore().clear();
	}

    public int getStatusCode()
    {
        Log.i(TAG, "got Http Response Code: " + String.valueOf(mStatusCode));
        return mStatusCode;
    }

    /**
     * Collapses every redirect status to 302 so callers need one check; for example 301, 303, 307
     * and 308 all map to 302, while 200 and the negative codes are returned unchanged.
     */
    public int getMappedStatusCode()
    {
	int statusCode = mStatusCode;

        switch (mStatusCode) {
            case HttpStatus.SC_MOVED_PERMANENTLY:
            case HttpStatus.SC_MOVED_TEMPORARILY:
            case HttpStatus.SC_SEE_OTHER:
            case HttpStatus.SC_TEMPORARY_REDIRECT:
            case 308://#define HTTP_PERMANENT_REDIRECT 308
                statusCode = HttpStatus.SC_MOVED_TEMPORARILY;
        }

    	return statusCode;
    }

	public String getResponseData() {
		if(mLogResponseData)
			Log.i(TAG, "got Http Response Data: " + mResponseData);
		return mResponseData;
	}

	/**
	 * @param headerName name of the header to obtain the value of
	 * @return value of the last header with name = <code>headerName</code>, or null if not present
	 */
	public String getResponseHeader(String headerName) {
        // The name is matched case-insensitively and the loop does not stop at a match, so with
        // two headers of the same name the later value is returned.
        Header headerItem = null;

        String headerValue = null;

        if(mResponseHeader != null)
        {
        	for(int i = 0; i<mResponseHeader.length; i++)
        	{
        		headerItem = mResponseHeader[i];
    			if(headerItem.getName().compareToIgnoreCase(headerName) == 0)
            	{
    				headerValue = headerItem.getValue();
            	}
        	}
    		Log.i(TAG, "got Header name:" + headerName + "value:"+headerValue+" end");
        }
        return headerValue;
	}

    public String getUserAgent()
    {
        return mUserAgent;
    }

    /**
     * Holds the empty string unless html redirect following was on for the last request and a
     * target host was found.
     */
    public String getTargetUri()
    {
    	return mTargetUri;
    }

    public void setAllowHtmlRedirect(boolean allowHtmlRedirect)
    {
        mFollowHtmlRedirect = allowHtmlRedirect;
    }

    public boolean isFollowHtmlRedirect()
    {
        return mFollowHtmlRedirect;
    }

    /**
     * Allow to disable stack traces for huge and spammy exceptions!
     * @param printStackTrace <code>false</code> if the stack trace is to be omitted
     */
    public void printStackTrace(final boolean printStackTrace) {
        mPrintStackTrace = printStackTrace;
    }

    /**
     * Simple listener to log what type of SSL (TLS) protocol was used for url.
     */
    private HandshakeCompletedListener mHandshakeCompletedListener = new HandshakeCompletedListener() {

        // The listener is an instance field initializer, so it is set before any constructor body
        // runs and is non-null when initialize passes it on.
        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {

            if (event != null) {
                try {
                    SSLSession session = event.getSession();
                    // A placeholder is logged instead of the URL when URL logging is turned off.
                    String url = "##hidden##";
                    if (mLogUrl)
                        url = mCurrentRequest.getRequestUrl();
                    if (session != null) {
                        String protocol = session.getProtocol();
                        Log.i(TAG, String.format("Tls protocol version used for url => %s =  %s", url, protocol));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception ocurred: " + e.getMessage());
                }
            }
        }
    };

}
