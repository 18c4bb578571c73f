/*
 * Search handler for a Google Places nearby search around a point: it builds the URL from the
 * stored latitude and longitude, a fixed radius and the site name as keyword, and stores the
 * parsed result in HotspotDataStore.mHotspotGPRecord. A JSON parse error is printed and leaves the
 * previous record in place.
 */
package com.bramevel.ui.activity;

import android.content.Context;
import android.os.Handler;

import com.bramevel.ui.R;

import org.json.JSONException;

class HotspotSearchGPBasicHandler extends HotspotSearchHandler{

	/**
	 * Sent as the radius query value, which Places measures in meters.
	 */
	private final String RADIUS = "1000";
	
	private String mSiteName = null;
	
	HotspotSearchGPBasicHandler(Context context, Handler han, String lat,
			String lon, String siteName) {
		super(context, han);
		
		createHttpClient();
		
		mLat = lat;
		mLong = lon;
		mSiteName = siteName;
	}

	@Override
	protected void parseResponse(String result) {
		try {
			HotspotDataStore.mHotspotGPRecord = mHotspotJsonParser.parseHotspotGPBasicResponse(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getUrlString() {
		return HotspotSearchApi.getGooglePlaceBasicURI(mLat, mLong, RADIUS, mSiteName);
	}

	@Override
	protected String getShowMessageString() {
		return mContext.getResources().getString(R.string.ls_searching_googleplace);
	}

	@Override
	protected int getMessageType() {
		return HotspotUtils.MessageType.GP_BASIC_RESULT.ordinal();
	}

}
