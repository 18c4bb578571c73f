package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page a probe fetched: user agent, redirect type (0 manual, 1 automatic) and the content.
 */
public class PageSourceRecord extends Record
{
	private static final String TAG = "OM.PageSourceRecord";
	private String mUserAgent;
	private int mRedirectType;
	private String mPageContent;

	public PageSourceRecord(Builder builder)
	{
		super(builder);
		mUserAgent = builder.mUserAgent;
		mRedirectType = builder.mRedirectType;
		mPageContent = builder.mPageContent;
	}

	@Override
	public JSONObject getJSONObject()
	{
		// No fromJson exists for this record, so it is only serialised.
		JSONObject obj = new JSONObject();
		try {
			obj.put("ua", StringUtil.null2Empty(mUserAgent));
			// Any int is written; the value is not checked against 0 and 1.
			obj.put("rd", mRedirectType);
			obj.put("ct", StringUtil.null2Empty(mPageContent));
		} catch (JSONException e) {
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		return obj;
	}

	public static class Builder extends Record.Builder<PageSourceRecord>
	{
		private String mUserAgent;
		private int mRedirectType;
		private String mPageContent;

		public Builder addUserAgent(String userAgent)
		{
			mUserAgent = userAgent;
			return this;
		}

		public Builder addRedirectType(int redirectType)
		{
			mRedirectType = redirectType;
			return this;
		}

		public Builder addPageContent(String pageContent)
		{
			mPageContent = pageContent;
			return this;
		}

		@Override
		public PageSourceRecord build()
		{
			return new PageSourceRecord(this);
		}
	}
}
