/*
 * Holds one record type's filter settings and applies them to an SQMRecord. isRecordingDisabled
 * decides whether the whole record is dropped, because collection is off or a discard rule
 * matches. applyFilter runs the record through each native Element in list order. The lists are
 * filled through the add and set methods before either method is called.
 */
package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;

import java.util.ArrayList;

public class Record {

	private String mType;
	/**
	 * Compared case-insensitively with "no"; null or any other value leaves the decision to the
	 * discard rules.
	 */
	private String mCollect;// To diable, whole record where as rule as condition.

	private ArrayList<Rule> mRules = new ArrayList<Rule>();
	private ArrayList<Element> mNativeElements = new ArrayList<Element>();
	private ArrayList<Element> mCustomElements = new ArrayList<Element>();

	//Getters and Setters
	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getCollect() {
		return mCollect;
	}

	public void setCollect(String collect) {
		mCollect = collect;
	}

	public ArrayList<Rule> getRules() {
		return mRules;
	}

	public void setRules(ArrayList<Rule> rules) {
		mRules = rules;
	}

	public void setNativeElements(ArrayList<Element> nativeElements) {
		mNativeElements = nativeElements;
	}

	public void setCustomElements(ArrayList<Element> customElements) {
		mCustomElements = customElements;
	}

	// Domain Logic

	public void addRule(Rule rule){
		mRules.add(rule);
	}

	public void addCustomElement(Element element){
		mCustomElements.add(element);
	}

	public void addNativeElements(Element element){
		mNativeElements.add(element);
	}

	/**
	 * Method which says all the data with in record can be disabled.
	 * @param sqmRecord
	 * @return
	 */
	public boolean isRecordingDisabled(SQMRecord sqmRecord) {
		boolean isRecordingIsDisabled = false;
		String recordSubType = sqmRecord.getSubRecType();

		// A collect value of "no" wins before any rule is evaluated.
		if (mCollect != null && mCollect.equalsIgnoreCase("no")) {
			return true;
		} else {
			for (Rule rule : mRules) {
				// Replace rules never disable a record; only discard rules are tested, and the
				// first whose conditions hold ends the loop.
				if (rule.getType() != null && rule.getType() == SqmFilterUtil.RuleType.discard) {
					if (rule.checkConditions(sqmRecord, recordSubType)) {
						return true;
					}
				}
			}
		}
		return isRecordingIsDisabled;
	}

	/**
	 * Method to apply the filter on the native SQM data. 
	 * @param sqmRecord
	 */
	public void applyFilter(SQMRecord sqmRecord) {
		String recordSubType = sqmRecord.getSubRecType();

		for (Element xElement : mNativeElements) {
			// Each element gets this record's configured type and the sub type taken from the
			// incoming record.
			xElement.transformNativeData(sqmRecord, mType, recordSubType);
		}
	}
}
