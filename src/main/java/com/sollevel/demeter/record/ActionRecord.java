/*
 * Wraps an action type string and a JSON array of actions, set through the Builder and written out
 * under "actionType" and "actions".
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRecord extends Record {
	private String mType;
	private JSONArray mAction;
	
	private final static String TAG = "SMC.ActionRecord";
	
	public static class Builder extends Record.Builder<ActionRecord> {
		private String mType;
		private JSONArray mAction;
		
		public ActionRecord.Builder setType(String type) {
			mType = type;
			return this;
		}
		
		public ActionRecord.Builder setAction(JSONArray actionArray) {
			mAction = actionArray;
			return this;
		}
		
		public ActionRecord build () {
			return new ActionRecord(this);
		}
	}
	
	/**
	 * The constructor is private, so records are made only through Builder.build(). The array
	 * reference is stored as given.
	 */
	private ActionRecord(ActionRecord.Builder builder) {
		super(builder);
		mType = builder.mType;
		mAction = builder.mAction;
	}
	
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null type or a null array drops its key from the output.
			jsonObject.put("actionType", mType);
			jsonObject.put("actions", mAction);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return jsonObject;
	}
}
