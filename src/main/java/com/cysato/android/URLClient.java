package com.cysato.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

/**
 * Plain HTTP client of the help desk and chat: GET and POST returning the body as text (an
 * error status throws IOException), downloads into a stream and a PUT upload. With the system
 * property cysato.server.url set, requests for the Cysato hosts go to that base URL instead.
 */
class URLClient {
    /**
     * Matched by prefix including the trailing slash, so the path after it carries over unchanged.
     */
    private static final String[] HOSTS = { "https://api.cysato.com/", "https://connect.cysato.com/" };
    /**
     * In milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 20000;
    private final String userAgent;

    URLClient(String userAgent) {
        this.userAgent = userAgent;
    }

    static String resolve(String url) {
        String base = System.getProperty("cysato.server.url");
        if (base != null) {
            for (String host : HOSTS) {
                if (url.startsWith(host)) {
                    // A slash goes between the base and the path only when the base lacks one, so
                    // a base "B" and "B/" both give "B/" plus the path.
                    return base + (base.endsWith("/") ? "" : "/") + url.substring(host.length());
                }
            }
        }
        return url;
    }

    private HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // Set before the caller's headers, so a "User-Agent" entry in headers overrides it.
        connection.setRequestProperty("User-Agent", userAgent);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Null header values are skipped rather than sent.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // Any non-2xx status throws with the resolved URL, including a redirect that was not
        // followed.
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    String executeGet(String url) throws IOException {
        return readBody(open(url, "GET", null));
    }

    String executeGetWithHeaders(String url, Map<String, String> headers) throws IOException {
        return readBody(open(url, "GET", headers));
    }

    InputStream executeGetForStream(String url) throws IOException {
        HttpURLConnection connection = open(url, "GET", null);
        // Only 200 is accepted here, unlike the 2xx range of readBody. The caller must close the
        // returned stream.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    /** Writes the body into out (closed afterwards) and returns the HTTP status. */
    int executeGet(String url, OutputStream out) throws IOException {
        return executeGet(url, out, null);
    }

    /** As executeGet(url, out), sending the string values of attributes' "headers" object too. */
    int executeGet(String url, OutputStream out, JSONObject attributes) throws IOException {
        java.util.HashMap<String, String> headers = new java.util.HashMap<>();
        JSONObject extra = attributes != null ? attributes.optJSONObject("headers") : null;
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns non-string values into their text form.
                headers.put(key, extra.optString(key));
            }
        }
        HttpURLConnection connection = open(url, "GET", headers);
        try {
            int code = connection.getResponseCode();
            // A status other than 200 is returned rather than thrown, and out is closed even when
            // an exception escapes.
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    copy(in, out);
                }
            }
            return code;
        } finally {
            out.close();
            connection.disconnect();
        }
    }

    String executePost(String url, String body) throws IOException {
        return executePost(url, body, null);
    }

    String executePost(String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = open(url, "POST", headers);
        connection.setDoOutput(true);
        // Set after the caller's headers, so it always replaces any Content-Type they give.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            // body must not be null; it is sent unchanged as UTF-8 bytes.
            out.write(body.getBytes("UTF-8"));
        }
        return readBody(connection);
    }

    /** Uploads length bytes of in with PUT; true on a 2xx answer. */
    boolean executePut2(String url, Map<String, String> headers, InputStream in, long length) throws IOException {
        HttpURLConnection connection = open(url, "PUT", headers);
        connection.setDoOutput(true);
        // length must equal the bytes in `in`: writing more, or closing after fewer, makes the
        // upload throw.
        connection.setFixedLengthStreamingMode(length);
        try (OutputStream out = connection.getOutputStream()) {
            copy(in, out);
        } finally {
            // `in` is closed even when the upload fails.
            in.close();
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code >= 200 && code < 300;
    }
}
