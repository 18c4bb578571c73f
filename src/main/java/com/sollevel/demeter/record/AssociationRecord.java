/*
 * Describes one association step: its start and end timestamps from the base record, the IP stack
 * record obtained, a result code and an optional signal strength. The Builder stores these values,
 * and getJSONObject writes them, nesting the IP stack record's own JSON under "ips".
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationRecord extends Record {
    private IPStackRecord mIPStackRec;
    private String mResultCode;
    private int mSignalStrength;
    
    private static final String TAG = "OM.AssociationRecord";

    public static class Builder extends Record.Builder<AssociationRecord> {
        private IPStackRecord mIPStackRec;
        private String mResultCode;
        // -130 marks an undefined signal strength
        private int mSignalStrength = -130;
        
        public Builder() {
            super();
        }

        public Builder addIPStack(IPStackRecord ipStackRec) {
            mIPStackRec = ipStackRec;
            return this;
        }

        public Builder addResultCode(String resultCode) {
            mResultCode = resultCode;
            return this;
        }
        
        public Builder addSignalStrength(int signalStrength) {
            mSignalStrength = signalStrength;
            return this;
        }
 
        // Construct association record
        public AssociationRecord build() {
            return new AssociationRecord(this);
        }
    }
    
    public AssociationRecord(Builder builder) {
        super(builder);
        mIPStackRec = builder.mIPStackRec;
        mResultCode = builder.mResultCode;
        mSignalStrength = builder.mSignalStrength;
    }

    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        
        try {
		    jsonObject.put("st", mStartTimeStamp);

	        // The "ips" key is left out when no IP stack record was added.
	        if (mIPStackRec != null) {
	            jsonObject.put("ips", mIPStackRec.getJSONObject());
	        }
	        jsonObject.put("et", mEndTimeStamp);
            // A null result code makes put drop "rc" rather than write a JSON null.
            jsonObject.put("rc", mResultCode);
            // If the -130 default is unchanged, no "ss" is written; a call such as
            // addSignalStrength(-60) makes it appear as -60.
            if (mSignalStrength != -130) {
                jsonObject.put("ss", mSignalStrength);
            }
        } catch (JSONException e) {
            // Keys after a failing put are missing from the returned object.
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return jsonObject;
    }

}
