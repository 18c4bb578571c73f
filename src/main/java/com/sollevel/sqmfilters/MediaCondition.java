/*
 * Matches when the configured value equals the given media type, ignoring case; any other media
 * type gives false.
 */
package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;

public class MediaCondition extends AbstractFilterCondition {

	@Override
	public boolean isConditionSatisfied(SQMRecord sqmRecord, String mediaType) {
		boolean isConditionSatisfied = false;
		String conditionValue = getConditionValue();

		if (conditionValue.equalsIgnoreCase(mediaType)) {
			isConditionSatisfied = true;
		}
		return isConditionSatisfied;
	}
}
