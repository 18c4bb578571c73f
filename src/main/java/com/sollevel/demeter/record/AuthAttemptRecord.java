package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One login attempt: auth method, result and SQM status code, session id, number of redirects,
 * hotspot login sequence, the encoded forms and pages seen and the login-script attempts.
 */
public class AuthAttemptRecord extends Record
{
	private static final String TAG = "OM.AuthAttemptRecord";
	private String mAuth;
	private int mSqmStatusCode;
	private String mSessionId;
	private int mNumberRedirect;
	private int mResult;
	private String mDsLoginSequence;
	private List<String> mForms;
	private List<String> mPages;
	private List<CurationRecord> mCurationRecords;

	public AuthAttemptRecord(Builder builder)
	{
		super(builder);
		mAuth = builder.mAuth;
		mSqmStatusCode = builder.mSqmStatusCode;
		mSessionId = builder.mSessionId;
		mNumberRedirect = builder.mNumberRedirect;
		mResult = builder.mResult;
		mDsLoginSequence = builder.mDsLoginSequence;
		// The builder's lists are shared, not copied, so forms or pages added to the builder later
		// also appear in this record.
		mForms = builder.mForms;
		mPages = builder.mPages;
		mCurationRecords = builder.mCurationRecords;
	}

	/**
	 * Keys: st and et are the start and end times, a the auth method, r the result, sc the SQM
	 * status code, usid the session id, nr the redirect count.
	 */
	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("st", mStartTimeStamp);
			obj.put("et", mEndTimeStamp);
			// A null auth or session id is written as "", so these keys are always present.
			obj.put("a", StringUtil.null2Empty(mAuth));
			obj.put("r", mResult);
			obj.put("sc", mSqmStatusCode);
			obj.put("usid", StringUtil.null2Empty(mSessionId));
			obj.put("nr", mNumberRedirect);
			// Optional parts are left out instead of written empty: dsid when it is null, frm and
			// pgsrc when nothing was added, and curr when it is null or empty.
			if (mDsLoginSequence != null) {
				obj.put("dsid", mDsLoginSequence);
			}
			// Never null here, because the builder starts both as empty lists.
			if (!mForms.isEmpty()) {
				obj.put("frm", new JSONArray(mForms));
			}
			if (!mPages.isEmpty()) {
				obj.put("pgsrc", new JSONArray(mPages));
			}
			if (mCurationRecords != null && !mCurationRecords.isEmpty()) {
				JSONArray curation = new JSONArray();
				for (CurationRecord record : mCurationRecords) {
					curation.put(record.getJSONObject());
				}
				obj.put("curr", curation);
			}
		} catch (JSONException e) {
			// The exception is only logged, and the keys put before it stay in the returned
			// object.
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		return obj;
	}

	public static class Builder extends Record.Builder<AuthAttemptRecord>
	{
		private String mAuth;
		private int mSqmStatusCode;
		private String mSessionId;
		private int mNumberRedirect;
		private int mResult;
		private String mDsLoginSequence;
		private List<String> mForms = new ArrayList<String>();
		private List<String> mPages = new ArrayList<String>();
		private List<CurationRecord> mCurationRecords;

		public Builder addAuth(String auth)
		{
			mAuth = auth;
			return this;
		}

		public Builder addSQMStatusCode(int sqmStatusCode)
		{
			mSqmStatusCode = sqmStatusCode;
			return this;
		}

		public Builder addSessionId(String sessionId)
		{
			mSessionId = sessionId;
			return this;
		}

		public Builder addNumberRedirect(int numberRedirect)
		{
			mNumberRedirect = numberRedirect;
			return this;
		}

		public Builder addResult(int result)
		{
			mResult = result;
			return this;
		}

		public Builder addDSLoginSequence(String dsLoginSequence)
		{
			mDsLoginSequence = dsLoginSequence;
			return this;
		}

		/** Each call adds one more form. */
		public Builder addForm(String form)
		{
			mForms.add(form);
			return this;
		}

		/** Each call adds one more page. */
		public Builder addPage(String page)
		{
			mPages.add(page);
			return this;
		}

		public Builder addCurationRecords(List<CurationRecord> curationRecords)
		{
			// Stores the list itself, so a later change to that list changes the record's output.
			mCurationRecords = curationRecords;
			return this;
		}

		@Override
		public AuthAttemptRecord build()
		{
			return new AuthAttemptRecord(this);
		}
	}
}
