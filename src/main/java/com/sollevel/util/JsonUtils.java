/*
 * Puts a key into the given JSONObject and returns that same object so that calls can be chained.
 * A null value or a null-or-empty string is stored as JSONObject.NULL, and a JSONException from
 * put is only logged.
 */
package com.sollevel.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static String TAG="SMC." + "JsonUtils";
	public static JSONObject setValue(JSONObject json, String key,
			Object value) {
		try {
			if (value != null) {
				if (value instanceof String) {
					// null or empty strings are stored as JSON null
					String str = (String) value;
					if (!StringUtil.isNullOrEmpty(str)) {
						json.put(key, value);
					} else {
						json.put(key, JSONObject.NULL);
					}
				} else {
					json.put(key, value);
				}
			} else {
				json.put(key, JSONObject.NULL);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return json;
	}

}
