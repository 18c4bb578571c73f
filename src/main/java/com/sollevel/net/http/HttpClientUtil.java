package com.sollevel.net.http;

import com.sollevel.util.Constants;
import com.sollevel.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP helpers: fetch a URL as text, download it to a file.
 */
public class HttpClientUtil
{
    private static final String TAG = "SMC.HttpClientUtil";
    /**
     * Used for both the connect and the read timeouts.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private static HttpURLConnection open(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // Every request from this class carries the engine user agent.
        connection.setRequestProperty("User-Agent", Constants.USER_AGENT);
        return connection;
    }

    /**
     * Returns the body of a GET on url, or null when the request fails or the status is not 200.
     */
    public static String HttpGet(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = open(url);
            // Only 200 counts. Any other code, 204 or an unfollowed 3xx included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // A second getResponseCode returns the cached code and sends no new request.
                Log.e(TAG, "HttpGet status ", connection.getResponseCode(), " for ", url);
                return null;
            }
            // convertStreamToString also closes the stream.
            return convertStreamToString(connection.getInputStream());
        }
        catch (IOException e)
        {
            Log.e(TAG, "HttpGet failed: ", e.getMessage());
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Saves the body of a GET on url to path; true when the whole file was written.
     */
    public static boolean downloadFile(String url, String path)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Log.e(TAG, "download status ", connection.getResponseCode(), " for ", url);
                return false;
            }
            File file = new File(path);
            // The parent is null when the path has no directory part. The result of mkdirs is not
            // checked, so a failed create shows up as an IOException from FileOutputStream.
            if (file.getParentFile() != null)
            {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
            {
                byte[] buf = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
            // Reached only after the copy completes. A failure part way through leaves the partial
            // file at path and returns false.
            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "download failed: ", e.getMessage());
            return false;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text (lines joined with '\n') and closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // readLine drops "\r\n", "\r" and "\n", and each line gets a '\n'. So "a\r\nb" becomes
        // "a\nb\n", and an empty stream gives "".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
