/*
 * Handler that asks the hotspot server for the Google API key and stores it in
 * HotspotDataStore.mGoogleAPIKey, which every Google URL builder in HotspotSearchApi appends. The
 * request URL comes from the configured hotspot finder host; a parse error is logged and leaves
 * the previously stored key in place.
 */
package com.bramevel.ui.activity;

import android.content.Context;
import android.os.Handler;

import com.bramevel.LSCore;
import com.bramevel.util.Log;

import org.json.JSONException;

/***
 * Fetches the Google API key from the hotspot server.
 */

class HotspotSearchAPIKeyHandler extends HotspotSearchHandler {
    private String hotspotName;

    HotspotSearchAPIKeyHandler(Context context, Handler hand, String name) {
        super(context, hand);

        hotspotName = name;
        createHttpClient();
    }

    @Override
    public void parseResponse(String result){

        try {
            HotspotDataStore.mGoogleAPIKey = mHotspotJsonParser.parseHotspotGoogleAPIKeyResponse(mContext, result);
        } catch (JSONException e) {
            Log.e("HotspotSearchHandler", e.getMessage());
        }

    }

    @Override
    public String getUrlString(){
        String lsHost = LSCore.getHotspotFinderUrl();
        return HotspotSearchApi.getHotspotGoogleAPIKeyURI(lsHost);
    }

    @Override
    public int getMessageType() {
        return HotspotUtils.MessageType.GOOGLE_API_KEY_RESULT.ordinal();
    }

}
