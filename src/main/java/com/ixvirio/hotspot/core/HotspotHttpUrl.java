package com.ixvirio.hotspot.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Processes HTTP/S requests and responses
 *
 */
public class HotspotHttpUrl implements IHotspotHttp, Closeable {

    static final String TAG = "HotspotHttpUrl";

    /**
     * 999 marks "no response code received" in the first element of the result.
     */
    private final int default_http_response = 999;
    private int mResCode = 999;
    private String mRedirectLocation = null;
    private String mUrl = null;
    /**
     * Reset to 0 for each transaction; counts the redirects followed recursively.
     */
    private int mRedirectCount = 0;
    /**
     * Redirects are followed while the count is <= 10, so up to 11 hops happen before the chain
     * stops.
     */
    private int mRedirectMaxCount = 10;
    /**
     * Allow only one thread at a time
     */
    final Object  OneTransactionAtATime  = new Object();

    /**
     * Each entry is {name, value}; sent only on GETs that already carry X-DS-ALIVE.
     */
    private ArrayList<String[]> mAliveCheckHeaders = new ArrayList<String[]>();

    /**
     * Used to connect SSL
     */
    private static SSLSocketFactory sDefaultSocketFactory;

    public HotspotHttpUrl()
    {
        // Cached before any call to ignoreAllCertificates replaces the process default, so the
        // original factory can still be restored.
        if( sDefaultSocketFactory == null ) {
            sDefaultSocketFactory =  HttpsURLConnection.getDefaultSSLSocketFactory();
            Hotspot.hotspotLog(TAG, "Caching default socket factory object: " +  sDefaultSocketFactory );
        }
    }


    public void addAliveCheckHeader(String key, String value) {
      String headerArr[] = new String[]{key, value};
      mAliveCheckHeaders.add(headerArr);
    }

    public void clearAliveCheckHeaders() {
      mAliveCheckHeaders.clear();
    }


    private HttpURLConnection mConnection = null;

    /**
     * The per-call fields are reset after the lock is taken, so each transaction keeps its own
     * mUrl and counters.
     */
    public String[] httpTransaction(String url, boolean isFormBased, boolean isAliveCheck, boolean ignoreCerts, String[] names, String[] values, String body)
    {
        String[] responseStringArray;
        synchronized (OneTransactionAtATime)
        {
            mUrl = url;
            mRedirectCount = 0;
            mResCode = 999;
            // A null body means GET; any non-null body, even an empty one, means POST.
            if (body == null)
                responseStringArray = httpGet(url, isFormBased, isAliveCheck, ignoreCerts, names, values);
            else
                responseStringArray = httpPost(url, isFormBased, isAliveCheck, ignoreCerts, names, values, body);
            return responseStringArray;
        }
    }


    /**
     * Extract the text of the server response from the given stream
     * <p>
     * @param inputStream Input stream from server
     *
     * @return the server response
     */
    protected String httpGetResponseText(InputStream inputStream)
    {
        // Every line ends up followed by '\n', including the last one.
        String httpReponseText = "";
        try {
            // buffer the result into a string
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (Exception e) {
                Hotspot.hotspotLogStackTrace(TAG, e);
                // Read errors come back as response text instead of being thrown, so the caller
                // cannot tell them from a real body.
                return "Exception #1 " + e.toString();
            }
            httpReponseText = sb.toString();
        } catch (Exception e) {
            Hotspot.hotspotLogStackTrace(TAG, e);
            return "httpGetResponseText failed: " + e.toString();
        }
        return httpReponseText;
    }

    /**
     * Sanitize the URL to see if it can be used to connect to
     * @param url
     * @return new URL that may be valid
     */
    protected String sanitize(String url)
    {
        // Encode spaces
        String str = url.replace(" ", "%20");
        // Convert backslashes to forward slashes
        str = str.replace("\\", "/");
        // Encode '#'
        str = str.replace("#", "%23");
        // Patterns for %-encoding sanitization
        str = str.replaceAll("%([^0-9A-Fa-f][^0-9A-Fa-f])", "%25$1");
        // A '%' followed by one non-hex character becomes "%25"; this drops the first character
        // after the '%', so "%zA" becomes "%25A".
        str = str.replaceAll("%[^0-9A-Fa-f]", "%25");
        // A '%' followed by one hex and one non-hex character, such as "%Ag", becomes "%25Ag".
        str = str.replaceAll("%([0-9a-fA-F][^0-9a-fA-F])", "%25$1");
        Hotspot.hotspotLog(TAG, "Sanitized URL: " + str);
        return str;
    }

