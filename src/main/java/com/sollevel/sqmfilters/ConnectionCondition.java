/*
 * Matches a record by its connectionStatusCode attribute. The configured value chooses whether the
 * inherited code must be present or absent, and an empty value or a missing attribute never
 * matches.
 */
package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;
import com.sollevel.util.StringUtil;

public class ConnectionCondition extends AbstractFilterCondition {

	@Override
	public boolean isConditionSatisfied(SQMRecord sqmRecord, String mediaType){
		boolean isConditionSatisfied = false;
		String conditionValue = getConditionValue();
		String connectionStatusCode = null;
		
		// Both checks must pass first; otherwise, or when the configured value is neither
		// criterion, the result stays false.
		if(!StringUtil.isNullOrEmpty(conditionValue) && (sqmRecord.containsAttribute("connectionStatusCode"))){
			connectionStatusCode = sqmRecord.getAtrributeValue("connectionStatusCode");
			if(conditionValue.equalsIgnoreCase(SqmFilterUtil.CONNECTION_CRITERIA_INHERITED)){
				// 14407 Inherited
				if(connectionStatusCode.equalsIgnoreCase("14407")){
					isConditionSatisfied = true;
				}
			}
			else if(conditionValue.equalsIgnoreCase(SqmFilterUtil.CONNECTION_CRITERIA_CLIENT_INITIATED)){
				// Client-initiated matches any status code other than the inherited one, so a
				// record whose code is 200 satisfies it.
				if(!connectionStatusCode.equalsIgnoreCase("14407")){
					isConditionSatisfied = true;
				}
			}
		}
		
		return isConditionSatisfied;
	}
}
