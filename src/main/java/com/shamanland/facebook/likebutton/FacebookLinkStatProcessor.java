package com.shamanland.facebook.likebutton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up how often a link was liked, shared and commented on Facebook (the Graph API's
 * engagement of the URL).
 */
public class FacebookLinkStatProcessor {
    private static final String GRAPH_URL = "https://graph.facebook.com/?fields=engagement&id=";

    public static class Result {
        public final String url;
        public final int likeCount;
        public final int shareCount;
        public final int commentCount;

        public Result(String url, int likeCount, int shareCount, int commentCount) {
            this.url = url;
            this.likeCount = likeCount;
            this.shareCount = shareCount;
            this.commentCount = commentCount;
        }
    }

    public Result processUrl(String url) throws IOException, JSONException {
        // The page URL is percent-encoded in UTF-8 so it passes as one id parameter.
        HttpURLConnection connection = (HttpURLConnection) new URL(GRAPH_URL + URLEncoder.encode(url, "UTF-8")).openConnection();
        // getInputStream throws IOException on an HTTP error status, so failures never reach
        // parse.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole body is read into memory in 4 KiB chunks before parsing.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return parse(url, out.toString("UTF-8"));
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    static Result parse(String url, String response) throws JSONException {
        // Malformed JSON throws JSONException. A missing engagement object gives all counts 0.
        JSONObject engagement = new JSONObject(response).optJSONObject("engagement");
        if (engagement == null) {
            return new Result(url, 0, 0, 0);
        }
        // likeCount is filled from reaction_count. A missing count reads as 0.
        return new Result(url, engagement.optInt("reaction_count"), engagement.optInt("share_count"),
                engagement.optInt("comment_count"));
    }
}
