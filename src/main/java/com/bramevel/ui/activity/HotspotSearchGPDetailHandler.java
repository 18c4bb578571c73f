/*
 * Search handler for Google Places details: it requests details for the reference given at
 * construction and stores the parsed result in HotspotDataStore.mHotspotGPRecord, the same field
 * the nearby-search handler writes, so whichever result arrives last remains. A parse error is
 * printed and the old record is kept.
 */
package com.bramevel.ui.activity;

import android.content.Context;
import android.os.Handler;

import com.bramevel.ui.R;

import org.json.JSONException;

class HotspotSearchGPDetailHandler extends HotspotSearchHandler{

	private String mReference;
	
	HotspotSearchGPDetailHandler(Context context, Handler han,
			String reference) {
		super(context, han);
		
		createHttpClient();
		
		mReference = reference;
	}

	@Override
	protected void parseResponse(String result) {
		try {
			HotspotDataStore.mHotspotGPRecord = mHotspotJsonParser.parseHotspotGPDetailResponse(mContext, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getUrlString() {
		return HotspotSearchApi.getGooglePlaceDetailURI(mReference);
	}

	@Override
	protected String getShowMessageString() {
		return mContext.getResources().getString(R.string.ls_searching_googleplace);
	}

	@Override
	protected int getMessageType() {
		return HotspotUtils.MessageType.GP_DETAIL_RESULT.ordinal();
	}

}
