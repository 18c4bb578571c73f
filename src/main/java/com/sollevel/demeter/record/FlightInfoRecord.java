/*
 * Wraps in-flight data from one provider into JSON: the provider id under "pid", plus any attached
 * provider record nested under a key picked by provider. The nested Builder collects the provider
 * id and the optional sub-records and passes them to the constructor on build.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a Flight Info Record.
 */
public class FlightInfoRecord extends Record {

	private static final String TAG = "SMC.FlightInfoRecord";
	private final String mProviderId;
	private final GogoFlightInfoRecord mGogoFlightInfoRecord;
	private final UnitedInflightInfoRecord mUnitedInflightInfoRecord;

	FlightInfoRecord(Builder builder) {
		super(builder);
		this.mProviderId = builder.mProviderId;
		this.mGogoFlightInfoRecord = builder.mGogoFlightInfoRecord;
		this.mUnitedInflightInfoRecord = builder.mUnitedInflightInfoRecord;
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("pid", mProviderId);
			// The Gogo record is nested only for provider ids "GC.1" (key "gc1") and "FLT.2" (key
			// "flt2"); with any other id it is left out even when set.
			if (mGogoFlightInfoRecord != null) {
				if (mProviderId.equals("GC.1")) {
					obj.put("gc1", mGogoFlightInfoRecord.getJSONObject());
				} else if (mProviderId.equals("FLT.2")) {
					obj.put("flt2", mGogoFlightInfoRecord.getJSONObject());
				}
			}

			// The United record goes under "flt1" whatever the provider id is.
			if (mUnitedInflightInfoRecord != null) {
				obj.put("flt1", mUnitedInflightInfoRecord.getJSONObject());
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException:", e.getMessage());
		}

		return obj;
	}

	public static class Builder extends Record.Builder {
		private String mProviderId;
		private GogoFlightInfoRecord mGogoFlightInfoRecord;
		private UnitedInflightInfoRecord mUnitedInflightInfoRecord;

		/**
		 * All builder fields start null; sub-records not added are left out of the JSON.
		 */
		public Builder () {

		}

		public Builder addProviderId(String providerId) {
			this.mProviderId = providerId;
			return this;
		}

		public Builder addGogoFlightInfoRecord(GogoFlightInfoRecord flightInfoRecord) {
			this.mGogoFlightInfoRecord = flightInfoRecord;
			return this;
		}

		public Builder addUnitedFlightInfoRecord(UnitedInflightInfoRecord unitedInflightInfoRecord) {
			this.mUnitedInflightInfoRecord = unitedInflightInfoRecord;
			return this;
		}

		@Override
        public FlightInfoRecord build() {
			return new FlightInfoRecord(this);
		}
	}
}
