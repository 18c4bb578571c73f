/*
 * Matches a record by whether it carries a non-empty directory id. The personal criterion requires
 * the id to be absent, the provisioned criterion requires it to be present, and an empty or other
 * configured value never matches.
 */
package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;
import com.sollevel.util.StringUtil;

/**
 * ProvisonerCondition Class
 * Responsible for defining condition to put check on
 * Native data to perform operations based on configured rules
 */

public class ProvisionerCondition extends AbstractFilterCondition {

	public ProvisionerCondition() {
	}

	@Override
	public boolean isConditionSatisfied(SQMRecord sqmRecord,
			String recordSubType) {
		boolean isConditionSatisfied = false;
		String conditionValue = getConditionValue();

		if (!StringUtil.isNullOrEmpty(conditionValue)) {
			if (conditionValue
					.equalsIgnoreCase(SqmFilterUtil.PROVISONER_CRITERIA_PERSONAL)) {
				// Personal is the exact negation of provisioned, so any record satisfies exactly
				// one of the two criteria.
				isConditionSatisfied = !isDirectoryValuePresent(sqmRecord);
			} else if (conditionValue
					.equalsIgnoreCase(SqmFilterUtil.PROVISONER_CRITERIA_PROVISIONED)) {
				isConditionSatisfied = isDirectoryValuePresent(sqmRecord);
			}
		}

		return isConditionSatisfied;
	}

	/**
	 * A missing attribute and an empty value both count as absent.
	 */
	private boolean isDirectoryValuePresent(SQMRecord sqmRecord) {
		boolean value = false;
		if (sqmRecord.containsAttribute(SqmFilterUtil.DIRECTORY_ID)) {
			String directoryID = sqmRecord
					.getAtrributeValue(SqmFilterUtil.DIRECTORY_ID);
			if (!StringUtil.isNullOrEmpty(directoryID)) {
				value = true;
			}
		}
		return value;
	}
}
