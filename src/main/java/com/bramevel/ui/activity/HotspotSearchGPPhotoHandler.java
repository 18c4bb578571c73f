/*
 * Search handler that builds a Google Places photo URL from the maximum height, the maximum width
 * and the photo reference given at construction, and shows the Places searching message while it
 * runs.
 */
package com.bramevel.ui.activity;

import android.content.Context;
import android.os.Handler;

import com.bramevel.ui.R;

class HotspotSearchGPPhotoHandler extends HotspotSearchHandler{

	private String mHeight;
	private String mWidth;
	private String mPhotoreference;
	
	HotspotSearchGPPhotoHandler(Context context, Handler han, String height,
			String width, String photoreference) {
		super(context, han);
		mHeight = height;
		mWidth = width;
		mPhotoreference = photoreference;
	}

	@Override
	public String getUrlString() {
		return HotspotSearchApi.getGooglePlacePhotoURI(mHeight, mWidth, mPhotoreference);
	}

	@Override
	protected String getShowMessageString() {
		return mContext.getResources().getString(R.string.ls_searching_googleplace);
	}
}