    /**
     * Extract a new URL from the connection including any redirects
     *
     * @return URL from connection
     */
    private String getUrlString()
    {
        String returnUrl = null;

        try {
            // When openConnection failed before any connection was made, mConnection is null or
            // left from an earlier call; the catch covers the null case.
            returnUrl = mConnection.getURL().toString();
        }
        catch (Throwable t)
        {
            returnUrl = mUrl;
        }

        if (returnUrl == null || returnUrl.length() < 1)
            returnUrl = mUrl;

        return returnUrl;
    }

    /**
     * Extract the response text from the stream
     *
     * @param inputStream response from server and redirects
     * @return response text
     */
    private String getResponseText(InputStream inputStream)
    {
        String returnResponse;
        try {
            returnResponse = httpGetResponseText(inputStream);
        }
        catch (Throwable t)
        {
            returnResponse = "";
        }
        return returnResponse;
    }

    /**
     * Prepare the response to be sent back to Hotspot module
     *
     * @param inputStream response from server and redirects
     * @return response with code, text, etc
     */
    protected String[] readStream(InputStream inputStream)
    {
        // The array holds {code, text, final URL, Location header or null}.
        String resArray[] = new String[4];
        if (mRedirectLocation != null) {
            resArray[3] = mRedirectLocation;
        }

        resArray[0] = Integer.toString(mResCode);
        resArray[1] = getResponseText(inputStream);
        resArray[2] = getUrlString();

        return resArray;
     }

    /**
     * Prepare the response to be sent back to Hotspot module if the HTTP connection failed
     *
     * @return response with code, text, etc
     */
    protected String[] failedStream()
    {
        String resArray[] = new String[4];
        if (mRedirectLocation != null) {
            resArray[3] = mRedirectLocation;
        }

        resArray[0] = Integer.toString(mResCode);
        resArray[1] = "";
        resArray[2] = getUrlString();

        return resArray;
    }

