/*
 * Holds one configured transformation for an element. Its conditions gate it, its type chooses
 * discard or replace, and for replace the data source, value and visibility decide the new text.
 * processFilter appends that text to the caller's buffer and returns true only when text was
 * produced, so false lets the caller try another rule.
 */
package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;
import com.sollevel.util.EncryptionUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Rule Class
 * Responsible for performing operations on native data.
 * 
 */

public class Rule {
	private SqmFilterUtil.RuleType mType;
	private String mVisibility;
	private String mDataSource;
	private String mValue;
	private String TAG = "SqmFilter";

	/**
	 * These prefixes mark transformed output; for example, a hash result abc becomes [H]abc.
	 */
	private String TEXT_TO_APPEND_ENCRYPTED_DATA = "[E]";
	private String TEXT_TO_APPEND_HASH_DATA = "[H]";

	/**
	 * The list starts empty, so a rule with no conditions always applies. setConditions may
	 * replace the list, even with null, which processFilter tolerates.
	 */
	private ArrayList<AbstractFilterCondition> mConditions = new ArrayList<AbstractFilterCondition>();

	// Getters and Setters
	public SqmFilterUtil.RuleType getType() {
		return mType;
	}

	public void setType(SqmFilterUtil.RuleType type) {
		mType = type;
	}

	public void setVisibility(String visibility) {
		mVisibility = visibility;
	}

	public void setDataSource(String dataSource) {
		mDataSource = dataSource;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public void setConditions(ArrayList<AbstractFilterCondition> conditions) {
		mConditions = conditions;
	}

	// Domain Logic

	public void addConditions(AbstractFilterCondition condition){
		mConditions.add(condition);
	}

	public boolean checkConditions(SQMRecord record, String mediaType){
		boolean checkConditions = true;
		for (AbstractFilterCondition xCondition : mConditions) {
			// Once one condition fails, the && skips calling the remaining conditions. With no
			// conditions the result is true.
			if(checkConditions && (!xCondition.isConditionSatisfied(record, mediaType))){
				checkConditions = false;
			}
		}
		return checkConditions;
	}

	public boolean processFilter(SQMRecord sqmRecord, StringBuffer buffer, String recordType, String recordSubType){
		String data = null;
		boolean isOperationSuccessful = false;
		//Check Conditions if present.

		//Conditions exist
		if(mConditions != null && mConditions.size() > 0){
			// Every condition must hold; a failing one returns false before the buffer is touched.
			if((!checkConditions(sqmRecord, recordSubType))){
				return false;
			}
		}
		//Perform Operation as per the rule type
		if(mType != null){
			// Discard yields an empty string, which still counts as success, so the attribute ends
			// up blank. Replace may yield null.
			switch(mType){
			case discard:
				data = "";
				break;
			case replace:
				data = replaceData(sqmRecord, recordType, recordSubType);
				break;
		    }
		}
		
		// A null type, or a replace with no usable data, leaves data null, so nothing is appended
		// and false is returned.
		if(data != null){
			buffer.append(data);
			isOperationSuccessful = true;
		}
		return isOperationSuccessful;
	}

	private String replaceData(SQMRecord sqmRecord, String recordType, String recordSubType){
		String transformedData = null;
		StringBuffer buffer = new StringBuffer();
		// Visibility is applied only when the source produced data; otherwise null flows back as
		// failure.
		if(getDataFromSource(sqmRecord, recordType, recordSubType, buffer)){
			transformedData = applyVisibility(buffer.toString());
		}
		return transformedData;
	}

	private boolean getDataFromSource(SQMRecord sqmRecord, String recordType, String recordSubType, StringBuffer buffer){
		boolean isDataExist = false;
		if(!StringUtil.isNullOrEmpty(mDataSource)){
			// The static source copies the configured value as-is, and an empty value gives no
			// data.
			if(mDataSource.equalsIgnoreCase(SqmFilterUtil.DATA_SOURCE_TYPE_STATIC)){
				Log.d(TAG, "DataSource=",SqmFilterUtil.DATA_SOURCE_TYPE_STATIC);
				if(!StringUtil.isNullOrEmpty(mValue)){
					buffer.append(mValue);
					isDataExist = true;
				}
			}else if(mDataSource.equalsIgnoreCase(SqmFilterUtil.DATA_SOURCE_TYPE_SQMELEMENT)){
				Log.d(TAG, "DataSource=", SqmFilterUtil.DATA_SOURCE_TYPE_SQMELEMENT);
				Log.d(TAG, "sourceAttributeName=", mValue);
				if(mValue != null && !StringUtil.isNullOrEmpty(mValue)){
					// For the SQM element source, the value is an xpath that resolves to another
					// attribute name, and that attribute's current value is copied.
					String sourceAttributeName = SqmFilterUtil.getElementNameFromXPath(mValue, recordType, recordSubType);
					if(!StringUtil.isNullOrEmpty(sourceAttributeName) && sqmRecord.containsAttribute(sourceAttributeName)){
						buffer.append(sqmRecord.getAtrributeValue(sourceAttributeName));
						isDataExist = true;
					}
				}
			}
		}
		return isDataExist;
	}

	private String applyVisibility(String recVal){
		String data = null;
		String encryptedData = null;
		String hashedData = null;
		// Empty input is returned unchanged, with no visibility handling.
		if((recVal != null && !StringUtil.isNullOrEmpty(recVal))){
			if(mVisibility == null || StringUtil.isNullOrEmpty(mVisibility)){
				return recVal;
			}else{
				if(mVisibility.equalsIgnoreCase(SqmFilterUtil.VISIBILITY_TYPE_ENCRYPTED)){
					try {
						encryptedData = EncryptionUtil.encryptDataUsingAESWithPasswordIV(recVal);
						data = TEXT_TO_APPEND_ENCRYPTED_DATA+encryptedData;
					} catch (NoSuchAlgorithmException e) {
						Log.i(TAG, e.getMessage());
					}
				}else if(mVisibility.equalsIgnoreCase(SqmFilterUtil.VISIBILITY_TYPE_HASHED)){
					hashedData = SqmFilterUtil.hashData(recVal);
					data = TEXT_TO_APPEND_HASH_DATA+hashedData;
				} else if(mVisibility.equalsIgnoreCase(SqmFilterUtil.VISIBILITY_TYPE_PLAIN)){
					data = recVal;
				}
			}
		} else {
			data = recVal;
		}
		// An unrecognised visibility value also leaves data null here, which makes the rule fail.
		return data;
	}
}
