/*
 * Builds request URLs as plain strings: five Google Maps and Places endpoints, each ending in a
 * key parameter taken from HotspotDataStore.mGoogleAPIKey, and two endpoints on the hotspot finder
 * host. Arguments are appended as given with no escaping here; encodeUrl is a separate helper that
 * escapes a whole URL. Each builder also passes its result through logAfterFilteringKey, which
 * masks api_key and key values.
 */
package com.bramevel.ui.activity;

import com.bramevel.LSCore;
import com.bramevel.util.Log;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Provide constants and utility functions for Hotspot search
 */
class HotspotSearchApi {

    /**
     * Base prefixes; each builder picks one and appends the endpoint path and query.
     */
    private static String GOOGLE_STATIC_MAP_URI_SCHEME = "http://maps.google.com/maps/api/";
    private static String GOOGLE_PLACE_URI_SCHEME = "https://maps.googleapis.com/maps/api/place/";
    private static String GOOGLE_MAP_URI_SCHEME = "http://maps.googleapis.com/maps/api/";

    /**
     * Nearby search, e.g. latitude 1.5, longitude 2, radius 1000 and name cafe give
     * nearbysearch/json?location=1.5,2&radius=1000&sensor=false&keyword=cafe&key= followed by the
     * stored key.
     */
    static String getGooglePlaceBasicURI(String latitude, String longitude,
                                         String radius, String name) {

        StringBuilder uri_builder = new StringBuilder();
        uri_builder.append(GOOGLE_PLACE_URI_SCHEME);
        uri_builder.append("nearbysearch/json?");
        uri_builder.append("location=");
        uri_builder.append(latitude);
        uri_builder.append(",");
        uri_builder.append(longitude);
        uri_builder.append("&radius=");
        uri_builder.append(radius);
        uri_builder.append("&sensor=false");
        uri_builder.append("&keyword=");
        uri_builder.append(name);
        uri_builder.append("&key=");
        uri_builder.append(HotspotDataStore.mGoogleAPIKey);

        logAfterFilteringKey(uri_builder.toString());

        return uri_builder.toString();
    }

    /**
     * The reference is appended raw as the only lookup parameter.
     */
    static String getGooglePlaceDetailURI(String reference) {

        StringBuilder uri_builder = new StringBuilder();
        uri_builder.append(GOOGLE_PLACE_URI_SCHEME);
        uri_builder.append("details/json?");
        uri_builder.append("reference=");
        uri_builder.append(reference);
        uri_builder.append("&sensor=false");
        uri_builder.append("&key=");
        uri_builder.append(HotspotDataStore.mGoogleAPIKey);

        logAfterFilteringKey(uri_builder.toString());

        return uri_builder.toString();
    }

    static String getGooglePlacePhotoURI(String height, String width,
                                         String photoreference) {

        StringBuilder uri_builder = new StringBuilder();
        uri_builder.append(GOOGLE_PLACE_URI_SCHEME);
        uri_builder.append("photo?");
        uri_builder.append("maxheight=");
        uri_builder.append(height);
        uri_builder.append("&maxwidth=");
        uri_builder.append(width);
        uri_builder.append("&photoreference=");
        uri_builder.append(photoreference);
        uri_builder.append("&sensor=false");
        uri_builder.append("&key=");
        uri_builder.append(HotspotDataStore.mGoogleAPIKey);

        logAfterFilteringKey(uri_builder.toString());

        return uri_builder.toString();
    }

    /**
     * Street view orders size as width x height, e.g. width 600 and height 300 give size=600x300.
     */
    public static String getGoogleStreetViewURI(String height, String width,
                                                String latitude, String longitude) {
        StringBuilder uri_builder = new StringBuilder();
        uri_builder.append(GOOGLE_MAP_URI_SCHEME);
        uri_builder.append("streetview?");
        uri_builder.append("size=");
        uri_builder.append(width);
        uri_builder.append("x");
        uri_builder.append(height);
        uri_builder.append("&location=");
        uri_builder.append(latitude);
        uri_builder.append(",");
        uri_builder.append(longitude);
        uri_builder.append("&sensor=false");
        uri_builder.append("&key=");
        uri_builder.append(HotspotDataStore.mGoogleAPIKey);

        logAfterFilteringKey(uri_builder.toString());

        return uri_builder.toString();
    }

