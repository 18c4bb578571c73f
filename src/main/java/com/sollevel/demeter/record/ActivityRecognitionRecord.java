/*
 * Records whether the device is moving, together with a list of motion activity records and the
 * timestamps from the base record. fromJson rebuilds a record from the JSON that getJSONObject
 * writes, reading "act", "mv", "t" and "et". Both methods hand each activity entry to
 * MotionActivityRecord.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.connection.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecognitionRecord extends Record {
    
    private static String TAG = "ActivityRecognitionRecord";
    
    private boolean mIsMoving;
    private List<MotionActivityRecord> mMotionActivityRecordList;
    
    public static class Builder extends Record.Builder<ActivityRecognitionRecord> {        
        private boolean isMoving;
        /**
         * Never null: the constructor creates it empty, and addRecord only appends to it.
         */
        private List<MotionActivityRecord> motionActivityRecordList;
        
        public Builder() {
            super();
            motionActivityRecordList = new ArrayList<MotionActivityRecord>();
        }
        
        public Builder addMoving(boolean isMoving) {
            this.isMoving = isMoving;
            return this;
        }
        
        /**
         * Null entries are ignored, so a null result from MotionActivityRecord.fromJson is skipped
         * rather than stored.
         */
        public Builder addRecord(MotionActivityRecord motionActivityRecord) {
            if (motionActivityRecord != null) {
                this.motionActivityRecordList.add(motionActivityRecord);
            }
            return this;
        }
        
        public ActivityRecognitionRecord build() {
            return new ActivityRecognitionRecord(this);
        }        
    }
    
    public ActivityRecognitionRecord(Builder builder) {
        super(builder);        
        mIsMoving = builder.isMoving;
        mMotionActivityRecordList = builder.motionActivityRecordList;
    }
    
    public static ActivityRecognitionRecord fromJson(JSONObject activityRecognitionJson) {
        if (activityRecognitionJson != null) {
            ActivityRecognitionRecord.Builder builder = new ActivityRecognitionRecord.Builder();
            JSONArray activityRecordsArray = activityRecognitionJson.optJSONArray("act");
            // A missing or empty "act" array leaves the activity list empty.
            if (activityRecordsArray != null && activityRecordsArray.length() > 0) {
                for (int i=0; i< activityRecordsArray.length(); i++) {
                    builder.addRecord(MotionActivityRecord.fromJson(activityRecordsArray.optJSONObject(i)));
                }
            }
            // Moving is true if "mv" is a boolean true or a nonzero number. For example, {"mv":1}
            // gives optBoolean false but optInt 1, so the result is true. A missing key gives
            // false, and missing timestamps become 0.
            builder.addMoving(activityRecognitionJson.optBoolean("mv") || activityRecognitionJson.optInt("mv") != 0)
                    .addEndTimeStamp(activityRecognitionJson.optLong("et"))
                    .addTimeStamp(activityRecognitionJson.optLong("t"));
            return builder.build();
        } else {
            return null;
        }
    }
    
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("t", mTimeStamp);
            // The flag is written as 1 or 0, and fromJson reads it back as a number or a boolean.
            jsonObject.put("mv", mIsMoving ? 1:0);
            jsonObject.put("et", mEndTimeStamp);
            // The "act" array is always written, even when it is empty.
            JSONArray activityArray = new JSONArray();
            for (int i = 0; i < mMotionActivityRecordList.size(); i++) {
                activityArray.put(mMotionActivityRecordList.get(i).getJSONObject());
            }
            jsonObject.put("act", activityArray);
        } catch (JSONException e) {
            // On failure, the partly filled object is returned.
            Log.e(TAG, new Object[] { "JSONException:", e.getMessage() });
        }
        return jsonObject;
    }
}