    /**
     * Add HTTP properties to HTTP or HTTPS request
     *
     * @param isPost boolean true if this is POST request
     * @param names if any, list of property names
     * @param values if any, list of property values
     */
    void addHeaders(boolean isPost, String[] names, String[] values)
    {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                mConnection.setRequestProperty(names[i], values[i]);
            }
        }
        // Set after the caller's headers, so it replaces any User-Agent the caller passed.
        mConnection.setRequestProperty("User-Agent",
                Hotspot.userAgent());
        // Alive check headers are only added to non-POST requests that carry X-DS-ALIVE
        final String headerValue =  mConnection.getRequestProperty("X-DS-ALIVE");
        {
          if (!isPost && headerValue != null && headerValue.length() > 0)
            {

                           if( mAliveCheckHeaders.size() > 0) {
                              for(String[] headerArr: mAliveCheckHeaders) {
                                mConnection.setRequestProperty(headerArr[0], headerArr[1]);
                              }
                           }

                          // Debug output
                          Map<String, List<String>> propertiesMap = mConnection.getRequestProperties();

                          for(String key : propertiesMap.keySet()) {
                          StringBuilder headers = new StringBuilder(key);
                          char delim = ':';

                            for(String values2: propertiesMap.get(key)) {
                          headers.append(delim);
                          delim = ',';
                          headers.append(values2);
                            }

                          }

            }
        }
    }

    /**
     * Log the SSL certificates presented while checking them with the platform trust store
     *
     */
    protected void ignoreAllCertificates()
    {
        TrustManager[] trustManagers;
        try {
            final X509TrustManager platformTrust = platformTrustManager();
            trustManagers = new TrustManager[1];
            trustManagers[0] = new X509TrustManager() {
                private void displayCert(String type, X509Certificate[] arg0, String authType) {
                    if (arg0 != null) {
                        for (int i = 0; i < arg0.length; i++) {
                            Hotspot.hotspotLog(TAG, type + arg0[i].toString());
                        }
                    }
                    Hotspot.hotspotLog(TAG, type + authType);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrust.getAcceptedIssuers();
                }

                public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    displayCert("checkServerTrusted:", arg0, arg1);
                    platformTrust.checkServerTrusted(arg0, arg1);
                }

                public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    displayCert("checkClientTrusted:", arg0, arg1);
                    platformTrust.checkClientTrusted(arg0, arg1);
                }
            };

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            // Replaces the process-wide default, which affects every HttpsURLConnection created
            // later, not just this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            // On any of these failures the default factory is left as it was.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Hotspot.hotspotLogStackTrace(TAG, e);
        } catch (KeyStoreException e) {
            Hotspot.hotspotLogStackTrace(TAG, e);
        }
    }

    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initialises the factory from the system's installed CA certificates.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // Reuses NoSuchAlgorithmException so callers only handle the checked types they already
        // catch.
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    /**
     * Turn on SSL certificate checking if it is default
     *
     */
    protected void verifyCertificates()
    {
       // Only null if construction never cached a factory; otherwise resets the default that
       // ignoreAllCertificates may have replaced.
       if (sDefaultSocketFactory == null ) {
            Hotspot.hotspotLog(TAG, "Default SSL socket factory is NULL");
       } else {
            Hotspot.hotspotLog(TAG, "Switching to default SSL socket factory");
            HttpsURLConnection.setDefaultSSLSocketFactory( sDefaultSocketFactory );
       }

    }

    /**
     * Set up HTTP or HTTPS  connection to contact site
     *
     * @param url String containing URL to open in HTTP or HTTPS format
     *
     * @return true if the connection was created
     */
    boolean openConnection(String url)
    {
        if (url == null || url.length() < 7) {
            return false;
        }

        URL u;
        // Malformed URLs (MalformedURLException is an IOException) get one retry after sanitize; a
        // second failure returns false.
        try {
            u = new URL(url);
            mConnection = (HttpURLConnection)u.openConnection();
        } catch (IOException e) {
            try {
                String str = sanitize(url);
                u = new URL(str);
                mConnection = (HttpURLConnection)u.openConnection();
            } catch (IOException e2) {
                Hotspot.hotspotLogStackTrace(TAG, e2);
                return false;
            }
        }

        if (mConnection == null) {
            return false;
        }

        // No user prompts such as authentication dialogs are allowed on this connection.
        mConnection.setAllowUserInteraction(false);

        return true;
    }

    /**
     * Connect the stream, send headers, and find response
     *
     * @param isPost boolean true if POST
     * @param isAliveCheck boolean true if redirects are followed
     * @param ignoreCerts boolean true if the presented SSL certificates are logged while being checked
     * @param names if any, list of property names
     * @param values if any, list of property values
     * @param body, if any, data to add to post
     */
    private void connect(boolean isPost, boolean isAliveCheck, boolean ignoreCerts,String[] names, String[] values, String body) throws IOException
    {
        // 30 seconds each for connect and read, in milliseconds.
        mConnection.setReadTimeout(30 * 1000);
        mConnection.setConnectTimeout(30 * 1000);

        // Callers pass isFormBased here, so the platform follows redirects itself when it is true;
        // the manual redirect path only sees 3xx codes the platform did not follow, such as
        // cross-protocol ones.
        mConnection.setInstanceFollowRedirects(isAliveCheck);
        mConnection.setRequestMethod(isPost ? "POST" : "GET");

        addHeaders(isPost, names, values);

        // Must run before connect, because the connection takes its socket factory from the
        // default when it is created or connected.
        if (mConnection instanceof HttpsURLConnection) {
            if (ignoreCerts)
                ignoreAllCertificates();
            else
                verifyCertificates();
        }

        mConnection.setDoInput(true);
        mConnection.setDoOutput(isPost);

        // Writes the body, which implicitly connects; the explicit connect that follows then does
        // nothing.
        if (isPost)
            addPostData(body);

        mConnection.connect();
        // Blocks until the status line is read; IOExceptions propagate to openHttpConnection,
        // which logs them and returns null.
        mResCode = mConnection.getResponseCode();
    }

    /**
     * Set up HTTP or HTTPS  connection to contact site
     *
     * @param url String containing URL to open in HTTP or HTTPS format
     * @param isPost boolean true if POST
     * @param isAliveCheck boolean true if redirects are followed
     * @param ignoreCerts boolean true if the presented SSL certificates are logged while being checked
     * @param names if any, list of property names
     * @param values if any, list of property values
     * @param body, if any, data to add to post
     *
     * @return input stream from the server
     */
    protected InputStream openHttpConnection(String url, boolean isPost, boolean isAliveCheck, boolean ignoreCerts,
                                             String[] names, String[] values, String body)
    {
        InputStream returnStream = null;

        try {
            if (!openConnection(url))
                return returnStream;

            connect(isPost, isAliveCheck, ignoreCerts, names, values, body);

            // Recorded for every response, so a 200 that includes a Location header still reports
            // it in the result.
            mRedirectLocation = mConnection.getHeaderField("Location");
            switch (mResCode) {
                case 307: // temporary redirect
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_SEE_OTHER:
                  if( isAliveCheck ) {
                    // Follows the redirect as a GET with no body, even after a POST; the recursion
                    // reuses mConnection, so the earlier connection is dropped.
                    if (mRedirectLocation != null && mRedirectCount <= mRedirectMaxCount) {
                      Hotspot.hotspotLog(TAG, Log.DEBUG, "Redirecting to " + mRedirectLocation + " count " + mRedirectCount);
                      mRedirectCount++;
                      returnStream = openHttpConnection(mRedirectLocation, false, isAliveCheck, ignoreCerts, names,
                              values, null);
                    }
                  } else {
                  //bypass Redirect
                    returnStream = mConnection.getInputStream();
                  }
                    break;
                case HttpURLConnection.HTTP_OK:
                    returnStream = mConnection.getInputStream();
                    break;
                default:
                    // Other codes (4xx, 5xx) give a null stream, so callers report an empty text
                    // with the code.
                    Hotspot.hotspotLog(TAG, Log.ERROR, "failed to get input stream - mResCode:" + mResCode);
            }
        } catch (Throwable t) {
            Hotspot.hotspotLogStackTrace(TAG, t);
        }

        return returnStream;
    }

    /**
     * Adds data to the body of the POST message
     *
     * @param body String containing data
     */
    protected void addPostData(String body)
    {
        OutputStream os = null;
        try {
            os = mConnection.getOutputStream();
            BufferedWriter writer =
                    new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // A null body throws NullPointerException here, which none of these catch blocks
            // handle, so it reaches openHttpConnection's Throwable catch.
            writer.write(body);
            writer.flush();
            // Closing the writer also closes os; the finally block closes it again.
            writer.close();
        } catch (UnsupportedEncodingException e) {
            Hotspot.hotspotLogStackTrace(TAG, e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Hotspot.hotspotLogStackTrace(TAG, e);
                }
            }
        }
    }

    /**
     * Main method to handle the case of HTTP or HTTPS GET
     *
     * @param url String containing URL to open in HTTP or HTTPS format
     * @param isFormBased boolean true if redirects are followed
     * @param isAliveCheck boolean true if the connection is disconnected afterwards
     * @param ignoreCerts boolean true if the presented SSL certificates are logged while being checked
     * @param names if any, list of property names
     * @param values if any, list of property values
     * @return list of values from server from connect, text, and current URL
     */
    protected String[] httpGet(String url, boolean isFormBased, boolean isAliveCheck, boolean ignoreCerts, String[] names, String[] values)
    {
        String responseStringArray[];
        InputStream inputStream = null;

        try {
          // isFormBased is passed in the isAliveCheck position, so it is the flag that controls
          // following redirects.
          inputStream = openHttpConnection(url, false,  isFormBased,  ignoreCerts,
                    names, values, null);
          if (inputStream != null) {
            responseStringArray = readStream(inputStream);
          } else {
            Hotspot.hotspotLog(TAG, Log.ERROR, "Not reading from stream");
            responseStringArray = failedStream();
          }
        } catch (Exception e) {
            Hotspot.hotspotLogStackTrace(TAG, e);
            responseStringArray = failedStream();
        } finally {
            try {
                // Runs before the stream is closed; if openConnection failed on the first call,
                // mConnection may be null, which disconnect skips.
                disconnect( isAliveCheck );
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                Hotspot.hotspotLog(TAG, "Exception in httpGet finally: " + e.toString());
            }
        }
        return responseStringArray;
    }

    /**
     * Disconnect from connection
     * @param isAliveCheck
     */
    protected void disconnect(boolean isAliveCheck)
    {
      // Only disconnects when asked to; otherwise the connection stays open for
      // HttpURLConnection's keep-alive reuse.
      if(isAliveCheck && mConnection != null) {
            mConnection.disconnect();
      }

    }

    /**
     * Main method to handle the case of HTTP or HTTPS POST
     *
     * @param url String containing URL to open in HTTP or HTTPS format
     * @param isFormBased boolean true if redirects are followed
     * @param isAliveCheck boolean true if the connection is disconnected afterwards
     * @param ignoreCerts boolean true if the presented SSL certificates are logged while being checked
     * @param names if any, list of property names
     * @param values if any, list of property values
     * @param body data to add to post
     * @return list of values from server from connect, text, and current URL
     */
    protected String[] httpPost(String url, boolean isFormBased, boolean isAliveCheck, boolean ignoreCerts, String[] names, String[] values, String body)
    {
        String responseStringArray[];
        InputStream inputStream = null;
        try {
            // Same argument mapping as httpGet: isFormBased controls redirects and isAliveCheck
            // controls disconnect.
            inputStream = openHttpConnection(url, true, isFormBased, ignoreCerts, names, values, body);
            if (inputStream != null) {
                responseStringArray = readStream(inputStream);
            } else {
                Hotspot.hotspotLog(TAG, Log.ERROR, "Not reading from stream");
                responseStringArray = failedStream();
            }
        } catch (Exception e) {
            Hotspot.hotspotLogStackTrace(TAG, e);
            responseStringArray = failedStream();
        } finally {
            try {
                disconnect( isAliveCheck );
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return responseStringArray;
    }


    @Override
    public void close() throws IOException {
        Hotspot.hotspotLog(TAG, Log.ERROR,"Closeable called close");
        disconnect(true);
    }
}