    /**
     * Centres the map on the point at zoom 13 and puts one blue marker on the same coordinates;
     * size is width x height.
     */
    public static String getGoogleStaticMapURI(String height, String width,
                                               String latitude, String longitude) {
        StringBuilder uri_builder = new StringBuilder();
        uri_builder.append(GOOGLE_STATIC_MAP_URI_SCHEME);
        uri_builder.append("staticmap?");
        uri_builder.append("center=");
        uri_builder.append(latitude);
        uri_builder.append(",");
        uri_builder.append(longitude);
        uri_builder.append("&zoom=13");
        uri_builder.append("&markers=color:blue|");
        uri_builder.append(latitude);
        uri_builder.append(",");
        uri_builder.append(longitude);
        uri_builder.append("&size=");
        uri_builder.append(width);
        uri_builder.append("x");
        uri_builder.append(height);
        uri_builder.append("&sensor=false");
        uri_builder.append("&key=");
        uri_builder.append(HotspotDataStore.mGoogleAPIKey);

        logAfterFilteringKey(uri_builder.toString());

        return uri_builder.toString();
    }

    /**
     * Escape URL
     */
    @SuppressWarnings("deprecation")
    static String encodeUrl(String url) {

        // Splits the trimmed URL into parts and rebuilds it with the multi-argument URI
        // constructor, which quotes characters illegal in each part, e.g. a space in the query
        // becomes %20; a malformed URL or URI is logged and the fallback is returned.
        try {
            URL u = new URL(url.trim());
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
                    u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            String newUrl = uri.toURL().toString();
            return newUrl;
        } catch (MalformedURLException e) {
            Log.e("OM.HotspotUtils", "MalformedURLException in EncodeUrl: " + e.getMessage());
        } catch (URISyntaxException e) {
            Log.e("OM.HotspotUtils", "URISyntaxException in EncodeUrl: " + e.getMessage());
        }
        return "";
    }

    /**
     * Masks api_key first, then key, through getFilteredString; each check handles only the first
     * occurrence of its token.
     */
    private static void logAfterFilteringKey(String url){

        if (url.contains("&api_key=")) {
            url = getFilteredString(url, "&api_key=");
        }

        if (url.contains("&key=")) {
            url = getFilteredString(url, "&key=");
        }

    }

    /**
     * Keeps everything up to and including the token, replaces the value up to the next & or the
     * end with five asterisks, and keeps the rest, e.g. a?x=1&key=abc&y=2 becomes
     * a?x=1&key=*****&y=2. The token must be present, since indexOf's -1 would make substring
     * throw.
     */
    private static String getFilteredString(String url, String keyToken){

        int keyIndex = url.indexOf(keyToken);
        String start = url.substring(0, keyIndex);

        int keyTokenLen = keyToken.length();
        int index = keyIndex + keyTokenLen;
        while(index < url.length() && url.charAt(index) != '&'){
            index++;
        }
        String end = url.substring(index);

        return start + keyToken + "*****" + end;

    }

    /**
     * lsHost is joined directly to getmapkey, so any separating slash must already be on it.
     */
    static String getHotspotGoogleAPIKeyURI(String lsHost) {

        StringBuilder uri_builder = new StringBuilder();
        uri_builder.append(lsHost);
        uri_builder.append("getmapkey?");
        uri_builder.append("maptype=google");

        uri_builder.append("&api_key=");
        uri_builder.append(HotspotReportHelper.DEFAULT_HOTSPOT_API_KEY);

        logAfterFilteringKey(uri_builder.toString());

        return uri_builder.toString();
    }
    /**
     * Returns the hotspot finder host followed by submituserhotspotreport; the report data travels
     * in the POST body that HotspotReportHelper builds, not in this URL.
     */
    public static String getHotspotFeedbackReportURI(String UID, JSONObject jsonObj) {

        StringBuilder uri_builder = new StringBuilder();
        uri_builder.append(LSCore.getHotspotFinderUrl()).append("submituserhotspotreport");

        logAfterFilteringKey(uri_builder.toString());

        return uri_builder.toString();
    }

}
