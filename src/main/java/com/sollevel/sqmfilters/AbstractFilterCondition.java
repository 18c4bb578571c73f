/*
 * Base for filter conditions that stores one configured string value, which each subclass reads
 * when it tests a record against a media type.
 */
package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;

/**
 * AbstractCondition Class
 * Responsible for defining abstract conditions
 */
public abstract class AbstractFilterCondition {

	private String mConditionValue = null;

	public abstract boolean isConditionSatisfied(SQMRecord sqmRecord,String mediaType);

	public String getConditionValue() {
		return mConditionValue;
	}

	public void setConditionValue(String value) {
		mConditionValue = value;
	}
}
