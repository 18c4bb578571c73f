package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The authentication of one connection: association, AmIOn check, each login attempt, the result
 * and SQM status code, where the credentials came from and any in-flight info.
 */
public class AuthRecord extends Record
{
	private static final String TAG = "OM.AuthRecord";
	/** The parts DemeterManager may set after building. */
	public AssociationRecord mAssociationRecord;
	public AmIOnRecord mAmIOnRecord;
	public int mConnectionStatusCode;
	private List<AuthAttemptRecord> mAuthAttempts;
	private int mResult;
	private FlightInfoRecord mFlightInfoRecord;
	private int mInheritSource;

	public AuthRecord(Builder builder)
	{
		super(builder);
		mAssociationRecord = builder.mAssociationRecord;
		mAmIOnRecord = builder.mAmIOnRecord;
		// Kept by reference, so attempts added to this list later still appear under "atms".
		mAuthAttempts = builder.mAuthAttempts;
		mResult = builder.mResult;
		mFlightInfoRecord = builder.mFlightInfoRecord;
		// The builder's SQM status code becomes the connection status code, written as "sc".
		mConnectionStatusCode = builder.mSqmStatusCode;
		mInheritSource = builder.mInheritSource;
	}

	@Override
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("st", mStartTimeStamp);
			obj.put("et", mEndTimeStamp);
			// Association, AmIOn, attempts and flight info are left out when absent. r, sc and fl
			// are always written, as 0 when they were never set.
			if (mAssociationRecord != null) {
				obj.put("assoc", mAssociationRecord.getJSONObject());
			}
			if (mAmIOnRecord != null) {
				obj.put("amion", mAmIOnRecord.getJSONObject());
			}
			if (mAuthAttempts != null && !mAuthAttempts.isEmpty()) {
				JSONArray attempts = new JSONArray();
				// Attempts are written in list order.
				for (AuthAttemptRecord attempt : mAuthAttempts) {
					attempts.put(attempt.getJSONObject());
				}
				obj.put("atms", attempts);
			}
			if (mFlightInfoRecord != null) {
				obj.put("fi", mFlightInfoRecord.getJSONObject());
			}
			obj.put("r", mResult);
			obj.put("sc", mConnectionStatusCode);
			// The inherit source is written under the key "fl".
			obj.put("fl", mInheritSource);
		} catch (JSONException e) {
			// The exception is only logged, and the keys put before it stay in the returned
			// object.
			Log.e(TAG, "JSONException:", e.getMessage());
		}
		return obj;
	}

	public static class Builder extends Record.Builder<AuthRecord>
	{
		private AssociationRecord mAssociationRecord;
		private AmIOnRecord mAmIOnRecord;
		private List<AuthAttemptRecord> mAuthAttempts;
		private int mResult;
		private FlightInfoRecord mFlightInfoRecord;
		private int mSqmStatusCode;
		private int mInheritSource;

		public Builder addAssociationRecord(AssociationRecord associationRecord)
		{
			mAssociationRecord = associationRecord;
			return this;
		}

		public Builder addAmIOnRecord(AmIOnRecord amIOnRecord)
		{
			mAmIOnRecord = amIOnRecord;
			return this;
		}

		public Builder addAuthAttemptsRecord(List<AuthAttemptRecord> authAttempts)
		{
			mAuthAttempts = authAttempts;
			return this;
		}

		public Builder addResult(int result)
		{
			mResult = result;
			return this;
		}

		public Builder addFlightInfoRecord(FlightInfoRecord flightInfoRecord)
		{
			mFlightInfoRecord = flightInfoRecord;
			return this;
		}

		public Builder addSQMStatusCode(int sqmStatusCode)
		{
			mSqmStatusCode = sqmStatusCode;
			return this;
		}

		public Builder addInheritSource(int inheritSource)
		{
			mInheritSource = inheritSource;
			return this;
		}

		@Override
		public AuthRecord build()
		{
			return new AuthRecord(this);
		}
	}
}
