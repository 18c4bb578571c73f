/*
 * Filter condition that never matches: its check returns false for every record, so any rule that
 * holds it fails.
 */
package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;

public class ApplicationCondition extends AbstractFilterCondition {
	
	public ApplicationCondition(){
		super();
	}
	
	@Override
	public boolean isConditionSatisfied(SQMRecord sqmRecord, String mediaType){
		boolean isConditionSatisfied = false;
		return isConditionSatisfied;
	}
}
