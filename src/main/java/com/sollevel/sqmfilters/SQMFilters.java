package com.sollevel.sqmfilters;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.sqm.SQMRecord;
import com.sollevel.util.Log;

import java.util.ArrayList;

/**
 * SQMFilter provides services to process the user configured filter rules. 
 * Collected records are checked against the defined filters.
 * Type of operations :Data Discard or Data Replace
 * Based on the defined rules/conditions either the data will be dropped or replaced.
 * Rule also may contains its own set of conditions.
 */

public class SQMFilters {

	private static final String TAG = "SQMFilters";

	private Context mContext = null;

	private static SQMFilters mInstance = null;

	public SQMFilters(Context context){
		mContext = context;
	}

	/**
	 * The first caller's context is kept, and contexts passed later are ignored.
	 */
	public static SQMFilters getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SQMFilters.class) {
				if (mInstance == null) {
					mInstance = new SQMFilters(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Utility method to fetch SQMFilter Records.
	 * @return ArrayList<Record>
	 */
	private ArrayList<Record> getRecordsfromDataProvider(){
		ArrayList<Record> records = null;
		// A null filter config means no filters: nothing is disabled or transformed.
		if(Config.getInstance(mContext).getSQMFilterConfig() != null){
			records = Config.getInstance(mContext).getSQMFilterConfig().getFilterRecords();
		}
		return records;
	}

	/**
	 * Method to check whether the record should be disabled or enabled.
	 * @param sqmRecord- SQMRecord object
	 * @return boolean
	 */
	public boolean isRecordingDisabled(SQMRecord sqmRecord){
		boolean isRecordingIsDisabled = false;
		String recordType = sqmRecord.getRecType();

		ArrayList<Record> records = getRecordsfromDataProvider();
		if(records != null){
			for (Record xRecord : records) {
				// Types match case-insensitively, and only the first matching Record is consulted.
				if(xRecord.getType().equalsIgnoreCase(recordType)){
					return xRecord.isRecordingDisabled(sqmRecord);
				}
			}
		}
		return isRecordingIsDisabled;
	}

	/**
	 * Apply filter to native SQMData
	 * @param sqmRecord- SQMRecord Object
	 */
	public void applyFilter(SQMRecord sqmRecord){
		// Any exception is logged and swallowed, so the record keeps whatever changes were made
		// before it.
		try {
			String recordType = sqmRecord.getRecType();

			ArrayList<Record> records = getRecordsfromDataProvider();

			if(records != null){
				for (Record xRecord : records) {
					//Apply the filters on records
					if(xRecord.getType().equalsIgnoreCase(recordType)){
						Log.i(TAG, "record found applying SQMFilters on " + xRecord.getType());
						xRecord.applyFilter(sqmRecord);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in applying sqmFilter:", e.getMessage());
		}
	}
}
