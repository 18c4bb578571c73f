package com.sollevel.net.http;

import com.sollevel.util.Log;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client on java.net.HttpURLConnection, used where the Apache client fails.
 */
public class AsyncHttpClient
{
    private static final String TAG = "SMC.AsyncHttpClient";
    /**
     * Applies to the connect and to each read, 30 s each.
     */
    private static final int TIMEOUT_MILLIS = 30000;
    private boolean mConvertToApacheHeaders;

    /**
     * When set, responses also carry their headers as Apache headers.
     */
    public void setConvertToApacheHeaders(boolean convert)
    {
        mConvertToApacheHeaders = convert;
    }

    public HttpResponse get(String url, HttpHeaders headers)
    {
        HttpResponse response = new HttpResponse(url);
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // With null headers only the connection's default request properties are sent.
            if (headers != null)
            {
                for (Map.Entry<String, List<String>> entry : headers.getHeaders().entrySet())
                {
                    for (String value : entry.getValue())
                    {
                        // addRequestProperty rather than set, so a name with several values sends
                        // every value.
                        connection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            // This sends the request. If it fails, the catch leaves the response code at 0.
            int code = connection.getResponseCode();
            response.setResponseCode(code);
            Map<String, List<String>> fields = new LinkedHashMap<>();
            // Always built, but attached only when conversion is on.
            List<Header> apacheHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet())
            {
                if (entry.getKey() == null)
                {
                    continue; // the status line
                }
                fields.put(entry.getKey(), entry.getValue());
                for (String value : entry.getValue())
                {
                    apacheHeaders.add(new BasicHeader(entry.getKey(), value));
                }
            }
            response.setHeaderFields(fields);
            if (mConvertToApacheHeaders)
            {
                response.setApacheHeaders(apacheHeaders.toArray(new Header[0]));
            }
            // This is read after the response, so it is the URL reached after any redirects the
            // connection followed.
            response.setTargetUri(connection.getURL().toString());
            // For 4xx and 5xx the body comes from the error stream. That can be null, and then the
            // body stays null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null)
            {
                response.setResponseBody(HttpClientUtil.convertStreamToString(in));
            }
        }
        catch (IOException e)
        {
            // The throwable marks the response as failed. Fields set before the failure stay in
            // place.
            Log.e(TAG, "get failed: ", e.getMessage());
            response.setThrowable(e);
        }
        finally
        {
            if (connection != null)
            {
                // Runs only after the body has been read, and also on failure.
                connection.disconnect();
            }
        }
        return response;
    }
}
